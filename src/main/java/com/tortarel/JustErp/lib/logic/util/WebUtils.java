/*
 * Static URL helpers, plus a dialog that confirms a phone call. URLs are compared upper-cased, so
 * scheme and host checks ignore case. urlAutoFull and urlPlusHttp complete relative or scheme-less
 * addresses, and urlClearHttp strips a leading scheme. urlIsSafe accepts a URL that has a scheme
 * only if it points at a fixed host list or the configured root, using startsWithHost so that a
 * prefix must end at a path, query or fragment boundary.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class WebUtils {

    /**
     * Url字符串自动补齐
     * @param url
     * @return
     */
    public static String urlAutoFull(String url){
        // Empty input gives an empty string. A scheme anywhere in the text leaves the URL
        // unchanged. Otherwise the configured root is joined to the URL with exactly one slash, so
        // "api/x" and "/api/x" both become URL_ROOT + "/api/x".
        String result = "";

        if(StringUtil.isEmpty(url))return result;

        String urlUpper = url.toUpperCase();
        if(urlUpper.indexOf("HTTP://") >= 0 || urlUpper.indexOf("HTTPS://") >= 0){
            result = url;
        }else {
            if(urlUpper.startsWith("/") ){
                result = MapiConfig.URL_ROOT + url;
            }else {
                result = MapiConfig.URL_ROOT + "/" + url;
            }
        }

        return result;
    }

    /**
     * 弹出拨打电话的确认对话框
     *
     * @param phoneNumber
     * @param activity
     */
    public static void showPhoneDialog(final String phoneNumber, Activity activity) {
        // Confirming starts a direct call intent. If starting it throws, for instance when call
        // permission is denied, an error dialog is shown instead. Cancelling only dismisses the
        // dialog.
        final Activity finalActivity = activity;
        String strShow = "是否现在拨打电话(" + phoneNumber + ")";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(strShow);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber));
                    finalActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(finalActivity, "电话功能被系统禁用，请用户自行到设置->应用权限->示例应用 去开启！", ErrorInfoUtil.LEVEL_ERROR);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 判断URL是否安全，空URL视为不安全
     */
    public static boolean urlIsSafe(String url){
        // Empty URLs are rejected. If an http or https scheme is present, the URL must start with
        // one of the fixed hosts or with URL_ROOT in its http or https form. Without a scheme,
        // every URL passes except javascript: and file: addresses.
        boolean result = true;
        if(StringUtil.isEmpty(url)){
            result = false;
        }else {
            String urlUpper = url.toUpperCase();
            if(urlUpper.indexOf("HTTP://") >= 0 || urlUpper.indexOf("HTTPS://") >= 0) {
                //http开头的
                if(startsWithHost(urlUpper, "HTTP://WWW.ERPHOST.EXAMPLE")
                        || startsWithHost(urlUpper, "HTTPS://WWW.PGYER.COM")
                        || startsWithHost(urlUpper, "HTTP://WWW.PGYER.COM")
                        || startsWithHost(urlUpper, "HTTP://APP.PGYER.COM")){
                    //安全的
                }else {
                    //要跟服务端定的URL类似
                    String httpsUrl = MapiConfig.URL_ROOT.replace("http:","https:");
                    if(startsWithHost(urlUpper, MapiConfig.URL_ROOT.toUpperCase())
                            || startsWithHost(urlUpper, httpsUrl.toUpperCase())){
                        //安全
                    }else {
                        result = false;
                    }
                }
            }else {
                //安全的, 脚本与本地文件地址除外
                result = !urlUpper.startsWith("JAVASCRIPT:") && !urlUpper.startsWith("FILE:");
            }
        }
        return result;
    }

    /**
     * 去掉Url字符串的HTTP头，或HTTPS头
     * @param url
     * @return
     */
    public static String urlClearHttp(String url){
        String result = "";
        if(StringUtil.isEmpty(url)){
            result = "";
        }else {
            String urlUpper = url.toUpperCase();
            if(urlUpper.startsWith("HTTP://")){
                result = url.replaceFirst("(?i)http://","");
            }else if(urlUpper.startsWith("HTTPS://")){
                result = url.replaceFirst("(?i)https://","");
            }else {
                result = url;
            }
        }
        return result;
    }

    /**
     * Url字符串自动补齐
     * @param url
     * @return
     */
    public static String urlPlusHttp(String url){
        String result = "";

        if(StringUtil.isEmpty(url))return result;

        String urlUpper = url.toUpperCase();
        if(urlUpper.indexOf("HTTP://") >= 0 || urlUpper.indexOf("HTTPS://") >= 0){
            result = url;
        }else {
            result = "http://" + url;
        }

        return result;
    }

    private static boolean startsWithHost(String url, String prefix){
        if(!url.startsWith(prefix)) return false;
        if(prefix.endsWith("/") || url.length() == prefix.length()) return true;
        char c = url.charAt(prefix.length());
        return c == '/' || c == '?' || c == '#';
    }

}
