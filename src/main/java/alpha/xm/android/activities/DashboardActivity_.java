/*
 * Fills DashboardActivity's fields before its onCreate runs, sets the dashboard layout and then
 * binds the pager and its indicator, maps the menu items to their handlers, and sends each
 * overridden UI method to the main thread and each background method to BackgroundExecutor. init_
 * and onAfterInject come before super.onCreate; onViewChanged and onAfterViews come only after
 * setContentView at the end of onCreate.
 */
package alpha.xm.android.activities;

import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.R;
import alpha.xm.android.activation.ActivationManager_;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ExceptionManager_;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.common.XTractorPrefs_;
import alpha.xm.android.viewmodels.SiteAssignmentsViewModel_;
import alpha.xm.android.xtractor.Xtractor_;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DashboardActivity_
    extends DashboardActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners to call when a content view is set; this activity registers itself in
     * init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current static notifier, so the
        // registerOnViewChangedListener call in init_ adds this activity to it; the previous
        // notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so DashboardActivity.onCreate already sees every
        // field, and onAfterInject has already run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last: it triggers onViewChanged, so the views are bound and onAfterViews runs only
        // after the whole of super.onCreate.
        setContentView(R.layout.activity_dashboard);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The static instance that AlphaApplication_ stores at the start of its onCreate; null
        // until that has run or setForTesting has set it.
        application = AlphaApplication_.getInstance();
        prefs = new XTractorPrefs_(this);
        systemVibrator = ((Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE));
        exceptionManager = ExceptionManager_.getInstance_(this);
        logger = AlphaLogger_.getInstance_(this);
        broadcastManager = XTractorBroadcastManager_.getInstance_(this);
        siteAssignmentsViewModel = SiteAssignmentsViewModel_.getInstance_(this);
        xtractor = Xtractor_.getInstance_(this);
        // ActivationManager_.getInstance_ returns a new object, so this activity holds its own
        // manager.
        activationManager = ActivationManager_.getInstance_(this);
        profileManager = ProfileManager_.getInstance_(this);
        // Called after every assignment above, so it can use all the injected fields.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the view is set, so the views are bound whichever overload
        // is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DashboardActivity_.IntentBuilder_ intent(Context context) {
        return new DashboardActivity_.IntentBuilder_(context);
    }

    public static DashboardActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DashboardActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are assigned before onAfterViews, which can then use them.
        mViewPager = ((ViewPager) hasViews.findViewById(R.id.pager));
        mIndicator = ((CirclePageIndicator) hasViews.findViewById(R.id.indicator));
        onAfterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass chain gets the item first; the ids below are checked only when it returns
        // false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        // The toggle handlers receive the item itself; the other handlers take no argument.
        if (itemId_ == R.id.miTestMode) {
            toggleTestMode(item);
            return true;
        }
        if (itemId_ == R.id.miConnectionStatus) {
            miConnectionStatusClicked();
            return true;
        }
        if (itemId_ == R.id.miLocalMode) {
            toggleLocalMode(item);
            return true;
        }
        if (itemId_ == R.id.miVibrateMode) {
            toggleVibrateMode(item);
            return true;
        }
        if (itemId_ == R.id.miNew) {
            miNewClicked();
            return true;
        }
        if (itemId_ == R.id.miSendLog) {
            miSendLogClicked();
            return true;
        }
        if (itemId_ == R.id.miUpload) {
            miUploadClicked();
            return true;
        }
        if (itemId_ == R.id.miEnglish) {
            setEnglish();
            return true;
        }
        if (itemId_ == R.id.miGerman) {
            setGerman();
            return true;
        }
        if (itemId_ == R.id.miSpanish) {
            setSpanish();
            return true;
        }
        if (itemId_ == R.id.miFrench) {
            setFrench();
            return true;
        }
        if (itemId_ == R.id.miPortuguese) {
            setPortuguese();
            return true;
        }
        // An unknown id returns false, so the system's default handling goes on.
        return false;
    }

    @Override
    public void showAlertDialog(final int messageStringId, final int titleStringId) {
        // On the main thread the body runs at once; from any other thread it is posted to handler_
        // and runs later, so the caller returns before the dialog is shown.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            DashboardActivity_.super.showAlertDialog(messageStringId, titleStringId);
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DashboardActivity_.super.showAlertDialog(messageStringId, titleStringId);
            }

        }
        );
    }

    @Override
    public void toggleUpload(final boolean enable) {
        // Same thread rule as showAlertDialog: called off the UI thread, toggleUpload returns at
        // once and the change is applied when the main looper reaches it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            DashboardActivity_.super.toggleUpload(enable);
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DashboardActivity_.super.toggleUpload(enable);
            }

        }
        );
    }

    @Override
    public void updateConnectionStatus(final int messageStringId) {
        // Same rule: a call from another thread only queues the update.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            DashboardActivity_.super.updateConnectionStatus(messageStringId);
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DashboardActivity_.super.updateConnectionStatus(messageStringId);
            }

        }
        );
    }

    @Override
    public void submitReports() {
        // The body runs on a BackgroundExecutor thread and the call returns at once; with no delay
        // and an empty serial, the task is not queued behind other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.submitReports();
                } catch (final Throwable e) {
                    // Any Throwable from the body goes to the default uncaught-exception handler,
                    // so it is reported like a crash instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void createNewReport(final boolean isAutoExtract) {
        // Runs on a background thread as submitReports does; isAutoExtract is final so the task
        // can capture it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.createNewReport(isAutoExtract);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void refreshAutoDetectAsync() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.refreshAutoDetectAsync();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void monitorConnection() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.monitorConnection();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent that starts this activity, from either a context or a support fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DashboardActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DashboardActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DashboardActivity_.class);
            // Kept so that startForResult can deliver the result to the fragment rather than to
            // its activity.
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof android.app.Activity) {
                    android.app.Activity activity = ((android.app.Activity) context);
                    // An Activity context starts for a result and passes any launch options set on
                    // the builder.
                    activity.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Context.startActivity with options exists only from API 16, so older
                    // versions start without them; from a non-Activity context no result comes
                    // back, and requestCode goes unused.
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
