/*
 * Inflates the data table layout into this view and binds data_table_root and data_table_header
 * before any data is shown. Each constructor registers the instance with its own notifier. The
 * first onFinishInflate inflates the layout and fires that notifier, which calls onViewChanged to
 * look the views up.
 */
package alpha.xm.android.views;

import alpha.xm.android.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataTableView_
    extends DataTableView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DataTableView_(Context context) {
        super(context);
        init_();
    }

    public DataTableView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DataTableView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate itself, so a view made in code has its table views bound before it is
     * returned.
     */
    public static DataTableView build(Context context) {
        DataTableView_ instance = new DataTableView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_data_table, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current just long enough to register with it, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DataTableView build(Context context, AttributeSet attrs) {
        DataTableView_ instance = new DataTableView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DataTableView build(Context context, AttributeSet attrs, int defStyle) {
        DataTableView_ instance = new DataTableView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only assigns the fields; headers and data set earlier are not rebuilt here.
        data_table_header = ((TableRow) hasViews.findViewById(R.id.data_table_header));
        data_table_root = ((TableLayout) hasViews.findViewById(R.id.data_table_root));
    }

}
