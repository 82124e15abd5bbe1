package alpha.xm.android.activation;

import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.UserProfile;
import alpha.xm.android.common.XTractorPrefs_;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Asks the licence server (at the licenseServerUrl setting) whether this device's profile holds an
 * activated product key, and sends it a key to activate. The server answers with the name of an
 * ActivationStatus. Only an Activated answer to a key stores that key in the profile.
 */
@EBean
public class ActivationManager {

    public enum ActivationStatus {
        NotActivated, Activated, Cached, Revoked
    }

    @Pref
    XTractorPrefs_ prefs;

    @Bean
    AlphaLogger logger;

    /**
     * When the server can't be reached, a profile whose key was activated here before counts as
     * Cached; any other profile is NotActivated.
     */
    public ActivationStatus isProfileActivated(UserProfile profile) {
        try {
            return ask("check", profile != null ? profile.getPkey() : null, profile);
        } catch (IOException ex) {
            logger.e("ActivationManager: licence server not reached", ex);
            if (profile != null && profile.getPkey() != null && profile.getLastActivatedDateTime() != null) {
                return ActivationStatus.Cached;
            }
            return ActivationStatus.NotActivated;
        }
    }

    public ActivationStatus activateProfile(UserProfile profile, String productKey) {
        ActivationStatus status;
        try {
            status = ask("activate", productKey, profile);
        } catch (IOException ex) {
            logger.e("ActivationManager: licence server not reached", ex);
            return ActivationStatus.NotActivated;
        }
        if (status == ActivationStatus.Activated && profile != null) {
            profile.setPkey(productKey);
            profile.setLastActivatedDateTime(new Date());
            profile.saveCommit();
        }
        return status;
    }

    /**
     * Posts the key and the device ID to the server's action; an answer that names no status, or
     * an HTTP error, is taken as NotActivated.
     */
    private ActivationStatus ask(String action, String productKey, UserProfile profile) throws IOException {
        String deviceId = profile != null && profile.getDeviceId() != null ? profile.getDeviceId() : "";
        String form = "key=" + URLEncoder.encode(productKey != null ? productKey : "", "UTF-8")
                + "&deviceId=" + URLEncoder.encode(deviceId, "UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(prefs.licenseServerUrl().get() + "/" + action).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ActivationStatus.NotActivated;
            }
            String answer = read(connection.getInputStream()).trim();
            for (ActivationStatus status : ActivationStatus.values()) {
                if (status.name().equals(answer)) {
                    return status;
                }
            }
            return ActivationStatus.NotActivated;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
