package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;

/**
 * The app's settings: one shared instance over the JUST_SYSTEM_CONFIG preferences of AbstractSP.
 */
public class AppSetting extends AbstractSP {
    private static AppSetting appSetting;

    private AppSetting(Context context) {
        super(context);
    }

    public static synchronized AppSetting getAppSetting(Context context) {
        if (appSetting == null) {
            appSetting = new AppSetting(context);
        }
        return appSetting;
    }
}
