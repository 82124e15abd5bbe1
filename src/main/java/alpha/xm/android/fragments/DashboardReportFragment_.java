/*
 * Wires argument injection and view binding onto DashboardReportFragment and keeps refreshDataGrid
 * on the main thread. The builder stores the column headers in the argument bundle, and onCreate
 * reads them back into headers. onCreateView supplies the root view, and onViewCreated fires
 * onViewChanged, which binds the layout's three views and calls onAfterViews. findViewById
 * searches only that root, so it returns null until onCreateView has run.
 */
package alpha.xm.android.fragments;

import alpha.xm.android.R;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Provides HasViews through the findViewById below, so onViewChanged looks views up within the
 * fragment's own root.
 */
public final class DashboardReportFragment_
    extends DashboardReportFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bundle key shared by the builder's headers() and by injectFragmentArguments_.
     */
    public static final String HEADERS_ARG = "headers";
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only around init_ and super.onCreate, so the
        // registration in init_ lands on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; the dashboard layout is inflated only when
        // that is null, and it is not attached here, since the container attaches it later.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_dashboard_report, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits for onViewCreated, when contentView_ is set, so that findViewById can find
        // the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rootLayout = ((ViewGroup) hasViews.findViewById(R.id.rootLayout));
        dg_root = ((TableLayout) hasViews.findViewById(R.id.dg_root));
        dg_header_row = ((TableRow) hasViews.findViewById(R.id.dg_header_row));
        onAfterViews();
    }

    @SuppressWarnings("unchecked")
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no headers key, headers keeps whatever value the superclass gave
        // it.
        if (args_ != null) {
            if (args_.containsKey(HEADERS_ARG)) {
                headers = ((ArrayList<DataGridColumn>) args_.getSerializable(HEADERS_ARG));
            }
        }
    }

    @Override
    public void refreshDataGrid() {
        // Runs inline on the main thread and is posted to the main looper otherwise; a caller off
        // that thread returns before the grid refreshes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshDataGrid();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    DashboardReportFragment_.super.refreshDataGrid();
                }
            });
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public DashboardReportFragment build() {
            // build returns the subclass, so injection and binding take place even though the
            // declared return type is the superclass.
            DashboardReportFragment_ fragment_ = new DashboardReportFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        public DashboardReportFragment_.FragmentBuilder_ headers(ArrayList<DataGridColumn> headers) {
            // Calling headers again overwrites the earlier list; build hands this same Bundle to
            // setArguments.
            args_.putSerializable(HEADERS_ARG, headers);
            return this;
        }
    }

}
