/*
 * Presents the report's alarms as a data-table question, with one AlarmQuestionRowView per alarm.
 * getDataAdapter loads the alarms from the report model into a list that also backs the adapter.
 * getAddView creates an alarm at the first free index, and onDeleteRecord removes one from both
 * the record store and the list. validate sums the per-alarm validation counts.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.report.AlarmDetails;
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
public class AlarmQuestionView extends DataTableQuestionView {

    List<AlarmDetails> alarms = new ArrayList<AlarmDetails>();
    ArrayAdapter<AlarmDetails> adapter;

    public AlarmQuestionView(Question question, QuestionGroupView parentGroupView, ReportViewModel model, Context context, ReportValidator validator){
        super(question, parentGroupView, model, context, validator);
    }

    @Override
    protected Adapter getDataAdapter(){
        // Reloads the list from the model on each call and registers this view with every alarm;
        // the adapter below is rebuilt on the new list.
        alarms = AlarmDetails.getReportAlarms(reportViewModel.getModel());
        for (AlarmDetails details : alarms){
            details.addObserver(this);
        }
        // The adapter wraps the alarms list itself, so later adds and removes on the list show
        // once the adapter is notified.
        adapter = new ArrayAdapter<AlarmDetails>(getContext(), android.R.layout.simple_list_item_1, alarms) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                // A recycled convertView is returned unchanged only when it already shows this
                // position's alarm; otherwise a row is built for it.
                if (convertView == null || ((AlarmQuestionRowView) convertView).getRecord() != alarms.get(position)) {
                    row = AlarmQuestionRowView_.build(getContext(), alarms.get(position));
                }
                return row;
            }
        };
        return adapter;
    }

    @Override
    protected View getAddView() {
        // first free alarm index, assuming alarms are ordered by index
        int currIndex = 1;
        // With indices 1, 2, 4 the loop stops at 4 and leaves 3; with 1, 2, 3 it runs to the end
        // and leaves 4.
        for (AlarmDetails details : alarms){
            if (currIndex != details.alarmIndex)
                break;
            currIndex++;
        }
        AlarmDetails alarm = AlarmDetails.create(currIndex, reportViewModel.getModel());
        alarm.createNew();
        // Inserting at position currIndex-1 places the new alarm right after those with lower
        // indices, keeping the list in index order.
        alarms.add(currIndex-1, alarm);
        alarm.addObserver(this);
        return AlarmQuestionRowView_.build(getContext(), alarm);
    }

    @Override
    protected View getEditView(Object record) {
        return null;
    }

    @Override
    protected View onSaveRecord(View v){
        return v;
    }

    @Override
    protected View onEditSaveRecord(View v){
        return v;
    }

    @Override
    public ValidationInfo validate() {
        // Alarms whose validate returns null add nothing to the totals.
        ValidationInfo total = new ValidationInfo();
        for(AlarmDetails alarm : alarms){
            ValidationInfo alarmVal = alarm.validate();
            if(alarmVal != null){
                total.invalidCount += alarmVal.invalidCount;
                total.total += alarmVal.total;
                total.validCount += alarmVal.validCount;
            }
        }
        // Any invalid alarm gives the result an empty message; otherwise message keeps
        // ValidationInfo's initial value.
        if (total.invalidCount > 0)
            total.message = "";
        return total;
    }

    @Override
    protected boolean onDeleteRecord(Object record) {
        if (record instanceof AlarmDetails){
            AlarmDetails alarmDetails = (AlarmDetails)record;
            // Returns true only when the record deletes and is also found in the list; otherwise
            // the parent's handling decides.
            if (alarmDetails.delete()){
                if (alarms.remove(record)){
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return super.onDeleteRecord(record);
    }
}
