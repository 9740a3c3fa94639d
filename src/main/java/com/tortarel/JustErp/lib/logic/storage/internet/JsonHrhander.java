package com.tortarel.JustErp.lib.logic.storage.internet;

import com.tortarel.JustErp.lib.logic.model.CallResponse;

import org.apache.http.HttpResponse;

/**
 * Reply handler of the form-post calls (HttpUtil, VolleyUtil, LogVolleyUtil): onSuccess when the
 * server answered IsSuccess, onFailure(code, message) otherwise, then onFinish.
 */
public abstract class JsonHrhander {

    public abstract void onSuccess(CallResponse result, HttpResponse response);

    public abstract void onFailure(String status, String statusStr);

    public abstract void onFinish();
}
