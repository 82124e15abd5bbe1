/*
 * Subclass of BatteryInfoView that inflates listitem_batteryinfo into itself and binds its three
 * text views. Each constructor registers the instance on its own view-changed notifier.
 * onFinishInflate then inflates once and notifies, which runs onViewChanged to look up the views
 * by id and call onAfterViews. The build overloads construct and call onFinishInflate in one step,
 * while a view created from XML through the AttributeSet constructors gets onFinishInflate from
 * the framework instead.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.report.BatteryInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BatteryInfoView_
    extends BatteryInfoView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when build and the framework both call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BatteryInfoView_(Context context, BatteryInfo batteryInfo) {
        super(context, batteryInfo);
        init_();
    }

    public BatteryInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BatteryInfoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BatteryInfoView build(Context context, BatteryInfo batteryInfo) {
        BatteryInfoView_ instance = new BatteryInfoView_(context, batteryInfo);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.listitem_batteryinfo, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier it displaced, so the register call lands on this
        // instance's notifier and the old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BatteryInfoView build(Context context, AttributeSet attrs) {
        BatteryInfoView_ instance = new BatteryInfoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BatteryInfoView build(Context context, AttributeSet attrs, int defStyle) {
        BatteryInfoView_ instance = new BatteryInfoView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields must be set before onAfterViews, which writes to them whenever a record
        // is present.
        textString = ((TextView) hasViews.findViewById(R.id.textString));
        textPreVoltage = ((TextView) hasViews.findViewById(R.id.textPreVoltage));
        textVoltage = ((TextView) hasViews.findViewById(R.id.textVoltage));
        onAfterViews();
    }

}
