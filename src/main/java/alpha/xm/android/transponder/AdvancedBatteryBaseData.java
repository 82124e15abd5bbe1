/*
 * Log record that adds a label, serialized by Simple XML as an element, to the inherited index.
 */
package alpha.xm.android.transponder;

import org.simpleframework.xml.Element;

@SuppressWarnings("unused")
public class AdvancedBatteryBaseData extends BaseLogData
{
    @Element
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

}
