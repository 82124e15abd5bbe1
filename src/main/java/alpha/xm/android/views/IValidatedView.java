/*
 * Lets a view check its own answers and report the result as a ValidationInfo.
 */
package alpha.xm.android.views;

import alpha.xm.android.report.ValidationInfo;

public interface IValidatedView {
    ValidationInfo validate();
}
