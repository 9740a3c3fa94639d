/*
 * Helpers for Android views: resize the left or right compound drawable of a TextView from dp
 * values scaled by screen density, hit-test screen coordinates against clickable views, report
 * soft-keyboard show and hide by watching the window's visible frame on each layout pass, and stop
 * an EditText from raising the soft keyboard. The methods are independent of each other, except
 * that both hit tests go through isTouchPointInView and so expect raw screen coordinates.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class ViewUtil {
    /**
     * 根据输入的宽度为左边设置按钮 左边图标（drawableLeft）的大小值
     *
     * @param btn
     * @param size
     */
    public static void setLeftBtnImg(TextView btn, int size) {
        // Converts size from dp to pixels and gives the left drawable a square of that side; for
        // example, 20 at density 2.0 gives bounds 0,0,40,40. The left drawable must exist or this
        // throws. All four drawables are set again because setCompoundDrawables draws each one at
        // its own bounds.
        float density = btn.getResources().getDisplayMetrics().density;
        int width = (int) (size * density);
        Drawable[] drawables = btn.getCompoundDrawables();
        drawables[0].setBounds(0, 0, width, width);// 设置左标
        btn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
    /**
     * 根据输入的宽度为左边设置按钮 左边图标（drawableLeft）的大小值
     *
     * @param btn
     * @param size
     * @param size2
     * @param size3
     * @param size4
     */
    public static void setLeftBtnImg(TextView btn, int size,int size2,int size3,int size4) {
        // The four values are the left, top, right and bottom edges in dp, not two sizes; for
        // example, 0,0,24,24 at density 1.5 becomes bounds 0,0,36,36. As above, a missing left
        // drawable makes this throw.
        float density = btn.getResources().getDisplayMetrics().density;
        int width = (int) (size * density);
        int height = (int) (size2 * density);
        int width2 = (int) (size3 * density);
        int height2 = (int) (size4 * density);
        Drawable[] drawables = btn.getCompoundDrawables();
        drawables[0].setBounds(width, height, width2, height2);// 设置左标
        btn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
    /**
     * 根据输入的宽度为右边设置按钮 右边图标（drawableRight）的大小值
     *
     * @param btn
     * @param size
     * @param size2
     * @param size3
     * @param size4
     */
    public static void setRightBtnImg(TextView btn, int size,int size2,int size3,int size4) {
        float density = btn.getResources().getDisplayMetrics().density;
        int width = (int) (size * density);
        int height = (int) (size2 * density);
        int width2 = (int) (size3 * density);
        int height2 = (int) (size4 * density);
        Drawable[] drawables = btn.getCompoundDrawables();
        // Unlike the left-side setters, a missing right drawable is skipped, and the other
        // drawables are applied again unchanged.
        if(drawables[2]!=null){
            drawables[2].setBounds(width, height, width2, height2);//设置右标
        }

        btn.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 判断传入的onTouchEvent的位置点，是否在rootView的子View中，若在，则返回该子View，否则返回null
     *
     * @param rootView
     * @param x
     * @param y
     */
    public View getTouchTarget(View rootView, int x, int y) {
        // Returns the first touchable descendant, in getTouchables order, whose on-screen
        // rectangle holds the point, or null. x and y must be screen coordinates, such as a
        // MotionEvent's raw values.
        View targetView = null;

        // 获取当前View  clickable 的子View
        ArrayList<View> touchableListViews = rootView.getTouchables();
        for (View touchableListView : touchableListViews) {
            // 判断点击区域是否在当前View的区域内
            if (isTouchPointInView(touchableListView, x, y)) {
                // 返回当前view
                targetView = touchableListView;
                break;
            }
        }
        return targetView;
    }

    /**
     * 如果传入的view数组中的某个view的区域中有接收到touch到的区域，返回true，否则返回false
     *
     * @param viewArray
     * @param x
     * @param y
     * @return
     */
    public static boolean isConatinTouchPointInView(ArrayList viewArray, int x, int y) {

        // Each element is cast to View, so the list must hold only Views; an empty list gives
        // false.
        for (int i = 0; i < viewArray.size(); i++) {
            View view = (View) viewArray.get(i);

            if (isTouchPointInView(view, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断触摸的那个点是否在view内
     *
     * @param view
     * @param x
     * @param y
     * @return
     */
    public static boolean isTouchPointInView(View view, int x, int y) {
        // Edges count as inside, and the size used is the measured one, so a view not yet measured
        // has zero width and height. A view that is not clickable never matches, wherever it is.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return view.isClickable() && y >= top && y <= bottom && x >= left && x <= right;
    }
    /**
     * Receives the keyboard state computed by setOnkeyBoardListener.
     */
    public interface  OnKeyBoardHideOrShowListener {
        void onHide();
        void onShow();
    }
    /**
     * 监听软键盘的显示与隐藏
     *
     * @param rootView
     * @param onKeyBoardHideListener
     */
    public static void setOnkeyBoardListener(final View rootView,final OnKeyBoardHideOrShowListener onKeyBoardHideListener){

        // The listener is never removed and runs on every global layout, so onShow or onHide can
        // be called many times in a row for the same state.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r存放可视区域坐标
                rootView.getWindowVisibleDisplayFrame(r);
                // Height of the root view below the visible frame. For example, with a 1920 px
                // root and a visible bottom of 1100, 820 px is hidden; that is over 1920/4 = 480,
                // so onShow is called.
                int mainInvisibleHeight = rootView.getRootView().getHeight() - r.bottom;
                int screenHeight = rootView.getRootView().getHeight();// 屏幕高度
                // 不可见部分超过屏幕高度的四分之一时认为软键盘已弹出
                if(mainInvisibleHeight > screenHeight / 4){
                    if(onKeyBoardHideListener != null){
                        onKeyBoardHideListener.onShow();
                    }
                } else {
                    if(onKeyBoardHideListener != null){
                        onKeyBoardHideListener.onHide();
                    }
                }}
        });

    }
    /**
     * 禁用EditText 虚拟键盘
     * @param inputEdit
     * @param a
     */
    public static void forbidSoft(EditText inputEdit, Activity a){
        // Up to API level 10 the input type is cleared, so no input method is attached. Later
        // levels hide the keyboard through the window's soft input mode and call
        // setShowSoftInputOnFocus(false) by reflection. If that call fails, the error is only
        // printed and the window mode still applies.
        if (Build.VERSION.SDK_INT <= 10) {
            inputEdit.setInputType(InputType.TYPE_NULL);
        } else {
            a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(inputEdit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
