/*
 * Detection tests run against DeviceStandIn, a local server playing an IDH3, IDH4 or DSM3.
 * Xtractor_ holds one shared Xtractor, so tearDown stops the server and clears that instance by
 * reflection. Each test therefore starts with a fresh Xtractor and no connection status left from
 * another test. serve swaps what a path returns, so a test can feed edited, partial or empty
 * pages. Within a test the order of detections matters, as the connection status compares each
 * detection with the previous one.
 */
package alpha.xm.android.xtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alpha.xm.android.report.Alarm;
import alpha.xm.android.transponder.ConnectionStatus;
import alpha.xm.android.transponder.ITransponderData;
import alpha.xm.android.transponder.PowerSupplyType;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.transponder.TransponderType;
import alpha.xm.android.transponder.TypeOfTransponder;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.app.Application;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceStandIn;

/**
 * Detection reads each transponder type through its own extractor: the IDH3's status pages and
 * the IDH4's comma-separated status, mapped to the report's IDs.
 */
@RunWith(RobolectricTestRunner.class)
public class XtractorDetectTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceStandIn device = new DeviceStandIn();

    @After
    public void tearDown() throws Exception {
        device.stop();
        // Nulls the static instance_ field so the next getInstance_ call builds a new Xtractor.
        Field field = Xtractor_.class.getDeclaredField("instance_");
        field.setAccessible(true);
        field.set(null, null);
    }

    @SuppressWarnings("unchecked")
    private TransponderInfo<ITransponderData> detect(Xtractor xtractor) {
        return (TransponderInfo<ITransponderData>) xtractor.autoDetect(false);
    }

    /** Serves the text at a path of the device from now on. */
    private void serve(String path, String contentType, String text) {
        // The handler replaces the path's earlier response and answers 200 with the text as UTF-8.
        device.on(path, exchange -> DeviceStandIn.send(exchange, 200, contentType, text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void idh3AndIdh4AreReadThroughTheirExtractors() throws Exception {
        Xtractor xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
        // start returns the address that detection probes.
        xtractor.setDetectUri(device.start(DeviceStandIn.IDH3));

        TransponderInfo<ITransponderData> idh3 = detect(xtractor);
        assertEquals(TypeOfTransponder.Cheetah, idh3.getTypeOfTransponder());
        assertEquals(TransponderType.IDH3, idh3.getTransponderType());
        ITransponderData data = idh3.getTransponderData();
        assertEquals("88.1", data.getOutputVoltage());
        assertEquals("-1.5", data.getRxPower());
        assertEquals(PowerSupplyType.XM2, data.getPowerSupplyType());
        List<Alarm> alarms = data.getAlarms();
        assertEquals(1, alarms.size());
        assertEquals("Utility Fail", alarms.get(0).getAlarmType());
        assertEquals(3, data.getBatteries().size());

        // The same server now plays an IDH4, so the second detection runs through the other
        // extractor.
        device.setType(DeviceStandIn.IDH4);
        TransponderInfo<ITransponderData> idh4 = detect(xtractor);
        assertEquals(TypeOfTransponder.IDH4, idh4.getTypeOfTransponder());
        data = idh4.getTransponderData();
        assertEquals("IDH4-XM3", data.getTransponderModelName());
        assertEquals("8.1", data.getOutputCurrent());
        assertEquals(PowerSupplyType.XM3, data.getPowerSupplyType());
        assertEquals(2, data.getAlarms().size());
        // One line holds the whole string: its empty last field takes no battery.
        assertEquals(3, data.getBatteries().size());
        // A different transponder counts as newly connected.
        assertEquals(ConnectionStatus.NewTransponderConnected, xtractor.getConnectionStatus());

        // With the server stopped, detection returns null and the status falls back to
        // NotConnected.
        device.stop();
        assertNull(detect(xtractor));
        assertEquals(ConnectionStatus.NotConnected, xtractor.getConnectionStatus());
    }

    @Test
    public void idh3RowWithALoneCellIsPassedOver() throws Exception {
        Xtractor xtractor = Xtractor_.getInstance_(app);
        xtractor.setDetectUri(device.start(DeviceStandIn.IDH3));
        // Reads the bundled IDH3 page from a path relative to the working directory.
        String page = new String(Files.readAllBytes(Paths.get("stubs/data/device/idh3/RgHmsData.asp")), StandardCharsets.UTF_8);
        // replace edits every "<table>" in the page, so each table gains a row with a single cell.
        // The battery count must stay at 3.
        serve("/RgHmsData.asp", "text/html; charset=utf-8", page.replace("<table>", "<table><tr class=\"asNormal\"><td>Batteries</td></tr>"));

        assertEquals(3, detect(xtractor).getTransponderData().getBatteries().size());
    }

    @Test
    public void dsm3ReadWithoutDataOrSectionsKeepsTheTransponder() throws Exception {
        Xtractor xtractor = Xtractor_.getInstance_(app);
        xtractor.setDetectUri(device.start(DeviceStandIn.DSM3));
        assertNotNull(detect(xtractor));

        // An empty general page after a full one: still the same transponder.
        serve("/data/General.json", "application/json", "");
        assertNotNull(detect(xtractor));
        assertEquals(ConnectionStatus.TransponderConnected, xtractor.getConnectionStatus());

        // No power supply or battery section: no alarms, no batteries, and the rest is extracted.
        serve("/data/General.json", "application/json", "{\"Communication\": {\"DivValues\": [{\"id\": \"Comm_Transponder Model_1\", \"value\": \"DSM3x\"}]}}");
        TransponderInfo<ITransponderData> info = detect(xtractor);
        assertNotNull(info);
        assertEquals(0, info.getTransponderData().getAlarms().size());
        assertEquals(0, info.getTransponderData().getBatteries().size());
        ReportViewModel report = new ReportViewModel(app);
        report.createNew();
        // Extraction still copies the model name into the report's TransponderType.
        xtractor.dsm3Extractor.extract(info, report);
        assertEquals("DSM3x", report.getAnswerString("TransponderType"));

        // Given a new context, the extractor still reads the same device.
        Dsm3Extractor_ extractor = Dsm3Extractor_.getInstance_(app);
        extractor.setRootUrl(device.getUrl());
        // rebind hands the extractor the context again; it must keep the root URL set just before.
        extractor.rebind(app);
        assertEquals("DSM3x", extractor.getInfo().getTransponderData().getTransponderModelName());
    }

    @Test
    public void extractionWritesTheReportTimeInTwentyFourHours() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now 14:xx.
            int shift = 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", shift > 12 ? shift - 24 : shift)));
            Xtractor xtractor = Xtractor_.getInstance_(app);
            xtractor.setDetectUri(device.start(DeviceStandIn.DSM3));
            assertNotNull(detect(xtractor));
            ReportViewModel report = new ReportViewModel(app);
            report.createNew();
            xtractor.extract(report, false);
            String time = report.getAnswerString("ReportTime");
            // 15 is also allowed in case the hour turns over between choosing the zone and
            // extracting.
            assertTrue(time, time.matches("1[45]:\\d\\d:\\d\\d"));
        } finally {
            // The default zone is JVM-wide, so it is restored for the other tests.
            TimeZone.setDefault(zone);
        }
    }
}
