/*
 * Supplies the archived-reports list: getData wraps each report from Report.getArchived in a
 * ReportViewModel built with the adapter's context. The inherited refreshData loads that list into
 * the adapter.
 */
package alpha.xm.android.adapters;

import alpha.xm.android.report.Report;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class ArchiveReportAdapter extends ReportAdapter {
    ArchiveReportAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public List<ReportViewModel> getData(){
        List<ReportViewModel> reportViewModels=new ArrayList<ReportViewModel>();
        for (Report report : Report.getArchived()) {
            reportViewModels.add(ReportViewModel.loadFrom(report,getContext()));
        }
        return reportViewModels;
    }
}
