/*
 * Builds a section list row in code, inflating its layout once, binding its child views, and
 * injecting the logger and profile manager before handing control to the base class hooks. The
 * constructor runs init_ for injection and onAfterInject. build then calls onFinishInflate, which
 * inflates the layout and fires the notifier, so onViewChanged can bind the views and call
 * onAfterViews. The two indicator updates always run their base logic on the main thread. The
 * completion calculation is pushed to a background executor.
 */
package alpha.xm.android.views;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ProfileManager_;
import alpha.xm.android.report.Section;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.f2prateek.progressbutton.ProgressButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SectionListItemView_ extends SectionListItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SectionListItemView_(Context context, Section section, ReportViewModel reportViewModel) {
        super(context, section, reportViewModel);
        init_();
    }

    /**
     * Use this factory rather than the constructor alone. The constructor does not inflate the
     * layout, so without the onFinishInflate call the view fields stay unbound and onAfterViews
     * never runs.
     */
    public static SectionListItemView build(Context context, Section section, ReportViewModel reportViewModel) {
        SectionListItemView_ instance = new SectionListItemView_(context, section, reportViewModel);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The alreadyInflated_ flag allows multiple calls to onFinishInflate() while the
     * layout is inflated only once.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_section_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped for this view's own notifier so the listener registered
        // next attaches to this instance. The previous notifier is restored at the end so other
        // views being built keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        logger = AlphaLogger_.getInstance_(getContext());
        profileManager = ProfileManager_.getInstance_(getContext());
        // onAfterInject runs after the logger and profile manager are set but before any child
        // view is bound, so it must not touch the view fields.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Reached from onFinishInflate through the notifier once the layout is inflated. An id missing
     * from view_section_list_item leaves its field null, because findViewById returns null for
     * unknown ids.
     */
    public void onViewChanged(HasViews hasViews) {
        progressButton = ((com.f2prateek.progressbutton.ProgressButton) hasViews.findViewById(R.id.progressbutton));
        textCount = ((android.widget.TextView) hasViews.findViewById(R.id.textCount));
        textName = ((android.widget.TextView) hasViews.findViewById(R.id.sectionName));
        imageIcon = ((android.widget.ImageView) hasViews.findViewById(R.id.sectionIcon));
        onAfterViews();
    }

    private Handler handler_ = new Handler(Looper.getMainLooper());

    public void updateCountIndicator(final int totalCount) {
        // A call on the main thread updates the indicator at once. From any other thread the
        // update is queued on the main looper, so the caller returns before the view changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateCountIndicator(totalCount);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SectionListItemView_.super.updateCountIndicator(totalCount);
                }
            });
        }
    }

    public void updateProgressIndicator(final int progress) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateProgressIndicator(progress);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SectionListItemView_.super.updateProgressIndicator(progress);
                }
            });
        }
    }

    public void calculateCompletion() {
        // The base calculation runs off the calling thread. Any Throwable is handed to the default
        // uncaught exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    SectionListItemView_.super.calculateCompletion();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
