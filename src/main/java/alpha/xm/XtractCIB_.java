/*
 * Builds an XtractCIB whose REST client, context, broadcast manager and logger are assigned in
 * init_. rebind runs init_ again to point them at a new context.
 */
package alpha.xm;

import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.XTractorBroadcastManager_;

import android.content.Context;

public final class XtractCIB_
    extends XtractCIB
{

    private Context context_;

    private XtractCIB_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on every call; there is no shared singleton.
     */
    public static XtractCIB_ getInstance_(Context context) {
        return new XtractCIB_(context);
    }

    private void init_() {
        cibXtractor = new ICIBXtractor_();
        context = context_;
        broadcastManager = XTractorBroadcastManager_.getInstance_(context_);
        logger = AlphaLogger_.getInstance_(context_);
    }

    public void rebind(Context context) {
        // init_ runs again, so the broadcast manager and logger are also fetched through the new
        // context.
        context_ = context;
        init_();
    }

}
