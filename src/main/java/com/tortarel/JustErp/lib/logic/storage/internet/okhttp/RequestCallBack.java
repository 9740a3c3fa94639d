/*
 * Abstract callback that OkNetCore calls on the main thread with either a result or an error code
 * and message.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

/**
 * Okhttp请求回调通用接口
 */

public abstract class RequestCallBack<T>{

    public String method="";

    /**
     * T also drives parsing in get and postForm, where an anonymous subclass with a concrete T,
     * such as Order, gets the body parsed into that class.
     */
    abstract public void onSuccess(T response, String id);

    abstract public void onFailure(int errorCode, String msg);

    /**
     * OkNetCore notifies this callback before the outer one.
     */
    RequestCallBack innerRequestCallBack;


    public RequestCallBack getInnerRequestCallBack() {
        return innerRequestCallBack;
    }

    public void setInnerRequestCallBack(RequestCallBack innerRequestCallBack) {
        this.innerRequestCallBack = innerRequestCallBack;
    }
}
