/*
 * Checked exception that carries only a message and no cause.
 */
package alpha.xm.android.common;

public class SendLogException extends Exception {
	public SendLogException(String error) {
		super(error);
	}
}
