/*
 * Uploads log records stored locally in LogDb to the server in rounds, then stops itself and, when
 * ActivityManagerTool's isExistApp is false, arms a repeating alarm that starts it again.
 * onStartCommand refreshes the device id and the shared BaseModel, then posts the first round on
 * the Handler. Each round runs on its own new thread: it reads a page of records, stamps device
 * and user fields into each record according to its type, and posts them as one JSON body. The
 * server's reply lists the ids it accepted, those rows are deleted, and the next round starts at
 * once. The running flag keeps a second chain of rounds from starting while one is active, and
 * toStopSelf is the only place that clears it.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.LogArg;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;
import com.tortarel.JustErp.lib.logic.recive.LogAlarmReceiver;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.logic.storage.internet.LogVolleyUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * 分批读取本地日志记录并上传，上传成功后删除对应记录，没有记录时停止服务
 */
public class LogService extends Service {

    private static String TAG = "LogService";

    /**
     * Written in onStartCommand and read on the upload thread, hence volatile; every record in a
     * round is stamped with the same device id.
     */
    private volatile String uuid = "";
    /**
     * Device and user fields copied into every uploaded record; a round is only scheduled after
     * this has been assigned in onStartCommand.
     */
    private volatile BaseModel base = null;
    /**
     * True from scheduling the first round until toStopSelf; while it is true, further starts only
     * refresh uuid and base.
     */
    private volatile boolean running = false;
    private int pageSize = 50;//每次查询日志记录条数

    /**
     * Set in onCreate and used only for the network check in submitLogs.
     */
    private android.content.Context mContext = null;

    private String reciverName = "com.tortarel.JustErp.lib.logic.recive.LogAlarmReceiver";

