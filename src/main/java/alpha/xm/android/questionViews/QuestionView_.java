/*
 * Completes QuestionView for views made in code. The constructor fetches the location service and
 * the beans and runs onAfterInject. build then inflates the question layout into the view, binds
 * its widgets and runs onAfterViews through the notifier that init_ registered this view with.
 * initChoice and initButton run their QuestionView code on the main thread: at once when called
 * there, posted otherwise.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.report.Question;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds inflation, view binding, injection and the UI-thread wrappers to QuestionView.
 */
public final class QuestionView_
    extends QuestionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate call from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper whichever thread makes the view.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public QuestionView_(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
        // Runs after the whole base constructor, so the beans are still null while
        // QuestionViewBase's constructor sets the fields.
        init_();
    }

    /**
     * Made in code, so onFinishInflate is called by hand to inflate and bind.
     */
    public static QuestionView build(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        QuestionView_ instance = new QuestionView_(question, questionGroup, reportViewModel, context, reportValidator);
        // Until this call the view has no child widgets and every widget field is null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children to this view, so the lookups in onViewChanged find them.
            inflate(getContext(), R.layout.view_question, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // While this notifier is current the view registers as its listener; the previous one is
        // restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        locationManager = ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE));
        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        // Runs with every bean in place; QuestionViewBase's version registers the broadcast
        // receiver.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        label = ((TextView) hasViews.findViewById(R.id.label));
        labelRequired = ((TextView) hasViews.findViewById(R.id.labelRequired));
        valueText = ((EditText) hasViews.findViewById(R.id.valueText));
        valueButton = ((Button) hasViews.findViewById(R.id.valueButton));
        valueSpinner = ((Spinner) hasViews.findViewById(R.id.valueSpinner));
        valueCustom = ((FrameLayout) hasViews.findViewById(R.id.valueCustom));
        valueMultiText = ((EditText) hasViews.findViewById(R.id.valueMultiText));
        valueChoice = ((RadioGroup) hasViews.findViewById(R.id.valueChoice));
        imageNeedsVerify = ((ImageView) hasViews.findViewById(R.id.imageNeedsVerify));
        // Runs after all nine lookups; a widget the layout lacks leaves its field null.
        onAfterViews();
    }

    @Override
    public void initChoice() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initChoice();
        } else {
            // Off the main thread this only queues the work and returns, so the widgets may not be
            // set when the caller continues.
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    // Calls QuestionView's method, so the posted task does not come back into this
                    // override and post again.
                    QuestionView_.super.initChoice();
                }
            });
        }
    }

    @Override
    public void initButton() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.initButton();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    QuestionView_.super.initButton();
                }
            });
        }
    }

}
