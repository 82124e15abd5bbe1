/*
 * Lists a report's sections in a ListView, one SectionListItemView per section, and keeps two of
 * them aside until local broadcasts say they apply. setReport builds the views and the adapter;
 * ADVANCED_DETECTED and DISCHARGE_DETECTED then add the set-aside advanced and discharge views
 * back to the list. The receiver is registered once after injection and removed in onDestroy,
 * where every view the fragment holds is released. Selection is read and set through the list's
 * checked position.
 */
package alpha.xm.android.fragments;

import alpha.xm.android.R;
import alpha.xm.android.common.AlphaLogger;
import alpha.xm.android.common.XTractorBroadcastManager;
import alpha.xm.android.report.Section;
import alpha.xm.android.viewmodels.ReportViewModel;
import alpha.xm.android.views.SectionListItemView;
import alpha.xm.android.views.SectionListItemView_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_section_list)
public class SectionListFragment extends Fragment {

    /**
     * Null until setReport runs. The add methods only touch it once their section view is
     * non-null, and that also happens only in setReport.
     */
    ArrayAdapter<SectionListItemView> adapter;
    SectionListItemView advancedSection;
    SectionListItemView dischargeSection;

    @ViewById(R.id.list_sections)
    ListView listSections;

    @Bean
    AlphaLogger logger;

    ReportViewModel reportViewModel;

    /**
     * Restored from saved state by SectionListFragment_ and checked again after setReport builds
     * the list.
     */
    @InstanceState
    int mCurCheckPosition = 0;

    ArrayList<SectionListItemView> sectionListItemViews = new ArrayList<SectionListItemView>();

    @AfterInject
    void onAfterInject() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(XTractorBroadcastManager.ADVANCED_DETECTED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(XTractorBroadcastManager.DISCHARGE_DETECTED));
    }

    @Override
    public void onDestroy() {
        // getActivity may already be null here, and in that case unregistering is skipped.
        if(getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
        for (SectionListItemView sectionListItemView : sectionListItemViews) {
            sectionListItemView.release();
        }
        if (advancedSection != null) {
            advancedSection.release();
        }
        if (dischargeSection != null) {
            dischargeSection.release();
        }
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.ADVANCED_DETECTED)) {
                addAdvancedSection(advancedSection);
            } else if (intent.getAction().equalsIgnoreCase(XTractorBroadcastManager.DISCHARGE_DETECTED)) {
                addDischargeSection(dischargeSection);
            }
        }
    };

    public List<SectionListItemView> getSectionViews() {
        return sectionListItemViews;
    }

    public void setSectionSelected(Section section) {

        for (int index = 0; index < sectionListItemViews.size(); index++) {

            SectionListItemView sectionListItemView = sectionListItemViews.get(index);
            // Sections are matched by id; the first match is checked and the loop stops, and with
            // no match nothing changes.
            if (sectionListItemView.getSection().getSectionId().equals(section.getSectionId())) {
                listSections.setItemChecked(index, true);
                break;
            }
        }
    }

    public void setSectionIndexSelected(int index) {
        listSections.setItemChecked(index, true);
    }

    public Section getSelectedSection() {
        Section section = null;

        if(listSections != null) {
            // With nothing checked the position is -1 and getItemAtPosition returns null, so this
            // method returns null.
            SectionListItemView sectionListItemView = (SectionListItemView)listSections.getItemAtPosition(listSections.getCheckedItemPosition());
            if(sectionListItemView != null) {
                section = sectionListItemView.getSection();
            }
        }

        return section;
    }

    public Section getSection(int index) {
        return ((SectionListItemView)listSections.getItemAtPosition(index)).getSection();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void addAdvancedSection(SectionListItemView section) {

        // The contains check matters for XM3 reports, where the advanced view never left the list.
        if (section != null && !sectionListItemViews.contains(section)) {
            sectionListItemViews.add(section);
            adapter.notifyDataSetChanged();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void addDischargeSection(SectionListItemView section) {

        if (section != null) {
            // Appends the view on every call, without checking whether the list already holds it.
            sectionListItemViews.add(section);
            adapter.notifyDataSetChanged();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setReport(ReportViewModel reportViewModel) {
        this.reportViewModel = reportViewModel;

        if (reportViewModel != null) {
            // Views are appended to whatever the list already holds, and the report needs at least
            // two sections for the removals below.
            for (Section section : reportViewModel.getModel().getSections()) {
                sectionListItemViews.add(SectionListItemView_.build(getActivity(), section, reportViewModel));
            }

            // Worked example with sections A to E: a non-XM3 report keeps A, B, C in the list,
            // with E as advanced and D as discharge. An XM3 report keeps A, B, C, E, with E also
            // as advanced and D as discharge.
            if(!reportViewModel.isXM3()) {
                advancedSection = sectionListItemViews.remove(sectionListItemViews.size() - 1);
                dischargeSection = sectionListItemViews.remove(sectionListItemViews.size() - 1);
            }
            else {
                advancedSection = sectionListItemViews.get(sectionListItemViews.size() - 1);
                dischargeSection = sectionListItemViews.remove(sectionListItemViews.size() - 2);
            }

            adapter = new ArrayAdapter<SectionListItemView>(getActivity(),
                    android.R.layout.simple_list_item_activated_1, android.R.id.text1, sectionListItemViews) {

                // Returns the stored view itself and ignores convertView, since each row is a
                // prebuilt SectionListItemView.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return sectionListItemViews.get(position);
                }
            };

            listSections.setAdapter(adapter);

            // Re-checks the position restored from saved state, which is 0 by default.
            listSections.setItemChecked(mCurCheckPosition, true);
        }
    }
}
