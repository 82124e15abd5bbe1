/*
 * Shows a discharge graph for the report: the question's data type picks the self-test graph or
 * the outage graph, gives it the report view model and makes it visible.
 */
package alpha.xm.android.questionViews;

import alpha.xm.AlphaDischargeGraph;
import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.report.Question;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView;

import android.content.Context;
import android.view.View;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.question_graph)
public class GraphQuestionView extends QuestionViewBase {

	@ViewById
	AlphaDischargeGraph outageGraphView;
	@ViewById
	AlphaDischargeGraph selfTestGraphView;
	
	public GraphQuestionView(Question question,
			QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context,
			ReportValidator reportValidator) {
		super(question, questionGroup, reportViewModel, context, reportValidator);
	}
	
	/**
	 * Matching ignores case; any other data type leaves both graphs with the visibility set in the
	 * layout.
	 */
	@Override
	protected void onAfterViews() {
		
		if (question.getDataType().equalsIgnoreCase("most_recent_self_test")) {
			selfTestGraphView.setReport(reportViewModel);
			selfTestGraphView.setVisibility(View.VISIBLE);
		} else if (question.getDataType().equalsIgnoreCase("recent_outage")) {
			outageGraphView.setReport(reportViewModel);
			outageGraphView.setVisibility(View.VISIBLE);
		}
	}

}
