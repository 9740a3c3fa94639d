/*
 * Wraps a JSON server response and answers two questions about it: did the call succeed, and what
 * message goes with it. The typed constructor parses the text and always leaves json non-null:
 * unparsable or null input becomes {"IsSuccess": false}. The no-arg constructor leaves json null,
 * so init or parse must run before isSuccess or getReturnMessage, or they throw
 * NullPointerException.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;

import org.apache.http.Header;

public class BaseData implements DefaultJSONData {
    /**
     * Boolean,是否获取成功
     */
    private boolean isSuccess;
    /**
     * String,错误信息
     */
    private String returnMessage;
    /**
     * JSONObject,返回的json数据
     */
    public JSONObject json;
    public Header[] responseHeader;
    public String content;
    public  int    HTTP_STATUS;

    public String deviceNo = "";

    /**
     * 返回数据类型,决定错误信息的读取方式
     */
    private int mType = 0;

    public BaseData() {
    }

    /**
     * @param jsonStr 返回的数据
     * @param type    参见{@link #mType}
     */
    public BaseData(String jsonStr, int type) {
        mType = type;

        try {
            json = JSONObject.parseObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            json = new JSONObject();
            json.put("IsSuccess", false);
        }
        if (json == null) {
            json = new JSONObject();
            json.put("IsSuccess", false);
        }
    }

    /**
     * HTTP_STATUS 2 or 3 always yields the fixed server-error text. Otherwise mType 1 prefers
     * "ExceptionMessage", falling back to "Message", and mType 2 reads "Message". Any other mType
     * returns the last cached returnMessage, which is null until one of the above branches has
     * run.
     */
    public String getReturnMessage() {
        if(HTTP_STATUS==3) {
            return "服务器出错";
        }else if(HTTP_STATUS==2){
            return "服务器出错";
        }

        if (mType == 1) {
            returnMessage = json.getString("ExceptionMessage");
            if(StringUtil.isEmpty(returnMessage)){
                returnMessage = json.getString("Message");
            }
        } else if (mType == 2) {
            returnMessage = json.getString("Message");
        }
        return returnMessage;
    }

    public  void init(JSONObject json){
        this.json = json;
    }

    /**
     * HTTP_STATUS 3 forces false. Otherwise the result is true only when "IsSuccess" is literally
     * true, so a missing or null key counts as failure. The result is also cached in isSuccess.
     */
    public Boolean isSuccess() {
        if(HTTP_STATUS==3) {
            isSuccess = false;
        }else{
            isSuccess = Boolean.TRUE.equals(json.getBoolean("IsSuccess"));
        }
        return isSuccess;
    }

    @Override
    public void parse(JSONObject json) {
        this.json  =  json;
    }


}
