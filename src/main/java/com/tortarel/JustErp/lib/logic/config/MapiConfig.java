/*
 * Holds the server root URLs and the relative paths of the mobile service endpoints. URL_ROOT is
 * the active root: it starts as the public root, and isTest and changePublicRoot switch or rewrite
 * it at runtime. Because these are plain static fields, every later reader sees the change.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.tortarel.JustErp.lib.utils.StringUtil;

public class MapiConfig {


    public static String URL_HOME = "https://erp.example";


    public static String URL_ROOT_TEST = "http://test.example";

    public static final String URL_ROOT_PUBLIC_TEMP = "http://203.0.113.10";

    /**
     * Copied from URL_HOME once, at class load; changing URL_HOME afterwards does not move this
     * value.
     */
    public static String URL_ROOT_PUBLIC =  URL_HOME;

    public static String URL_ROOT = URL_ROOT_PUBLIC;

    /**
     * Passing false restores whatever URL_ROOT_PUBLIC holds now, including any account rewrite
     * done earlier by changePublicRoot.
     */
    public static void isTest(boolean isTest){
        if(isTest){
            URL_ROOT =URL_ROOT_TEST;
        }else{
            URL_ROOT = URL_ROOT_PUBLIC;
        }
    }


    /**
     * 图片上传地址
     */
    public static String MESSAGE_UPLOAD_PATH = "";

    /**
     * Builds an account-specific host by replacing "www" in the public root, so for account "12"
     * each "www" becomes "w12"; a root without "www" is left unchanged, and an empty account
     * changes nothing.
     */
    public static void changePublicRoot(String account, boolean isTest){
        if(StringUtil.isEmpty(account))return;
        String gi = "w"+account;
        URL_ROOT_PUBLIC = URL_ROOT_PUBLIC.replace("www", gi);
        // In test mode only the public root is rewritten, so a later isTest(false) picks up the
        // account host.
        if (!isTest) URL_ROOT = URL_ROOT_PUBLIC;
    }


    /**
     * 客户url
     */
    public static final String URL_CLIENT = "/mobile/service/crm/customer.aspx";

    /**
     * 跟踪拜访url
     */
    public static final String URL_VISIT = "/mobile/service/crm/visit.aspx";

    /**
     * 工作组url
     */
    public static final String URL_WORK_GROUP = "/mobile/service/crm/workgroup.aspx";

    /**
     * 设置url
     */
    public static final String URL_WMS_SETTING = "/mobile/service/base/setting.aspx";


    /**
     * 调拨单列表
     */
    public static final String URL_ALLOCATE = "/mobile/service/wms/allocate.aspx";

    /**
     * 注册
     */
    public static final String URL_REG = "/mobile/api.aspx?from=Android&method=user.register";
    /**
     * 验证码
     */
    public static String URL_CODE = "/mobile/api.aspx?from=Android&platform=Android&method=user.sendCode";
    /**
     * 发送验证码或发送给服务器后，收到的校验码
     */
    public static final String URL_CHECKCODE = "/mobile/api.aspx?from=Android&method=user.checkCode";
    /**
     * 找回密码
     */
    public static final String URL_FIND_PASS = "/mobile/api.aspx?from=Android&method=user.resetPwd";
    /**
     * 修改密码
     */
    public static final String URL_UPDATE_PASS = "/mobile/api.aspx?from=Android&method=user.changePwd";
    /**
     * 登录地址
     */
    public static final String URL_LOGIN = "/login.aspx?from=Android";
    /**
     * Ends in an empty token parameter, so the token value is appended straight onto this string.
     */
    public static String URL_TOKEN = "/mobile/api.aspx?from=Android&platform=Android&apptype=SC&method=user.deviceToken&token=";
    public static String URL_IO_TEST = "/mobile/h5/demo/m.aspx";
    public static String WMS_MAIN_MENU_URL = "";
    public static String WMS_MAIN_MENU_TITLE = "";
    public static final String URL_API = "/mobile/api.aspx?from=Android&platform=Android";
    /**
     * APP版本
     */
    public static final String URL_VER = "/mobile/version.aspx?from=NewAndroid";
    /**
     * Like URL_SCAN and URL_SCAN_LOGIN, this ends with an open query parameter that receives the
     * version by concatenation.
     */
    public static String URL_ABOUT = "/mobile/about.aspx?from=Android&version=";
    /**
     * Unlike the other entries, this one is a full URL with its own host rather than a relative
     * path.
     */
    public static final String URL_NEW = "http://www.pgyer.com/APP_SHORTCUT";
    public static final String URL_SCAN = "/mobile/scan.aspx?i=";
    public static final String URL_SCAN_LOGIN = "/mobile/scan.aspx?from=Android&type=login&i=";
    public static final String URL_START = "/mobile/h5/erp.aspx";
    public static final String URL_SET_MSG = "/mobile/h5/setting/msg/index.aspx";
    public static final String URL_SC = "/app/scm/SC/StoreSc.aspx";
    public static final String URL_WORK = "/mobile/h5/work.aspx";
    public static final String URL_SEED_WAVE = "/app/wms/Wave/SeedWave.aspx";
    public static final String URL_MSG = "/mobile/msg.aspx";
    public static final String URL_SEARCH = "/mobile/h5/erp/order/list.aspx?search=";
    public static final String URL_SUPPLIER = "/mobile/h5/scm/bind/supplier.aspx?from=Android";    //绑定供应商
    public static final String URL_SUPPLIER_2 = "/mobile/h5/plus/supplier2.aspx?ud=";
    public static final String URL_PURCHASER = "/mobile/h5/scm/bind/purchaser.aspx?from=Android"; //绑定采购
    public static final String URL_USER_EDIT = "/mobile/user/";
    public static final String URL_DISTRIBUTOR = "/mobile/h5/plus/distributor.aspx?from=Android"; //分销商列表

}
