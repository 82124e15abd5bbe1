/*
 * Unit tests that pin down how a report judges and keeps its answers. They cover
 * Report.validateQuestion on a single question, and validate() with getPercentComplete() over a
 * new report made through ReportViewModel. They also cover loading answers from JSON, Alarm
 * equality, picking each site's latest saved report, and the time written for a new report. Each
 * test builds its own report. Only the latest-sites test writes to storage, through save() on the
 * profile and the reports.
 */
package alpha.xm.android.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alpha.xm.android.common.UserProfile;

import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that section completion and the report's check rest on: Report.validateQuestion's
 * branches, and validate() over the template's required questions.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportValidationTest {

    /**
     * The Robolectric application, which ReportViewModel needs to create a new report from its
     * template.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only questionId is set from the JSON. The id is spliced in unescaped, so it must hold no
     * quote or backslash.
     */
    private static Question question(String id) {
        return new Gson().fromJson("{\"questionId\":\"" + id + "\"}", Question.class);
    }

    @Test
    public void aPlainQuestionIsValidOnlyWithANonEmptyAnswer() {
        Report report = new Report();
        // The three blank cases are a missing answer, an answer with a null value and one with an
        // empty string. Each must count as one required question, one invalid question and one
        // validation info.
        for (Answer blank : new Answer[]{null, new Answer("Zip", null, false), new Answer("Zip", "", false)}) {
            ValidationSummary summary = Report.validateQuestion(question("Zip"), blank, report, null);
            assertEquals(1, summary.totalRequired);
            assertEquals(1, summary.totalInvalid);
            assertEquals(1, summary.validationInfos.size());
        }
        // Any non-empty value counts as valid and produces no info.
        ValidationSummary answered = Report.validateQuestion(question("Zip"), new Answer("Zip", "30301", false), report, null);
        assertEquals(1, answered.totalValid);
        assertEquals(0, answered.totalInvalid);
        assertTrue(answered.validationInfos.isEmpty());
    }

    @Test
    public void imagesAndAlarmsAreCountedNotRequired() {
        Report report = new Report();
        ImageList images = new ImageList();
        images.add(new Image("a.jpg"));
        images.add(new Image("b.jpg"));
        // Images and alarms are stored as answers under their own ids; the question ids queried
        // below are "images" and "alarms".
        report.setAnswer(new Answer("Images", images, false));
        report.setAnswer(new Answer("Alarm1", "BATTERY FAIL", true));
        report.setAnswer(new Answer("Alarm2", "SELF TEST FAIL", true));

        // The answer argument is null, so the counts can only come from the report's stored
        // answers. Total equals the two images, yet nothing is required or valid.
        ValidationSummary imageSummary = Report.validateQuestion(question("images"), null, report, null);
        assertEquals(2, imageSummary.total);
        assertEquals(0, imageSummary.totalValid);
        assertEquals(0, imageSummary.totalRequired);

        // Both stored alarms count toward the total and neither counts as invalid.
        ValidationSummary alarmSummary = Report.validateQuestion(question("alarms"), null, report, null);
        assertEquals(2, alarmSummary.total);
        assertEquals(0, alarmSummary.totalInvalid);
    }

    @Test
    public void validateChecksTheTemplatesRequiredQuestions() {
        // A new report from the template, with only SiteID answered.
        ReportViewModel viewModel = new ReportViewModel(context);
        viewModel.createNew();
        viewModel.setAnswer("SiteID", "S-1", false);

        Report report = viewModel.getModel();
        // Not validated since the last change: not valid yet.
        assertFalse(report.isValid());
        // Of SiteID, MSOName (the profile has none) and StateOrProvince only SiteID is answered;
        // the data tables and the photo grid add nothing while they are empty.
        assertEquals(2, report.validate().size());
        // validate() returned two failures and the report stays invalid. The percentage is 1
        // answered of 3 required, 33.33.
        assertFalse(report.isValid());
        assertEquals(100.0 / 3, report.getPercentComplete(), 0.01);

        // Answering the two missing required questions makes validate() return an empty list and
        // the percentage 3 of 3.
        viewModel.setAnswer("MSOName", "NORTH CABLE", false);
        viewModel.setAnswer("StateOrProvince", "GA", false);
        assertTrue(report.validate().isEmpty());
        assertTrue(report.isValid());
        assertEquals(100.0, report.getPercentComplete(), 0.01);

        // Photos are no required answers: a complete report with one still reads 100 percent.
        ImageList images = new ImageList();
        images.add(new Image("a.jpg"));
        report.setAnswer(new Answer("Images", images, false));
        // validate() runs again after the change so the percentage is recomputed before it is
        // read.
        report.validate();
        assertEquals(100.0, report.getPercentComplete(), 0.01);
    }

    @Test
    public void answersLoadPastAnEntryThatIsNoAnswerObject() throws Exception {
        // Four entries of mixed shape: Zip and City are answer objects, Street is null, Notes is a
        // plain string.
        JSONObject json = new JSONObject("{\"Zip\":{\"value\":\"30301\",\"isExtracted\":false},"
                + "\"Street\":null,\"Notes\":\"plain\",\"City\":{\"value\":\"Atlanta\",\"isExtracted\":true}}");
        SortedAnswersCollection answers = new SortedAnswersCollection(json);
        assertEquals("30301", answers.getAnswer("Zip").getValue());
        assertEquals("Atlanta", answers.getAnswer("City").getValue());
        // A plain string is not an answer object, so it yields no answer, yet the entries after it
        // still load.
        assertFalse(answers.has("Notes"));
    }

    @Test
    public void alarmsWithoutTypeOrSeverityAreUnequal() {
        // The expected matches treat the type text as equal regardless of case and ignore the
        // third and fourth arguments. A null type or null severity makes two alarms unequal even
        // when the other fields match.
        Alarm fail = new Alarm("BATTERY FAIL", Alarm.Severity.Major, "", false);
        assertTrue(fail.equals(new Alarm("battery fail", Alarm.Severity.Major, "checked", true)));
        assertFalse(fail.equals(new Alarm(null, Alarm.Severity.Major, "", false)));
        assertFalse(fail.equals(new Alarm("BATTERY FAIL", null, "", false)));
    }

    @Test
    public void latestSitesGivesEachSitesLastUpdatedReport() {
        UserProfile profile = new UserProfile();
        // The profile is saved first, so the reports built from it can be saved under it.
        profile.save();
        // The same site is saved three times out of time order, so the newest is neither the first
        // nor the last saved.
        for (long updated : new long[]{2000, 3000, 1000}) {
            Report report = new Report(profile);
            report.siteId = "S-1";
            report.dateUpdated = new Date(updated);
            report.save();
        }
        List<Report> latest = Report.getLatestSites(profile);
        assertEquals(1, latest.size());
        // Only one report per site comes back: the one updated at 3000 ms.
        assertEquals(3000, latest.get(0).getDateUpdated().getTime());
    }

    @Test
    public void aNewReportKeepsAnAfternoonTime() {
        ReportViewModel viewModel = new ReportViewModel(context);
        viewModel.createNew();
        // The hour 15 must come out as "15", not as a 12-hour "03".
        viewModel.setDateTimeCreated(new GregorianCalendar(2026, 2, 10, 15, 4, 5).getTime());
        assertEquals("15:04:05", viewModel.getAnswer("ReportTime").getValue().toString());
    }
}
