package alpha.xm.android;

import alpha.xm.android.common.ProfileManager;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.activeandroid.ActiveAndroid;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

/**
 * The application: opens the database and the current profile at start, and holds the app-wide
 * state (connectivity, test mode) and the folders the app writes to. Every path ends with a
 * separator, since callers append file names to it.
 */
@EApplication
public class AlphaApplication extends Application {

    @Bean
    public ProfileManager profileManager;

    /**
     * Set by checkInternetAvailability.
     */
    public boolean isInternetAvailable;

    /**
     * Uploads are marked as tests, and detection looks at the test transponder, while this is set.
     */
    public boolean isTestMode;

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        profileManager.initialize();
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public boolean checkInternetAvailability() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        isInternetAvailable = networkInfo != null && networkInfo.isConnected();
        return isInternetAvailable;
    }

    /**
     * The app's own folder on external storage (internal storage when there is none); the log is
     * written here.
     */
    public String getApplicationExternalPath() {
        File dir = getExternalFilesDir(null);
        return folder(dir != null ? dir : getFilesDir());
    }

    /**
     * The root of the app's data: the config and report folders are in it.
     */
    public String getApplicationRootFolderPath() {
        return getApplicationExternalPath();
    }

    /**
     * Where the project's downloaded config files are unzipped.
     */
    public String getApplicationConfigPath() {
        return folder(new File(getApplicationRootFolderPath(), "config"));
    }

    /**
     * Where the reports' PDFs and images are written.
     */
    public String getApplicationReportPath() {
        return folder(new File(getApplicationRootFolderPath(), "reports"));
    }

    private static String folder(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
