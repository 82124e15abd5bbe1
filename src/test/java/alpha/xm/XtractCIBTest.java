/*
 * Tests XtractCIB against encrypted pages: decryptResponse on hand-made CipherValue strings, and
 * the discharge and string readings fetched from a DeviceStandIn server with the DSM3 profile.
 * Each device test starts its own server and keeps it in the device field, and stopDevice stops it
 * after the test even when the test fails. Handlers registered with device.on replace a page's
 * answer, using CibPages.encrypt to wrap the XML in the form decryptResponse reads.
 */
package alpha.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alpha.xm.android.report.Report;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xxtea.XXTEA;

import standin.CibPages;
import standin.DeviceStandIn;

/**
 * The battery monitor (CIB) reads: the decryption of its CipherValue answers, and the discharge
 * and string answers it writes from the DSM3 stand-in's logs.
 */
@RunWith(RobolectricTestRunner.class)
public class XtractCIBTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null in the decryption test, which starts no server. stopDevice checks for that.
     */
    private DeviceStandIn device;

    @After
    public void stopDevice() {
        if (device != null) {
            device.stop();
        }
    }

    @Test
    public void decryptsOnlyCipherValuesMadeWithTheKey() {
        // Round trip: text encrypted by CibPages comes back unchanged.
        XtractCIB cib = XtractCIB_.getInstance_(context);
        String xml = "<sag><analog><label>STR A MEAN</label><value>13.41</value></analog></sag>";
        assertEquals(xml, cib.decryptResponse(CibPages.encrypt(xml)));

        // Encrypted with a different key and wrapped the same way, the text must decrypt to null.
        // So must plain XML without a CipherValue, and a CipherValue that is not Base64.
        byte[] otherKey = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        String foreign = Base64.getEncoder().encodeToString(XXTEA.encrypt(xml.getBytes(StandardCharsets.UTF_8), otherKey));
        assertNull(cib.decryptResponse("<CipherValue>" + foreign + "</CipherValue>"));
        assertNull(cib.decryptResponse(xml));
        assertNull(cib.decryptResponse("<CipherValue>not base64!</CipherValue>"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dischargeLogAndStringReadingsFillTheDischargeAnswers() throws Exception {
        device = new DeviceStandIn();
        // As Xtractor.setDetectUri hands them on: the device address, which carries its port as
        // the local-mode address does, and the detection address with its trailing slash.
        String address = device.start(DeviceStandIn.DSM3);
        String url = address + "/";
        XtractCIB cib = XtractCIB_.getInstance_(context);
        // setRootUri takes the bare address, while the extract calls take url with its trailing
        // slash.
        cib.setRootUri(address);
        ReportViewModel report = new ReportViewModel(context);
        report.setModel(new Report());

        assertTrue(cib.xtractDischargeData(url, report));
        // Self test: 7 records a minute apart three days ago; outage: 10 records 5 minutes apart.
        List<String> selfTest = (List<String>) report.getAnswer("DischargeSelfTest").getValue();
        List<String> outage = (List<String>) report.getAnswer("DischargeOutage").getValue();
        assertEquals(7, selfTest.size());
        assertEquals(10, outage.size());
        // The last outage row may hold only digits, dots and commas, and must not begin with four
        // zero columns.
        assertTrue(outage.get(9).matches("[0-9.,]+") && !outage.get(9).startsWith("0,0,0,0"));
        // Each row has 16 comma-separated values, the same shape DischargeGraphTest builds for the
        // graph.
        assertEquals(16, outage.get(0).split(",").length);
        // Dates depend on the day the test runs, so the expected strings are built from
        // LocalDate.now() plus the first record's time.
        assertEquals(LocalDate.now().minusDays(3) + ", 10:00:00", report.getAnswerString("DischargeSelfTestDate"));
        assertEquals(LocalDate.now().minusDays(12) + ", 07:00:00", report.getAnswerString("DischargeOutageDate"));
        assertEquals("5", report.getAnswerString("DischargeOutageMinutesBetweenRecords"));
        assertEquals("72.5", report.getAnswerString("DischargeSelfTestTemperature"));
        assertEquals("8", report.getAnswerString("DischargeOutagePointOfJustBeforeEOD"));
        // The most recent record (the self test's last) gives the runtime and life in months.
        assertEquals("134", report.getAnswerString("RemainingRuntime"));
        assertEquals("28", report.getAnswerString("RemainingLifeExpectancy"));

        assertTrue(cib.xtractAdvancedBatteryInfo(url, report));
        // The mean voltage keeps its decimals, while the maximum deltas come back as whole
        // numbers.
        assertEquals("13.41", report.getAnswerString("XM3StringAMeanVoltage"));
        assertEquals("38", report.getAnswerString("XM3StringAMaximumDelta"));
        assertEquals("27", report.getAnswerString("XM3StringBMaximumDelta"));
    }

    /**
     * Encrypts the XML and answers with status 200 and a text/xml body.
     */
    private static void send(HttpExchange exchange, String xml) throws IOException {
        DeviceStandIn.send(exchange, 200, "text/xml", CibPages.encrypt(xml).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aDischargeLogWithoutRecordsEndsTheDownload() throws Exception {
        device = new DeviceStandIn();
        String address = device.start(DeviceStandIn.DSM3);
        XtractCIB cib = XtractCIB_.getInstance_(context);
        AtomicInteger requests = new AtomicInteger();
        // Each request to the discharge page is counted. Cancelling only from the sixth request on
        // is a backstop: the assertion of exactly five requests shows that the empty logs
        // themselves end the download.
        device.on(CibPages.DISCHARGE, exchange -> {
            // Cancels a download that would otherwise ask on for ever.
            cib.setCanceled(requests.incrementAndGet() > 5);
            send(exchange, "<advancedBatteryInfo><discharge_logs></discharge_logs></advancedBatteryInfo>");
        });
        cib.setRootUri(address);
        ReportViewModel report = new ReportViewModel(context);
        report.setModel(new Report());

        boolean read = cib.xtractDischargeData(address + "/", report);
        // Reset so the instance returned by getInstance_ is not left cancelled.
        cib.setCanceled(false);
        assertFalse(read);
        assertEquals(5, requests.get());
    }

    @Test
    public void stringReadingsWithAUnitOrNoValueAreRead() throws Exception {
        device = new DeviceStandIn();
        String address = device.start(DeviceStandIn.DSM3);
        // One reading has an empty value element and the other carries a unit.
        device.on(CibPages.SAG, exchange -> send(exchange, "<sag><analog><label>STR A MEAN</label><value/></analog>"
                + "<analog><label>A MAX DELTA</label><value>38.6 mV</value></analog></sag>"));
        XtractCIB cib = XtractCIB_.getInstance_(context);
        ReportViewModel report = new ReportViewModel(context);
        report.setModel(new Report());

        assertTrue(cib.xtractAdvancedBatteryInfo(address + "/", report));
        // The empty value element is stored as an empty string rather than being skipped.
        assertEquals("", report.getAnswerString("XM3StringAMeanVoltage"));
        // 38.6 mV is stored as 38: the unit is dropped and the fraction is cut off, not rounded up
        // to 39.
        assertEquals("38", report.getAnswerString("XM3StringAMaximumDelta"));
    }
}
