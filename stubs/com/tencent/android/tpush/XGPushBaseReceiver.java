// Stand-in for Tencent XG push (com.tencent.android.tpush, no registry serves it): turns push broadcasts into calls on the app's receiver.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ACTION_PUSH_MESSAGE with extras title, content, custom_content gives onTextMessage; ACTION_FEEDBACK with
 * feedback_type "showed" or "clicked" (and title, content) gives onNotifactionShowedResult / onNotifactionClickedResult.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";

    /**
     * onReceive never calls these four result methods; the SDK's receiver gets them after
     * register, unregister and tag calls.
     */
    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            // The clicked result here is empty; the SDK's carries the opened notification's title,
            // content and custom content.
            String type = intent.getStringExtra(EXTRA_FEEDBACK_TYPE);
            if ("showed".equals(type))
                onNotifactionShowedResult(context, new XGPushShowedResult(title, content));
            else if ("clicked".equals(type))
                onNotifactionClickedResult(context, new XGPushClickedResult());
        }
    }
}
