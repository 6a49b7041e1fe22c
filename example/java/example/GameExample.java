/*
 * Drives GameActivity under Robolectric as a first launch. It mounts the packed assets named by
 * the gameAssets system property and empties the app's OBB directory so extraction has work to do.
 * It then starts the activity and polls for up to ten seconds, printing each new dialog's title
 * until two have shown.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs GameActivity under Robolectric, as a fresh install of the game with its .obb assets, and
 * prints each dialog's title as it shows. It asserts nothing, so the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(System.getProperty("gameAssets"));
        // listFiles gives null when the directory does not exist yet, which is why the loop is
        // guarded.
        File[] extracted = new File("/sdcard/Android/obb/" + RuntimeEnvironment.getApplication().getPackageName()).listFiles();
        if (extracted != null) {
            for (File file : extracted) {
                file.delete();
            }
        }

        Robolectric.buildActivity(GameActivity.class).setup();

        // Lets the extraction thread and the main looper finish: the progress dialog, then the
        // completion dialog.
        int printed = 0;
        long deadline = System.currentTimeMillis() + 10_000;
        while (printed < 2 && System.currentTimeMillis() < deadline) {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // printed carries over between polls, so each dialog is printed once even as the shown
            // list grows.
            for (; printed < shown.size(); printed++) {
                System.out.println("dialog: " + shadowOf((AlertDialog) shown.get(printed)).getTitle());
            }
            Thread.sleep(5);
            // The sleep lets the other thread post its work, and the idle then runs what it posted
            // on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
