/*
 * Runs a password-reset screen driven by a phone number, an SMS code and a new password. Tapping
 * the code button checks the number, asks the server for a "reset" code, disables the button and
 * starts a one-second Timer that counts recLen down from 300 on the UI thread. The request
 * callbacks can end that countdown early by setting recLen to -1. Confirming, by button or by the
 * keyboard's Done key, posts all three fields to the reset endpoint and closes the screen after a
 * success dialog. The click handler, Timer task, callbacks and onDestroy all share recLen and
 * timer, and both requests use the userAgent built in initValue.
 */
package com.tortarel.JustErp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.Jht.R;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.CountDownButton;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.OtherUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.XUtil;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on MainBaseActivity for startLoading, stopLoading and showToast.
 */
public class AppForgotActivity extends MainBaseActivity {
    EditText forgotActivityEditUsername;
    CountDownButton forgotActivityBtnYzm;
    EditText forgotActivityEditPassword;
    ImageView forgotActivityImageSee;
    Button forgotActivityBtnConfirm;
    /**
     * True while the password field shows plain text; it starts hidden.
     */
    private boolean see = false;

    /**
     * Stays null until the first code request, so onDestroy checks it before cancelling.
     */
    private Timer timer = null;
    /**
     * Seconds left in the resend countdown; 300 is reloaded on each request, and -1 makes the next
     * tick end the countdown.
     */
    private int recLen = 300;
    /**
     * Sent as the User-Agent header on both requests; it is filled in initValue, so it stays empty
     * until then.
     */
    private String userAgent = "";
    private View backBtn;
    EditText reg_code;
    private TextView titleTxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_forgot);
        // Must run before initValue, which uses titleTxt and the password field that are looked up
        // here.
        initComponse();
        initValue();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown task so it no longer posts text updates to a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initComponse() {
        forgotActivityEditUsername=(EditText)findViewById(R.id.forgot_activity_edit_username);
        forgotActivityBtnYzm=(CountDownButton)findViewById(R.id.forgot_activity_btn_yzm);
        forgotActivityEditPassword=(EditText)findViewById(R.id.forgot_activity_edit_password);
        forgotActivityImageSee=(ImageView)findViewById(R.id.forgot_activity_image_see);
        forgotActivityBtnConfirm=(Button)findViewById(R.id.forgot_activity_btn_confirm);
        reg_code = (EditText) findViewById(R.id.forgot_activity_send_code);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        // This sets the CountDownButton's own total time, which is separate from the 300-second
        // recLen countdown the Timer shows.
        forgotActivityBtnYzm.setTotalTime(60*1000);
        //获取验证码代码
        forgotActivityBtnYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendConfirmcode();
            }
        });
        // One listener serves all four views and tells them apart in onClick.
        backBtn.setOnClickListener(btnClick);
        forgotActivityBtnYzm.setOnClickListener(btnClick);
        forgotActivityBtnConfirm.setOnClickListener(btnClick);
        forgotActivityImageSee.setOnClickListener(btnClick);
    }
    View.OnClickListener btnClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compares by reference against the fields found in initComponse.
            if (view == forgotActivityBtnYzm) {
                //获取验证码网络交互
                String phoneStr = forgotActivityEditUsername.getText().toString();
                // An invalid number only shows a toast, and the button stays clickable.
                if (StringUtil.isMobile(phoneStr)) {
                    // Stays disabled until the timer task counts recLen down to zero or below.
                    forgotActivityBtnYzm.setClickable(false);
                    //发送短信，接收
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("login_id", phoneStr);
                    // The "reset" type asks for a code for password recovery, using the same
                    // URL_CODE request that is sent under URL_ROOT_PUBLIC.
                    params.put("type", "reset");
                    Map<String, String> header = new HashMap<String, String>();
                    header.put("User-Agent", userAgent);
                    startLoading();
                    XUtil.Post(MapiConfig.URL_ROOT_PUBLIC+MapiConfig.URL_CODE, header, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            stopLoading();
                            JSONObject response = JSONObject.parseObject(result);
                            int err = response.getInteger("err_code");
                            // Any positive err_code shows the server message and sets recLen to
                            // -1, so the next tick restores the button.
                            if (err > 0) {
                                String msg = response.getString("err_message");
                                DialogJst.showError(AppForgotActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                                recLen = -1;
                            } else {
                                int res = response.getInteger("succeed");
                                // succeed 1 keeps the countdown running, 0 and 2 end it, and any
                                // other value does nothing.
                                switch (res) {
                                    case 0:
                                        DialogJst.showError(AppForgotActivity.this, "发送失败！", ErrorInfoUtil.LEVEL_ERROR);
                                        recLen = -1;
                                        break;
                                    case 1:
                                        DialogJst.showError(AppForgotActivity.this, "发送成功！", ErrorInfoUtil.LEVEL_INFO);
                                        break;
                                    case 2:
                                        DialogJst.showError(AppForgotActivity.this, "请不要重复请求！", ErrorInfoUtil.LEVEL_ERROR);
                                        recLen = -1;
                                        break;
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            stopLoading();
                            // Ends the countdown so the user can request again after a network
                            // failure.
                            recLen = -1;
                            DialogJst.showError(AppForgotActivity.this, ex.getMessage(), ErrorInfoUtil.LEVEL_FATAL);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // Runs after onSuccess or onError as well, so stopLoading is called a
                            // second time on those paths.
                            stopLoading();
                        }
                    });
                    // Set right after the request is issued, which starts a fresh 300-second
                    // window each time.
                    recLen = 60 * 5;
                    final TimerTask task = new TimerTask() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // 更新TextView上显示的时间，也可以更新其它
                                    recLen--;
                                    // The first tick runs at once, so 300 becomes 299 and the
                                    // button reads "剩余299秒"; after an error it goes from -1 to -2.
                                    forgotActivityBtnYzm.setText("剩余" + recLen + "秒");

                                    // Uses "<= 0" rather than "== 0" so the -1 set by an error
                                    // also ends it, turning 0 or -2 into the reset state.
                                    if (recLen <= 0) {
                                        timer.cancel();// 必须自己加，不然会重复运行
                                        forgotActivityBtnYzm.setText("获取验证码");
                                        forgotActivityBtnYzm.setClickable(true);
                                    }
                                }
                            });
                        }
                    };
                    timer = new Timer();
                    // No initial delay and a 1000 ms period, so a tick runs every second until
                    // timer.cancel is called.
                    timer.schedule(task, 0, 1000);
                } else {
                    showToast("请输入正确的手机号！");
                }
            }else if (view == backBtn){
                // Closes the screen with a slide animation; overridePendingTransition goes right
                // after finish so it applies to this exit.
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }else if (view == forgotActivityBtnConfirm) {
                //确定
                forgotActivityBtnConfirmPost();
            } else if (view == forgotActivityImageSee) {
                // Each tap flips between plain text with the open-eye icon and masked text with
                // the closed-eye icon.
                see = !see;
                if (see) {
                    forgotActivityEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    forgotActivityImageSee.setImageResource(R.drawable.erp_login_see);
                } else {
                    forgotActivityEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    forgotActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
                }
                try {
                    // Changing the transformation method can move the cursor, so it is put back at
                    // the end of the text.
                    forgotActivityEditPassword.setSelection(forgotActivityEditPassword.length());
                } catch (Exception e) {
                } // 光标移到末尾，异常忽略
            }
        }
    };
    private void initValue() {
        titleTxt.setText("找回密码");
        // String.replace changes every "Android", so "Linux; Android 10" becomes "Linux; JustErp
        // Android 10".
        userAgent= OtherUtils.getUserAgent(null).replace("Android", "JustErp Android");
        // With no "Android" in the agent, the tag is appended directly with no separator.
        if(userAgent.indexOf("JustErp Android")<0){
            userAgent=userAgent+"JustErp Android";
        }
        forgotActivityEditPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        forgotActivityEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action submits just like the confirm button, with the same empty-field
                // checks.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    forgotActivityBtnConfirmPost();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }

        });

    }
    private void forgotActivityBtnConfirmPost() {
        String login_id=forgotActivityEditUsername.getText().toString();
        String verify_code=reg_code.getText().toString();
        String password=forgotActivityEditPassword.getText().toString();
        // Only non-emptiness is checked here; the phone format is not checked again as it is for
        // the code request.
        if (!StringUtil.isEmpty(login_id)&&!StringUtil.isEmpty(verify_code)&&!StringUtil.isEmpty(password)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("login_id", login_id);
            params.put("verify_code", verify_code);
            params.put("password", password);
            Map<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", userAgent);
            startLoading();
            // Unlike the code request, this goes to URL_ROOT with the method named in the query
            // string.
            XUtil.Post(MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.resetPwd"
                    , header, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String results) {
                            DebugLog.i("result=" + results);
                            stopLoading();
                            JSONObject result = JSONObject.parseObject(results);
                            int err = result.getInteger("err_code");

                            // Any err_code of zero or less counts as success and shows the
                            // confirmation dialog.
                            if (err > 0) {
                                String msg = result.getString("err_message");
                                DialogJst.showError(AppForgotActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                            } else {
                                new AlertDialog.Builder(AppForgotActivity.this)
                                        .setTitle("提示")
                                        .setMessage("修改成功！")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The screen closes only after the user taps the
                                                // dialog's button, with an animation pair that
                                                // differs from the back button's.
                                                finish();
                                                overridePendingTransition(R.anim.anim_to_left, R.anim.anim_from_right);
                                            }
                                        })
                                        .show();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            stopLoading();
                            // Also ends any running code countdown on its next tick, so a failed
                            // reset lets the user ask for a new code.
                            recLen = -1;
                            DialogJst.showError(AppForgotActivity.this, ex.getMessage(), ErrorInfoUtil.LEVEL_FATAL);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            stopLoading();
                        }
                    });
        } else {
            showToast("请填写完整后再提交!");
        }
    }
    private void sendConfirmcode() {
        // Starts the CountDownButton's built-in countdown, whose length is set in initComponse.
        forgotActivityBtnYzm.start();
    }
}
