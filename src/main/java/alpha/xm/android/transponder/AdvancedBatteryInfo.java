package alpha.xm.android.transponder;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The battery monitor's discharge log page, as XtractCIB reads it once decrypted.
 */
@Root
@SuppressWarnings("unused")
public class AdvancedBatteryInfo {
    @ElementList(name = "discharge_logs", entry = "discharge_log")
    private List<DischargeLog> discharges;

    public List<DischargeLog> getDischarges() {
        return discharges;
    }
}
