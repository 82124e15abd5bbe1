/*
 * Runs a transponder self test from a report question and keeps the report's self-test answers in
 * step with it. A start click asks for confirmation, then runSelfTest picks a path in the
 * background: DSM3 transponders start at once, others first get a second prompt, and a successful
 * start goes through setSelfTestStarted, which stamps the start and starts a Chronometer.
 * Xtractor's listener later ends the test through setSelfTestStopped, either as completed or as
 * stopped. The start is kept in the selfTestStartDate field for the tick display and in the
 * SelfTestStartDate answer, so a view rebuilt while the test runs resumes the count from the real
 * start.
 */
package alpha.xm.android.questionViews;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.report.Question;
import alpha.xm.android.transponder.TransponderType;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView;
import alpha.xm.android.xtractor.Xtractor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.Duration;

@EViewGroup(R.layout.question_self_test)
public class SelfTestQuestionView extends QuestionViewBase {
    /**
     * Joda pattern for a 24-hour clock time with seconds, e.g. 14:05:09; used for both the start
     * and end time fields and their answers.
     */
    public static final String SELFTEST_TIME_FORMAT = "HH:mm:ss";
    @Bean
    Xtractor xtractor;

    @ViewById(R.id.selfTestTimer)
    Chronometer selfTestTimer;

    @ViewById(R.id.btnSelfTestStart)
    Button startSelfTest;
    @ViewById(R.id.btnSelfTestCancel)
    Button cancelSelfTest;
    @ViewById
    RadioButton radSelfTestPerformedYes;
    @ViewById
    RadioButton radSelfTestPerformedNo;
    @ViewById
    EditText editSelfTestEndTime;
    @ViewById
    EditText editSelfTestStartTime;

    /**
     * Start instant of the running test; the tick listener measures elapsed time from it, which is
     * why setSelfTestStarted assigns it before starting the timer.
     */
    DateTime selfTestStartDate;

    public SelfTestQuestionView(Question question,
                                QuestionGroupView questionGroup,
                                ReportViewModel reportViewModel,
                                Context context,
                                ReportValidator reportValidator) {
        super(question, questionGroup, reportViewModel, context, reportValidator);
    }

