/*
 * Builds BatteryStringSummaryView rows ready to display. build creates the instance, then
 * onFinishInflate inflates the row layout once and notifies this instance, which binds the six
 * text views and runs onAfterViews. Both constructors register for notifications through init_.
 * Rows built with a BatteryString show it at once, while rows built from attributes have no string
 * and stay blank.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.report.BatteryString;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BatteryStringSummaryView_
    extends BatteryStringSummaryView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so repeated calls neither inflate the row again nor rebind
     * its views.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BatteryStringSummaryView_(Context context, BatteryString batteryString) {
        super(context, batteryString);
        init_();
    }

    public BatteryStringSummaryView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static BatteryStringSummaryView build(Context context, BatteryString batteryString) {
        BatteryStringSummaryView_ instance = new BatteryStringSummaryView_(context, batteryString);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_battery_string_summary, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is active only long enough to register this listener, then the
        // previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BatteryStringSummaryView build(Context context, AttributeSet attrs) {
        BatteryStringSummaryView_ instance = new BatteryStringSummaryView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All six views are bound before onAfterViews, because refreshSummary writes to them at
        // once when a string is set.
        textUnderLoad = ((TextView) hasViews.findViewById(R.id.textUnderLoad));
        textNoLoad = ((TextView) hasViews.findViewById(R.id.textNoLoad));
        textNumBatt = ((TextView) hasViews.findViewById(R.id.textNumBatt));
        textFused = ((TextView) hasViews.findViewById(R.id.textFused));
        textString = ((TextView) hasViews.findViewById(R.id.textString));
        textIds = ((TextView) hasViews.findViewById(R.id.textIds));
        onAfterViews();
    }

}
