package alpha.xm.android.transponder;

/**
 * The alarm the battery monitor gives a discrete battery reading.
 */
public class BatteryAlarm {
}
