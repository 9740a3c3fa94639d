/*
 * Shows the signed-in user's company and user name, and runs three flows from that screen: showing
 * a binding QR code, scanning another company's code to rebind, and changing the password.
 * getQrCode posts a "bind" payload, turns the server's reply into a QR bitmap and fades in an
 * overlay, which a tap hides again. The scan row opens CaptureActivity, and onActivityResult
 * accepts only JSON whose type is "bind", asks for confirmation and then calls bind; on success
 * bind logs out, finishes all activities and opens the login screen. The password dialog is built
 * once, and all of its clicks go through the shared dialogClick listener.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.zxing.encoding.EncodingHandler;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料
 */
public class SelfMsgActivity extends MainBaseActivity {
    /**
     * Overlay pair that holds the generated QR bitmap; it stays hidden until getQrCode succeeds.
     */
    private ImageView qrImg;
    private View qrLayout;
    /**
     * Besides showing the company name, this view supplies the handler for the delayed login
     * launch in bind.
     */
    TextView companyText;
    /**
     * Built on the first showUpdatePwdDialog call and reused afterwards, so typed text survives
     * between openings unless a successful change clears it.
     */
    AlertDialog dialog;
    /**
     * Assigned only while the dialog is built, and dialogClick is attached only inside that same
     * block, so these are set whenever the listener runs.
     */
    private EditText oldPwdEdit, newPwdEdit, newAgainPwdEdit;
    /**
     * Visibility toggles, each tagged with the password field it controls.
     */
    private ImageView oldImg, newImg, moreImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowInputBtn=false;
        setContentView(R.layout.activity_self_msg);
        initTitleLayout("个人资料");
        qrLayout = findViewById(R.id.layout_qr);
        qrImg = ((ImageView) findViewById(R.id.img_qr));
        // A tap anywhere on the overlay hides it at once, with no fade-out to match the fade-in.
        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrLayout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.layout_company).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getQrCode();
            }
        });
        findViewById(R.id.layout_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(SelfMsgActivity.this,
                        CaptureActivity.class);
                it.putExtra("from", "js");
                it.putExtra("jsFun", "");
                // Request code 10 is never checked later; onActivityResult filters by result code
                // only.
                startActivityForResult(it, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        companyText = (TextView) findViewById(R.id.tv_company);
        companyText.setText(mSp.getUserCoName());
        TextView userText = (TextView) findViewById(R.id.tv_user_name);
        userText.setText(mSp.getUserName());
        // Long-pressing the nickname label shows the configured API root in a tip; returning false
        // leaves the long click unconsumed.
        findViewById(R.id.tv_nichen).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DialogWinow.showTip(SelfMsgActivity.this, MapiConfig.URL_ROOT);
                return false;
            }
        });
        findViewById(R.id.iv_update_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdatePwdDialog();
            }
        });
    }

    private void showUpdatePwdDialog() {
        // Inflation, listener wiring and field lookups happen only once; later calls just show the
        // existing dialog.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this, com.tortarel.JustErp.lib.style.R.style.AlertDialog2);
            dialog = builder.create();
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.dialog_update_pwd, null);
            // The layout is inflated with a null parent, which drops its XML layout parameters, so
            // full width and wrap height are set here.
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            dialog.setView(layout);
            layout.findViewById(R.id.btn_close).setOnClickListener(dialogClick);
            layout.findViewById(R.id.btn_cancel).setOnClickListener(dialogClick);
            layout.findViewById(R.id.btn_sure).setOnClickListener(dialogClick);
            oldPwdEdit = (EditText) layout.findViewById(R.id.ed_old);
            newPwdEdit = (EditText) layout.findViewById(R.id.ed_new);
            newAgainPwdEdit = (EditText) layout.findViewById(R.id.ed_new_again);
            oldImg = (ImageView) layout.findViewById(R.id.iv_old);
            newImg = (ImageView) layout.findViewById(R.id.iv_new);
            moreImg = (ImageView) layout.findViewById(R.id.iv_more);
            // A non-null tag is how dialogClick tells a visibility toggle from a button, because
            // the buttons carry no tag.
            oldImg.setTag(oldPwdEdit);
            newImg.setTag(newPwdEdit);
            moreImg.setTag(newAgainPwdEdit);
            oldImg.setOnClickListener(dialogClick);
            newImg.setOnClickListener(dialogClick);
            moreImg.setOnClickListener(dialogClick);
        }
        dialog.show();
    }

    View.OnClickListener dialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EditText editText;
            if ((editText = (EditText) view.getTag()) != null) {
                // Selected means the text is shown. The first click shows plain text and marks the
                // icon selected; the next click masks it again.
                boolean select = view.isSelected();
                if (!select) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                view.setSelected(!select);
                // Puts the cursor after the last character once the transformation changes.
                editText.setSelection(editText.getText().toString().length());
            } else {
                if (view.getId() == R.id.btn_sure) {
                    String oldPwd = oldPwdEdit.getText().toString();
                    String newPwd = newPwdEdit.getText().toString();
                    String newAgainPwd = newAgainPwdEdit.getText().toString();
                    // The checks run in order and the first failure wins. For example, a filled
                    // old password with an empty new one shows only the new-password prompt.
                    if (StringUtil.isEmpty(oldPwd)) {
                        showToast("请输入原密码");
                    } else if (StringUtil.isEmpty(newPwd)) {
                        showToast("请输入新密码");
                    } else if (StringUtil.isEmpty(newAgainPwd)) {
                        showToast("请输入确认新密码");
                    } else if (!newPwd.equals(newAgainPwd)) {
                        showToast("两次密码输入不一致");
                    } else {
                        // The body is a one-element list holding a JSON string whose "#params#"
                        // value is itself a JSON string, e.g.
                        // {"#params#":"{\"old_password\":\"a\",\"new_password1\":\"b\",\"new_password2\":\"b\"}"}.
                        List<Object> datas = new ArrayList<>();
                        JSONObject params = new JSONObject();
                        params.put("old_password", oldPwd);
                        params.put("new_password1", newPwd);
                        params.put("new_password2", newAgainPwd);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("#params#", params.toJSONString());
                        datas.add(jsonObject.toJSONString());
                        JustRequestUtil.post(SelfMsgActivity.this, "/app/user/password.aspx#isAllowReturnValue=true", "Confirm", datas, new RequestCallBack() {
                            @Override
                            public void onSuccess(Object response, String from) {
                                // Only success clears the fields; on failure the dialog stays open
                                // with the input kept.
                                showToast("修改成功");
                                dialog.dismiss();
                                oldPwdEdit.setText("");
                                newPwdEdit.setText("");
                                newAgainPwdEdit.setText("");
                            }

                            @Override
                            public void onFailure(int code, String result) {
                                DialogWinow.showError(SelfMsgActivity.this, result);
                            }
                        });
                    }
                } else {
                    // Close, cancel and any other untagged view just dismiss, keeping whatever was
                    // typed.
                    dialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than a successful scan result is ignored, including a cancelled scan.
        if (resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            final String str = data.getStringExtra("text");
            JSONObject object = null;
            // A parse failure is swallowed and leaves object null, which ends in the same toast as
            // a non-bind code.
            try {
                object = JSONObject.parseObject(str);
            } catch (Exception ignored) {

            }
            // For example, {"type":"bind","co_name":"B"} produces a warning naming the current
            // company and B. A missing co_name is simply concatenated into the message.
            if (object != null && object.containsKey("type") && object.getString("type").equals("bind")) {
                // The first listener does nothing; only the second sends the scanned text to bind.
                DialogWinow.showConfirm(
                        this, "原公司【" + mSp.getUserCoName() + "】解除绑定，绑定到新公司【" + object.getString("co_name") + "】，请谨慎操作",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Sends the raw scanned string, not the parsed object.
                                bind(str);
                            }
                        }
                );
            } else {
                showToast("请扫描切换公司二维码");
            }
        }

    }

    /**
     * Posts the scanned text unchanged to the ScanCode method. Success clears the session and the
     * activity stack, then opens the login screen after 300 ms; failure only shows the server
     * message.
     */
    private void bind(String text) {
        List<Object> datas = new ArrayList<>();
        datas.add(text);
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true", "ScanCode", datas, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String from) {
                logout();
                ActivityManagerTool.getActivityManager().finishAllActivity();
                showToast("绑定成功，请重新登录");
                // The 300 ms delay is posted on companyText's handler after finishAllActivity has
                // run.
                companyText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent it = new Intent();
                        try {
                            // The login activity is resolved by name at runtime, so renaming it
                            // breaks only at run time. If the class is missing, the trace is
                            // printed and no screen is opened.
                            it.setClass(SelfMsgActivity.this, Class.forName("com.tortarel.JustErp.AppLoginActivity"));
                            startActivity(it);
                            overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }

            @Override
            public void onFailure(int code, String result) {
                DialogWinow.showError(SelfMsgActivity.this, result);
            }
        });
    }

    /**
     * Builds the "bind" payload that onActivityResult looks for on the scanning side, with this
     * user's "ucoid" setting as supplier_co_id. The reply string becomes the QR content.
     */
    private void getQrCode() {
        JSONObject qrData = new JSONObject();
        qrData.put("type", "bind");
        qrData.put("from", "supplier");
        qrData.put("supplier_co_id", mSp.getJustSetting("ucoid"));
        List<Object> datas = new ArrayList<>();
        datas.add(qrData.toJSONString());
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "InitCode", datas, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String response, String from) {
                try {
                    DisplayMetrics dm = SelfMsgActivity.this.getResources().getDisplayMetrics();
                    // The QR is square and as wide as the screen in pixels, e.g. 1080 px on a
                    // 1080-pixel-wide display.
                    float width = dm.widthPixels;
                    Bitmap qr = EncodingHandler.createQRCode(response, (int) width);
                    qrImg.setImageBitmap(qr);
                    qrLayout.setVisibility(View.VISIBLE);
                    // Alpha goes from 0 to 1 over 300 ms, after the overlay is made visible.
                    Animator.alpha(qrLayout, 0, 1, 300);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String result) {
                DialogWinow.showError(SelfMsgActivity.this, result);
            }
        });
    }
}
