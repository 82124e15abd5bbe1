/*
 * Holds readings as a string map that callers fill key by key through setExtractedValues. Every
 * value is trimmed on the way in. Each reading getter looks up a fixed key and returns null when
 * that key is absent. The transponder model is the only reading that does not use the map, since
 * it is always "IDH3". Alarms pass through the shared isAlarm test. Batteries are collected by
 * probing sixteen generated voltage keys.
 */
package alpha.xm.android.transponder;

import alpha.xm.android.report.Alarm;
import alpha.xm.android.report.BatteryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Idh3GeneralData extends IdhBaseGeneralData {

    String[] batteryString = { "A", "B", "C", "D"};
    /**
     * The map is created in the constructor and is never replaced, so every reading comes from
     * this map.
     */
    HashMap<String, String> extractedValues;
    String BATTERY_FORMAT_STRING = "String %d Battery %d Voltage";

    public Idh3GeneralData() {
        extractedValues = new HashMap<>();
    }

    @Override
    public String getTransponderModelName() {
        return "IDH3";
    }

    @Override
    public String getPowerSupplyModelName() {
        return extractedValues.get("PSMakeModel");
    }

    @Override
    public String getOutputCurrent() {
        return extractedValues.get("OutputCurrent1");
    }

    @Override
    public String getOutputVoltage() {
        return extractedValues.get("OutputVoltage");
    }

    @Override
    public String getTxPower() {
        return extractedValues.get("TxPower");
    }

    @Override
    public String getRxPower() {
        return extractedValues.get("RxPower");
    }

    @Override
    public String getSnr() {
        return extractedValues.get("SNR");
    }

    @Override
    public List<Alarm> getAlarms() {

        // Alarm1 gives a Major alarm and Alarm2 gives a Minor one; an absent key returns null,
        // which isAlarm rejects.
        ArrayList<Alarm> alarms = new ArrayList<>();
        String majorAlarmString = extractedValues.get("Alarm1");
        if (isAlarm(majorAlarmString)) {
            alarms.add(new Alarm(majorAlarmString, Alarm.Severity.Major, "", false));
        }
        String minorAlarmString = extractedValues.get("Alarm2");
        if (isAlarm(minorAlarmString)) {
            alarms.add(new Alarm(minorAlarmString, Alarm.Severity.Minor, "", false));
        }


        return alarms;
    }

    @Override
    public List<BatteryInfo> getBatteries() {
        ArrayList<BatteryInfo> batteryInfos = new ArrayList<>();

        // This probes "BattA1VNoLoad" through "BattD4VNoLoad", four strings times four indexes, in
        // the order A1 to A4, then B1, and so on. Only keys with a non-empty value are added, and
        // a value that is not numeric makes parseFloat throw.
        for (String battString : batteryString) {
            for (int i = 1; i <= 4; i++) {
                String stringName = String.format("%s%d", battString, i);
                String battKey = String.format("Batt%sVNoLoad", stringName);
                String voltageString = extractedValues.get(battKey);
                if (voltageString != null && !voltageString.isEmpty()) {
                    BatteryInfo batteryInfo = BatteryInfo.create(stringName, null, true);
                    batteryInfo.setvNoLoad(Float.parseFloat(voltageString));
                    batteryInfos.add(batteryInfo);
                }
            }
        }
        return batteryInfos;
    }

    /**
     * This returns the same result as a plain get, which is null for a key that is not present.
     */
    public String getExtractedValue(String key) {
        if(extractedValues.containsKey(key)) {
            return extractedValues.get(key);
        }
        return null;
    }

    public void setExtractedValues(String key, String value) {
        // Values are trimmed before they are stored, so " 12.5 " is kept as "12.5"; a null value
        // is stored as null.
        extractedValues.put(key, value != null ? value.trim() : value);
    }

    @Override
    public HashMap<String, String> getParsedValues() {
        // The live map is returned, so any change a caller makes to it also changes what the
        // getters report.
        return this.extractedValues;
    }
}
