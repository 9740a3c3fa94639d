package com.tortarel.JustErp.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * App version, device and system facts, and a soft-keyboard visibility listener.
 */
public class SystemUtil {

    public interface OnSoftKeyBoardVisibleListener {
        void onSoftKeyBoardVisible(boolean visible);
    }

    /**
     * Calls the listener each time the keyboard shows or hides, judged by the visible part of the
     * window being more than a quarter of the screen shorter than the root view.
     */
    public static void addOnSoftKeyBoardVisibleListener(Activity activity, final OnSoftKeyBoardVisibleListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean isVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                boolean visible = rootHeight > 0 && rootHeight - rect.bottom > rootHeight / 4;
                if (visible != isVisible) {
                    isVisible = visible;
                    listener.onSoftKeyBoardVisible(visible);
                }
            }
        });
    }

    /**
     * versionName of the app, "" when unknown.
     */
    public static String getAPPVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * versionCode of the app, 0 when unknown.
     */
    public static int getAPPVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static boolean isNotMeizu() {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return !brand.contains("meizu") && !maker.contains("meizu");
    }
}
