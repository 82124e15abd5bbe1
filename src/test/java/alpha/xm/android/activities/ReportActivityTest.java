/*
 * Opens ReportActivity_ under Robolectric with a DSM3 DeviceStandIn that Xtractor has already
 * detected in setUp. The AdvComm.json handler blocks on the deviceAnswers latch, so a test can
 * look at the screen while extraction is still running and then release it through extracted or
 * countDown. tearDown always releases the latch so that no request thread stays blocked. Helpers
 * read the progress menu title, count the receivers LocalBroadcastManager holds for an action by
 * reflection, and read section labels, while waitFor polls the main looper as background work
 * runs.
 */
package alpha.xm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.R;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.UserProfile;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.fragments.SectionDetailsFragment;
import alpha.xm.android.report.Report;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.SectionListItemView;
import alpha.xm.android.xtractor.Xtractor;
import alpha.xm.android.xtractor.Xtractor_;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/**
 * The report screen behind the licence check, opened directly: a new report extracted from the
 * DSM3 device stand-in, its section list, cancelling, reopening a saved report, and the camera's
 * trip through the saved state.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DeviceStandIn device;
    private Xtractor xtractor;
    private ActivityController<ReportActivity_> controller;
    /**
     * A count of one: the first countDown releases every waiting request, and later calls do
     * nothing.
     */
    private final CountDownLatch deviceAnswers = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        device = new DeviceStandIn();
        xtractor = Xtractor_.getInstance_(context);
        xtractor.setDetectUri(device.start(DeviceStandIn.DSM3));
        // Detection must succeed before any activity opens. A null result stops the test here.
        assertNotNull(xtractor.autoDetect(false));

        // A device takes its time: the page extraction reads first waits until the test lets it go.
        final byte[] advComm = Files.readAllBytes(new File("stubs/data/device/dsm3/data/AdvComm.json").toPath());
        device.on("/data/AdvComm.json", exchange -> {
            try {
                // Waits at most 30 s and then answers anyway, so a test that never releases the
                // latch cannot block the request for ever.
                deviceAnswers.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before the page is still sent.
                Thread.currentThread().interrupt();
            }
            DeviceStandIn.send(exchange, 200, "application/json", advComm);
        });

        UserProfile profile = ProfileManager_.getInstance_(context).getCurrentProfile();
        // Profile values that a new report carries into its ProjID and MSOName answers.
        profile.setProjectId("P-7");
        profile.setMsoName("NORTH CABLE");
    }

    @After
    public void tearDown() {
        // Released before the server stops, so any handler still waiting can return.
        deviceAnswers.countDown();
        device.stop();
    }

    private ReportActivity_ open(ReportActivity_.IntentBuilder_ builder) {
        controller = Robolectric.buildActivity(ReportActivity_.class, builder.get()).setup();
        // Idles once so work posted during setup runs before the test reads the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the main looper until the condition holds, while the background work goes on. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Deadline 30 s, checking every 20 ms. Unlike the dashboard helper, this one does not fail
        // on timeout: it returns the final check, and the caller asserts on it.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private String progressTitle(ReportActivity_ activity) {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.extract_progress).getTitle().toString();
    }

    /** Lets the device answer and waits for the end of the extraction. */
    private boolean extracted(ReportActivity_ activity) throws InterruptedException {
        deviceAnswers.countDown();
        // Extraction counts as finished when the progress item's title reads the FinishedXtraction
        // string.
        return waitFor(() -> context.getString(R.string.FinishedXtraction).equals(progressTitle(activity)));
    }

    /** How many receivers the app's broadcast manager holds for the action. */
    private int receivers(String action) throws Exception {
        // mActions is a private map inside LocalBroadcastManager from each action to its receiver
        // records. A missing entry counts as zero.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> records = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(context))).get(action);
        return records == null ? 0 : records.size();
    }

    private static String label(SectionListItemView item) {
        return ((TextView) item.findViewById(R.id.sectionName)).getText().toString();
    }

    @Test
    public void newReportIsFilledFromTheConnectedDsm3() throws Exception {
        ReportActivity_ activity = open(ReportActivity_.intent(context).autoExtract(true));
        // While AdvComm.json is held back, the title reads Xtracting and save is disabled. After
        // release, save becomes enabled.
        assertEquals(context.getString(R.string.Xtracting), progressTitle(activity));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.save_report).isEnabled());
        assertTrue(extracted(activity));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.save_report).isEnabled());
        ReportViewModel report = activity.reportViewModel;

        assertEquals("P-7", report.getAnswer("ProjID").getValue());
        assertEquals("NORTH CABLE", report.getAnswer("MSOName").getValue());
        assertNotNull(report.getAnswer("ReportDate").getValue());
        assertEquals("ALPHA XM3-HP", report.getAnswer("PSMakeModel").getValue().toString());
        // The extracted flag of the device-derived model answer must be set.
        assertTrue(report.getAnswer("PSMakeModel").getIsExtracted());
        // Compared in upper case, so the alarm name's capitalisation does not matter.
        assertEquals("BATTERY FAIL", report.getAnswer("Alarm1").getValue().toString().toUpperCase());
    }

    @Test
    public void sectionListShowsSectionsWithCompletionAndATapShowsThePages() throws Exception {
        ReportActivity_ activity = open(ReportActivity_.intent(context).autoExtract(true));
        List<SectionListItemView> items = activity.fragSectionList.getSectionViews();

        // The discharge and advanced sections stay out until the transponder has them.
        assertEquals(8, items.size());
        assertTrue(extracted(activity));
        assertEquals(context.getString(R.string.section_general_header), label(items.get(0)));
        // Indexes 0 and 7 are the first and last of the eight sections.
        assertEquals(context.getString(R.string.section_site_header), label(items.get(7)));
        // The alarms section counts the two alarms the device reported.
        TextView alarmCount = items.get(3).findViewById(R.id.textCount);
        // The count text changes after extraction, so it is polled rather than read once.
        assertTrue(waitFor(() -> "2".equals(alarmCount.getText().toString())));

        ListView list = activity.findViewById(R.id.list_sections);
        // Clicking position 7 opens the site section, whose details fragment holds a pager with
        // two pages.
        list.performItemClick(items.get(7), 7, 7);
        shadowOf(Looper.getMainLooper()).idle();

        SectionDetailsFragment details = (SectionDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragDetails);
        assertEquals("section_site", details.getSection().getSectionId());
        assertEquals(2, ((ViewPager) details.getView().findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** The two battery temperature questions update each other once, not back and forth forever. */
    @Test(timeout = 60000)
    public void batteriesSectionOpensWithTheExtractedTemperature() throws Exception {
        ReportActivity_ activity = open(ReportActivity_.intent(context).autoExtract(true));
        assertTrue(extracted(activity));
        List<SectionListItemView> items = activity.fragSectionList.getSectionViews();
        ((ListView) activity.findViewById(R.id.list_sections)).performItemClick(items.get(2), 2, 2);
        // BatteryTempF being set shows the section has opened. BatteryTemp must still be 24, and
        // the 60 s timeout catches an endless exchange between the two answers.
        assertTrue(waitFor(() -> activity.reportViewModel.getAnswer("BatteryTempF").getValue() != null));
        assertEquals("24", activity.reportViewModel.getAnswer("BatteryTemp").getValue().toString());
    }

    @Test
    public void cancelAsksThenClosesWithoutASavedReport() throws Exception {
        ReportActivity_ activity = open(ReportActivity_.intent(context).autoExtract(true));

        shadowOf(activity).clickMenuItem(R.id.cancel_report);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.AreYouSureYouWantToCloseWithoutSaving),
                shadowOf(dialog).getMessage().toString());
        // The activity stays open until the dialog is confirmed.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Releases the held request so the extraction can end. The report list must still be empty
        // afterwards, so finishing the extraction saved nothing.
        deviceAnswers.countDown();
        assertTrue(waitFor(() -> !xtractor.isExtracting()));
        assertTrue(Report.getAll().isEmpty());
    }

    /** A report closed while it extracts leaves no receiver of its own or of its section list behind. */
    @Test
    public void closedReportLeavesNoReceiversBehind() throws Exception {
        // Baselines are taken before opening, because receivers from other code may already be
        // registered.
        int changed = receivers(XTractorBroadcastManager.QUESTION_CHANGED);
        int refresh = receivers(XTractorBroadcastManager.SECTION_REFRESH);
        ReportActivity_ activity = open(ReportActivity_.intent(context).autoExtract(true));
        // Opening must add at least one SECTION_REFRESH receiver, so a later return to the
        // baseline shows that receiver was removed.
        assertTrue(receivers(XTractorBroadcastManager.SECTION_REFRESH) > refresh);

        shadowOf(activity).clickMenuItem(R.id.cancel_report);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        deviceAnswers.countDown();
        assertTrue(waitFor(() -> !xtractor.isExtracting()));
        // Gives any work still running after isExtracting turns false one more second before the
        // receivers are counted.
        Thread.sleep(1000);

        assertEquals(changed, receivers(XTractorBroadcastManager.QUESTION_CHANGED));
        assertEquals(refresh, receivers(XTractorBroadcastManager.SECTION_REFRESH));
    }

    @Test
    public void savedReportReopensByIdWithItsAnswers() {
        ReportViewModel saved = new ReportViewModel(context);
        saved.createNew();
        saved.setAnswer("SiteID", "S-100", false);
        saved.setAnswer("OpenItems", "GATE LOCK", false);
        // saveCommit must succeed so that the id passed to the intent refers to a stored report.
        assertTrue(saved.getModel().saveCommit());

        ReportActivity_ activity = open(ReportActivity_.intent(context).reportId(saved.getModel().getId()));
        ReportViewModel report = activity.reportViewModel;

        // A report opened by id is not flagged as new.
        assertFalse(report.getModel().getIsNewReport());
        assertEquals("S-100", report.getAnswer("SiteID").getValue());
        assertEquals("GATE LOCK", report.getAnswer("OpenItems").getValue());
        // The saved report has no discharge answers, so the list shows the same eight sections as
        // before an extraction.
        assertEquals(8, activity.fragSectionList.getSectionViews().size());
        // Only the one saved report exists, so reopening did not store a copy.
        assertEquals(1, Report.getAll().size());
    }

    @Test
    public void shownSectionSurvivesTheStateSavedWhenTheCameraOpens() throws Exception {
        ReportViewModel saved = new ReportViewModel(context);
        saved.createNew();
        saved.setAnswer("SiteID", "S-100", false);
        saved.setAnswer("DischargeSelfTest", new ArrayList<String>(Arrays.asList("13.1,13.0", "12.9,12.8")), true);
        assertTrue(saved.getModel().saveCommit());
        ReportActivity_ activity = open(ReportActivity_.intent(context).reportId(saved.getModel().getId()));
        // The camera is opened from the photo grid of the images section.
        ListView list = activity.findViewById(R.id.list_sections);
        // Position 6 is the images section in this list.
        list.performItemClick(activity.fragSectionList.getSectionViews().get(6), 6, 6);
        shadowOf(Looper.getMainLooper()).idle();

        // The system parcels the saved state when the activity stops for the camera.
        controller.pause().stop();
        // Writing the state to a Parcel and reading it back sends every saved value through
        // parcelling, so a value that cannot be parcelled fails here.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Should the system drop the activity meanwhile, it comes back from that state.
        ActivityController<ReportActivity_> again = Robolectric.buildActivity(ReportActivity_.class,
                ReportActivity_.intent(context).reportId(saved.getModel().getId()).get()).setup(restored);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("S-100", again.get().reportViewModel.getAnswer("SiteID").getValue());
        SectionDetailsFragment details = (SectionDetailsFragment) again.get().getSupportFragmentManager().findFragmentById(R.id.fragDetails);
        // After the restore, the details fragment holds section_general.
        assertEquals("section_general", details.getSection().getSectionId());
    }
}
