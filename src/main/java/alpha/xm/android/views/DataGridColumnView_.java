/*
 * Adds view-change hooks to DataGridColumnView. A cell built in code is never inflated from XML,
 * so build calls onFinishInflate itself to run the notification. The cell has no inner views, so
 * onViewChanged has nothing to bind.
 */
package alpha.xm.android.views;

import alpha.xm.android.fragments.DataGridColumn;

import android.content.Context;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataGridColumnView_
    extends DataGridColumnView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the notification run once even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DataGridColumnView_(Context context, DataGridColumn column) {
        super(context, column);
        init_();
    }

    public static DataGridColumnView build(Context context, DataGridColumn column) {
        DataGridColumnView_ instance = new DataGridColumnView_(context, column);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs its own notifier so the listener registers with it, then puts the previous
        // notifier back so the global current notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
    }

}
