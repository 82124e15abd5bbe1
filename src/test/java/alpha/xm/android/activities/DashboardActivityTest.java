/*
 * Drives DashboardActivity_ under Robolectric against local servers started by StandIns, with
 * background work on a real thread pool so that detection runs beside the main looper. setUp swaps
 * in that pool, clears the generated bean singletons and starts the servers. tearDown undoes each
 * of these and restores the default locale, because one test switches the language. Tests tap the
 * connection status item to rerun detection and poll with waitFor until the menu title and
 * overview title reach the expected state before checking the dashboard's views.
 */
package alpha.xm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.R;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.XTractorPrefs_;
import alpha.xm.android.report.Alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.DeviceStandIn;
import standin.StandIns;

/**
 * The dashboard as a technician opens it behind the licence check: detection of the transponder
 * that the device stand-in serves, the System Overview of it, demo mode and a language switch.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Each class named here has a static instance_ field holding its singleton, which
     * resetSingletons clears by reflection.
     */
    private static final String[] SINGLETONS = {"alpha.xm.android.xtractor.Xtractor_",
            "alpha.xm.android.common.ProfileManager_", "alpha.xm.android.common.XTractorBroadcastManager_",
            "alpha.xm.android.common.AlphaLogger_", "alpha.xm.android.common.ExceptionManager_",
            "alpha.xm.android.common.XMReportFactory_", "alpha.xm.android.common.ZipUtils_"};

    /**
     * Captured when the test object is created, so tearDown can undo the switch to German.
     */
    private final Locale locale = Locale.getDefault();
    private ExecutorService executor;
    private StandIns standIns;
    private ActivityController<DashboardActivity_> controller;
    private DashboardActivity_ activity;

    /** The app's bean singletons outlive a test's application: start each test with new ones. */
    static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance_");
            field.setAccessible(true);
            // The target object is null because the field is static, so no instance from an
            // earlier test stays in place.
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        executor = Executors.newCachedThreadPool();
        // BackgroundExecutor runs background tasks on this pool, which tearDown stops with
        // shutdownNow.
        BackgroundExecutor.setExecutor(executor);
        resetSingletons();
        AlphaApplication application = (AlphaApplication) RuntimeEnvironment.getApplication();
        // Gives the application the ProfileManager singleton that was just recreated, so the
        // application and the beans share one instance.
        application.profileManager = ProfileManager_.getInstance_(application);
        standIns = StandIns.start(application);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy so its teardown runs before the
            // servers and singletons are reset.
            controller.pause().stop().destroy();
        }
        executor.shutdownNow();
        // Puts the library's default executor back, because the pool above is shut down.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        standIns.close();
        resetSingletons();
        Locale.setDefault(locale);
    }

    private void open() {
        controller = Robolectric.buildActivity(DashboardActivity_.class).setup();
        activity = controller.get();
    }

    /** Idles the main looper until the condition holds, while background work goes on; fails after 20 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s ahead. Each round sleeps 50 ms so background threads can progress,
        // then idles the main looper to deliver what they posted.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String status() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Before the options menu exists the status reads as empty, so waitFor simply tries again.
        return menu == null ? "" : String.valueOf(menu.findItem(R.id.miConnectionStatus).getTitle());
    }

    /**
     * Taps the status item, which runs detection again, and waits until the item reads the given
     * status and the overview the given title.
     */
    private void detectUntil(int statusId, String title) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.miConnectionStatus);
        // Both the menu title and the overview title must match in the same check, so a status
        // that changes before the overview is redrawn does not end the wait.
        waitFor(() -> status().equals(activity.getString(statusId)) && text(R.id.transponderTitle).equals(title));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detectsTheDsm3AndShowsItsOverview() throws Exception {
        open();

        detectUntil(R.string.WaitingToRunFullXtraction, "ALPHA XM3-HP - DSM3x");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A successful detection vibrates for 2000 ms.
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());

        assertEquals("7.4", text(R.id.dashValueOutputCurrent));
        assertEquals("89.6", text(R.id.dashValueOutputVoltage));
        assertEquals("45.5", text(R.id.dashValueTx));
        assertEquals("2.3", text(R.id.dashValueRx));
        assertEquals("36.4", text(R.id.dashValueSnr));
        // Compares the resource id the image drawable was created from, not the pixels.
        assertEquals(R.drawable.transponder_xm3,
                shadowOf(((ImageView) activity.findViewById(R.id.imageTransponder)).getDrawable()).getCreatedFromResId());

        ListView alarms = (ListView) activity.findViewById(R.id.listAlarms);
        assertEquals(View.VISIBLE, alarms.getVisibility());
        // Two alarms come from the device data: the first has type Battery Fail and the second has
        // Minor severity.
        assertEquals(2, alarms.getAdapter().getCount());
        assertEquals("Battery Fail", ((Alarm) alarms.getAdapter().getItem(0)).getAlarmType());
        assertEquals(Alarm.Severity.Minor, ((Alarm) alarms.getAdapter().getItem(1)).getSeverity());

        LinearLayout batteries = (LinearLayout) activity.findViewById(R.id.batteriesRoot);
        // One row under batteriesRoot, holding three children.
        assertEquals(1, batteries.getChildCount());
        assertEquals(3, ((LinearLayout) batteries.getChildAt(0)).getChildCount());
    }

    /** A DSM3 that gives no voltage for its first battery still shows the other two. */
    @Test
    public void overviewShowsTheBatteriesAfterOneWithoutAVoltage() throws Exception {
        // Removes the first battery's voltage entry from the served General.json. The text must
        // match the file exactly, otherwise nothing is removed and three children would remain.
        byte[] general = new String(Files.readAllBytes(new File("stubs/data/device/dsm3/data/General.json").toPath()),
                StandardCharsets.UTF_8).replace("{\"id\": \"Bttry_String A_1\", \"value\": \"13.52\"},", "")
                .getBytes(StandardCharsets.UTF_8);
        standIns.device.on("/data/General.json", exchange -> DeviceStandIn.send(exchange, 200, "application/json", general));
        open();

        detectUntil(R.string.WaitingToRunFullXtraction, "ALPHA XM3-HP - DSM3x");
        LinearLayout batteries = (LinearLayout) activity.findViewById(R.id.batteriesRoot);
        assertEquals(1, batteries.getChildCount());
        // Two children remain, so the batteries after the one without a voltage are still shown.
        assertEquals(2, ((LinearLayout) batteries.getChildAt(0)).getChildCount());
    }

    @Test
    public void noTransponderAnsweringReadsNoPSDetected() throws Exception {
        // With the device server stopped, no transponder answers detection.
        standIns.device.stop();
        open();

        detectUntil(R.string.NoPSDetected, activity.getString(R.string.CurrentlyNotConnected));
        assertEquals(activity.getString(R.string.NotApplicable), text(R.id.dashValueOutputVoltage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noAlarms).getVisibility());
    }

    @Test
    public void localModeLooksAtTheLocalAddress() throws Exception {
        // Production points at a closed loopback port, local mode at the device stand-in.
        XTractorPrefs_ prefs = new XTractorPrefs_(RuntimeEnvironment.getApplication());
        String device = prefs.prodTransponderUri().get();
        // Production is set to port 9 on loopback and the local address takes the working device
        // address, so only local mode can detect the device.
        prefs.edit().prodTransponderUri().put("http://127.0.0.1:9").localTransponderUri().put(device).apply();
        open();
        detectUntil(R.string.NoPSDetected, activity.getString(R.string.CurrentlyNotConnected));

        // After the switch, the next detection uses localTransponderUri.
        shadowOf(activity).clickMenuItem(R.id.miLocalMode);
        detectUntil(R.string.WaitingToRunFullXtraction, "ALPHA XM3-HP - DSM3x");
    }

    @Test
    public void demoModeShowsTheChosenDemoTransponder() throws Exception {
        // Demo mode is set on the profile before the activity opens, so the spinner is shown from
        // the start.
        ProfileManager_.getInstance_(RuntimeEnvironment.getApplication()).getCurrentProfile().setIsDemoMode(true);
        open();

        Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerDemoMode);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        // The listener is called directly with position 1 and a null view, selecting the first
        // demo transponder entry.
        listener.onItemSelected(spinner, null, 1, 1);
        detectUntil(R.string.WaitingToRunFullXtraction, "ALPHA XM3-HP - DSM3x");
        // The demo transponder reports its own output current, which differs from the 7.4 that the
        // device server gives.
        assertEquals("6.8", text(R.id.dashValueOutputCurrent));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.batteriesRoot)).getChildCount());

        // The first entry shows no transponder.
        listener.onItemSelected(spinner, null, 0, 0);
        detectUntil(R.string.NoPSDetected, activity.getString(R.string.CurrentlyNotConnected));
    }

    @Test
    public void sendLogAsksThenHandsTheLogToTheCrashService() throws Exception {
        open();
        // The count is taken first, so the assertion checks for exactly one new report.
        int sent = com.splunk.mint.Mint.getReports().size();

        shadowOf(activity).clickMenuItem(R.id.miSendLog);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the prompt. The toast text then shows that the send
        // finished.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Log sent".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(sent + 1, com.splunk.mint.Mint.getReports().size());
    }

    @Test
    public void germanSwitchesTheStringsAndReopensSiteSelection() throws Exception {
        open();

        shadowOf(activity).clickMenuItem(R.id.miGerman);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectSiteActivity_.class.getName(), next.getComponent().getClassName());
        // The language switch starts site selection and finishes the dashboard.
        assertTrue(activity.isFinishing());

        // The first instance is destroyed and a new one is opened, which reads its strings in the
        // new language.
        controller.pause().stop().destroy();
        open();
        assertEquals("SYSTEMÜBERSICHT", activity.mSectionsPagerAdapter.getPageTitle(0));
        assertEquals("Batterien", RuntimeEnvironment.getApplication().getString(R.string.Batteries));
    }
}
