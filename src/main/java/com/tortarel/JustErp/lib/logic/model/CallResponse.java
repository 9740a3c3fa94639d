/*
 * Holds the fields of a call result as public, unvalidated values with no logic. Booleans default
 * to false and references to null until assigned.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 调用返回值
 */
public class CallResponse {
    public  boolean IsSuccess ;
    public  Object  ReturnValue;
    public  String  ExceptionText;
    public  String  ClientScript;
    public  String  Message;
    public  String  ExceptionMessage;
    public  boolean IsResetData ;
    public  boolean IsReloadPage;
    public  boolean IsReloadData;
    public  boolean GotoLogin   ;
    public  String  LocationUrl;
    public  String  ResponseBody;
    public  String  OpenUrl;


}
