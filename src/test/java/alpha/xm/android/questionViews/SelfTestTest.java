package alpha.xm.android.questionViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.R;
import alpha.xm.android.activities.ReportActivity_;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.fragments.SectionListFragment;
import alpha.xm.android.viewmodels.ReportViewModel;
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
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
 * The self test question of a report extracted from the DSM3 device stand-in: Start asks for the
 * duration and the device is told to start; when the timer's task runs, the batteries are read
 * again and the end time is written; Cancel tells the device to stop and removes the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfTestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceStandIn device;
    private Xtractor xtractor;

    @Before
    public void setUp() throws Exception {
        // @Background work runs at once, so each step is done when the call returns.
        BackgroundExecutor.setExecutor(Runnable::run);
        device = new DeviceStandIn();
        xtractor = Xtractor_.getInstance_(app);
        xtractor.setDetectUri(device.start(DeviceStandIn.DSM3));
        assertNotNull(xtractor.autoDetect(false));
    }

    @After
    public void tearDown() throws Exception {
        Timer timer = selfTestTimer();
        if (timer != null) {
            timer.cancel();
        }
        device.stop();
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The self test question of a new extracted report, shown in the batteries section. */
    private SelfTestQuestionView openSelfTest() {
        ReportActivity_ activity = Robolectric.buildActivity(ReportActivity_.class,
                ReportActivity_.intent(app).autoExtract(true).get()).setup().get();
        idle();
        SectionListFragment list = (SectionListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragSectionList);
        activity.setSectionSelected(list.getSection(2), true);
        idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
            SelfTestQuestionView view = find(pager);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no self test question");
    }

    private static SelfTestQuestionView find(View view) {
        if (view instanceof SelfTestQuestionView) {
            return (SelfTestQuestionView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SelfTestQuestionView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Start, then Done in the duration dialog. */
    private static void start(SelfTestQuestionView view) {
        view.findViewById(R.id.btnSelfTestStart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String answer(ReportViewModel report, String key) {
        return report.getAnswerString(key);
    }

    private List<String> selfTestPosts() {
        List<String> values = new ArrayList<>();
        for (DeviceForms.Post post : device.forms.getPosts(DeviceForms.SELF_TEST)) {
            assertEquals("1", post.fields.get("PSdeviceId"));
            values.add(post.fields.get("PSselftest"));
        }
        return values;
    }

    private Timer selfTestTimer() throws Exception {
        Field field = Xtractor.class.getDeclaredField("selfTestTimer");
        field.setAccessible(true);
        return (Timer) field.get(xtractor);
    }

    /**
     * The task a java.util.Timer holds next, or null; the JDK keeps it private, so it is read
     * through sun.misc.Unsafe.
     */
    private static TimerTask scheduledTask(Timer timer) throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        java.lang.reflect.Method offset = unsafeClass.getMethod("objectFieldOffset", Field.class);
        java.lang.reflect.Method get = unsafeClass.getMethod("getObject", Object.class, long.class);
        Object queue = get.invoke(unsafe, timer, offset.invoke(unsafe, Timer.class.getDeclaredField("queue")));
        Object[] tasks = (Object[]) get.invoke(unsafe, queue, offset.invoke(unsafe, queue.getClass().getDeclaredField("queue")));
        return (TimerTask) tasks[1];
    }

    @Test
    public void selfTestStartsOnTheDeviceAndItsCompletionRereadsTheBatteries() throws Exception {
        SelfTestQuestionView view = openSelfTest();
        ReportViewModel report = view.reportViewModel;
        List<String> refreshed = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed.add(intent.getStringExtra("sectionId"));
            }
        }, new IntentFilter(XTractorBroadcastManager.SECTION_REFRESH));

        start(view);

        assertEquals(List.of("2"), selfTestPosts());
        assertTrue(xtractor.isSelfTestRunning());
        assertEquals("YES", answer(report, "SelfTest"));
        assertEquals("10", answer(report, "SelfTestDuration"));
        assertEquals("Remote Self Test", answer(report, "SelfTestStatus"));
        assertEquals(answer(report, "SelfTestStartTime"), ((TextView) view.findViewById(R.id.editSelfTestStartTime)).getText().toString());
        assertTrue(view.findViewById(R.id.btnSelfTestCancel).isEnabled());
        assertEquals("", answer(report, "BattA1VLoad"));

        // Time is up: the timer's own task runs.
        scheduledTask(selfTestTimer()).run();
        idle();

        assertEquals(List.of("2", "1"), selfTestPosts());
        assertEquals("13.52", answer(report, "BattA1VLoad"));
        assertTrue(refreshed.contains("section_battery"));
        String endTime = answer(report, "SelfTestEndTime");
        assertTrue(endTime, endTime.matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(endTime, ((TextView) view.findViewById(R.id.editSelfTestEndTime)).getText().toString());
        assertEquals("YES", answer(report, "SelfTest"));
    }

    @Test
    public void cancelledSelfTestStopsTheDeviceAndLeavesNoAnswers() throws Exception {
        SelfTestQuestionView view = openSelfTest();
        ReportViewModel report = view.reportViewModel;
        start(view);

        view.findViewById(R.id.btnSelfTestCancel).performClick();
        idle();

        assertEquals(List.of("2", "1"), selfTestPosts());
        for (String key : new String[] {"SelfTest", "SelfTestStatus", "SelfTestStartTime", "SelfTestEndTime",
                "SelfTestDuration", "SelfTestInterval"}) {
            assertEquals(key, "", answer(report, key));
        }
        AlertDialog aborted = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.AbortedSelfTest), shadowOf(aborted).getMessage().toString());
        // The timer of the cancelled test is gone, so nothing marks it completed later.
        assertNull(scheduledTask(selfTestTimer()));
    }
}
