/*
 * Shared base for the transponder data classes, supplying the alarm test and the power supply
 * classification. The power supply type is derived from whatever getPowerSupplyModelName returns
 * in the concrete subclass. The other ITransponderData methods are left for subclasses to
 * implement.
 */
package alpha.xm.android.transponder;

import java.io.Serializable;

public abstract class GeneralBaseData implements Serializable, ITransponderData {
    /**
     * A value counts as an alarm only when it is non-null, non-empty, and neither "OK" nor
     * "noAlarm" ignoring case.
     */
    public boolean isAlarm(String value) {
        return value != null && !value.isEmpty() && !value.equalsIgnoreCase(DsmGeneralData.OK) && !value.equalsIgnoreCase("noAlarm");
    }
    @Override
    public PowerSupplyType getPowerSupplyType() {
        PowerSupplyType powerSupplyType = PowerSupplyType.Unknown;
        String powerSupplyString = getPowerSupplyModelName();
        if(powerSupplyString != null) {
            // The tests run from most to least specific, because "xm3" and "xm2" both contain
            // "xm". For example, "ALPHA/XM3-918-HP" reaches the XM3 branch before the XM1 test.
            // Any name that contains "300" is classed first, so it never falls through to the XM2
            // or XM1 tests.
            if(powerSupplyString.toLowerCase().contains("300")) {
                powerSupplyType = PowerSupplyType.XM2300HP;
            } else if (powerSupplyString.equalsIgnoreCase("ALPHA XM3-HP") || powerSupplyString.toLowerCase().contains("xm3") || powerSupplyString.equalsIgnoreCase("ALPHA/XM3-918-HP")) {
                powerSupplyType = PowerSupplyType.XM3;
            } else if (powerSupplyString.equalsIgnoreCase("ALPHA XM2") || powerSupplyString.equalsIgnoreCase("ALPHA/XM2") || powerSupplyString.toLowerCase().contains("xm2") || powerSupplyString.toLowerCase().contains("xms2")) {
                powerSupplyType = PowerSupplyType.XM2;
            } else if (powerSupplyString.equalsIgnoreCase("ALPHA XM") || powerSupplyString.toLowerCase().contains("xm")) {
                powerSupplyType = PowerSupplyType.XM1;
            } else if (powerSupplyString.contains("GMX")) {
                powerSupplyType = PowerSupplyType.GMX;
            } else if(powerSupplyString.toLowerCase().contains("not set")) {
                powerSupplyType = PowerSupplyType.Unknown;
            }
        }
        return powerSupplyType;
    }
}
