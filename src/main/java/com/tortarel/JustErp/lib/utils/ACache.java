package com.tortarel.JustErp.lib.utils;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * File cache kept in the app's cache folder "ACache"; one instance per folder.
 */
public class ACache {

    private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
