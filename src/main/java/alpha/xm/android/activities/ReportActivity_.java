/*
 * Sets up ReportActivity in a fixed order: init_ reads the report id and auto-extract flag from
 * the intent, injects the beans and calls onAfterInject; then super.onCreate runs, and the
 * two-pane layout is set last, which fires onViewChanged. The id and flag are read again whenever
 * setIntent replaces the intent. Results for request code 100 go to onResult. loadReportDetails
 * runs as a background task with its own id, while the site and progress methods run on the main
 * thread.
 */
package alpha.xm.android.activities;

import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ExceptionManager_;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.common.XMReportFactory_;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.configuration.Site;
import alpha.xm.android.fragments.SectionListFragment;
import alpha.xm.android.views.SectionListItemView;
import alpha.xm.android.xtractor.Xtractor_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the extras, beans and services, binds the section list fragment and its
 * list's item click, adds the options menu and the camera result, and routes the @Background and
 * @UiThread methods to their threads.
 */
public final class ReportActivity_
    extends ReportActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * These extra keys are shared by IntentBuilder_, which writes them, and injectExtras_, which
     * reads them.
     */
    public static final String REPORT_ID_EXTRA = "reportId";
    public static final String AUTO_EXTRACT_EXTRA = "autoExtract";
    /**
     * Main-looper handler that receives the UI methods called from other threads.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ current while init_ registers this activity, then restores
        // the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so onAfterViews and onAfterView run only after all of
        // ReportActivity.onCreate.
        setContentView(R.layout.activity_report_twopane);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras come first, so reportId and autoExtract are already set when onAfterInject and
        // super.onCreate run.
        injectExtras_();
        application = AlphaApplication_.getInstance();
        inputMethodManager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        exceptionManager = ExceptionManager_.getInstance_(this);
        logger = AlphaLogger_.getInstance_(this);
        profileManager = ProfileManager_.getInstance_(this);
        xtractor = Xtractor_.getInstance_(this);
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(this);
        reportFactory = XMReportFactory_.getInstance_(this);
        // Runs after every field above has been assigned.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so the views are bound whichever overload sets the content.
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

    public static ReportActivity_.IntentBuilder_ intent(Context context) {
        return new ReportActivity_.IntentBuilder_(context);
    }

    public static ReportActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ReportActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The fragment is declared in the layout, so it and its list exist once the content view is
     * set. A tap on a row hands that row's SectionListItemView to SectionListItemClicked.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        fragSectionList = ((SectionListFragment) getSupportFragmentManager().findFragmentById(R.id.fragSectionList));
        {
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.list_sections));
            // No click listener is set if the layout has no list with this id.
            if (view != null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter's items must be SectionListItemView objects, or the cast
                        // throws ClassCastException.
                        SectionListItemClicked(((SectionListItemView) parent.getAdapter().getItem(position)));
                    }
                });
            }
        }
        // onAfterViews runs before onAfterView, and both run after the fragment and the listener
        // are bound.
        onAfterViews();
        onAfterView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass chain sees the item first; only unhandled items reach the save and cancel
        // checks.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.save_report) {
            saveReport();
            return true;
        }
        if (itemId_ == R.id.cancel_report) {
            cancelReport();
            return true;
        }
        return false;
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or with a key absent, the field keeps its previous value, which on a
        // repeat call means the old intent's value.
        if (extras_ != null) {
            if (extras_.containsKey(REPORT_ID_EXTRA)) {
                // Read as a Serializable and cast, matching the boxed Long that reportId(Long)
                // puts in.
                reportId = ((Long) extras_.getSerializable(REPORT_ID_EXTRA));
            }
            if (extras_.containsKey(AUTO_EXTRACT_EXTRA)) {
                autoExtract = extras_.getBoolean(AUTO_EXTRACT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras, so reportId and autoExtract follow the new intent.
        injectExtras_();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 100 is routed; results for any other code reach only the
            // superclass.
            case  100 :
                ReportActivity_.this.onResult(resultCode, data);
                break;
        }
    }

    @Override
    public void checkSiteId() {
        // From the main thread the check runs at once; from another thread it is queued on
        // handler_, and the call returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ReportActivity_.super.checkSiteId();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ReportActivity_.super.checkSiteId();
            }
        });
    }

    @Override
    public void setSiteInfo(final Site siteInfo, final boolean isValidAddress, final boolean setFullInfo) {
        // The three arguments are final so the posted Runnable can carry them to the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ReportActivity_.super.setSiteInfo(siteInfo, isValidAddress, setFullInfo);
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ReportActivity_.super.setSiteInfo(siteInfo, isValidAddress, setFullInfo);
            }
        });
    }

    @Override
    public void clearSiteInfo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ReportActivity_.super.clearSiteInfo();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ReportActivity_.super.clearSiteInfo();
            }
        });
    }

    @Override
    public void updateProgressTitle(final int stringId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ReportActivity_.super.updateProgressTitle(stringId);
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ReportActivity_.super.updateProgressTitle(stringId);
            }
        });
    }

    @Override
    public void updateProgressDialog(final String message, final String title, final boolean hide, final int progress) {
        // Updates posted from one thread run in the order they were posted, since all of them go
        // to the same main-looper handler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ReportActivity_.super.updateProgressDialog(message, title, hide, progress);
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ReportActivity_.super.updateProgressDialog(message, title, hide, progress);
            }
        });
    }

    @Override
    public void loadReportDetails(final boolean autoExtract) {
        // The task id task_loaddetails lets BackgroundExecutor cancel this task by id; with no
        // delay and no serial, it starts at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("task_loaddetails", 0, "") {

            @Override
            public void execute() {
                try {
                    ReportActivity_.super.loadReportDetails(autoExtract);
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught-exception handler rather
                    // than lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReportActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportActivity_.class);
        }

        /**
         * Keeps the fragment so the result goes back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReportActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // Unlike the dashboard's builder, this one passes no launch options on either
                    // the fragment or the Activity path.
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    // A non-Activity context only starts the activity; requestCode goes unused and
                    // no result returns.
                    context.startActivity(intent);
                }
            }
        }

        public ReportActivity_.IntentBuilder_ reportId(Long reportId) {
            // Returns the builder so calls chain, for example
            // intent(context).reportId(7L).autoExtract(true).
            return super.extra(REPORT_ID_EXTRA, reportId);
        }

        public ReportActivity_.IntentBuilder_ autoExtract(boolean autoExtract) {
            return super.extra(AUTO_EXTRACT_EXTRA, autoExtract);
        }
    }
}
