// Starts every stand-in server on loopback (free ports) and points the app's address settings
// (XTractorPrefs) at them; close() stops them. Tests and the start command use it.
// To add a stand-in: a field for it, and one serve(...) line in startAll naming its settings.
package standin;

import alpha.xm.android.common.XTractorPrefs_;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.sharedpreferences.StringPrefEditorField;

public final class StandIns implements AutoCloseable {
    public final LicenceServer licence = new LicenceServer();
    public final ParseService parse = new ParseService();
    /** The project SOAP service; its projects are in stubs/data/projects. */
    public final ProjectService project = new ProjectService();
    /** Serves a DSM3 until setType picks another device type. */
    public final DeviceStandIn device = new DeviceStandIn();

    private final List<Runnable> stops = new ArrayList<>();
    private final XTractorPrefs_.XTractorPrefsEditor_ prefs;

    private StandIns(Context context) {
        prefs = new XTractorPrefs_(context).edit();
    }

    /** Starts them all and writes their addresses into the settings of this context's app. */
    public static StandIns start(Context context) throws IOException {
        StandIns standIns = new StandIns(context);
        try {
            standIns.startAll();
        } catch (IOException | RuntimeException ex) {
            standIns.close();
            throw ex;
        }
        return standIns;
    }

    private void startAll() throws IOException {
        serve(licence.start(), licence::stop, prefs.licenseServerUrl());
        serve(parse.start(), parse::stop, prefs.parseRestUrl());
        serve(project.start(), project::stop, prefs.xtractorServiceUrl());
        serve(device.start(DeviceStandIn.DSM3), device::stop,
                prefs.debugTransponderUri(), prefs.prodTransponderUri(), prefs.localTransponderUri());
        prefs.apply();
    }

    /** Points the settings at a started stand-in's address, and stops it in close(). */
    @SafeVarargs
    private void serve(String address, Runnable stop, StringPrefEditorField<XTractorPrefs_.XTractorPrefsEditor_>... settings) {
        stops.add(stop);
        for (StringPrefEditorField<XTractorPrefs_.XTractorPrefsEditor_> setting : settings) {
            setting.put(address);
        }
    }

    @Override
    public void close() {
        for (Runnable stop : stops) {
            stop.run();
        }
        stops.clear();
    }
}
