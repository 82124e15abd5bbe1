/*
 * Runs the startup checks: it opens a logger session, then off the UI thread checks connectivity
 * and the profile's activation. If the profile is not activated, or the check throws, a product
 * key dialog appears. A Revoked status shows a message for three seconds and closes the app
 * screen. Cached or Activated loads the profile and moves on to SelectSiteActivity when a project
 * is assigned, and to DashboardActivity otherwise. Background steps reach the UI only through
 * updateProgressDialog and promptUserForKey, which are UI-thread methods.
 */
package alpha.xm.android.activities;

import alpha.xm.android.R;
import alpha.xm.android.activation.ActivationManager;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.common.UserProfile;
import alpha.xm.android.controls.MaskedWatcher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.WindowFeature;

@WindowFeature({ Window.FEATURE_NO_TITLE, Window.FEATURE_INDETERMINATE_PROGRESS })
@Fullscreen
@EActivity(R.layout.activity_splash_screen)
public class SplashScreenActivity extends XTBaseActivity {

    @Bean ActivationManager activationManager;
    @Bean ProfileManager    profileManager;

    // Created lazily and reused by updateProgressDialog; dismissed in onStop.
    ProgressDialog          dialog;

    private AlertDialog     splashScreenAlert = null;

    @Override
    protected void onAfterViews() {
        this.logger.openSession(getIntent());
        run();
    }

    @Background
    void run() {

        try {
            // No connectivity only changes the message; the activation check still runs.
            updateProgressDialog("Checking Internet connections...", "Loading...", false, 10);

            this.application.checkInternetAvailability();
            if (!this.application.isInternetAvailable) {
                updateProgressDialog("No Internet connections...", "Loading...", false, 10);
            }

            checkExistingKey();
        } catch (Exception ex) {
            promptUserForKey();
            this.exceptionManager.handleError(this, String.format("%s %s.", getString(R.string.RegistrationFailed1), getString(R.string.app_name)), ex);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateProgressDialog(String message, String title, boolean hide, int progress) {
        if (!isFinishing()) {
            if (this.dialog == null || (!hide && !this.dialog.isShowing())) {
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                dialog = ProgressDialog.show(SplashScreenActivity.this, title, message);
            }
            // showDelayedMessage passes its delay in milliseconds here as the progress value.
            dialog.setProgress(progress);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (hide) {
                dialog.hide();
            } else {
                dialog.show();
            }
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void promptUserForKey() {

        final LinearLayout rootLayout = new LinearLayout(this);

        // Lets the layout take focus instead of the field, so the keyboard does not have to open
        // straight away.
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.setFocusable(true);

        rootLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        final EditText prodKeyText = new EditText(this);
        prodKeyText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        prodKeyText.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        prodKeyText.setHint("####-####-####-####-####-####-####");
        prodKeyText.addTextChangedListener(new MaskedWatcher("AAAA-AAAA-AAAA-AAAA-AAAA-AAAA-AAAA"));
        rootLayout.addView(prodKeyText);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        this.splashScreenAlert = alertDialogBuilder
                .setTitle(R.string.LicenseChangedTitle)
                .setView(rootLayout)
                .setCancelable(false)
                .setMessage(
                        String.format("%s %s. %s", getString(R.string.EnterRegistrationKey1), getString(R.string.app_name),
                                getString(R.string.EnterRegistrationKey2)))
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String exitMessage = String.format("%s %s. %s %s", getString(R.string.RegistrationFailed1),
                                getString(R.string.app_name), getString(R.string.app_name), getString(R.string.RegistrationFailed2));
                        promptExit(exitMessage);
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkKey(prodKeyText.getText().toString());
                    }
                }).create();

        this.splashScreenAlert.show();
    }

    @Background
    void promptExit(String message) {
        updateProgressDialog(message, getString(R.string.RegistrationFailedTitle), false, 10);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Background
    void showDelayedMessage(String message, String title, int delayTimeout) {
        updateProgressDialog(message, title, false, delayTimeout);
        try {
            Thread.sleep((long) delayTimeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        updateProgressDialog(message, title, true, delayTimeout);
    }

    @Background
    void checkKey(String prodKey) {
        try {
            ActivationManager.ActivationStatus activationStatus = this.activationManager.activateProfile(this.profileManager.getCurrentProfile(),
                    prodKey);
            if (activationStatus == ActivationManager.ActivationStatus.Activated) {

                updateProgressDialog("Loading profile...", "Loading...", false, 10);

                this.profileManager.load();

                String msgStr = "Successfully Activated";

                showDelayedMessage(msgStr, "Activated", 2000);

                navigateToNextActivity();
                return;
            } else if (activationStatus == ActivationManager.ActivationStatus.Revoked) {
                String exitMessage = String.format("%s. %s %s, %s", getString(R.string.IsGenuineFailTitle),getString(R.string.RegistrationFailed1), getString(R.string.app_name),
                        getString(R.string.RegistrationFailed2));
                promptExit(exitMessage);
                return;
            }
        } catch (Exception ex) {
            this.logger.e("checkKey exception: " + ex.getMessage(), ex);
        }

        // Reached for statuses other than Activated and Revoked, and after any exception.
        showDelayedMessage("Failed to activate key", "Loading...", 2000);
        promptUserForKey();
    }

    @Background
    protected void checkExistingKey() {

        try {
            updateProgressDialog("Checking licenses...", "Loading...", false, 10);

            UserProfile userProfile = this.profileManager.getCurrentProfile();

            ActivationManager.ActivationStatus activationStatus = this.activationManager.isProfileActivated(userProfile);

            if (activationStatus == ActivationManager.ActivationStatus.NotActivated) {
                promptUserForKey();
            } else if (activationStatus == ActivationManager.ActivationStatus.Revoked) {
                String exitMessage = String.format("%s. %s %s, %s", getString(R.string.IsGenuineFailTitle), getString(R.string.RegistrationFailed1), getString(R.string.app_name),
                        getString(R.string.RegistrationFailed2));
                promptExit(exitMessage);
            } else {

                if (activationStatus == ActivationManager.ActivationStatus.Cached) {
                    updateProgressDialog("Found local activation.", "Loading...", false, 10);
                } else if (activationStatus == ActivationManager.ActivationStatus.Activated) {
                    updateProgressDialog("License verified", "Loading...", false, 10);
                }

                updateProgressDialog("Loading profile...", "Loading...", false, 10);

                this.profileManager.load();

                navigateToNextActivity();
            }

        } catch (Exception ex) {
            // Any failure here, including in profile loading, reopens the key prompt without an
            // error report.
            promptUserForKey();
        }
    }

    // Finishing afterwards removes the splash screen from the back stack, so Back does not return
    // to it.
    protected void navigateToNextActivity() {

        if (this.profileManager.getCurrentProfile().isProjectAssigned()) {
            startActivity(SelectSiteActivity_.intent(getApplicationContext()).get());
        } else {
            startActivity(DashboardActivity_.intent(getApplicationContext()).get());
        }

        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        if (this.splashScreenAlert != null) {
            this.splashScreenAlert.dismiss();
        }
    }
}
