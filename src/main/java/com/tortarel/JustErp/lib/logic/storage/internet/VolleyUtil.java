/*
 * Sends form-encoded POST calls to the ERP server and hands the parsed reply to a JsonHrhander on
 * the thread that started the call. postData wraps the method name and arguments into callback
 * form fields via getPostData, adds the login credential, picks the production or test root URL,
 * and queues the request on a shared OkHttpClient built on first use. OkHttp's background
 * callbacks only sort the raw reply into an error or a payload and pass it on as a Handler
 * message. The Handler then parses CallResponse and calls onSuccess or onFailure, and each of its
 * paths ends with onFinish. MyTrustManager and MyHostnameVerifier hand TLS checks to the platform
 * defaults.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;

/**
 * 和服务器交互的方法
 */
public class VolleyUtil {

    /**
     * Shared by every call and built lazily on the first postData; its TLS setup is fixed by the
     * scheme of that first URL, and later URLs reuse whatever client was created then.
     */
    private static OkHttpClient okClient = null;

    /**
     * Holds the form fields of the latest request as text; overwritten on each postData and
     * cleared when the server answers with a non-2xx status.
     */
    private static String postStr = "";

    /**
     * 提交到服务器(post)
     *
     * @param mContext   当前的环境变量
     * @param afterUrl   服务器的提交地址，加到服务器根地址后面即可
     * @param method     提交的方法
     * @param dataList   提交的值
     * @param delHandle  接口处理方法
     */
    @SuppressWarnings({"unchecked", "static-access"})
    public static void postData(final Activity mContext, final String afterUrl, final String method, final List<Object> dataList, final JsonHrhander delHandle) {
        //调试用
        String args = JSONObject.toJSONString(dataList);
        // Backslashes are stripped only in this log line; the fields actually sent keep fastjson's
        // escaping.
        Log.d("HTTP", "URL:" + afterUrl + "\n\r METHOD:" + method + "\n\r ARGS:" + args.replace("\\", ""));

        final JustSP mSp = new JustSP(mContext);
        // PostDataArg entries become top-level form fields here, so the keys added below (u__,
        // owner_co_id) overwrite any PostDataArg with the same key.
        final HashMap<String, String> data = VolleyUtil.getPostData(method, dataList);


        // Logged-in calls carry the stored ReturnValue token as u__ plus the owner company id;
        // anonymous calls still send u__, empty, so the field is always present.
        if (mSp.isLogin()) {
            data.put("u__", mSp.getJustSetting("ReturnValue"));//加上登录后的凭证
            data.put("owner_co_id", AppConfig.getMapVal("owner_co_id"));//加上登录后的凭证
        } else {
            data.put("u__", "");
        }

        String postUrl = MapiConfig.URL_ROOT;//服务器根地址
        // Test mode swaps the root only when a test address is stored; an empty setting keeps
        // URL_ROOT.
        if (mSp.getIsTest()) {
            //如果当前有设置测试地址，就把正式地址改为测试地址，通用。
            String reVal = mSp.getJustSetting("CURRENT_REMOTE_IP_TEST");
            if (!StringUtil.isEmpty(reVal)) {
                postUrl = reVal;
            }
        }

        // afterUrl is appended as given, with no separator added between root and path.
        postUrl += afterUrl;

        //判断该post是否允许返回值为空，用单独的标记来控制
        String pix = "#isAllowReturnValue=true";
        boolean isAllowReturnValue = false;
        // The marker is cut by length from the end, so it only works as the URL's suffix:
        // "Api/Order.aspx#isAllowReturnValue=true" becomes "Api/Order.aspx" with the flag set.
        // Because the test is > 0, a marker at position 0 is ignored.
        if (postUrl.indexOf(pix) > 0) {
            postUrl = postUrl.substring(0, postUrl.length() - pix.length());
            isAllowReturnValue = true;
        }

        try {
            // Copied into finals so the anonymous callback and its Handler can read them.
            final boolean isAllowrv = isAllowReturnValue;
            final String url = postUrl;
            Request request = buildPostRequest(url, data);
            postStr = data.toString();// 保存本次请求参数

            // Both branches use the same timeouts and logging interceptor; only the https branch
            // sets the socket factory and hostname verifier.
            if (okClient == null) {
                //请求超时20s，读取超时40，写入20
                if (url.startsWith("https")) {
                    // ssl连接，使用系统证书校验
                    SSLContext sc = SSLContext.getInstance("TLS");
                    X509TrustManager trustManager = new MyTrustManager();
                    // No key managers are passed, so no client certificate is offered; server
                    // certificates go through MyTrustManager.
                    sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                    okClient = new OkHttpClient().newBuilder()
                            .sslSocketFactory(sc.getSocketFactory())
                            .hostnameVerifier(new MyHostnameVerifier()).connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(40, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(new LoggingInterceptor())//适用于请求日志打印
                            .build();
                } else {
                    okClient = new OkHttpClient().newBuilder().connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(40, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(new LoggingInterceptor())//适用于请求日志打印
                            .build();
                }

            }

            // enqueue returns at once and OkHttp runs onFailure/onResponse on its own worker
            // thread. The Handler below is created while this callback object is constructed
            // inside postData, so it binds to the calling thread's Looper. postData therefore
            // needs a Looper thread, normally the UI thread, and every delHandle method runs
            // there.
            okClient.newCall(request).enqueue(new okhttp3.Callback() {

                /**
                 * 里面接口最终处理
                 */
                Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Messages flagged as errors go to the else branch; only a flagged-good
                        // body is parsed as CallResponse.
                        boolean isErrorStatus = msg.getData().getBoolean("isErrorStatus");
                        if (!isErrorStatus) {
                            try {
                                String responseStr = msg.getData().getString("responseStr");
                                // A body that is not valid CallResponse JSON, or parses to null,
                                // fails on the next line and ends in the catch below as code 9999.
                                CallResponse result = JSONObject.parseObject(responseStr, CallResponse.class);
                                if (result.IsSuccess) {
                                    boolean isARV = isAllowrv;
                                    // A stored isAllowReturnValue setting of "true" allows an
                                    // empty ReturnValue for every call, not only URLs carrying the
                                    // marker.
                                    if (new JustSP(mContext).getJustSetting("isAllowReturnValue").equals("true")) {
                                        isARV = true;
                                    }
                                    if (result.ReturnValue != null) {
                                        String returnValue = result.ReturnValue.toString();
                                        //处理服务器无意义的～～null
                                        returnValue = returnValue.replace("\":null", "\":\"\"");

                                        // ReturnValue is replaced by its string form, so onSuccess
                                        // always receives a String here, e.g. {"Name":null} turned
                                        // into {"Name":""}.
                                        result.ReturnValue = returnValue;
                                    } else if (!isARV) {
                                        //可能是报错～～
                                        String message = afterUrl + "--" + method + "返回值为空";
                                        // The empty reply is reported through AsyncLogUtil with
                                        // the raw body, then the caller gets code 0001; the early
                                        // return skips the onFinish at the end of the try.
                                        AsyncLogUtil.crash(message, responseStr);
                                        delHandle.onFailure("0001", "网络接口请求异常，稍后再尝试！");
                                        delHandle.onFinish();
                                        return;
                                    }
                                    // None of the messages sent by this callback set obj, so the
                                    // response passed to onSuccess is null.
                                    HttpResponse response = (HttpResponse) msg.obj;
                                    delHandle.onSuccess(result, response);
                                } else {
                                    String message = result.ExceptionMessage;
                                    //没有ExceptionMessage时以Message为准
                                    if (StringUtil.isEmpty(message)) {
                                        message = result.Message;
                                    }
                                    // A server-reported failure uses code 001 and falls through to
                                    // the common onFinish.
                                    delHandle.onFailure("001", message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Also reached when a delHandle callback itself throws; onFinish
                                // is then called here and the return keeps it from being called
                                // twice.
                                delHandle.onFailure("9999", "未知错误\r\n" + e.getMessage());
                                delHandle.onFinish();
                                return;
                            }
                            delHandle.onFinish();
                        } else {
                            // Non-2xx, access-denied and HTML replies carry a text here. IO
                            // failures and body-read exceptions carry none and get the generic
                            // network message.
                            if (msg.getData() != null && msg.getData().get("responseStr") != null
                                    && msg.getData().get("responseStr").toString().length() > 0) {
                                delHandle.onFailure("9999", msg.getData().get("responseStr").toString());
                            } else {
                                delHandle.onFailure("9999", "错误\r\n服务器请求超时或网络出错再尝试！");
                            }
                            delHandle.onFinish();
                        }
                    }
                };

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Message dealMsg = new Message();
                    Bundle argBd = new Bundle();
                    argBd.putBoolean("isErrorStatus", true);
                    dealMsg.setData(argBd);
                    mHandler.sendMessage(dealMsg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    boolean is = response.isSuccessful();
                    if (!is) {
                        Message dealMsg = new Message();
                        Bundle argBd = new Bundle();
                        argBd.putBoolean("isErrorStatus", true);
                        // One fixed text is shown for any non-2xx status; the body is read only
                        // for logging.
                        argBd.putString("responseStr", "系统编译错误");
                        dealMsg.setData(argBd);
                        mHandler.sendMessage(dealMsg);
                        // string() reads the whole body and closes it, after the error message has
                        // already been queued.
                        String str = response.body().string();
                        MyLog.d("tt", str);
                        postStr = "";
                        return;
                    }
                    Message dealMsg = new Message();
                    Bundle argBd = new Bundle();
                    try {
                        String responseStr = response.body().string();
                        responseStr = responseStr.trim();
                        //调试用
                        Log.d("HTTP", "RESPONSE:" + responseStr);
                        // A reply beginning with this access-denied text is passed to the caller
                        // unchanged as the error message.
                        if (responseStr.startsWith("您没有访问")) {
                            argBd.putBoolean("isErrorStatus", true);
                            argBd.putString("responseStr", responseStr);
                            dealMsg.setData(argBd);
                            mHandler.sendMessage(dealMsg);
                        } else if (responseStr.contains("<!DOCTYPE html>")
                                && responseStr.contains("<html xmlns")) {
                            // When both HTML markers are present, the reply is treated as an error
                            // page instead of JSON, and its full text is handed on as the error.
                            argBd.putBoolean("isErrorStatus", true);
                            argBd.putString("responseStr", responseStr);
                            dealMsg.setData(argBd);
                            mHandler.sendMessage(dealMsg);
                        } else {
                            Log.v("data", responseStr);
                            // A leading "0|" prefix is dropped, e.g. "0|{...}" becomes "{...}";
                            // any other prefix is left in place.
                            if (responseStr.startsWith("0|")) {
                                responseStr = responseStr.substring(2);
                            }
                            argBd.putBoolean("isErrorStatus", false);
                            argBd.putString("responseStr", responseStr);
                            dealMsg.setData(argBd);
                            mHandler.sendMessage(dealMsg);
                        }
                    } catch (Exception e) {
                        // No responseStr is set, so a failure while reading the body shows the
                        // generic network message.
                        argBd.putBoolean("isErrorStatus", true);
                        dealMsg.setData(argBd);
                        mHandler.sendMessage(dealMsg);
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
            // This catch covers TLS setup and request building, for example an unparsable URL.
            // Unlike the Handler paths, it calls onFinish before onFailure.
            delHandle.onFinish();
            delHandle.onFailure("9999", "错误:" + ((e1 == null) ? "接口报错" : e1.getMessage()));
        }
    }


    /**
     * Hands both directions of certificate checking to the platform's default X509 trust manager.
     * If none could be obtained, every check throws CertificateException and no accepted issuers
     * are reported.
     */
    public static class MyTrustManager implements X509TrustManager {

        private final X509TrustManager defaultManager;

        public MyTrustManager() {
            // 取系统默认的证书校验
            X509TrustManager found = null;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore loads the system's default trusted CAs; the first
                // X509TrustManager the factory returns is used.
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        found = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            defaultManager = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            if (defaultManager == null) {
                throw new CertificateException("no default trust manager");
            }
            defaultManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            if (defaultManager == null) {
                throw new CertificateException("no default trust manager");
            }
            defaultManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (defaultManager == null) {
                return new X509Certificate[0];
            }
            return defaultManager.getAcceptedIssuers();
        }
    }

    /**
     * Uses HttpsURLConnection's default verifier, so the host name must match the certificate just
     * as for a plain platform HTTPS connection.
     */
    public static class MyHostnameVerifier implements HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Each map entry becomes one form field; HashMap iteration fixes no field order, and a null
     * map yields an empty form body.
     */
    private static Request buildPostRequest(String url, HashMap<String, String> data) {
        if (data == null) {
            data = new HashMap<String, String>();
        }
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            builder.add(key, data.get(key));
        }
        RequestBody body = builder.build();
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Builds the fields the server callback endpoint reads. Example: method "Save" with data [5,
     * PostDataArg("k","v"), null] gives k=v, __CALLBACKPARAM holding Method "Save", CallControl
     * "{page}" and Args [5,null], __CALLBACKID=ACall1 and an empty __VIEWSTATE.
     */
    private static HashMap<String, String> getPostData(String method, List<Object> data) {
        HashMap<String, String> body = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        json.put("Method", method);
        json.put("CallControl", "{page}");
        JSONArray argsArr = new JSONArray();
        if (data != null) {
            for (Object value : data) {
                // Nulls stay in Args so the later arguments keep their positions.
                if (value == null) {
                    argsArr.add(value);
                    continue;
                }
                // Matched by a class-name substring; matching values are taken out of Args and
                // sent as their own form fields.
                if (value.getClass().getName().indexOf("PostDataArg") >= 0) {
                    PostDataArg pData = (PostDataArg) value;
                    body.put(pData.getKey(), pData.getValue());
                } else {
                    argsArr.add(value);
                }
            }
        }
        json.put("Args", argsArr);

        // Put after the loop, so these three keys win over PostDataArg entries of the same name.
        body.put("__CALLBACKPARAM", json.toJSONString());
        body.put("__CALLBACKID", "ACall1");
        body.put("__VIEWSTATE", "");
        return body;
    }
}
