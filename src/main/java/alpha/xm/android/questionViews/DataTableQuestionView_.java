/*
 * Builds a plain DataTableQuestionView for data types without their own table subclass. The
 * constructor injects the broadcast manager, profile manager and logger, registers for view
 * notifications and runs onAfterInject. build then inflates the table layout once, binds
 * dataTableView and calls onAfterViews. Creating an instance without build leaves the layout
 * uninflated and dataTableView null, so table setup is skipped.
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

public final class DataTableQuestionView_
    extends DataTableQuestionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so later calls skip inflation and only run the superclass
     * step.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DataTableQuestionView_(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
        init_();
    }

    public static DataTableQuestionView build(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        DataTableQuestionView_ instance = new DataTableQuestionView_(question, questionGroup, reportViewModel, context, reportValidator);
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
        // Registration attaches to this instance's notifier; the previously active notifier is
        // restored afterwards so an enclosing view under construction keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        profileManager = ProfileManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        // Runs only after all three helpers are set.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound before onAfterViews, so that hook can already see the table view.
        dataTableView = ((DataTableView) hasViews.findViewById(R.id.dataTableView));
        onAfterViews();
    }

}
