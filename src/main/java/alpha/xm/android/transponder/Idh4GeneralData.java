/*
 * Wraps a map of already parsed values together with the raw CSV text they came from, and both are
 * stored exactly as given. Reading getters look up fixed keys through getStringValue. That method
 * gives "" only when the map itself is null, and gives null for a missing key. Alarms and
 * batteries read the map directly, so they need a non-null map. Batteries are collected by the
 * same sixteen-key probe that Idh3GeneralData uses.
 */
package alpha.xm.android.transponder;

import alpha.xm.android.report.Alarm;
import alpha.xm.android.report.BatteryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Idh4GeneralData extends IdhBaseGeneralData {

    public static final String PS_MAJOR_ALARM = "Major Alarm";
    public static final String PS_MINOR_ALARM = "Minor Alarm";
    String rawCsvStringContents;
    HashMap<String, String> parsedValues;
    String[] batteryString = { "A", "B", "C", "D"};

    public Idh4GeneralData(String rawContents, HashMap<String, String> values) {
        this.rawCsvStringContents = rawContents;
        // The caller's map is kept as it is, so changes made to it later show up in every getter.
        this.parsedValues = values;
    }

    private String getStringValue(String key) {
        // For a non-null map the result is the stored value, which is null for a key that is
        // absent.
        return (parsedValues == null) ? "" : parsedValues.get(key);
    }

    @Override
    public String getTransponderModelName() {
        return getStringValue("TransponderType");
    }

    @Override
    public String getPowerSupplyModelName() {
        return getStringValue("PSMakeModel");
    }

    @Override
    public String getOutputCurrent() {
        return getStringValue("OutputCurrent1");
    }

    @Override
    public String getOutputVoltage() {
        return getStringValue("OutputVoltage");
    }

    @Override
    public String getTxPower() {
        return getStringValue("TxPower");
    }

    @Override
    public String getRxPower() {
        return getStringValue("RxPower");
    }

    @Override
    public String getSnr() {
        return getStringValue("SNR");
    }

    /**
     * Both Alarm1 and Alarm2 must be present. Only the text "ok" (any case) counts as no alarm
     * here, so an empty value or "noAlarm" still produces an alarm.
     */
    @Override
    public List<Alarm> getAlarms() {

        ArrayList<Alarm> alarms = new ArrayList<>();
        String majorAlarmString = parsedValues.get("Alarm1");
        if (!majorAlarmString.equalsIgnoreCase("ok")) {
            alarms.add(new Alarm(majorAlarmString, Alarm.Severity.Major, "", false));
        }
        String minorAlarmString = parsedValues.get("Alarm2");
        if (!minorAlarmString.equalsIgnoreCase("ok")) {
            alarms.add(new Alarm(minorAlarmString, Alarm.Severity.Minor, "", false));
        }


        return alarms;
    }

    @Override
    public List<BatteryInfo> getBatteries() {
        ArrayList<BatteryInfo> batteryInfos = new ArrayList<>();

        // This probes "BattA1VNoLoad" through "BattD4VNoLoad" in the order A1 to A4, then B1, and
        // so on, skipping any key whose value is missing or empty.
        for (String battString : batteryString) {
            for (int i = 1; i <= 4; i++) {
                String stringName = String.format("%s%d", battString, i);
                String battKey = String.format("Batt%sVNoLoad", stringName);
                String voltageString = parsedValues.get(battKey);
                if (voltageString != null && !voltageString.isEmpty()) {
                    BatteryInfo batteryInfo = BatteryInfo.create(stringName, null, true);
                    // A voltage that is not numeric makes parseFloat throw NumberFormatException.
                    batteryInfo.setvNoLoad(Float.parseFloat(voltageString));
                    batteryInfos.add(batteryInfo);
                }
            }
        }
        return batteryInfos;
    }

    @Override
    public HashMap<String, String> getParsedValues() {
        return parsedValues;
    }
}
