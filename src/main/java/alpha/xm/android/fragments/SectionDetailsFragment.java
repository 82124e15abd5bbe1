/*
 * Shows the pages of one report section in a swipeable ViewPager with a circle indicator, one
 * SectionPageView per page in the order the section lists them. Each page view gets this fragment
 * together with the report view model and validator passed in as arguments. When the user moves to
 * another page, any focused field loses focus and the soft keyboard is hidden.
 */
package alpha.xm.android.fragments;

import alpha.xm.android.R;
import alpha.xm.android.adapters.CustomPagerAdapter;
import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.ReportValidator;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.Page;
import alpha.xm.android.report.Section;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.SectionPageView;
import alpha.xm.android.views.SectionPageView_;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.Vector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_section_details)
public class SectionDetailsFragment extends Fragment {

    @SystemService
    InputMethodManager inputMethodManager;

    @ViewById(R.id.pager)
    ViewPager mViewPager;

    @ViewById(R.id.indicator)
    CirclePageIndicator mIndicator;

    @FragmentArg
    ReportViewModel reportViewModel;

    @FragmentArg
    Section section;

    @FragmentArg
    ReportValidator reportValidator;

    @Bean
    AlphaLogger logger;

    @Bean
    XTractorBroadcastManager xTractorBroadcastManager;

    public Section getSection() {
        return section;
    }

    @AfterViews
    void onAfterViews() {
        // With no section argument, the pager stays without an adapter and no listener is set.
        if (section != null) {
            Context context = getActivity();

            Vector<View> pages = new Vector<View>();

            for (Page page : section.getPages()) {
                SectionPageView view = SectionPageView_.build(context, page, this, reportViewModel, reportValidator);
                pages.add(view);
            }

            CustomPagerAdapter adapter = new CustomPagerAdapter(context, pages);

            mViewPager.setAdapter(adapter);

            // The indicator needs the pager's adapter to draw its circles, so it is bound after
            // setAdapter.
            mIndicator.setViewPager(mViewPager);

            // The listener is given to the indicator, which takes over the pager's own page-change
            // listener and forwards its events.
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Clearing focus and hiding the keyboard keeps input from a field on the
                    // previous page from staying open.
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView != null) {
                        focusedView.clearFocus();
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }
}
