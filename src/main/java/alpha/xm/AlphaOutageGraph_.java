/*
 * Produces outage graphs with reportFactory set: each constructor first runs the AlphaOutageGraph
 * constructor, which sets the title, and then init_. init_ fetches the XMReportFactory_ instance
 * while this object's notifier is installed globally, then restores the previous notifier. The
 * static build methods construct an instance and then call onFinishInflate, which fires
 * notifyViewChanged on its first call only.
 */
package alpha.xm;

import alpha.xm.android.common.XMReportFactory_;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass. Its constructors inject reportFactory, so instances
 * must come from this class for the chart factory to be set up.
 */
public final class AlphaOutageGraph_
        extends AlphaOutageGraph
        implements HasViews
{

    private  boolean alreadyInflated_ = false;

    private  final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AlphaOutageGraph_(Context context) {
        super(context);
        // The factory arrives only after the superclass constructors finish, so they must not use
        // it; here they only set the title.
        init_();
    }

    public AlphaOutageGraph_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AlphaOutageGraph_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static AlphaOutageGraph build(Context context) {
        AlphaOutageGraph_ instance = new AlphaOutageGraph_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Any later onFinishInflate call skips the notification but still reaches the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        reportFactory = XMReportFactory_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AlphaOutageGraph build(Context context, AttributeSet attrs) {
        AlphaOutageGraph_ instance = new AlphaOutageGraph_(context,attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AlphaOutageGraph build(Context context, AttributeSet attrs, int defStyle) {
        AlphaOutageGraph_ instance = new AlphaOutageGraph_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
