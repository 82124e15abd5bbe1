/*
 * Sets up the discharge graph for outage data: each constructor sets the chart title from the
 * DischargeOutage string resource, and getValueKeys lists the outage voltage, date, interval and
 * temperature keys plus both output currents. isSelfTest keeps the base value, so getTimeStamp
 * reads the self-test date key before the key loop can set the timestamp from DischargeOutageDate.
 */
package alpha.xm;

import alpha.xm.android.R;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EView;

@EView
public class AlphaOutageGraph extends AlphaDischargeGraph{

	private static final long serialVersionUID = -2188631795294855099L;
	
	private final int NUM_MINUTES_TO_CHANGE_DISCHARGE_COLOR = 3;

	public AlphaOutageGraph(Context context) {
        super(context);
        setTitle(getContext().getString(R.string.DischargeOutage));
	}

	public AlphaOutageGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(getContext().getString(R.string.DischargeOutage));
    }

	public AlphaOutageGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTitle(getContext().getString(R.string.DischargeOutage));
    }

    @Override
    protected List<String> getValueKeys(){
        // DischargeOutagePointOfJustBeforeEOD matches no branch in setValues, so it changes no
        // field, but a broadcast for it still triggers a full re-read.
        return Arrays.asList(
                new String[]{
                        "DischargeOutage",
                        "DischargeOutageDate",
                        "DischargeOutageMinutesBetweenRecords",
                        "DischargeOutageTemperature",
                        "DischargeOutagePointOfJustBeforeEOD",
                        "OutputCurrent1",
                        "OutputCurrent2"});
    }

}
