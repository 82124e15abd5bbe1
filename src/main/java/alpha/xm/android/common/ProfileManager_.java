/*
 * Supplies the single ProfileManager instance, fills its injected fields and makes checkSiteId
 * always run on the main thread.
 */
package alpha.xm.android.common;

import alpha.xm.android.AlphaApplication_;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileManager_
    extends ProfileManager
{

    private Context context_;
    private static ProfileManager_ instance_;

    private ProfileManager_(Context context) {
        context_ = context;
    }

    /**
     * Created on first call only. It keeps the application context rather than the caller's, so
     * the singleton doesn't hold an activity. The view notifier is cleared during init and then
     * restored.
     */
    public static ProfileManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ProfileManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Each dependency comes from its own getInstance_, so they are shared singletons too.
     */
    private void init_() {
        alphaApplication = AlphaApplication_.getInstance();
        rootContext = context_;
        exceptionManager = ExceptionManager_.getInstance_(context_);
        zipUtils = ZipUtils_.getInstance_(context_);
        logger = AlphaLogger_.getInstance_(context_);
    }

    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void checkSiteId(final Context context, final CharSequence siteId,
            final ICheckSiteIDCallback callback) {
        // On the main thread the dialog is shown at once; otherwise the call is posted to the main
        // looper and returns before the dialog appears.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.checkSiteId(context, siteId, callback);
        } else {
            handler_.post(new Runnable() {

                public void run() {
                    ProfileManager_.super.checkSiteId(context, siteId, callback);
                }
            });
        }
    }

}
