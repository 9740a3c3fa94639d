// Stand-in for Tencent XG push (com.tencent.android.tpush, no registry serves it): push settings; there is no vendor channel here, so they are accepted and unused.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void enableOtherPush(Context context, boolean enable) {
    }

    public static void setMiPushAppId(Context context, String appId) {
    }

    public static void setMiPushAppKey(Context context, String appKey) {
    }
}
