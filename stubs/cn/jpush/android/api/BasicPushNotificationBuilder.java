// Stand-in for the JPush Android SDK's BasicPushNotificationBuilder (cn.jpush.android.api, no registry serves the Android SDK): how push notifications look.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
