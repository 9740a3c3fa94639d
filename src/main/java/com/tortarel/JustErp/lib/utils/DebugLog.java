package com.tortarel.JustErp.lib.utils;

import android.util.Log;

/**
 * Logcat output under the tag "DebugLog".
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
