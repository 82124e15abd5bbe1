/*
 * Robolectric tests for the site selection screen and the profile load behind it.
 * ProfileManager.load fetches the project, sites, work items and assignments from the StandIns
 * project service. When the service cannot be used, load reads the assignments file saved by an
 * earlier load; with an unknown key it ends with fewer fields and no sites. SelectSiteActivity_
 * then lists the assignments in day sections, takes typed IDs through dialogs and reloads on
 * refresh. setUp and tearDown install and remove the executor, singletons and StandIns around each
 * test, so tests share no state.
 */
package alpha.xm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.R;
import alpha.xm.android.adapters.SectionAdapter;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.UserProfile;
import alpha.xm.android.configuration.Site;
import alpha.xm.android.services.SiteAssignment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ProjectService;
import standin.StandIns;

/**
 * Site selection behind the licence check: the profile loaded from the project service stand-in,
 * the assignments by visit day, the typed site ID and refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSiteActivityTest {

    private ExecutorService executor;
    private StandIns standIns;
    private AlphaApplication application;
    private ProfileManager profileManager;
    private UserProfile profile;

    @Before
    public void setUp() throws Exception {
        // A cached pool runs @Background work on real threads, as the app does; the refresh test
        // therefore has to poll rather than idle once.
        executor = Executors.newCachedThreadPool();
        BackgroundExecutor.setExecutor(executor);
        // Singletons from an earlier test are cleared before this test creates its own manager,
        // and cleared again in tearDown.
        DashboardActivityTest.resetSingletons();
        application = (AlphaApplication) RuntimeEnvironment.getApplication();
        // The generated singleton is put on the application, so the profile read a few lines below
        // and the one the activity sees come from the same manager.
        application.profileManager = ProfileManager_.getInstance_(application);
        profileManager = application.getProfileManager();
        standIns = StandIns.start(application);
        // Loads go to the service only while this is true; one test sets it to false to force the
        // cached path.
        application.isInternetAvailable = true;
        profile = profileManager.getCurrentProfile();
        // PROJECT_KEY is the key the project service answers; another test sets "UNKNOWN-KEY" to
        // reach the other branch of load.
        profile.setPkey(ProjectService.PROJECT_KEY);
    }

    @After
    public void tearDown() throws Exception {
        // shutdownNow interrupts background tasks still running. Restoring the default executor
        // keeps later test classes from inheriting this pool.
        executor.shutdownNow();
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        standIns.close();
        DashboardActivityTest.resetSingletons();
    }

    private SelectSiteActivity_ open() throws Exception {
        // The profile must be loaded before setup() creates, starts and resumes the activity,
        // because the screen is built from it (the title carries PRJ-100).
        assertTrue(profileManager.load());
        return Robolectric.buildActivity(SelectSiteActivity_.class).setup().get();
    }

    private static List<String> headers(SelectSiteActivity activity) {
        // The adapter can be null before any list is built; the loop guard then returns an empty
        // list instead of throwing.
        SectionAdapter adapter = (SectionAdapter) activity.listSiteAssignments.getAdapter();
        List<String> headers = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.headers.getCount(); i++) {
            headers.add(adapter.headers.getItem(i));
        }
        return headers;
    }

    private static int position(SelectSiteActivity activity, String siteId) {
        ListView list = activity.listSiteAssignments;
        // Header rows are adapter items too; the instanceof check skips them. Returns -1 when no
        // assignment has the ID.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SiteAssignment && ((SiteAssignment) item).siteID.equals(siteId)) {
                return i;
            }
        }
        return -1;
    }

    private static AlertDialog typeSiteId(SelectSiteActivity activity, String siteId) {
        activity.editManualSiteId.setText(siteId);
        activity.findViewById(R.id.btnManuallyEntered).performClick();
        // Idling the main looper lets the dialog posted by the click show. If no dialog opens, the
        // latest one from an earlier call is returned, which the empty-ID check relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String button(AlertDialog dialog, int which) {
        View button = dialog.getButton(which);
        // AlertDialog hides the buttons it was given no text for, so a missing button reads as
        // null rather than an empty label.
        return button.getVisibility() == View.VISIBLE ? ((TextView) button).getText().toString() : null;
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertDashboardStarted(SelectSiteActivity activity) {
        // getNextStartedActivity consumes the intent, so each check sees only starts since the
        // previous one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity_.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void loadTakesTheProjectFromTheService() throws Exception {
        // With the service, three work items and six assignments are loaded, and StringFused
        // becomes required. The assignments are also saved as siteAssignments.txt, which later
        // loads read when downloading fails.
        assertTrue(profileManager.load());

        assertEquals("PRJ-100", profile.getProjectId());
        assertEquals("Example Cable", profile.getMsoName());
        // The lowercase "s-1002" finds the site listed as S-1002, so lookup here does not depend
        // on case.
        assertEquals("48 Oak Ave", profileManager.getSite("s-1002").getStreet());
        assertEquals(3, profile.workItems.size());
        assertTrue(profileManager.isFieldRequired("StringFused"));
        assertEquals(6, profile.siteAssignments.getSiteAssignments().size());
        assertTrue(new File(application.getApplicationConfigPath() + "siteAssignments.txt").exists());
    }

    @Test
    public void withoutTheServiceTheDownloadedFilesElseTheAssetsAreRead() throws Exception {
        // With an unknown key, load still returns true but leaves sites and assignments null. Two
        // work items come back, and SiteID, not StringFused, is required.
        profile.setPkey("UNKNOWN-KEY");
        assertTrue(profileManager.load());
        assertNull(profile.sites);
        assertNull(profile.siteAssignments);
        assertEquals(2, profile.workItems.size());
        assertFalse(profileManager.isFieldRequired("StringFused"));
        assertTrue(profileManager.isFieldRequired("SiteID"));

        profile.setPkey(ProjectService.PROJECT_KEY);
        // This load writes the file. With the internet off and the assignments cleared, the next
        // load restores six assignments and three work items from it.
        assertTrue(profileManager.load());
        application.isInternetAvailable = false;
        profile.siteAssignments = null;
        assertTrue(profileManager.load());
        assertEquals(6, profile.siteAssignments.getSiteAssignments().size());
        assertEquals(3, profile.workItems.size());
        assertEquals("PRJ-100", profile.getProjectId());
    }

    @Test
    public void aFailedAssignmentDownloadReadsTheCachedFile() throws Exception {
        assertTrue(profileManager.load());
        // The project service stops after a good load, so the second load cannot download and must
        // use the saved file.
        standIns.project.stop();
        assertTrue(profileManager.load());
        assertEquals(6, profile.siteAssignments.getSiteAssignments().size());
    }

    @Test
    public void aMalformedSiteFieldFailsTheSiteImport() throws Exception {
        // Builds config text in "key--->value" form: header keys, then each site after a "-----"
        // line with SiteID, fifteen empty fields, TicketNum and PSMapNum. The first site gets the
        // non-numeric TicketNum "one", which is expected to make importConfig throw.
        StringBuilder text = new StringBuilder("ProjectID--->P\nMSOName--->M\nRegion--->R\nCountry--->C\n");
        for (String ticket : new String[]{"one", "2"}) {
            text.append("-----\nSiteID--->S-").append(ticket).append('\n');
            for (String key : new String[]{"GPSLat", "GPSLong", "Street", "AddressNotes", "City", "StateOrProvince", "Zip",
                    "System", "Hub", "Node", "PWRMeter", "UtilityAccountNumber", "UtilityMeterNumber", "PoleNum",
                    "TransformerNumber"}) {
                text.append(key).append("--->\n");
            }
            text.append("TicketNum--->").append(ticket).append("\nPSMapNum--->1\n");
        }
        assertThrows(IllegalArgumentException.class, () -> Site.importConfig(
                new InputStreamReader(new ByteArrayInputStream(text.toString().getBytes())), new UserProfile()));
    }

    @Test
    public void visitDatesAreReadAndSentInTheSchemaForm() {
        SoapObject soap = new SoapObject("http://tempuri.org/", "SiteAssignment");
        soap.addProperty("SiteID", new SoapPrimitive("", "string", "S-1001"));
        // The constructor parses the dateTime text as local 2026-03-10 08:30. Property 1 must give
        // it back as text that DateTime parses to the same instant.
        soap.addProperty("ScheduledVisitDate", new SoapPrimitive("", "dateTime", "2026-03-10T08:30:00"));
        SiteAssignment assignment = new SiteAssignment(soap);
        assertEquals(new DateTime(2026, 3, 10, 8, 30).toDate(), assignment.scheduledVisitDate);
        assertEquals(assignment.scheduledVisitDate, new DateTime(assignment.getProperty(1).toString()).toDate());
    }

    @Test
    public void assignmentsAreListedByDayAndATapOpensTheDashboard() throws Exception {
        SelectSiteActivity_ activity = open();

        assertEquals("Select Your Site (PRJ-100)", activity.getTitle().toString());
        // Sections run from the furthest past day to the undated group. Position -1 shows that
        // S-1005 has no row.
        assertEquals(Arrays.asList("3 days ago", "Yesterday", "Today", "Tomorrow", "No date assigned"), headers(activity));
        assertEquals(-1, position(activity, "S-1005"));

        ListView list = activity.listSiteAssignments;
        int row = position(activity, "S-1002");
        View view = list.getAdapter().getView(row, null, list);
        String text = ((TextView) view).getText().toString();
        // A row's text starts with the site ID plus a space and ends with the street and city.
        assertTrue(text, text.startsWith("S-1002 ") && text.endsWith(" 48 Oak Ave, Springfield"));

        // Choosing from the list selects the site, marks it validated and opens the dashboard.
        list.performItemClick(view, row, row);
        assertEquals("S-1002", profileManager.getSelectedSiteId());
        assertTrue(profileManager.getSelectedSite().isValidated);
        assertDashboardStarted(activity);

        // Typing an ID drops the list's selection.
        activity.editManualSiteId.setText("S");
        assertNull(profileManager.getSelectedSite());
    }

    @Test
    public void aTypedUnknownIdAsksToContinueUnlessUndefinedSitesAreDisallowed() throws Exception {
        SelectSiteActivity_ activity = open();

        // An unknown typed ID offers ContinueAnyway and Cancel. Continuing selects an unvalidated
        // site and still opens the dashboard.
        AlertDialog dialog = typeSiteId(activity, "X-99");
        assertEquals(activity.getString(R.string.ContinueAnyway), button(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.Cancel), button(dialog, DialogInterface.BUTTON_NEGATIVE));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("X-99", profileManager.getSelectedSiteId());
        assertFalse(profileManager.getSelectedSite().isValidated);
        assertDashboardStarted(activity);

        // Once undefined sites are disallowed, only OK is shown, and pressing it starts nothing.
        profile.setDisallowUndefinedSites(true);
        dialog = typeSiteId(activity, "X-98");
        assertEquals(activity.getString(R.string.ok), button(dialog, DialogInterface.BUTTON_POSITIVE));
        assertNull(button(dialog, DialogInterface.BUTTON_NEGATIVE));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty ID opens no dialog.
        assertEquals(dialog, typeSiteId(activity, ""));
    }

    @Test
    public void aTypedKnownIdAsksToVerifyItsAddress() throws Exception {
        SelectSiteActivity_ activity = open();

        // The lowercase ID matches S-2001, whose address is shown for checking. WrongSiteID leaves
        // the user on this screen.
        AlertDialog dialog = typeSiteId(activity, "s-2001");
        assertTrue(shadowOf(dialog).getMessage().toString().contains("90 Lake Dr"));
        assertEquals(activity.getString(R.string.WrongSiteID), button(dialog, DialogInterface.BUTTON_NEGATIVE));
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog = typeSiteId(activity, "S-2001");
        // Incorrect continues with an unvalidated site; Correct on the next try continues with a
        // validated one.
        assertEquals(activity.getString(R.string.Incorrect), button(dialog, DialogInterface.BUTTON_NEUTRAL));
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(profileManager.getSelectedSite().isValidated);
        assertDashboardStarted(activity);

        dialog = typeSiteId(activity, "S-2001");
        assertEquals(activity.getString(R.string.Correct), button(dialog, DialogInterface.BUTTON_POSITIVE));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("S-2001", profileManager.getSelectedSiteId());
        assertTrue(profileManager.getSelectedSite().isValidated);
        assertDashboardStarted(activity);
    }

    @Test
    public void refreshLoadsTheServiceDataAgain() throws Exception {
        SelectSiteActivity_ activity = open();
        // The service now returns two assignments with day offsets 0 and -10, which show as
        // "Today" and "10 days ago".
        standIns.project.setAssignments(ProjectService.PROJECT_KEY, "S-1001--->0\nS-1002--->-10\n");

        shadowOf(activity).clickMenuItem(R.id.miRefresh);
        // Refresh reloads on a background thread. The wait ends only when the new headers are
        // shown and the progress dialog has been dismissed.
        DashboardActivityTest.waitFor(() -> headers(activity).equals(Arrays.asList("10 days ago", "Today"))
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.DownloadingUpdate), shadowOf(progress).getMessage().toString());
        // The older visit's section sorts first, so S-1002 comes before S-1001.
        assertTrue(position(activity, "S-1001") > position(activity, "S-1002"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void visitsAreGroupedByCalendarDay() throws Exception {
        SelectSiteActivity_ activity = open();
        // Now is 00:30 on 10 March. 23:30 on the 9th is only an hour earlier yet counts as
        // "Yesterday", so days are calendar dates, not 24-hour spans. 00:00 on the 12th is beyond
        // tomorrow and gets no label.
        DateTime now = new DateTime(2026, 3, 10, 0, 30);

        assertEquals("Yesterday", activity.getDateString(new DateTime(2026, 3, 9, 23, 30).toDate(), now));
        assertEquals("Today", activity.getDateString(new DateTime(2026, 3, 10, 23, 59).toDate(), now));
        assertEquals("Tomorrow", activity.getDateString(new DateTime(2026, 3, 11, 23, 59).toDate(), now));
        assertNull(activity.getDateString(new DateTime(2026, 3, 12, 0, 0).toDate(), now));
        // 23:59 on 8 March, two calendar days back, reads "2 days ago".
        assertEquals("2 days ago", activity.getDateString(new DateTime(2026, 3, 8, 23, 59).toDate(), now));
        assertEquals("No date assigned", activity.getDateString(null, now));

        // Sections sort by days: many days ago first, no date last.
        assertEquals(Integer.valueOf(-12), activity.extractTotalDays("12 days ago"));
        // Past sections get negative day counts ("12 days ago" gives -12); the undated section
        // gets 2.
        assertEquals(Integer.valueOf(2), activity.extractTotalDays("No date assigned"));
    }
}
