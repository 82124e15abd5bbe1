/*
 * Supplies a single XMReportFactory instance bound to the application context. It sets
 * application, context and exceptionManager, and then calls onAfterInject. That hook can rely on
 * all three fields being set. Like the other singletons here, the instance is created on the first
 * getInstance_ call.
 */
package alpha.xm.android.common;

import alpha.xm.android.AlphaApplication_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XMReportFactory_
    extends XMReportFactory
{

    private Context context_;
    private static XMReportFactory_ instance_;

    private XMReportFactory_(Context context) {
        context_ = context;
    }

    public static XMReportFactory_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new XMReportFactory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * onAfterInject comes last so it runs only after every injected field has a value.
     */
    private void init_() {
        application = AlphaApplication_.getInstance();
        context = context_;
        exceptionManager = ExceptionManager_.getInstance_(context_);
        onAfterInject();
    }

}
