/*
 * Copies every asset at the asset root whose name ends in ".obb" to /sdcard/Android/obb/<package
 * name>/. needsExtraction checks each copy's existence and, where known, its length.
 * ensureExtracted copies synchronously only when that check asks for it. extractAll does the copy
 * and can post percents to a Handler.
 */
package com.m4399;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ObbExtractor {

    public static boolean needsExtraction(Context c) {
        AssetManager am = c.getAssets(); String[] files;
        try { files = am.list(""); } catch (IOException e) { return false; }
        for (String f : files) {
            if (!f.endsWith(".obb")) continue;
            File dst = new File("/sdcard/Android/obb/" + c.getPackageName() + "/", f);
            if (!dst.exists()) return true;
            long alen = getAssetLength(am, f);
            // A length of -1 or 0 counts as unknown, so only existence was checked for that asset.
            if (alen > 0 && dst.length() != alen) return true;
        }
        return false;
    }

    public static void ensureExtracted(Context c) {
        if (needsExtraction(c)) extractAll(c, null);
    }

    /**
     * Returns false when listing fails or any .obb asset could not be copied; a partial copy is
     * deleted, so the next check finds it missing.
     */
    public static boolean extractAll(Context c, Handler h) {
        AssetManager am = c.getAssets();
        String[] files;
        try { files = am.list(""); } catch (IOException e) { return false; }
        String obbDir = "/sdcard/Android/obb/" + c.getPackageName() + "/";
        new File(obbDir).mkdirs();

        // pre-calculate total size for percentage
        long totalBytes = 0;
        for (String f : files) {
            if (!f.endsWith(".obb")) continue;
            // This sum is only the percent's denominator; an asset that fails to open adds
            // nothing.
            try (InputStream is = am.open(f)) { totalBytes += is.available(); } catch (IOException e) {}
        }

        long copied = 0;
        boolean ok = true;
        int lastPct = -1;
        byte[] buf = new byte[8*1024];
        for (String f : files) {
            if (!f.endsWith(".obb")) continue;
            File dst = new File(obbDir, f);
            // Opening the output truncates any older copy; a failed mkdirs surfaces here as an
            // exception.
            try (InputStream is = am.open(f); FileOutputStream os = new FileOutputStream(dst)) {
                int n;
                while ((n = is.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    copied += n;
                    // Percent is worked in KiB and skipped for totals under 1024 bytes, which
                    // would divide by zero; e.g. 2560 of 5120 KiB copied gives 50.
                    if ((totalBytes >> 10) != 0) {
                        int pct = (int) ((copied >> 10) * 100 / (totalBytes >> 10));
                        // Posting only changes keeps it near one message per percent, not one per
                        // 8 KiB buffer.
                        if (pct != lastPct) {
                            lastPct = pct;
                            if (h != null) {
                                Message.obtain(h, 0, pct, 0).sendToTarget();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Later assets are still copied after this failure.
                dst.delete();
                ok = false;
            }
        }
        return ok;
    }

    private static long getAssetLength(AssetManager am, String name) {
        try {
            AssetFileDescriptor afd = am.openFd(name);
            long len = afd.getLength();
            afd.close();
            return len;
        } catch (Exception e) { return -1; }
    }
}
