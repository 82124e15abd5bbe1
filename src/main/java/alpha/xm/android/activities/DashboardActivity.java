/*
 * Runs the dashboard screen. It pages through report sections, offers an options menu for modes,
 * language, upload and log sending, and runs a background loop that polls for a transponder
 * connection. startAutoDetect from onResume, or onCreateOptionsMenu directly, starts the loop
 * through monitorConnection, which calls runAutoDetect every ten seconds. Each result goes to
 * onEndAutoDetect, which retitles the connection menu item and sets connected. Uploading, opening
 * a new report or pausing clears runMonitorThread so the loop ends after its current sleep.
 * refreshModes points the xtractor at a detect URI chosen from local mode, test mode and
 * preferences, and it runs before detection starts so polling targets that address.
 */
package alpha.xm.android.activities;

import alpha.xm.android.R;
import alpha.xm.android.activation.ActivationManager;
import alpha.xm.android.adapters.DashboardPagerAdapter;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.common.XTractorPrefs_;
import alpha.xm.android.report.Report;
import alpha.xm.android.transponder.ConnectionStatus;
import alpha.xm.android.transponder.IAlphaAutoDetectListener;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.viewmodels.SiteAssignmentsViewModel;
import alpha.xm.android.xtractor.Xtractor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_dashboard)
@OptionsMenu(R.menu.menu_main)
public class DashboardActivity extends XTBaseFragmentActivity implements IAlphaAutoDetectListener {

    private static final String DEBUG_TRANSPONDER_URI = "http://203.0.113.136";
    private static final String PROD_TRANSPONDER_URI = "http://192.168.100.1";
    private static final String LOCAL_TRANSPONDER_URI = "http://192.168.2.23:9000";
    @Bean
    XTractorBroadcastManager broadcastManager;
    @Bean
    SiteAssignmentsViewModel siteAssignmentsViewModel;
    @Bean
    Xtractor xtractor;
    @SystemService
    Vibrator systemVibrator;
    @Bean
    ActivationManager activationManager;
    @Pref
    XTractorPrefs_ prefs;
    /**
     * The {@link DashboardPagerAdapter} that will provide
     * fragments for each of the sections.
     */
    DashboardPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    @ViewById(R.id.pager)
    ViewPager mViewPager;
    /**
     * Guards runAutoDetect so a manual refresh and the monitor loop do not detect at the same
     * time; a caller that finds it set skips detection but still reports the current status.
     */
    boolean isBusy;
    @ViewById(R.id.indicator)
    CirclePageIndicator mIndicator;
    @Bean
    public ProfileManager profileManager;
    Menu mainMenu;
    MenuItem miConnectionStatus;
    MenuItem miDeviceId;
    MenuItem miLocalMode;
    /**
     * True while a monitor loop is active, so any further monitorConnection call returns at once
     * and only one loop polls at a time.
     */
    boolean isRunning;
    private MenuItem miUpload;
    /**
     * Replaced by the menu item's checked state in onCreateOptionsMenu and pushed back to that
     * item in onResume.
     */
    boolean isLocalMode = false;
    /**
     * Stops a second submitReports call from uploading while one is already underway.
     */
    boolean isUploading = false;
    boolean isVibrateOn = true;
    /**
     * Holds the outcome of the last detection: true for a connected or newly connected
     * transponder, false otherwise.
     */
    boolean connected = false;
    /**
     * Loop condition for monitorConnection; stopAutoDetect clears it and startAutoDetect sets it
     * again.
     */
    boolean runMonitorThread = true;
    /**
     * The most recent dialog, dismissed in onPause and onStop so it does not outlive the visible
     * activity.
     */
    private AlertDialog dashboardAlert = null;


    /**
     * item.isChecked() still holds the state from before the tap, so negating it gives the new
     * state; refreshModes then repoints detection.
     */
    @OptionsItem(R.id.miTestMode)
    void toggleTestMode(final MenuItem item) {
        application.isTestMode = !item.isChecked();
        item.setChecked(application.isTestMode);
        refreshModes();
    }

    @OptionsItem(R.id.miConnectionStatus)
    void miConnectionStatusClicked(){
        refreshAutoDetectAsync();
    }

