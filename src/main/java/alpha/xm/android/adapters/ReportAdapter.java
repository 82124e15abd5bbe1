/*
 * Base list adapter for report view models. Subclasses override getData, refreshData clears the
 * adapter and adds that list, and getView turns each item into a DataGridDashboardRowView.
 */
package alpha.xm.android.adapters;

import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.DataGridDashboardRowView;
import alpha.xm.android.views.DataGridDashboardRowView_;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends ArrayAdapter<ReportViewModel> {
    ReportAdapter(Context context, int resource){
        super(context, resource);
    }

    /**
     * Returns an empty list here, so refreshData on a plain ReportAdapter leaves it empty.
     */
    public List<ReportViewModel> getData(){
        return new ArrayList<ReportViewModel>();
    }

    public void refreshData(){
        clear();
        addAll(getData());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is built again when it shows another report.
        if (convertView == null || ((DataGridDashboardRowView) convertView).getReportViewModel() != getItem(position)) {
            // The match uses reference identity, and the cast assumes every recycled view came
            // from this method.
            convertView = DataGridDashboardRowView_.build(parent.getContext(), getItem(position));
        }
        return convertView;
    }

}
