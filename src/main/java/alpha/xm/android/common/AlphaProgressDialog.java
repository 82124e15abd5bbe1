/*
 * Wraps one non-cancelable ProgressDialog created on the root context after injection. show, hide
 * and update are marked to run on the UI thread, reusing the caller's thread when it already is
 * the UI thread. update also sets the title and shows the dialog again.
 */
package alpha.xm.android.common;

import android.app.ProgressDialog;
import android.content.Context;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public  class AlphaProgressDialog {
    ProgressDialog dialog;

    @RootContext
    Context rootContext;

    @AfterInject
    void onAfterInject() {
        dialog = new ProgressDialog(rootContext);
        dialog.setCancelable(false);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void show(String message){
        dialog.setMessage(message);
        dialog.show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hide(){
        dialog.hide();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void update(String title,String message){
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Not routed to the UI thread, and tolerates a dialog that was never created.
     */
    public void dismiss() {
        if(dialog!=null)
            dialog.dismiss();
    }

}
