/*
 * JavaScript bridge for a WebView. Page code calls _do with a command name, a callback name and up
 * to three string arguments. Most commands become Handler messages whose what is a WebConfig code
 * and whose Bundle carries "content", "content2" and "content3". Bridge methods run on a WebView
 * background thread, so the handler's owner does the UI work. Results reach the page as a
 * "javascript:app.callback(...)" string sent through WEB_JS. set, get and remove share a key-value
 * store: AppConfig.map in memory, HashHelp for persistence.
 */
package com.tortarel.JustErp.app.webinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WebConfig;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * WebView接口
 */
public class WebInterface {
    private BaseActivity mContext;
    private View webview;
    /**
     * Receives every command message. Its owner reads the Bundle keys that SendMsg writes.
     */
    private Handler handler;

    public WebInterface(BaseActivity mContext, View webview, Handler handler) {
        this.mContext =  mContext;
        this.webview = webview;
        this.handler = handler;
    }

    /**
     * Each branch compares command with a literal; an unknown command falls through with no
     * effect.
     */
    @JavascriptInterface
    public void _do(String command, String callback, String args0, String args1, String args2) {
        DebugLog.e(String.format("\ncommand:%s\ncallback:%s\nargs0:%s\nargs1:%s\nargs2:%s",command,callback,args0,args1,args2));
        //如果 callback 以?结尾，返回时不传参数
        boolean callbackreload = false;
        // Example: "cb?" sets callbackreload and becomes "cb". replace removes every "?" in the
        // name, not only the trailing one.
        if(callback.endsWith("?")) {
            callbackreload = true;
            callback = callback.replace("?", "");
            DebugLog.e(callback);
        }
        // From here on, callback is a format template with one %s for the result, e.g.
        // "javascript:app.callback('cb', %s);", filled in by CallBack or String.format.
        callback = "javascript:app.callback('" + callback + "', %s);";
        //1.扫描
        if("scan".equals(command)){
            Intent intent = new Intent(mContext, CaptureActivity.class);
            intent.putExtra("from", "js");
            // The template travels with the scan intent as jsFun, so the scan result can be
            // inserted into it; the request code is 0.
            intent.putExtra("jsFun", callback);
            mContext.startActivityForResult(intent, 0);

            //定位
        }else if ("location".equals(command)){
            DebugLog.e("location");
            SendMsg(WebConfig.LOCATION_START,callback);
        }else if ("title".equals(command)){
            SendMsg(WebConfig.UI_SETTITLE,args0);

            //打印
        }else if("print".equals(command)){
            String order= args1;
            String ip="";
            String port="";
            // args0 must be host:port. Any value that does not split into exactly two parts leaves
            // ip and port empty and ends in the toast.
            String[] myhost = args0.split(":");
            if(myhost.length==2){
                ip=myhost[0];
                port=myhost[1];
            }
            if(!StringUtil.isEmpty(ip)&& !StringUtil.isEmpty(port) && !StringUtil.isEmpty(order)  && !StringUtil.isEmpty(callback)){
                TaskPrint tp = new TaskPrint();
                tp.ip=ip;
                tp.printCode=order;
                tp.port= StringUtil.toInt(port);
                ServicesPrint.startPrint(mContext,tp);
                // Success is reported as soon as the task is handed to ServicesPrint, not when
                // printing finishes.
                CallBack(callback,"{err_code:0,err_message:\"发送成功！\"}");

            }else{
                mContext.showToast("调用'print'失败：无效的参数！");
            }

            //menu
        }else if ("menu".equals(command)) {
            String menuStr = args0;
            SendMsg(WebConfig.WEBMENU_SHOW, menuStr);


            //open
        } else if ("open".equals(command)) {
            String url = args0;
            String style = args2;
            // Injects JS that reads app.data['open'][3] on the page and passes it, stringified,
            // back to openDataGet along with the url, the callback template and args2 as style.
            SendMsg(WebConfig.WEB_JS,
                    String.format("javascript:android.openDataGet(\"%s\",\"%s\",JSON.stringify(app.data['open'][3]),\"%s\");",url,callback,style)
            );

            // back
        }else if ("back".equals(command)){
            // A callback name that ended in "?" selects the plain back message; otherwise args0
            // and args1 go along.
            if(callbackreload) {
                //返回不传参数
                SendMsg(WebConfig.WEB_BACK);
            }else{
                SendMsg(WebConfig.WEB_BACK_DO,args0,args1);
            }

             //弹层  msg
        }else if ("msg".equals(command)){
            SendMsg(WebConfig.WEB_ALERT, args0);

             // cfm
        }else if ("cfm".equals(command)){
            SendMsg(WebConfig.WEB_CFM,args0);

             //opt
        }else if ("opt".equals(command)) {
            SendMsg(WebConfig.WEB_SELECT, args0);

             //set
        }else if ("set".equals(command)){
            // Injects JS that stringifies objects but leaves other values unchanged, then calls
            // mapAdd with args0 as the key and args2 as the persist flag.
            SendMsg(WebConfig.WEB_JS,
                    "javascript:var v=  typeof(app.data['set'][3])=='object'? JSON.stringify(app.data['set'][3]):app.data['set'][3];"+
                            "android.mapAdd('"+args0+"',v,'"+args2+"')"
            );

            //get
        }else if ("get".equals(command)){
            String val=AppConfig.getMapVal(args0);
            // A missing or empty entry reaches the page as JS null.
            if(StringUtil.isEmpty(val)) {
                val = "null";
            } else {
                // set keeps a plain string unquoted: it is handed back as a string literal
                try {
                    // Example: 42 or {"a":1} parse and are inserted unchanged, while abc fails to
                    // parse and is quoted as "abc".
                    JSON.parse(val);
                } catch (JSONException e) {
                    val = JSON.toJSONString(val);
                }
            }
            SendMsg(WebConfig.WEB_JS,String.format(callback,val));

            //remove
        }else if ("remove".equals(command)){
            String key = args0;
            //删除
            AppConfig.map.remove(key);
            HashHelp hashHelp = new HashHelp(mContext);
            hashHelp.remove(key);

            // close
        }else if ("close".equals(command)){
            AppConfig.FINISH_OPEN_URL = "";
            // Empty or "false" gives 89102, and "true" gives 89103. A value starting with http in
            // any case gives 89104 and keeps the URL. Any other value leaves FINISH_NOW unchanged,
            // though FINISH_OPEN_URL is still cleared.
            if(StringUtil.isEmpty(args0) || args0.equals("false")){
                AppConfig.FINISH_NOW=89102;
            }else{
                if(args0.equals("true")) {
                    AppConfig.FINISH_NOW = 89103;
                }else if (args0.toUpperCase().startsWith("HTTP")){
                    AppConfig.FINISH_NOW = 89104;
                    AppConfig.FINISH_OPEN_URL = args0;
                }
            }
            // Sent after the static fields are set, so they are already in place when the message
            // is handled.
            SendMsg(WebConfig.WEB_FINISH_SERIAL);


            //跳转
        }else if("goto".equals(command))
        {
            // Opens args0 with no data and "false" as the third value.
            SendMsg(WebConfig.WEB_NEW, args0, "", "false");

            //横屏
        }else if ("landscape".equals(command)){
            SendMsg(WebConfig.WEB_LANDSCAPE, args0);
            //finish
        }else if ("finish".equals(command)){
            mContext.finish();
        }
    }


