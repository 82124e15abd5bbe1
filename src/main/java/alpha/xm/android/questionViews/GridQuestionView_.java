/*
 * Builds the photo grid question view and connects its injected helpers and grid in a fixed order.
 * The constructor calls init_, which sets the application first and then the profile manager,
 * logger and broadcast manager. It then runs onAfterInject, which registers the image receiver,
 * all before any child view exists. build calls onFinishInflate, which inflates question_grid once
 * and notifies this instance's notifier. That reaches onViewChanged, which binds gridView and then
 * runs onAfterViews to create the adapter.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.report.Question;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView;

import android.content.Context;
import android.widget.GridView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GridQuestionView_
    extends GridQuestionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GridQuestionView_(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
        init_();
    }

    /**
     * The view is made in code rather than from XML, so onFinishInflate is called here to inflate
     * the layout and bind gridView before the view is returned.
     */
    public static GridQuestionView build(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        GridQuestionView_ instance = new GridQuestionView_(question, questionGroup, reportViewModel, context, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_grid, this);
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

        application = AlphaApplication_.getInstance();
        profileManager = ProfileManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        // The adapter is still null at this point, because onAfterViews creates it only after the
        // grid is bound.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // gridView must be set before onAfterViews, which calls setAdapter on it.
        gridView = ((GridView) hasViews.findViewById(R.id.gridView));
        onAfterViews();
    }

}
