/*
 * Builds a vertical LinearLayout of TextViews, one row per item and then 取消. The layout sits in a
 * full-width, focusable PopupWindow. show anchors it at the bottom of the activity's decor view.
 * Each item's click dismisses the popup first and then reports the item string to the listener.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Menu of text items sliding up from the bottom of the screen, with 取消 below; a tap on an item
 * closes it and hands the item's text to the listener.
 */
public class BottomMenuWindow {

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private final Activity activity;
    private final PopupWindow popupWindow;

    public BottomMenuWindow(Activity activity, final OnItemClickListener listener, String... items) {
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        // 48 dp per row, for example 144 px at density 3.
        int itemHeight = (int) (48 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));
        // The final true makes the popup focusable; with setOutsideTouchable below, a tap outside
        // the menu closes it.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background so only the gray root and its rows show.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // An empty items array leaves only the 取消 row.
        for (final String item : items) {
            TextView tv = itemView(item, itemHeight);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The listener may be null. Only the text is passed back, so two items with
                    // the same label cannot be told apart.
                    if (listener != null) listener.onItemClick(item);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            // A 1 px gap lets the gray root background show as a divider line between the white
            // rows.
            lp.bottomMargin = 1;
            root.addView(tv, lp);
        }
        TextView cancel = itemView("取消", itemHeight);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消 only dismisses; the listener is not called.
                popupWindow.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        // A wider gray gap separates 取消 from the items.
        lp.topMargin = (int) (6 * density);
        root.addView(cancel, lp);
    }

    private TextView itemView(String text, int height) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        tv.setMinHeight(height);
        return tv;
    }

    public void show() {
        // Gravity.BOTTOM with zero offsets places the popup flush with the bottom of the screen.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
