/*
 * Builds a confirm dialog entirely in code and shows it at once by adding a translucent
 * full-screen overlay to the caller's RelativeLayout. Inside the overlay a rounded box holds the
 * message, a thin divider and one or two buttons. A button click reports 1 or 2 to the Back
 * callback and then calls clear(), which detaches the overlay and drops the view references. A
 * global-layout listener calls reView() after layouts so the box can be moved once its measured
 * height is known.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.R;

public class Dialog {
    //region 变量
    private Context _Context;
    /**
     * Parent supplied by the caller; clear() removes the overlay from it, so it must be the layout
     * the constructor added to.
     */
    RelativeLayout _mainLayout;
    /**
     * Full-screen overlay; it is non-null from construction until clear(), which visibility()
     * reports.
     */
    RelativeLayout dialogView;
    /**
     * Box whose layout params reView() rewrites; it starts anchored to the bottom with a bottom
     * margin of half the root view height.
     */
    RelativeLayout dialogBox;
    LinearLayout dialogBox2;
    TextView txtContent;
    LinearLayout btnBox;
    /**
     * setBack must be called before the user taps a button, because both click handlers call this
     * without a null check.
     */
    Back back = null;
    /**
     * Kept so clear() can unregister the same listener instance that was added.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    int marginDefault = 0;
    int paddingDefault = 0;
    //endregion

    public Dialog(Context ctx, RelativeLayout mainLayout, String content, int btn) {
        this._Context = ctx;
        this._mainLayout = mainLayout;
        if (dialogView != null) clear();
        this.marginDefault = DisplayUtil.dip2px(_Context, 10);
        this.paddingDefault = DisplayUtil.dip2px(_Context, 20);

        //region 遮罩层
        dialogView = new RelativeLayout(ctx);
        dialogView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            dialogView.setBackgroundColor(Color.parseColor("#64000000"));
        // A clickable overlay consumes touches, so views underneath get no taps while the dialog
        // is shown.
        dialogView.setClickable(true);
        mainLayout.addView(dialogView);
        //endregion

        //region 内容盒子
        dialogBox = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this turns the
        // bottom-alignment rule on.
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A bottom margin of half the root height puts the box's lower edge at the vertical
        // middle, so the box grows upward from there. If the root has not been laid out yet its
        // height is 0, which gives a bottom margin of 0.
        rl.setMargins(marginDefault, marginDefault, marginDefault,
                (mainLayout.getRootView().getHeight() / 2));
        dialogBox.setLayoutParams(rl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            dialogBox.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        dialogBox.setBackgroundResource(R.drawable.layout_radius3);
        dialogView.addView(dialogBox);
        //endregion

        //region 内容盒子2
        dialogBox2 = new LinearLayout(ctx);
        dialogBox2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        dialogBox2.setOrientation(LinearLayout.VERTICAL);
        dialogBox.addView(dialogBox2);
        //endregion

        //region 内容
        txtContent = new TextView(ctx);
        txtContent.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        txtContent.setPadding(paddingDefault, paddingDefault, paddingDefault, paddingDefault);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtContent.setTextColor(Color.parseColor("#ff333333"));
        txtContent.setText(content);
        dialogBox2.addView(txtContent);
        //endregion

        //region 线
        ImageView lineImg = new ImageView(ctx);
        lineImg.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(_Context, 0.5f)
        ));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            lineImg.setBackgroundColor(Color.parseColor("#ffcccccc"));
        dialogBox2.addView(lineImg);
        //endregion

        //region 按钮盒子
        btnBox = new LinearLayout(ctx);
        btnBox.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1
        ));
        btnBox.setOrientation(LinearLayout.HORIZONTAL);
        btnBox.setGravity(Gravity.CENTER_VERTICAL);
        dialogBox2.addView(btnBox);
        //endregion

        //region 按钮1
        TextView btnLeft = new TextView(ctx);
        btnLeft.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1
        ));
        btnLeft.setPadding(0, DisplayUtil.dip2px(ctx, 14), 0, DisplayUtil.dip2px(ctx, 14));
        btnLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnLeft.setTextColor(Color.parseColor("#ff333333"));
        btnLeft.setGravity(Gravity.CENTER);
        // Rounded on the whole bottom for the single-button case; the two-button branch swaps it
        // for a left-only version.
        btnLeft.setBackgroundResource(R.drawable.btn_white_bottom_radius3);
        btnLeft.setClickable(true);
        btnLeft.setText("确定");
        btnBox.addView(btnLeft);
        //endregion

        // 让按钮获取焦点
        btnLeft.setFocusable(true);
        btnLeft.setFocusableInTouchMode(true);
        // Both calls put initial focus on the confirm button; requestFocusFromTouch can also take
        // the window into touch mode first.
        btnLeft.requestFocus();
        btnLeft.requestFocusFromTouch();

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before clear(), so the dialog is still attached while the
                // caller handles the click.
                back.onClick(1);
                clear();
            }
        });

        // Only btn == 2 adds the cancel button; any other value leaves a single confirm button.
        if (btn == 2) {
            btnLeft.setBackgroundResource(R.drawable.btn_white_bottom_left_radius3);

            ImageView lineImg2 = new ImageView(ctx);
            lineImg2.setLayoutParams(new LinearLayout.LayoutParams(
                    DisplayUtil.dip2px(_Context, 0.5f),
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                lineImg2.setBackgroundColor(Color.parseColor("#ffcccccc"));
            btnBox.addView(lineImg2);

            TextView btnRight = new TextView(ctx);
            btnRight.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1
            ));
            btnRight.setPadding(0, DisplayUtil.dip2px(ctx, 14), 0, DisplayUtil.dip2px(ctx, 14));
            btnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnRight.setTextColor(Color.parseColor("#ff333333"));
            btnRight.setGravity(Gravity.CENTER);
            btnRight.setBackgroundResource(R.drawable.btn_white_bottom_right_radius3);
            btnRight.setClickable(true);
            btnRight.setText("取消");
            btnBox.addView(btnRight);

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back.onClick(2);
                    clear();
                }
            });
        }

        // reView() runs after every layout pass until clear() removes this listener.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        reView();
                    }
                };
        dialogBox2.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    //region 回调
    public void setBack(Back b) {
        back = b;
    }

    public interface Back {
        void onClick(int i);
    }
    //endregion

    public boolean visibility() {
        return dialogView != null;
    }

    public void clear() {
        // The listener is removed first, while dialogBox2 still points at the view, so reView()
        // cannot run after the fields are nulled.
        if (dialogBox2 != null && layoutListener != null) {
            ViewTreeObserver vto = dialogBox2.getViewTreeObserver();
            // Removing from an observer that is no longer alive throws IllegalStateException,
            // hence the isAlive() check. Nulling the field makes a repeated call skip this block.
            if (vto.isAlive()) vto.removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
        _mainLayout.removeView(dialogView);
        // Once these are null, visibility() returns false and reView() does nothing.
        dialogView = null;
        dialogBox = null;
        dialogBox2 = null;
        txtContent = null;
        btnBox = null;
    }

    /**
     * h estimates the box's lower edge from the top of the root view: top margin plus box height
     * plus status bar height. For example, with a 1920px root and 10dp = 30px, h2 is 960 and h3 is
     * 1890. The first branch fires for h from 956 to 964, and the second for h from 1886 to 1894.
     * Other heights leave the layout unchanged.
     */
    public void reView() {
        if (dialogBox != null) {
            marginDefault = DisplayUtil.dip2px(_Context, 10);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dialogBox.getLayoutParams();
            int h = lp.topMargin + dialogBox.getHeight() + DisplayUtil.getStatusBarHeight(_Context);
            int h2 = _mainLayout.getRootView().getHeight() / 2;
            int h3 = _mainLayout.getRootView().getHeight() - marginDefault;
            // The box has filled the space above the middle. It is anchored to the top instead,
            // and the half-height bottom margin becomes 10dp, so it can extend downward.
            if ((h2 + 5 > h) && (h > h2 - 5)) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.bottomMargin = marginDefault;
                dialogBox.setLayoutParams(lp);
            } else if ((h > h3 - 5) && (h < h3 + 5)) {
                lp.bottomMargin = marginDefault;
                dialogBox.setLayoutParams(lp);
                txtContent.setHeight(txtContent.getHeight() - DisplayUtil.dip2px(_Context, 30));
            }
        }
    }
}
