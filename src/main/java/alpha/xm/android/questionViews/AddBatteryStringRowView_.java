/*
 * Builds and wires one battery row of the string table. Each constructor runs init_, which
 * installs this instance's notifier while it registers itself and fetches the logger and profile
 * manager. build then calls onFinishInflate, which inflates the row layout once and fires that
 * notifier. The notifier calls onViewChanged, which binds the child views, attaches focus,
 * selection and text listeners, and only then calls onAfterViews. View fields stay null until that
 * sequence has run, so callers should obtain rows through build.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.report.BatteryInfo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddBatteryStringRowView_ extends AddBatteryStringRowView implements HasViews, OnViewChangedListener {

	/**
	 * Guards against inflating twice: build calls onFinishInflate itself, and a later call skips
	 * straight to the superclass.
	 */
	private boolean alreadyInflated_ = false;

	/**
	 * Per-instance notifier that collects the listener registered in init_ and is fired once after
	 * inflation.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public AddBatteryStringRowView_(Context context, BatteryInfo batteryInfo, boolean isRequired) {
		super(context, batteryInfo, isRequired);
		init_();
	}

	public AddBatteryStringRowView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	/**
	 * Returns a row whose views are already bound, because onFinishInflate runs before the
	 * instance is handed out.
	 */
	public static AddBatteryStringRowView build(Context context, AttributeSet attrs) {
		AddBatteryStringRowView_ instance = new AddBatteryStringRowView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// Inflates into this view, then notifies, so onViewChanged always finds the children by
		// id.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_add_battery_string_row, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		// Runs on every call, including repeat calls that skip inflation.
		super.onFinishInflate();
	}

	private void init_() {
		// replaceNotifier swaps the shared static notifier and returns the previous one, so the
		// registration on the next line lands in this instance's notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Both beans are assigned before inflation, so onAfterViews can use them.
		logger = AlphaLogger_.getInstance_(getContext());
		profileManager = ProfileManager_.getInstance_(getContext());
		// Restores the previous notifier so views built later do not register into this row's
		// notifier.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * Same as the attribute variant, but passes the battery and the required flag to the
	 * superclass before inflation.
	 */
	public static AddBatteryStringRowView build(Context context, BatteryInfo batteryInfo, boolean isRequired) {
		AddBatteryStringRowView_ instance = new AddBatteryStringRowView_(context, batteryInfo, isRequired);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Ids missing from the layout leave the matching field null, and each cast assumes the
		// view type declared in the layout.
		spinnerManufacturers = (Spinner) hasViews.findViewById(R.id.spinnerManufacturers);
		textIdNumber = (EditText) hasViews.findViewById(R.id.textIdNumber);
		textMeterReading = (EditText) hasViews.findViewById(R.id.textMeterReading);
		textDateCode = (EditText) hasViews.findViewById(R.id.textDateCode);
		textNoLoad = (EditText) hasViews.findViewById(R.id.textNoLoad);
		textCorrectedReading = (EditText) hasViews.findViewById(R.id.textCorrectedReading);
		textUnderLoad = (EditText) hasViews.findViewById(R.id.textUnderLoad);
		textStringName = (TextView) hasViews.findViewById(R.id.textStringName);
		{
			// The date code, meter reading, no-load, under-load and ID fields all report focus
			// changes to one shared handler.
			View view = hasViews.findViewById(R.id.textDateCode);
			if (view != null) {
				view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						AddBatteryStringRowView_.this.focusChangedOnSomeTextViews(view, hasFocus);
					}

				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.textMeterReading);
			if (view != null) {
				view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						AddBatteryStringRowView_.this.focusChangedOnSomeTextViews(view, hasFocus);
					}

				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.textNoLoad);
			if (view != null) {
				view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						AddBatteryStringRowView_.this.focusChangedOnSomeTextViews(view, hasFocus);
					}

				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.textUnderLoad);
			if (view != null) {
				view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						AddBatteryStringRowView_.this.focusChangedOnSomeTextViews(view, hasFocus);
					}

				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.textIdNumber);
			if (view != null) {
				view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						AddBatteryStringRowView_.this.focusChangedOnSomeTextViews(view, hasFocus);
					}

				});
			}
		}
		// onNothingSelected reports false with no item, and onItemSelected reports true with the
		// adapter item at the chosen position.
		View spinnerManufacturers = hasViews.findViewById(R.id.spinnerManufacturers);
		if (spinnerManufacturers != null && spinnerManufacturers instanceof AdapterView) {
			((AdapterView<?>) spinnerManufacturers).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					AddBatteryStringRowView_.this.onItemSelect(false, null);
				}

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					AddBatteryStringRowView_.this.onItemSelect(true, parent.getAdapter().getItem(position));
				}

			});
		}
		// Each of the five editable value fields forwards only onTextChanged, passing the field
		// and its new text. The corrected-reading and string-name views are bound but get no
		// listener.
		final TextView textDateCode = (TextView) hasViews.findViewById(R.id.textDateCode);
		if (textDateCode != null) {
			textDateCode.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					AddBatteryStringRowView_.this.onTextChanged(textDateCode, s);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		final TextView textIdNumber = (TextView) hasViews.findViewById(R.id.textIdNumber);
		if (textIdNumber != null) {
			textIdNumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					AddBatteryStringRowView_.this.onTextChanged(textIdNumber, s);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		final TextView textMeterReading = (TextView) hasViews.findViewById(R.id.textMeterReading);
		if (textMeterReading != null) {
			textMeterReading.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					AddBatteryStringRowView_.this.onTextChanged(textMeterReading, s);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		final TextView textNoLoad = (TextView) hasViews.findViewById(R.id.textNoLoad);
		if (textNoLoad != null) {
			textNoLoad.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					AddBatteryStringRowView_.this.onTextChanged(textNoLoad, s);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		final TextView textUnderLoad = (TextView) hasViews.findViewById(R.id.textUnderLoad);
		if (textUnderLoad != null) {
			textUnderLoad.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					AddBatteryStringRowView_.this.onTextChanged(textUnderLoad, s);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		// Called last so that onAfterViews sees every field bound and every listener attached; any
		// text it sets on these fields therefore reaches onTextChanged.
		onAfterViews();
	}

}
