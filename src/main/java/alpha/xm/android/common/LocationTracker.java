/*
 * Checks GPS and then the network provider. For each enabled one it hands any cached fix to the
 * listener at once and asks for one more update, delivered on the main looper. A missing location
 * permission is logged instead of thrown.
 */
package alpha.xm.android.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * Hands the device's position to a listener: the last known fix at once, then one fresh fix from
 * each enabled provider.
 */
@EBean
public class LocationTracker {

    @SystemService
    LocationManager locationManager;

    @RootContext
    Context mContext;

    @Bean
    AlphaLogger logger;

    public void getLocation(final LocationListener listener) {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // A provider may have no cached fix, so null is skipped; with both providers
                    // enabled, the listener gets between zero and four callbacks in all.
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        listener.onLocationChanged(last);
                    }
                    locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // A SecurityException ends the loop, but a request already made for GPS stays in
            // place.
            logger.e("Location not permitted: " + e.getMessage(), e);
        }
    }
}
