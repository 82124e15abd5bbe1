/*
 * Builds the info grid question view and connects its injected helpers and table view in a fixed
 * order. The constructor calls init_, which fills the profile manager, broadcast manager and
 * logger and then runs onAfterInject before any child view exists. build calls onFinishInflate,
 * which inflates question_datatable once and notifies this instance's notifier. That reaches
 * onViewChanged, which binds dataTableView and then runs onAfterViews, which is empty for this
 * view.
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

public final class InfoGridQuestionView_
    extends InfoGridQuestionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InfoGridQuestionView_(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
        init_();
    }

    /**
     * The view is made in code rather than from XML, so onFinishInflate is called here to inflate
     * the table layout before the view is returned.
     */
    public static InfoGridQuestionView build(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        InfoGridQuestionView_ instance = new InfoGridQuestionView_(question, questionGroup, reportViewModel, context, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_datatable, this);
            // Calls onViewChanged on this view, which init_ registered on this notifier.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier so the registration on the next line goes to it; the
        // returned notifier is restored at the end of init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout lacks the id, and the field then stays null.
        dataTableView = ((DataTableView) hasViews.findViewById(R.id.dataTableView));
        onAfterViews();
    }

}
