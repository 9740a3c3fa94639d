// Stand-in for Tencent XG push (com.tencent.android.tpush, no registry serves it): the answer to registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
