package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

/**
 * The browser User-Agent of this device.
 */
public class OtherUtils {

    /**
     * The WebView's default User-Agent when a context is given; otherwise one built from the
     * Android version and the device model.
     */
    public static String getUserAgent(Context context) {
        if (context != null) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception ignored) {
            }
        }
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36";
    }
}
