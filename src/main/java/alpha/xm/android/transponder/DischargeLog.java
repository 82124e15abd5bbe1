package alpha.xm.android.transponder;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One record of the battery monitor's discharge log: the record command, its time stamp
 * (yyyy-MM-dd|HH:mm:ss) and the record's values, which alpha.xm.DischargeLog reads.
 */
@Root
@SuppressWarnings("unused")
public class DischargeLog extends BaseLogData {
    @Element
    private String command;

    @Element
    private String dateTime;

    @Element
    private String payload;

    public String getCommand() {
        return command;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getPayload() {
        return payload;
    }
}
