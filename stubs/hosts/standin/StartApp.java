// The start command (see README): starts the stand-ins, opens the manifest's launcher activity
// under Robolectric (or the one named by -Dactivity=Name, with a profile that holds a product key),
// lets background work and the main looper run, prints the text that the screen and any open
// dialog show, and saves a PNG of the screen under the build folder. -Dkey=TEXT types TEXT into
// the open dialog's field and presses OK; -Dbutton=LABEL presses the open dialog's button of that
// label; each is followed by another run. Not a test: surefire runs it only when named
// (-Dtest=StartApp).
package standin;

import alpha.xm.android.AlphaApplication;
import alpha.xm.android.common.UserProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long seconds = Long.getLong("seconds", 6);
        try (StandIns standIns = StandIns.start(app)) {
            String name = System.getProperty("activity", "");
            if (!name.isEmpty()) {
                openProfile((AlphaApplication) app);
            }
            Intent intent = launchIntent(app, name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("== Opening " + type.getName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            runFor(seconds);
            show(activity, "1");

            String key = System.getProperty("key");
            if (key != null) {
                AlertDialog dialog = openAlert();
                EditText field = dialog != null ? find(dialog.getWindow().getDecorView(), EditText.class) : null;
                if (field == null) {
                    throw new IllegalStateException("No open dialog with a field to type into");
                }
                for (char c : key.toCharArray()) {
                    field.getText().append(c);
                }
                System.out.println("== Typed \"" + key + "\" (the field reads \"" + field.getText() + "\") and pressed OK");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                runFor(seconds);
                show(activity, "2");
            }

            String label = System.getProperty("button");
            if (label != null) {
                press(label);
                System.out.println("== Pressed " + label);
                runFor(seconds);
                show(activity, "3");
            }
        }
    }

    /**
     * For screens behind the licence check: the profile holds a product key (-Dpkey, by default the
     * project stand-in's), as an activated technician's would, and is loaded as the launch screen
     * loads it.
     */
    private static void openProfile(AlphaApplication app) throws IOException {
        app.checkInternetAvailability();
        UserProfile profile = app.getProfileManager().getCurrentProfile();
        profile.setPkey(System.getProperty("pkey", ProjectService.PROJECT_KEY));
        profile.saveCommit();
        System.out.println("== Profile with key " + profile.getPkey() + (app.getProfileManager().load() ? " loaded" : " not loaded"));
    }

    /** The manifest's launcher activity, or the named one (simple names are looked up among the app's activities). */
    private static Intent launchIntent(Application app, String name) throws ClassNotFoundException {
        if (name.isEmpty()) {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                throw new IllegalStateException("The manifest names no launcher activity");
            }
            return intent;
        }
        String className = name.contains(".") ? name : "alpha.xm.android.activities." + name;
        try {
            return new Intent(app, Class.forName(className.endsWith("_") ? className : className + "_"));
        } catch (ClassNotFoundException ex) {
            return new Intent(app, Class.forName(className));
        }
    }

    private static String lastDialogs = "";

    /**
     * Lets background tasks work while the main looper runs what they post, in 100 ms steps of its
     * clock, and prints each new text the open dialogs show meanwhile.
     */
    private static void runFor(long seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            StringBuilder texts = new StringBuilder();
            for (Dialog dialog : openDialogs()) {
                texts.append(texts(dialog.getWindow().getDecorView()));
            }
            if (!texts.toString().equals(lastDialogs) && texts.length() > 0) {
                System.out.print("-- Dialogs now show:\n" + texts);
            }
            lastDialogs = texts.toString();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog openAlert() {
        AlertDialog found = null;
        for (Dialog dialog : openDialogs()) {
            if (dialog instanceof AlertDialog && find(dialog.getWindow().getDecorView(), EditText.class) != null) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    private static void press(String label) {
        List<Dialog> dialogs = openDialogs();
        for (int d = dialogs.size() - 1; d >= 0; d--) {
            List<View> views = new ArrayList<>();
            collect(dialogs.get(d).getWindow().getDecorView(), views);
            for (View view : views) {
                if (view instanceof Button && label.equalsIgnoreCase(((Button) view).getText().toString())) {
                    view.performClick();
                    return;
                }
            }
        }
        throw new IllegalStateException("No open dialog has a button " + label);
    }

    private static List<Dialog> openDialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !open.contains(dialog)) {
                open.add(dialog);
            }
        }
        return open;
    }

    /** Prints the texts the screen and its open dialogs show, and saves the screen as a PNG. */
    private static void show(Activity activity, String step) throws Exception {
        System.out.println("== Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished: the app closed)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        List<Dialog> dialogs = openDialogs();
        for (Dialog dialog : dialogs) {
            System.out.println("== Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }

        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        if (!activity.isFinishing()) {
            root.draw(canvas);
        }
        if (!dialogs.isEmpty()) {
            canvas.drawARGB(0x66, 0, 0, 0);
        }
        for (Dialog dialog : dialogs) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("buildDir", "target"));
        dir.mkdirs();
        File png = new File(dir, "start-" + activity.getClass().getSimpleName() + "-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Saved " + png.getPath());
    }

    private static void printTexts(View root) {
        System.out.print(texts(root));
    }

    private static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof EditText) {
                EditText field = (EditText) view;
                texts.append("  [field] ").append(field.length() > 0 ? field.getText() : "(hint) " + field.getHint()).append('\n');
            } else if (view instanceof Button) {
                texts.append("  [button] ").append(((Button) view).getText()).append('\n');
            } else if (view instanceof TextView && ((TextView) view).length() > 0) {
                texts.append("  ").append(((TextView) view).getText()).append('\n');
            }
        }
        return texts.toString();
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }
}
