package alpha.xm.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.R;
import alpha.xm.android.adapters.ReportAdapter;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.XTractorPrefs_;
import alpha.xm.android.fragments.DashboardReportFragment;
import alpha.xm.android.report.Report;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.DataGridDashboardRowView;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ProjectService;
import standin.StandIns;

/**
 * The dashboard's report grids and the upload: saved reports listed as pending, delete, the
 * upload behind the licence check (started at ReportViewModel.upload, as submitReports calls it
 * once the check passes) and the Upload item, which the check refuses here.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

    private final AlphaApplication app = (AlphaApplication) RuntimeEnvironment.getApplication();
    private ExecutorService executor;
    private StandIns standIns;
    private ActivityController<DashboardActivity_> controller;
    private DashboardActivity_ activity;

    @Before
    public void setUp() throws Exception {
        executor = Executors.newCachedThreadPool();
        BackgroundExecutor.setExecutor(executor);
        DashboardActivityTest.resetSingletons();
        app.profileManager = ProfileManager_.getInstance_(app);
        app.profileManager.getCurrentProfile().setPkey(ProjectService.PROJECT_KEY);
        standIns = StandIns.start(app);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        executor.shutdownNow();
        standIns.close();
        DashboardActivityTest.resetSingletons();
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReportViewModel save(String siteId, String street) throws Exception {
        ReportViewModel report = new ReportViewModel(app);
        report.createNew();
        report.setAnswer("SiteID", siteId, false);
        report.setAnswer("Street", street, false);
        assertTrue(report.save());
        return report;
    }

    private void open() {
        controller = Robolectric.buildActivity(DashboardActivity_.class).setup();
        activity = controller.get();
        activity.mViewPager.setCurrentItem(1, false);
        idle();
    }

    /** The rows a grid shows, under its header row. */
    private List<DataGridDashboardRowView> rows(int page) {
        DashboardReportFragment fragment = (DashboardReportFragment) activity.mSectionsPagerAdapter.getItem(page);
        ViewGroup grid = fragment.getView().findViewById(R.id.dg_root);
        List<DataGridDashboardRowView> rows = new ArrayList<>();
        for (int i = 1; i < grid.getChildCount(); i++) {
            rows.add((DataGridDashboardRowView) grid.getChildAt(i));
        }
        return rows;
    }

    private static String cell(DataGridDashboardRowView row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> siteIds(int page) {
        List<String> ids = new ArrayList<>();
        for (DataGridDashboardRowView row : rows(page)) {
            ids.add(cell(row, R.id.textSiteId));
        }
        return ids;
    }

    @Test
    public void savedReportsArePendingAndDeleteRemovesTheRowAndItsPdf() throws Exception {
        ReportViewModel first = save("S101", "1 Elm Street");
        save("S102", "2 Oak Street");
        open();

        assertEquals(List.of("S102", "S101"), siteIds(1));
        // A row handed back for reuse shows the report of its new position.
        DataGridDashboardRowView recycled = rows(1).get(0);
        assertEquals("S101", cell((DataGridDashboardRowView) activity.mSectionsPagerAdapter.getPendingReportAdapter()
                .getView(1, recycled, (ViewGroup) recycled.getParent()), R.id.textSiteId));
        DataGridDashboardRowView row = rows(1).get(1);
        assertEquals("1 Elm Street", cell(row, R.id.textAddress));
        assertEquals(first.getModel().getDateCreated(), cell(row, R.id.textDate));
        assertEquals(first.getModel().getInvalidFields(), cell(row, R.id.textInvalidFields));
        assertFalse(cell(row, R.id.textInvalidFields).isEmpty());
        assertEquals(Math.round(first.getModel().getPercentComplete()) + "%", cell(row, R.id.textPercentComplete));
        File pdf = new File(first.getPdfFilePath());
        assertTrue(pdf.exists());

        row.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(List.of("S102"), siteIds(1));
        assertFalse(pdf.exists());
        assertEquals(1, Report.getAll().size());
    }

    @Test
    public void uploadBehindTheCheckArchivesEveryPendingReport() throws Exception {
        save("S101", "1 Elm Street");
        save("S102", "2 Oak Street");
        open();

        // What submitReports does once the licence check has passed.
        ReportAdapter pending = activity.mSectionsPagerAdapter.getPendingReportAdapter();
        List<ReportViewModel> sent = new ArrayList<>();
        app.checkInternetAvailability();
        for (int i = 0; i < pending.getCount(); i++) {
            sent.add(pending.getItem(i));
            assertTrue(pending.getItem(i).upload(activity));
        }
        activity.broadcastManager.postReportsUploaded();
        idle();

        assertTrue(Report.getPending().isEmpty());
        assertEquals(List.of(), siteIds(1));
        activity.mViewPager.setCurrentItem(2, false);
        idle();
        assertEquals(List.of("S102", "S101"), siteIds(2));

        List<ProjectService.Upload> uploads = standIns.project.getUploads(ProjectService.PROJECT_KEY);
        assertEquals(2, uploads.size());
        for (int i = 0; i < 2; i++) {
            ReportViewModel report = sent.get(i);
            assertEquals(report.getPdfFileName(), uploads.get(i).fileName);
            assertArrayEquals(Files.readAllBytes(new File(report.getPdfFilePath()).toPath()), uploads.get(i).pdf);
            assertEquals(report.getModel().getUploadJson(), uploads.get(i).json);
        }
        List<JsonObject> logs = standIns.parse.getObjects("SubmissionLog");
        assertEquals(2, logs.size());
        assertEquals(ProjectService.PROJECT_KEY, logs.get(0).get("pKey").getAsString());
        assertTrue(logs.get(1).get("serverResponse").getAsString().contains("ErrorCode:0"));
    }

    @Test
    public void reportRefusedByTheServiceStaysPendingMarkedFailed() throws Exception {
        app.profileManager.getCurrentProfile().setPkey("NO-SUCH-KEY");
        save("S101", "1 Elm Street");
        open();

        DataGridDashboardRowView row = rows(1).get(0);
        app.checkInternetAvailability();
        assertFalse(row.getReportViewModel().upload(activity));
        idle();

        assertEquals(ReportViewModel.Status.ErrorUploading, row.getReportViewModel().getStatus());
        assertEquals(app.getString(R.string.UploadFailed), cell(row, R.id.textUploadProgress));
        assertEquals(1, Report.getPending().size());
        assertTrue(standIns.project.getUploads("NO-SUCH-KEY").isEmpty());
        List<JsonObject> logs = standIns.parse.getObjects("SubmissionLog");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).get("serverResponse").getAsString().contains("Unknown product key"));
    }

    @Test
    public void uploadThatFailsOnTheWayIsSentOnTheNextTry() throws Exception {
        ReportViewModel report = save("S101", "1 Elm Street");
        app.checkInternetAvailability();
        XTractorPrefs_ prefs = new XTractorPrefs_(app);
        String serviceUrl = prefs.xtractorServiceUrl().get();
        prefs.xtractorServiceUrl().put("http://127.0.0.1:1/");
        assertFalse(report.upload(app));
        assertEquals(ReportViewModel.Status.ErrorUploading, report.getStatus());

        prefs.xtractorServiceUrl().put(serviceUrl);
        assertTrue(report.upload(app));
        assertEquals(1, standIns.project.getUploads(ProjectService.PROJECT_KEY).size());
    }

    @Test
    public void uploadItemIsRefusedWithoutALicenceConfirmedOnline() throws Exception {
        save("S101", "1 Elm Street");
        open();

        shadowOf(activity).clickMenuItem(R.id.miUpload);
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().startsWith("Cannot Upload: "));
        assertEquals(1, Report.getPending().size());
        assertTrue(standIns.project.getUploads(ProjectService.PROJECT_KEY).isEmpty());
        assertTrue(standIns.parse.getObjects("SubmissionLog").isEmpty());
    }
}
