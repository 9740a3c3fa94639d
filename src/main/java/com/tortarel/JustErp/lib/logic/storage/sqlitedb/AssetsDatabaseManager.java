package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens SQLite databases shipped in assets/: the first time a name is asked for, the file is
 * copied to the app's database folder; afterwards the open database is reused.
 */
public class AssetsDatabaseManager {
    private static AssetsDatabaseManager manager;

    private final Context context;
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    private AssetsDatabaseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initManager(Context context) {
        if (manager == null) {
            manager = new AssetsDatabaseManager(context);
        }
    }

    public static AssetsDatabaseManager getManager() {
        return manager;
    }

    /**
     * Returns the database of the asset dbfile, or null when it cannot be copied or opened.
     */
    public SQLiteDatabase getDatabase(String dbfile) {
        SQLiteDatabase db = databases.get(dbfile);
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = context.getDatabasePath(dbfile);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                InputStream in = context.getAssets().open(dbfile);
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        databases.put(dbfile, db);
        return db;
    }
}
