/*
 * Builds a WorkItemQuestionView with its injected helpers and bound views. The constructor runs
 * init_, which installs this instance's notifier, registers the view as a listener, assigns the
 * broadcast manager, logger and profile manager, calls onAfterInject, and then restores the
 * previous notifier. build then calls onFinishInflate, which inflates the data-table layout into
 * the view and notifies listeners. That notification makes onViewChanged bind dataTableView and
 * call onAfterViews, so injection always finishes before view binding starts.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.report.Question;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.DataTableView;
import alpha.xm.android.views.QuestionGroupView;

import android.content.Context;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkItemQuestionView_ extends alpha.xm.android.questionViews.WorkItemQuestionView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WorkItemQuestionView_(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroupView, reportViewModel, context, reportValidator);
        init_();
    }

    public static alpha.xm.android.questionViews.WorkItemQuestionView build(Question question, QuestionGroupView questionGroupView, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        WorkItemQuestionView_ instance = new alpha.xm.android.questionViews.WorkItemQuestionView_(question, questionGroupView, reportViewModel, context, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice when onFinishInflate runs again
        // after build has already called it.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_datatable, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this instance's notifier is
        // swapped in first and the previous one is restored at the end; otherwise the listener
        // would be attached to an unrelated notifier.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
            xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
            logger = AlphaLogger_.getInstance_(getContext());
            profileManager = ProfileManager_.getInstance_(getContext());
        // onAfterInject runs only after all three helpers are assigned, so it can use any of them.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public void onViewChanged(HasViews hasViews) {
        dataTableView = ((DataTableView) hasViews.findViewById(R.id.dataTableView));
        // onAfterViews runs after dataTableView is assigned from the inflated layout.
        onAfterViews();
    }

}
