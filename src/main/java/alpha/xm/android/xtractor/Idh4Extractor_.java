/*
 * Builds an Idh4Extractor from an Android Context. getInstance_ returns a new instance on each
 * call, and init_ wires the REST client, root context, logger and broadcast manager from the
 * stored context.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.rest.Idh4DataExtractor;
import alpha.xm.android.rest.Idh4DataExtractor_;

import android.content.Context;

/**
 * Builds a new REST client on the first init; rebind keeps it, with any root URL set earlier.
 */
public final class Idh4Extractor_
        extends Idh4Extractor {

    private Context context_;

    private Idh4Extractor_(Context context) {
        context_ = context;
        init_();
    }

    public static Idh4Extractor_ getInstance_(Context context) {
        return new Idh4Extractor_(context);
    }

    private void init_() {
        idh4DataExtractor = new Idh4DataExtractor_();
        rootContext = context_;
        alphaLogger = AlphaLogger_.getInstance_(context_);
        broadcastManager = XTractorBroadcastManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        // The client must be captured before init_ and restored after it, because init_ overwrites
        // the field; the client that init_ builds here is discarded.
        Idh4DataExtractor configured = idh4DataExtractor;
        init_();
        idh4DataExtractor = configured;
    }

}
