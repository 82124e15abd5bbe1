/*
 * Shows a discharge chart built from report answers: a voltage series, a record timestamp, minutes
 * between records, temperature and one or two load currents. setReport stores a ReportViewModel,
 * and initialize feeds each key from getValueKeys through setValues. setValues parses the answer
 * into a field and, once every required field has left its unset value, asks reportFactory for a
 * chart and displays it. While the view is attached, a local broadcast receiver re-runs initialize
 * whenever one of those keys is extracted again. Static helpers smooth 16-series voltage arrays
 * within an index window or extend them by one point.
 */
package alpha.xm;

import alpha.xm.android.common.XMReportFactory;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.Answer;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.afree.chart.AFreeChart;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;

@EView
public class AlphaDischargeGraph extends GraphView{

	private static final long serialVersionUID = -2006336793299928048L;

	/**
	 * Smoothing treats a neighbour that differs from the centre point by more than this many volts
	 * as an outlier; the median smoother and the exponential weight both receive it.
	 */
	static double OUTLIER_LIMIT = 0.5;
	
	static boolean IS_PLOTTING_RAW_POINTS = false;
	
	/**
	 * The empty string, -1 and negative infinity below mark a value as not yet received; setValues
	 * builds the chart only when none of these markers remain.
	 */
	private String m_timestamp = "";                          
	private int m_minutesBetweenRecords = -1;
	private ArrayList<String> m_voltageData = null;     // voltage arrays; these may come in as comma-separated strings and thus get split
	private double m_temperature = Double.NEGATIVE_INFINITY;                           // parsed from the answer string
	private double m_totalLoad = Double.NEGATIVE_INFINITY;
	private double m_load1 = Double.NEGATIVE_INFINITY;
	private double m_load2 = 0;         // optional; defaults to no second load
	private String m_chartTitle = null;
	
	protected double[][] m_vSmoothedVoltageData;
	protected double[][] m_vDifferenceFromMean;
	protected boolean[] m_seriesIsActive;
	AFreeChart m_chart;
	
	/**
	 * Set once a chart has been built and reset by clear; hasAChart reports it.
	 */
	private boolean m_hasAChart = false;
	
    /**
     * Null until a subclass such as the underscore classes injects it in init_; setValues
     * dereferences it whenever it builds a chart.
     */
    @Bean
    XMReportFactory reportFactory;
	

    /**
     * Source of answers for initialize and getTimeStamp; while it is null, initialize does nothing
     * and getTimeStamp returns an empty string.
     */
    protected ReportViewModel m_reportViewModel;

    public AlphaDischargeGraph(Context context) {
        super(context);
	}

	public AlphaDischargeGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

