package com.tortarel.JustErp.app.stallssync.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the alarm MessageLoadService sets; starts the service again, so messages are polled
 * in a loop.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MessageLoadService.class));
    }
}