    /**
     * Created together with the service, so it posts to the main thread's looper; postRun then
     * moves the real work onto a new thread.
     */
    Handler mHandle = new Handler();
    /**
     * Wraps postRun so the Handler can delay it; both the first round and rePostData post this
     * same object.
     */
    Runnable postRun = new Runnable() {
        public void run() {
            postRun();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses any bind request.
        return null;
    }

    /**
     * Device id and base device info are recomputed on every start. The first upload round runs
     * one second later, unless a round is already running. If anything before postDelayed throws,
     * no round is scheduled for this start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "LogService onStartCommand()");
        try {
            JustSP mSp = new JustSP(getApplication());
            uuid = Tools.getUUIDNew(getApplication(), mSp.getUserID());
            base = AsyncLogUtil.getDeviceInfo(getApplication());
            if (!running) {
                running = true;
                mHandle.postDelayed(postRun, 1000);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Repeats the log alarm every LogConfig.triggerTime; LogAlarmReceiver starts this service on it.
     */
    public static void startLogAlarmReceiver(Context context) {
        Intent i = new Intent(context, LogAlarmReceiver.class).setAction("com.tortarel.JustErp.LOG_ALARM");
        // Request code 0 and flags 0 give an equal PendingIntent on every call, and setRepeating
        // with an equal PendingIntent replaces the earlier alarm, so repeated calls keep one alarm
        // instead of stacking them. ELAPSED_REALTIME_WAKEUP counts time since boot, including
        // sleep, and wakes the device.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + LogConfig.triggerTime, LogConfig.triggerTime, pi);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Schedules a round 1000 * 60 * 10 = 600000 ms, ten minutes, from now through the same Handler
     * and runnable; it leaves running as it is.
     */
    private void rePostData() {
        mHandle.postDelayed(postRun, 1000 * 60 * 10);
    }

    /**
     * One upload round: read at most pageSize records, group them by type, post them as one
     * request. A successful response starts the next round, so rounds repeat until the table is
     * empty, a response acknowledges no records, a request fails or an exception is thrown. For
     * example, 120 acknowledged records go
     * up in rounds of 50, 50 and 20, then an empty read stops the service.
     */
    private void postRun() {

        // A fresh thread per round keeps the database reads and the request setup off the main
        // thread the Handler runs on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // _id stays 0, so every round passes the same arguments to findLog and
                    // getCount; between rounds, the only change is the rows deleted in onSuccess.
                    int _id = 0;

                    List<StartModel> startLogs = new ArrayList<StartModel>();
                    List<CrashModel> crashLogs = new ArrayList<CrashModel>();
                    List<ApiRequestModel> apiLogs = new ArrayList<ApiRequestModel>();
                    List<TrackingModel> trackingLogs = new ArrayList<TrackingModel>();
                    List<AppLog> list = LogDb.INSTANCE.findLog(_id, pageSize);
                    long logcount = LogDb.INSTANCE.getCount(_id);
                    // A null or empty page, or a zero count, ends the chain: toStopSelf clears
                    // running, stops the service and may arm the alarm.
                    if (list == null || list.size() == 0 || logcount == 0) {
                        toStopSelf();
                        return;
                    }

                    for (AppLog log : list) {
                        log.getId();
                        // Type codes are 0 crash, 1 start, 2 API request and 3 tracking; any other
                        // value matches no case, and that record is left out of the request.
                        int type = log.getType();
                        // The try covers a single record, so a record that throws while being
                        // parsed or filled is skipped alone, and the rest of the page is still
                        // sent.
                        try {
                            String data = log.getData();
                            switch (type) {
                                case 0:
                                    // The stored JSON only supplies the event fields; id, device
                                    // and user fields are overwritten from the row id, uuid and
                                    // base on every upload attempt.
                                    CrashModel crashlog = JSON.parseObject(data, CrashModel.class);
                                    crashlog.setId(log.getId());
                                    crashlog.setDevice_id(uuid);
                                    crashlog.setCo_name(base.getCo_name());
                                    crashlog.setCo_id(base.getCo_id());
                                    crashlog.setU_id(base.getU_id());
                                    crashlog.setU_name(base.getU_name());
                                    // Concatenating with an empty string turns the version code
                                    // into its text form, e.g. 37 becomes "37".
                                    crashlog.setVersion_code("" + base.getVersion_code());
                                    crashlog.setVersion_name(base.getVersion_name());
                                    // os_type is a fixed "0" for every record this service sends.
                                    crashlog.setOs_type("0");
                                    crashlog.setOs_version(base.getOs_version());
                                    crashlog.setDevice_name(base.getDevice_name());
                                    crashlog.setPda(base.isPda());
                                    // contains relies on the model class's equals, so that class
                                    // decides which records count as duplicates; a duplicate is
                                    // only logged and is not sent.
                                    if(!crashLogs.contains(crashlog)){
                                        crashLogs.add(crashlog);
                                    }else{
                                        Log.e(TAG, "run: 尝试添加重复的日志记录id" + crashlog.getId());
                                    }
                                    break;
                                case 1:
                                    // Start records go into the list that LogArg carries as login
                                    // logs.
                                    StartModel startlog = JSON.parseObject(data, StartModel.class);
                                    startlog.setId(log.getId());
                                    startlog.setDevice_id(uuid);
                                    startlog.setCo_name(base.getCo_name());
                                    startlog.setCo_id(base.getCo_id());
                                    startlog.setU_id(base.getU_id());
                                    startlog.setU_name(base.getU_name());
                                    startlog.setVersion_code("" + base.getVersion_code());
                                    startlog.setVersion_name(base.getVersion_name());
                                    startlog.setOs_type("0");
                                    startlog.setOs_version(base.getOs_version());
                                    startlog.setDevice_name(base.getDevice_name());
                                    startlog.setPda(base.isPda());
                                    if(!startLogs.contains(startlog)){
                                        startLogs.add(startlog);
                                    }else{
                                        Log.e(TAG, "run: 尝试添加重复的日志记录id" + startlog.getId());
                                    }

                                    break;
                                case 2:
                                    ApiRequestModel apiLog = JSON.parseObject(data, ApiRequestModel.class);
                                    apiLog.setId(log.getId());
                                    apiLog.setDevice_id(uuid);
                                    apiLog.setCo_name(base.getCo_name());
                                    apiLog.setCo_id(base.getCo_id());
                                    apiLog.setU_id(base.getU_id());
                                    apiLog.setU_name(base.getU_name());
                                    apiLog.setVersion_code("" + base.getVersion_code());
                                    apiLog.setVersion_name(base.getVersion_name());
                                    apiLog.setOs_type("0");
                                    apiLog.setOs_version(base.getOs_version());
                                    apiLog.setDevice_name(base.getDevice_name());
                                    apiLog.setPda(base.isPda());
                                    if(!apiLogs.contains(apiLog)){
                                        apiLogs.add(apiLog);
                                    }else{
                                        Log.e(TAG, "run: 尝试添加重复的日志记录id" + apiLog.getId());
                                    }
                                    break;
                                case 3:
                                    TrackingModel trackingLog = JSON.parseObject(data, TrackingModel.class);
                                    trackingLog.setId(log.getId());
                                    trackingLog.setDevice_id(uuid);
                                    trackingLog.setCo_name(base.getCo_name());
                                    trackingLog.setCo_id(base.getCo_id());
                                    trackingLog.setU_id(base.getU_id());
                                    trackingLog.setU_name(base.getU_name());
                                    trackingLog.setVersion_code("" + base.getVersion_code());
                                    trackingLog.setVersion_name(base.getVersion_name());
                                    trackingLog.setOs_type("0");
                                    trackingLog.setOs_version(base.getOs_version());
                                    trackingLog.setDevice_name(base.getDevice_name());
                                    trackingLog.setPda(base.isPda());
                                    if(!trackingLogs.contains(trackingLog)){
                                        trackingLogs.add(trackingLog);
                                    }else{
                                        Log.e(TAG, "run: 尝试添加重复的日志记录id" + trackingLog.getId());
                                    }
                                    break;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only non-empty groups are set on LogArg, so categories with no records this
                    // round stay unset in the body.
                    LogArg arg = new LogArg();
                    if (startLogs.size() > 0) {
                        arg.setLoginLogs(startLogs);
                    }
                    if (crashLogs.size() > 0) {
                        arg.setCrashLogs(crashLogs);
                    }
                    if (apiLogs.size() > 0) {
                        arg.setRequestLogs(apiLogs);
                    }
                    if(trackingLogs.size() > 0 ){
                        arg.setTrackingLogs(trackingLogs);
                    }
                    // fastjson serializes LogArg through its getters into the single string that
                    // submitLogs sends.
                    String json = JSON.toJSONString(arg);

                    // The lists can be cleared right after this call because json already holds
                    // their content as text.
                    submitLogs(json);
                    startLogs.clear();
                    crashLogs.clear();
                    apiLogs.clear();
                    trackingLogs.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    toStopSelf();
                }
            }

            // Without network access nothing is sent, and the service stops.
            private void submitLogs(String json) {
                // The request takes its arguments as a list; here the list holds only the JSON
                // string.
                List<Object> paramList = new ArrayList<Object>();
                paramList.add(json);
                if (Tools.isAccessNetwork(mContext)) {
                    // Calls the addAppLogs method at this path; the reply comes back through the
                    // JsonHrhander callbacks below.
                    LogVolleyUtil.postData(getApplicationContext(), "/mobile/service/log/log.aspx", "addAppLogs", paramList,
                            new JsonHrhander() {
                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onSuccess(CallResponse result, HttpResponse response) {
                                    // A successful response resets the static error counter in
                                    // LogConfig.
                                    LogConfig.errCount = 0;
                                    try {
                                        // ReturnValue must be the text of a JSON array of accepted
                                        // record ids; any other type fails the cast and stops the
                                        // service through the catch.
                                        String returnValueStr = (String) result.ReturnValue;
                                        Log.d(TAG, "onSuccess: " + returnValueStr);
                                        JSONArray data = JSONArray.parseArray(returnValueStr);
                                        // For example, a reply of [12,13,15] deletes those three
                                        // rows and starts another round, while [] or null ends the
                                        // chain even if unacknowledged rows remain.
                                        if (data != null && data.size() > 0) {
                                            for (int i = 0; i < data.size(); i++) {
                                                LogDb.INSTANCE.deleteLog(data.getIntValue(i));
                                            }
                                        } else {
                                            LogService.this.toStopSelf();
                                            return;
                                        }
                                        // Calls LogService.postRun directly, so the next round
                                        // starts at once on a new thread, without the Handler
                                        // delay.
                                        postRun();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        LogService.this.toStopSelf();
                                    }

                                }

                                @Override
                                public void onFailure(String status, String statusStr) {
                                    Log.d(TAG, "onFailure: " + statusStr);
                                    // A failed request ends the chain; the rows stay in LogDb for
                                    // the next start.
                                    LogService.this.toStopSelf();
                                }
                            });

                } else {
                    toStopSelf();
                }
            }
        }).start();
    }

    private void toStopSelf() {
        // Clearing running lets the next onStartCommand schedule a fresh first round.
        running = false;
        stopSelf();
        Log.e(TAG, "toStopSelf()  isExistApp=" + ActivityManagerTool.getActivityManager().isExistApp);
        // The repeating alarm is armed only while isExistApp is false; otherwise nothing here
        // restarts uploads, and the service waits to be started again.
        if (!ActivityManagerTool.getActivityManager().isExistApp) {
            Log.e(TAG, "startLogAlarmReceiver()");
            startLogAlarmReceiver(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy()");

    }


}
