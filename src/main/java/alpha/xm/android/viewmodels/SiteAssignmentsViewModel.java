package alpha.xm.android.viewmodels;

import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.services.SiteAssignmentList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The current profile's site assignments, as the dashboard shows them.
 */
@EBean
public class SiteAssignmentsViewModel {

    @Bean
    ProfileManager profileManager;

    /**
     * Null while no profile is loaded or the profile holds no assignments.
     */
    public SiteAssignmentList getSiteAssignments() {
        return profileManager.getCurrentProfile() == null ? null : profileManager.getCurrentProfile().siteAssignments;
    }
}
