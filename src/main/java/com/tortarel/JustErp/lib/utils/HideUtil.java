package com.tortarel.JustErp.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Puts the screen's content inside a layout that hides the soft keyboard when a touch lands
 * outside the focused EditText.
 */
public class HideUtil {

    public static void init(Activity activity) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentParent == null || contentParent.getChildCount() == 0
                || contentParent.getChildAt(0) instanceof HideLayout) {
            return;
        }
        View content = contentParent.getChildAt(0);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        contentParent.removeView(content);
        HideLayout hideLayout = new HideLayout(activity);
        hideLayout.addView(content, lp);
        contentParent.addView(hideLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class HideLayout extends FrameLayout {
        private final Activity activity;

        HideLayout(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View focus = activity.getCurrentFocus();
                if (focus instanceof EditText) {
                    Rect r = new Rect();
                    focus.getGlobalVisibleRect(r);
                    if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        }
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }
    }
}
