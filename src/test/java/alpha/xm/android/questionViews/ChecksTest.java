/*
 * Checks that report fields are validated when they lose focus and then show an error: an empty
 * required MSOName, a malformed TechEmail and the PSDateCode "715". Once BattDate is required, a
 * battery row's date code is also checked, and its badge turns red for "1315" and blue for "1215".
 */
package alpha.xm.android.questionViews;

import static alpha.xm.android.questionViews.ReportScreen.add;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import alpha.xm.android.common.ProfileManager_;

import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 4 of the report issue: a field is checked when it loses focus and shows its error.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

    private static void leave(EditText field, String text) {
        field.setText(text);
        // The focus listener is called directly with false (focus lost); it is where the field
        // checks run.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    @Test
    public void anEmptyRequiredFieldAndBadDateCodesShowTheirErrors() throws Exception {
        ReportScreen screen = new ReportScreen();

        QuestionView mso = screen.show(7, "MSOName");
        leave(mso.valueText, "");
        assertNotNull(mso.valueText.getError());
        leave(mso.valueText, "CABLECO");
        assertNull(mso.valueText.getError());

        QuestionView email = screen.show(0, "TechEmail");
        leave(email.valueText, "TECH AT CABLECO");
        assertNotNull(email.valueText.getError());

        QuestionView psDateCode = screen.show(1, "PSDateCode");
        leave(psDateCode.valueText, "715");
        assertNotNull(psDateCode.valueText.getError());

        // A profile that requires battery date codes.
        ProfileManager_.getInstance_(screen.app).getField("BattDate").setRequirementType("Required");
        // Adding to the batteries question opens the string dialog. Child 1 of its root layout is
        // the first battery row.
        add(screen.show(2, "batteries"));
        AddBatteryStringView string = (AddBatteryStringView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        AddBatteryStringRowView battery = (AddBatteryStringRowView) string.rootLayout.getChildAt(1);
        leave(battery.textDateCode, "1315");
        assertNotNull(battery.textDateCode.getError());
        assertEquals(Color.RED, battery.dateCodeBadge.getCurrentTextColor());
        // After a code that passes, the error is cleared and the badge turns blue.
        leave(battery.textDateCode, "1215");
        assertNull(battery.textDateCode.getError());
        assertEquals(Color.BLUE, battery.dateCodeBadge.getCurrentTextColor());
    }
}
