/*
 * Singleton subclass built from the application context on the first getInstance_ call. init_ must
 * assign rootContext and the AlphaLogger singleton before onAfterInject, because that hook calls
 * into the logger. showUIToast runs at once on the main thread and is otherwise posted to a
 * main-looper Handler.
 */
package alpha.xm.android.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExceptionManager_
    extends ExceptionManager
{

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private static ExceptionManager_ instance_;

    private ExceptionManager_(Context context) {
        context_ = context;
    }

    public static ExceptionManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ExceptionManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        rootContext = context_;
        // Shares the one AlphaLogger instance, building it first if needed, so its log4j and Mint
        // setup runs before this manager's hook.
        logger = AlphaLogger_.getInstance_(context_);
        onAfterInject();
    }

    @Override
    public void showUIToast(final Context context, final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showUIToast(context, message);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    ExceptionManager_.super.showUIToast(context, message);
                }

            }
            );
        }
    }

}
