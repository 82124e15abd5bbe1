/*
 * Lays out one question group as a vertical list of question views and sums their validation. The
 * constructor only stores the group and its collaborators. Once the views are bound, onAfterViews
 * sets the title and builds one view per question according to its input type. It also wires the
 * add button to a question view that handles clicks. validate walks the same container and adds up
 * the counts of each child that can validate itself.
 */
package alpha.xm.android.views;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.questionViews.DataTableQuestionView;
import alpha.xm.android.questionViews.GraphQuestionView_;
import alpha.xm.android.questionViews.GridQuestionView_;
import alpha.xm.android.questionViews.InfoGridQuestionView_;
import alpha.xm.android.questionViews.QuestionViewBase;
import alpha.xm.android.questionViews.QuestionView_;
import alpha.xm.android.questionViews.SelfTestQuestionView_;
import alpha.xm.android.report.Page;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.QuestionGroup;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_question_group)
public class QuestionGroupView extends LinearLayout implements IValidatedView {

    @ViewById
    LinearLayout layout_root;
    @ViewById
    TextView title;
    @ViewById(R.id.add_question_record)
    ImageButton addQuestionRecordButton;

    /**
     * Set before the views are bound; onAfterViews does nothing when it is null.
     */
    protected QuestionGroup mQuestionGroup;
    SectionPageView sectionPageView;
    ReportViewModel reportViewModel;
    ReportValidator reportValidator;

    public QuestionGroupView(Context context, QuestionGroup questionGroup, SectionPageView sectionPageView, ReportViewModel reportViewModel, ReportValidator reportValidator) {
        super(context);
        mQuestionGroup = questionGroup;
        this.sectionPageView = sectionPageView;
        this.reportViewModel = reportViewModel;
        this.reportValidator = reportValidator;
    }

    @AfterViews
    void onAfterViews() {
        if (mQuestionGroup != null) {
            if (title != null) {
                // The title is a string resource looked up by name, so group id "g1" gives
                // "g1_header"; a zero id means no such string, and the title is left unchanged.
                String headerStringName = mQuestionGroup.getGroupId() + "_header";
                int resourceId = getResources().getIdentifier(headerStringName, "string", getContext().getPackageName());
                if (resourceId != 0) {
                    String headerString = getResources().getString(resourceId).toUpperCase();
                    title.setText(headerString);
                }
            }

            Context context = getContext();
            for (Question question : mQuestionGroup.getQuestions()) {
                QuestionViewBase view;
                final String type = question.getInputType();
                // Input types match ignoring case, and any type not listed here gets the plain
                // question view.
                if (type.equalsIgnoreCase("datatable")) {
                    view = DataTableQuestionView.create(question, this, reportViewModel, context, reportValidator);
                }
                else if (type.equalsIgnoreCase("selftest")) {
                    view = SelfTestQuestionView_.build(question, this, reportViewModel, context, reportValidator);
                }
                else if (type.equalsIgnoreCase("infogrid")) {
                    view = InfoGridQuestionView_.build(question, this, reportViewModel, context, reportValidator);
                }
                else if (type.equalsIgnoreCase("graph")) {
                    view = GraphQuestionView_.build(question, this, reportViewModel, context, reportValidator);
                }
                else if (type.equalsIgnoreCase("grid")) {
                    view = GridQuestionView_.build(question, this, reportViewModel, context, reportValidator);
                }
                else {
                    // Default: plain question view
                    view = QuestionView_.build(question, this, reportViewModel, context, reportValidator);
                }

                view.setQuestion(question, this, reportViewModel);
                layout_root.addView(view);

                // Each qualifying view replaces the button's listener, so with several, the last
                // in group order handles clicks; the button is made visible only here.
                if (mQuestionGroup.isCanAdd() && view instanceof OnClickListener) {
                    addQuestionRecordButton.setOnClickListener((OnClickListener) view);
                    addQuestionRecordButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    public SectionPageView getParentSectionPageView() {
        return sectionPageView;
    }

    public Page getSectionPage() {
        // Returns null when no section page view was given.
        return sectionPageView != null ? sectionPageView.mPage : null;
    }

    @Override
    public ValidationInfo validate() {
        ValidationInfo summary = new ValidationInfo();
        // Children that are not IValidatedView add nothing; two children reporting 2 and 3 invalid
        // give an invalidCount of 5.
        for(int childIndex = 0; childIndex < layout_root.getChildCount(); childIndex++) {
            View childView = layout_root.getChildAt(childIndex);
            if(childView instanceof IValidatedView) {
                IValidatedView validatedView = (IValidatedView)childView;
                ValidationInfo childSummary = validatedView.validate();
                summary.invalidCount += childSummary.invalidCount;
                summary.validCount += childSummary.validCount;
                summary.total += childSummary.total;
                if(summary.message == ""){
                    summary.message = childSummary.message;
                }
            }
        }
        return summary;
    }
}
