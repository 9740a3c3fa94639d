/*
 * Base activity that adds a status-bar setup, a toast helper, a slide-in navigation helper,
 * Up-button handling and one loading dialog per screen. setContentView applies the status bar and
 * HideUtil only while isShowStatuBar is true, so a subclass must clear that field before calling
 * it.
 */
package com.tortarel.JustErp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;

import com.tortarel.Jht.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

public class MainBaseActivity extends BaseActivity {
    public boolean isShowStatuBar = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        if (isShowStatuBar) {
            //设置状态栏颜色
            setStatusBar();
            //给Activity设置一个隐藏View
            HideUtil.init(MainBaseActivity.this);
        }

    }

    @Override
    public void showToastNoSound(String message) {
        ToastUtil.getInstance().showToast(message);
    }

    /**
     * Only on KitKat and later, which is where the translucent status bar is applied; needOffset
     * is the view shifted below it.
     */
    public void setImageTranslucent(View needOffset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtil.setTranslucentForImageView(this, 0, needOffset);
        }
    }

    /**
     * Passes the caller's string under the "PARAMS" extra and slides the new screen in from the
     * right.
     */
    protected void goActivity(Class<?> cls, String params) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        intent.putExtra("PARAMS", params);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The action bar's Up button acts like the back key.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, also closes the activity through its shared-element exit
            // transition.
            ActivityCompat.finishAfterTransition(this);
        }
    }

    private Dialog prosDialog;

    /**
     * Replaces any earlier dialog with a new one from DialogJst. It can be cancelled by back but
     * not by touching outside.
     */
    public void startLoading() {
        try {
            if (prosDialog != null) {
                //关闭对话框
                prosDialog.dismiss();
            }
            prosDialog = DialogJst.createLoadingDialog(this);
            prosDialog.setCanceledOnTouchOutside(false);
            prosDialog.setCancelable(true);
            prosDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopLoading() {
        try {
            if (prosDialog != null && prosDialog.isShowing()) {
                //关闭对话框
                prosDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
