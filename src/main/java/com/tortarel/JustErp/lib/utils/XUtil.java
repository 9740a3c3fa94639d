package com.tortarel.JustErp.lib.utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * Form POSTs through xUtils.
 */
public class XUtil {

    /**
     * POSTs params as a form to url with the given headers; the callback runs on the main thread.
     */
    public static <T> Callback.Cancelable Post(String url, Map<String, String> header, Map<String, Object> params,
                                               Callback.CommonCallback<T> callback) {
        DbHelper.app();
        RequestParams requestParams = new RequestParams(url);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        return x.http().post(requestParams, callback);
    }
}
