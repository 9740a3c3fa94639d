/*
 * Base activity for screens: onCreate tints the status bar, calls the initValue hook, logs the
 * class name and, one second later, starts a permission chain. The chain asks for CAMERA first and
 * then WRITE_EXTERNAL_STORAGE. EasyPermissions routes each system result back through
 * onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied and to the
 * @AfterPermissionGranted method for that request code. The storage step runs whether camera was
 * granted or refused. Subclasses override initImmersionBar, initValue, clickBtnOne and
 * clickBtnTwo. The title label and the two right buttons stay null until something assigns them,
 * so until then setTitle and initRightButtons do nothing.
 */
package com.tortarel.JustErp.app.stallssync;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AppCompatBaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks{
    /**
     * Request codes tie each permission request to its annotated method and to the branches in the
     * result callbacks.
     */
    private static final int RC_CAMERA_PERM = 123;
    private static final int RC_EXTERNAL_STORAGE = 126;

    public Dialog dialog = null;

    TextView lbl_center_title;

    ImageButton btn_right_one;
    ImageButton btn_right_two;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
        initValue();

        Log.e("current",getLocalClassName());


        // Handler() binds to the looper of the thread running onCreate, so cameraTask runs on the
        // main thread 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraTask();
            }
        },1000);
    }


    /**
     * 初始化沉浸式
     * PS:如果不需要修改状态栏，重写此方法为空方法即可。
     */
    protected void initImmersionBar() {
        //设置共同沉浸式样式
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, com.tortarel.JustErp.lib.logic.R.color.blue_text),0);
    }



    protected void initValue(){

    }


    /**
     * Writes only to lbl_center_title and never to the window title; a null label makes this a
     * no-op.
     */
    public void setTitle(String titile) {
        if (lbl_center_title!=null)
            lbl_center_title.setText(titile);
    }

    @Override
    public void setTitle(int textId) {
        if (lbl_center_title!=null)
            lbl_center_title.setText(textId);
    }

    /**
     * EasyPermissions calls this again once CAMERA is granted under RC_CAMERA_PERM; if camera is
     * already held, it goes straight on to storage.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void cameraTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            externalstorageTask();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), RC_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }

    @AfterPermissionGranted(RC_EXTERNAL_STORAGE)
    public void externalstorageTask() {
        String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        // If storage is already held nothing happens, and the chain ends here.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Request one permission
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_exstore_contacts), RC_EXTERNAL_STORAGE, perms);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onBack(View v) {
        finish();
    }

    protected void clickBtnOne() {

    }

    private void onActionOne(View v) {
        clickBtnOne();
    }

    protected void clickBtnTwo() {

    }

    private void onActionTwo(View v) {
        clickBtnTwo();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which then calls the granted or denied callback
        // and the annotated method for that code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the camera result moves on; results for RC_EXTERNAL_STORAGE are not acted on here.
        if (requestCode == RC_CAMERA_PERM) {
            externalstorageTask();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A refused camera still leads on to the storage request.
        if (requestCode == RC_CAMERA_PERM) {
            externalstorageTask();
        }
    }

    /**
     * Each button is handled on its own: a positive id shows the button with that drawable, 0
     * hides it, and a negative id leaves it as it was. For example, initRightButtons(0, someIcon)
     * hides the first button and shows the second. An id that is not a drawable makes getDrawable
     * throw Resources.NotFoundException.
     */
    public void initRightButtons(int res_one,int res_two){
        if (res_one>0&&btn_right_one!=null&&getResources().getDrawable(res_one)!=null) {
            btn_right_one.setVisibility(View.VISIBLE);
            btn_right_one.setImageDrawable(getResources().getDrawable(res_one));
        }
        else if (res_one==0&&btn_right_one!=null)
            btn_right_one.setVisibility(View.GONE);

        if (res_two>0&&btn_right_two!=null&&getResources().getDrawable(res_two)!=null) {
            btn_right_two.setVisibility(View.VISIBLE);
            btn_right_two.setImageDrawable(getResources().getDrawable(res_two));
        }
        else  if (res_two==0&&btn_right_two!=null)
            btn_right_two.setVisibility(View.GONE);
    }
}
