/*
 * Shows one report page as a vertical list of question group views and validates them as a whole.
 * Once its layout fields are bound, it builds one question group view per group of the page,
 * passing itself and the shared view model and validator down to each. validate later walks those
 * children and adds up their results.
 */
package alpha.xm.android.views;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.fragments.SectionDetailsFragment;
import alpha.xm.android.report.Page;
import alpha.xm.android.report.QuestionGroup;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_section_page)
public class SectionPageView extends LinearLayout implements IValidatedView {
    @ViewById(R.id.page_root)
    LinearLayout container;

    @ViewById(R.id.page_scroll_root)
    ScrollView scroll_container;

    @ViewById(R.id.page_title)
    TextView title;

    protected Page mPage;

    private SectionDetailsFragment parentSectionView;

    ReportViewModel reportViewModel;
    ReportValidator reportValidator;

    /**
     * Only stores its arguments. The child views are created later in onAfterViews, once the
     * container field has been bound.
     */
    public SectionPageView(Context context, Page page, SectionDetailsFragment parentSectionView, ReportViewModel reportViewModel, ReportValidator reportValidator) {
        super(context);
        mPage = page;
        this.parentSectionView = parentSectionView;
        this.reportViewModel = reportViewModel;
        this.reportValidator = reportValidator;
    }

    public SectionDetailsFragment getParentSectionView() {
        return parentSectionView;
    }

    @AfterViews
    void onAfterViews() {
        // A null page leaves the container empty, so validate then returns a fresh ValidationInfo
        // with no child results added.
        if(mPage != null) {
            for (QuestionGroup group : mPage.getQuestionGroup()) {
                QuestionGroupView groupView = QuestionGroupView_.build(getContext(), group, this, reportViewModel, reportValidator);
                container.addView(groupView);
            }
        }
    }

    @Override
    public ValidationInfo validate() {
        ValidationInfo result = new ValidationInfo();
        // Counts are summed across every child that implements IValidatedView, and other children
        // are skipped. For example, children reporting validCount 2 of total 3 and validCount 1 of
        // total 1 give validCount 3 and total 4.
        for(int index = 0; index < container.getChildCount(); index++) {
            View child = container.getChildAt(index);
            if(child instanceof IValidatedView) {
                IValidatedView validatedView = (IValidatedView)child;
                ValidationInfo info = validatedView.validate();
                result.invalidCount += info.invalidCount;
                result.validCount += info.validCount;
                result.total += info.total;
                if (result.message == "")
                    result.message = info.message;
            }
        }
        return result;
    }
}
