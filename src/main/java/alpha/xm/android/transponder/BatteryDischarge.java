/*
 * Simple XML root that wraps a list of discharge log entries and has no accessors.
 */
package alpha.xm.android.transponder;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
@SuppressWarnings("unused")
public class BatteryDischarge {
    @ElementList
    private List<DischargeLog> discharge_logs;
}
