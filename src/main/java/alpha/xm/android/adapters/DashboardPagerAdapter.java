/*
 * Backs a three-page dashboard pager: page 0 is a system overview, page 1 lists reports pending
 * upload and page 2 lists archived reports. For pages 1 and 2, getItem builds the list adapter and
 * the fragment on first request and caches both in fields, so later calls return the same
 * instances. getArchiveReportAdapter and getPendingReportAdapter return null until getItem has
 * been called for their page. getPageTitle gives the matching upper-cased titles.
 */
package alpha.xm.android.adapters;

import alpha.xm.android.R;
import alpha.xm.android.fragments.DashboardReportFragment;
import alpha.xm.android.fragments.DashboardReportFragment_;
import alpha.xm.android.fragments.DataGridColumn;
import alpha.xm.android.fragments.SystemOverviewFragment_;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class DashboardPagerAdapter extends FragmentStatePagerAdapter {
    Context context;
    DashboardReportFragment archivedFragment;
    DashboardReportFragment pendingFragment;
    ReportAdapter archivedReportAdapter;
    ReportAdapter pendingReportAdapter;

    public DashboardPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public ReportAdapter getArchiveReportAdapter() {
        return archivedReportAdapter;
    }

    public ReportAdapter getPendingReportAdapter() {
        return pendingReportAdapter;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if(fragment==null) {
            ArrayList<DataGridColumn> headers;
            if (position == 0) {
                fragment = SystemOverviewFragment_.builder().build();
            } else {
                // The column lists are rebuilt on every call but only reach a fragment the first
                // time its page is created, so a change here does not affect a fragment already
                // cached.
                headers = new ArrayList<DataGridColumn>();
                if (position == 1) {
                    headers.add(new DataGridColumn("edit", "", true));
                    headers.add(new DataGridColumn("Site ID", context.getString(R.string.SiteID), true));
                    headers.add(new DataGridColumn("Date", context.getString(R.string.Date), true));
                    headers.add(new DataGridColumn("address", context.getString(R.string.Address)));
                    headers.add(new DataGridColumn("invalidFields", context.getString(R.string.numInvalidFields), true));
                    headers.add(new DataGridColumn("perComplete", context.getString(R.string.percentRequiredComplete), true));
                    headers.add(new DataGridColumn("uploadProgress", context.getString(R.string.UploadProgress), true));

                    // The adapter is created before the fragment, so setAdapter below never
                    // receives null. This same adapter object is what getPendingReportAdapter
                    // hands out to callers that want to refresh the list.
                    if (pendingReportAdapter == null) {
                        pendingReportAdapter = new PendingReportAdapter(context, android.R.layout.simple_expandable_list_item_1);
                    }

                    if (pendingFragment == null) {
                        pendingFragment = DashboardReportFragment_.builder().headers(headers).build();
                        pendingFragment.setAdapter(pendingReportAdapter);
                    }
                    fragment = pendingFragment;
                } else if (position == 2) {
                    headers.add(new DataGridColumn("edit", "", true));
                    // This Site ID column uses the int-taking DataGridColumn constructor, unlike
                    // the boolean form used on the pending page.
                    headers.add(new DataGridColumn("Site ID", context.getString(R.string.SiteID), 100));
                    headers.add(new DataGridColumn("Date", context.getString(R.string.Date), true));
                    headers.add(new DataGridColumn("address", context.getString(R.string.Address)));

                    if (archivedReportAdapter == null) {
                        archivedReportAdapter = new ArchiveReportAdapter(context, android.R.layout.simple_expandable_list_item_1);
                    }

                    if (archivedFragment == null) {
                        archivedFragment = DashboardReportFragment_.builder().headers(headers).build();
                        archivedFragment.setAdapter(archivedReportAdapter);
                    }
                    fragment = archivedFragment;
                }
            }
            // Any position other than 0, 1 or 2 leaves fragment null, and this call then throws
            // NullPointerException; getCount keeps the pager within that range.
            fragment.setRetainInstance(true);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with the positions that getItem and getPageTitle handle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased with the default locale, so case mapping follows the device
        // language; an unknown position returns null.
        Locale locale = Locale.getDefault();
        String title = null;
        switch (position) {
            case 0:
                title = context.getString(R.string.SystemOverview).toUpperCase(locale);
                break;
            case 1:
                title = context.getString(R.string.ReportsPendingUpload).toUpperCase(locale);
                break;
            case 2:
                title = context.getString(R.string.ReportArchives).toUpperCase(locale);
                break;
        }
        return title;
    }
}
