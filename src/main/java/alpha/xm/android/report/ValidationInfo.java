/*
 * Counts from validating one item, with an optional message for failures.
 */
package alpha.xm.android.report;

import java.io.Serializable;

public  class ValidationInfo implements Serializable {
    public int total;
    public int invalidCount;
    public int validCount;
    public int invalidFormatCount;
    public String message;
}
