package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

/**
 * A reply object that fills itself from parsed JSON.
 */
public interface DefaultJSONData {
    void parse(JSONObject json);
}
