package alpha.xm.android.xtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import alpha.xm.android.report.Alarm;
import alpha.xm.android.transponder.ConnectionStatus;
import alpha.xm.android.transponder.ITransponderData;
import alpha.xm.android.transponder.PowerSupplyType;
import alpha.xm.android.transponder.TransponderInfo;
import alpha.xm.android.transponder.TransponderType;
import alpha.xm.android.transponder.TypeOfTransponder;

import java.lang.reflect.Field;
import java.util.List;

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

    private final DeviceStandIn device = new DeviceStandIn();

    @After
    public void tearDown() throws Exception {
        device.stop();
        Field field = Xtractor_.class.getDeclaredField("instance_");
        field.setAccessible(true);
        field.set(null, null);
    }

    @SuppressWarnings("unchecked")
    private TransponderInfo<ITransponderData> detect(Xtractor xtractor) {
        return (TransponderInfo<ITransponderData>) xtractor.autoDetect(false);
    }

    @Test
    public void idh3AndIdh4AreReadThroughTheirExtractors() throws Exception {
        Xtractor xtractor = Xtractor_.getInstance_(RuntimeEnvironment.getApplication());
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

        device.stop();
        assertNull(detect(xtractor));
        assertEquals(ConnectionStatus.NotConnected, xtractor.getConnectionStatus());
    }
}
