/*
 * Concrete subclass that gives each getInstance_ call its own dialog bound to the given context,
 * and carries out the UI-thread rule for show, hide and update. Each of those calls the base
 * method directly when already on the main thread. Otherwise it posts the call to a Handler on the
 * main looper, so the call runs later and in posting order.
 */
package alpha.xm.android.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AlphaProgressDialog_
    extends AlphaProgressDialog
{

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private AlphaProgressDialog_(Context context) {
        context_ = context;
        // init_ runs in the constructor, so the dialog exists before getInstance_ returns.
        init_();
    }

    public static AlphaProgressDialog_ getInstance_(Context context) {
        return new AlphaProgressDialog_(context);
    }

    private void init_() {
        rootContext = context_;
        onAfterInject();
    }

    /**
     * Dismisses the current dialog and builds a fresh one on the new context.
     */
    public void rebind(Context context) {
        // Dismissing first keeps the old dialog from staying on screen, attached to the previous
        // context, once the field is replaced.
        dismiss();
        context_ = context;
        init_();
    }

    @Override
    public void show(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.show(message);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    AlphaProgressDialog_.super.show(message);
                }

            }
            );
        }
    }

    @Override
    public void hide() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hide();
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    AlphaProgressDialog_.super.hide();
                }

            }
            );
        }
    }

    @Override
    public void update(final String title, final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.update(title, message);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    AlphaProgressDialog_.super.update(title, message);
                }

            }
            );
        }
    }

}
