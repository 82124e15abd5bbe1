package alpha.xm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The text helpers the transponder reads rest on, and the folders init() finds on this system.
 */
public class UtilitiesTest {

    @Test
    public void textHelpersKeepSignsAndDropOtherCharacters() {
        assertEquals(-12.5, Utilities.parseDouble("-12.5 V"), 1e-9);
        assertEquals(3, Utilities.findNthIndex("a,b,c", ",", 2));
        // Only one comma follows index 2.
        assertEquals(-1, Utilities.findNthIndex("a,b,c", ",", 3, 2));
    }

    @Test
    public void initFindsThisSystemsFolders() {
        ConstantsToDetermineFirst.init();
        assertEquals(OS_Type.Linux, ConstantsToDetermineFirst.OS_TYPE);
        assertEquals(System.getProperty("user.home"), ConstantsToDetermineFirst.USER_DIRECTORY);
    }
}
