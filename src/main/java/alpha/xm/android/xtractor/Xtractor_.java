/*
 * Builds and holds the single Xtractor instance. getInstance_ creates it once from the application
 * context. init_ fills each dependency field with that dependency's shared instance and then runs
 * onAfterInject, and fillSiteLocationDetails is rerouted onto the main thread.
 */
package alpha.xm.android.xtractor;

import alpha.xm.XtractCIB_;
import alpha.xm.android.AlphaApplication_;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ExceptionManager_;
import alpha.xm.android.common.LocationTracker_;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Xtractor_
    extends Xtractor
{

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Holds the one instance for the life of the process; every later getInstance_ call returns it
     * whatever context is passed.
     */
    private static Xtractor_ instance_;

    private Xtractor_(Context context) {
        context_ = context;
    }

    public static Xtractor_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is set to null while the instance is built and then restored, so
            // construction is not tied to whatever notifier was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so the singleton never holds on to an Activity.
            instance_ = new Xtractor_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        alphaApplication = AlphaApplication_.getInstance();
        rootContext = context_;
        locationTracker = LocationTracker_.getInstance_(context_);
        idh3Extractor = Idh3Extractor_.getInstance_(context_);
        broadcastManager = XTractorBroadcastManager_.getInstance_(context_);
        provisioner = DeviceProvisioner_.getInstance_(context_);
        idh4Extractor = Idh4Extractor_.getInstance_(context_);
        demoExtractor = DemoExtractor_.getInstance_(context_);
        alphaLogger = AlphaLogger_.getInstance_(context_);
        exceptionManager = ExceptionManager_.getInstance_(context_);
        dsm3Extractor = Dsm3Extractor_.getInstance_(context_);
        xtractCIB = XtractCIB_.getInstance_(context_);
        // Must run last, because it uses rootContext, exceptionManager and the three extractors
        // set above.
        onAfterInject();
    }

    @Override
    public void fillSiteLocationDetails(final ReportViewModel model) {
        // Runs at once on the main thread. From any other thread the call is queued on the main
        // looper and this method returns before the location request is made.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.fillSiteLocationDetails(model);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    Xtractor_.super.fillSiteLocationDetails(model);
                }
            });
        }
    }

}
