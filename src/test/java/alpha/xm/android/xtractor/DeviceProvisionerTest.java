package alpha.xm.android.xtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import alpha.xm.Utilities;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.app.Application;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceForms;
import standin.DeviceStandIn;

/**
 * Saving a new report while a DSM3 is connected provisions the device: its name and location, its
 * clock, the battery model and heater mat, and each battery's date code and conductance.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceProvisionerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceStandIn device;

    @After
    public void tearDown() {
        device.stop();
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    /** Every field the device was sent on a form, later posts winning. */
    private Map<String, String> fields(String form) {
        Map<String, String> fields = new HashMap<>();
        List<DeviceForms.Post> posts = device.forms.getPosts(form);
        for (DeviceForms.Post post : posts) {
            fields.putAll(post.fields);
        }
        return fields;
    }

    @Test
    public void savingANewDsm3ReportPostsItsValuesToTheDevice() throws Exception {
        // The posts go out off the saving thread, here only once save has returned, so each post
        // must carry a map of its own; and what save hands over runs last first, as a pool's
        // threads may overtake each other, so each form's authorization must still go first.
        List<Runnable> handed = new ArrayList<>();
        boolean[] saving = {true};
        BackgroundExecutor.setExecutor(command -> {
            if (saving[0]) {
                handed.add(command);
            } else {
                command.run();
            }
        });
        device = new DeviceStandIn();
        Xtractor xtractor = Xtractor_.getInstance_(app);
        xtractor.setDetectUri(device.start(DeviceStandIn.DSM3));
        assertNotNull(xtractor.autoDetect(false));

        ReportViewModel report = new ReportViewModel(app);
        report.createNew();
        report.setAnswer("SiteID", "S200", false);
        report.setAnswer("Street", "12 Harbour Road", false);
        report.setAnswer("BattA1Type", "AlphaCell 195GXL", false);
        report.setAnswer("BattMatType1", "Heater mat", false);
        report.setAnswer("BattA1Date", "0715", false);
        report.setAnswer("BattA1MhosCorrect", "1250", false);
        report.setAnswer("BattB3Date", "0203", false);
        report.setAnswer("BattB3MhosCorrect", "990", false);
        Calendar now = Calendar.getInstance();
        assertTrue(report.save());
        saving[0] = false;
        for (int i = handed.size() - 1; i >= 0; i--) {
            handed.get(i).run();
        }

        assertEquals("S200", fields(DeviceForms.GENERAL).get("systemname"));
        assertEquals("12 Harbour Road", fields(DeviceForms.GENERAL).get("systemlocation"));

        assertEquals("1", device.forms.getPosts(DeviceForms.APPS_OVERVIEW).get(0).fields.get("UserAuthorization"));
        Map<String, String> apps = fields(DeviceForms.APPS_OVERVIEW);
        int expected = Utilities.getSecondsSince2000(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        int clock = Integer.parseInt(apps.get("ApplicationClock"));
        assertTrue(clock + " vs " + expected, clock >= expected && clock - expected < 60);

        Map<String, String> ps = fields(DeviceForms.ADV_PS);
        assertEquals("7", ps.get("Battery Model_PS"));
        assertEquals("1", ps.get("Heater Mat Installed_PS"));

        // Batteries older than 2004 are left out, conductance and all.
        Map<String, String> batteries = fields(DeviceForms.BATTERY_MANAGEMENT);
        assertEquals("7/2015", batteries.get("String A Battery 1_2"));
        assertEquals("1250", batteries.get("String A Battery 1_1"));
        assertEquals(null, batteries.get("String B Battery 3_1"));
        assertEquals("1", device.forms.getPosts(DeviceForms.BATTERY_MANAGEMENT).get(0).fields.get("UserAuthorization"));
    }
}
