/*
 * Creates a SectionPageView in code, fills it with view_section_page, and binds the page root,
 * scroll container and title fields before onAfterViews runs. The constructor attaches the view as
 * a listener of its private notifier. build then triggers onFinishInflate, which inflates the
 * layout once and fires that notifier so that onViewChanged can look up the views. A later
 * onFinishInflate call finds alreadyInflated_ set and only reaches the superclass.
 */
package alpha.xm.android.views;

import alpha.xm.android.R;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.fragments.SectionDetailsFragment;
import alpha.xm.android.report.Page;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_section_page, binds its views and then runs onAfterViews.
 */
public final class SectionPageView_
    extends SectionPageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflate call so the layout's views are added to this page at most once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SectionPageView_(Context context, Page page, SectionDetailsFragment parentSectionView, ReportViewModel reportViewModel, ReportValidator reportValidator) {
        super(context, page, parentSectionView, reportViewModel, reportValidator);
        init_();
    }

    /**
     * Views built in code get no onFinishInflate from an inflater, so build calls it.
     */
    public static SectionPageView build(Context context, Page page, SectionDetailsFragment parentSectionView, ReportViewModel reportViewModel, ReportValidator reportValidator) {
        SectionPageView_ instance = new SectionPageView_(context, page, parentSectionView, reportViewModel, reportValidator);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is attached to this view, so its children become children of the page,
            // and onViewChanged, which receives this as HasViews, can find them by id.
            inflate(getContext(), R.layout.view_section_page, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is replaced only around the registration and then restored,
        // so the registration goes to this view's private notifier and nowhere else.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // page_root binds to container and page_scroll_root to scroll_container. onAfterViews is
        // called only after all three fields are set.
        container = ((LinearLayout) hasViews.findViewById(R.id.page_root));
        scroll_container = ((ScrollView) hasViews.findViewById(R.id.page_scroll_root));
        title = ((TextView) hasViews.findViewById(R.id.page_title));
        onAfterViews();
    }
}