    /**
     * Same pattern as test mode: negate the pre-tap checked state, store it, then re-pick the
     * detect URI.
     */
    @OptionsItem(R.id.miLocalMode)
    void toggleLocalMode(final MenuItem item) {
        isLocalMode = !item.isChecked();
        item.setChecked(isLocalMode);
        refreshModes();
    }

    @OptionsItem(R.id.miVibrateMode)
    void toggleVibrateMode(final MenuItem item) {
        isVibrateOn = !item.isChecked();
        item.setChecked(isVibrateOn);
    }

    /**
     * When a transponder was seen on the last detection, the report opens in auto-extract mode
     * directly; otherwise a non-cancelable dialog offers a manual report (autoExtract false) or
     * Cancel, which does nothing.
     */
    @OptionsItem(R.id.miNew)
    void miNewClicked() {
        boolean isAutoExtract = xtractor.getLastConnectedTransponder() != null;
        if (isAutoExtract)
            createNewReport(true);
        else {
            dashboardAlert = new AlertDialog.Builder(this)
                    .setTitle(R.string.ManualReportTitle)
                    .setMessage(R.string.ManualReport)
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .setPositiveButton(R.string.AutoDetectFailOption1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createNewReport(false);
                        }
                    })
                    .show();
        }
    }

    /**
     * REUSE runs the body directly when already on the UI thread and otherwise posts it there, so
     * background code can call this. Note the argument order: message first, then title.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showAlertDialog(int messageStringId, int titleStringId) {
        dashboardAlert = new AlertDialog.Builder(this)
                .setTitle(titleStringId)
                .setMessage(messageStringId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dashboardAlert.show();
    }

    /**
     * miUpload stays null until the options menu is created, so calls before that are ignored.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void toggleUpload(boolean enable) {
        if (miUpload != null)
            miUpload.setEnabled(enable);
    }

    /**
     * Runs on a background thread. Upload is refused without internet access, and also when
     * activation status is NotActivated, Cached or Revoked. In each refused case an error is
     * reported and no upload starts.
     */
    @Background
    void submitReports() {
        application.checkInternetAvailability();
        if (!application.isInternetAvailable) {
            exceptionManager.handleError(this, "No Internet connection", null, false, true);
            return;
        }

        ActivationManager.ActivationStatus activationStatus = activationManager.isProfileActivated(profileManager.getCurrentProfile());
        if (activationStatus == ActivationManager.ActivationStatus.NotActivated ||
                activationStatus == ActivationManager.ActivationStatus.Cached ||
                activationStatus == ActivationManager.ActivationStatus.Revoked) {
            exceptionManager.handleError(this, "Cannot Upload: LimeLM Activation Failed", null, false, true);
            return;
        }

        if (!isUploading) {
            try {
                isUploading = true;
                toggleUpload(false);
                // This only clears the loop flag; a loop sleeping at that moment runs no further
                // detection once it wakes.
                stopAutoDetect();

                logger.d("DashboardActivity: Uploading...");
                broadcastManager.postReportsUploading();

                // The pending count is read again on each pass, and items upload one after another
                // on this thread.
                for (int iterator = 0; iterator < mSectionsPagerAdapter.getPendingReportAdapter().getCount(); iterator++) {
                    final ReportViewModel item = mSectionsPagerAdapter.getPendingReportAdapter().getItem(iterator);
                    logger.d("DashboardActivity: Uploading " + item.getModel().getSiteId());
                    item.upload(this);
                }

                logger.d("DashboardActivity: Upload done");
            } finally {
                // The finally block re-enables upload and restarts polling even when an item's
                // upload throws. If the old loop is still sleeping, resetting the flag lets it
                // carry on and the new monitorConnection call returns because isRunning is set.
                startAutoDetect();
                broadcastManager.postReportsUploaded();
                toggleUpload(true);
                isUploading = false;
            }
        }
    }

    @OptionsItem(R.id.miSendLog)
    void miSendLogClicked() {
        // Captured because inside the listener `this` refers to the anonymous listener, not the
        // activity.
        final DashboardActivity activity = this;

        dashboardAlert = new AlertDialog.Builder(this)
                .setTitle("Send log")
                .setMessage("Are you sure you want to send the log files?")
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logger.sendLog(activity);
                    }
                }).create();
        dashboardAlert.show();
    }

    void miImportTestData() {
        loadTestReports();
    }

    /**
     * Reads the testreports.json asset as a list of Report, turns each into a view model and saves
     * it. Any exception is printed and stops the remaining reports from loading.
     */
    void loadTestReports() {
        // Giving explicit modifiers replaces Gson's default exclusion of static and transient
        // fields, so all three are listed; final fields are skipped too.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
        try {
            List<Report> reports = gson.fromJson(new InputStreamReader(getAssets().open("testreports.json")), new TypeToken<List<Report>>() {
            }.getType());
            for (int iterator = 0; iterator < reports.size(); iterator++) {
                ReportViewModel vm = ReportViewModel.loadFrom(reports.get(iterator), this);
                vm.save();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OptionsItem(R.id.miUpload)
    void miUploadClicked() {
        submitReports();
    }

    @OptionsItem(R.id.miEnglish)
    void setEnglish() {
        setLocale("en");
    }

    @OptionsItem(R.id.miGerman)
    void setGerman() {
        setLocale("de");
    }

    @OptionsItem(R.id.miSpanish)
    void setSpanish() {
        setLocale("es");
    }

    @OptionsItem(R.id.miFrench)
    void setFrench() {
        setLocale("fr");
    }

    @OptionsItem(R.id.miPortuguese)
    void setPortuguese() {
        setLocale("pt");
    }

    /**
     * Polling stops before ReportActivity opens and restarts in onResume when the dashboard
     * returns.
     */
    @Background
    void createNewReport(final boolean isAutoExtract) {
        try {
            stopAutoDetect();
            ReportActivity_.intent(this).autoExtract(isAutoExtract).start();
        } catch (Exception ex) {
            exceptionManager.handleError(this, getString(R.string.UnknownErrorTitle), ex);
        }
    }

    /**
     * Precedence is local, then test, then production. With both local and test mode on, the local
     * preference URI is used.
     */
    void refreshModes() {
        if (isLocalMode) {
            xtractor.setDetectUri(prefs.localTransponderUri().get());
        } else if (application.isTestMode) {
            xtractor.setDetectUri(prefs.debugTransponderUri().get());
        } else {
            xtractor.setDetectUri(prefs.prodTransponderUri().get());
        }
    }

    /**
     * Applies the locale to this activity's resources, saves the code, then restarts through
     * restartActivity. For "de", a failure reports the error title followed by ": de".
     */
    public void setLocale(String lang) {
        try {
            Locale newLocale = new Locale(lang);
            Locale.setDefault(newLocale);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = newLocale;
            res.updateConfiguration(conf, dm);

            // The "language"/"languageToLoad" pair must match what setLanguagePreferences reads.
            SharedPreferences pref = getSharedPreferences("language", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("languageToLoad", lang);
            editor.apply();

            restartActivity();
        } catch (Exception ex) {
            exceptionManager.handleError(this,
                    String.format("%s: %s", getString(R.string.UnknownErrorTitle), lang),
                    ex);
        }
    }

    /**
     * The saved language is applied before the pager is built, so the section fragments pick up
     * that locale.
     */
    @Override
    protected void onAfterViews() {
        try {
            setLanguagePreferences();
            configureViewPager();
        } catch (Exception ex) {
            exceptionManager.handleError(this, getString(R.string.CouldNotInitializeTitle), ex);
        }
    }

    /**
     * Title updates are skipped until the menu exists; REUSE lets background detection call this.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateConnectionStatus(int messageStringId) {
        if (miConnectionStatus != null)
            miConnectionStatus.setTitle(messageStringId);
    }

    /**
     * Caches the menu items used elsewhere, takes local mode from the menu's checked state and
     * sets the detect URI. It then starts a monitor loop directly, since runMonitorThread starts
     * as true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        mainMenu = menu;
        miConnectionStatus = mainMenu.findItem(R.id.miConnectionStatus);
        miUpload = mainMenu.findItem(R.id.miUpload);
        miLocalMode = mainMenu.findItem(R.id.miLocalMode);
        isLocalMode = miLocalMode.isChecked();
        miDeviceId = mainMenu.findItem(R.id.miDeviceId);

        miDeviceId.setTitle(profileManager.getCurrentProfile().getDeviceId());
        refreshModes();

        monitorConnection();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Falls back to "en" when no language was saved, and updates the application context's
     * resources rather than only the activity's.
     */
    private void setLanguagePreferences() {
        SharedPreferences pref = getSharedPreferences("language", MODE_PRIVATE);
        String langToLoad = pref.getString("languageToLoad", "en");

        Locale newLocale = new Locale(langToLoad);
        Locale.setDefault(newLocale);
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = newLocale;
        res.updateConfiguration(conf, dm);
    }

    private void configureViewPager() {
        // Create the adapter that will return a fragment for each section
        // of the activity.
        mSectionsPagerAdapter = new DashboardPagerAdapter(
                getSupportFragmentManager(), getApplicationContext());

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Bind viewpager and set listener
        mIndicator.setViewPager(mViewPager);

        mIndicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Only page index 1 shows the upload item, and only once the
                        // pending-report adapter exists; every other page hides it.
                        if (position == 1 && miUpload != null && mSectionsPagerAdapter.getPendingReportAdapter() != null) {
                            miUpload.setVisible(true);
                        } else if (miUpload != null) {
                            miUpload.setVisible(false);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
    }

    /**
     * The intent is built before finish(), then the selection screen starts in place of this one.
     */
    private void restartActivity() {
        Intent intent = SelectSiteActivity_
                .intent(DashboardActivity.this)
                .get();
        finish();
        startActivity(intent);
    }

    @Override
    public void onBeginAutoDetect() {
        updateConnectionStatus(R.string.CheckingForChangesInTheConnection);
    }

    /**
     * Vibrates for 2000 ms only on a newly connected transponder with vibration on; an already
     * known transponder updates the title silently.
     */
    @Override
    public void onEndAutoDetect(ConnectionStatus status) {
        if (status == ConnectionStatus.TransponderConnected || status == ConnectionStatus.NewTransponderConnected) {
            updateConnectionStatus(R.string.WaitingToRunFullXtraction);
            if (status == ConnectionStatus.NewTransponderConnected && isVibrateOn)
                systemVibrator.vibrate(2000);
            connected = true;

        } else {
            updateConnectionStatus(R.string.NoPSDetected);
            connected = false;
        }
    }

    /**
     * Stopping polling here keeps the background loop from running while the screen is not in
     * front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAutoDetect();

        if (dashboardAlert != null)
            dashboardAlert.dismiss();
    }

    /**
     * Restores the local-mode check mark, re-picks the detect URI and restarts polling. The menu
     * item may still be null on the first resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (miLocalMode != null)
            miLocalMode.setChecked(isLocalMode);
        refreshModes();
        startAutoDetect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (dashboardAlert != null)
            dashboardAlert.dismiss();
    }

    @Override
    public void onDetected(TransponderInfo<?> transponderConnection) {
    }

    /**
     * Lets the connection menu item trigger a detection off the UI thread.
     */
    @Background
    void refreshAutoDetectAsync() {
        runAutoDetect();
    }

    /**
     * When another detection is already in progress, this call skips its own detection and just
     * reports xtractor's current status.
     */
    void runAutoDetect() {
        if (!isBusy) {
            isBusy = true;
            updateConnectionStatus(R.string.CheckingForChangesInTheConnection);
            xtractor.autoDetect(profileManager.getCurrentProfile().getIsDemoMode());
            isBusy = false;
        }
        onEndAutoDetect(xtractor.getConnectionStatus());
    }

    void startAutoDetect() {
        runMonitorThread = true;
        monitorConnection();
    }

    /**
     * Detects once at once, then every 10 seconds while the flag stays set. The flag is checked
     * again after each sleep so a stop requested during the sleep prevents another detection.
     * Interrupts are ignored.
     */
    @Background
    void monitorConnection() {
        if (!isRunning) {
            isRunning = true;
            logger.d(getString(R.string.AutoDetectThreadStarted));
            runAutoDetect();
            while (runMonitorThread) {
                try {
                    // AutoDetect/Run wait time
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
                if (runMonitorThread) {
                    runAutoDetect();
                }
            }
            isRunning = false;
            logger.d(getString(R.string.AutoDetectMonitorStopped));
        }
    }

    /**
     * Nothing is interrupted; the loop notices within one sleep period, up to 10 seconds, and then
     * clears isRunning.
     */
    void stopAutoDetect() {
        runMonitorThread = false;
    }
}
