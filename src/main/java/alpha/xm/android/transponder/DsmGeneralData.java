/*
 * Implements the transponder readings for data that Gson deserializes into fourteen named DsmData
 * sections. Scalar readings come from getRawValue, which searches a section's DivValues list for a
 * fixed id such as "PS_Model_2". Two exceptions are the RF power values, which are read by
 * position from the Communication section's RF threshold list. Alarms and batteries are built by
 * scanning the PS and Battery sections for ids that contain marker strings. A missing section or a
 * missing match yields "" or an empty list. The power supply type comes from GeneralBaseData,
 * which works from getPowerSupplyModelName.
 */
package alpha.xm.android.transponder;

import alpha.xm.android.report.Alarm;
import alpha.xm.android.report.BatteryInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DsmGeneralData extends GeneralBaseData {
    /**
     * The trailing space is part of the marker, so it is removed along with the marker when
     * getBatteries builds a battery name.
     */
    public static final String BTTRY_STRING = "Bttry_String ";
    public static final String PS_MINOR_ALARM = "PS_Minor Alarm";
    public static final String PS_MAJOR_ALARM = "PS_Major Alarm";
    /**
     * GeneralBaseData.isAlarm also uses this value to decide that a value is not an alarm.
     */
    public static final String OK = "OK";
    @Expose
    @SerializedName("IOConfig")
    private
    DsmData iOConfig;
    @Expose
    @SerializedName("Settings")
    private
    DsmData settings;
    @Expose
    @SerializedName("Battery")
    private
    DsmData battery;
    @Expose
    @SerializedName("PS")
    private
    DsmData powerSupply;
    @Expose
    @SerializedName("Communication")
    private
    DsmData communication;
    @Expose
    @SerializedName("Generator")
    private
    DsmData generator;
    @Expose
    @SerializedName("NETWORK")
    private
    DsmData network;
    @Expose
    @SerializedName("SNMP")
    private
    DsmData snmp;
    @Expose
    @SerializedName("DOCSIS")
    private
    DsmData docsis;
    @Expose
    @SerializedName("AppsUtility")
    private
    DsmData appsUtility;

    @Expose
    @SerializedName("AlphaApps")
    private
    DsmData alphaApps;

    @Expose
    @SerializedName("MISCELLANEOUS")
    private
    DsmData miscellaneous;
    @Expose
    @SerializedName("AdvPowerSupply")
    private
    DsmData advPowerSupply;
    @Expose
    @SerializedName("AdvPowerSupplyHwFw")
    private
    DsmData advPowerSupplyHwFw;

    /**
     * These ids are matched ignoring case against ConfigValue ids in the Communication or PS
     * sections.
     */
    String KEY_SNR = "Comm_SNR (RxMER)_1";
    String KEY_TRANS_MODEL = "Comm_Transponder Model_1";
    String KEY_PS_MODEL = "PS_Model_2";
    String KEY_PS_OUTPUT_CURRENT = "PS_Output 1 Current (A)_2";
    String KEY_PS_OUTPUT_VOLTAGE = "PS_Output Voltage (V)_2";

    public DsmData getBattery() {
        return battery;
    }

    public void setBattery(DsmData battery) {
        this.battery = battery;
    }

    public DsmData getCommunication() {
        return communication;
    }

    public void setCommunication(DsmData communication) {
        this.communication = communication;
    }

    public DsmData getGenerator() {
        return generator;
    }

    public void setGenerator(DsmData generator) {
        this.generator = generator;
    }

    public DsmData getIOConfig() {
        return iOConfig;
    }

    public void setIOConfig(DsmData iOConfig) {
        this.iOConfig = iOConfig;
    }

    public DsmData getPowerSupply() {
        return powerSupply;
    }

    public void setPowerSupply(DsmData powerSupply) {
        this.powerSupply = powerSupply;
    }

    public DsmData getNetwork() {
        return network;
    }

    public void setNetwork(DsmData network) {
        this.network = network;
    }

    public DsmData getSettings() {
        return settings;
    }

    public void setSettings(DsmData settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        // The output includes every section as well as the key fields.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares all fourteen sections and the key strings, so two objects are equal
        // only if every section matches.
        return EqualsBuilder.reflectionEquals(this, other);
    }

    public String getTransponderModelName() {
        return getRawValue(KEY_TRANS_MODEL, communication);
    }

    public String getPowerSupplyModelName() {
        return getRawValue(KEY_PS_MODEL, powerSupply);
    }

    public String getOutputCurrent() {
        return getRawValue(KEY_PS_OUTPUT_CURRENT, powerSupply);
    }

    public String getOutputVoltage() {
        return getRawValue(KEY_PS_OUTPUT_VOLTAGE, powerSupply);
    }

    public String getTxPower() {
        // Takes the first RF threshold value, or "" when the Communication section or its
        // threshold list is missing or empty.
        return communication != null && communication.getRFThresholds() != null && communication.getRFThresholds().size() > 0 ? communication.getRFThresholds().get(0).getValue() : "";
    }

    public String getRxPower() {
        // Takes the seventh RF threshold value, which needs at least seven entries; otherwise the
        // result is "".
        return communication != null && communication.getRFThresholds() != null && communication.getRFThresholds().size() > 6 ? communication.getRFThresholds().get(6).getValue() : "";
    }

    public String getSnr() {
        return getRawValue(KEY_SNR, communication);
    }

    /**
     * Returns the value of the first entry whose id equals lookupKey ignoring case, and "" for a
     * null section, a null list or no match. Callers never receive null from this method, although
     * a matching entry can still hold a null value.
     */
    protected String getRawValue(String lookupKey, DsmData collection) {
        if (collection == null || collection.getConfigValues() == null) {
            return "";
        }
        for (ConfigValue configValue :
                collection.getConfigValues()) {
            if (configValue.getId().equalsIgnoreCase(lookupKey)) {
                return configValue.getValue();
            }
        }
        return "";
    }

    public DsmData getAppsUtility() {
        return appsUtility;
    }

    public void setAppsUtility(DsmData appsUtility) {
        this.appsUtility = appsUtility;
    }

    public DsmData getDocsis() {
        return docsis;
    }

    public void setDocsis(DsmData docsis) {
        this.docsis = docsis;
    }

    public DsmData getSnmp() {
        return snmp;
    }

    public void setSnmp(DsmData snmp) {
        this.snmp = snmp;
    }

    public DsmData getMiscellaneous() {
        return miscellaneous;
    }

    public void setMiscellaneous(DsmData miscellaneous) {
        this.miscellaneous = miscellaneous;
    }

    public DsmData getAdvPowerSupply() {
        return advPowerSupply;
    }

    public void setAdvPowerSupply(DsmData advPowerSupply) {
        this.advPowerSupply = advPowerSupply;
    }

    public DsmData getAlphaApps() {
        return alphaApps;
    }

    public void setAlphaApps(DsmData alphaApps) {
        this.alphaApps = alphaApps;
    }


    public DsmData getAdvPowerSupplyHwFw() {
        return advPowerSupplyHwFw;
    }

    public void setAdvPowerSupplyHwFw(DsmData advPowerSupplyHwFw) {
        this.advPowerSupplyHwFw = advPowerSupplyHwFw;
    }

    /**
     * Each PS entry whose id contains a major or minor marker becomes an alarm, and the entry's
     * value becomes the alarm text. For example, an id "PS_Major Alarm_2" with the value
     * "Overload" gives a Major alarm, while the same id with the value "ok" gives none. Alarms are
     * added in the order of the list.
     */
    public List<Alarm> getAlarms() {
        ArrayList<Alarm> alarms = new ArrayList<>();
        DsmData powerSupply = getPowerSupply();
        if (powerSupply == null || powerSupply.getConfigValues() == null) {
            return alarms;
        }
        for (ConfigValue configValue : powerSupply.getConfigValues()) {
            String id = configValue.getId();
            Alarm.Severity currentSeverity = Alarm.Severity.Major;
            // The major marker is tested first, so an id that contains both markers counts as
            // Major.
            if (id.contains(PS_MAJOR_ALARM)) {
                currentSeverity = Alarm.Severity.Major;
            } else if (id.contains(PS_MINOR_ALARM)) {
                currentSeverity = Alarm.Severity.Minor;
            } else {
                // Entries that carry neither marker are skipped entirely.
                continue;
            }
            // isAlarm rejects null, empty, "OK" and "noAlarm" (ignoring case), so only active
            // alarms are reported.
            if (configValue != null && isAlarm(configValue.getValue())) {
                Alarm newAlarm = new Alarm(configValue.getValue(), currentSeverity, "", false);
                alarms.add(newAlarm);
            }

        }
        return alarms;
    }

    /**
     * Builds one BatteryInfo for each Battery entry whose id contains "Bttry_String ", with the
     * entry's value stored as the no-load voltage.
     */
    public List<BatteryInfo> getBatteries() {
        ArrayList<BatteryInfo> batteryInfos = new ArrayList<>();
        DsmData battery = getBattery();
        if (battery == null || battery.getConfigValues() == null) {
            return batteryInfos;
        }
        for (ConfigValue configValue : battery.getConfigValues()) {
            String id = configValue.getId();
            if (id.contains(BTTRY_STRING)) {
                // The name is the id with the marker and every underscore removed, for example
                // "Bttry_String A_1" becomes "A1".
                BatteryInfo batteryInfo = BatteryInfo.create(id.replace(BTTRY_STRING, "").replace("_",""), null, true);
                // A value that is not numeric makes parseFloat throw NumberFormatException, which
                // aborts the whole list.
                batteryInfo.setvNoLoad(Float.parseFloat(configValue.getValue()));
                batteryInfos.add(batteryInfo);

            }
        }
        return batteryInfos;
    }
}
