/*
 * Read-only view of one transponder's readings: model names, output current and voltage, RF
 * values, alarms, batteries and power supply type.
 */
package alpha.xm.android.transponder;

import alpha.xm.android.report.Alarm;
import alpha.xm.android.report.BatteryInfo;

import java.util.List;

public interface ITransponderData  {
    String getTransponderModelName();
    String getPowerSupplyModelName();
    String getOutputCurrent();
    String getOutputVoltage();
    String getTxPower();
    String getRxPower();
    String getSnr();
    List<Alarm> getAlarms();
    List<BatteryInfo> getBatteries();
    PowerSupplyType getPowerSupplyType();
}
