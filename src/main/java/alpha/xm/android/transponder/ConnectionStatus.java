/*
 * Connection states, handed to auto-detect listeners when detection ends.
 */
package alpha.xm.android.transponder;

public enum ConnectionStatus {
    NeverConnected,
    NotConnected,
    NewTransponderConnected,
    TransponderConnected
}
