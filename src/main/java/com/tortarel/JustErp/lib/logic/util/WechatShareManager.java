/*
 * Checks that the WeChat package is installed, then starts one of its share screens directly with
 * an ACTION_SEND text Intent built from a ShareContent. When the package is missing, a short toast
 * is shown and nothing is sent. ShareContentWebpage, made through getShareContentWebpag, is the
 * one concrete ShareContent here.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Hands a link to the WeChat app through Android's share Intent (ACTION_SEND, text/plain).
 */
public class WechatShareManager {

    /**
     * Values for shareType; any value other than WECHAT_SHARE_TYPE_FRIENDS goes to the chat
     * target.
     */
    public static final int WECHAT_SHARE_TYPE_TALK = 0;
    public static final int WECHAT_SHARE_TYPE_FRIENDS = 1;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private Context mContext;

    public WechatShareManager(Context context) {
        mContext = context;
    }

    /**
     * Plain public fields filled by the subclass constructor; shareByWebchat reads title, content
     * and url.
     */
    public abstract static class ShareContent {
        public String title;
        public String content;
        public String url;
        public String pictureUrl;
    }

    public static class ShareContentWebpage extends ShareContent {
        public ShareContentWebpage(String title, String content, String url, String pictureUrl) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.pictureUrl = pictureUrl;
        }
    }

    public ShareContent getShareContentWebpag(String title, String content, String url, String pictureUrl) {
        return new ShareContentWebpage(title, content, url, pictureUrl);
    }

    /**
     * shareType WECHAT_SHARE_TYPE_TALK sends to a chat, WECHAT_SHARE_TYPE_FRIENDS to Moments.
     */
    public void shareByWebchat(ShareContent shareContent, int shareType) {
        if (!isWechatInstalled()) {
            Toast.makeText(mContext, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Setting an explicit component skips the system chooser and opens the chosen share screen
        // directly.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, shareType == WECHAT_SHARE_TYPE_FRIENDS
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.title);
        // The text is three lines: title, content and url. A null field is concatenated as the
        // word null.
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.title + "\n" + shareContent.content + "\n" + shareContent.url);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    private boolean isWechatInstalled() {
        try {
            // Flags 0, because only the package's existence matters; NameNotFoundException means
            // it is not installed.
            mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
