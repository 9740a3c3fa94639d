/*
 * Holds string constants for tracking: a generic click event name, the home page label and one
 * label per home-screen click target.
 */
package com.tortarel.JustErp.lib.logic.util;

public class JustTrackingKey {
    //通用
    public static String event_click="click";

    //首页
    public static String page_type_home="首页";
    public static String click_type_home_msg="消息";
    public static String click_type_home_erp="ERP+";
    public static String click_type_home_work="工作";
    public static String click_type_home_discover="发现";
    public static String click_type_home_setting="设置";
    public static String  click_type_home_menu="菜单";
}
