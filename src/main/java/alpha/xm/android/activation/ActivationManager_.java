/*
 * Fills the prefs and logger fields of an ActivationManager from the context passed in; rebind
 * swaps that context and fills both again.
 */
package alpha.xm.android.activation;

import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.XTractorPrefs_;

import android.content.Context;

/**
 * A new ActivationManager for each caller, with its settings and logger injected.
 */
public final class ActivationManager_
    extends ActivationManager
{

    private Context context_;

    private ActivationManager_(Context context) {
        context_ = context;
        init_();
    }

    public static ActivationManager_ getInstance_(Context context) {
        return new ActivationManager_(context);
    }

    private void init_() {
        // A new prefs object is built on each init_, so after rebind it reads through the new
        // context.
        prefs = new XTractorPrefs_(context_);
        logger = AlphaLogger_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
