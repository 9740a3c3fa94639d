/*
 * Lazily builds one OkHttpClient and returns that same instance to every caller, such as the Glide
 * image loader.
 */
package com.tortarel.JustErp.lib.logic.config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

//获取单例okhttp
public class OkHttpUtils {
    private static OkHttpClient okClient;
    //双重检查单例
    public static OkHttpClient getClient(){
        // The outer check skips the lock once the client exists; the inner one stops a second
        // waiting thread from building another.
        if (okClient==null){
            synchronized (OkHttpUtils.class){
                if (okClient==null){
                    okClient= new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(40, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return okClient;
    }

}
