package alpha.xm.android.xtractor;

import static org.junit.Assert.assertEquals;

import alpha.xm.android.transponder.TypeOfTransponder;

import org.junit.Test;

/**
 * Detection picks the transponder type from the title of the device's root page, or in demo mode
 * from the name of the chosen demo configuration.
 */
public class XtractorTypeTest {

    @Test
    public void pageTitlePicksTheType() {
        Xtractor xtractor = new Xtractor();
        assertEquals(TypeOfTransponder.Cheetah, xtractor.parseTransponderType("Transponder/EOL Configuration"));
        assertEquals(TypeOfTransponder.Indian, xtractor.parseTransponderType("DSM3 Status"));
        assertEquals(TypeOfTransponder.IDH4, xtractor.parseTransponderType("IDH4 Transponder"));
        assertEquals(TypeOfTransponder.Invalid, xtractor.parseTransponderType("Router Login"));
        // The IDH3 prefix wins over DSM, and DSM over IDH4.
        assertEquals(TypeOfTransponder.Cheetah, xtractor.parseTransponderType("Transponder/EOL Configuration DSM"));
        assertEquals(TypeOfTransponder.Indian, xtractor.parseTransponderType("DSM on IDH4"));
        // The IDH3 title only counts at the start.
        assertEquals(TypeOfTransponder.Invalid, xtractor.parseTransponderType("Status of Transponder/EOL Configuration"));
    }

    @Test
    public void demoConfigurationNamePicksTheType() {
        Xtractor xtractor = new Xtractor();
        xtractor.isDemoMode = true;
        xtractor.selectedDemoConfig = "Demo DSM3";
        assertEquals(TypeOfTransponder.Indian, xtractor.detectTransponderType());
        xtractor.selectedDemoConfig = "Demo IDH4";
        assertEquals(TypeOfTransponder.IDH4, xtractor.detectTransponderType());
        xtractor.selectedDemoConfig = "";
        assertEquals(TypeOfTransponder.NotConnected, xtractor.detectTransponderType());
    }
}
