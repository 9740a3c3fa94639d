/*
 * The keyboard is built on the first showKeyboard and added once to the activity's content frame.
 * After that, showing and hiding only change its visibility, so the same key views are reused.
 * Each key click goes through onKey, which turns the key's label into one listener call. The hide
 * key works even when no listener is set; every other key is dropped until onKeyDown has given
 * one.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.DisplayUtil;

/**
 * Number keyboard for web pages, shown at the bottom of the screen over its content. Keys are
 * reported to the OnKeyboardDownListenter: digits, "-", "." and "enter" as values, "系统键盘" as
 * "sys_imm", and the delete key as onKeyBack.
 */
public class JstKeyboardWebView {

    /**
     * Four rows of four labels, which build lays out as equal-width keys. onKey matches these
     * exact strings, so a changed label must be changed there too.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3", "删除"},
            {"4", "5", "6", "-"},
            {"7", "8", "9", "."},
            {"系统键盘", "0", "确定", "隐藏"}};

    private final Activity act;
    private final Context ctx;
    /**
     * Null until the first showKeyboard, so hideKeyboard before that does nothing.
     */
    private LinearLayout keyboardLayout;
    private OnKeyboardDownListenter listener;

    public JstKeyboardWebView(Activity act, Context ctx) {
        this.act = act;
        this.ctx = ctx;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void onKeyDown(OnKeyboardDownListenter listener) {
        this.listener = listener;
    }

    /**
     * Shows the keyboard; type 3 is the number keyboard, the only one there is.
     */
    public void showKeyboard(int type) {
        // Building only once keeps a second call from adding another keyboard to the content
        // frame.
        if (keyboardLayout == null) {
            build();
        }
        keyboardLayout.setVisibility(View.VISIBLE);
        // In the content FrameLayout this moves the keyboard to the end of the children, so it is
        // drawn above views added after it.
        keyboardLayout.bringToFront();
    }

    public void hideKeyboard() {
        if (keyboardLayout != null) {
            // The views stay attached; showKeyboard makes them visible again without rebuilding.
            keyboardLayout.setVisibility(View.GONE);
        }
    }

    private void build() {
        keyboardLayout = new LinearLayout(ctx);
        keyboardLayout.setOrientation(LinearLayout.VERTICAL);
        keyboardLayout.setBackgroundColor(Color.parseColor("#D2D5DB"));
        // Sizes are given in dp and converted to pixels: each key row is 48 dp high. Each key has
        // a 3 dp margin on every side, so neighbouring keys sit 6 dp apart.
        int keyHeight = DisplayUtil.dip2px(ctx, 48);
        int gap = DisplayUtil.dip2px(ctx, 3);
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(ctx);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Final so the click listener can capture the label and hand it to onKey.
            for (final String key : row) {
                TextView keyView = new TextView(ctx);
                keyView.setText(key);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextColor(Color.BLACK);
                keyView.setTextSize(18);
                keyView.setBackgroundColor(Color.WHITE);
                keyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                // Width 0 with weight 1 shares the row's width equally among its four keys.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, keyHeight, 1);
                lp.setMargins(gap, gap, gap, gap);
                rowLayout.addView(keyView, lp);
            }
            keyboardLayout.addView(rowLayout);
        }
        // The content view is a FrameLayout, hence FrameLayout.LayoutParams. Gravity.BOTTOM pins
        // the keyboard to the bottom at full width, over the page.
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        content.addView(keyboardLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void onKey(String key) {
        // Checked before the listener so the hide key works with no listener set.
        if (key.equals("隐藏")) {
            hideKeyboard();
            return;
        }
        // With no listener, every key but hide is ignored.
        if (listener == null) return;
        if (key.equals("删除")) {
            listener.onKeyBack();
        } else if (key.equals("确定")) {
            listener.onKeyValue("enter");
        } else if (key.equals("系统键盘")) {
            listener.onKeyValue("sys_imm");
        } else {
            // Digits, "-" and "." pass their own label as the value.
            listener.onKeyValue(key);
        }
    }
}
