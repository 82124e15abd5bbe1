package alpha.xm.android.report;

import alpha.xm.android.XTBaseModel;

/**
 * A parameter of a PDF script action, kept as text; XMReportFactory parses numbers from it.
 */
public class ActionParam extends XTBaseModel {
    String value;

    public String getValue() {
        return value;
    }
}
