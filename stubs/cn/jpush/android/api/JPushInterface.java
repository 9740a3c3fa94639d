// Stand-in for the JPush Android SDK's JPushInterface (cn.jpush.android.api, no registry serves the Android SDK): accepts the calls, no network.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** Nothing stops push here (the code never calls stopPush). */
    public static boolean isPushStopped(Context context) {
        return false;
    }

    public static void resumePush(Context context) {
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }
}
