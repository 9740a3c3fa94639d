package com.tortarel.JustErp.lib.logic.model;

/**
 * Result of a WMSHttpUtil/CommonRequest call, handed to the caller's Handler as Message.obj.
 */
public class AjaxInfo {
    public boolean IsSuccess;
    /**
     * The reply converted as asked: String, JSONObject, JSONArray or a model such as SkuInfo.
     */
    public Object Obj;
    public String SrcReturnValue;
    public String Message;
    public String ErrorCode;
    public String ErrorMsg;
}
