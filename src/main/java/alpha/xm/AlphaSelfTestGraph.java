/*
 * Sets up the discharge graph for self-test data: each constructor sets the title from the
 * DischargeSelfTest string resource. getValueKeys lists the self-test voltage, date, interval and
 * temperature keys plus both output currents, and setValues handles every one of them.
 */
package alpha.xm;

import alpha.xm.android.R;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EView;

@EView
public class AlphaSelfTestGraph extends AlphaDischargeGraph{
	
	private static final long serialVersionUID = -2188631795294855099L;

	public AlphaSelfTestGraph(Context context) {
        super(context);
        setTitle(getContext().getString(R.string.DischargeSelfTest));
	}

	public AlphaSelfTestGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(getContext().getString(R.string.DischargeSelfTest));
	}

	public AlphaSelfTestGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setTitle(getContext().getString(R.string.DischargeSelfTest));
	}
	
	/**
	 * Returns true like the base class, so getTimeStamp reads DischargeSelfTestDate, the same date
	 * key listed below.
	 */
	@Override
	protected boolean isSelfTest(){ return true; }
	
	@Override
	protected List<String> getValueKeys(){
		return Arrays.asList(
				new String[]{
                        "DischargeSelfTest",
                        "DischargeSelfTestDate",
                        "DischargeSelfTestMinutesBetweenRecords",
                        "DischargeSelfTestTemperature",
                        "OutputCurrent1",
                        "OutputCurrent2"});
	}

}
