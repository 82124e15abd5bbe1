/*
 * Checks the discharge graphs by building GraphQuestionView_ on a ReportViewModel filled with
 * self-test and outage answers, then reading the chart's dataset and drawing the chart into a
 * bitmap with Robolectric's native graphics. A second test clears a graph and hands it a report
 * that lacks the temperature answer. It checks that the chart appears only after that answer is
 * set, once the view has been attached, detached and attached again. The last test runs
 * ExponentialWeight by hand on three points.
 */
package alpha.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.R;
import alpha.xm.android.questionViews.GraphQuestionView_;
import alpha.xm.android.report.Question;
import alpha.xm.android.report.Report;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * The discharge section's graph questions: a question of each graph kind shows its chart, built
 * from the report's discharge answers, and the chart draws its curves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DischargeGraphTest {

    /**
     * Number of rows in each discharge answer. The point count and the last x value asserted below
     * are derived from it.
     */
    private static final int RECORDS = 40;

    private final Context context = RuntimeEnvironment.getApplication();

    /** Battery A1 and A2 of string A discharging, one row of 16 voltages a record, the rest empty. */
    private static ArrayList<String> dischargeRows(double start) {
        ArrayList<String> rows = new ArrayList<String>();
        for (int t = 0; t < RECORDS; t++) {
            StringBuilder row = new StringBuilder();
            // Only the first two columns fall. With a start of 13.0, record 0 gives 13.0 and 12.8,
            // and record 39 gives 13.0 - 0.78 = 12.22 and 12.8 - 1.17 = 11.63.
            row.append(start - 0.02 * t).append(',').append(start - 0.2 - 0.03 * t);
            // Pads columns 2 to 15 with zeros so each row holds 16 values. The assertion of two
            // series means the all-zero columns must yield no series.
            for (int b = 2; b < 16; b++)
                row.append(",0");
            rows.add(row.toString());
        }
        return rows;
    }

    private ReportViewModel reportWithDischarges() {
        ReportViewModel report = new ReportViewModel(context);
        report.setModel(new Report());
        report.setAnswer("DischargeSelfTest", dischargeRows(13.0), true);
        report.setAnswer("DischargeSelfTestDate", "2024-03-01, 10:00:00", true);
        // Sets the x spacing of the points: 1 minute here and 2 for the outage, matching the
        // second entry of each case in the test.
        report.setAnswer("DischargeSelfTestMinutesBetweenRecords", "1", true);
        report.setAnswer("DischargeSelfTestTemperature", "77.0", true);
        report.setAnswer("DischargeOutage", dischargeRows(12.8), true);
        report.setAnswer("DischargeOutageDate", "2024-02-11, 03:20:00", true);
        report.setAnswer("DischargeOutageMinutesBetweenRecords", "2", true);
        report.setAnswer("DischargeOutageTemperature", "68.0", true);
        report.setAnswer("OutputCurrent1", "12.5", true);
        return report;
    }

    private static Question graphQuestion(String dataType) {
        // Only questionId, inputType and dataType are set. dataType decides which of the two graph
        // views the test looks up.
        return new Gson().fromJson("{\"questionId\":\"graph\",\"inputType\":\"graph\",\"dataType\":\"" + dataType + "\"}", Question.class);
    }

    @Test
    public void graphQuestionsDrawTheSelfTestAndOutageCurves() {
        ReportViewModel report = reportWithDischarges();
        // Each case pairs a dataType with the minutes between records that its answers set, and
        // ids holds the graph view expected at the same index.
        String[][] cases = {{"most_recent_self_test", "1"}, {"recent_outage", "2"}};
        int[] ids = {R.id.selfTestGraphView, R.id.outageGraphView};
        for (int c = 0; c < cases.length; c++) {
            // Built through the generated build method, so the question view is inflated and bound
            // before findViewById is called.
            View questionView = GraphQuestionView_.build(graphQuestion(cases[c][0]), null, report, context, null);
            AlphaDischargeGraph graph = (AlphaDischargeGraph) questionView.findViewById(ids[c]);
            assertEquals(View.VISIBLE, graph.getVisibility());
            assertTrue(graph.hasAChart());

            // Two batteries reported voltages: two series, a point a record, minutes apart.
            XYSeriesCollection curves = graph.m_chart.getXYPlot().getDataset(0);
            assertEquals(2, curves.getSeriesCount());
            XYSeries a1 = curves.getSeries(0);
            assertEquals("A1", a1.getKey());
            assertEquals(RECORDS, a1.getItemCount());
            int minutes = Integer.parseInt(cases[c][1]);
            // The last x value is (RECORDS - 1) times the spacing: 39 for the self test and 78 for
            // the outage.
            assertEquals((RECORDS - 1) * minutes, a1.getX(RECORDS - 1), 1e-9);
            // The voltages fall over time, so the first y value must be above the last one.
            assertTrue(a1.getY(0) > a1.getY(RECORDS - 1));

            // Drawn, the plot's middle holds the curves' pixels, not only background.
            int width = 800, height = 500;
            // Exact measure specs followed by layout give the view a fixed 800 by 500 size before
            // it is drawn into the bitmap of the same size.
            graph.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            graph.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            graph.draw(new Canvas(bitmap));
            int coloured = 0;
            // Scans only the central region, x from 200 to 599 and y from 125 to 374, which is 400
            // by 250 pixels.
            for (int x = width / 4; x < width * 3 / 4; x++) {
                for (int y = height / 4; y < height * 3 / 4; y++) {
                    int pixel = bitmap.getPixel(x, y);
                    // A pixel counts when its channels differ. White, black and every grey have
                    // equal red, green and blue, so they never count.
                    if (Color.red(pixel) != Color.green(pixel) || Color.green(pixel) != Color.blue(pixel))
                        coloured++;
                }
            }
            // Requires more than width / 4, that is at least 201 coloured pixels in the scanned
            // region.
            assertTrue("curve pixels: " + coloured, coloured > width / 4);
        }
    }

    @Test
    public void aClearedGraphWaitsForTheNextReportsAnswersAndHearsThemWhenAttachedAgain() {
        View questionView = GraphQuestionView_.build(graphQuestion("most_recent_self_test"), null, reportWithDischarges(), context, null);
        AlphaDischargeGraph graph = (AlphaDischargeGraph) questionView.findViewById(R.id.selfTestGraphView);
        // The first report has every discharge answer, including the temperature, so a chart
        // exists before the switch.
        assertTrue(graph.hasAChart());

        // The next report has no temperature yet: no chart until it comes.
        ReportViewModel next = new ReportViewModel(context);
        next.setModel(new Report());
        next.setAnswer("DischargeSelfTest", dischargeRows(12.6), true);
        next.setAnswer("DischargeSelfTestDate", "2024-04-01, 10:00:00", true);
        next.setAnswer("DischargeSelfTestMinutesBetweenRecords", "1", true);
        next.setAnswer("OutputCurrent1", "10.0", true);
        // The graph is cleared of its self-test data before it is given the next report.
        graph.clear("DischargeSelfTest");
        graph.setReport(next);
        // The next report has no DischargeSelfTestTemperature, so the graph holds no chart yet.
        assertFalse(graph.hasAChart());

        // Shown, swiped away and shown again, the graph still hears the temperature come in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting the content view three times attaches the question view, detaches it and
        // attaches it again. The answer set afterwards must still reach the graph.
        activity.setContentView(questionView);
        activity.setContentView(new View(activity));
        activity.setContentView(questionView);
        next.setAnswer("DischargeSelfTestTemperature", "70.0", true);
        // Idles the main looper so that work queued by the answer change runs before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(graph.hasAChart());
    }

    @Test
    public void exponentialWeightFavoursNearPointsAndDropsOutliers() {
        // Window of three around 12.0, coefficient 0.5: weights 0.5, 1, 0.5.
        ExponentialWeight weight = new ExponentialWeight(12.0, -1, 0.5, 0.5);
        // With the window of three in the comment above, this point at offset -1 gets weight 0.5
        // and the centre gets 1.
        weight.weightAndAddPoint(11.8);
        weight.weightAndAddPoint(12.0);
        // 13.0 is over the 0.5 limit from the centre, so it counts as 12.0.
        weight.weightAndAddPoint(13.0);
        // Denominator 0.5 + 1 + 0.5 = 2.0. Numerator 5.9 + 12.0 + 6.0 = 23.9, giving a mean of
        // 11.95, below 12.0 because the outlier was replaced by the centre value.
        assertEquals(2.0, weight.getDenominator(), 1e-9);
        assertEquals((0.5 * 11.8 + 12.0 + 0.5 * 12.0) / 2.0, weight.getNumerator() / weight.getDenominator(), 1e-9);
    }
}