	public AlphaDischargeGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}
	
	
	public void setTitle(String sTitle){
        m_chartTitle = sTitle;
	}
	
	/**
	 * Calling this again re-reads every key into the current fields, which are not reset first, so
	 * a key whose answer is now missing keeps its earlier value.
	 */
	public void setReport(ReportViewModel rvm){
        m_reportViewModel = rvm;
        initialize();
	}

    /**
     * Registers each time the view is attached, so a view attached again gets updates again. The
     * matching unregister is in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mMessageReceiver, new IntentFilter(XTractorBroadcastManager.QUESTION_VALUE_EXTRACTED));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration on attach, so a detached view stops receiving extraction
        // broadcasts.
        if(getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Keys that initialize reads and that the receiver matches against; it returns null here, so a
     * subclass overrides it before a report is set.
     */
    protected List<String> getValueKeys(){
        return null;
    }

    protected void initialize(){
        if(m_reportViewModel != null){
            // The timestamp is read first from the key picked by isSelfTest; a date key in the
            // loop below can overwrite it.
            m_timestamp = getTimeStamp();
            for(String questionId : this.getValueKeys()){
                // Each call may rebuild the chart: once all required values are in, every later
                // key in the list triggers another build.
                this.setValues(questionId, m_reportViewModel.getAnswer(questionId));
            }
        }
    }
	
	/**
	 * Chooses the date key in getTimeStamp; it is true here, so the self-test date key is read
	 * unless a subclass returns false.
	 */
	protected boolean isSelfTest(){
		return true;
	}
	
	protected String getTimeStamp(){
        if (m_reportViewModel == null)
            return "";
        Answer timeStampAnswer = m_reportViewModel.getAnswer(this.isSelfTest() ?
                "DischargeSelfTestDate" : "DischargeOutageDate");
        // An empty result keeps the chart from being built, since setValues requires a non-empty
        // timestamp.
        return timeStampAnswer != null ? timeStampAnswer.toString() : "";
	}
	
	int getMinutesBetweenRecords(){
        return m_minutesBetweenRecords; 
	}
	
	ArrayList<String> getVoltageData(){
        return m_voltageData; 
	}
	
	String getTitle(){
        return m_chartTitle; 
	}
	
	double getTemperature(){
        return m_temperature; 
	}
	
	/**
	 * Routes one answer to its field by question ID, treating outage and self-test IDs alike, then
	 * tries to build the chart. A null answer or value returns before anything changes; an ID that
	 * matches no branch changes no field but still runs the build check.
	 */
	public void setValues(String questionID, Answer answer) {
        if(answer == null || answer.getValue() == null) return;
	    if(questionID.equals("DischargeOutage") || questionID.equals("DischargeSelfTest")){
            // A string value is split on commas, so "12.1,12.0,11.9" becomes three entries; any
            // other value is cast to ArrayList<String>.
            if(answer.getValue() instanceof String)
                m_voltageData = new ArrayList<String>(Arrays.asList(answer.getValue().toString().split(",")));
            else
                m_voltageData = (ArrayList<String>)answer.getValue();
	    }
	    else if(questionID.equals("DischargeOutageDate") || questionID.equals("DischargeSelfTestDate"))
		    m_timestamp = answer.toString();
	    else if(questionID.equals("DischargeOutageMinutesBetweenRecords") || questionID.equals("DischargeSelfTestMinutesBetweenRecords"))
		    try{m_minutesBetweenRecords = Integer.parseInt(answer.toString());}catch (Exception e) {}		
	    else if (questionID.equals("DischargeOutageTemperature") || questionID.equals("DischargeSelfTestTemperature"))
		    try{m_temperature = Double.parseDouble(answer.toString());}catch (Exception e) {Utilities.println("WARNING (AlphaDischargeGraph): Error parsing temperature: " + answer.toString() + ", " + e.getMessage());}		
	    else if (questionID.equals("OutputCurrent1"))
		    try{m_load1 = Double.parseDouble(answer.toString());}catch (Exception e) {Utilities.println("WARNING (AlphaDischargeGraph): Error parsing load1: " + answer.toString() + ", " + e.getMessage());}		
	    else if (questionID.equals("OutputCurrent2"))
		    try{m_load2 = Double.parseDouble(answer.toString());}catch (Exception e) {Utilities.println("WARNING (AlphaDischargeGraph): Error parsing load2: " + answer.toString() + ", " + e.getMessage());}		        		
	    
	    // Voltage data, timestamp, interval, temperature and load1 must all be set; load2 is
	    // optional and adds 0 when absent.
	    if(m_voltageData != null && !Utilities.isNullOrEmptyString(m_timestamp) && m_minutesBetweenRecords != -1 && m_temperature > Double.NEGATIVE_INFINITY && m_load1 > Double.NEGATIVE_INFINITY){
		    // For example, load1 3.5 with no load2 gives a total of 3.5; with load2 1.5 it gives
		    // 5.0.
		    m_totalLoad = m_load1 + m_load2;
		    Utilities.println("Updating discharge graph for timestamp: " + m_timestamp);
		    // The profile is keyed by the chart title and spans chart creation, installation and
		    // repaint.
		    Utilities.startProfile(m_chartTitle);
            m_chart = reportFactory.createDischargeChart(m_chartTitle, m_voltageData, m_minutesBetweenRecords, m_timestamp, m_temperature, m_totalLoad);
		    m_hasAChart = true;
            setChart(m_chart);
            repaint();
            Utilities.endProfile(m_chartTitle);
		}
	}
	
	/**
	 * Resets every input to its unset marker, so the next setValues calls must supply all required
	 * values again before a chart is built; it does not call setChart, so the view keeps the chart
	 * it already has.
	 */
	public void clear(String questionID) {
		valuesUpdated(questionID, null);
		m_hasAChart = false;
		m_voltageData = null;
		m_timestamp = "";
		m_minutesBetweenRecords = -1;
		m_temperature = Double.NEGATIVE_INFINITY;
		m_load1 = Double.NEGATIVE_INFINITY;
		m_load2 = 0;
		m_totalLoad = Double.NEGATIVE_INFINITY;
	}

    /**
     * Empty here; clear calls it with a null key list.
     */
    public void valuesUpdated(String questionID, ArrayList<String> updatedOrRemovedKey) {}
	public void setAutomaticOrManual(String questionID, boolean isClearedAutomatically) {}
	/**
	 * Logs and returns null; the method below only logs.
	 */
	public String showAsInvalid(String message) {Utilities.println("AlphaDischargeGraph show as invalid... is this supposed to ever happen?"); return null;}
	public void showAsRequired(boolean isRequired) {Utilities.println("AlphaDischargeGraph show as required... is this supposed to ever happen?");}
	
	boolean hasAChart(){ return m_hasAChart; }

    /**
     * Copies the raw points before the smoothing window unchanged.
     * @param vSmoothed
     * @param voltageData
     * @param seriesIsActive
     * @param indexToStartSmoothing
     */
    private static void fillStart(double[][] vSmoothed, double[][] voltageData, boolean[] seriesIsActive, int indexToStartSmoothing) {
        // Precondition: seriesIsActive and voltageData cover 16 series, and each active row holds
        // at least indexToStartSmoothing points. Inactive series are skipped and keep the array
        // default of 0.
        for (int i = 0; i < indexToStartSmoothing; i++) {
            for (int iBatt = 0; iBatt < 16; iBatt++) {
                if (!seriesIsActive[iBatt])
                    continue;
                vSmoothed[iBatt][i] = voltageData[iBatt][i];
            }
        }
    }

    /**
     * Copies raw points from indexToStopSmoothing up to numPoints, mirroring fillStart; when
     * indexToStopSmoothing is at or past numPoints, nothing is copied.
     */
    private static void fillEnd(double[][] vSmoothed, double[][] voltageData, boolean[] seriesIsActive, int indexToStopSmoothing, int numPoints) {
        for (int i = indexToStopSmoothing; i < numPoints; i++) {
            for (int iBatt = 0; iBatt < 16; iBatt++) {
                if (!seriesIsActive[iBatt])
                    continue;
                vSmoothed[iBatt][i] = voltageData[iBatt][i];
            }
        }
    }

    /**
     * Replaces each point in [indexToStartSmoothing, indexToStopSmoothing) of every active series
     * with the median of its neighbours, after outliers are replaced by the centre value. The
     * result is a new array; points before and after the window are raw copies.
     */
    private static double[][] smoothMovingMedian(double[][] voltageData, boolean[] seriesIsActive, int numPoints, int numNeighbors,
                                                 int indexToStartSmoothing, int indexToStopSmoothing, boolean easeEnds) {
        double[][] vMovingMedian = new double[16][numPoints];
        fillStart(vMovingMedian, voltageData, seriesIsActive, Math.min(numPoints, indexToStartSmoothing));
        // Bounds are clamped to the data, so a negative start or an end past numPoints is cut
        // back.
        for (int i = Math.max(0, indexToStartSmoothing); i < Math.min(numPoints, indexToStopSmoothing); i++) {
            // Only the right side limits the window. For numPoints 10, numNeighbors 3 and i 8, the
            // window shrinks to 7..9, and at the last point it holds just the point itself; near
            // the start the full width stays and easeEnds decides what fills out-of-range slots.
            int numNeighborsCorrected = Math.min(numNeighbors, numPoints - 1 - i); // end weighting (fewer neighbors near the end)
            for (int iBatt = 0; iBatt < 16; iBatt++) {
                if (!seriesIsActive[iBatt])
                    continue;
                // The array holds the window when easeEnds is true; otherwise the vector gathers
                // only the in-range values.
                Vector<Double> neighbors = new Vector<Double>(2 * numNeighborsCorrected + 1);
                double[] vneighbors = new double[2 * numNeighborsCorrected + 1];
                int iNeighbor = 0;
                for (int n = i - numNeighborsCorrected; n <= i + numNeighborsCorrected; n++) {
                    if (easeEnds) {
                        if (n < 0 || n >= numPoints) {
                            // Out-of-range slots count as the centre value, which pulls the median
                            // toward the raw point near the start of the series.
                            vneighbors[iNeighbor] = voltageData[iBatt][i];
                        } else {
                            double voltage = voltageData[iBatt][n];
                            // For example, a centre of 12.0 and a neighbour of 11.2 differ by 0.8,
                            // over the 0.5 limit, so 11.2 counts as 12.0.
                            if (Math.abs(voltage - voltageData[iBatt][i]) > OUTLIER_LIMIT) {
                                // outliers are replaced by the center value
                                voltage = voltageData[iBatt][i];
                            }
                            vneighbors[iNeighbor] = voltage;
                        }
                    } else {
                        if (n < 0 || n >= numPoints) {
                            // Skipped slots shrink the window, so near the start it can hold an
                            // even number of values.
                            continue;
                        } else {
                            double voltage = voltageData[iBatt][n];
                            if (Math.abs(voltage - voltageData[iBatt][i]) > OUTLIER_LIMIT) {
                                // outliers are replaced by the center value
                                voltage = voltageData[iBatt][i];
                            }
                            neighbors.add(voltage);
                        }
                    }
                    iNeighbor++;
                }
                // Without easeEnds, the collected values replace the fixed-size array, so its
                // length is the number of in-range neighbours.
                if (!easeEnds)
                    vneighbors = neighbors.stream().mapToDouble(Double::doubleValue).toArray();

                // With easeEnds vneighbors holds 2k+1 values, so middle lands on the exact median.
                // For example, [12.1, 11.9, 12.0] sorts to a median of 12.0.
                Arrays.sort(vneighbors);
                int middle = vneighbors.length / 2;
                double median;
                if (vneighbors.length % 2 == 1) {
                    median = vneighbors[middle];

                }
                else {
                    // Even count example: i 1 with two neighbours each side and no easeEnds keeps
                    // indices 0..3; values [11.9, 12.0, 12.1, 12.2] give (12.0 + 12.1) / 2 =
                    // 12.05.
                    median = (vneighbors[middle - 1] + vneighbors[middle]) / 2.0;
                }
                vMovingMedian[iBatt][i] = median;

            }
        }
        // Copy the raw points after the smoothing window.
        fillEnd(vMovingMedian, voltageData, seriesIsActive, indexToStopSmoothing, numPoints);
        return vMovingMedian;
    }

    /**
     * Replaces each windowed point of every active series with the plain mean of the points within
     * numNeighbors on both sides. Unlike the median, the window is not narrowed near the end and
     * no outliers are replaced.
     */
    private static double[][] smoothMovingAverage(double[][] voltageData, boolean[] seriesIsActive, int numPoints, int numNeighbors,
                                                  int indexToStartSmoothing, int indexToStopSmoothing, boolean easeEnds) {
        double[][] vMovingAverage = new double[16][numPoints];
        fillStart(vMovingAverage, voltageData, seriesIsActive, Math.min(numPoints, indexToStartSmoothing));
        for (int i = Math.max(0, indexToStartSmoothing); i < Math.min(numPoints, indexToStopSmoothing); i++) {
            for (int iBatt = 0; iBatt < 16; iBatt++) {
                if (!seriesIsActive[iBatt])
                    continue;
                double sum = 0;
                double count = 0;
                // The centre point is always in range, so count is at least 1 before the division.
                for (int n = i - numNeighbors; n <= i + numNeighbors; n++) {
                    if (easeEnds) {
                        if (n < 0 || n >= numPoints) {
                            // out of range: use the center value
                            count++;
                            sum += voltageData[iBatt][i];

                        } else {
                            count++;
                            double voltage = voltageData[iBatt][n];
                            sum += voltage;
                        }
                    }

                    else {
                        if (n < 0 || n >= numPoints) {
                            continue;
                        } else {
                            count++;
                            double voltage = voltageData[iBatt][n];
                            sum += voltage;
                        }
                    }
                }

                // Example with i 0, one neighbour, and values 12.0 then 11.8: with easeEnds the
                // result is (12.0 + 12.0 + 11.8) / 3, about 11.93; without it, (12.0 + 11.8) / 2 =
                // 11.9.
                vMovingAverage[iBatt][i] = sum / count;
            }
        }
        fillEnd(vMovingAverage, voltageData, seriesIsActive, indexToStopSmoothing, numPoints);
        return vMovingAverage;
    }

    /**
     * Uses the same window and end narrowing as the median smoother, but each point's value comes
     * from an ExponentialWeight built for that point from the centre value, the starting offset
     * -k, weightingCoefficient and OUTLIER_LIMIT. Neighbours are passed in order from i - k to i +
     * k, and the result is the weight's numerator over its denominator.
     */
    private static double[][] smoothMovingAverageExponentialWeights(double[][] voltageData, boolean[] seriesIsActive, int numPoints, int numNeighbors,
                                                  double weightingCoefficient, int indexToStartSmoothing, int indexToStopSmoothing, boolean easeEnds) {
        double[][] vMovingAverage = new double[16][numPoints];
        fillStart(vMovingAverage, voltageData, seriesIsActive, Math.min(numPoints, indexToStartSmoothing));
        int firstPoint = Math.max(0, indexToStartSmoothing);
        int lastPoint = Math.min(numPoints, indexToStopSmoothing);
        for (int i = firstPoint; i < lastPoint; i++) {
            int numNeighborsCorrected = Math.min(numNeighbors, numPoints - 1 - i); // end weighting (fewer neighbors near the end)
            for (int iBatt = 0; iBatt < 16; iBatt++) {
                if (!seriesIsActive[iBatt])
                    continue;
                ExponentialWeight weight = new ExponentialWeight(voltageData[iBatt][i], -numNeighborsCorrected, weightingCoefficient, OUTLIER_LIMIT);

                for (int n = i - numNeighborsCorrected; n <= i + numNeighborsCorrected; n++) {
                    if (easeEnds) {
                        if (n < 0 || n >= numPoints) {
                            // out of range: use the center value
                            weight.weightAndAddPoint(voltageData[iBatt][i]);

                        } else {
                            weight.weightAndAddPoint(voltageData[iBatt][n]);
                        }
                    }

                    else {
                        // Without easeEnds, out-of-range slots are never passed, so the weight
                        // receives fewer points near the start.
                        if (n < 0 || n >= numPoints) {
                            continue;
                        } else {
                            weight.weightAndAddPoint(voltageData[iBatt][n]);
                        }
                    }
                }

                vMovingAverage[iBatt][i] = weight.numerator / weight.denominator;
            }
        }
        fillEnd(vMovingAverage, voltageData, seriesIsActive, indexToStopSmoothing, numPoints);
        return vMovingAverage;
    }

    /**
     * Returns a copy of the active series lengthened by numPointsToExtrapolate, with slot
     * numPoints set from the last three points; any further slots keep the default 0. It needs
     * numPoints of at least 3, since it reads index numPoints - 3.
     */
    private static double[][] extrapolate(double[][] voltageData, boolean[] seriesIsActive, int numPoints, int numPointsToExtrapolate) {
        // Extrapolates one point past the end, assuming the second difference of the last points stays the same.
        double[][] vExtrapolated = new double[16][numPoints + numPointsToExtrapolate];
        for (int i = 0; i < numPoints; i++) {
            for (int iBatt = 0; iBatt < 16; iBatt++) {
                if (!seriesIsActive[iBatt])
                    continue;
                vExtrapolated[iBatt][i] = voltageData[iBatt][i];
            }
        }
        for (int iBatt = 0; iBatt < 16; iBatt++) {
            if (!seriesIsActive[iBatt])
                continue;
            int i = numPoints - 2;
            double slopeEnd = getSlope(voltageData[iBatt][i], voltageData[iBatt][i + 1], 1.0);
            double slopeEndMinus1 = getSlope(voltageData[iBatt][i - 1], voltageData[iBatt][i], 1.0);
            // Example: last values 12.0, 11.9 and 11.7 give slopes of -0.1 and -0.2, so the next
            // slope is -0.2 + (-0.2 - -0.1) = -0.3.
            double slopeEndPlus1 = slopeEnd + (slopeEnd - slopeEndMinus1);

            // Force the extrapolated slope to be non-positive.
            slopeEndPlus1 = Math.min(slopeEndPlus1, -slopeEndPlus1);
            // The adjusted slope is minus its absolute value, so a projected +0.1 becomes -0.1; in
            // the example the new point is 11.7 - 0.3 = 11.4.
            vExtrapolated[iBatt][numPoints] = voltageData[iBatt][i + 1] + slopeEndPlus1;
        }
        return vExtrapolated;
    }

    /**
     * Callers pass deltaX 1.0, so this is the difference between consecutive points.
     */
    private static double getSlope(double v0, double v1, double deltaX) {
        return (v1 - v0)/deltaX;
    }

    /**
     * The "question_name" extra picks the key; names outside getValueKeys, including a missing
     * extra, are ignored, and a match re-reads all keys from the report, not just the changed one.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // if it's one of the values we extract, re-extract our graph values...
            String questionName = intent.getStringExtra("question_name");
            if(AlphaDischargeGraph.this.getValueKeys().contains(questionName))
                initialize();
        }
    };
}
