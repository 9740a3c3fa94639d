/*
 * Push broadcast receiver that turns push events into a local message refresh. When a push
 * notification is shown, it refetches messages, clears the push SDK's own notifications and shows
 * a replacement through LinNotify that opens MsgActivity. A click only refetches. Pass-through
 * text messages are logged, including any "key" value in their custom JSON. The registration and
 * tag callbacks do nothing. updateMessage follows the same watermark fetch, save, prune and
 * EventBus post as MessageLoadService but shows no notification of its own.
 */
package com.tortarel.JustErp.app.stallssync.service;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.MsgActivity;
import com.tortarel.JustErp.lib.logic.model.MessageResponse;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.LinNotify;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.wequick.small.Small;

import org.greenrobot.eventbus.EventBus;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 信鸽的广播接收器
 */

public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * Created from the broadcast context on the first shown or clicked callback, then reused for
     * as long as this receiver instance lives.
     */
    public JustSP mSp;
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {}

    // 反注册的回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {}

    // 设置标签的回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {}

    // 删除标签的回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {}

    // 通知被展示
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        // Returns early on a null context or message, before any preference access.
        if (context == null || message == null) {
            return;
        }
        if (mSp == null)
            mSp = new JustSP(context);
        // The refetch is asynchronous, so the notification below is shown before the fetched
        // messages are saved.
        updateMessage();
        // Clears the notifications posted by the push SDK so only the LinNotify one remains.
        XGPushManager.cancelAllNotifaction(context);
        LinNotify.show(context, message.getTitle(), message.getContent(), MsgActivity.class);
    }

    /**
     * 通知被打开/点击
     * */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        if (mSp == null)
            mSp = new JustSP(context);
        // A click refreshes the stored messages but shows nothing new.
        updateMessage();
    }

    /**
     * 透传消息
     * */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Custom content is parsed only when present and non-empty. A JSONException is printed,
        // and the whole message is still logged below.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = JSONObject.parseObject(customContent);
                if (obj.containsKey("key")) {
                    String value = obj.getString("key");
                    DebugLog.e( "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DebugLog.e( text);
    }


    /**
     * Same fetch as the service's, except the request uses Small.getContext() rather than the
     * receiver's context.
     */
    private void updateMessage() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final String msgLastTime = mSp.getMsgLastTime();
        final String finalMsgLastTime = msgLastTime;

        List<Object> dataList = new ArrayList<>();
        dataList.add(msgLastTime);
        JustRequestUtil.post(Small.getContext(), "/mobile/service/msg/msg.aspx", "GetMsg", dataList, null, false, new RequestCallBack<MessageResponse>() {
            @Override
            public void onSuccess(MessageResponse response, String msg) {
                Log.d("updateMessage","success");
                if(response != null && response.msg != null) {
                    try {
                        // A watermark that does not match the sdf pattern raises ParseException,
                        // which skips both the save and the watermark update.
                        Date currentTime = sdf.parse(finalMsgLastTime);
                        for(Msg m : response.msg) {
                            m.setUid(mSp.getUserID());
                            Date msgTime =  StringUtil.Str2Date(m.getTime());
                            // Example: watermark T with messages at T+1s and T+4s stores T+4s.
                            if(msgTime.getTime() > currentTime.getTime()) {
                                currentTime = msgTime;
                            }
                        }
                        mSp.setMsgLastTime(sdf.format(currentTime));
                        DbHelper.getDb().save(response.msg);
                        //数据库更新完毕做通知
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.MONTH, -1);
                        // Text comparison works because the pattern is fixed-width from year
                        // downward. Rows older than one month before now are dropped, including
                        // rows just saved.
                        DbHelper.getDb().delete(Msg.class, WhereBuilder.b("time", "<", sdf.format(calendar.getTime())));
                        // The Msg carries no data; it only tells subscribers to reload.
                        EventBus.getDefault().post(new Msg());
                    } catch (DbException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                Log.d("updateMessage","success");
            }
        }, false);
    }
}
