package alpha.xm.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.R;
import alpha.xm.android.common.XMReportFactory_;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.Report;
import alpha.xm.android.report.Section;
import alpha.xm.android.views.SectionListItemView;
import alpha.xm.android.xtractor.Xtractor;
import alpha.xm.android.xtractor.Xtractor_;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceStandIn;

/**
 * Saving a report (menu save_report): the checks, the saved row, the PDF the script writes and
 * the update broadcast; and the discharge data read from the DSM3's battery monitor on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveReportTest {

    private final AlphaApplication app = (AlphaApplication) RuntimeEnvironment.getApplication();
    private DeviceStandIn device;

    @After
    public void stopDevice() {
        if (device != null) {
            device.stop();
        }
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AtomicInteger countBroadcasts(String action) {
        final AtomicInteger count = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter(action));
        return count;
    }

    private List<File> pdfs() {
        File[] files = new File(app.getApplicationReportPath()).listFiles((dir, name) -> name.endsWith(".pdf"));
        return files == null ? new ArrayList<File>() : java.util.Arrays.asList(files);
    }

    @Test
    public void extractedCompletedReportSavesOneRowAndItsPdf() throws Exception {
        device = new DeviceStandIn();
        String url = device.start(DeviceStandIn.DSM3);
        Xtractor xtractor = Xtractor_.getInstance_(app);
        xtractor.setDetectUri(url);
        assertNotNull(xtractor.autoDetect(false));
        app.getProfileManager().setSelectedSite("S100", true);

        AtomicInteger extracted = countBroadcasts(XTractorBroadcastManager.EXTRACTION_COMPLETE);
        AtomicInteger updated = countBroadcasts(XTractorBroadcastManager.REPORT_UPDATED);
        ActivityController<ReportActivity_> controller = Robolectric.buildActivity(ReportActivity_.class,
                ReportActivity_.intent(app).autoExtract(true).get()).setup();
        ReportActivity activity = controller.get();
        waitFor("extraction", () -> extracted.get() > 0 && !xtractor.isExtracting());

        // The battery monitor's discharge log was read: its answers are in, and the discharge
        // section (the template's second last) is listed.
        assertEquals("134", activity.reportViewModel.getAnswerString("RemainingRuntime"));
        List<Section> sections = ((Report) activity.reportViewModel.getModel()).getSections();
        String dischargeId = sections.get(sections.size() - 2).getSectionId();
        boolean listed = false;
        for (SectionListItemView view : activity.fragSectionList.getSectionViews()) {
            listed |= view.getSection().getSectionId().equals(dischargeId);
        }
        assertTrue("discharge section listed", listed);

        // The technician completes what the save needs.
        activity.reportViewModel.setAnswer("MSOName", "Northern Cable", false);
        activity.reportViewModel.setAnswer("StateOrProvince", "Ontario", false);
        String outputVoltage = activity.reportViewModel.getAnswerString("OutputVoltage");
        String reportDate = activity.reportViewModel.getAnswerString("ReportDate");
        assertFalse(outputVoltage.isEmpty());

        shadowOf(activity).clickMenuItem(R.id.save_report);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertTrue(updated.get() > 0);
        assertEquals(1, new Select().from(Report.class).execute().size());
        Date today = new Date();
        String name = String.format("S100_%s_%s_%s.pdf", new SimpleDateFormat("yyyy", Locale.US).format(today),
                new SimpleDateFormat("MMM", Locale.US).format(today).toLowerCase(Locale.US),
                new SimpleDateFormat("dd", Locale.US).format(today));
        assertEquals(1, pdfs().size());
        File pdf = new File(app.getApplicationReportPath(), name);
        assertTrue(pdf.getPath(), pdf.exists());

        String text;
        try (PDDocument document = Loader.loadPDF(pdf)) {
            text = new PDFTextStripper().getText(document);
        }
        for (String expected : new String[] {"S100", "NORTHERN CABLE", "ONTARIO", reportDate, outputVoltage, "134",
                "Power Supply Site Report", "Site ID", "Remaining Runtime (min)", "Last Self Test:"}) {
            assertTrue(expected + " in:\n" + text, text.contains(expected));
        }
    }

    /** A storage that refuses the write keeps the report open instead of reporting it saved. */
    @Test
    public void aFailedWriteKeepsTheReportOpen() throws Exception {
        app.getProfileManager().setSelectedSite("S100", true);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity_.class,
                ReportActivity_.intent(app).autoExtract(false).get()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.reportViewModel.setAnswer("MSOName", "Northern Cable", false);
        activity.reportViewModel.setAnswer("StateOrProvince", "Ontario", false);

        ActiveAndroid.getDatabase().execSQL("PRAGMA query_only = ON");
        try {
            shadowOf(activity).clickMenuItem(R.id.save_report);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ActiveAndroid.getDatabase().execSQL("PRAGMA query_only = OFF");
        }
        assertFalse(activity.isFinishing());
        assertEquals(0, new Select().from(Report.class).execute().size());
    }

    @Test
    public void aDischargeOfTwoRecordsIsCharted() {
        ArrayList<String> records = new ArrayList<>(Arrays.asList("12.8,12.7,12.9,12.8,0,0,0,0,0,0,0,0,0,0,0,0",
                "12.6,12.5,12.7,12.6,0,0,0,0,0,0,0,0,0,0,0,0"));
        assertNotNull(XMReportFactory_.getInstance_(app).createDischargeChart("Discharge", records, 1));
    }

    @Test
    public void savingWithoutSiteIdShowsTheAlertAndSavesNothing() throws Exception {
        app.getProfileManager().setSelectedSite(null);
        ActivityController<ReportActivity_> controller = Robolectric.buildActivity(ReportActivity_.class,
                ReportActivity_.intent(app).autoExtract(false).get()).setup();
        ReportActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.reportViewModel.setAnswer("MSOName", "Northern Cable", false);

        shadowOf(activity).clickMenuItem(R.id.save_report);
        shadowOf(Looper.getMainLooper()).idle();

        // The save's progress dialog is an AlertDialog too; the alert is the one left showing.
        AlertDialog alert = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                alert = (AlertDialog) dialog;
            }
        }
        assertNotNull(alert);
        assertEquals(app.getString(R.string.UnableToSaveReportSiteIDMSO),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(0, new Select().from(Report.class).execute().size());
        assertEquals(0, pdfs().size());
    }
}
