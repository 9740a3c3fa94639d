/*
 * Sends form-encoded remote calls with OkHttp and turns the JSON reply into callbacks on a
 * JsonHrhander. postData builds the form with getPostData and adds login fields from JustSP. It
 * then chooses the base URL from stored settings and enqueues the request asynchronously. The
 * response body, with any leading "0|" removed, goes through doData, which parses a CallResponse
 * and calls onSuccess or onFailure. Callbacks from the network path run on OkHttp's callback
 * thread, not the caller's.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.IOException;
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
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;

public class LogVolleyUtil {
    /**
     * On success, every ":null in the ReturnValue text becomes ":"", so {"a":null} reaches the
     * handler as {"a":""}. A failed result reports code "001", using ExceptionMessage or, if that
     * is empty, Message. Parse errors report "9999" and are the only path here that also calls
     * onFinish. The only caller shown never sets msg.obj, so the response passed on is null.
     */
    private static void doData(Message msg, JsonHrhander handler) {
        String responseStr;
        JsonHrhander delHandle = handler;
        try {
            responseStr = msg.getData().getString("responseStr");
            CallResponse result = JSONObject.parseObject(responseStr, CallResponse.class);
            if (result.IsSuccess) {
                if (result.ReturnValue != null) {
                    result.ReturnValue = result.ReturnValue.toString().replace("\":null", "\":\"\"");
                }
                HttpResponse response = (HttpResponse) msg.obj;
                delHandle.onSuccess(result, response);
            } else {
                String message = result.ExceptionMessage;
                if (StringUtil.isEmpty(message)) message = result.Message;
                delHandle.onFailure("001", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            delHandle.onFailure("9999", "未知错误\r\n" + e.getMessage());
            delHandle.onFinish();
        }
    }

    private static class MyTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
    /**
     * Delegates to the platform's default hostname verifier.
     */
    private static class MyHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }
    /**
     * @param afterUrl      参数： Url
     * @param method     方法（action）
     * @param dataList   post的值（页面传来的）
     * @param delHandle  回调方法
     */
    public static void postData(Context mContetx, String afterUrl, String method, List<Object> dataList, JsonHrhander delHandle) {
        JustSP mSp = new JustSP(mContetx);
        HashMap<String, String> body = getPostData(method, dataList);
        // When logged in, u__ comes from the saved "ReturnValue" setting and owner_co_id from
        // AppConfig; otherwise u__ is sent empty.
        if (mSp.isLogin()) { // 登录后在请求参数中带上u__和owner_co_id
            body.put("u__", mSp.getJustSetting("ReturnValue"));
            body.put("owner_co_id", AppConfig.getMapVal("owner_co_id"));
        } else {
            body.put("u__", "");
        }
        // Precedence: start from URL_ROOT. Test mode uses CURRENT_REMOTE_IP_TEST if it is
        // non-empty. Otherwise CURRENT_REMOTE_IP_PUBLIC replaces the root if non-empty, and
        // RELEASE_IS_FLAG equal to "true" overrides both with a fixed host.
        String postUrl = MapiConfig.URL_ROOT;

        if (mSp.getIsTest()) {
            String testUrl = mSp.getJustSetting("CURRENT_REMOTE_IP_TEST");
            if (!StringUtil.isEmpty(testUrl)) {
                postUrl = testUrl;
            }
        } else {
            String publicUrl = mSp.getJustSetting("CURRENT_REMOTE_IP_PUBLIC");
            if (!StringUtil.isEmpty(publicUrl)) {
                postUrl = publicUrl;
            }
            String is = mSp.getJustSetting("RELEASE_IS_FLAG");
            if (is.equals("true")) {
                postUrl = "http://203.0.113.10";
            }
        }

        // Plain concatenation, so afterUrl must supply its own leading slash if one is needed.
        postUrl = postUrl + afterUrl;
        try {
            Request request = buildPostRequest(postUrl, body);
            OkHttpClient okClient = new OkHttpClient();

            // Only https URLs get the custom client and its 50-second connect timeout; http uses a
            // default OkHttpClient.
            if(postUrl.startsWith("https")){
                //获取SSLContext对象
                SSLContext sc = SSLContext.getInstance("TLS");
                //使用自定义的TrustManager
                X509TrustManager trustManager = new OkNetCore.MyTrustManager();
                sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
                okClient = okClient.newBuilder().sslSocketFactory(sslSocketFactory, trustManager)
                        //hostnameVerifier 主机名验证器
                        .hostnameVerifier(new MyHostnameVerifier())
                        .connectTimeout(50, TimeUnit.SECONDS).build();
            }

            //得到call对象, 采取异步的方式请求数据
            Call call = okClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    delHandle.onFailure("9999", "网络错误\r\n" + e.getMessage());
                    delHandle.onFinish();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message dealMsg = new Message();
                    Bundle argBd = new Bundle();
                    try {
                        String responseStr = response.body().string();
                        // The server may prefix the JSON with "0|": "0|{...}" becomes "{...}".
                        if (responseStr.startsWith("0|")) {
                            responseStr = responseStr.substring(2);
                        }
                        argBd.putBoolean("isErrorStatus", false);
                        argBd.putString("responseStr", responseStr);
                        dealMsg.setData(argBd);
                        doData(dealMsg, delHandle);

                    } catch (Exception e) {
                        // A failure reading the body is reported as a network error with code
                        // 9999, followed by onFinish.
                        delHandle.onFailure("9999", "网络错误\r\n" + e.getMessage());
                        delHandle.onFinish();
                    }
                }
            });

        } catch (Exception e1) {
            // Setup failures before enqueue, such as SSL initialisation or an invalid URL, reach
            // the handler synchronously on the caller's thread.
            e1.printStackTrace();
            delHandle.onFailure("9999", "未知错误\r\n" + e1.getMessage());
            delHandle.onFinish();
        }
    }

    /**
     * 根据参数构建post请求 表单提交
     *
     * @param body post请求键值对
     */
    private static Request buildPostRequest(String url, HashMap<String, String> body) {


        // A null map yields an empty form rather than a failure.
        if (body == null) {
            // 不能传null
            body = new HashMap<>();
        }
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keySet = body.keySet();
        for (String key : keySet) {
            // Field order follows HashMap iteration and is therefore unspecified.
            builder.add(key, body.get(key));
        }
        RequestBody requestBody = builder.build();

        //根据url和body,返回一个post请求的request
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

    /**
     * 传入要执行的ACTION 及 参数 拼接成KV
     *
     * @param method 方法
     * @param data   json参数
     */
    private static HashMap<String, String> getPostData(String method, List<Object> data) {
        // Example: method "Save" with data [PostDataArg("id","5"), "x", null] yields the form
        // field id=5, __CALLBACKPARAM holding Method "Save", CallControl "{page}" and Args ["x",
        // null], plus __CALLBACKID "ACall1" and an empty __VIEWSTATE.
        HashMap<String, String> body = new HashMap<>();
        JSONObject json = new JSONObject();
        json.put("Method", method);
        json.put("CallControl", "{page}");

        JSONArray argsArr = new JSONArray();
        if (data != null) {
            for (Object value : data) {
                if (value == null) {
                    argsArr.add(value);
                    continue;
                }
                // Matching is by a substring of the class name. A later PostDataArg with the same
                // key replaces an earlier one, and the three fixed fields put afterwards overwrite
                // any PostDataArg that uses their names.
                if (value.getClass().getName().indexOf("PostDataArg") >= 0) {
                    PostDataArg pData = (PostDataArg) value;
                    body.put(pData.getKey(), pData.getValue());
                } else {
                    argsArr.add(value);
                }
            }
        }
        json.put("Args", argsArr);
        body.put("__CALLBACKPARAM", json.toJSONString());
        body.put("__CALLBACKID", "ACall1");
        body.put("__VIEWSTATE", "");
        return body;
    }
}
