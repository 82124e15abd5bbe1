/*
 * Wires a BatteryMattQuestionView: the constructor injects the logger, broadcast manager and
 * profile manager and calls onAfterInject, and build then inflates question_datatable, binds
 * dataTableView and calls onAfterViews. init_ runs only after the superclass constructor returns,
 * so those three fields are still unset while that constructor runs.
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

public final class BatteryMattQuestionView_
    extends BatteryMattQuestionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so later calls only reach the superclass hook.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BatteryMattQuestionView_(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
        init_();
    }

    /**
     * The returned view is fully inflated; a bare constructor call leaves dataTableView null until
     * onFinishInflate runs.
     */
    public static BatteryMattQuestionView build(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        BatteryMattQuestionView_ instance = new BatteryMattQuestionView_(question, questionGroup, reportViewModel, context, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.question_datatable, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this instance's notifier makes the static register call attach this view to
        // it, and putting the previous notifier back leaves other views' setup unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        logger = AlphaLogger_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        profileManager = ProfileManager_.getInstance_(getContext());
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // onAfterViews runs only after dataTableView has been found, so it can use the table.
        dataTableView = ((DataTableView) hasViews.findViewById(R.id.dataTableView));
        onAfterViews();
    }

}
