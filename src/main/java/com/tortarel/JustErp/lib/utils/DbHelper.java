package com.tortarel.JustErp.lib.utils;

import android.app.Application;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The app's xUtils database (jst_erp.db). xUtils is set up on the running Application the first
 * time it is needed, since the app declares no Application class of its own.
 */
public class DbHelper {

    private static DbManager.DaoConfig daoConfig;

    public static synchronized DbManager getDb() {
        app();
        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName("jst_erp.db")
                    .setDbVersion(1)
                    .setAllowTransaction(true);
        }
        return x.getDb(daoConfig);
    }

    /**
     * The running Application, with x.Ext.init done on it (xUtils keeps the first one it is given).
     */
    public static synchronized Application app() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                x.Ext.init(app);
                return app;
            }
        } catch (Exception ignored) {
        }
        return x.app();
    }
}
