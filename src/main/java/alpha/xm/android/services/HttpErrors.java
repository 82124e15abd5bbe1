/*
 * Lists a no-error state plus four constants named after exception types.
 */
package alpha.xm.android.services;

enum HttpErrors
{
    NO_ERROR,
    ConnectTimeoutException,
    SocketTimeoutException,
    ClientProtocolException,
    IOException
}
