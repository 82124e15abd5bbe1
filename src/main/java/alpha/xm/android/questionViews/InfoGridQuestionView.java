/*
 * Shows a read-only table in which each row of the question's data is a list of strings. The first
 * entry of a row is drawn as a highlighted label cell. Each later entry is an answer key, shown as
 * the value that reportViewModel holds for that key. getDataAdapter builds an ArrayAdapter over
 * the rows, and its getView builds a TableRow for each row. Recycled row views are reused only
 * when their tag is the same list object.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.report.Answer;
import alpha.xm.android.report.Question;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.question_datatable)
public class InfoGridQuestionView extends DataTableQuestionView {

    /**
     * Holds the last adapter built; getDataAdapter returns it unchanged, possibly null, when the
     * question has no data.
     */
    ArrayAdapter<ArrayList<String>> adapter;

    public InfoGridQuestionView(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator){
        super(question, questionGroup, reportViewModel, context, reportValidator);

    }

    /**
     * Left empty, so nothing is set up after the views are bound.
     */
    @Override
    protected void onAfterViews() {
    }

    @Override
    protected Adapter getDataAdapter() {
        if(question.getData() != null){
            adapter = new ArrayAdapter<ArrayList<String>>(getContext(),android.R.layout.simple_list_item_1,
                    question.getData()){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    List<String> rowArray = getItem(position);
                    View row = convertView;
                    // A recycled row is kept only when it was built for this row's entries.
                    if(row == null || row.getTag() != rowArray) {

                        TableRow newRow = new TableRow(getContext());
                        TextView highlightedCol = new TextView(getContext());
                        highlightedCol.setBackgroundResource(R.color.question_header_color);
                        highlightedCol.setTextColor(Color.WHITE);
                        // The first entry is label text, not an answer key.
                        highlightedCol.setText(rowArray.get(0));
                        highlightedCol.setPadding(20, 10, 20, 10);
                        highlightedCol.setGravity(Gravity.CENTER);
                        newRow.addView(highlightedCol);
                        // Starts at 1 to skip the label. A row ["Label", "key1", "key2"] gives a
                        // header cell "Label" followed by two cells holding the answers for key1
                        // and key2.
                        for (int i = 1; i < rowArray.size(); i++) {

                            // Get the answer for the column.
                            Answer colAnswer = reportViewModel.getAnswer(rowArray.get(i));
                            // A missing answer or a null value shows as an empty cell rather than
                            // the text "null".
                            String answerText = "";
                            if(colAnswer != null && colAnswer.getValue() != null)
                                answerText = colAnswer.getValue().toString();

                            TextView col = new TextView(getContext());
                            col.setText(answerText);
                            col.setGravity(Gravity.CENTER);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            // Each cell is wrapped in a LinearLayout so that the 10-pixel margins
                            // set through LinearLayout.LayoutParams take effect.
                            LinearLayout layout = new LinearLayout(getContext());
                            layoutParams.setMargins(10, 10, 10, 10);
                            layout.addView(col, layoutParams);
                            newRow.addView(layout);
                        }
                        // Tags the row with its list so the reuse check above can recognise it.
                        newRow.setTag(rowArray);
                        row = newRow;
                    }

                    return row;
                }
            };
        }
        return adapter;
    }
}
