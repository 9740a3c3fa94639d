// Stand-in for Tencent MID (com.tencent.mid.api, no registry serves it): the answer to requestMid.
package com.tencent.mid.api;

public interface MidCallback {
    void onSuccess(Object data);

    void onFail(int code, String msg);
}
