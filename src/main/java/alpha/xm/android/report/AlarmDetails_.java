/*
 * Subclass of AlarmDetails that also keeps an Android Context. getInstance_ builds one and rebind
 * swaps the stored context; each then runs the empty init_ step.
 */
package alpha.xm.android.report;

import android.content.Context;

public final class AlarmDetails_
        extends AlarmDetails
{

    private Context context_;

    private AlarmDetails_(Context context) {
        context_ = context;
        init_();
    }

    public static AlarmDetails_ getInstance_(Context context) {
        return new AlarmDetails_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
