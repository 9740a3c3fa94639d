// Stand-in for Tencent XG push (com.tencent.android.tpush, no registry serves it): a notification the user opened (the receiver reads nothing of it).
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
