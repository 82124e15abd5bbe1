/*
 * Creates DemoExtractor instances with their context and beans wired in. getInstance_ returns a
 * new instance on each call. init_ sets rootContext and fetches the broadcast manager and logger
 * for the current context.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.XTractorBroadcastManager_;

import android.content.Context;

public final class DemoExtractor_
        extends DemoExtractor {

    private Context context_;

    private DemoExtractor_(Context context) {
        context_ = context;
        init_();
    }

    public static DemoExtractor_ getInstance_(Context context) {
        return new DemoExtractor_(context);
    }

    private void init_() {
        rootContext = context_;
        broadcastManager = XTractorBroadcastManager_.getInstance_(context_);
        alphaLogger = AlphaLogger_.getInstance_(context_);
    }

    /**
     * Replaces the context and runs init_ again, so rootContext and both beans are fetched anew
     * for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
