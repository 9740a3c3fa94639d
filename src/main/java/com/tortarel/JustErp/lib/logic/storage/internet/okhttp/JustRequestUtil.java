/*
 * Wraps OkNetCore requests (posts that name a server method, JSON posts, form posts and GETs) with
 * a guard against repeated submission and an optional loading dialog. Each guarded call builds a
 * key and looks it up in the shared REQUESTS table. It then either drops the call or records the
 * send time, starts the dialog, hands the request to OkNetCore and attaches an inner callback.
 * That callback removes the key and stops the dialog on success or failure. Blocked and repeated
 * calls are reported as StatService custom events, while the Context overload of post skips the
 * guard and the dialog.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class JustRequestUtil {
    /**
     * Window in milliseconds within which a repeat of any key is dropped without a toast; public
     * and non-final, so callers can change it at runtime.
     */
    public static int TIMEOUT = 200;
    /**
     * Longer window in milliseconds for keys listed in IMPORTENT_API; a repeat inside it is
     * dropped and the user sees a toast.
     */
    public static int IMPORTENT_TIMEOUT = 10000;
    public static String UUID;
    /**
     * Entries use the same "url[method]" form that the main post builds as its key, so they only
     * match keys built that way.
     */
    public static List<String> IMPORTENT_API = new ArrayList<>();

    static {
        // Registered once when the class loads; entries added later through the public list take
        // effect on the next lookup.
        IMPORTENT_API.add("/app/wms/OtherInOut/OtherInCount.aspx[NewOtherInJSON]");

        IMPORTENT_API.add("/app/wms/InCount/InCount.aspx[InCount]");

        IMPORTENT_API.add("/app/wms/Pack/MovePack.aspx[MoveToBin]");
    }

    /**
     * Shared by every overload: key to the time of the last accepted send, removed when that
     * request reports success or failure, so a present key means in flight or not yet answered.
     */
    private static Hashtable<String, RequestInfo> REQUESTS = new Hashtable<>();

    /**
     * Sends an empty data list with no header, a dialog and the repeat check.
     */
    public static void post(final Activity mContext, String afterUrl, String method, final RequestCallBack callBack) {
        post(mContext, afterUrl, method, new ArrayList<Object>(), null, callBack);
    }

    /**
     * Sends without headers; the dialog and the repeat check are on.
     */
    public static void post(final Activity mContext, String afterUrl, String method, List<Object> dataList, final RequestCallBack callBack) {
        post(mContext, afterUrl, method, dataList, null, true, callBack, true);
    }

    public static void post(final Activity mContext, String afterUrl, String method, List<Object> dataList, HashMap<String, String> header, final RequestCallBack callBack) {
        post(mContext, afterUrl, method, dataList, header, true, callBack, true);
    }

    /**
     * The JSON object is serialized to one string, which becomes the only element of the data
     * list.
     */
    public static void post(final Activity mContext, String afterUrl, String method, JSONObject jsonObject, HashMap<String, String> header, final RequestCallBack callBack) {
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSONString(jsonObject));
        post(mContext, afterUrl, method, list, header, true, callBack, true);
    }

    public static void post(final Activity mContext, String afterUrl, String method, HashMap map, final RequestCallBack callBack) {
        post(mContext, afterUrl, method, map, null, callBack);
    }

    /**
     * The map is converted through fastjson and sent as a single-element data list, like the
     * JSONObject overload.
     */
    public static void post(final Activity mContext, String afterUrl, String method, HashMap map, HashMap<String, String> header, final RequestCallBack callBack) {
        List<Object> ls = new ArrayList<>();
        ls.add(JSON.toJSON(map).toString());
        post(mContext, afterUrl, method, ls, header, true, callBack, true);
    }

    /**
     * Lets the caller turn the loading dialog off while keeping the repeat check.
     */
    public static void post(final Activity mContext, final String afterUrl, final String method, List<Object> dataList, boolean showDialog, final RequestCallBack callBack) {
        post(mContext, afterUrl, method, dataList, null, showDialog, callBack, true);
    }

    /**
     * isMustCheck only controls the repeat check; the send time is recorded either way, so an
     * unchecked call can still block a later checked call.
     */
    public static void post(final Activity mContext, final String afterUrl, final String method, List<Object> dataList, HashMap<String, String> header, boolean showDialog, final RequestCallBack callBack, boolean isMustCheck) {
        // Example: afterUrl "/app/wms/InCount/InCount.aspx" and method "InCount" give
        // "/app/wms/InCount/InCount.aspx[InCount]", which is in IMPORTENT_API.
        final String key = afterUrl + "[" + method + "]";
        // A null callback is replaced by a no-op so the inner cleanup callback below still has an
        // object to attach to.
        final RequestCallBack cb = callBack != null ? callBack : new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        };
        if (callBack != null) callBack.method = method;
        // Example: an important key sent 3000 ms ago is blocked with a toast; a plain key sent 150
        // ms ago is dropped silently; a plain key sent 500 ms ago, or an important one sent 12000
        // ms ago, is logged as a repeat and sent again.
        if (isMustCheck && REQUESTS.containsKey(key)) {//检查是否过于频繁操作
            RequestInfo requestInfo = REQUESTS.get(key);
            long timeSpan = System.currentTimeMillis() - requestInfo.sendtime;
            boolean isImportemt = IMPORTENT_API.contains(key);
            // Checked before TIMEOUT so important keys get the longer window and the toast.
            if (isImportemt && timeSpan < IMPORTENT_TIMEOUT) {
                try {
                    Properties prop = new Properties();
                    prop.setProperty("重要", "" + isImportemt);
                    prop.setProperty("接口", "" + key);
                    prop.setProperty("间隔", "" + timeSpan);
                    // Analytics failures are caught and printed so they can never stop the guard
                    // from returning.
                    StatService.trackCustomKVEvent(mContext, "系统异常", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.getInstance().showToast("请勿重复提交!");
                return;
            } else if (timeSpan < TIMEOUT) {
                try {
                    Properties prop = new Properties();
                    prop.setProperty("重要", "" + isImportemt);
                    prop.setProperty("接口", "" + key);
                    prop.setProperty("间隔", "" + timeSpan);
                    StatService.trackCustomKVEvent(mContext, "系统异常", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Outside both windows the repeat is allowed but still reported, under a different
            // event name than the blocked cases.
            try {// 记录重复提交
                Properties prop = new Properties();
                prop.setProperty("重要", "" + isImportemt);
                prop.setProperty("接口", "" + key);
                prop.setProperty("间隔", "" + timeSpan);
                StatService.trackCustomKVEvent(mContext, "重复提交", prop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Overwrites any earlier entry, so the window restarts from this send.
        REQUESTS.put(key, new RequestInfo(afterUrl, method, System.currentTimeMillis()));
        // The dialog is started only on request, but the inner callback stops it whether or not it
        // was started.
        if (showDialog) DialogJst.startLoading(mContext);

        OkNetCore.newInstance().post(mContext, afterUrl, method, dataList, header, cb);

        // The inner callback is attached after the request has been handed to OkNetCore; this
        // cleanup is the only place the key leaves REQUESTS.
        cb.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
                Log.e("requestFailure", msg);
            }
        });
    }

    /**
     * Same guard and cleanup as the main post, but keyed by afterUrl alone with no method part.
     */
    public static void postJson(final Activity mContext, final String afterUrl,
                                Object json,
                                boolean showDialog,
                                final RequestCallBack callBack) {
        final String key = afterUrl;

        if (REQUESTS.containsKey(key)) {//检查是否过于频繁操作
            RequestInfo requestInfo = REQUESTS.get(key);
            long timeSpan = System.currentTimeMillis() - requestInfo.sendtime;
            // Matches an IMPORTENT_API entry only when afterUrl itself is the full "url[method]"
            // string.
            boolean isImportemt = IMPORTENT_API.contains(key);
            if (isImportemt && timeSpan < IMPORTENT_TIMEOUT) {
                try {
                    Properties prop = new Properties();
                    prop.setProperty("重要", "" + isImportemt);
                    prop.setProperty("接口", "" + key);
                    prop.setProperty("间隔", "" + timeSpan);
                    StatService.trackCustomKVEvent(mContext, "系统异常", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.getInstance().showToast("请勿重复提交!");
                return;
            } else if (timeSpan < TIMEOUT) {
                try {
                    Properties prop = new Properties();
                    prop.setProperty("重要", "" + isImportemt);
                    prop.setProperty("接口", "" + key);
                    prop.setProperty("间隔", "" + timeSpan);
                    StatService.trackCustomKVEvent(mContext, "系统异常", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            try {// 记录重复提交
                Properties prop = new Properties();
                prop.setProperty("重要", "" + isImportemt);
                prop.setProperty("接口", "" + key);
                prop.setProperty("间隔", "" + timeSpan);
                StatService.trackCustomKVEvent(mContext, "重复提交", prop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The method field is stored as an empty string because JSON posts carry no method name.
        REQUESTS.put(key, new RequestInfo(afterUrl, "", System.currentTimeMillis()));
        if (showDialog) DialogJst.startLoading(mContext);

        OkNetCore.newInstance().postJson(afterUrl, json, callBack);

        // Here the caller's callback is used directly for the cleanup hook, with no no-op
        // substitute as in the main post.
        callBack.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
                Log.e("requestFailure", msg);
            }
        });
    }

    /**
     * okhttp使用post发送Form数据
     */
    public static void postForm(final Activity mContext, final String afterUrl,
                                HashMap<String, Object> params,
                                boolean showDialog,
                                final RequestCallBack callBack) {
        // Form posts use afterUrl alone as the key, so a JSON post, a form post and a GET to the
        // same URL share one guard entry.
        final String key = afterUrl;

        if (REQUESTS.containsKey(key)) {//检查是否过于频繁操作
            RequestInfo requestInfo = REQUESTS.get(key);
            long timeSpan = System.currentTimeMillis() - requestInfo.sendtime;
            boolean isImportemt = IMPORTENT_API.contains(key);
            if (isImportemt && timeSpan < IMPORTENT_TIMEOUT) {
                try {
                    Properties prop = new Properties();
                    prop.setProperty("重要", "" + isImportemt);
                    prop.setProperty("接口", "" + key);
                    prop.setProperty("间隔", "" + timeSpan);
                    StatService.trackCustomKVEvent(mContext, "系统异常", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.getInstance().showToast("请勿重复提交!");
                return;
            } else if (timeSpan < TIMEOUT) {
                try {
                    Properties prop = new Properties();
                    prop.setProperty("重要", "" + isImportemt);
                    prop.setProperty("接口", "" + key);
                    prop.setProperty("间隔", "" + timeSpan);
                    StatService.trackCustomKVEvent(mContext, "系统异常", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            try {// 记录重复提交
                Properties prop = new Properties();
                prop.setProperty("重要", "" + isImportemt);
                prop.setProperty("接口", "" + key);
                prop.setProperty("间隔", "" + timeSpan);
                StatService.trackCustomKVEvent(mContext, "重复提交", prop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        REQUESTS.put(key, new RequestInfo(afterUrl, "", System.currentTimeMillis()));
        if (showDialog) DialogJst.startLoading(mContext);

        // The form fields in params go to OkNetCore unchanged; this method adds only the guard,
        // dialog and cleanup.
        OkNetCore.newInstance().postForm(afterUrl, params, callBack);

        callBack.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
                Log.e("requestFailure", msg);
            }
        });
    }

    /**
     * Same guard, dialog and cleanup as postForm, for a GET whose params are passed to OkNetCore
     * with the activity.
     */
    public static void get(final Activity mContext, final String afterUrl,
                           HashMap<String, Object> params,
                           boolean showDialog,
                           final RequestCallBack callBack) {
        final String key = afterUrl;

        if (REQUESTS.containsKey(key)) {//检查是否过于频繁操作
            RequestInfo requestInfo = REQUESTS.get(key);
            long timeSpan = System.currentTimeMillis() - requestInfo.sendtime;
            boolean isImportemt = IMPORTENT_API.contains(key);
            if (isImportemt && timeSpan < IMPORTENT_TIMEOUT) {
                try {
                    Properties prop = new Properties();
                    prop.setProperty("重要", "" + isImportemt);
                    prop.setProperty("接口", "" + key);
                    prop.setProperty("间隔", "" + timeSpan);
                    StatService.trackCustomKVEvent(mContext, "系统异常", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.getInstance().showToast("请勿重复提交!");
                return;
            } else if (timeSpan < TIMEOUT) {
                try {
                    Properties prop = new Properties();
                    prop.setProperty("重要", "" + isImportemt);
                    prop.setProperty("接口", "" + key);
                    prop.setProperty("间隔", "" + timeSpan);
                    StatService.trackCustomKVEvent(mContext, "系统异常", prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            try {// 记录重复提交
                Properties prop = new Properties();
                prop.setProperty("重要", "" + isImportemt);
                prop.setProperty("接口", "" + key);
                prop.setProperty("间隔", "" + timeSpan);
                StatService.trackCustomKVEvent(mContext, "重复提交", prop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        REQUESTS.put(key, new RequestInfo(afterUrl, "", System.currentTimeMillis()));
        if (showDialog) DialogJst.startLoading(mContext);

        // The activity is passed on here, unlike the postJson and postForm calls, which take only
        // the URL, the body and the callback.
        OkNetCore.newInstance().get(mContext, afterUrl, params, callBack);

        callBack.setInnerRequestCallBack(new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                REQUESTS.remove(key);
                DialogJst.stopLoading();
                Log.e("requestFailure", msg);
            }
        });
    }

    /**
     * Entry stored in REQUESTS; only sendtime is read by the guard, and url and method record what
     * was sent.
     */
    static class RequestInfo {
        private String url;
        private String method;
        private long sendtime;

        public RequestInfo(String url, String method, long sendtime) {
            this.url = url;
            this.method = method;
            this.sendtime = sendtime;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public long getSendtime() {
            return sendtime;
        }

        public void setSendtime(long sendtime) {
            this.sendtime = sendtime;
        }
    }


    /**
     * Sends straight through OkNetCore with isReturnAll; no repeat check, no REQUESTS entry and no
     * dialog, and isMustCheck is not used.
     */
    public static void post(final Context mContext, String afterUrl, String method, List<Object> dataList, HashMap<String, String> header, boolean isReturnAll, final RequestCallBack callBack, boolean isMustCheck) {
        OkNetCore.newInstance().post(mContext, afterUrl, method, dataList, header, isReturnAll, callBack);
    }
}
