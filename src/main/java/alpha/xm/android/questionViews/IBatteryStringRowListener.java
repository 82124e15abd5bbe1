package alpha.xm.android.questionViews;

import alpha.xm.android.report.BatteryInfo;

/**
 * Listener used by the battery string row.
 */
public interface IBatteryStringRowListener {

    /**
     * Called when a value is updated.
     * @param batteryInfo the battery the value belongs to
     * @param answerString the new value
     */
    public void onValueUpdated(BatteryInfo batteryInfo, String answerString);
}
