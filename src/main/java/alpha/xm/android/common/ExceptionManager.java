/*
 * Singleton error handler: handleError writes the error through AlphaLogger, can forward it to
 * Mint with sendMessage, and can toast the message to the user. The two-argument overload turns
 * both options on.
 */
package alpha.xm.android.common;

import android.content.Context;
import android.widget.Toast;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class ExceptionManager{
    @RootContext
    Context rootContext;

    @Bean
    AlphaLogger logger;

    @AfterInject
    void onAfterInject() {
        logger.initAndStart();
    }

    public void dispose(){
        logger.stopAndFlush();
    }

    /**
     * May be called from any thread; the generated subclass posts the call to the main looper when
     * needed.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showUIToast(Context context,String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void handleError(Context context, String message, Exception exception){
        handleError(context, message, exception, true, true);
    }

    /**
     * logger.e runs outside the try, so a failure there propagates to the caller. Failures in
     * sending or toasting are caught and logged as errors instead.
     */
    public void handleError(Context context, String message, Exception exception, boolean sendMessage, boolean displayErrorToUser) {
        //write error to file
        logger.e(message, exception);

        try {
            if (sendMessage){
                logger.sendMessage(message, exception != null ? exception.getMessage() : "", exception);
            }
            if (displayErrorToUser){
                showUIToast(context, message);
            }
        } catch (Exception innerE) {
            logger.e(innerE.getMessage(), innerE);
        }
    }
}
