/*
 * Sends a form-encoded POST to MapiConfig.URL_ROOT plus a method name on a new thread and reports
 * the result through a JsonHrhander. The worker thread builds the request and an HTTP/HTTPS
 * client, retries on status 500 and reads the body. It passes results through Messages to two
 * Handlers that were created on the calling thread, so the callbacks run there. mHandler parses
 * the body into a CallResponse, while handler reports network or status failures. An
 * ApiRequestModel records timing, URL, request and response data along the way, and the POST
 * overloads only log the cookie store.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;

import com.tortarel.JustErp.lib.utils.DebugLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xutils.http.RequestParams;

public class HttpUtil {

	private static String TAG = "HttpUtil";

	/**
	 * Returns at once; param is read later on the worker thread, so the map must not be changed
	 * after the call. Both Handlers are built when the Runnable is created, so the calling thread
	 * must have a Looper, and the delHandle callbacks run on it.
	 */
	public static void post(final String method, final TreeMap<String, String> param,
			final JsonHrhander delHandle) {

		Thread downLoadData = new Thread(new Runnable() {
			@SuppressLint("HandlerLeak")
			@Override
			public void run() {
				// One start time is used for the log entry both before and after the client is
				// built.
				long startTime = System.currentTimeMillis();
				
				ApiRequestModel apilog = new ApiRequestModel();
				apilog.setStart_time(AsyncLogUtil.getFullNow(startTime));
				String postUrl = MapiConfig.URL_ROOT + method;
				apilog.setUrl_method(method);
				apilog.setMethod("POST");
				apilog.setUrl(postUrl);
				apilog.setRequest_data(param.toString());
				
				HttpPost httpPost = new HttpPost(postUrl);

				ArrayList<BasicNameValuePair> postData = getPostData(param);
				// The system agent string has "Android" replaced by "JustErp Android"; if it had
				// no "Android", the marker is appended instead, so the header carries it either
				// way.
				String userAgent = System.getProperty("http.agent").replace("Android", "JustErp Android");
				if (!(userAgent.indexOf("JustErp Android") >= 0)) {
					userAgent = userAgent + "JustErp Android";
				}
				/** UserAgent **/
				httpPost.addHeader("User-Agent", userAgent);
				HttpClient httpClient = null;

				try {
					HttpParams params = new BasicHttpParams();
					// 设置一些基本参数
					HttpProtocolParams.setVersion(params,
							HttpVersion.HTTP_1_1);
					// The content charset here is ISO-8859-1, but the form entity below sets UTF-8
					// explicitly for the body.
					HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
					// With expect-continue, the client sends the headers and waits for the
					// server's 100 response before sending the body.
					HttpProtocolParams.setUseExpectContinue(params, true);
					// 设置我们的 HttpClient 支持 HTTP 和 HTTPS 两种模式
					SchemeRegistry schReg = new SchemeRegistry();
					schReg.register(new Scheme("http", PlainSocketFactory
							.getSocketFactory(), 80));

					SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
					sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
					schReg.register(new Scheme("https", sf, 443));

					ClientConnectionManager conManager = new ThreadSafeClientConnManager(
							params, schReg);

					// Create an HttpClient with the ThreadSafeClientConnManager.
					// This connection manager must be used if more than one thread will
					// be using the HttpClient.
					httpClient = new DefaultHttpClient(conManager, params);
				} catch (Exception e) {
					// If setup fails, httpClient stays null and the execute call below throws,
					// which is then reported as a network failure.
					e.printStackTrace();
					apilog.setSuccess(false);
					apilog.setEnd_time(AsyncLogUtil.getFullNow(System
							.currentTimeMillis()));
					apilog.setResponse_data(e.toString());
					
				}

				HttpResponse response = null;
				apilog.setStart_time(AsyncLogUtil.getFullNow(startTime));
				int httpStatus;
				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
					httpPost.setEntity(entity);

					response = httpClient.execute(httpPost);
					// Allows up to two retries on status 500, and the body is consumed to free the
					// connection before the same request is sent again. Three 500s in a row leave
					// 500 as the final status, which falls into the failure branch below.
					for (int i = 0; i < 2; i++) {
						int status = response.getStatusLine().getStatusCode();
						if (status == 500) {
							if (response.getEntity() != null) {
								response.getEntity().consumeContent();
							}
							response = httpClient.execute(httpPost);
						} else {
							break;
						}
					}

					// Any final status except 200, including other 2xx codes, counts as failure:
					// the request is aborted and handler posts the failure message.
					if (response.getStatusLine().getStatusCode() == 200) {
						httpStatus = 0;
					} else {
						httpStatus = 2;
						httpPost.abort();
						// This message is posted before mHandler's message further down, and both
						// go to the same queue, so onFailure runs before onFinish.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					httpStatus = 2;
					apilog.setResponse_data(e.toString());
					handler.sendEmptyMessage(0);
				}
				apilog.setSuccess(httpStatus == 0);
				apilog.setEnd_time(AsyncLogUtil.getFullNow(System
						.currentTimeMillis()));
				Message dealMsg = new Message();
				Bundle argBd = new Bundle();
				// 子线程不能更新ui
				dealMsg.obj = response;
				if (httpStatus == 0) {
					try {
						InputStream inputStream = response.getEntity().getContent();
						StringBuffer buff = new StringBuffer();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(inputStream));
						String temp = null;
						// readLine drops line breaks, so a multi-line body arrives joined into one
						// line.
						while ((temp = reader.readLine()) != null) {
							buff.append(temp);
						}
						String responseStr = buff.toString();
						System.out.println(responseStr);
						apilog.setResponse_data(responseStr);
						argBd.putBoolean("isErrorStatus", false);
						argBd.putString("responseStr", responseStr);
						dealMsg.setData(argBd);
						mHandler.sendMessage(dealMsg);

					} catch (Exception e) {
						// If reading the body fails after a 200, only isErrorStatus is set and no
						// failure message is posted, so the caller gets onFinish without
						// onFailure.
						e.printStackTrace();
						argBd.putBoolean("isErrorStatus", true);
						dealMsg.setData(argBd);
						apilog.setResponse_data(e.toString());
						mHandler.sendMessage(dealMsg);
					}
				} else {
					argBd.putBoolean("isErrorStatus", true);
					dealMsg.setData(argBd);
					mHandler.sendMessage(dealMsg);
					apilog.setSuccess(false);
					apilog.setResponse_data("状态码：httpStatus" + httpStatus + "异常原因：http error");
				}
				// Shutting down the manager closes this call's connections; a new client is built
				// on every post.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}

			// On success IsSuccess picks onSuccess, or onFailure("001", server message), and
			// onFinish follows either one. If parsing or a callback throws, onFailure runs, then
			// onFinish.
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle dealMsg = new Bundle();
					boolean isErrorStatus = msg.getData().getBoolean(
							"isErrorStatus");
					if (!isErrorStatus) {
						String responseStr = msg.getData().getString("responseStr");
						try {
							CallResponse result = JSONObject.parseObject(responseStr,
									CallResponse.class);
							if (result.IsSuccess) {
								HttpResponse response = (HttpResponse) msg.obj;
								delHandle.onSuccess(result, response);
							} else {
								delHandle.onFailure("001", result.Message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							delHandle.onFailure("001", "请求失败，请检测手持网络");
						}
						delHandle.onFinish();

					} else {
						delHandle.onFinish();
					}
				}
			};

			// Reports setup, network or non-200 failures with the fixed code "001" and fixed text,
			// carrying no detail from the response.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					delHandle.onFailure("001", "请求失败，请检测手持网络");
				}
			};
		});
		downLoadData.start();
	}

	/**
	 * Converts the map to name-value pairs in the TreeMap's sorted key order, printing each pair;
	 * a null map yields an empty list, so an empty form is posted.
	 */
	private static ArrayList<BasicNameValuePair> getPostData(TreeMap<String, String> param) {
		ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// 使用NameValuePair来保存要传递的Post参数
		if (param != null) {
			Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				System.out.println(entry.getKey() + ":" + entry.getValue());
				postData.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}
		return postData;
	}

	/**
	 * 向服务器发游请求
	 *
	 * @param method
	 *            URL
	 */
	public static void POST(Context context, String method,
			CookieStore cookieStore) {
		// Delegates with empty RequestParams; the four-argument form only logs the cookie store
		// and sends no request.
		POST(context, method, new RequestParams(), cookieStore);
	}

	/**
	 * 向服务器发游请求
	 *
	 * @param method
	 *            URL
	 * @param params
	 *            请求头参数
	 */
	public static void POST(Context context, String method,
			RequestParams params, CookieStore cookieStore) {
		// cookieStore must be non-null, since toString is called on it.
		DebugLog.i("cookie=" + cookieStore.toString());
	}


	public static String getUserAgent() {
		return "";
	}

}
