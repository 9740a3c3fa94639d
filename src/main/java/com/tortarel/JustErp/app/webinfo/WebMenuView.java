/*
 * Drop-down menu shown as a PopupWindow beside an anchor view. The constructor splits the menu
 * text with StringUtil.splice, adds one white text row per non-empty entry, and shows the popup at
 * once. Tapping a row sends WEBMENU_CLICK with the entry's index and text to the handler, then
 * closes the popup. showAsDropDown can show the same popup under another anchor with a dismiss
 * listener.
 */
package com.tortarel.JustErp.app.webinfo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.config.WebConfig;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * web下拉菜单
 */
public class WebMenuView {
    private PopupWindow pop;
    private Handler handler;
    private LinearLayout menuPop;
    private int txtColor=Color.parseColor("#ffffff");

    public WebMenuView(Context context, Handler _handler, String menuStr, View v) {
        handler=_handler;
        View view = LayoutInflater.from(context).inflate(R.layout.view_webmenu, null);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_translucent));
        menuPop=view.findViewById(R.id.webMenuPop);
        final String[] menuList = StringUtil.splice(menuStr);

        for (int i = 0; i < menuList.length; i++) {
            if(menuList[i].length()>0){
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                textView.setPadding(0, DisplayUtil.dip2px(context, 5), 0, DisplayUtil.dip2px(context, 5));
                textView.setGravity(Gravity.LEFT); //从左边开始写字
                textView.setTextColor(txtColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setText(menuList[i]); //设置标题
                // The tag is the index in the full split array, so skipped empty entries still
                // count. Example: entries "A", "", "B" give B the tag 2.
                textView.setTag(i);
                menuPop.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag comes back as the boxed Integer set above.
                        int i = (int) v.getTag();
                        String txt = ((TextView) v).getText().toString();
                        SendMsg(WebConfig.WEBMENU_CLICK, String.valueOf(i), txt);
                        dismiss();
                    }
                });
            }
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Measuring with UNSPECIFIED gives the content width before layout, which the x offset
        // below needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The popup's right edge sits 31dp left of the anchor's left edge, and its top sits 6dp
        // below the anchor's bottom. Example: anchor at x=1000 px, popup width 300 px and density
        // 2 give x = 1000 - 300 - 62 = 638.
        pop.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] - view.getMeasuredWidth() - DisplayUtil.dip2px(context, 31),
                location[1] + v.getHeight() + DisplayUtil.dip2px(context, 6));
    }

    public void dismiss() {
        pop.dismiss();
    }

    public void showAsDropDown(View anchor, PopupWindow.OnDismissListener onDismissListener) {
        DebugLog.e(String.valueOf(menuPop.getWidth()));
        pop.showAsDropDown(anchor, 0, 0);
        // Focus and outside touch are set after showing, so update() is needed to apply them to
        // the visible window.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(onDismissListener);
        pop.update();
    }


    /**
     * Uses the same Bundle keys as WebInterface.SendMsg, so one handler can read menu clicks.
     */
    protected void SendMsg(int what, String content, String content2) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("content2", content2);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
