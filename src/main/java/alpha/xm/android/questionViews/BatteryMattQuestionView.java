/*
 * Question view that lists a report's battery mats as rows of a data table and lets the user add,
 * edit and delete them. getDataAdapter loads the mats from the report model, observes each one and
 * wraps that same list in an ArrayAdapter. getAddView and onDeleteRecord change the list in place,
 * so the adapter reflects their changes. validate sums the result of each mat into one.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.report.BatteryMatt;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.question_datatable)
public class BatteryMattQuestionView extends DataTableQuestionView {
    /**
     * getAddView assumes this list is in ascending mattIndex order when it looks for a free index.
     */
    List<BatteryMatt> battMatts = new ArrayList<BatteryMatt>();
    ArrayAdapter<BatteryMatt> adapter;

    public BatteryMattQuestionView(Question question,
                                QuestionGroupView questionGroup,
                                ReportViewModel reportViewModel,
                                Context context,
                                ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
    }

    @Override
    protected Adapter getDataAdapter() {
        battMatts = BatteryMatt.getBatteryMats(reportViewModel.getModel());
        for (BatteryMatt batteryMatt : battMatts) {
            batteryMatt.addObserver(this);
        }

        adapter = new ArrayAdapter<BatteryMatt>(getContext(), android.R.layout.simple_list_item_1,  battMatts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row;
                // A null convertView, or a recycled row of another mat, builds a new row bound to
                // the mat at this position; a row already showing it is returned unchanged.
                if(null == convertView || ((BatteryMattRowView) convertView).getRecord() != battMatts.get(position)){
                    row =   BatteryMattRowView_.build(this.getContext(), battMatts.get(position));
                } else {
                    row =   convertView;
                }
                return row;
            }
        };

        return adapter;
    }

    @Override
    protected View getAddView() {
        // Finds the lowest mattIndex not yet used, assuming the list is sorted upward from 1. For
        // indices 1, 2, 4 the loop passes 1 and 2 and breaks at 4, giving 3; for 1, 2, 3 it runs
        // off the end with 4; for an empty list it yields 1.
        int currIndex = 1;
        for (BatteryMatt batteryMatt : battMatts) {
            if(currIndex != batteryMatt.mattIndex){
                break;
            }
            currIndex++;
        }
        BatteryMatt batteryMatt = new BatteryMatt(currIndex, reportViewModel.getModel());
        batteryMatt.createNew();
        // currIndex - 1 equals the number of mats passed before the break, so the position is
        // never past the end and the list stays ascending: positions 2, 3 and 0 in the examples
        // above.
        battMatts.add(currIndex - 1, batteryMatt);
        batteryMatt.addObserver(this);

        return BatteryMattRowView_.build(getContext(), batteryMatt);
    }

    @Override
    public ValidationInfo validate() {
        // Counts add up across mats, so 1 invalid of 3 plus 0 of 2 gives 1 invalid of 5; a mat
        // that returns null adds nothing.
        ValidationInfo summary = new ValidationInfo();

        for (BatteryMatt batteryMatt : battMatts) {
            ValidationInfo mattSummary = batteryMatt.validate();
            if(mattSummary != null){
                summary.invalidCount += mattSummary.invalidCount;
                summary.total += mattSummary.total;
                summary.validCount += mattSummary.validCount;
            }
        }
        if(summary.invalidCount > 0){
            summary.message = "";
        }
        return summary;
    }

    @Override
    protected boolean onDeleteRecord(Object record) {
        if (record instanceof BatteryMatt){
            BatteryMatt batteryMatt = (BatteryMatt) record;
            // The mat is removed from the list only if its own delete succeeds; otherwise, and for
            // records of any other type, the superclass decides.
            if(batteryMatt.delete() && battMatts.remove(record)){
                adapter.notifyDataSetChanged();
                return true;
            }
        }
        return super.onDeleteRecord(record);
    }

}
