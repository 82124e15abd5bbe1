/*
 * Shows one editable table row for a battery string: the manufacturer spinner, date code, ID,
 * meter reading, corrected reading and the load and no-load voltages. After view injection,
 * initializeUI reads the current profile's field config. It hides Unavailable fields and gives
 * each Required field a red asterisk badge and a validator. initializeValues then fills the
 * spinner and copies the BatteryInfo values into the widgets. From then on, spinner selections and
 * text edits write into the same BatteryInfo and report the changed key to the optional listener.
 * Losing focus recolours a field's badge from its validator, and meter-reading edits recompute the
 * corrected conductance.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.configuration.Field;
import alpha.xm.android.report.BatteryInfo;
import alpha.xm.android.validators.DateCodeValidator;
import alpha.xm.android.validators.RangeValidator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_add_battery_string_row)
public class AddBatteryStringRowView extends TableRow {

	boolean isRequired = true;
	BatteryInfo batteryInfo;
	/**
	 * Optional: while null, edits still update batteryInfo but no one is told.
	 */
	IBatteryStringRowListener updateListener;

	@ViewById
	TextView textStringName;

	@ViewById
	Spinner spinnerManufacturers;

	@ViewById
	EditText textDateCode;

	@ViewById
	EditText textIdNumber;

	@ViewById
	EditText textMeterReading;

	@ViewById
	EditText textCorrectedReading;

	@ViewById
	EditText textUnderLoad;

	@ViewById
	EditText textNoLoad;

	@Bean
	ProfileManager profileManager;

	@Bean
	AlphaLogger logger;

	/**
	 * Each badge is null unless its field is Required in the current profile, so every use checks
	 * for null first.
	 */
	BadgeView manufacturerBadge;
	BadgeView dateCodeBadge;
	BadgeView meterReadingBadge;
	BadgeView underLoadBadge;
	BadgeView noLoadBadge;
	BadgeView battIdBadge;

	/**
	 * A validator exists only for a field that is both visible and Required; otherwise it stays
	 * null.
	 */
	Validate dateCodeValidate;
	Validate meterReadingValidate;
	Validate underLoadValidate;
	Validate noLoadValidate;
	Validate battIdValidate;

	/**
	 * Gathers every validator created in initializeUI.
	 */
	Form validator = new Form();

	public AddBatteryStringRowView(Context context, BatteryInfo battInfo,
			boolean isRequired) {
		super(context);
		this.batteryInfo = battInfo;
		this.isRequired = isRequired;
	}

	/**
	 * Used when the row is inflated from layout XML: batteryInfo stays null, so the change
	 * handlers return at once.
	 */
	public AddBatteryStringRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Searches the spinner items case-insensitively. If the type is missing but non-empty, the
	 * adapter is rebuilt from the resource array with the value inserted at position 1, and that
	 * position is selected. A null or empty type selects position 0.
	 */
	private void setBatteryTypeSelected(String batteryType) {
		boolean found = false;
		if (batteryType != null && !batteryType.equalsIgnoreCase("")) {
			for (int i = 0; i < spinnerManufacturers.getCount(); i++) {
				if (spinnerManufacturers.getItemAtPosition(i).toString()
						.equalsIgnoreCase(batteryType)) {
					spinnerManufacturers.setSelection(i);
					found = true;
					break;
				}
			}
		}

		if (!found) {
			if (batteryType != null && !batteryType.isEmpty()) {
				// Reloading the base array on each call means an earlier custom entry is dropped,
				// not stacked.
				ArrayList<String> optionsArrayList = new ArrayList<String>(Arrays.asList(getContext().getResources().getStringArray(R.array.manufactures)));
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, optionsArrayList);
				adapter.insert(batteryType, 1);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerManufacturers.setAdapter(adapter);
				spinnerManufacturers.setSelection(1);
			} else {
				spinnerManufacturers.setSelection(0);
			}
		}
	}

	public void setOnValueUpdateListener(IBatteryStringRowListener listener) {
		this.updateListener = listener;
	}

	@ItemSelect(R.id.spinnerManufacturers)
	void onItemSelect(boolean selected, Object selectedItem) {
		// A row inflated from layout XML has no battery to write to.
		if (batteryInfo == null)
			return;
		// The change key is built from the battery name, so a battery named "A" reports
		// "BattAType".
		String typeKey = String.format("Batt%sType", batteryInfo.getName());

		String selectedString = selectedItem.toString();
		if (selectedString != null && !selectedString.equalsIgnoreCase("")) {
			// Choosing "other" asks for free text. Cancelling leaves the type unchanged and
			// notifies no one.
			if (selectedString.equalsIgnoreCase("other")) {
				final EditText otherText = new EditText(getContext());
				otherText.setHint(getContext().getResources().getString(
						R.string.OtherForDropDowns));

				String title = getContext().getResources().getString(
						R.string.OtherForDropDowns);
				String ok = getContext().getResources()
						.getString(R.string.ok);
				String cancel = getContext().getResources().getString(
						R.string.cancel);

				new AlertDialog.Builder(getContext())
						.setTitle(title)
						.setMessage(null)
						.setView(otherText)
						.setPositiveButton(ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										String value = otherText.getText()
												.toString();
										// Typing "other" counts as no value, so the spinner goes
										// back to position 0 instead of gaining an "other" entry.
										if (value.equalsIgnoreCase("other")) {
											value = "";
										}
										batteryInfo.setBattType(value);
										setBatteryTypeSelected(value);
										setBadgeViewState(manufacturerBadge, true);

										if (updateListener != null) {
											updateListener.onValueUpdated(batteryInfo, typeKey);
										}
									}
								})
						.setNegativeButton(cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}

								}).show();
			} else {
				// A normal list choice is stored as shown and the badge turns blue.
				batteryInfo.setBattType(selectedString);
				setBadgeViewState(manufacturerBadge, true);

				if (updateListener != null) {
					updateListener.onValueUpdated(batteryInfo, typeKey);
				}
			}
		} else {
			// An empty selection clears the type and marks the badge red.
			batteryInfo.setBattType(null);
			setBadgeViewState(manufacturerBadge, false);

			if (updateListener != null) {
				updateListener.onValueUpdated(batteryInfo, typeKey);
			}
		}
	}

	/**
	 * Routes the edited field to its BatteryInfo setter and change key. A meter-reading edit also
	 * updates the corrected reading straight away.
	 */
	@TextChange({ R.id.textDateCode, R.id.textIdNumber, R.id.textMeterReading,
			R.id.textUnderLoad, R.id.textNoLoad })
	void onTextChanged(TextView tv, CharSequence text) {
		if (batteryInfo == null)
			return;
		String valueName = null;

		if (textDateCode == tv) {
			batteryInfo.setDateCode(text);
			valueName = batteryInfo.getBattDateKey();
		} else if (textIdNumber == tv) {
			batteryInfo.setIdNumber(text);
			valueName = batteryInfo.getBattIdKey();
		} else if (textMeterReading == tv) {
			batteryInfo.setMeterReading(text);
			valueName = batteryInfo.getBattMeterReadKey();
			setMhosCorrectedValue(text);
		} else if (textNoLoad == tv) {
			batteryInfo.setvNoLoad(text);
			valueName = batteryInfo.getBattVNoLoadKey();
		} else if (textUnderLoad == tv) {
			batteryInfo.setvUnderLoad(text);
			valueName = batteryInfo.getBattUnderLoadKey();
		}

		// An empty field shows its hint in red, a filled one in light grey.
		if (text == null || text.length() == 0)
			tv.setHintTextColor(Color.RED);
		else
			tv.setHintTextColor(Color.LTGRAY);

		// Only a field matched above produces a notification.
		if (valueName != null && updateListener != null)
			updateListener.onValueUpdated(batteryInfo, valueName);
	}

	/**
	 * Only acts when focus leaves a field, and only for fields with a badge; optional fields are
	 * never checked here.
	 */
	@FocusChange({ R.id.textDateCode, R.id.textNoLoad, R.id.textMeterReading,
			R.id.textUnderLoad, R.id.textIdNumber })
	void focusChangedOnSomeTextViews(View view, boolean hasFocus) {
		if (!hasFocus) {
			BadgeView badge = null;
			// Starts as valid, so a field without a badge would be shown as passing.
			boolean state = true;
			if (textDateCode == view) {
				if (dateCodeBadge != null) {
					state = dateCodeValidate.isValid();
					badge = dateCodeBadge;
				}
			} else if (textMeterReading == view) {
				if (meterReadingBadge != null) {
					state = meterReadingValidate.isValid();
					badge = meterReadingBadge;
				}
			} else if (textNoLoad == view) {
				if (noLoadBadge != null) {
					state = noLoadValidate.isValid();
					badge = noLoadBadge;
				}
			} else if (textUnderLoad == view) {
				if (underLoadBadge != null) {
					state = underLoadValidate.isValid();
					badge = underLoadBadge;
				}
			} else if (textIdNumber == view) {
				if (battIdBadge != null) {
					state = battIdValidate.isValid();
					badge = battIdBadge;
				}
			}
			if (badge != null) {
				if (state) {
					setBadgeViewState(badge, true);
				} else {
					setBadgeViewState(badge, false);
				}
			}
		}
	}

	/**
	 * The flag only picks the colour; the badge stays shown either way.
	 */
	void setBadgeViewState(BadgeView badgeView, boolean visible) {
		// Blue when the field passes, red when it is missing or fails; optional fields have none.
		if (badgeView != null)
			badgeView.setTextColor(visible ? Color.BLUE : Color.RED);
	}

	/**
	 * A field missing from the profile map counts as hidden, the same as an Unavailable one.
	 */
	boolean isVisible(String fieldName) {
		Field fieldConfig = profileManager.getCurrentProfile().fieldsMap
				.get(fieldName);

		return fieldConfig != null
				&& fieldConfig.getFieldState() != Field.FieldState.Unavailable;
	}

	/**
	 * Only a Required field gets a badge: a red "*" at the top-left of the given view. Any other
	 * state returns null, which also turns off validation for that field.
	 */
	BadgeView createBadge(View badgeContainer, String configKey) {
		Field fieldConfig = profileManager.getCurrentProfile().fieldsMap
				.get(configKey);
		BadgeView badge = null;

		if (fieldConfig != null
				&& fieldConfig.getFieldState() == Field.FieldState.Required) {
			badge = new BadgeView(getContext(), badgeContainer);

			badge.setBadgeBackgroundColor(Color.TRANSPARENT);
			badge.setText("*");
			badge.setPadding(0, 0, 20, 0);
			badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
			badge.setTextColor(Color.RED);
			badge.show();
		}

		return badge;
	}

	/**
	 * Order matters: initializeValues reads the badges and validators that initializeUI creates.
	 */
	@AfterViews
	void onAfterViews() {
		initializeUI();
		initializeValues();
	}

	void initializeUI() {

		// create the badges for required fields
		manufacturerBadge = createBadge(spinnerManufacturers, "BattType");
		dateCodeBadge = createBadge(textDateCode, "BattDate");
		meterReadingBadge = createBadge(textMeterReading, "BattMhos");
		underLoadBadge = createBadge(textUnderLoad, "BattVLoad");
		noLoadBadge = createBadge(textNoLoad, "BattVNoLoad");
		battIdBadge = createBadge(textIdNumber, "BattID");

		// Hiding the spinner adds no validator; the type is checked only through its badge colour.
		if (!isVisible("BattType")) {
			spinnerManufacturers.setVisibility(View.GONE);
		}

		if (!isVisible("BattDate")) {
			textDateCode.setVisibility(View.GONE);
		} else {
			if (dateCodeBadge != null) {
				dateCodeValidate = new Validate(textDateCode);
				dateCodeValidate.addValidator(new DateCodeValidator(
						getContext()));
				validator.addValidates(dateCodeValidate);
			}
		}

		// "BattMhos"
		if (!isVisible("BattMhos")) {
			textMeterReading.setVisibility(View.GONE);
		} else {
			if (meterReadingBadge != null) {
				meterReadingValidate = new Validate(textMeterReading);
				// Accepts 0 to 2550. The message reads as the conductance tooltip text, then "0
				// and 2550", then the mhos unit string.
				meterReadingValidate
						.addValidator(new RangeValidator(getContext(), 0.0,
								2550.0, String.format(
										"%s 0 and 2550 %s", getContext()
												.getString(
														R.string.ToolTipBattConductance),
										getContext().getString(R.string.mhos))));
				validator.addValidates(meterReadingValidate);
			}
		}

		if (!isVisible("BattVNoLoad")) {
			textNoLoad.setVisibility(View.GONE);
		} else {
			if (noLoadBadge != null) {
				noLoadValidate = new Validate(textNoLoad);
				// Both voltage fields accept 0 to 18.
				noLoadValidate.addValidator(new RangeValidator(getContext(), 0.0,
						18.0, String.format(
								"%s 0 and 18 %s", getContext().getString(
										R.string.ToolTipBattVoltage),
										getContext().getString(R.string.volts))));
				validator.addValidates(noLoadValidate);
			}
		}

		if (!isVisible("BattVLoad")) {
			textUnderLoad.setVisibility(View.GONE);
		} else {
			if (underLoadBadge != null) {
				underLoadValidate = new Validate(textUnderLoad);
				underLoadValidate
						.addValidator(new RangeValidator(getContext(), 0.0, 18.0,
								String.format(
										"%s 0 and 18 %s", getContext()
												.getString(
														R.string.ToolTipBattVoltage),
										getContext().getString(R.string.volts))));
				validator.addValidates(underLoadValidate);
			}
		}

		if (!isVisible("BattID")) {
			textIdNumber.setVisibility(View.GONE);
		} else {
			if (battIdBadge != null) {
				battIdValidate = new Validate(textIdNumber);
				// The ID only has to be non-empty.
				battIdValidate.addValidator(new NotEmptyValidator(getContext()));
				validator.addValidates(battIdValidate);
			}
		}
	}

	void initializeValues() {
		ArrayAdapter<CharSequence> manufacturerAdapter = ArrayAdapter
				.createFromResource(getContext(), R.array.manufactures,
						android.R.layout.simple_spinner_item);
		manufacturerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter must be set before setBatteryTypeSelected, which searches its items.
		spinnerManufacturers.setAdapter(manufacturerAdapter);

		if (batteryInfo != null) {
			textStringName.setText(batteryInfo.getName());

			if (batteryInfo.getReportBattType() != null) {
				setBatteryTypeSelected(batteryInfo.getReportBattType());
				setBadgeViewState(manufacturerBadge, true);
			}

			if (batteryInfo.getDateCode() != null) {
				textDateCode.setText(batteryInfo.getDateCode());
				// With no validator, the value is treated as valid and shown blue.
				setBadgeViewState(dateCodeBadge,
						dateCodeValidate != null ? dateCodeValidate.isValid() : true);
			}

			if (batteryInfo.getIdNumber() != null) {
				textIdNumber.setText(batteryInfo.getIdNumber());
				setBadgeViewState(battIdBadge,
						battIdValidate != null ? battIdValidate.isValid() : true);
			}

			if (batteryInfo.getMeterReading() != null) {
				textMeterReading
						.setText(batteryInfo.getMeterReading().toString());
				setBadgeViewState(meterReadingBadge,
						meterReadingValidate != null ? meterReadingValidate.isValid() : true);
			}

			if (batteryInfo.getCorrectedMeterReading() != null) {
				textCorrectedReading.setText(batteryInfo
						.getCorrectedMeterReading().toString());
			}

			if (batteryInfo.getvNoLoad() != null) {
				textNoLoad.setText(batteryInfo.getvNoLoad().toString());
				// An extracted no-load voltage is locked read-only and its badge is left as it is.
				if (batteryInfo.isExtracted()) {
					textNoLoad.setEnabled(false);
				} else {
					setBadgeViewState(noLoadBadge,
							noLoadValidate != null ? noLoadValidate.isValid() : true);
				}
			} else {
				// A missing no-load value marks its badge red from the start.
				setBadgeViewState(noLoadBadge, false);
			}

			if (batteryInfo.getvUnderLoad() != null) {
				textUnderLoad.setText(batteryInfo.getvUnderLoad().toString());
				// An extracted under-load voltage is locked in the same way; a missing one leaves
				// the badge untouched.
				if (!batteryInfo.isUnderLoadExtracted()) {
					setBadgeViewState(underLoadBadge,
							underLoadValidate != null ? underLoadValidate.isValid() : true);
				} else {
					textUnderLoad.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Sets the battery type and selects it in the spinner.
	 */
	public void setBatteryType(String batteryType) {
		// Needs a non-null batteryInfo. Unlike the handlers, it does not notify the listener.
		batteryInfo.setBattType(batteryType);
		setBatteryTypeSelected(batteryType);
	}

	public void setMhosCorrectedValue(CharSequence charSequence) {
		double mhos = 0;
		try {
			// Empty or non-numeric text is read as 0, so the corrected reading shows 0.
			mhos = Double.parseDouble(charSequence.toString());
		} catch (Exception ex) {
		}

		setMhosCorrectedValue(mhos);
	}

	/**
	 * Corrects the conductance reading for the battery temperature relative
	 * to 25C: corrected = (1 - 0.007 * (temperature - 25)) * mhos
	 */
	public void setMhosCorrectedValue(double mhos) {
		// For example, at 35 degrees and 1000 mhos the factor is 1 - 0.007 * 10 = 0.93, giving
		// 930; at 15 degrees it is 1.07, giving 1070. The int cast drops any fraction.
		int correctedConductance = (int) ((1.0 - 0.007 * (batteryInfo.getTemperature() - 25.0)) * mhos);

		batteryInfo.setCorrectedMeterReading(correctedConductance);
		textCorrectedReading.setText(Integer.toString(correctedConductance));
	}
}
