/*
 * Checks MaskedWatcher on a field whose mask is seven four-character groups. A dash is added only
 * when the first character of the next group arrives, and typed separators are dropped. Input past
 * the mask's 34 characters is ignored, pasted text is reformatted, and deleting the character
 * after a dash removes the dash as well.
 */
package alpha.xm.android.controls;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MaskedWatcherTest {

    private final EditText field = new EditText(RuntimeEnvironment.getApplication());

    {
        // JUnit creates a new instance for each test, so every test gets a fresh field with one
        // watcher.
        field.addTextChangedListener(new MaskedWatcher("AAAA-AAAA-AAAA-AAAA-AAAA-AAAA-AAAA"));
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            field.getText().append(c);
        }
    }

    @Test
    public void dashesComeWithTheNextGroupAndInputStopsAtTheMasksEnd() {
        type("ABCD");
        assertEquals("ABCD", field.getText().toString());
        type("1");
        assertEquals("ABCD-1", field.getText().toString());
        // After "ABCD-1", 27 of these 30 characters fill the remaining 28 - 1 slots; "XYZ" is
        // dropped.
        type("234567890123456789012345678XYZ");
        assertEquals("ABCD-1234-5678-9012-3456-7890-1234", field.getText().toString());
        assertEquals(34, field.length());
    }

    @Test
    public void typedSeparatorsAreDroppedAndPastedTextIsMasked() {
        // The dash and space are dropped, "abcd" fills the first group, and "e" brings the dash.
        type("ab-cd e");
        assertEquals("abcd-e", field.getText().toString());
        field.setText("12345678-9");
        assertEquals("1234-5678-9", field.getText().toString());
    }

    @Test
    public void deletingTheCharacterAfterADashTakesTheDashAway() {
        type("ABCDE");
        // Removing "E" would leave "ABCD-"; the watcher also takes the trailing dash.
        field.getText().delete(field.length() - 1, field.length());
        assertEquals("ABCD", field.getText().toString());
        field.getText().delete(field.length() - 1, field.length());
        assertEquals("ABC", field.getText().toString());
    }
}
