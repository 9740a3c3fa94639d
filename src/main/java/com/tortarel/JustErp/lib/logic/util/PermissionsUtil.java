/*
 * Checks and requests the external-storage permissions for an Activity through ActivityCompat.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionsUtil {
    /**
     * 用户权限 申请 的回调码
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 111;


    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Only the write permission is checked; any exception from the check counts as not granted.
     */
    public static boolean checkWritePermission(Activity activity) {
        boolean flag = false;
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission == PackageManager.PERMISSION_GRANTED) {
                // 有写的权限
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }


    /**
     * Asks for read and write together; the answer arrives in the activity's
     * onRequestPermissionsResult with request code 111.
     */
    public static void requestWritePremission(Activity activity) {
        // 没有写的权限，去申请写的权限，会弹出对话框
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

}
