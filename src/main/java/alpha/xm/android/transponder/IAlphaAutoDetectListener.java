/*
 * Callbacks for an auto-detect run: start, each detected transponder, end status.
 */
package alpha.xm.android.transponder;

public interface IAlphaAutoDetectListener {
    void onBeginAutoDetect();
    void onDetected(TransponderInfo<?> info);
    void onEndAutoDetect(ConnectionStatus connectionStatus);
}
