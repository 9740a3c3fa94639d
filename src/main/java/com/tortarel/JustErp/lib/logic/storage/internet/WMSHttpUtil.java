/*
 * Adapts JustRequestUtil.post to a Handler-message interface for the WMS screens. Each
 * postString/postObject/postObjectArray wrapper fixes how the success payload is shaped and
 * funnels into postDo. postDo turns each success or failure callback into one AjaxInfo sent as
 * Message.obj. Callers check IsSuccess and then cast Obj according to the type they asked for.
 * getPrintUtil separately builds a PrintUtil from the PrinterSetting JSON held in AppConfig.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;
import java.util.Set;

/**
 * 供wms版本的接口处理类
 */
public class WMSHttpUtil {
    //服务器请求时，用到的枚举
    public static final int HTTP_RETYPE_STATUS_STRING = 0;
    /**
     * iReType values choose how postDo shapes AjaxInfo.Obj: 0 keeps the raw string, 1 parses by
     * leading character, 2 always parses a JSON array.
     */
    public static final int HTTP_RETYPE_STATUS_OBJECT = 1;
    public static final int HTTP_RETYPE_STATUS_OBJECTARRAY = 2;

    //服务器请求状态的枚举
    public static final int HTTP_STATUS_SUCCESS = 0;
    /**
     * Status values for callers; postDo itself reports the outcome only through AjaxInfo.IsSuccess
     * and ErrorCode.
     */
    public static final int HTTP_STATUS_ERROR = 1;
    public static final int HTTP_STATUS_SERVER_ERROR = 2;
    public static final int HTTP_STATUS_PRASE_ERROR = 3;

    //post方式提交
    public static void postString(String nextUrl, String method, List<Object> dataList, BaseActivity
            mBaseActivity, Handler delHandle) {
        // The Handler gets Obj as the payload's string form, or "" when the payload was null.
        WMSHttpUtil.postDo(nextUrl, method, dataList, mBaseActivity, HTTP_RETYPE_STATUS_STRING,
                delHandle);
    }

    public static void postObject(String nextUrl, String method, List<Object> dataList,
                                  BaseActivity mBaseActivity, Handler delHandle) {
        WMSHttpUtil.postDo(nextUrl, method, dataList, mBaseActivity, HTTP_RETYPE_STATUS_OBJECT,
                delHandle);

    }


    /**
     * Same as postObject, but the caller decides whether the loading indicator is shown.
     */
    public static void postObject(String nextUrl, String method, List<Object> dataList,
                                  BaseActivity mBaseActivity, Handler delHandle, boolean showDialog) {
        WMSHttpUtil.postDoShowDialog(nextUrl, method, dataList, mBaseActivity,
                HTTP_RETYPE_STATUS_OBJECT, delHandle, showDialog);

    }

    public static void postObjectArray(String nextUrl, String method, List<Object> dataList,
                                       BaseActivity mBaseActivity, Handler delHandle) {
        WMSHttpUtil.postDo(nextUrl, method, dataList, mBaseActivity,
                HTTP_RETYPE_STATUS_OBJECTARRAY, delHandle);

    }

    private static void postDo(String nextUrl, String method, List<Object> dataList,
                               BaseActivity mBaseActivity, int iReType, Handler delHandle) {
        // Default path: isShowLoading is passed as true.
        WMSHttpUtil.postDo(nextUrl, method, dataList, mBaseActivity, iReType, delHandle, true);

    }

    private static void postDoShowDialog(String nextUrl, String method, List<Object> dataList,
                                         BaseActivity mBaseActivity, int iReType, Handler delHandle, boolean showDialog) {
        WMSHttpUtil.postDo(nextUrl, method, dataList, mBaseActivity, iReType, delHandle, showDialog);

    }

    /**
     * 获取打印机的操作类
     */
    public static PrintUtil getPrintUtil() {
        PrintUtil pUtil = new PrintUtil();
        //获取打印相关的值
        String jsonValue = AppConfig.getMapVal("PrinterSetting");
        // A missing or empty PrinterSetting leaves the PrintUtil without entries; otherwise each
        // top-level key is added with its value read as a JSON object.
        if (!StringUtil.isEmpty(jsonValue)) {
            JSONObject sysObj = JSONObject.parseObject(jsonValue);
            Set<String> keySet = sysObj.keySet();
            for (String key : keySet) {
                JSONObject keyObj = sysObj.getJSONObject(key);
                pUtil.AddPrintInfo(key, keyObj);
            }
        }
        return pUtil;
    }

    @SuppressWarnings("all")
    public static void postDo(String nextUrl, String method, List<Object> dataList,
                              final Activity mBaseActivity, final int iReType, final Handler delHandle, boolean
                                      isShowLoading) {
        // The result reaches delHandle as a Message whose what stays 0 and whose obj is an
        // AjaxInfo, so a Handler that also serves other messages has to inspect obj.
        JustRequestUtil.post(mBaseActivity, nextUrl, method, dataList, isShowLoading, new RequestCallBack() {
            public void onSuccess(Object obj, String msg) {
                // A null payload is passed to the check below as null.
                String returnValue = obj == null ? null : obj.toString();
                if (returnValue != null) {
                    DebugLog.e(returnValue);
                } else {
                    // Normalised to "" so the branches below never see null, though SrcReturnValue
                    // then cannot tell a null payload from an empty one.
                    returnValue = "";
                    DebugLog.e("返回数据是null");
                }

                Message message = new Message();
                AjaxInfo ajax = new AjaxInfo();
                ajax.IsSuccess = true;
                ajax.SrcReturnValue = returnValue;
                ajax.Message = msg;
                if (iReType == HTTP_RETYPE_STATUS_STRING) {
                    ajax.Obj = returnValue;
                } else if (iReType == HTTP_RETYPE_STATUS_OBJECTARRAY) {
                    // A parse failure leaves Obj null and the handler still receives the message.
                    try {
                        ajax.Obj = JSONObject.parseArray(returnValue);
                    } catch (Exception e) {
                        ajax.Obj = null;
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The shape follows the first character: "{"a":1}" gives a JSONObject,
                        // "[1]" a JSONArray, "OK" the string itself, "" null; malformed JSON falls
                        // back to the raw string.
                        if (StringUtil.isEmpty(returnValue)) {

                            ajax.Obj = null;

                        } else if (returnValue.startsWith("{")) {

                            ajax.Obj = JSONObject.parseObject(returnValue);

                        } else if (returnValue.startsWith("[")) {

                            ajax.Obj = JSONArray.parseArray(returnValue);

                        } else {

                            ajax.Obj = returnValue;

                        }
                    } catch (Exception e) {
                        ajax.Obj = returnValue;
                        e.printStackTrace();
                    }
                }

                message.obj = ajax;
                // The message runs on delHandle's Looper thread, not on the thread that delivered
                // the callback.
                delHandle.sendMessage(message);

            }

            @Override
            public void onFailure(int code, String msg) {
                Message message = new Message();
                AjaxInfo ajax = new AjaxInfo();
                ajax.IsSuccess = false;
                // The numeric code is stored as text, e.g. 500 becomes "500"; Obj and
                // SrcReturnValue are not set on failures.
                ajax.ErrorCode = code + "";
                ajax.ErrorMsg = msg;
                message.obj = ajax;
                delHandle.sendMessage(message);
            }
        });
    }
}
