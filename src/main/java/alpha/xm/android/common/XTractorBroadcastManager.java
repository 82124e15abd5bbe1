/*
 * Sends app-wide events as local broadcasts. Each post method builds an Intent whose action is one
 * of the string constants below, attaches its payload as extras under fixed keys, and hands it to
 * LocalBroadcastManager, which delivers it only to receivers registered in the same process. The
 * singleton scope keeps one shared instance, and every post needs rootContext to be injected
 * before it is called. Receivers must filter on the same action string and read each extra with
 * the same key and type used here.
 */
package alpha.xm.android.common;

import alpha.xm.android.report.Answer;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.ValidationInfo;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class XTractorBroadcastManager {

    /**
     * XTractorBroadcastManager_ sets this to the application context before any post runs;
     * LocalBroadcastManager.getInstance uses it to reach the process's broadcast manager.
     */
    @RootContext
    Context rootContext;

    /**
     * These are the action strings that receivers register for. Changing a value here disconnects
     * any receiver that still filters on the old text.
     */
    public static String REPORT_UPDATED = "alpha.xm.android.reportupdated";
    public static String QUESTION_CHANGED = "alpha.xm.android.questionchanged";
    public static String QUESTION_VALUE_EXTRACTED = "alpha.xm.android.questionextracted";
    public static String SECTION_VALIDATED = "alpha.xm.android.sectionupdated";
    public static String SECTION_REFRESH = "alpha.xm.android.sectionrefresh";
    public static String EXTRACTION_COMPLETE = "alpha.xm.android.extraction.complete";
    public static String DISCHARGE_DETECTED = "alpha.xm.android.extraction.discharge";
    public static String ADVANCED_DETECTED = "alpha.xm.android.extraction.advanced";
    public static String SELF_TEST_COMPLETED = "alpha.xm.android.extraction.selftestcompleted";
    public static String SITE_ID_STATUS = "alpha.xm.android.siteidstatus";
    public static String REPORTS_UPLOADING = "alpha.xm.android.reportuploading";
    public static String REPORTS_UPLOADED = "alpha.xm.android.reportuploaded";
    public static String REPORTS_IMAGE_CAPTURED = "alpha.xm.android.imagecaptured";
    public static String REFRESH_GPS_COORDINATES = "alpha.xm.android.refreshgpscoordinates";

    public void postSiteIdStatusUpdated(String questionId, boolean isError){
        Intent intent = new Intent(SITE_ID_STATUS);
        intent.putExtra("isError", isError);
        intent.putExtra("questionId", questionId);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postSectionRefresh(String sectionId){
        Intent intent = new Intent(SECTION_REFRESH);
        intent.putExtra("sectionId", sectionId);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * The value must be Serializable or null; any other object makes the cast throw
     * ClassCastException before anything is sent. The name is written under 'question_name' twice,
     * once directly and once through the bundle, with the same string, so the later putExtras
     * leaves it unchanged.
     */
    public void postQuestionExtracted(String questionName, Object value){
        Intent intent = new Intent(QUESTION_VALUE_EXTRACTED);
        intent.putExtra("question_name", questionName);

        Bundle b = new Bundle();
        b.putString("question_name", questionName);

        b.putSerializable("question_value", (Serializable) value);

        intent.putExtras(b);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postDischargeDetected() {
        Intent intent = new Intent(DISCHARGE_DETECTED);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postAdvancedDetected() {
        Intent intent = new Intent(ADVANCED_DETECTED);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * The validation summary travels as the serializable extra 'summary', next to the plain
     * 'sectionId' string.
     */
    public void postSectionValidated(String sectionId, ValidationInfo summary){
        Intent intent = new Intent(SECTION_VALIDATED);
        intent.putExtra("sectionId", sectionId);
        Bundle b = new Bundle();
        b.putSerializable("summary", summary);

        intent.putExtras(b);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postExtractionCompleted() {
        Intent intent = new Intent(EXTRACTION_COMPLETE);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * 'isCanceled' tells receivers whether the self test ended by cancel rather than by finishing.
     */
    public void postSelfTestCompleted(boolean canceled) {
        Intent intent = new Intent(SELF_TEST_COMPLETED);
        intent.putExtra("isCanceled", canceled);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postReportsUploading() {
        Intent intent = new Intent(REPORTS_UPLOADING);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    public void postReportsUploaded() {
        Intent intent = new Intent(REPORTS_UPLOADED);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * The whole report view model is sent as the serializable extra 'report', so receivers get the
     * report itself rather than an id.
     */
    public void postReportUpdated(final ReportViewModel report) {
        Intent intent = new Intent(REPORT_UPDATED);
        Bundle b = new Bundle();
        b.putSerializable("report", report);

        intent.putExtras(b);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }

    /**
     * Nothing is broadcast when the answer or its value is null, so receivers never see a
     * QUESTION_CHANGED without a 'value'. The name comes from the question's id when a question is
     * given, and otherwise from the answer's value key. For example, a null question with an
     * answer whose key is 'gps' and value is 3.5 sends question_name 'gps' and a 'value' extra of
     * 3.5.
     */
    public void postQuestionValueChanged(Question question, Answer answerObject){
        // Broadcast: question values changed.
        Object value = (answerObject != null) ? answerObject.getValue() : null;
        if(value != null) {
            Intent intent = new Intent(QUESTION_CHANGED);
            Bundle b = new Bundle();
            if(question != null) {
                b.putSerializable("question", question);
                intent.putExtra("question_name", question.getQuestionId());
            } else {
                intent.putExtra("question_name", answerObject.getValueKey());
            }

            // Receivers must read 'value' with the getter that matches how it was stored here; a
            // Serializable value comes back through getSerializable.
            if (value instanceof Serializable) {
                b.putSerializable("value", (Serializable) value);
            } else if (value instanceof Integer) {
                b.putInt("value", Integer.parseInt(value.toString()));
            } else if (value instanceof Boolean) {
                b.putBoolean("value", Boolean.parseBoolean(value.toString()));
            } else if (value instanceof Double) {
                b.putDouble("value", Double.parseDouble(value.toString()));
            } else if (value instanceof Float) {
                b.putFloat("value", Float.parseFloat(value.toString()));
            } else if (value instanceof Long) {
                b.putLong("value", Long.parseLong(value.toString()));
            } else {
                b.putString("value", value.toString());
            }

            intent.putExtras(b);
            LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
        }
    }

    public void postRefreshGPSCoordinates(){
        Intent intent = new Intent(REFRESH_GPS_COORDINATES);
        LocalBroadcastManager.getInstance(rootContext).sendBroadcast(intent);
    }
}
