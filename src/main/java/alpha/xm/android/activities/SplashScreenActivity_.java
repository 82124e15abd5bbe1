/*
 * Adds window setup, bean injection and thread routing to SplashScreenActivity. onCreate makes
 * this activity's notifier current and runs init_, which requests the window features, sets the
 * fullscreen flag, assigns the beans and calls onAfterInject. It then calls the superclass's
 * onCreate, restores the previous notifier and sets the splash layout, which fires onViewChanged
 * and so onAfterViews. updateProgressDialog and promptUserForKey are pushed onto the main thread,
 * while run, promptExit, showDelayedMessage, checkKey and checkExistingKey each run as a
 * background task and return to the caller at once.
 */
package alpha.xm.android.activities;

import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.R;
import alpha.xm.android.activation.ActivationManager_;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ExceptionManager_;
import alpha.xm.android.common.ProfileManager_;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets the window features, injects the beans of SplashScreenActivity and
 * XTBaseActivity, and runs the @Background and @UiThread methods on their threads. Start it through
 * intent() so this setup happens.
 */
public final class SplashScreenActivity_
    extends SplashScreenActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_ and notifies them each time a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so a posted Runnable runs on the UI thread whichever thread posts
     * it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, registerOnViewChangedListener in init_ adds this
        // activity to it rather than to an outer notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Window features must be requested before any content is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView; the notification still reaches this activity because
        // setContentView uses onViewChangedNotifier_ directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_splash_screen);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestWindowFeature(1);
        requestWindowFeature(5);
        // The mask equals the flag, so only the fullscreen bit of the window flags changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // XTBaseActivity's beans, then SplashScreenActivity's own.
        application = AlphaApplication_.getInstance();
        exceptionManager = ExceptionManager_.getInstance_(this);
        logger = AlphaLogger_.getInstance_(this);
        activationManager = ActivationManager_.getInstance_(this);
        profileManager = ProfileManager_.getInstance_(this);
        // Called once all five bean fields above have been assigned.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding happens here, so onAfterViews runs once the layout is in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        // Rebinds in the same way as the layout-ID overload, for a view supplied directly.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews asks for the plain form of findViewById; the platform's is generic.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * The Context form serves starts from an activity or any other context; the two fragment forms
     * let a result go back to that fragment.
     */
    public static SplashScreenActivity_.IntentBuilder_ intent(Context context) {
        return new SplashScreenActivity_.IntentBuilder_(context);
    }

    public static SplashScreenActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SplashScreenActivity_.IntentBuilder_(fragment);
    }

    public static SplashScreenActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SplashScreenActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No views are bound for the splash layout, so a view change only triggers onAfterViews.
        onAfterViews();
    }

    @Override
    public void updateProgressDialog(final String message, final String title, final boolean hide, final int progress) {
        // On the main thread it runs inline; otherwise it is posted to the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            SplashScreenActivity_.super.updateProgressDialog(message, title, hide, progress);
        } else {
            // message, title, hide and progress are final so that the posted Runnable can carry
            // them to the main thread.
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    SplashScreenActivity_.super.updateProgressDialog(message, title, hide, progress);
                }

            }
            );
        }
    }

    @Override
    public void promptUserForKey() {
        // Routed like updateProgressDialog: inline on the main thread, otherwise posted, in which
        // case this call returns before the prompt is shown.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            SplashScreenActivity_.super.promptUserForKey();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    SplashScreenActivity_.super.promptUserForKey();
                }

            }
            );
        }
    }

    @Override
    public void run() {
        // Returns at once; the check runs on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Any Throwable from the superclass's run goes to the default
                    // uncaught-exception handler instead of being lost in the executor.
                    SplashScreenActivity_.super.run();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void promptExit(final String message) {
        // Runs the superclass's promptExit as a background task, so the caller does not wait;
        // message is final so the task can capture it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.promptExit(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void showDelayedMessage(final String message, final String title, final int delayTimeout) {
        // Moves the superclass's showDelayedMessage onto a background task, so the caller returns
        // at once however long the call takes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.showDelayedMessage(message, title, delayTimeout);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void checkKey(final String prodKey) {
        // Checks prodKey as a background task; this call returns before the check is done.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.checkKey(prodKey);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void checkExistingKey() {
        // Takes no key but is routed in the same way as checkKey.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.checkExistingKey();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashScreenActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, by whichever constructor was used;
         * startForResult checks the support fragment first.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashScreenActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The platform fragment's activity supplies the context for the intent, and the
            // fragment is kept so that a result returns to it.
            super(fragment.getActivity(), SplashScreenActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SplashScreenActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Activity options in lastOptions are passed only on API 16 and up, where the
                    // overloads taking a Bundle exist; older devices start without them.
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        if (Build.VERSION.SDK_INT >= 16) {
                            activity.startActivityForResult(intent, requestCode, lastOptions);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    } else {
                        // A plain context cannot receive a result, so requestCode is dropped and
                        // only the options are applied, on API 16 and up.
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

    }

}
