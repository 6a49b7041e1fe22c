/*
 * Checks the OBB overlay and the extractor under Robolectric. setUp mounts the packed assets,
 * builds a plain Activity and empties the app's OBB directory, so every test starts as a fresh
 * install. The helpers compare the extracted files byte for byte with the assets and run the main
 * looper until a new dialog appears. The tests cover the progress and completion dialogs, a failed
 * copy, the restart button, the need check, the progress messages and ensureExtracted.
 */
package com.m4399;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game's .obb assets (example/assets, packed by the build) served as the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class ObbTest {
    /**
     * The exact files assertExtracted expects to find copied into the OBB directory.
     */
    private static final String[] OBB_ASSETS = {"main.1.obb", "patch.1.obb"};

    private Activity activity;
    private File obbDir;

    @Before
    public void setUp() {
        // AssetManager.addAssetPath returns 0 when it fails, so a missing or wrong gameAssets path
        // stops the test here instead of surfacing later as missing assets.
        assertNotEquals(0, RuntimeEnvironment.getApplication().getAssets().addAssetPath(System.getProperty("gameAssets")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        obbDir = new File("/sdcard/Android/obb/" + activity.getPackageName());
        File[] files = obbDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Deleting each file is asserted, so a file left over from an earlier test cannot
                // quietly change what the next test sees; the directory itself is kept.
                assertTrue(file.delete());
            }
        }
    }

    private byte[] asset(String name) throws IOException {
        try (InputStream in = activity.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private void assertExtracted() throws IOException {
        for (String name : OBB_ASSETS) {
            assertArrayEquals(name, asset(name), Files.readAllBytes(new File(obbDir, name).toPath()));
        }
        // The extractor must never write config.txt into the OBB directory.
        assertFalse(new File(obbDir, "config.txt").exists());
    }

    private void write(String name, byte[] content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(obbDir, name))) {
            out.write(content);
        }
    }

    /** Runs the main looper until a dialog other than the given one shows. */
    private AlertDialog nextDialog(AlertDialog shown) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (ShadowAlertDialog.getLatestAlertDialog() == shown) {
            assertTrue("no new dialog", System.currentTimeMillis() < deadline);
            // Idling before sleeping runs the posted work at once, and the sleep gives the
            // extraction thread time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void overlayExtractsBehindProgressDialogThenShowsCompletion() throws Exception {
        ObbOverlay.onActivityCreate(activity);

        // No looper has run since onActivityCreate, so the test expects the progress dialog to be
        // shown synchronously, at 0.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        assertEquals("\u91ca\u653e\u6e38\u620f\u8d44\u6e90", shadowOf(progress).getTitle().toString());
        // The dialog's custom view must hold the bar at child 0 and the percent label at child 1;
        // these casts fail if that layout changes.
        ViewGroup content = (ViewGroup) shadowOf(progress).getView();
        ProgressBar bar = (ProgressBar) content.getChildAt(0);
        TextView percent = (TextView) content.getChildAt(1);
        assertEquals(0, bar.getProgress());
        assertEquals("0%", percent.getText().toString());

        // By the time the next dialog shows, the progress dialog must be closed with its views at
        // 100, so the final update has to reach them before the switch.
        AlertDialog done = nextDialog(progress);
        assertFalse(progress.isShowing());
        assertEquals(100, bar.getProgress());
        assertEquals("100%", percent.getText().toString());
        assertTrue(done.isShowing());
        assertEquals("\u91ca\u653e\u5b8c\u6210", shadowOf(done).getTitle().toString());
        assertEquals("\u91cd\u542f\u6e38\u620f", done.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertExtracted();

        // Nothing left to extract: no dialog.
        ObbOverlay.onActivityCreate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Checked by identity, so any new dialog fails this, even one with the same title.
        assertSame(done, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void overlayReportsAFailedCopyAndKeepsNoPartOfIt() throws Exception {
        // A directory in place of main.1.obb makes that copy fail, while patch.1.obb can still be
        // written.
        File blocked = new File(obbDir, "main.1.obb");
        assertTrue(blocked.mkdirs());
        ObbOverlay.onActivityCreate(activity);

        AlertDialog failed = nextDialog(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("\u91ca\u653e\u5931\u8d25", shadowOf(failed).getTitle().toString());
        // The blocking directory must be gone afterwards, so nothing remains under a name whose
        // copy failed.
        assertFalse(blocked.exists());
        assertArrayEquals(asset("patch.1.obb"), Files.readAllBytes(new File(obbDir, "patch.1.obb").toPath()));
        // With main.1.obb missing, the check still reports work left, so a later call would
        // extract again.
        assertTrue(ObbExtractor.needsExtraction(activity));
    }

    @Test
    public void restartButtonRelaunchesAndKillsTheProcess() throws Exception {
        ObbOverlay.onActivityCreate(activity);
        AlertDialog done = nextDialog(ShadowAlertDialog.getLatestAlertDialog());

        // No launch intent: the process is only killed.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The effect is checked only after an idle, so the click may post its work instead of
        // running it at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Registers a launcher activity for the package, so a launch intent can now be resolved
        // and the second click is expected to start it.
        ComponentName launcher = new ComponentName(activity, Activity.class);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, restart.getComponent());
        // Only the two flags are masked out and compared, so any other flags the intent carries do
        // not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void needsExtractionComparesEachObbAsset() throws Exception {
        assertTrue(ObbExtractor.needsExtraction(activity));

        // A null handler is accepted, and the files are still copied.
        ObbExtractor.extractAll(activity, null);
        assertFalse(ObbExtractor.needsExtraction(activity));

        // A three-byte file replaces the real patch, and one mismatched asset is enough to make
        // the need check true again.
        write("patch.1.obb", new byte[3]);
        assertTrue(ObbExtractor.needsExtraction(activity));
    }

    @Test
    public void extractAllCopiesAndReportsRisingPercents() throws Exception {
        final List<Integer> percents = new ArrayList<>();
        // The handler runs on the main looper, so messages arrive only when the test idles it;
        // each must have what 0 and carry the percent in arg1.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            assertEquals(0, msg.what);
            percents.add(msg.arg1);
            return true;
        });

        ObbExtractor.extractAll(activity, handler);
        // The files are checked right after a single idle, so extractAll must have finished
        // copying by the time it returns.
        shadowOf(Looper.getMainLooper()).idle();

        assertExtracted();
        assertTrue(percents.size() >= 2);
        // The percents must rise strictly and end at exactly 100: 0, 50, 100 passes, while 50, 50,
        // 100 fails on the repeated value.
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.toString(), percents.get(i - 1) < percents.get(i));
        }
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void ensureExtractedCopiesOnlyWhenNeeded() throws Exception {
        ObbExtractor.ensureExtracted(activity);
        assertExtracted();

        // A file of the right length filled with zero bytes must survive ensureExtracted, so its
        // copy is expected to be skipped when the sizes match, without comparing content.
        byte[] sameLength = new byte[asset("main.1.obb").length];
        write("main.1.obb", sameLength);
        ObbExtractor.ensureExtracted(activity);
        assertArrayEquals(sameLength, Files.readAllBytes(new File(obbDir, "main.1.obb").toPath()));
    }
}
