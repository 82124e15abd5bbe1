/*
 * Builds a QuestionGroupView in code, inflates view_question_group into it once, binds its root
 * layout, title and add-record button fields, and then runs onAfterViews. The constructor
 * registers the view with a notifier of its own. build then calls onFinishInflate, which inflates
 * the layout and fires that notifier, and the notifier's callback onViewChanged assigns the
 * fields. Once alreadyInflated_ is set, any later onFinishInflate call only reaches the
 * superclass, so the layout is never added twice.
 */
package alpha.xm.android.views;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.report.QuestionGroup;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds inflation and view binding to QuestionGroupView.
 */
public final class QuestionGroupView_
    extends QuestionGroupView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so a second call does not add another copy of the layout
     * as children of this view.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuestionGroupView_(Context context, QuestionGroup questionGroup, SectionPageView sectionPageView, ReportViewModel reportViewModel, ReportValidator reportValidator) {
        super(context, questionGroup, sectionPageView, reportViewModel, reportValidator);
        init_();
    }

    /**
     * Made in code, so onFinishInflate is called by hand to inflate and bind.
     */
    public static QuestionGroupView build(Context context, QuestionGroup questionGroup, SectionPageView sectionPageView, ReportViewModel reportViewModel, ReportValidator reportValidator) {
        QuestionGroupView_ instance = new QuestionGroupView_(context, questionGroup, sectionPageView, reportViewModel, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_question_group, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is static state in the annotations library. This view's own
        // notifier is swapped in just long enough for the registration to land on it, and the
        // previous one is then put back so registrations made elsewhere are not redirected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs only after inflation, so each findViewById can reach the children of
        // view_question_group. onAfterViews comes last, after all three fields have been assigned.
        layout_root = ((LinearLayout) hasViews.findViewById(R.id.layout_root));
        title = ((TextView) hasViews.findViewById(R.id.title));
        addQuestionRecordButton = ((ImageButton) hasViews.findViewById(R.id.add_question_record));
        onAfterViews();
    }

}
