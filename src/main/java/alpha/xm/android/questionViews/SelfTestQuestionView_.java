/*
 * Concrete view that wires SelfTestQuestionView with AndroidAnnotations. build constructs it, and
 * the constructor's init_ injects the singleton collaborators while this view's
 * OnViewChangedNotifier is installed. onFinishInflate then inflates the layout once and notifies,
 * so onViewChanged binds the views, attaches the click, checked and text listeners and finally
 * calls onAfterViews. Methods the parent marks for the UI thread run inline on the main thread or
 * are posted to a main-looper Handler, and those marked for background work are handed to
 * BackgroundExecutor.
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
import alpha.xm.android.xtractor.Xtractor_;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

public final class SelfTestQuestionView_
    extends SelfTestQuestionView
    implements
        HasViews,
        OnViewChangedListener
{

    /**
     * Guards inflation so the layout is added and the views are bound once, even when
     * onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Injection finishes inside the constructor, so the collaborators are set before build
     * triggers inflation and before onAfterViews uses them.
     */
    public SelfTestQuestionView_(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
        init_();
    }

    /**
     * This is the way to obtain a ready view: a bare constructor call leaves the view without its
     * layout until onFinishInflate runs.
     */
    public static SelfTestQuestionView build(Question question, QuestionGroupView questionGroup, ReportViewModel reportViewModel, Context context, ReportValidator reportValidator) {
        SelfTestQuestionView_ instance = new SelfTestQuestionView_(question, questionGroup, reportViewModel, context, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout's children into this view; the notify that follows calls
            // onViewChanged, which init_ registered.
            inflate(getContext(), R.layout.question_self_test, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Main-thread handler used to post UI work from other threads. Field initializers run before
     * the constructor body, so it exists before init_ runs.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private void init_() {
        // This view's notifier is swapped in only while registering, so the listener attaches to
        // it alone. Restoring the previous notifier afterwards keeps any notifier in use around
        // this construction intact.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = ProfileManager_.getInstance_(getContext());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getContext());
        logger = AlphaLogger_.getInstance_(getContext());
        xtractor = Xtractor_.getInstance_(getContext());
        // Called once every injected field has been assigned.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Fields are bound first and listeners attached next, so onAfterViews, called last, already
     * fires onTimeChanged and onSelfTestPerformedChanged whenever it sets text or checks a button.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        cancelSelfTest = ((Button) hasViews.findViewById(R.id.btnSelfTestCancel));
        startSelfTest = ((Button) hasViews.findViewById(R.id.btnSelfTestStart));
        radSelfTestPerformedYes = ((RadioButton) hasViews.findViewById(R.id.radSelfTestPerformedYes));
        radSelfTestPerformedNo = ((RadioButton) hasViews.findViewById(R.id.radSelfTestPerformedNo));
        editSelfTestEndTime = ((EditText) hasViews.findViewById(R.id.editSelfTestEndTime));
        editSelfTestStartTime = ((EditText) hasViews.findViewById(R.id.editSelfTestStartTime));
        selfTestTimer = ((Chronometer) hasViews.findViewById(R.id.selfTestTimer));
        {
            View view = hasViews.findViewById(R.id.btnSelfTestStart);
            // Listeners are attached only when the id is found in the layout.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SelfTestQuestionView_.this.onStartSelfTest();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnSelfTestCancel);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        SelfTestQuestionView_.this.onCancelSelfTest();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.radSelfTestPerformedNo);
            if (view != null) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        SelfTestQuestionView_.this.onSelfTestPerformedChanged(compoundButton, isChecked);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.radSelfTestPerformedYes);
            if (view != null) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        SelfTestQuestionView_.this.onSelfTestPerformedChanged(compoundButton, isChecked);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.editSelfTestEndTime);
            if (view != null) {
                ((TextView) view).addTextChangedListener(new TextWatcher() {

                    // Passes the bound field, not the view from this lookup, so the identity
                    // checks in onTimeChanged match. Only onTextChanged forwards, so every edit
                    // writes an answer.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SelfTestQuestionView_.this.onTimeChanged(editSelfTestEndTime, s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.editSelfTestStartTime);
            if (view != null) {
                ((TextView) view).addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        SelfTestQuestionView_.this.onTimeChanged(editSelfTestStartTime, s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });
            }
        }
        onAfterViews();
    }

    /**
     * Xtractor callbacks can arrive on any thread. On the main thread the parent method runs
     * inline; elsewhere it is posted and runs later, in posting order, with the captured argument.
     */
    @Override
    public void setSelfTestStopped(final boolean cancel) {
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.setSelfTestStopped(cancel);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    SelfTestQuestionView_.super.setSelfTestStopped(cancel);
                }
            });
        }
    }

    /**
     * Same dispatch as above. stopSelfTest calls this from a background thread, so that call is
     * posted.
     */
    @Override
    public void enableCancel(final boolean isStarted) {
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.enableCancel(isStarted);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    SelfTestQuestionView_.super.enableCancel(isStarted);
                }
            });
        }
    }

    @Override
    public void setSelfTestStarted(final DateTime startDate) {
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.setSelfTestStarted(startDate);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    SelfTestQuestionView_.super.setSelfTestStarted(startDate);
                }
            });
        }
    }

    /**
     * Reached from startSelfTestOnTransponder, which can run on a background thread.
     */
    @Override
    public void setSelfTestStarted() {
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.setSelfTestStarted();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    SelfTestQuestionView_.super.setSelfTestStarted();
                }
            });
        }
    }

    /**
     * runSelfTest calls this from a background thread, so the dialog is posted to the main thread.
     */
    @Override
    public void runGenericSelfTest() {
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            super.runGenericSelfTest();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    SelfTestQuestionView_.super.runGenericSelfTest();
                }
            });
        }
    }

    /**
     * Runs the parent body on BackgroundExecutor. Any Throwable is passed to the default uncaught
     * exception handler rather than being lost inside the executor task.
     */
    @Override
    public void stopSelfTest(final boolean aborted) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SelfTestQuestionView_.super.stopSelfTest(aborted);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background hand-off as above; the parent body may post back to the main thread through
     * runGenericSelfTest or setSelfTestStarted.
     */
    @Override
    public void runSelfTest() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SelfTestQuestionView_.super.runSelfTest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