    //输出html内容到日志
    public void showSource(String html) {
        DebugLog.i("html=" + html);
    }

    /**
     * Fills the template's %s with result and runs the script through WEB_JS.
     */
    protected void CallBack(String callback, String result) {
        String evenMethod=String.format(callback,result);
        SendMsg(WebConfig.WEB_JS,evenMethod);
    }


    protected void SendMsg(int what) {

        // obtainMessage reuses a pooled Message bound to this handler.
        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what, String content) {

        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        // The one-value form stores its text under "content"; the longer forms add "content2" and
        // "content3".
        bundle.putString("content", content);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what, String content, String content2) {

        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("content2", content2);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what, String content, String content2, String content3) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("content2", content2);
        bundle.putString("content3", content3);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }



    //以下是js  到java
    @JavascriptInterface
    public void reLoadHome(){
        // Sends WEB_RELOADHOME with no data.
        Message msg = new Message();
        msg.what = WebConfig.WEB_RELOADHOME;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void unLoadClear(String url){
        DebugLog.i("unLoadClear=" + url);
         SendMsg(WebConfig.WEB_UNLOAD_CLEAR, url);
    }

    @JavascriptInterface
    public void openDataGet(String url, String callback,String json,String style) {
        String s=StringUtil.jsonClear(json);
        DebugLog.i("openDataGet:" + s);
        if (url.startsWith("jht://") && !StringUtil.isEmpty(s)) {
            if (!StringUtil.isEmpty(url))
                SendMsg(WebConfig.WEB_JUMP_ORDER, url, s,"");
        } else {
            SendMsg(WebConfig.WEB_NEW, url, s,style);
        }
    }

    @JavascriptInterface
    public void webReturnVal(String json) {
        // JS undefined arrives as the text "undefined" and becomes an empty result.
        if (json.equals("undefined")) json = "";
        json=StringUtil.jsonClear(json);
        DebugLog.i("webReturnVal:"+ json);
        SendMsg(WebConfig.WEB_RETURN,json);
    }

    @JavascriptInterface
    public void doBackFinish() {
        DebugLog.i("JavascriptInterface");
        SendMsg(WebConfig.WEB_BACK_DO_FINISH);
    }

    @JavascriptInterface
    public void mapAdd(String key,String val,String args0) {
        // args0:添加或更新时是否保存
        DebugLog.i("mapAdd");
        String s=StringUtil.jsonClear(val);
        HashHelp hashHelp = new HashHelp(mContext);
        // The memory map is always updated. The persistent copy is written only when args0 is
        // "true" and is otherwise removed, so an older saved value cannot return.
        AppConfig.map.put(key, s);
        if(args0.equals("true")) {
            hashHelp.set(key, s);
        }else {
            hashHelp.remove(key);
        }
    }


    @JavascriptInterface
    public void mapSet(String key,String val) {
        DebugLog.i("mapAdd");
        String s=StringUtil.jsonClear(val);
        // Memory only: the persistent store keeps whatever value it had.
        AppConfig.map.put(key, s);
    }


    @JavascriptInterface
    public String mapGet(String key) {
        String value=AppConfig.getMapVal(key);
        // Empty values are returned as the text "null".
        if(StringUtil.isEmpty(value)) value="null";
        return value;
    }

    @JavascriptInterface
    public void unSerialFinsh() {
        // Sets code 89101 and clears the open URL, the same two fields the close command sets.
        AppConfig.FINISH_NOW=89101;
        AppConfig.FINISH_OPEN_URL="";
    }

    @JavascriptInterface
    public void keybHide() {
         SendMsg(WebConfig.WEB_KEY_HIDE);
    }

    @JavascriptInterface
    public void keybShow() {
        SendMsg(WebConfig.WEB_KEY_SHOW);
    }

    @JavascriptInterface
    public void keypHide() {
         SendMsg(WebConfig.WEB_KEYPAD_HIDE);
    }

    @JavascriptInterface
    public void keypShow() {
        SendMsg(WebConfig.WEB_KEYPAD_SHOW);
    }

    @JavascriptInterface
    public void keypSysShow() {
        SendMsg(WebConfig.WEB_KEYPAD_SYS_SHOW);
    }


    @JavascriptInterface
    public void webLog(String txt) {
        DebugLog.e(txt);
    }
}
