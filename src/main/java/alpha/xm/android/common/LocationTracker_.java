/*
 * Builds a new LocationTracker on each getInstance_ call and fills in the system location manager,
 * the context and the shared AlphaLogger. rebind repeats that setup against another context.
 */
package alpha.xm.android.common;

import android.content.Context;
import android.location.LocationManager;

public final class LocationTracker_
    extends LocationTracker
{

    private Context context_;

    private LocationTracker_(Context context) {
        context_ = context;
        init_();
    }

    public static LocationTracker_ getInstance_(Context context) {
        return new LocationTracker_(context);
    }

    private void init_() {
        locationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        mContext = context_;
        logger = AlphaLogger_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
