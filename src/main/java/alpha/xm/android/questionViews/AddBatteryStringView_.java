/*
 * Adds view binding and thread dispatch to AddBatteryStringView for the battery-string layout.
 * Construction runs init_, which registers the instance for view-changed callbacks and supplies
 * its profile manager. build then calls onFinishInflate, which inflates view_add_battery_string
 * into this view and fires onViewChanged. That callback looks up each child view into the parent's
 * fields, hooks the two buttons and four radio buttons to the parent's handlers, and finishes with
 * onAfterViews. addBatteryString and deleteBatteryString are overridden so that the parent's
 * versions run on the main thread.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.report.BatteryString;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddBatteryStringView_
    extends AddBatteryStringView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is inflated and the views bound only once; a
     * later call goes straight to the parent's onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier that holds this view as its listener; onFinishInflate fires it after
     * inflation so the lookups in onViewChanged find the inflated children.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Handler on the main looper, used to move addBatteryString and deleteBatteryString onto the
     * UI thread when they are called from another thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * init_ runs after the parent constructor, so profileManager is still null while that
     * constructor runs, but it is set and the listener registered before build triggers inflation.
     */
    public AddBatteryStringView_(Context context, BatteryString batteryString, ReportViewModel reportViewModel) {
        super(context, batteryString, reportViewModel);
        init_();
    }

    /**
     * The constructor alone leaves the view without children; this calls onFinishInflate to
     * inflate and bind before returning. The declared return type is the parent class.
     */
    public static AddBatteryStringView build(Context context, BatteryString batteryString, ReportViewModel reportViewModel) {
        AddBatteryStringView_ instance = new AddBatteryStringView_(context, batteryString, reportViewModel);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout with this view as the parent, so the layout's widgets become its
            // children.
            inflate(getContext(), R.layout.view_add_battery_string, this);
            // Fires onViewChanged on the listener registered in init_, so the fields are bound
            // before the parent's onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in statically so that registerOnViewChangedListener attaches
        // this view to its own notifier; putting the previous one back leaves the notifier that
        // was current before this constructor still current after it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills the parent's profileManager field from ProfileManager_, obtained with this view's
        // context.
        profileManager = ProfileManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes whatever findViewById returns, so it is null if the layout lacks that
        // id; only the handler wiring below checks for null.
        headerDateCode = ((TextView) hasViews.findViewById(R.id.headerDateCode));
        radStringFusedYes = ((RadioButton) hasViews.findViewById(R.id.radStringFusedYes));
        headerManufacturer = ((TextView) hasViews.findViewById(R.id.headerManufacturer));
        radioGroupSeparatorPresent = ((RadioGroup) hasViews.findViewById(R.id.radioGroupSeparatorPresent));
        groupSeparator = ((LinearLayout) hasViews.findViewById(R.id.groupSeparator));
        textFusedLabel = ((TextView) hasViews.findViewById(R.id.textFusedLabel));
        headerRow = ((TableRow) hasViews.findViewById(R.id.battery_header_row));
        btnAddBattery = ((Button) hasViews.findViewById(R.id.btnAddBattery));
        rootLayout = ((TableLayout) hasViews.findViewById(R.id.root_layout));
        headerId = ((TextView) hasViews.findViewById(R.id.headerId));
        headerNoLoad = ((TextView) hasViews.findViewById(R.id.headerNoLoad));
        textNoLoadTotal = ((EditText) hasViews.findViewById(R.id.textNoLoadTotal));
        radStringFusedNo = ((RadioButton) hasViews.findViewById(R.id.radStringFusedNo));
        groupFused = ((LinearLayout) hasViews.findViewById(R.id.groupFused));
        textUnderLoadTotal = ((EditText) hasViews.findViewById(R.id.textUnderLoadTotal));
        headerLoad = ((TextView) hasViews.findViewById(R.id.headerLoad));
        btnDeleteBattery = ((Button) hasViews.findViewById(R.id.btnDeleteBattery));
        radSeparatorYes = ((RadioButton) hasViews.findViewById(R.id.radSeparatorYes));
        radioGroupStringFused = ((RadioGroup) hasViews.findViewById(R.id.radioGroupStringFused));
        radSeparatorNo = ((RadioButton) hasViews.findViewById(R.id.radSeparatorNo));
        View view_btnAddBattery = hasViews.findViewById(R.id.btnAddBattery);
        // A handler is attached only when the view exists in the layout; a missing button simply
        // gets none.
        if (view_btnAddBattery!= null) {
            view_btnAddBattery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddBatteryStringView_.this.btnAddBatteryClicked();
                }
            });
        }
        View view_btnDeleteBattery = hasViews.findViewById(R.id.btnDeleteBattery);
        if (view_btnDeleteBattery!= null) {
            view_btnDeleteBattery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddBatteryStringView_.this.btnDeleteBatteryClicked();
                }
            });
        }
        // All four separator and fused radio buttons share the parent's onCheckChanged, which
        // receives the button that changed and its new state, for unchecking as well as checking.
        View view_radSeparatorYes = hasViews.findViewById(R.id.radSeparatorYes);
        if (view_radSeparatorYes!= null) {
            ((CompoundButton) view_radSeparatorYes).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AddBatteryStringView_.this.onCheckChanged(compoundButton, isChecked);
                }
            });
        }
        View view_radStringFusedYes = hasViews.findViewById(R.id.radStringFusedYes);
        if (view_radStringFusedYes!= null) {
            ((CompoundButton) view_radStringFusedYes).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AddBatteryStringView_.this.onCheckChanged(compoundButton, isChecked);
                }
            });
        }
        View view_radSeparatorNo = hasViews.findViewById(R.id.radSeparatorNo);
        if (view_radSeparatorNo!= null) {
            ((CompoundButton) view_radSeparatorNo).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AddBatteryStringView_.this.onCheckChanged(compoundButton, isChecked);
                }
            });
        }
        View view_radStringFusedNo = hasViews.findViewById(R.id.radStringFusedNo);
        if (view_radStringFusedNo!= null) {
            ((CompoundButton) view_radStringFusedNo).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AddBatteryStringView_.this.onCheckChanged(compoundButton, isChecked);
                }
            });
        }
        // Runs the parent's after-views setup last, once every field is bound and every handler is
        // attached.
        onAfterViews();
    }

    @Override
    public void addBatteryString() {
        // On the main thread the parent's method runs at once, before this call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addBatteryString();
        } else {
            // From any other thread the call is queued on the main looper and returns immediately,
            // so the caller can't assume the string has been added yet.
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    AddBatteryStringView_.super.addBatteryString();
                }
            });
        }
    }

    @Override
    public void deleteBatteryString() {
        // Same dispatch as addBatteryString: run directly on the main thread, otherwise posted and
        // run later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.deleteBatteryString();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    AddBatteryStringView_.super.deleteBatteryString();
                }
            });
        }
    }

}
