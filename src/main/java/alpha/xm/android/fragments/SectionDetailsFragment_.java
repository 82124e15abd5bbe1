/*
 * Builds and wires the section details fragment. FragmentBuilder_ packs the section, report
 * validator and report view model into the argument bundle. onCreate reads them back into the
 * parent's fields and fetches the beans and the input method service, before super.onCreate, so
 * the parent's onCreate already sees them. Once onViewCreated runs, the pager and indicator are
 * bound and onAfterViews is called; findViewById answers null until onCreateView has stored the
 * content view.
 */
package alpha.xm.android.fragments;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger_;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XTractorBroadcastManager_;
import alpha.xm.android.report.Section;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the fragment arguments, injects the beans and the input method service, and
 * binds the pager and its indicator before onAfterViews runs.
 */
public final class SectionDetailsFragment_
    extends SectionDetailsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bundle keys written by the builder and read back by injectFragmentArguments_.
     */
    public static final String SECTION_ARG = "section";
    public static final String REPORT_VALIDATOR_ARG = "reportValidator";
    public static final String REPORT_VIEW_MODEL_ARG = "reportViewModel";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers the fragment as its
        // listener; the notifier it displaces is returned so it can be restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so views set up later register with their own notifier,
        // not this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Null before onCreateView has produced a view.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins. The layout is inflated only when the parent returns none, and it
        // is not attached to container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_section_details, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity is already set in onCreate, so the service and the beans can be fetched at
        // this point.
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        injectFragmentArguments_();
        logger = AlphaLogger_.getInstance_(getActivity());
        xTractorBroadcastManager = XTractorBroadcastManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the pager and indicator through findViewById, which now reaches contentView_, then
        // runs onAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mIndicator = ((CirclePageIndicator) hasViews.findViewById(R.id.indicator));
        mViewPager = ((ViewPager) hasViews.findViewById(R.id.pager));
        onAfterViews();
    }

    /**
     * A missing bundle, or a missing key, leaves the matching field untouched.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SECTION_ARG)) {
                section = ((Section) args_.getSerializable(SECTION_ARG));
            }
            if (args_.containsKey(REPORT_VALIDATOR_ARG)) {
                reportValidator = ((ReportValidator) args_.getSerializable(REPORT_VALIDATOR_ARG));
            }
            if (args_.containsKey(REPORT_VIEW_MODEL_ARG)) {
                reportViewModel = ((ReportViewModel) args_.getSerializable(REPORT_VIEW_MODEL_ARG));
            }
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Each build makes a new fragment with the builder's bundle as its arguments.
         */
        public SectionDetailsFragment build() {
            SectionDetailsFragment_ fragment_ = new SectionDetailsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Each setter stores its value under its key and returns the builder for chaining; a
         * second call with the same key replaces the first value.
         */
        public SectionDetailsFragment_.FragmentBuilder_ section(Section section) {
            args_.putSerializable(SECTION_ARG, section);
            return this;
        }

        public SectionDetailsFragment_.FragmentBuilder_ reportValidator(ReportValidator reportValidator) {
            args_.putSerializable(REPORT_VALIDATOR_ARG, reportValidator);
            return this;
        }

        public SectionDetailsFragment_.FragmentBuilder_ reportViewModel(ReportViewModel reportViewModel) {
            args_.putSerializable(REPORT_VIEW_MODEL_ARG, reportViewModel);
            return this;
        }
    }
}
