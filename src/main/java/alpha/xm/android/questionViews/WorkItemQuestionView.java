/*
 * Shows the report's work items as a data table and lets rows be added, validated and deleted.
 * getDataAdapter loads the rows from the model, registers this view as an observer of each row and
 * builds an ArrayAdapter over the same list, so getAddView and onDeleteRecord change what the
 * adapter shows. getDataAdapter has to run before onDeleteRecord, which refreshes through the
 * adapter that getDataAdapter creates.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.report.WorkItemRow;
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
public class WorkItemQuestionView extends DataTableQuestionView {
    /**
     * getAddView assumes this list is in ascending index order when it looks for a gap.
     */
    List<WorkItemRow> workItemRows = new ArrayList<>();
    ArrayAdapter<WorkItemRow> adapter;

    public WorkItemQuestionView(Question question,
                                QuestionGroupView questionGroup,
                                ReportViewModel reportViewModel,
                                Context context,
                                ReportValidator reportValidator) {

        super(question, questionGroup, reportViewModel, context, reportValidator);
    }

    @Override
    public boolean isFocused() {
        return super.isFocused();
    }

    @Override
    protected Adapter getDataAdapter(){

        // Each call replaces the list with a fresh load, and the adapter built below is tied to
        // that new list.
        workItemRows =  WorkItemRow.getWorkItems(reportViewModel.getModel());
        for(WorkItemRow workItemRow : workItemRows) {workItemRow.addObserver(this);}

        adapter = new ArrayAdapter<WorkItemRow>(getContext(),
                android.R.layout.simple_list_item_1,
                workItemRows)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row;
                // A recycled convertView is kept only when it already shows this position's row.
                if (convertView == null || ((WorkItemRowView) convertView).getRecord() != workItemRows.get(position)) {
                    row = WorkItemRowView_.build(getContext(), workItemRows.get(position), reportViewModel);
                } else {
                    row = convertView;
                }
                return row;
            }
        };

        return adapter;
    }

    @Override
    protected View getAddView() {
        // Use the first gap in the work item numbering, or the next number after the last one
        int currIndex=1;
        for(WorkItemRow workItemRow : workItemRows) {
            if (currIndex!=workItemRow.workItemIndex) {break;}
            currIndex++;
        }

        WorkItemRow workItemRow = new WorkItemRow(currIndex, reportViewModel.getModel());
        workItemRow.createNew();
        // For example, indexes 1, 2, 4 stop the loop at 3, and inserting at position 2 gives 1, 2,
        // 3, 4; an empty list gives index 1 at position 0. This works because the rows before the
        // gap hold exactly the indexes 1 to currIndex-1.
        workItemRows.add(currIndex-1, workItemRow);
        workItemRow.addObserver(this);

        return WorkItemRowView_.build(getContext(), workItemRow, reportViewModel);
    }


    /**
     * Adds up the counts of every row, skipping rows that return no result; a message is set only
     * when some field is invalid.
     */
    @Override
    public ValidationInfo validate() {
        ValidationInfo validationSummary = new ValidationInfo();
        for(WorkItemRow workItemRow : workItemRows) {
            ValidationInfo rowValidation = workItemRow.validate();
            if (rowValidation != null) {
                validationSummary.invalidCount += rowValidation.invalidCount;
                validationSummary.total += rowValidation.total;
                validationSummary.validCount += rowValidation.validCount;
            }
        }
        if(validationSummary.invalidCount > 0){
            validationSummary.message = "";
        }
        return validationSummary;
    }

    /**
     * The model deletion comes first. The row leaves the list and the table refreshes only when
     * both the deletion and the removal succeed; otherwise the base class decides the result.
     */
    @Override
    protected boolean onDeleteRecord(Object record) {
        if(record instanceof WorkItemRow) {
            WorkItemRow workItemRow = (WorkItemRow) record;
            if(workItemRow.delete()){
                if(workItemRows.remove(record)){
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }

        return super.onDeleteRecord(record);

    }
}
