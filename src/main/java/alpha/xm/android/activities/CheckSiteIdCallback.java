/*
 * Connects the site ID check outcomes to SelectSiteActivity. Found and not-found-but-continue
 * outcomes pass the ID to setManualSiteIdAndContinue, with true only when the address was found
 * correct. The cancel and wrong-ID outcomes do nothing, so the user stays on the screen.
 */
package alpha.xm.android.activities;

import alpha.xm.android.common.ProfileManager;
import alpha.xm.android.configuration.Site;

class CheckSiteIdCallback implements ProfileManager.ICheckSiteIDCallback {

    /**
     * Receives every accepted site ID; it is set once in the constructor.
     */
    final SelectSiteActivity activity;

    CheckSiteIdCallback(final SelectSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotFoundCancel(String siteId) {

    }

    @Override
    public void onNotFoundContinue(String siteId) {
        activity.setManualSiteIdAndContinue(siteId, false);
    }

    @Override
    public void onWrongSiteId(Site site) {

    }

    @Override
    public void onFoundWrongAddress(Site site) {
        activity.setManualSiteIdAndContinue(site.siteId, false);
    }

    @Override
    public void onFoundCorrectAddress(Site site) {
        activity.setManualSiteIdAndContinue(site.siteId, true);
    }
}
