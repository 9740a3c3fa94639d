package com.tortarel.JustErp.lib.logic.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local event log and its upload. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    /** Robolectric's alarm manager fires the alarms the app sets as the main looper's clock reaches them. */
    @Before
    public void alarms() {
        ShadowAlarmManager.setAutoSchedule(true);
    }

    /** The clock runs on by the log alarm's interval: the alarm that the login screen set fires. */
    static void logAlarm() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LogConfig.triggerTime));
    }

    // After the login opened the log, slow server calls are recorded; the log alarm it set starts the upload service,
    // which sends the records to the server and deletes each one it acknowledges.
    @Test
    public void slowCallsRecordedAndUploaded() throws Exception {
        host = new AppHost();
        long slow = LogConfig.timeOut;
        LogConfig.timeOut = -1; // every call counts as slow
        try {
            host.login("13800000001", "123456");
            Shadows.shadowOf(host.app).clearStartedServices(); // the main screen's message service
            AppHost.waitFor(() -> LogDb.INSTANCE.getCount(0) >= 3);
        } finally {
            LogConfig.timeOut = slow;
        }
        List<AppLog> logged = LogDb.INSTANCE.findLog(0, 1000);
        logAlarm();
        Intent start = Shadows.shadowOf(host.app).getNextStartedService();
        assertEquals(LogService.class.getName(), start.getComponent().getClassName());
        LogService service = Robolectric.buildService(LogService.class, start).create().startCommand(0, 1).get();
        AppHost.waitFor(() -> LogDb.INSTANCE.getCount(0) == 0 && Shadows.shadowOf(service).isStoppedBySelf());
        for (AppLog log : logged) {
            JSONObject got = (JSONObject) host.server.table("app_logs").stream().filter(l -> ((JSONObject) l).getIntValue("id") == log.getId()).findFirst().get();
            assertEquals(log.getType() == AsyncLogUtil.LogType.API ? "requestLogs" : "crashLogs", got.getString("kind"));
            assertTrue(got.toJSONString(), log.getType() != AsyncLogUtil.LogType.API || host.server.received.stream().anyMatch(c -> c.method.equals(got.getString("url_method"))));
        }
    }

    // Deleting an acknowledged record keeps the others; the alarm does not start the upload while it runs.
    @Test
    public void deleteOneRecordAndNoSecondUpload() throws Exception {
        host = new AppHost();
        host.login("13800000001", "123456");
        Shadows.shadowOf(host.app).clearStartedServices(); // the main screen's message service
        AsyncLogUtil.crash("打印失败", "java.io.IOException: Broken pipe");
        AsyncLogUtil.crash("扫描失败", "java.lang.IllegalStateException");
        List<AppLog> two = LogDb.INSTANCE.findLog(0, 2);
        LogDb.INSTANCE.deleteLog(two.get(0).getId());
        assertEquals(two.get(1).getId(), LogDb.INSTANCE.findLog(0, 1).get(0).getId());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(host.app, LogService.class);
        Shadows.shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        logAlarm();
        assertNull(Shadows.shadowOf(host.app).getNextStartedService());
    }
}
