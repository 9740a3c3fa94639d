/*
 * Base for popups built on EasyPopup: the constructor sets up a full-width popup that dims the
 * screen, loads the subclass layout, then calls initView so subclasses can look up their views
 * there. show places the popup over the activity's decor view.
 */
package com.tortarel.JustErp.app.stallssync.huotong.popuwidnow;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

public abstract class BasePopu {
    protected EasyPopup mEasyPopup;
    Activity activity;
    int aniId = R.style.anim_bottom_enter_exit;


    /**
     * getLayoutId and initView run from this constructor before subclass fields are initialised,
     * so those methods must not rely on subclass field values.
     */
    public BasePopu(Activity activity) {
        this.activity = activity;
        this.init();
    }

    private void init() {
        // Width -1 is MATCH_PARENT; the window behind is dimmed black at 40 percent.
        mEasyPopup = EasyPopup.create().setDimColor(Color.BLACK).setDimValue(0.4f).setBackgroundDimEnable(true).setWidth(-1);
        int id = getAniId();
        // Zero means no override, keeping the default bottom enter and exit animation.
        if (id != 0) {
            aniId = id;
        }
        mEasyPopup.setAnimationStyle(aniId).setContentView(activity, getLayoutId()).apply();
        initView();
    }

    protected int getAniId() {
        return 0;
    }

    /**
     * The popup is placed by gravity alone, with zero x and y offsets.
     */
    public void show(int gravity) {
        mEasyPopup.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
    }

    protected abstract int getLayoutId();

    public View findViewById(int id) {
        return mEasyPopup.findViewById(id);
    }

    protected abstract void initView();

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mEasyPopup.setOnDismissListener(onDismissListener);
    }

}
