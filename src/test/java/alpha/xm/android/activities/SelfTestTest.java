/*
 * Tests the battery self test started from the report's bat_selftest question group. setUp points
 * Xtractor at a DeviceStandIn of type DSM3, detects it, opens ReportActivity_ with autoExtract set
 * and builds the group's view as its page would. The device's form posts under SELF_TEST record
 * each step: "2" after a start, then "1" after completion or cancellation. Xtractor's private
 * selfTestTimer is read by reflection, and its next TimerTask is taken from the JDK Timer queue,
 * so completion can be run at once instead of after the duration. tearDown cancels that timer,
 * stops the device, resets singletons and restores the executor.
 */
package alpha.xm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.R;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.Page;
import alpha.xm.android.report.QuestionGroup;
import alpha.xm.android.report.Report;
import alpha.xm.android.report.Section;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.QuestionGroupView_;
import alpha.xm.android.xtractor.Xtractor;
import alpha.xm.android.xtractor.Xtractor_;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DeviceForms;
import standin.DeviceStandIn;

/**
 * The self test question (bat_selftest_group) of a report extracted from the DSM3 device
 * stand-in: Start asks for the duration and the device is told to start; when the timer's task
 * runs, the batteries are read again and the end time is written; Cancel tells the device to stop
 * and removes the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfTestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceStandIn device;
    private Xtractor xtractor;
    private ReportViewModel report;
    private View selfTest;

    @Before
    public void setUp() throws Exception {
        // @Background work runs at once, so each step is done when the call returns.
        BackgroundExecutor.setExecutor(Runnable::run);
        DashboardActivityTest.resetSingletons();
        ((AlphaApplication) app).profileManager = ProfileManager_.getInstance_(app);
        device = new DeviceStandIn();
        xtractor = Xtractor_.getInstance_(app);
        // The device is started first; its detect URI is handed to Xtractor before autoDetect.
        xtractor.setDetectUri(device.start(DeviceStandIn.DSM3));
        // A null result means no device was detected and nothing could be extracted.
        assertNotNull(xtractor.autoDetect(false));

        ReportActivity activity = Robolectric.buildActivity(ReportActivity_.class,
                ReportActivity_.intent(app).autoExtract(true).get()).setup().get();
        // Idling runs the main-thread work posted during setup before the report model is read.
        idle();
        report = activity.reportViewModel;
        // The question's group as its section page builds it.
        for (Section section : ((Report) report.getModel()).getSections()) {
            for (Page page : section.getPages()) {
                for (QuestionGroup group : page.getQuestionGroup()) {
                    if (group.getGroupId().equals("bat_selftest")) {
                        selfTest = QuestionGroupView_.build(activity, group, null, report, activity.reportValidator);
                    }
                }
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // The timer is null if no test was started. Cancelling it ends its thread, so a pending
        // task cannot fire into the next test.
        Timer timer = selfTestTimer();
        if (timer != null) {
            timer.cancel();
        }
        device.stop();
        DashboardActivityTest.resetSingletons();
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start, then Done in the duration dialog. */
    private void start() {
        selfTest.findViewById(R.id.btnSelfTestStart).performClick();
        // Accepting the duration dialog unchanged gives the answer SelfTestDuration "10".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String answer(String key) {
        return report.getAnswerString(key);
    }

    private String field(int id) {
        return ((TextView) selfTest.findViewById(id)).getText().toString();
    }

    private List<String> selfTestPosts() {
        List<String> values = new ArrayList<>();
        for (DeviceForms.Post post : device.forms.getPosts(DeviceForms.SELF_TEST)) {
            // Every self test post must carry device ID "1".
            assertEquals("1", post.fields.get("PSdeviceId"));
            values.add(post.fields.get("PSselftest"));
        }
        return values;
    }

    private Timer selfTestTimer() throws Exception {
        // The name must match Xtractor's private field exactly, or getDeclaredField throws.
        Field field = Xtractor.class.getDeclaredField("selfTestTimer");
        field.setAccessible(true);
        return (Timer) field.get(xtractor);
    }

    /**
     * The task a java.util.Timer holds next, or null; the JDK keeps its queue private, so it is read
     * through sun.misc.Unsafe.
     */
    private static TimerTask scheduledTask(Timer timer) throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Method offset = unsafeClass.getMethod("objectFieldOffset", Field.class);
        Method get = unsafeClass.getMethod("getObject", Object.class, long.class);
        // Timer.queue and TaskQueue.queue are private to java.util, so their offsets are taken
        // with objectFieldOffset and the values are read with getObject rather than through
        // setAccessible.
        Object queue = get.invoke(unsafe, timer, offset.invoke(unsafe, Timer.class.getDeclaredField("queue")));
        Object[] tasks = (Object[]) get.invoke(unsafe, queue, offset.invoke(unsafe, queue.getClass().getDeclaredField("queue")));
        // TaskQueue keeps tasks in a heap that starts at index 1, so slot 1 holds the task due
        // soonest and is null once the queue is empty.
        return (TimerTask) tasks[1];
    }

    @Test
    public void selfTestStartsOnTheDeviceAndItsCompletionRereadsTheBatteries() throws Exception {
        List<String> refreshed = new ArrayList<>();
        // Records the sectionId of each SECTION_REFRESH broadcast, so the check after completion
        // can see that the battery section was refreshed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed.add(intent.getStringExtra("sectionId"));
            }
        }, new IntentFilter(XTractorBroadcastManager.SECTION_REFRESH));

        start();

        // After the start, one "2" post has been sent. The answers and the start time field are
        // filled in, Cancel is enabled, and the battery load answer is still empty.
        assertEquals(List.of("2"), selfTestPosts());
        assertTrue(xtractor.isSelfTestRunning());
        assertEquals("YES", answer("SelfTest"));
        assertEquals("10", answer("SelfTestDuration"));
        assertEquals("Remote Self Test", answer("SelfTestStatus"));
        assertEquals(answer("SelfTestStartTime"), field(R.id.editSelfTestStartTime));
        assertTrue(selfTest.findViewById(R.id.btnSelfTestCancel).isEnabled());
        assertEquals("", answer("BattA1VLoad"));

        // Time is up: the timer's own task runs.
        scheduledTask(selfTestTimer()).run();
        // The task ran on the test thread; idling delivers the UI updates it posted.
        idle();

        // Completion posts "1", reads the battery load (13.52) from the device and refreshes
        // section_battery. It writes an HH:mm:ss end time to both the answer and the field, and
        // leaves SelfTest at YES.
        assertEquals(List.of("2", "1"), selfTestPosts());
        assertEquals("13.52", answer("BattA1VLoad"));
        assertTrue(refreshed.contains("section_battery"));
        String endTime = answer("SelfTestEndTime");
        assertTrue(endTime, endTime.matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(endTime, field(R.id.editSelfTestEndTime));
        assertEquals("YES", answer("SelfTest"));
    }

    @Test
    public void cancelledSelfTestStopsTheDeviceAndLeavesNoAnswers() throws Exception {
        start();

        // Cancel also posts "1". It clears six answers, including the interval, and shows the
        // AbortedSelfTest message.
        selfTest.findViewById(R.id.btnSelfTestCancel).performClick();
        idle();

        assertEquals(List.of("2", "1"), selfTestPosts());
        for (String key : new String[] {"SelfTest", "SelfTestStatus", "SelfTestStartTime", "SelfTestEndTime",
                "SelfTestDuration", "SelfTestInterval"}) {
            assertEquals(key, "", answer(key));
        }
        AlertDialog aborted = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.AbortedSelfTest), shadowOf(aborted).getMessage().toString());
        // The cancelled test's timer holds no task that could mark it completed later.
        assertNull(scheduledTask(selfTestTimer()));
    }

    @Test
    public void aReportClosedDuringTheSelfTestLeavesNoneRunning() throws Exception {
        start();

        // Closing the report without saving cancels the extraction and the test's timer.
        xtractor.cancel();

        // A new startSelfTest on the same report must return SELFTEST_DURATION_MIN, which shows
        // that the cancelled test does not block another one.
        assertEquals(Integer.valueOf(Xtractor.SELFTEST_DURATION_MIN), xtractor.startSelfTest(report));
    }
}
