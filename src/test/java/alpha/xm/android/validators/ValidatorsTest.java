/*
 * Static checks of the battery validators, fed bounds, padded text and malformed input, with no
 * Android runtime.
 */
package alpha.xm.android.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The battery checks: readings within their range, date codes as MMYY.
 */
public class ValidatorsTest {

    @Test
    public void rangeIncludesItsBoundsAndRejectsTextThatIsNoNumber() {
        // Both bounds are inclusive. Ints, floats and numeric strings with surrounding spaces are
        // accepted.
        assertTrue(RangeValidator.checkValid(0, 0.0, 18.0));
        assertTrue(RangeValidator.checkValid(18.0f, 0.0, 18.0));
        assertTrue(RangeValidator.checkValid(" 12.5 ", 0.0, 18.0));
        // Anything just past either bound fails.
        assertFalse(RangeValidator.checkValid(18.01f, 0.0, 18.0));
        assertFalse(RangeValidator.checkValid(-1, 0.0, 2550.0));
        // Empty text, text with a unit suffix and null are all rejected rather than throwing.
        assertFalse(RangeValidator.checkValid("", 0.0, 18.0));
        assertFalse(RangeValidator.checkValid("12V", 0.0, 18.0));
        assertFalse(RangeValidator.checkValid(null, 0.0, 18.0));
    }

    @Test
    public void dateCodeIsFourDigitsWithAMonthFirst() {
        assertTrue(DateCodeValidator.checkValid("0715"));
        assertTrue(DateCodeValidator.checkValid("1299"));
        // The first two digits must be a month from 01 to 12. The code must be exactly four digits
        // with no other characters.
        assertFalse(DateCodeValidator.checkValid("0015"));
        assertFalse(DateCodeValidator.checkValid("1315"));
        assertFalse(DateCodeValidator.checkValid("715"));
        assertFalse(DateCodeValidator.checkValid("07155"));
        assertFalse(DateCodeValidator.checkValid("07-5"));
        assertFalse(DateCodeValidator.checkValid(null));
    }
}
