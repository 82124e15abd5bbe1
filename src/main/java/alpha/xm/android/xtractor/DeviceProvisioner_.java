/*
 * Wraps DeviceProvisioner so that DSM3 form submissions run off the caller's thread. getInstance_
 * builds a new instance on each call. init_ wires the REST client, a Dsm3Extractor_ and a logger
 * from the stored context. submitDSM3Data hands the superclass call to BackgroundExecutor, and any
 * Throwable from that call goes to the default uncaught exception handler of the background
 * thread.
 */
package alpha.xm.android.xtractor;

import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.rest.DsmDataExtractor_;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.springframework.util.LinkedMultiValueMap;

public final class DeviceProvisioner_
    extends DeviceProvisioner
{

    private Context context_;

    private DeviceProvisioner_(Context context) {
        context_ = context;
        init_();
    }

    public static DeviceProvisioner_ getInstance_(Context context) {
        return new DeviceProvisioner_(context);
    }

    private void init_() {
        dsmDataExtractor = new DsmDataExtractor_();
        dsm3Extractor = Dsm3Extractor_.getInstance_(context_);
        alphaLogger = AlphaLogger_.getInstance_(context_);
    }

    /**
     * Replaces all three collaborators with fresh instances built from the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void submitDSM3Data(final LinkedMultiValueMap<String, String> paramNameToValue, final String formPage) {
        // Returns at once; the superclass submissions run on a background thread, one after
        // another in the order they were made.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "provision") {


            @Override
            public void execute() {
                try {
                    DeviceProvisioner_.super.submitDSM3Data(paramNameToValue, formPage);
                } catch (Throwable throwable) {
                    // The failure goes to the default handler rather than to the caller, which has
                    // already returned by the time the task runs.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

}
