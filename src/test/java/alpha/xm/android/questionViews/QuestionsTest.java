/*
 * Enters an answer for each question type of a new report through ReportScreen. The types covered
 * are text, spinner with an OTHER dialog, choice buttons, multi-line text, the GPS button, the
 * info grid, battery strings, alarms, work items, mats and camera photos. Answers are read back
 * from the report view model. The helpers pick spinner items by text, find a table's last row of a
 * given type, and test adapter recycling by passing position 0's row as the reused view for
 * position 1.
 */
package alpha.xm.android.questionViews;

import static alpha.xm.android.questionViews.ReportScreen.add;
import static alpha.xm.android.questionViews.ReportScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.R;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.AlarmDetails;
import alpha.xm.android.report.BatteryMatt;
import alpha.xm.android.report.BatteryInfo;
import alpha.xm.android.report.ImageList;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.WorkItemRow;
import alpha.xm.android.views.DataTableView;
import alpha.xm.android.views.DataTableView_;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 3 of the report issue: each question type of the template takes an answer in a new report.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    private static void select(AdapterView<?> spinner, String item) {
        // Matches items by toString. Idling delivers the selection listener, and an AssertionError
        // is thrown when no item matches.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The table's last row of the type. */
    private static <T extends View> T row(DataTableQuestionView table, Class<T> type) {
        ViewGroup rows = (ViewGroup) table.dataTableView.findViewById(R.id.data_table_root);
        // Scans from the last child down and stops before index 0, so child 0 is never returned.
        for (int i = rows.getChildCount() - 1; i > 0; i--) {
            if (type.isInstance(rows.getChildAt(i))) {
                return type.cast(rows.getChildAt(i));
            }
        }
        throw new AssertionError("no row " + type.getSimpleName());
    }

    /** The record of the row that the table's adapter gives position 1 when handed position 0's row. */
    private static Object recycledRecord(DataTableQuestionView table) {
        Adapter adapter = table.dataTableView.getAdapter();
        // A row view built for position 0 is reused for position 1; the record it then reports
        // shows whether the adapter rebinds reused rows.
        return ((DataTableView.IDataTableRowView) adapter.getView(1, adapter.getView(0, null, table), table)).getRecord();
    }

    @Test
    public void everyInputTypeTakesAnAnswer() throws Exception {
        ReportScreen screen = new ReportScreen();

        QuestionView firmware = screen.show(1, "PSFirmwareVer");
        // An answer set with true counts as extracted and locks the field. A long click unlocks it
        // for editing and clears the extracted flag.
        screen.report(firmware).setAnswer("PSFirmwareVer", "2.1", true);
        idle();
        assertFalse(firmware.valueText.isFocusable());
        firmware.valueText.performLongClick();
        assertTrue(firmware.valueText.isFocusable());
        assertFalse(firmware.getAnswer().getIsExtracted());

        QuestionView serial = screen.show(1, "PSSerial");
        serial.valueText.setText("SN123");
        assertEquals("SN123", screen.answer(serial, "PSSerial"));
        assertEquals(InputType.TYPE_CLASS_TEXT, serial.valueText.getInputType() & InputType.TYPE_MASK_CLASS);

        // Definitions as the template JSON gives them: an empty check accepts the text, and an
        // options question without options opens with its answer.
        serial.setQuestion(new Gson().fromJson("{questionId:'PSSerial',validationExpression:''}", Question.class), serial.questionGroupView, serial.reportViewModel);
        serial.valueText.setText("SN124");
        serial.valueText.getOnFocusChangeListener().onFocusChange(serial.valueText, false);
        assertNull(serial.valueText.getError());
        serial.setQuestion(new Gson().fromJson("{questionId:'PSSerial',inputType:'options'}", Question.class), serial.questionGroupView, serial.reportViewModel);

        // A partly typed temperature leaves the other scale empty.
        QuestionView tempF = screen.show(2, "BatteryTempF");
        QuestionView temp = screen.show(2, "BatteryTemp");
        // "-" alone is no number, so nothing is converted into BatteryTempF.
        temp.valueText.setText("-");
        temp.valueText.getOnFocusChangeListener().onFocusChange(temp.valueText, false);
        idle();
        assertNull(screen.answer(tempF, "BatteryTempF"));

        // A typed site ID is checked against the project when the field is left.
        QuestionView siteId = screen.show(7, "SiteID");
        // An ID the project doesn't know opens the NoProjectDataForSiteIDTitle dialog when the
        // field is left.
        siteId.valueText.setText("NOSUCHSITE");
        siteId.valueText.getOnFocusChangeListener().onFocusChange(siteId.valueText, false);
        idle();
        assertEquals(screen.app.getString(R.string.NoProjectDataForSiteIDTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        QuestionView make = screen.show(1, "PSMakeModel");
        select(make.valueSpinner, "XM3");
        assertEquals("XM3", screen.answer(make, "PSMakeModel"));
        // OTHER opens a dialog with an EditText; the text typed there becomes the answer in place
        // of OTHER.
        select(make.valueSpinner, "OTHER");
        AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(other).getView()).setText("PS900");
        other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("PS900", screen.answer(make, "PSMakeModel"));

        QuestionView metered = screen.show(1, "PSMetered");
        metered.valueChoice.getChildAt(0).performClick();
        assertEquals("YES", screen.answer(metered, "PSMetered"));

        QuestionView spec = screen.show(1, "InputVoltageSpec");
        assertEquals("240", ((RadioButton) spec.valueChoice.getChildAt(1)).getText().toString());
        spec.valueChoice.getChildAt(1).performClick();
        // The chosen label "240" is stored as a number and compared as 240.0.
        assertEquals(240.0, ((Number) screen.answer(spec, "InputVoltageSpec")).doubleValue(), 0.0);

        QuestionView notes = screen.show(5, "OpenItems");
        notes.valueMultiText.setText("CHECK DOOR SEAL");
        assertEquals("CHECK DOOR SEAL", screen.answer(notes, "OpenItems"));

        // The GPS button asks the report screen to fill the coordinates again.
        final List<Intent> refreshes = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(screen.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter(XTractorBroadcastManager.REFRESH_GPS_COORDINATES));
        // The button is labelled Refresh, and one click sends exactly one REFRESH_GPS_COORDINATES
        // broadcast.
        QuestionView gps = screen.show(7, "gps_button");
        assertEquals(screen.app.getString(R.string.Refresh), gps.valueButton.getText().toString());
        gps.valueButton.performClick();
        idle();
        assertEquals(1, refreshes.size());

        // The grid reads DownstreamFrequency into the second cell of its last row. Reusing row 0's
        // view for position 1 must show that row's "DOWN" label.
        screen.report(gps).setAnswer("DownstreamFrequency", "42.75", false);
        InfoGridQuestionView grid = screen.show(4, "rf_channels");
        TextView cell = (TextView) ((ViewGroup) ((ViewGroup) row(grid, ViewGroup.class)).getChildAt(1)).getChildAt(0);
        assertEquals("42.75", cell.getText().toString());
        Adapter adapter = grid.dataTableView.getAdapter();
        ViewGroup recycled = (ViewGroup) adapter.getView(1, adapter.getView(0, null, grid), grid);
        assertEquals("DOWN", ((TextView) recycled.getChildAt(0)).getText().toString());
    }

    @Test
    public void tableRowsAreAddedAndSummarised() throws Exception {
        ReportScreen screen = new ReportScreen();

        BatteryQuestionView batteries = screen.show(2, "batteries");
        add(batteries);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AddBatteryStringView string = (AddBatteryStringView) shadowOf(dialog).getView();
        // Root layout children 1 to 3 are three batteries: no-load 3 × 12.5 = 37.50 in the dialog,
        // and under-load 3 × 12.25 = 36.75 in the summary.
        for (int i = 1; i <= 3; i++) {
            AddBatteryStringRowView battery = (AddBatteryStringRowView) string.rootLayout.getChildAt(i);
            battery.textDateCode.setText("0715");
            battery.textNoLoad.setText("12.5");
            battery.textUnderLoad.setText("12.25");
        }
        assertEquals("37.50", string.textNoLoadTotal.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Every report has string A, so the new one is B.
        BatteryStringSummaryView summary = row(batteries, BatteryStringSummaryView.class);
        assertEquals("B", summary.textString.getText().toString());
        assertEquals("3", summary.textNumBatt.getText().toString());
        assertEquals("36.75", summary.textUnderLoad.getText().toString());
        // Answer keys join string letter, battery number and field, so string B battery 3's date
        // is BattB3Date.
        assertEquals("0715", screen.answer(batteries, "BattB3Date"));

        AlarmQuestionView alarms = screen.show(3, "alarms");
        add(alarms);
        // Choosing the alarm type stores it on the report's first alarm and sets the row's
        // severity to MINOR.
        select(row(alarms, AlarmQuestionRowView.class).spinnerAlarmType, "Batt Temp Probe");
        AlarmDetails alarm = AlarmDetails.getReportAlarms(screen.report(alarms).getModel()).get(0);
        assertEquals("Batt Temp Probe", alarm.getAlarmType());
        assertEquals("MINOR", row(alarms, AlarmQuestionRowView.class).texAlarmSeverity.getText().toString());

        // A string rebuilt after an earlier one was deleted.
        screen.report(batteries).setAnswer("BattC1VNoLoad", "12.5", false);
        batteries.onDeleteRecord(summary.getRecord());
        batteries.initializeBatteryStrings();
        assertEquals("C", batteries.batteryStrings.get(1).getStringName());
        // Its one battery is followed by the one added in the edit view.
        AddBatteryStringView stringC = (AddBatteryStringView) batteries.getEditView(batteries.batteryStrings.get(1));
        // The added battery follows C1 as root layout child 2 and is named C2.
        stringC.btnAddBattery.performClick();
        assertEquals("C2", ((AddBatteryStringRowView) stringC.rootLayout.getChildAt(2)).batteryInfo.getName());

        WorkItemQuestionView workItems = screen.show(5, "workitems");
        add(workItems);
        WorkItemRowView item = row(workItems, WorkItemRowView.class);
        // The spinner's position 1 holds the first work item, so the row's type equals
        // getWorkItems().get(0).shortDesc.
        select(item.spinnerWorkItemTypes, item.spinnerWorkItemTypes.getItemAtPosition(1).toString());
        item.editQuantity.setText("2");
        List<WorkItemRow> rows = WorkItemRow.getWorkItems(screen.report(workItems).getModel());
        assertEquals(screen.report(workItems).getWorkItems().get(0).shortDesc, rows.get(0).getItemType());
        assertEquals(Integer.valueOf(2), rows.get(0).getQuantity());
        add(workItems);
        // Position 1 holds the second row added, whose index is 2, so work item rows count from 1;
        // the mats below do the same.
        assertEquals(2, ((WorkItemRow) recycledRecord(workItems)).workItemIndex);

        BatteryMattQuestionView mats = screen.show(2, "batterymats");
        add(mats);
        add(mats);
        assertEquals(2, ((BatteryMatt) recycledRecord(mats)).mattIndex);
    }

    /** Edit on a plain row added to a table hands the handler that row and its data. */
    @Test
    public void editOnAnAddedPlainRowGivesTheRowAndItsData() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DataTableView table = DataTableView_.build(activity);
        // Only an editable table gives its rows the edit control clicked below.
        table.setEditable(true);
        final List<Object> edited = new ArrayList<Object>();
        table.setDataTableListener(new DataTableView.IDataTableViewListener() {
            @Override
            public void onEditRow(ViewParent row, Object record) {
                edited.add(row);
                edited.add(record);
            }

            @Override
            public void onDeleteRow(ViewParent row, Object record) {
            }
        });
        TableRow row = new TableRow(activity);
        row.setTag("record");
        table.addRecord(row);
        // After addRecord, the row's first child is the edit control. Clicking it reports the row
        // and its tag as the record.
        row.getChildAt(0).performClick();
        assertEquals(List.of(row, "record"), edited);
    }

    @Test
    public void aPhotoFromTheCameraShowsInTheGrid() throws Exception {
        ReportScreen screen = new ReportScreen();
        GridQuestionView photos = screen.show(6, "images");
        add(photos);

        // The stand-in camera writes its picture where the intent asks, then answers OK.
        Intent camera = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(screen.activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        assertEquals(1, photos.gridView.getAdapter().getCount());
        ImageList images = screen.report(photos).getImageList();
        assertEquals(output.getPath(), images.get(0).imageFilePath);
        // Captured photos are kept under the report path's images/ directory.
        assertTrue(output.getPath().startsWith(photos.application.getApplicationReportPath() + "images/"));

        // Tapping the first cell opens the file with ACTION_VIEW.
        photos.gridView.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(output.getPath(), viewer.getData().getPath());

        // The grid of a section left behind takes no more captures.
        screen.show(0, "TechEmail");
        // Showing another section detaches the grid. A capture broadcast sent while a path is
        // still set must not add a second image.
        assertFalse(photos.isAttachedToWindow());
        photos.currentImageFilePath = output.getPath();
        LocalBroadcastManager.getInstance(screen.app).sendBroadcast(new Intent(XTractorBroadcastManager.REPORTS_IMAGE_CAPTURED));
        idle();
        assertEquals(1, screen.report(photos).getImageList().size());
    }

    @Test
    public void savedAlarmsAndBatteriesShowAsSaved() throws Exception {
        ReportScreen screen = new ReportScreen();
        ReportViewModel report = screen.report(screen.show(0, "TechEmail"));
        // Flat answers numbered 1 and 2 become two alarms. The first carries the severity and
        // notes, and the reused row at position 1 shows "Door Open".
        report.setAnswer("Alarm1", "Rectifier Fail", false);
        report.setAnswer("MajorMinor1", "Major", false);
        report.setAnswer("TechNotes1", "Checked fuses", false);
        report.setAnswer("Alarm2", "Door Open", false);

        AlarmQuestionView alarms = screen.show(3, "alarms");
        AlarmDetails first = AlarmDetails.getReportAlarms(report.getModel()).get(0);
        assertEquals("Major", first.getSeverity());
        assertEquals("Checked fuses", first.getTechNotesActionsTaken());
        assertEquals("Door Open", recycledRecord(alarms).toString());

        // A row from layout XML has no battery; a battery view shows the battery it is given.
        AddBatteryStringRowView battery = AddBatteryStringRowView_.build(screen.activity, (AttributeSet) null);
        screen.activity.addContentView(battery, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle();
        battery.textNoLoad.setText("12.5");
        BatteryInfo b1 = new BatteryInfo();
        b1.setName("B1");
        BatteryInfo b2 = new BatteryInfo();
        b2.setName("B2");
        BatteryInfoView infoView = BatteryInfoView_.build(screen.activity, b1);
        // setBatteryInfo replaces the battery given at build time, so the name shown is B2, not
        // B1.
        infoView.setBatteryInfo(b2);
        assertEquals("B2", infoView.textString.getText().toString());
    }
}
