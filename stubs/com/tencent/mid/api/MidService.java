// Stand-in for Tencent MID (com.tencent.mid.api, no registry serves it): a device id made on this machine, no network.
package com.tencent.mid.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class MidService {
    /** Answers onSuccess with {"mid": id}, the id made once and kept in the preferences. */
    public static void requestMid(Context context, MidCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("tencent_mid", Context.MODE_PRIVATE);
        String mid = sp.getString("mid", null);
        if (mid == null) {
            mid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("mid", mid).apply();
        }
        JSONObject json = new JSONObject();
        json.put("mid", mid);
        callback.onSuccess(json.toJSONString());
    }
}
