package alpha.xm.android.transponder;

/**
 * A labelled battery reading of the battery monitor.
 */
public class BatteryInfoData extends AdvancedBatteryBaseData {
}
