/*
 * Shows the current profile's site assignments grouped under relative-date headers, and lets the
 * user either tap one or type a site ID by hand. Both paths store the choice through
 * profileManager.setSelectedSite and then open DashboardActivity. loadSites builds the sectioned
 * list on the UI thread, both after the views bind and after refreshProfile reloads the profile in
 * the background. Section order depends on getDateString and extractTotalDays agreeing: headers
 * are turned back into day offsets to sort them. Typing a manual ID clears the list selection so
 * the two choices do not compete.
 */
package alpha.xm.android.activities;

import alpha.xm.android.R;
import alpha.xm.android.adapters.SectionAdapter;
import alpha.xm.android.common.AlphaProgressDialog;
import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.configuration.Site;
import alpha.xm.android.services.SiteAssignment;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.DateTime;
import org.joda.time.Days;

@EActivity(R.layout.activity_select_site)
@OptionsMenu(R.menu.menu_select_site)
public class SelectSiteActivity extends XTBaseFragmentActivity {

    /**
     * Rebuilt on every loadSites call; the item click listener reads the tapped assignment from
     * this field by position.
     */
    private SectionAdapter                   adapter;
    @Bean AlphaProgressDialog dialog;
    @Bean ProfileManager      profileManager;
    @ViewById ListView        listSiteAssignments;
    @ViewById EditText        editManualSiteId;

    private AlertDialog alert = null;

    @OptionsMenuItem
    MenuItem miRefresh;

    @OptionsItem void miRefresh() {
        refreshProfile();
    }

    @Override
    public void onBackPressed() {
        // Cancels a running refreshProfile by its task id, interrupting it, so a profile download
        // stops once the screen is left.
        BackgroundExecutor.cancelAll("task_loaddetails", true);
        finish();
    }

    @Background(id = "task_loaddetails")
    void refreshProfile() {
        try {
            this.dialog.show(getString(R.string.DownloadingUpdate));

            this.profileManager.load();

            loadSites();
        } catch (IOException ex) {
            // A failed download is only logged, and the list keeps showing the sites it had
            // before.
            this.logger.e("Failed to updating profile from select site:" + ex.getMessage(), ex);
        } finally {
            // Runs on success and failure alike, so the progress dialog never stays up after the
            // task ends.
            this.dialog.hide();
        }
    }

    // Maps a section header back to its day offset so sections can be sorted
    protected Integer extractTotalDays(String dateString) {
        // Returns null for a header it does not recognise; every header that loadSites keeps comes
        // from getDateString, so each one maps to an offset here.
        Integer result = null;
        String daysAgo = getString(R.string.DaysAgo);
        if (dateString != null && !dateString.isEmpty()) {
            // Checked before the fixed labels; for example, "5 " plus the DaysAgo text keeps only
            // the digits "5" and gives -5, so older days sort first.
            if (dateString.contains(daysAgo)) {
                String dateValueString = dateString.replaceAll("[^0-9]", "");
                result = Integer.parseInt(dateValueString);
                result *= -1;
            } else if (dateString.equalsIgnoreCase(getString(R.string.Yesterday))) {
                result = -1;
            } else if (dateString.equalsIgnoreCase(getString(R.string.Today))) {
                result = 0;
            } else if (dateString.equalsIgnoreCase(getString(R.string.Tomorrow))) {
                result = 1;
            } else if (dateString.equalsIgnoreCase(getString(R.string.NoDateAssigned))) {
                // An undated section gets 2, one more than Tomorrow, so it sorts last.
                result = 2;
            }
        }
        return result;
    }

    @Override
    protected void onAfterViews() {
        loadSites();
    }

    /**
     * Returns null for dates two or more days ahead; loadSites drops those assignments. For
     * example, a visit three calendar days before now gives daysBetween -3, which yields "3 " plus
     * DaysAgo.
     */
    String getDateString(Date site_date, DateTime date) {
        String result = null;
        if(site_date==null){
            result = getString(R.string.NoDateAssigned);
        }
        else {

            DateTime dateonly = new DateTime(site_date);
            // Both ends are truncated to midnight so that only calendar days count: 23:00
            // yesterday against 08:00 today gives -1, not 0.
            dateonly = dateonly.withTimeAtStartOfDay();

            DateTime today = date.withTimeAtStartOfDay();

            Days days = Days.daysBetween(today, dateonly);

            int totalDays = days.getDays();

            // -1 is tested before the general negative case so that yesterday gets its own label
            // instead of "1" plus DaysAgo.
            if (totalDays == -1) {
                result = getString(R.string.Yesterday);
            } else if (totalDays < 0) {
                result = Math.abs(totalDays) + " " + getString(R.string.DaysAgo);
            } else if (totalDays == 0) {
                result = getString(R.string.Today);
            } else if (totalDays == 1) {
                result = getString(R.string.Tomorrow);
            }
        }
        return result;
    }

