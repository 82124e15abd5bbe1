/*
 * Keeps one shared ZipUtils. The first getInstance_ call builds it on the application context and
 * injects the logger from AlphaLogger_.getInstance_; later calls return that same object and
 * ignore the context they pass.
 */
package alpha.xm.android.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZipUtils_
    extends ZipUtils
{

    private static ZipUtils_ instance_;
    private Context context_;

    private ZipUtils_(Context context) {
        context_ = context;
    }

    public static ZipUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ZipUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        logger = AlphaLogger_.getInstance_(context_);
    }

}
