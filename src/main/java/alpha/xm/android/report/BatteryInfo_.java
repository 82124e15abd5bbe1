/*
 * Subclass of BatteryInfo that also keeps an Android Context. getInstance_ creates one and rebind
 * replaces the context; both then call the empty init_.
 */
package alpha.xm.android.report;

import android.content.Context;

public final class BatteryInfo_
        extends BatteryInfo
{

    private Context context_;

    private BatteryInfo_(Context context) {
        context_ = context;
        init_();
    }

    public static BatteryInfo_ getInstance_(Context context) {
        return new BatteryInfo_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
