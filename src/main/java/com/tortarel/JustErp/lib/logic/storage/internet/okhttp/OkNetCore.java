/*
 * Sends the app's HTTP calls through one shared OkHttp client and hands results back on the
 * Android main thread. The two post overloads turn an endpoint path, a method name and an argument
 * list into a form POST via OkRequestBuilder. postJson, postForm and get build simpler requests.
 * Every call is enqueued asynchronously, and each response or failure is reposted through a
 * main-looper Handler, so callbacks run on the UI thread. Cookies are kept in memory per host and
 * are shared by every request made through the single instance.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.logic.storage.internet.LoggingInterceptor;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class OkNetCore {

    //存放cookie
    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
    private OkHttpClient client;
    private Handler handler;

    /**
     * Lazily created singleton; volatile plus the second null check inside the lock stop two
     * threads from each building a client.
     */
    private static volatile OkNetCore netCore;

    public static OkNetCore newInstance(){
        if (netCore == null){
            synchronized (OkNetCore.class){
                if (netCore == null){
                    netCore = new OkNetCore();
                }
            }
        }
        return netCore;
    }

    private OkNetCore() {
        // The Handler is bound to the main looper, so every Runnable posted to it runs on the UI
        // thread, whatever thread OkHttp calls back on.
        client = initClient();
        handler = new Handler(Looper.getMainLooper());
    }

    private OkHttpClient initClient() {
        // Connect and write give up after 20 seconds and reads after 40; the logging interceptor
        // sees every request and response.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)//连接超时
                .readTimeout(40, TimeUnit.SECONDS)//读取超时
                .writeTimeout(20, TimeUnit.SECONDS) // 写入超时
                .addInterceptor(new LoggingInterceptor())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        // A response's cookies replace the host's stored list only when there are
                        // more than two of them; with one or two, the earlier list stays. The lock
                        // is needed because OkHttp calls the jar from its worker threads.
                        if (list != null && list.size() > 2) {
                            synchronized (cookieStore) {
                                cookieStore.put(httpUrl.host(), list);
                            }
                        }
                    }
                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        List<Cookie> cookies;
                        synchronized (cookieStore) {
                            cookies = cookieStore.get(httpUrl.host());
                        }
                        // A host with nothing stored gets a fresh empty list rather than null.
                        return cookies == null ?  new ArrayList<Cookie>() : cookies;
                    }
                })//设置cookie
                .build();

        return okClient;
    }

    public OkHttpClient getClient() {
        if (client== null){
            newInstance();
        }
        return client;
    }

    /**
     * Callback for the post overloads and postJson. Failures are reported with a fixed message,
     * and each response goes to a new ResponseHandle built with the main-thread handler and both
     * flags.
     */
    class RequestCall implements Callback {
        private RequestCallBack callBack;
        private boolean isAllowReturnValue;
        /**
         * Stays false unless the three-argument constructor sets it.
         */
        private boolean isReturnAll = false;

        RequestCall(RequestCallBack callBack, boolean isAllowReturnValue) {
            this.callBack = callBack;
            this.isAllowReturnValue = isAllowReturnValue;
        }

        RequestCall(RequestCallBack callBack, boolean isAllowReturnValue, boolean isReturnAll) {
            this.callBack = callBack;
            this.isAllowReturnValue = isAllowReturnValue;
            this.isReturnAll = isReturnAll;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Code 0 and a fixed text stand in for the IOException. The inner callback
                        // hears first; if it throws, the exception is dropped and the outer
                        // callback is not told.
                        callBack.getInnerRequestCallBack().onFailure(0, "服务器请求失败");
                        callBack.onFailure(0, "服务器请求失败");
                    } catch (Exception e1) {

                    }
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // Built on the OkHttp worker thread for every response; it receives the main-thread
            // handler so results can be posted back.
            ResponseHandle responseHandle = new ResponseHandle(handler, callBack, isAllowReturnValue, isReturnAll);
            responseHandle.handleResponse(response);
        }
    }

    /**
     * Form POST to a server method. A trailing marker sets isAllowReturnValue, OkRequestBuilder
     * resolves the URL against the configured root and builds the body, and the call is enqueued
     * with a RequestCall.
     */
    public void post(Context mContext, String afterUrl, String method, List<Object> dataList, HashMap<String, String> header, RequestCallBack callBack) {
        JustSP mSp = new JustSP(mContext);
        String pix="#isAllowReturnValue=true";
        boolean isAllowReturnValue=false;
        // The marker only counts past index 0 and is taken to be the suffix, so the last 24
        // characters are cut: "/api/x.aspx#isAllowReturnValue=true" becomes "/api/x.aspx" and sets
        // the flag.
        if(afterUrl.indexOf(pix) > 0)
        {
            afterUrl = afterUrl.substring(0,afterUrl.length()  - pix.length());
            isAllowReturnValue = true;
        }
        OkRequestBuilder okRequestBuilder = new OkRequestBuilder(mSp,afterUrl, method, dataList, header);
        // getUrl also runs inside getOkRequest, and each call stamps a new time; judgeAddHttps
        // only looks at the scheme of this URL.
        judgeAddHttps(okRequestBuilder.getUrl(afterUrl));
        // Backslashes are stripped only from this log text, not from what is sent.
        Log.d("HTTP","URL:" + afterUrl +"\n\r METHOD:" + method +"\n\r ARGS:"+JSONObject.toJSONString(dataList).replace("\\",""));

        // With debug on, the call is also broadcast on the default EventBus as a NetWorkEvent
        // whose fourth field is empty.
        if(AppConfig.SHOW_DEBUG)
        {
            EventBus.getDefault().post(new NetWorkEvent(afterUrl,method,JSONObject.toJSONString(dataList),""));
        }

        getClient().newCall(okRequestBuilder.getOkRequest()).enqueue(new RequestCall(callBack, isAllowReturnValue));
    }

    /**
     * Same steps as the other post, but isReaturnAll is passed through to RequestCall; its log
     * line leaves out the method and keeps backslashes.
     */
    public void post(Context context, String afterUrl, String method, List<Object> dataList, HashMap<String, String> header,boolean isReaturnAll,RequestCallBack callBack) {
        JustSP mSp = new JustSP(context);

        String pix="#isAllowReturnValue=true";
        boolean isAllowReturnValue=false;
        if(afterUrl.indexOf(pix) > 0)
        {
            afterUrl = afterUrl.substring(0,afterUrl.length()  - pix.length());
            isAllowReturnValue = true;
        }
        OkRequestBuilder okRequestBuilder = new OkRequestBuilder(mSp, afterUrl, method, dataList, header);
        judgeAddHttps(okRequestBuilder.getUrl(afterUrl));
        Log.d("HTTP", "URL:" + afterUrl + "\n\r ARGS:" + JSONObject.toJSONString(dataList));
        if (AppConfig.SHOW_DEBUG) {
            EventBus.getDefault().post(new NetWorkEvent(afterUrl, method, JSONObject.toJSONString(dataList), ""));
        }
        getClient().newCall(okRequestBuilder.getOkRequest()).enqueue(new RequestCall(callBack, isAllowReturnValue,isReaturnAll));
    }

    /**
     * 提交json字符串
     */
    public void postJson(String url, Object json, RequestCallBack callBack){
        // The object is serialised with fastjson and sent as a JSON body to the URL exactly as
        // given. There is no configured root, no marker handling and none of the form fields
        // OkRequestBuilder adds.
        final RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"),JSON.toJSONString(json));
        final Request request = new Request.Builder().url(url).post(requestBody).build();
        getClient().newCall(request).enqueue(new RequestCall(callBack, false));
    }

    /**
     * 直接提交表格
     */
    public void  postForm(String url,HashMap<String,Object> parms,final RequestCallBack callBack){
        // Each value is sent as its string form, so a null value becomes the text "null".
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : parms.entrySet()) {
            builder.add(entry.getKey(),entry.getValue()+"");
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callBack.getInnerRequestCallBack().onFailure(0, e.getMessage());
                            callBack.onFailure(0, e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read as a string here on the worker thread, before posting, because
                // the response body can be consumed only once.
                final String responseText = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object result;
                            // 1、获取返回值的声明类型
                            Type genericType = callBack.getClass().getGenericSuperclass();
                            // 2、解析该类型的类类型
                            Class entityClass = getRecursiveTypeClass(genericType);

                            // When no concrete type argument is found, the raw text is delivered.
                            if (entityClass == null) {
                                callBack.getInnerRequestCallBack().onSuccess(responseText, "");
                                callBack.onSuccess(responseText, "");
                            } else {

                                StringUtil.TEXT_FORMAT textFormat = StringUtil.getJsonType(responseText);
                                // With a type, an object body is parsed into that class and an
                                // array body into a list of it. A callback declared as
                                // RequestCallBack<Order> gets an Order or a List<Order>; plain
                                // text passes through unchanged.
                                switch (textFormat) {
                                    case TEXT:
                                        result = responseText;
                                        break;

                                    case JSON_OBJECT:
                                        result = JSON.parseObject(responseText,entityClass);
                                        break;

                                    case JSON_ARRAY:
                                        result = JSONObject.parseArray(responseText,entityClass);
                                        break;

                                    default:
                                        result =  responseText;
                                        break;
                                }
                                callBack.getInnerRequestCallBack().onSuccess(result, "");
                                callBack.onSuccess(result, "");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            // Parse errors end up here as code 0 with the message appended,
                            // including a ClassCastException from the type lookup.
                            callBack.getInnerRequestCallBack().onFailure(0, "数据解析异常:" + (e == null ? "" : e.getMessage()));
                            callBack.onFailure(0, "数据解析异常:" + (e == null ? "" : e.getMessage()));
                        }
                    }
                });

            }
            // Takes the first type argument of the callback's generic superclass and descends
            // through nested parameterised types: RequestCallBack<List<Order>> gives List<Order>,
            // then Order. A raw or non-generic superclass gives null, and a type variable or
            // wildcard fails the Class cast.
            private Class getRecursiveTypeClass(Type t) {
                Class entityClass = null;
                if (t instanceof ParameterizedType) {
                    Type[] typeArgs = ((ParameterizedType) t).getActualTypeArguments();
                    Type temp = typeArgs[0];
                    if (temp instanceof ParameterizedType) {
                        entityClass = getRecursiveTypeClass(temp);
                    } else {
                        entityClass = (Class) typeArgs[0];
                    }
                }
                return entityClass;
            }
        });
    }

    /**
     * get请求
     */
    public void get(Activity mContext, String afterUrl, HashMap<String, Object> params, final RequestCallBack callBack) {
        JustSP mSp = new JustSP(mContext);
        String pix = "#isAllowReturnValue=true";
        if (afterUrl.indexOf(pix) > 0) {
            afterUrl = afterUrl.substring(0, afterUrl.length() - pix.length());
        }
        final OkRequestBuilder okRequestBuilder = new OkRequestBuilder(mSp, afterUrl, "", null, null);
        judgeAddHttps(okRequestBuilder.getUrl(afterUrl));

        // The caller's params go on as query data.
        HttpUrl.Builder url = HttpUrl.parse(okRequestBuilder.getUrl(afterUrl)).newBuilder();
        // Each value goes through String.valueOf and is encoded by HttpUrl, so {page=1} adds
        // page=1 after the uuid and from=sc parameters.
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        // No method is set, so OkHttp sends a GET.
        final Request request = new Request.Builder().url(url.build()).build();
        // Handled as in postForm: raw text for untyped callbacks, fastjson parsing for typed ones,
        // all delivered on the main thread.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callBack.getInnerRequestCallBack().onFailure(0, e.getMessage());
                            callBack.onFailure(0, e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseText = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object result;
                            // 1、获取返回值的声明类型
                            Type genericType = callBack.getClass().getGenericSuperclass();
                            // 2、解析该类型的类类型
                            Class entityClass = getRecursiveTypeClass(genericType);

                            if (entityClass == null) {
                                callBack.getInnerRequestCallBack().onSuccess(responseText, "");
                                callBack.onSuccess(responseText, "");
                            } else {

                                StringUtil.TEXT_FORMAT textFormat = StringUtil.getJsonType(responseText);
                                switch (textFormat) {
                                    case TEXT:
                                        result = responseText;
                                        break;

                                    case JSON_OBJECT:
                                        result = JSON.parseObject(responseText,entityClass);
                                        break;

                                    case JSON_ARRAY:
                                        result = JSONObject.parseArray(responseText,entityClass);
                                        break;

                                    default:
                                        result =  responseText;
                                        break;
                                }
                                callBack.getInnerRequestCallBack().onSuccess(result, "");
                                callBack.onSuccess(result, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.getInnerRequestCallBack().onFailure(0, "数据解析异常:" + (e == null ? "" : e.getMessage()));
                            callBack.onFailure(0, "数据解析异常:" + (e == null ? "" : e.getMessage()));
                        }
                    }
                });

            }
            // Same first-type-argument lookup as in postForm's callback.
            private Class getRecursiveTypeClass(Type t) {
                Class entityClass = null;
                if (t instanceof ParameterizedType) {
                    Type[] typeArgs = ((ParameterizedType) t).getActualTypeArguments();
                    Type temp = typeArgs[0];
                    if (temp instanceof ParameterizedType) {
                        entityClass = getRecursiveTypeClass(temp);
                    } else {
                        entityClass = (Class) typeArgs[0];
                    }
                }
                return entityClass;
            }
        });

    }

    /**
     * 支持https
     */
    private void judgeAddHttps(String requestUrl) {
        // Runs only for URLs starting with "https"; a failure while building the TLS context is
        // printed and the request still goes ahead.
        if (requestUrl.startsWith("https")) {
            try {
                //获取SSLContext
                SSLContext sc = SSLContext.getInstance("TLS");
                //获取信任管理器
                X509TrustManager trustManager = new MyTrustManager();
                // Null key managers mean no client certificate is offered, and the delegating
                // trust manager is the only one given.
                sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                //获取SSLSocketFactory
                SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
                //获取OKhttpClient对象
                getClient().newBuilder().sslSocketFactory(sslSocketFactory, trustManager).hostnameVerifier(new MyHostnameVerifier());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 信任管理器，委托给系统默认的信任管理器校验证书
     */
    public static class MyTrustManager implements X509TrustManager {

        /**
         * Resolved once per instance; it is null when the platform offers no X509 trust manager,
         * and then every check below throws.
         */
        private final X509TrustManager defaultTrustManager = loadDefaultTrustManager();

        private static X509TrustManager loadDefaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        //检查客户端证书
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        //检查服务器端证书
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        //返回受信任的X509证书数组
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Gives an empty array instead of null when no default trust manager exists.
            return defaultTrustManager == null ? new X509Certificate[0] : defaultTrustManager.getAcceptedIssuers();
        }
    }

    public static class MyHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Defers to the platform's default hostname check.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
