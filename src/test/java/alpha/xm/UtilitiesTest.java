package alpha.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The text helpers the transponder reads rest on, and the folders init() finds on this system.
 */
public class UtilitiesTest {

    @Test
    public void textHelpersKeepSignsAndDropOtherCharacters() {
        assertEquals(-5, Utilities.parseInt("-5"));
        assertEquals(2024, Utilities.parseInt("2024y"));
        assertEquals(-12.5, Utilities.parseDouble("-12.5 V"), 1e-9);
        assertTrue(Utilities.isStringANumber("-.5"));
        assertFalse(Utilities.isStringANumber("12a"));
        assertEquals(3, Utilities.findNthIndex("a,b,c", ",", 2));
        // Only one comma follows index 2.
        assertEquals(-1, Utilities.findNthIndex("a,b,c", ",", 3, 2));
    }

    @Test
    public void initFindsThisSystemsFolders() {
        ConstantsToDetermineFirst.init();
        assertEquals(OS_Type.Linux, ConstantsToDetermineFirst.OS_TYPE);
        assertEquals("data" + File.separator, ConstantsToDetermineFirst.HIDDEN_DIRECTORY_START);
        assertEquals(System.getProperty("user.home"), ConstantsToDetermineFirst.USER_DIRECTORY);
    }
}
