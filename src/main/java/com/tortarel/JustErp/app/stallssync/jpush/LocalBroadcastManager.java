/*
 * Lazily built singleton whose two methods pass straight to one support-library
 * LocalBroadcastManager.
 */
package com.tortarel.JustErp.app.stallssync.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * In-process broadcasts of custom push messages; hands everything to the support library's
 * LocalBroadcastManager.
 */
public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final android.support.v4.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(Context context) {
        manager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    /**
     * Synchronized, so two first calls cannot build two instances. The application context is kept
     * instead of the caller's, so a finished activity is not held by the static field. Later calls
     * ignore their argument.
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    /**
     * Pass the same receiver object that was registered.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
