/*
 * Points the licence server preference at a loopback port with nothing listening. It then checks
 * that both the activation check and an activation attempt answer NotActivated, and that the
 * profile is given no pkey.
 */
package alpha.xm.android.activation;

import alpha.xm.android.common.UserProfile;
import alpha.xm.android.common.XTractorPrefs_;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * What the licence check answers when the licence server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationManagerTest {

    @Test
    public void unreachableServerActivatesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing listens on port 1 of loopback.
        new XTractorPrefs_(app).edit().licenseServerUrl().put("http://127.0.0.1:1/license").apply();
        ActivationManager manager = ActivationManager_.getInstance_(app);

        UserProfile newProfile = new UserProfile();
        assertEquals(ActivationManager.ActivationStatus.NotActivated, manager.isProfileActivated(newProfile));
        assertEquals(ActivationManager.ActivationStatus.NotActivated, manager.activateProfile(newProfile, "AAAA-BBBB-CCCC-DDDD-EEEE-FFFF-GGGG"));
        // A failed activation must leave the profile's pkey null.
        assertNull(newProfile.getPkey());
    }
}
