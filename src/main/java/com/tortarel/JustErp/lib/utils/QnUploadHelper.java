package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

/**
 * Uploads pictures to Qiniu with the Qiniu SDK. In test mode (JUST_SYSTEM_CONFIG isTest=true) the
 * upload goes over http to the test server (test_ip) instead of Qiniu's own hosts.
 */
public class QnUploadHelper {

    private static UploadManager uploadManager;

    public interface UploadCallBack {
        /**
         * @param key the key the file was stored under
         */
        void success(String key);

        void fail(String key, ResponseInfo info);
    }

    public static void init() {
        Configuration.Builder builder = new Configuration.Builder();
        SharedPreferences sp = DbHelper.app().getSharedPreferences("JUST_SYSTEM_CONFIG", Context.MODE_PRIVATE);
        String testIp = sp.getString("test_ip", "");
        if (sp.getBoolean("isTest", false) && !StringUtil.isEmpty(testIp)) {
            builder.zone(new FixedZone(new String[]{testIp})).useHttps(false);
            Config.isRecord = false; // no upload statistics for Qiniu's log host either
        }
        uploadManager = new UploadManager(builder.build());
    }

    /**
     * Uploads the file at filePath under key with the upload token.
     */
    public static void uploadPic(String filePath, final String key, String token, final UploadCallBack callBack) {
        if (uploadManager == null) {
            init();
        }
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String k, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    callBack.success(k);
                } else {
                    callBack.fail(k, info);
                }
            }
        }, null);
    }
}
