/*
 * Drives SplashScreenActivity_ on real background threads against the StandIns licence service.
 * The first key dialog appears, and typed text is masked into dash groups. Submitting sends the
 * masked key and shows a failure message, then a second key dialog appears; its negative button
 * closes the app. Dialogs and messages are found by polling ShadowDialog's shown dialogs while the
 * main looper advances.
 */
package alpha.xm.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch job against the licence stand-in, which refuses every key.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * 32 characters typed against a mask of seven four-character groups: 28 fit, the last four
     * ("3456") are dropped and six dashes are added, giving MASKED's 34 characters.
     */
    private static final String TYPED = "abcd1234EFGH5678ijkl9012mnop3456";
    private static final String MASKED = "abcd-1234-EFGH-5678-ijkl-9012-mnop";

    private StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        // The launch job's background tasks run on their own threads, as in the app.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopStandIns() {
        standIns.close();
    }

    @Test
    public void aRefusedKeyAsksAgainAndCancelClosesTheApp() throws Exception {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();

        AlertDialog first = waitForKeyDialog(null);
        assertEquals(activity.getString(alpha.xm.android.R.string.LicenseChangedTitle), title(first));
        EditText field = keyField(first);
        // Masking with TYPE_MASK_CLASS drops the flag bits, so only the input class is compared.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        for (char c : TYPED.toCharArray()) {
            // Appending one character at a time fires the watcher once per keystroke, as typing
            // does.
            field.getText().append(c);
        }
        assertEquals(MASKED, field.getText().toString());

        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> progressShows("Failed to activate key"));
        // Passing the first dialog excludes it, so the newly shown dialog is returned even if the
        // first still counts as showing.
        AlertDialog second = waitForKeyDialog(first);
        // Exactly one key reached the licence service, and it was sent with its dashes.
        assertEquals(Collections.singletonList(MASKED), standIns.licence.getKeysSent());

        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> progressShows("Registration failed for XTractor. XTractor will now close."));
        waitFor(activity::isFinishing);
    }

    private static AlertDialog waitForKeyDialog(AlertDialog previous) throws InterruptedException {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it is excluded explicitly. Only a showing
                // dialog with an EditText other than the previous one counts.
                if (dialog != previous && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                        && dialog instanceof AlertDialog && keyField(dialog) != null) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        // A one-element array lets the lambda hand the dialog out. A timeout fails inside waitFor
        // before this line.
        return found[0];
    }

    private static boolean progressShows(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()
                    && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static EditText keyField(Dialog dialog) {
        // Breadth-first walk from the decor view. Children are appended while the list is scanned,
        // so the first EditText in level order is returned, or null if there is none.
        List<android.view.View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof EditText) {
                return (EditText) views.get(i);
            }
            if (views.get(i) instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        return null;
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** Runs the main looper while the background tasks work, until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances looper time by 100 ms and sleeps 50 ms of real time for the
        // background threads. After 200 rounds, a last check fails with "timed out".
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
