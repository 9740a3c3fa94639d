/*
 * Turns a server method call into an OkHttp form POST. getOkRequest resolves the full URL, folds
 * the method name and arguments into a JSON __CALLBACKPARAM plus plain form fields, adds session
 * and company fields from the stored login state, and applies any extra headers. The JustSP passed
 * in decides both the URL root and whether the login fields are sent. Each getUrl call adds a
 * fresh uuid-and-time stamp, so two calls give different URLs.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkRequestBuilder {
    private JustSP mSp;
    private String afterUrl, method;
    private List<Object> dataList;
    private HashMap<String, String> header;
    private  static String uuid="";
    private static List<String> authMethods = new ArrayList<>();

    static {
        authMethods.add("GetAppConfig");
    }

    public OkRequestBuilder(JustSP mSp, String afterUrl, String method, List<Object> dataList, HashMap<String, String> header) {
        this.mSp = mSp;
        this.afterUrl = afterUrl;
        this.method = method;
        this.dataList = dataList;
        this.header = header;
    }

    public Request getOkRequest(){
        String requestUrl = getUrl(afterUrl);
        // This may remove the first element from the caller's list.
        HashMap<String, String> parameterMap = dataList2Map(method, dataList);
        Log.d("JustRequestUtil", "requestUrl="+requestUrl+"      parameterKeys="+ parameterMap.keySet().toString());
        return buildOkRequest(requestUrl,parameterMap,header);
    }

    /**
     * 将json数据转为map
     */
    private HashMap<String, String> dataList2Map(String method, List<Object> data) {
        // body holds the plain form fields, and json is the call descriptor sent as
        // __CALLBACKPARAM: method "Save" with data [5, null] gives Method "Save", CallControl
        // "{page}" and Args [5,null].
        HashMap<String, String> body = new HashMap<>();
        JSONObject json = new JSONObject();
        json.put("Method", method);
        json.put("CallControl", "{page}");
        JSONArray argsArr = new JSONArray();
        if (data != null) {
            // A leading string containing "#params#" is parsed as JSON, and its "#params#" member
            // is spread into form fields, so {"#params#":{"page":"1"}} adds page=1. It is then
            // removed from the caller's list, so that list must allow removal, and it never
            // reaches Args.
            if (data.size()>0 && data.get(0) instanceof  String && ((String) data.get(0)).contains("#params#"))
            {
                String paramsJson = (String) data.get(0);
                JSONObject params = JSONObject.parseObject(paramsJson).getJSONObject("#params#");
                for (String key :params.keySet())
                {
                    body.put(key,params.getString(key));
                }
                data.remove(0);
            }

            for (Object value : data) {
                // Null elements stay in Args as JSON null.
                if (value == null) {
                    argsArr.add(value);
                }
                else
                {
                    // PostDataArg values, matched by class name, become their own form fields
                    // instead of Args entries.
                    if (value.getClass().getName().indexOf("PostDataArg") >= 0   ) {
                        PostDataArg pData = (PostDataArg) value;
                        body.put(pData.getKey(), pData.getValue());
                    }
                    else
                    {
                        argsArr.add(value);
                    }
                }

            }
        }
        json.put("Args", argsArr);
        /**====== 接口参数 ======**/
        body.put("__CALLBACKPARAM", json.toJSONString());
        body.put("__CALLBACKID", "ACall1");
        body.put("__VIEWSTATE", "");
        /**=============参数=============**/
        if (mSp.isLogin()) {
            body.put("u__", mSp.getJustSetting("ReturnValue"));
            //如果是切换的组织
            if (AppConfig.getMapVal("owner_co_flag").equalsIgnoreCase("1")) {
                String owner_co_id = AppConfig.getMapVal("owner_co_id");
                // With the flag set to "1", "100,200" gives owner_co_id 200 and authorize_co_id
                // 100, a single id fills both fields, and any parts after the second are ignored.
                if (owner_co_id.contains(",")) {
                    String[] owner_co_id_parts = owner_co_id.split(",");
                    body.put("owner_co_id", owner_co_id_parts[1]);
                    body.put("authorize_co_id", owner_co_id_parts[0]);
                } else {
                    body.put("owner_co_id", owner_co_id);
                    body.put("authorize_co_id", owner_co_id);
                }

            } else {
                // Without the flag, only owner_co_id is sent.
                body.put("owner_co_id", AppConfig.getMapVal("owner_co_id"));
            }
        } else {
            body.put("u__", "");
        }
        return body;
    }

    public String getUrl(String afterUrl){
        // The root is MapiConfig.URL_ROOT unless test mode is off and the stored RELEASE_IS_FLAG
        // is "true", which switches to a fixed release host.
        String headUrl = MapiConfig.URL_ROOT;
        // 如果不是DubgTestMode的话,连接Realease版本
        if (mSp.getIsTest() != true && mSp.getJustSetting("RELEASE_IS_FLAG").equals("true")) {
            headUrl = "http://203.0.113.10";
        }

        String s;
        // The stamp always adds a query, so from=sc always follows with "&": "/a.aspx" becomes
        // "/a.aspx?uuid=<UUID>-<millis>&from=sc".
        if(afterUrl.contains("?")){
            s = afterUrl + "&" + "uuid=" + JustRequestUtil.UUID + "-" + System.currentTimeMillis();
        }else {
            s = afterUrl + "?" + "uuid=" + JustRequestUtil.UUID + "-" + System.currentTimeMillis();
        }
        if (!s.contains("?from=sc") && !s.contains("&from=sc")){
            s = s + "&from=sc";
        }

        return headUrl + s;
    }


    /**
     * 创建实际的okrequest请求
     */
    private Request buildOkRequest(String url, HashMap<String, String> body, HashMap<String, String> header) {
        // A null body becomes an empty form; the request is always a POST.
        if (body == null) {
            body = new HashMap<>();
        }
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keySet = body.keySet();
        for (String key : keySet) {
            builder.add(key, body.get(key));
        }
        RequestBody requestBody = builder.build();
        //post提交Request.Builder
        Request.Builder requestBuild = new Request.Builder().url(url);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // header() replaces any value already set under the same name.
                requestBuild.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = requestBuild.post(requestBody).build();

        return request;
    }
}
