package alpha.xm.android.questionViews;

import alpha.xm.android.report.BatteryInfo;

/**
 * Listener used by the battery string row.
 */
public interface IBatteryStringRowListener {

    /**
     * Called when a value is updated.
     * @param batteryInfo the battery the value belongs to
     * @param valueKey the answer key of the updated value, e.g. "BattA1Date" for battery A1
     */
    public void onValueUpdated(BatteryInfo batteryInfo, String valueKey);
}
