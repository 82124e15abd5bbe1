/*
 * Error outcomes of a transponder connection attempt, including NoError.
 */
package alpha.xm.android.transponder;

public enum ConnectionError {
    NoError,
    WebpageError,
    NoXmDetected,
    AutoDetectTimeout,
    FailedToConnectToIp,
    UnknownTransponder,
    AlertedNoPS1Link
}
