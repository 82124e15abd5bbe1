/*
 * Holds the one shared broadcast manager. The first getInstance_ call builds it from the
 * application context, so it outlives any activity passed in, and injects that context as
 * rootContext; every later call returns the same object.
 */
package alpha.xm.android.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XTractorBroadcastManager_
    extends XTractorBroadcastManager
{

    private static XTractorBroadcastManager_ instance_;
    private Context context_;

    private XTractorBroadcastManager_(Context context) {
        context_ = context;
    }

    public static XTractorBroadcastManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Construction runs with no view-change notifier, and the caller's notifier is put
            // back afterward.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new XTractorBroadcastManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        rootContext = context_;
    }

}
