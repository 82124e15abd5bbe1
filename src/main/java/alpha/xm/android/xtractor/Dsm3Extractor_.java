/*
 * Builds a Dsm3Extractor from an Android Context. getInstance_ returns a new instance on each
 * call, and init_ creates the REST client and wires the root context, logger and broadcast manager
 * from the stored context.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.rest.DsmDataExtractor;
import alpha.xm.android.rest.DsmDataExtractor_;

import android.content.Context;

public final class Dsm3Extractor_
    extends Dsm3Extractor
{

    private Context context_;

    private Dsm3Extractor_(Context context) {
        context_ = context;
        init_();
    }

    public static Dsm3Extractor_ getInstance_(Context context) {
        return new Dsm3Extractor_(context);
    }

    private void init_() {
        dsmDataExtractor = new DsmDataExtractor_();
        rootContext = context_;
        alphaLogger = AlphaLogger_.getInstance_(context_);
        broadcastManager = XTractorBroadcastManager_.getInstance_(context_);
    }

    /**
     * Swaps the context and rebuilds every collaborator except the REST client, which keeps its
     * root URL.
     */
    public void rebind(Context context) {
        context_ = context;
        // The client is saved before init_ and restored after it, because init_ always replaces it
        // with a new one; the client built during rebind is discarded.
        DsmDataExtractor configured = dsmDataExtractor;
        init_();
        dsmDataExtractor = configured;
    }

}
