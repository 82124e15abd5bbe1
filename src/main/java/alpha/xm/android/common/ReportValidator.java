/*
 * Makes the validator library's Form Serializable without adding members.
 */
package alpha.xm.android.common;

import com.throrinstudio.android.common.libs.validator.Form;

import java.io.Serializable;

public class ReportValidator extends Form implements Serializable {

}
