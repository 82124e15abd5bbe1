/*
 * Builds the dashboard row's layout in code and wires it up. build constructs the row and calls
 * onFinishInflate, which inflates view_data_grid_dashboard_row into the row once and then triggers
 * onViewChanged. onViewChanged finds the six text views, hooks the edit and delete buttons, and
 * then calls onAfterViews for the first refresh. refresh is overridden so its work always runs on
 * the main thread.
 */
package alpha.xm.android.views;

import alpha.xm.android.R;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataGridDashboardRowView_
    extends DataGridDashboardRowView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public DataGridDashboardRowView_(Context context, ReportViewModel reportViewModel) {
        super(context, reportViewModel);
        init_();
    }

    public static DataGridDashboardRowView build(Context context, ReportViewModel reportViewModel) {
        DataGridDashboardRowView_ instance = new DataGridDashboardRowView_(context, reportViewModel);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and binding happen once, even if onFinishInflate is called a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_data_grid_dashboard_row, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs its own notifier so the listener registers with it, then restores the previous
        // notifier for whatever view is being built outside this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textSiteId = ((TextView) hasViews.findViewById(R.id.textSiteId));
        textDate = ((TextView) hasViews.findViewById(R.id.textDate));
        textAddress = ((TextView) hasViews.findViewById(R.id.textAddress));
        textInvalidFields = ((TextView) hasViews.findViewById(R.id.textInvalidFields));
        textPercentComplete = ((TextView) hasViews.findViewById(R.id.textPercentComplete));
        textUploadProgress = ((TextView) hasViews.findViewById(R.id.textUploadProgress));
        {
            View view = hasViews.findViewById(R.id.btnEdit);
            // A layout without this button leaves it unwired instead of failing.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DataGridDashboardRowView_.this.onEdit();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnDelete);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DataGridDashboardRowView_.this.onDelete();
                    }
                });
            }
        }
        // Comes last so the first refresh finds every text view set; calling it before the lookups
        // would reach null views.
        onAfterViews();
    }

    @Override
    public void refresh() {
        // On the main thread the update runs at once. From another thread, such as a background
        // upload notifying observers, it is posted and runs later, in order with earlier posts.
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.refresh();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    DataGridDashboardRowView_.super.refresh();
                }
            });
        }
    }

}
