/*
 * A static logging gate. Every helper goes through d, w or e, and these forward to
 * android.util.Log only while the shared useLog flag is true. The api* helpers use the fixed TAG
 * and put the module name in brackets: apiCalled("consume", json) logs "[consume] called: "
 * followed by the json.
 */
package com.zalvovan.googleplay.internal;

/**
 * Writes to android.util.Log only while useLog is on; createBillingClient sets it from the
 * "UseLog" preference.
 */
public class Log {
    private static final String TAG = "PlayBillingProvider";

    public static boolean useLog = false;

    public static void apiCalled(String module) {
        d(TAG, "[" + module + "] called");
    }

    public static void apiCalled(String module, String json) {
        d(TAG, "[" + module + "] called: " + json);
    }

    public static void apiReturn(String module) {
        d(TAG, "[" + module + "] returned");
    }

    public static void apiCallback(String module, String json) {
        d(TAG, "[" + module + "] callback: " + json);
    }

    public static void d(String tag, String message) {
        if (useLog) {
            android.util.Log.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (useLog) {
            android.util.Log.w(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (useLog) {
            android.util.Log.e(tag, message);
        }
    }
}
