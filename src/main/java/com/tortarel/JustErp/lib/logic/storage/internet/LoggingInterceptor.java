/*
 * An OkHttp interceptor that logs the remote method and arguments taken from the form body and
 * adds APP_VERSION and OS_TYPE headers to every request. When a call takes longer than
 * LogConfig.timeOut milliseconds, it records the URL, arguments, response body, success flag,
 * start and end times, and server timing headers through AsyncLogUtil.api. The version string is
 * computed once, when the class loads.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.LogConfig;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import net.wequick.small.Small;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class LoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static String version = SystemUtil.getAPPVersion(Small.getContext());

    static {
        String[] vers = version.split("\\.");
        if (vers.length >= 3) {
            version = vers[0] + vers[1] + vers[2];
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String method = "";
        String args = "";
        // False when there is no body, as with GET, so method and args stay empty.
        if (request.body() instanceof RequestBody) {
            String s = bodyToString(request);

            try {
                // Takes Method and Args from the JSON in the first field named __CALLBACKPARAM;
                // the body has already been URL-decoded.
                String[] query = s.split("&");
                for (String temp : query) {
                    if (temp.split("=")[0].equals("__CALLBACKPARAM")) {
                        JSONObject jobject;
                        jobject = JSON.parseObject(temp.replace("__CALLBACKPARAM=", ""));
                        method = jobject.getString("Method");
                        args = jobject.getString("Args");
                        break;
                    }
                }
                Log.d("LoggingInterceptor", "method: " + method + " " + args.replace("\\", ""));
            } catch (Exception ex) {
                Log.e("LoggingInterceptor", "intercept: failed to parse request body", ex);
            }
        }
        Request.Builder requestBuilder = request.newBuilder();
        Headers.Builder headerBuilder = request.headers().newBuilder();
        // add, not set, so any existing header with the same name is kept alongside the new one.
        headerBuilder.add("APP_VERSION", version);
        headerBuilder.add("OS_TYPE", "android");
        requestBuilder.headers(headerBuilder.build());
        request = requestBuilder.build();
        Log.e("LoggingInterceptor", "intercept: APP_VERSION === " + headerBuilder.get("APP_VERSION"));
        long t1 = System.currentTimeMillis();
        Response response = chain.proceed(request);
        long t2 = System.currentTimeMillis();
        // 请求耗时超过LogConfig.timeOut时，记录日志
        if (t2 - t1 > LogConfig.timeOut) {
            String serverStart = "";
            String serverEnd = "";
            String serverProcess = "";
            // Missing server headers default to "0"; for unsuccessful responses all three stay
            // empty strings.
            if (response.isSuccessful()) {
                serverStart = response.header("Server-Start", "0");
                serverEnd = response.header("Server-End", "0");
                serverProcess = response.header("Server-Process", "0");
            }
            BufferedSource source = response.body().source();
            // Buffers the whole body, then reads a clone so the caller can still consume the
            // original response body.
            source.request(Long.MAX_VALUE);
            //source.buffer() : Returns this source's internal buffer
            //clone() Copy and returns an unshared buffer
            Buffer buffer = source.buffer();
            String responseBodyString = buffer.clone().readString(Charset.forName("UTF-8"));
            HttpUrl url = request.url();
            // POST requests log the parsed Args; any other method logs the URL query string
            // instead.
            AsyncLogUtil.api(url.uri().toString(), method, request.method(), request.method().toUpperCase().equals("POST") ? args : url.query(), responseBodyString, response.isSuccessful(), AsyncLogUtil.getFullNow(t1), AsyncLogUtil.getFullNow(t2), serverStart, serverEnd, serverProcess);
        }
        Log.e("Logging", "intercept()");
        return response;
    }

    /**
     * Request body to string.
     *
     * @param request the request
     * @return the string
     */
    private static String bodyToString(Request request) {
        // Any IO or decoding failure (e.g. a malformed % escape) returns "did not work", which
        // contains no __CALLBACKPARAM, so intercept then logs an empty method.
        String s;
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            s = URLDecoder.decode(buffer.readUtf8(), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            s = "did not work";
        }
        return s;
    }
}
