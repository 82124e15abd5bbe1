/*
 * Simple XML root that extends the battery info record with a single alarm element, which is read
 * and written through its getter and setter.
 */
package alpha.xm.android.transponder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
@SuppressWarnings("unused")
public class BatteryDiscreteData extends BatteryInfoData {
    @SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
    @Element
    private BatteryAlarm alarm;

    public BatteryAlarm getAlarm() {
        return alarm;
    }

    public void setAlarm(BatteryAlarm value) {
        alarm = value;
    }
}
