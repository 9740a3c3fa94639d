/*
 * Holds a response code, message and JSON data payload as public fields with no logic.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

public  class     ResponseModel {

    public  int          code;
    public  String       message;
    public  JSONObject   data;

}
