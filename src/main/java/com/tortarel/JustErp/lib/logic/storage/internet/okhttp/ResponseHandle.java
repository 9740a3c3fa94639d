/*
 * Turns an OkHttp Response into calls on a RequestCallBack, and every result, success or failure,
 * is posted to the given Handler so the callback runs on that handler's thread. handleResponse
 * reads the body once and rejects non-2xx replies. It then strips an optional "0|" prefix, parses
 * a CallResponse envelope, and picks failure, empty success or data success from GotoLogin,
 * IsSuccess, ReturnValue and the two flags. handleSuccessData turns the payload into the class
 * named by the type argument of the callback's generic superclass, which getRecursiveTypeClass
 * finds. Both outcome paths notify the callback's inner callback first, when it has one.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * response数据解析后回调
 */
public class ResponseHandle {
    private Handler handler;
    private RequestCallBack callBack;
    /**
     * When true, a successful reply whose ReturnValue is null or has an empty string form is
     * delivered as success with "" instead of as a failure.
     */
    private boolean isAllowReturnValue;

    /**
     * When true, GotoLogin and IsSuccess are not checked and the whole trimmed body goes to
     * handleSuccessData with an empty message; the three-argument constructor leaves it false.
     */
    private boolean isReturnAll = false;

    public ResponseHandle(Handler handler, RequestCallBack callBack, boolean isAllowReturnValue) {
        this.handler = handler;
        this.callBack = callBack;
        this.isAllowReturnValue = isAllowReturnValue;
    }

    public ResponseHandle(Handler handler, RequestCallBack callBack, boolean isAllowReturnValue, boolean isReturnAll) {
        this.handler = handler;
        this.callBack = callBack;
        this.isAllowReturnValue = isAllowReturnValue;
        this.isReturnAll = isReturnAll;
    }

    public void handleResponse(Response response) {
        String responseStr = "";
        try {
            // An OkHttp body can be read only once, so it is read here before the status check and
            // kept for both branches and the catch block.
            responseStr = response.body().string();
            if (!response.isSuccessful()) {
                responseStr = responseStr.trim();
                MyLog.e("responseStr", responseStr.replace("\\", ""));
                callBackFailure("请求失败，接口服务出现异常");

            } else {
                responseStr = responseStr.trim();
                if(responseStr.startsWith("您没有访问")){
                    callBackFailure(responseStr);
                }else{
                    // Example: "0|{\"IsSuccess\":true}" becomes "{\"IsSuccess\":true}" after
                    // substring(2).
                    if (responseStr.startsWith("0|"))
                        responseStr = responseStr.substring(2);

                    // Text that is not JSON throws JSONException here, which the catch block
                    // reports using the raw body.
                    CallResponse result = JSONObject.parseObject(responseStr, CallResponse.class);
                    if (result == null) {
                        callBackFailure("服务器请求异常");
                    } else {
                        // Only in debug builds, the raw body is published on the default EventBus
                        // inside a NetWorkEvent whose first three fields are empty.
                        if(AppConfig.SHOW_DEBUG ){
                            EventBus.getDefault().post(new NetWorkEvent("","","",responseStr));
                        }
                        // isReturnAll is tested before GotoLogin, so callers that ask for the
                        // whole body also get login-expired replies as a success.
                        if (isReturnAll) {
                            handleSuccessData(responseStr, "");
                        } else if (result.GotoLogin) { //用户失效
                            callBackFailure("用户登录信息已失效，请重新登录");
                        } else if (result.IsSuccess) {
                            // ReturnValue must be non-null and have a non-empty string form; for
                            // example ReturnValue "" goes to the isAllowReturnValue branch.
                            if (result.ReturnValue != null && !StringUtil.isEmpty(result.ReturnValue.toString())) {
                                Log.e("JustRequestUtil:", callBack.method + "===" + result.ReturnValue.toString());
                                handleSuccessData(result.ReturnValue.toString(), result.Message);
                            } else if (isAllowReturnValue) {
                                callBackSuccess("", result.Message);
                            } else {
                                callBackFailure("ReturnValue为空，数据非法");
                            }
                        } else {
                            handleFailData(result);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A JSONException on a body without "<html" passes the raw body on as the error text,
            // so a plain-text server error reaches the caller unchanged; HTML pages and other
            // exceptions get a fixed prefix plus the exception message.
            if (e instanceof JSONException && !responseStr.contains("<html")) {
                callBackFailure(responseStr);
            } else {
                e.printStackTrace();
                callBackFailure("服务器数据异常:" + (e == null ? "" : e.getMessage()));
            }
        }
    }

    private void handleSuccessData(String result, String msg) {
        Type t = callBack.getClass()
                .getGenericSuperclass();
        // Null when the callback's superclass has no type argument, and in that case the payload
        // stays a String.
        Class entityClass = getRecursiveTypeClass(t);

        if (entityClass == null) {
            callBackSuccess(result, msg);
        } else {
            // Only JSON objects and arrays are converted; plain text and malformed JSON are passed
            // on as the original string.
            StringUtil.TEXT_FORMAT TEXTFORMAT = StringUtil.getJsonType(result);
            switch (TEXTFORMAT) {
                case TEXT:
                    callBackSuccess(result, msg);
                    break;
                case JSON_OBJECT:
                    callBackSuccess(JSON.parseObject(result, entityClass), msg);
                    break;
                case JSON_ARRAY:
                    callBackSuccess(JSONObject.parseArray(result, entityClass), msg);
                    break;
                case JSON_ERROR:
                    callBackSuccess(result, msg);
                    break;
                default:
                    callBackSuccess("", msg);
            }
        }
    }

    private void handleFailData(final CallResponse result) {
        // Message precedence: ExceptionMessage, then Message, then a fixed default when both are
        // empty.
        String msg = result.ExceptionMessage;
        if (StringUtil.isEmpty(msg))
            msg = result.Message;
        if (StringUtil.isEmpty(msg))
            msg = "服务器请求失败";
        callBackFailure(msg);
    }

    /**
     * Follows the first type argument through nested parameterized types down to a plain class;
     * for example a callback extending RequestCallBack<List<Order>> gives Order, so an array
     * payload becomes a list of Order.
     */
    private Class getRecursiveTypeClass(Type t) {
        Class entityClass = null;
        if (t instanceof ParameterizedType) {
            Type[] p = ((ParameterizedType) t).getActualTypeArguments();
            Type temp = p[0];
            if (temp instanceof ParameterizedType) {
                entityClass = getRecursiveTypeClass(temp);
            } else {
                entityClass = (Class) p[0];
            }
        }

        return entityClass;
    }

    private void callBackSuccess(final Object object, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The inner callback is told before the main one.
                    if (callBack.getInnerRequestCallBack() != null) {
                        callBack.getInnerRequestCallBack().onSuccess(object, msg);
                    }
                    callBack.onSuccess(object, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If either success callback throws, the exception becomes a failure that is
                    // posted, so onFailure can run after a partial onSuccess.
                    callBackFailure("数据解析异常:" + (e == null ? "" : e.getMessage()));
                }
            }
        });
    }

    private void callBackFailure(final String errMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callBack.getInnerRequestCallBack() != null) {
                        // The code is always 0; only the inner callback's message carries the
                        // callBack.method prefix and "===".
                        callBack.getInnerRequestCallBack().onFailure(0, callBack.method + "===" + errMsg);
                    }
                    // Exceptions thrown by failure callbacks are swallowed, so a failure never
                    // chains into another post.
                    callBack.onFailure(0, errMsg);
                } catch (Exception e) {
                }
            }
        });
    }
}
