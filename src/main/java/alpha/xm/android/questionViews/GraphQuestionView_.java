/*
 * Builds a graph question view and connects its injected helpers and child views in a fixed order.
 * The constructor calls init_, which fills the profile manager, broadcast manager and logger and
 * then runs onAfterInject, before any child view exists. build then calls onFinishInflate, which
 * inflates the question_graph layout once and notifies this instance's notifier. That reaches
 * onViewChanged, which looks up the two AlphaDischargeGraph views and only then runs onAfterViews.
 */
package alpha.xm.android.questionViews;

import alpha.xm.AlphaDischargeGraph;
import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.report.Question;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView;

import android.content.Context;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GraphQuestionView_
    extends GraphQuestionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs more than once, for
     * example from build and again from a later caller.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Owned by this instance; it holds only the listeners registered while init_ has it installed
     * as the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GraphQuestionView_(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
        init_();
    }

    /**
     * Views made in code are not inflated from XML, so onFinishInflate is called here to inflate
     * the layout and bind the graph views before the view is returned.
     */
    public static GraphQuestionView build(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        GraphQuestionView_ instance = new GraphQuestionView_(question, questionGroup, reportViewModel, context, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_graph, this);
            // Calls onViewChanged on this view, which init_ registered on this notifier.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier installs this instance's notifier and returns the old one, so the
        // registration below lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        // Runs while the graph view fields are still null, because views are bound only later, in
        // onViewChanged.
        onAfterInject();
        // Puts back the earlier notifier so listeners registered later by other views do not end
        // up on this instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the inflated layout lacks the id, and the field then
        // stays null for onAfterViews.
        selfTestGraphView = ((AlphaDischargeGraph) hasViews.findViewById(R.id.selfTestGraphView));
        outageGraphView = ((AlphaDischargeGraph) hasViews.findViewById(R.id.outageGraphView));
        onAfterViews();
    }

}
