/*
 * Subclass that carries out what the annotations on SectionListFragment ask for. During onCreate
 * it injects the logger, restores mCurCheckPosition and calls onAfterInject; after the view exists
 * it binds listSections; and it saves mCurCheckPosition with the instance state. Its three
 * overridden methods run their parent versions on the main thread, directly when already there and
 * otherwise through a main-looper Handler. FragmentBuilder_ creates instances with an empty
 * arguments Bundle.
 */
package alpha.xm.android.fragments;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.SectionListItemView;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SectionListFragment_
    extends SectionListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers with it, then restores the
        // previous one so other instances being created keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the logger and the broadcast receivers are in place from
        // the start of the base lifecycle.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has produced a view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the parent supplies no view, the section-list layout is inflated here, not
        // attached, for the fragment manager to add.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_section_list, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        logger = AlphaLogger_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        onAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listSections is bound here, so it stays null before the view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listSections = ((ListView) hasViews.findViewById(R.id.list_sections));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putInt("mCurCheckPosition", mCurCheckPosition);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            mCurCheckPosition = savedInstanceState.getInt("mCurCheckPosition");
        }
    }

    @Override
    public void addDischargeSection(final SectionListItemView section) {
        // On the main thread the parent runs at once; from any other thread the call is posted,
        // and the caller returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addDischargeSection(section);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SectionListFragment_.super.addDischargeSection(section);
                }
            });
        }
    }

    @Override
    public void addAdvancedSection(final SectionListItemView section) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addAdvancedSection(section);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SectionListFragment_.super.addAdvancedSection(section);
                }
            });
        }
    }

    @Override
    public void setReport(final ReportViewModel reportViewModel) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setReport(reportViewModel);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    SectionListFragment_.super.setReport(reportViewModel);
                }
            });
        }
    }

    public static class FragmentBuilder_ {

        /**
         * Stays empty since the builder offers no setters, and build hands it to the new fragment
         * as its arguments.
         */
        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public SectionListFragment build() {
            SectionListFragment_ fragment_ = new SectionListFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
