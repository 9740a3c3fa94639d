/*
 * Records crash, start-up, API-request and tracking events as log rows. Each entry point fills a
 * model object, and saveLogObj serializes it to JSON and inserts it into LogDb tagged with a
 * LogType code. Crash and tracking entries are written on the calling thread, while start and API
 * entries go through insertAynclog, which runs the same save on an AsyncTask. The logging methods
 * catch their own exceptions and only log them, so a failed entry is lost rather than reported to
 * the caller.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AsyncLogUtil {

    private static String TAG = "AsyncLogUtil";

    /**
     * Integer codes stored with each AppLog to say which model its JSON holds; they are persisted,
     * so changing a value makes new rows disagree with rows already stored.
     */
    public static class LogType {
        public final static int CRASH = 0;
        public final static int START = 1;
        public final static int API = 2;
        public static final int TRACKING = 3;
    }

    /**
     * SimpleDateFormat keeps mutable state, so getNow locks on simpleDateFormat itself and
     * getFullNow relies on the class lock for logSimpleDateFormat.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat shortSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static SimpleDateFormat logSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Builds the text of ex's stack trace followed by the trace of each chained cause, then stores
     * it with ex's message (which may be null) as a CRASH row. The save runs on the caller's
     * thread, not through insertAynclog, so the insert has been attempted by the time this
     * returns.
     */
    public static void crash(Throwable ex) {
        try{
            StringWriter sw = null;
            PrintWriter pw = null;
            String msg;
            try {
                sw = new StringWriter();
                pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                Throwable cause = ex.getCause();
                while (cause != null) {
                    cause.printStackTrace(pw);
                    cause = cause.getCause();
                }
                msg = sw.toString();
            } finally {
                if (sw != null) {
                    try {
                        sw.close();
                    } catch (IOException e) {
                        Log.e(TAG, "crash: ", e);
                    }
                }
                if (pw != null) {
                    try {
                        pw.close();
                    } catch (Exception e) {
                        Log.e(TAG, "crash: ", e);
                    }
                }
            }
            CrashModel crash = new CrashModel();
            crash.setCrash_time(getNow());
            crash.setCrash_message(ex.getMessage());
            crash.setCrash_detail(msg);
            saveLogObj(crash, LogType.CRASH);
        } catch (Exception e) {
            Log.e(TAG, "crash: ", e);
        }
    }

    public static void crash(String err, String exception) {
        try{
            CrashModel crash = new CrashModel();
            crash.setCrash_time(getNow());
            crash.setCrash_message(err);
            crash.setCrash_detail(exception);
            saveLogObj(crash, LogType.CRASH);
        } catch (Exception e) {
            Log.e(TAG, "crash: ", e);
        }
    }

    /**
     * Overwrites any time the caller set with the current time, then saves synchronously as a
     * TRACKING row; a null model throws at the setter and is only logged.
     */
    public static void tracking(TrackingModel trackingModel) {
        try{
            trackingModel.setTrack_time(getNow());

            saveLogObj(trackingModel, LogType.TRACKING);
        } catch (Exception e) {
            Log.e(TAG, "crash: ", e);
        }
    }

    /**
     * Gathers user and company from JustSP, app and OS details from SystemUtil, and two device
     * identifiers (device_id from getDeviceUUID, device_uuid from getUUIDNew keyed by user id),
     * then saves them in the background as a START row.
     */
    public static void start(Context context) {
        try {
            JustSP mSp = new JustSP(context);
            String deviceUUID = Tools.getUUIDNew(context, mSp.getUserID());

            StartModel start = new StartModel();
            start.setId(0);

            start.setCo_name(mSp.getUserCoName());
            start.setCo_id(mSp.getJustSetting("ucoid"));
            start.setDevice_id(Tools.getDeviceUUID(context));

            start.setLogin_time(getNow());
            start.setU_id(mSp.getUserID());
            start.setU_name(mSp.getUserName());

            start.setVersion_code("" + SystemUtil.getAPPVersionCode(context));
            start.setVersion_name(SystemUtil.getAPPVersion(context));

            start.setOs_type("0");
            start.setOs_version(SystemUtil.getSystemVersion());
            start.setDevice_name(SystemUtil.getDeviceBrand());
            // Boolean.valueOf is true only for the text "true" in any letter case; a missing
            // setting or any other text gives false.
            start.setPda(Boolean.valueOf(mSp.getJustSetting("isPdaDevice")));
            start.setDevice_uuid(deviceUUID);

            insertAynclog(LogType.START, start);
        } catch (Exception ex){
            ex.printStackTrace();
            Log.e(TAG, "start: ", ex);
        }
    }

    public static void api(String url,
                           String urlMethod,
                           String method,
                           String requestData,
                           String responseData,
                           Boolean success,
                           String start,
                           String end,
                           String server_start,
                           String server_end,
                           String server_process) {
        try{
            ApiRequestModel arm = new ApiRequestModel(url, urlMethod, method, requestData, responseData, success, start, end, server_start, server_end, server_process);

            insertAynclog(LogType.API, arm);
        } catch (Exception ex) {
            Log.e(TAG, "api: ", ex);
        }
    }

    public static void api(ApiRequestModel arm) {
        try{
            insertAynclog(LogType.API, arm);
        } catch (Exception ex) {
            Log.e(TAG, "api: ", ex);
        }
    }

    /**
     * Second precision, in yyyy-MM-dd HH:mm:ss form.
     */
    public static String getNow(){
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(new Date());
        }
    }

    /**
     * Formats epoch milliseconds to millisecond precision; DateFormat.format accepts the boxed
     * Long as a Number. If formatting throws, the current time is formatted instead, so a string
     * is always returned.
     */
    public static synchronized String getFullNow(long mill){


        String r;
        try{
            r =  logSimpleDateFormat.format(mill);
        } catch (Exception ex){
           r =  logSimpleDateFormat.format(new Date());
        }

       return r;
    }

    /**
     * The caller returns before the row is written. This catch only covers creating or starting
     * the task, because errors during the insert are caught inside saveLogObj.
     */
    private static void insertAynclog (final int _type, final Object obj){
        try {

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    saveLogObj(obj, _type);
                    return null;
                }

                private void doOneThing() {

                }
            }.execute();

        } catch (Exception e) {
            Log.e(TAG, "crash: ", e);
        }
    }

    /**
     * The type code is the only record of which model the JSON came from, so it must match obj's
     * class.
     */
    private static void saveLogObj(Object obj, int _type){
        try{
            AppLog alog = new AppLog();
            alog.setType(_type);
            alog.setData(JSON.toJSONString(obj));

            LogDb.INSTANCE.insertLog(alog);
        } catch (Exception e) {
            Log.e(TAG, "crash: ", e);
        }
    }

    /**
     * Builds a StartModel for the current user and device without saving it. Unlike start, it
     * leaves login time, id and device_uuid unset, takes device_id from getUUIDNew, and names the
     * device from Build.PRODUCT and Build.MANUFACTURER. Returns null if any lookup throws.
     */
    public static BaseModel getDeviceInfo(Context context) {
        try{
            JustSP mSp = new JustSP(context);
            StartModel os = new StartModel();
            os.setCo_name(mSp.getUserCoName());
            os.setCo_id(mSp.getJustSetting("ucoid"));
            os.setDevice_id(Tools.getUUIDNew(context, mSp.getUserID()));

            os.setU_id(mSp.getUserID());
            os.setU_name(mSp.getUserName());

            os.setVersion_code("" + SystemUtil.getAPPVersionCode(context));
            os.setVersion_name(SystemUtil.getAPPVersion(context));

            os.setOs_type("0");
            os.setOs_version(SystemUtil.getSystemVersion());

            os.setDevice_name(Build.PRODUCT + " " + Build.MANUFACTURER);
            os.setPda(Boolean.valueOf(mSp.getJustSetting("isPdaDevice")));

            return os;
        } catch (Exception ex) {
            Log.e(TAG, "getDeviceInfo: ", ex);
            return null;
        }
    }
}
