/*
 * Shows a report as a table: a header row built from the headers argument, then one row per item
 * of a ReportAdapter supplied through setAdapter. Rows are rebuilt on each resume and, while
 * resumed, whenever a REPORT_UPDATED or REPORTS_UPLOADED local broadcast arrives or refresh is
 * called. Until an adapter is set, only the header row is shown.
 */
package alpha.xm.android.fragments;

import alpha.xm.android.R;
import alpha.xm.android.adapters.ReportAdapter;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.views.DataGridColumnView;
import alpha.xm.android.views.DataGridColumnView_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_dashboard_report)
public class DashboardReportFragment extends Fragment {

    @FragmentArg
    ArrayList<DataGridColumn> headers;

    @ViewById
    ViewGroup rootLayout;

    @ViewById
    TableLayout dg_root;

    @ViewById
    TableRow dg_header_row;

    ReportAdapter adapter;

    public void setAdapter(ReportAdapter adapter) {
        this.adapter = adapter;
    }

    public void refresh() {
        initData();
    }

    @AfterViews
    public void onAfterViews() {
        initHeaders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both actions go to the same receiver, so the single unregister in onPause removes both.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(XTractorBroadcastManager.REPORT_UPDATED));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(XTractorBroadcastManager.REPORTS_UPLOADED));

        initData();
    }

    @Override
    public void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DashboardReportFragment.this.refresh();
        }
    };

    void initData() {

        // Does nothing until the views are bound and an adapter has been set, so an early refresh
        // has no effect.
        if (dg_root != null && adapter != null) {
            adapter.refreshData();
            refreshDataGrid();
        }
    }

    /**
     * With REUSE propagation the method runs at once on the main thread and is posted there from
     * any other thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshDataGrid() {

        // Keeps the first child and drops every data row: with four children, removeViews(1, 3)
        // leaves only the first.
        if (dg_root.getChildCount() > 1) {
            dg_root.removeViews(1, dg_root.getChildCount() - 1);
        }

        if (adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView asks the adapter for a new row view each time.
                View view = adapter.getView(i, null, dg_root);

                if (view != null) {
                    dg_root.addView(view);
                }
            }
        }
    }

    void initHeaders() {
            if (dg_root != null && dg_header_row != null && headers != null) {
                dg_header_row.removeAllViews();
                for (DataGridColumn header : headers) {
                    DataGridColumnView headerView = DataGridColumnView_.build(getActivity(), header);
                    headerView.setIsHeader(true);
                    dg_header_row.addView(headerView);
                }

                // Only the last column stretches; with three headers that is column index 2.
                dg_root.setColumnStretchable(headers.size() - 1, true);
            }
    }
}
