/*
 * Gives SiteAssignmentsViewModel its ProfileManager, taken from the context when the object is
 * built. The constructor is private, so instances come from getInstance_. rebind swaps the context
 * and fetches the profile manager again for the new context.
 */
package alpha.xm.android.viewmodels;

import alpha.xm.android.common.ProfileManager_;

import android.content.Context;

public final class SiteAssignmentsViewModel_
    extends SiteAssignmentsViewModel
{

    private Context context_;

    private SiteAssignmentsViewModel_(Context context) {
        context_ = context;
        init_();
    }

    public static SiteAssignmentsViewModel_ getInstance_(Context context) {
        return new SiteAssignmentsViewModel_(context);
    }

    private void init_() {
        profileManager = ProfileManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
