/*
 * Builds an Idh3Extractor from a Context and wires the root context, logger and broadcast manager.
 * rebind reruns init_, which leaves detectUri alone, so a root URL set earlier survives.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.XTractorBroadcastManager_;

import android.content.Context;

public final class Idh3Extractor_
        extends Idh3Extractor {

    private Context context_;

    private Idh3Extractor_(Context context) {
        context_ = context;
        init_();
    }

    public static Idh3Extractor_ getInstance_(Context context) {
        return new Idh3Extractor_(context);
    }

    private void init_() {

        rootContext = context_;
        alphaLogger = AlphaLogger_.getInstance_(context_);
        broadcastManager = XTractorBroadcastManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
