package com.tortarel.JustErp.app.webinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.view.View;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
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
    private Handler handler;

    public WebInterface(BaseActivity mContext, View webview, Handler handler) {
        this.mContext =  mContext;
        this.webview = webview;
        this.handler = handler;
    }

    @JavascriptInterface
    public void _do(String command, String callback, String args0, String args1, String args2) {
        DebugLog.e(String.format("\ncommand:%s\ncallback:%s\nargs0:%s\nargs1:%s\nargs2:%s",command,callback,args0,args1,args2));
        //如果 callback 以?结尾，返回时不传参数
        boolean callbackreload = false;
        if(callback.endsWith("?")) {
            callbackreload = true;
            callback = callback.replace("?", "");
            DebugLog.e(callback);
        }
        callback = "javascript:app.callback('" + callback + "', %s);";
        //1.扫描
        if("scan".equals(command)){
            Intent intent = new Intent(mContext, CaptureActivity.class);
            intent.putExtra("from", "js");
            intent.putExtra("jsFun", callback);
            mContext.startActivityForResult(intent, 0);

            //定位
        }else if ("location".equals(command)){
            DebugLog.e("location");
            SendMsg(88812,callback);
        }else if ("title".equals(command)){
            SendMsg(88801,args0);

            //打印
        }else if("print".equals(command)){
            String order= args1;
            String ip="";
            String port="";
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
                CallBack(callback,"{err_code:0,err_message:\"发送成功！\"}");

            }else{
                mContext.showToast("调用'print'失败：无效的参数！");
            }

            //menu
        }else if ("menu".equals(command)) {
            String menuStr = args0;
            SendMsg(88814, menuStr);


            //open
        } else if ("open".equals(command)) {
            String url = args0;
            String style = args2;
            SendMsg(88823,
                    String.format("javascript:android.openDataGet(\"%s\",\"%s\",JSON.stringify(app.data['open'][3]),\"%s\");",url,callback,style)
            );

            // back
        }else if ("back".equals(command)){
            if(callbackreload) {
                //返回不传参数
                SendMsg(88809);
            }else{
                SendMsg(88810,args0,args1);
            }

             //弹层  msg
        }else if ("msg".equals(command)){
            SendMsg(88820, args0);

             // cfm
        }else if ("cfm".equals(command)){
            SendMsg(88821,args0);

             //opt
        }else if ("opt".equals(command)) {
            SendMsg(88822, args0);

             //set
        }else if ("set".equals(command)){
            SendMsg(88823,
                    "javascript:var v=  typeof(app.data['set'][3])=='object'? JSON.stringify(app.data['set'][3]):app.data['set'][3];"+
                            "android.mapAdd('"+args0+"',v,'"+args2+"')"
            );

            //get
        }else if ("get".equals(command)){
            String val=AppConfig.getMapVal(args0);
            if(StringUtil.isEmpty(val)) val = "null";
            SendMsg(88823,String.format(callback,val));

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
            SendMsg(88824);


            //跳转
        }else if("goto".equals(command))
        {
            SendMsg(88808, args0, "", "false");

            //横屏
        }else if ("landscape".equals(command)){
            SendMsg(88829, args0);
            //finish
        }else if ("finish".equals(command)){
            mContext.finish();
        }
    }


    //输出html内容到日志
    public void showSource(String html) {
        DebugLog.i("html=" + html);
    }

    protected void CallBack(String callback, String result) {
        String evenMethod=String.format(callback,result);
        SendMsg(88823,evenMethod);
    }


    protected void SendMsg(int what) {

        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessage(msg);
    }

    protected void SendMsg(int what, String content) {

        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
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
        Message msg = new Message();
        msg.what = 88802;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void unLoadClear(String url){
        DebugLog.i("unLoadClear=" + url);
         SendMsg(88806, url);
    }

    @JavascriptInterface
    public void openDataGet(String url, String callback,String json,String style) {
        String s=StringUtil.jsonClear(json);
        DebugLog.i("openDataGet:" + s);
        if (url.startsWith("jht://") && !StringUtil.isEmpty(s)) {
            if (!StringUtil.isEmpty(url))
                SendMsg(88838, url, s,"");
        } else {
            SendMsg(88808, url, s,style);
        }
    }

    @JavascriptInterface
    public void webReturnVal(String json) {
        if (json.equals("undefined")) json = "";
        json=StringUtil.jsonClear(json);
        DebugLog.i("webReturnVal:"+ json);
        SendMsg(88818,json);
    }

    @JavascriptInterface
    public void doBackFinish() {
        DebugLog.i("JavascriptInterface");
        SendMsg(88811);
    }

    @JavascriptInterface
    public void mapAdd(String key,String val,String args0) {
        // args0:添加或更新时是否保存
        DebugLog.i("mapAdd");
        String s=StringUtil.jsonClear(val);
        HashHelp hashHelp = new HashHelp(mContext);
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
        AppConfig.map.put(key, s);
    }


    @JavascriptInterface
    public String mapGet(String key) {
        String value=AppConfig.getMapVal(key);
        if(StringUtil.isEmpty(value)) value="null";
        return value;
    }

    @JavascriptInterface
    public void unSerialFinsh() {
        AppConfig.FINISH_NOW=89101;
        AppConfig.FINISH_OPEN_URL="";
    }

    @JavascriptInterface
    public void keybHide() {
         SendMsg(88826);
    }

    @JavascriptInterface
    public void keybShow() {
        SendMsg(88825);
    }

    @JavascriptInterface
    public void keypHide() {
         SendMsg(88827);
    }

    @JavascriptInterface
    public void keypShow() {
        SendMsg(88828);
    }

    @JavascriptInterface
    public void keypSysShow() {
        SendMsg(88832);
    }


    @JavascriptInterface
    public void webLog(String txt) {
        DebugLog.e(txt);
    }
}
