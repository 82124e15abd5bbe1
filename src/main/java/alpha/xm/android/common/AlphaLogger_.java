/*
 * Lazily built singleton subclass of AlphaLogger that wires its dependencies by hand and adds
 * thread dispatch. getInstance_ creates the instance from the application context and fills
 * application, rootContext and parseRestClient. Only then does it call onAfterInject, which needs
 * application for the log path. showUIToast runs directly on the main thread and is otherwise
 * posted to a main-looper Handler; sendLog hands the base method to BackgroundExecutor.
 */
package alpha.xm.android.common;

import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.rest.ParseRestClient_;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlphaLogger_
    extends AlphaLogger
{

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private static AlphaLogger_ instance_;

    private AlphaLogger_(Context context) {
        context_ = context;
    }

    public static AlphaLogger_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside during construction and put back once
            // init_ finishes.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AlphaLogger_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        application = AlphaApplication_.getInstance();
        rootContext = context_;
        parseRestClient = ParseRestClient_.getInstance_(context_);
        onAfterInject();
    }

    @Override
    public void showUIToast(final Context context, final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showUIToast(context, message);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    AlphaLogger_.super.showUIToast(context, message);
                }

            }
            );
        }
    }

    @Override
    public void sendLog(final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AlphaLogger_.super.sendLog(context);
                } catch (Throwable t) {
                    // Any Throwable from the base sendLog goes to the default uncaught exception
                    // handler rather than ending silently on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }

        }
        );
    }

}