    @Override
    protected void onAfterViews(){
        // The timer is shown only once a test is known to be running, by setSelfTestStarted or
        // onExtractionCompleted.
        selfTestTimer.setVisibility(View.INVISIBLE);
        // onCompleted ends the test normally, stamping the end time and locking in Yes; onStopped
        // takes the cancel path, which clears the answers and shows the aborted dialog.
        xtractor.setSelfTestListener(new Xtractor.ISelfTestListener() {
            @Override
            public void onCompleted() {
                setSelfTestStopped(false);
            }
            @Override
            public void onStopped() {
                setSelfTestStopped(true);
            }
        });

        selfTestTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Only minutes and seconds are shown, so hours are dropped: from 10:00:00 to
                // 11:02:05 is 3725 s, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, giving 02:05.
                Duration duration = new Duration(selfTestStartDate, DateTime.now());
                String currentDurationString = String.format("%02d:%02d",
                        duration.getStandardMinutes() % 60L,
                        duration.getStandardSeconds() % 60L);

                chronometer.setText(currentDurationString);
            }
        });

        if (xtractor.isSelfTestRunning()) {
            // A running test is resumed from the SelfTestStartDate answer so the count starts at
            // the real start rather than at view creation. The value may be a DateTime or the ISO
            // string that setSelfTestStarted stores, which DateTime.parse reads back; a missing
            // value falls back to now. Without the answer nothing is resumed and the timer stays
            // hidden.
            if(reportViewModel.getAnswer("SelfTestStartDate")!=null) {
                Object storedStartDate =  reportViewModel.getAnswer("SelfTestStartDate").getValue();
                if (storedStartDate == null)
                    selfTestStartDate = DateTime.now();
                else if (storedStartDate instanceof DateTime) {
                    selfTestStartDate = (DateTime) storedStartDate;
                } else {
                    try {
                        selfTestStartDate = DateTime.parse(storedStartDate.toString());
                    }
                    catch (Exception ex){
                        // A parse failure is only logged; selfTestStartDate keeps whatever value
                        // it held before.
                        logger.e(ex.getMessage(), ex);
                    }
                }
                // Resuming goes through the same path as a fresh start, so all self-test answers
                // are written again and the end time is cleared.
                setSelfTestStarted(selfTestStartDate);
            }
        } else {
            // With no test running, previously saved answers are shown instead.
            initialize();
        }
        // The extraction lock-down is applied now unless an extraction is still under way.
        if (!xtractor.isExtracting())
            onExtractionCompleted();

        // These profile rules run last, so their enabled states override whatever initialize and
        // onExtractionCompleted set above.
        boolean isSelfTestPerformedEnabled = profileManager.isFieldVisible("SelfTest");
        radSelfTestPerformedNo.setEnabled(isSelfTestPerformedEnabled);
        radSelfTestPerformedYes.setEnabled(isSelfTestPerformedEnabled);

        editSelfTestStartTime.setEnabled(profileManager.isFieldRequired("SelfTestStartTime"));
        editSelfTestEndTime.setEnabled(profileManager.isFieldRequired("SelfTestEndTime"));


    }

    /**
     * Each field is filled only when its answer holds a value; otherwise it keeps its layout
     * state. Filling the fields fires onTimeChanged and onSelfTestPerformedChanged, which write
     * the same values back to the answers.
     */
    private void initialize(){
        // Fields stay editable only while no self test has been executed from the app
        boolean fieldsEditable = reportViewModel.getAnswer("SelfTestExecuted") == null;

        if (reportViewModel.getAnswer("SelfTestStartTime") != null && reportViewModel.getAnswer("SelfTestStartTime").getValue() != null) {
            editSelfTestStartTime.setText(reportViewModel.getAnswer("SelfTestStartTime").getValue().toString());
            editSelfTestStartTime.setEnabled(fieldsEditable);
        }

        if (reportViewModel.getAnswer("SelfTestEndTime") != null && reportViewModel.getAnswer("SelfTestEndTime").getValue() != null) {
            editSelfTestEndTime.setText(reportViewModel.getAnswer("SelfTestEndTime").getValue().toString());
            editSelfTestEndTime.setEnabled(fieldsEditable);
        }

        if (reportViewModel.getAnswer("SelfTest") != null && reportViewModel.getAnswer("SelfTest").getValue() != null) {
            // Any stored value other than YES, compared without regard to case, checks No.
            Boolean isSelfTestExecuted = reportViewModel.getAnswer("SelfTest").getValue().toString().equalsIgnoreCase("YES");
            radSelfTestPerformedYes.setChecked(isSelfTestExecuted);
            radSelfTestPerformedNo.setChecked(!isSelfTestExecuted);
            radSelfTestPerformedYes.setEnabled(fieldsEditable);
            radSelfTestPerformedNo.setEnabled(fieldsEditable);
        }
    }

    /**
     * After an extraction the manual fields are locked, and starting a test depends on whether the
     * transponder supports it. A report that isn't extracted is left unchanged.
     */
    @Override
    protected void onExtractionCompleted() {

        if (reportViewModel.isExtracted()) {
            editSelfTestStartTime.setEnabled(false);
            editSelfTestEndTime.setEnabled(false);
            startSelfTest.setEnabled(xtractor.isSelfTestable());
            radSelfTestPerformedNo.setEnabled(false);
            radSelfTestPerformedYes.setEnabled(false);

            if (xtractor.isSelfTestRunning()) {
                selfTestTimer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both fields share this handler and are told apart by identity. Each text change is written
     * straight to the answer, so an emptied field stores empty text.
     */
    @TextChange({R.id.editSelfTestEndTime, R.id.editSelfTestStartTime})
    void onTimeChanged(TextView tv, CharSequence text){
        if (tv == editSelfTestEndTime) {
            reportViewModel.setAnswer("SelfTestEndTime", text != null ? text.toString() : null, true);
        } else if (tv == editSelfTestStartTime) {
            reportViewModel.setAnswer("SelfTestStartTime", text != null ? text.toString() : null, true);
        }
    }

    /**
     * Only the button that becomes checked writes an answer, so one toggle writes one answer and
     * the matching uncheck of the other button is ignored. Unchecking both, as setSelfTestStarted
     * does, leaves SelfTest as it was.
     */
    @CheckedChange({R.id.radSelfTestPerformedYes,R.id.radSelfTestPerformedNo})
    void onSelfTestPerformedChanged(CompoundButton checkbox, boolean isChecked){
        if (radSelfTestPerformedYes == checkbox && isChecked) {
            reportViewModel.setAnswer("SelfTest", "YES", true);
        } else if (radSelfTestPerformedNo == checkbox && isChecked) {
            reportViewModel.setAnswer("SelfTest", "NO", true);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setSelfTestStarted(){
        setSelfTestStarted(DateTime.now());
    }

    /**
     * Order matters here: selfTestStartDate is set before the timer starts so the first tick has a
     * start. Clearing the end field fires onTimeChanged and stores empty text, which the later
     * SelfTestEndTime write replaces with null.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setSelfTestStarted(DateTime startDate){
        selfTestStartDate = startDate;
        String startTime = startDate.toString(SELFTEST_TIME_FORMAT);
        selfTestTimer.setVisibility(View.VISIBLE);
        selfTestTimer.start();
        editSelfTestStartTime.setText(startTime);
        editSelfTestEndTime.setText("");

        editSelfTestStartTime.setEnabled(false);
        editSelfTestEndTime.setEnabled(false);
        radSelfTestPerformedYes.setChecked(false);
        radSelfTestPerformedNo.setChecked(false);

        // SelfTestExecuted makes initialize lock the manual fields on later rebuilds. The start is
        // stored as a full date-time string so onAfterViews can parse it back after a rebuild.
        reportViewModel.setAnswer("SelfTestExecuted", true, true);
        reportViewModel.setAnswer("SelfTestStartDate", selfTestStartDate.toString(), true);
        reportViewModel.setAnswer("SelfTestStatus", "Remote Self Test", true);
        reportViewModel.setAnswer("SelfTestStartTime", startTime, true);
        reportViewModel.setAnswer("SelfTestDuration", 10, true);
        reportViewModel.setAnswer("SelfTestInterval", 30, true);
        reportViewModel.setAnswer("SelfTest", "YES", true);
        reportViewModel.setAnswer("SelfTestEndTime", null, true);

        enableCancel(true);
    }

    /**
     * cancel is true when Xtractor reports the test stopped and false when it reports completion.
     * Either way the timer is stopped, cleared and hidden, and Start becomes available again.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setSelfTestStopped(boolean cancel){
        selfTestTimer.stop();
        enableCancel(false);
        selfTestTimer.setText("");
        selfTestTimer.setVisibility(View.INVISIBLE);

        if (cancel) {
            // The cancel path removes answers from the model map directly, not through setAnswer,
            // and keeps SelfTestExecuted and SelfTestStartDate. Clearing the fields afterwards
            // goes through onTimeChanged, so start and end time are written again as empty text.
            reportViewModel.getModel().getAnswers().remove("SelfTestStatus");
            reportViewModel.getModel().getAnswers().remove("SelfTestStartTime");
            reportViewModel.getModel().getAnswers().remove("SelfTestDuration");
            reportViewModel.getModel().getAnswers().remove("SelfTestInterval");
            reportViewModel.getModel().getAnswers().remove("SelfTest");
            reportViewModel.getModel().getAnswers().remove("SelfTestEndTime");
            editSelfTestStartTime.setText("");
            editSelfTestEndTime.setText("");
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.AbortedSelfTestTitle)
                    .setMessage(R.string.AbortedSelfTest)
                    .setPositiveButton(R.string.ok, null)
                    .create().show();
        } else {
            // On completion the end time is stamped with the current time, and Yes is checked and
            // locked; checking it fires onSelfTestPerformedChanged, which writes YES again.
            String endTime = DateTime.now().toString(SELFTEST_TIME_FORMAT);
            reportViewModel.setAnswer("SelfTest", "YES", true);
            reportViewModel.setAnswer("SelfTestEndTime", endTime, true);
            editSelfTestEndTime.setText(endTime);
            radSelfTestPerformedYes.setChecked(true);
            radSelfTestPerformedYes.setEnabled(false);
            radSelfTestPerformedNo.setChecked(false);
            radSelfTestPerformedNo.setEnabled(false);
        }
    }

    /**
     * Any result above -1 from Xtractor counts as a started test; otherwise the view is left
     * unchanged. This runs on a background thread for DSM3 and on the UI thread from the generic
     * prompt, and setSelfTestStarted handles either case.
     */
    void startSelfTestOnTransponder(){
        if (xtractor.startSelfTest(reportViewModel) > -1) {
            setSelfTestStarted();
        }
    }

    /**
     * Showing a dialog needs the UI thread. The prompt joins two string resources, and only OK
     * goes on to start the test.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void runGenericSelfTest(){
        String promptTexts = String.format("%s%s",
                getResources().getString(R.string.StartSelfTest1),
                getResources().getString(R.string.StartSelfTest2));


        new AlertDialog
                .Builder(getContext())
                .setTitle(R.string.StartSelfTestTitle)
                .setMessage(promptTexts)
                .setNegativeButton(R.string.CancelSelfTest, null)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startSelfTestOnTransponder();
                            }
                        })
                .create().show();
    }

    /**
     * Runs off the UI thread. onStartSelfTest calls it only after checking that a last-connected
     * transponder exists, and DSM3 starts without the second prompt.
     */
    @Background
    void runSelfTest(){
        if(xtractor.getLastConnectedTransponder().getTransponderType() == TransponderType.DSM3) {
            startSelfTestOnTransponder();
        } else {
            runGenericSelfTest();
        }
    }

    /**
     * Start and Cancel are always set opposite to each other, so only one of them is enabled at a
     * time.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void enableCancel(boolean isStarted){
        cancelSelfTest.setEnabled(isStarted);
        startSelfTest.setEnabled(!isStarted);
    }

    /**
     * Without a last-connected transponder the click does nothing; Done in the dialog leads to
     * runSelfTest.
     */
    @Click(R.id.btnSelfTestStart)
    void onStartSelfTest(){
        if (xtractor.getLastConnectedTransponder() != null) {
            new AlertDialog
                    .Builder(getContext())
                    .setTitle(R.string.SelfTestSetDurationTitle)
                    .setMessage(R.string.SelfTestSetDuration)
                    .setNegativeButton(R.string.CancelSelfTest, null)
                    .setPositiveButton(R.string.Done,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SelfTestQuestionView.this.runSelfTest();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Asks Xtractor to stop in the background, passing aborted through, and switches the buttons
     * back at once.
     */
    @Background
    void stopSelfTest(boolean aborted) {
        xtractor.stopSelfTest(reportViewModel, aborted);
        enableCancel(false);
    }

    @Click(R.id.btnSelfTestCancel)
    void onCancelSelfTest(){
        // The cancel button always requests an aborted stop.
        stopSelfTest(true);
    }

}
