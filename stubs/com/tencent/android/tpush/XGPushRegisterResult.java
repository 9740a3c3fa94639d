// Stand-in for Tencent XG push (com.tencent.android.tpush, no registry serves it): a register result (the receiver ignores it).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
