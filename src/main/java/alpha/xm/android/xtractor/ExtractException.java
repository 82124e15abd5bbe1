/*
 * Checked exception for a failed extraction. Only the message constructor can be called from
 * outside this class, so callers supply a message and no cause.
 */
package alpha.xm.android.xtractor;

public class ExtractException extends Exception
{

    private ExtractException()
    {
    }

    ExtractException(String message)
    {
        super(message);
    }

    private ExtractException(String message, Throwable cause)
    {
        super(message, cause);
    }

    private ExtractException(Throwable cause)
    {
        super(cause);
    }
}
