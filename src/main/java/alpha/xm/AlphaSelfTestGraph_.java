/*
 * Subclass of AlphaSelfTestGraph that fills the reportFactory field during construction and fires
 * its view-changed notifications once the view has finished inflating. Each constructor calls
 * init_, which swaps in this view's own notifier while it takes the factory from XMReportFactory_,
 * then puts the previous notifier back. onFinishInflate notifies the listeners on that notifier
 * the first time it runs, then hands over to the superclass. The static build methods construct an
 * instance and call onFinishInflate themselves, so notifications still fire when the view is
 * created in code rather than inflated from a layout.
 */
package alpha.xm;

import alpha.xm.android.common.XMReportFactory_;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Use this subclass in place of AlphaSelfTestGraph. Create it through a constructor or build() so
 * that reportFactory is injected.
 */
public final class AlphaSelfTestGraph_
    extends
        AlphaSelfTestGraph
    implements
        HasViews {

    /**
     * Set on the first onFinishInflate call so that the notification fires once, even if the
     * method runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AlphaSelfTestGraph_(Context context) {
        super(context);
        init_();
    }

    public AlphaSelfTestGraph_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AlphaSelfTestGraph_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * With no inflater involved, onFinishInflate is called here by hand. Without this call the
     * view-changed listeners would never fire.
     */
    public static AlphaSelfTestGraph build(Context context) {
        AlphaSelfTestGraph_ instance = new AlphaSelfTestGraph_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass runs on every call, unlike the guarded notification above it.
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is active only while injecting, so anything injection registers
        // attaches here. Restoring the previous notifier keeps an outer view's injection working.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        reportFactory = XMReportFactory_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AlphaSelfTestGraph build(Context context, AttributeSet attrs) {
        AlphaSelfTestGraph_ instance = new AlphaSelfTestGraph_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AlphaSelfTestGraph build(Context context, AttributeSet attrs, int defStyle) {
        AlphaSelfTestGraph_ instance = new AlphaSelfTestGraph_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