    /**
     * REUSE runs the method directly when already on the UI thread (from onAfterViews) and posts
     * it otherwise (from refreshProfile).
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void loadSites() {

        setTitle(String.format("%s (%s)", getString(R.string.SelectYourSite), this.profileManager.getCurrentProfile().getProjectId()));


        // With no assignments, the previous adapter and click listener are left untouched, so on
        // first load the list stays empty.
        if (this.profileManager.getCurrentProfile().siteAssignments != null &&
                this.profileManager.getCurrentProfile().siteAssignments.getSiteAssignments() != null &&
                this.profileManager.getCurrentProfile().siteAssignments.getSiteAssignments().size() > 0) {


            // The comparator orders the headers by day offset: past days oldest first, then
            // Yesterday, Today, Tomorrow, and last the undated section. Each distinct header has a
            // distinct offset, so no two sections merge.
            Map<String, Adapter> sections = new TreeMap<String, Adapter>(
                    new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            int o1Date = extractTotalDays(o1);
                            int o2Date = extractTotalDays(o2);
                            return (o1Date < o2Date ? -1 : (o1Date == o2Date ? 0 : 1));
                        }
                    });

            // Taken once so that every assignment is measured against the same moment.
            DateTime nowDate = DateTime.now();
            Map<String, SiteAssignment> assignedSites = new HashMap<String, SiteAssignment>();
            for (SiteAssignment siteAssignment : this.profileManager.getCurrentProfile().siteAssignments.getSiteAssignments()) {

                String dateString = getDateString(siteAssignment.scheduledVisitDate, nowDate);
                if (dateString != null && !dateString.isEmpty()) {
                    // Site details from the profile are attached before the assignment is shown.
                    siteAssignment.setSiteInfo(this.profileManager.getSite(siteAssignment.siteID));
                    assignedSites.put(siteAssignment.siteID, siteAssignment);
                    // The cast holds because this map only ever receives ArrayAdapter values from
                    // this loop.
                    ArrayAdapter<SiteAssignment> adapter = (ArrayAdapter<SiteAssignment>) sections.get(dateString);
                    if (adapter == null) {
                        List<SiteAssignment> list = new ArrayList<SiteAssignment>();
                        list.add(siteAssignment);
                        adapter = new ArrayAdapter<SiteAssignment>(this, R.layout.row_select_site, list);
                    } else {
                        adapter.add(siteAssignment);
                    }
                    // For an existing section this stores the same adapter again; for a new one it
                    // creates the section.
                    sections.put(dateString, adapter);
                }
            }

            this.adapter = new SectionAdapter(this, sections, R.layout.header_select_site);

            this.listSiteAssignments.setAdapter(this.adapter);


            // Inside this listener, adapter refers to the activity's SectionAdapter field, so
            // position indexes the sectioned list that contains the headers.
            this.listSiteAssignments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Restores the visible highlight, which clearSelected turns transparent.
                    listSiteAssignments.setSelector(android.R.color.holo_blue_dark);
                    SiteAssignment selectedSite = (SiteAssignment) adapter.getItem(position);
                    // A site picked from the list is stored as having passed address validation,
                    // unlike most manual-entry outcomes.
                    SelectSiteActivity.this.profileManager.setSelectedSite(selectedSite.siteID, true);
                    // Setting empty text does not trigger clearSelected, because
                    // onManualSiteIdChanged ignores empty text.
                    editManualSiteId.setText(null);
                    startActivity(DashboardActivity_.intent(getApplicationContext()).get());
                }
            });
        }
    }

    /**
     * Used by the manual-entry outcomes: it drops the list selection, stores the site with the
     * given validation flag and opens the dashboard. This activity is not finished, so Back
     * returns here.
     */
    void setManualSiteIdAndContinue(String siteId, boolean isPassedAddressValidation) {
        listSiteAssignments.setSelection(AdapterView.INVALID_POSITION);

        this.profileManager.setSelectedSite(siteId, isPassedAddressValidation);

        startActivity(DashboardActivity_.intent(getApplicationContext()).get());
    }

    void clearSelected() {
        int selectedItem = listSiteAssignments.getSelectedItemPosition();

        // Clears the stored site so that a list choice does not linger while a manual ID is being
        // typed.
        this.profileManager.setSelectedSite(null);

        // A transparent selector hides the highlight until a site is chosen again.
        listSiteAssignments.setSelector(android.R.color.transparent);
        listSiteAssignments.setSelection(AdapterView.INVALID_POSITION);

        selectedItem = listSiteAssignments.getSelectedItemPosition();
    }

    @TextChange(R.id.editManualSiteId)
    void onManualSiteIdChanged(CharSequence text) {
        // Only non-empty text clears the selection, so wiping the field after a list tap leaves
        // the list choice in place.
        if (text != null && !text.toString().isEmpty()) {
            clearSelected();
        }
    }

    @Click void btnManuallyEnteredClicked() {
        // The raw field text goes to checkSiteId, which reports one outcome. Each outcome that
        // continues also drops the field's focus and restores the list highlight.
        this.profileManager.checkSiteId(this, editManualSiteId.getText(), new ProfileManager.ICheckSiteIDCallback() {

            @Override
            public void onNotFoundCancel(String siteId) {

            }

            @Override
            public void onNotFoundContinue(String siteId) {
                setManualSiteIdAndContinue(siteId, false);
                editManualSiteId.clearFocus();
                listSiteAssignments.setSelector(android.R.color.holo_blue_dark);
            }

            @Override
            public void onWrongSiteId(Site site) {

            }

            @Override
            public void onFoundWrongAddress(Site site) {
                setManualSiteIdAndContinue(site.siteId, false);
                editManualSiteId.clearFocus();
                listSiteAssignments.setSelector(android.R.color.holo_blue_dark);
            }

            @Override
            public void onFoundCorrectAddress(Site site) {
                setManualSiteIdAndContinue(site.siteId, true);
                editManualSiteId.clearFocus();
                listSiteAssignments.setSelector(android.R.color.holo_blue_dark);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismissed here so that dialogs do not outlive the activity's window.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        if (this.alert != null) {
            this.alert.dismiss();
        }
    }
}
