/*
 * Follows the archive adapter's pattern but draws on Report.getPending: getData maps each pending
 * report to a ReportViewModel, in the order returned. ReportAdapter.refreshData swaps that list
 * into the adapter.
 */
package alpha.xm.android.adapters;

import alpha.xm.android.report.Report;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class PendingReportAdapter extends ReportAdapter{
    PendingReportAdapter(Context context, int resource){
        super(context,resource);
    }

    public List<ReportViewModel> getData(){
        List<ReportViewModel> pendingReports=new ArrayList<ReportViewModel>();
        for (Report report : Report.getPending()) {
            pendingReports.add(ReportViewModel.loadFrom(report,getContext()));
        }
        return pendingReports;
    }
}
