package com.tortarel.JustErp.lib.utils;

import android.content.Context;

/**
 * Same toast as {@link com.tortarel.JustErp.lib.utils.com.ToastUtil}, for callers of this package.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        com.tortarel.JustErp.lib.utils.com.ToastUtil.show(context, msg);
    }
}
