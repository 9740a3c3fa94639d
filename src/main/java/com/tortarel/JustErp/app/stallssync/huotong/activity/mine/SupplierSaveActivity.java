/*
 * Shows a form that creates a supplier, or views and edits an existing one, as chosen by the "add"
 * and "id" intent extras. In view mode it loads the record with GetSupplierDetail and fills the
 * fields. The commit button turns the fields into a JSON string through getArgsJson and sends
 * SaveSupplier, and the title-bar image sends DelSupplier. The binding row either sends
 * RemoveSupplierBind or requests a "Ud" value with GetUd and opens a web page through
 * Small.openUri. Each request posts to the same supplier.aspx path through WMSHttpUtil and gets an
 * AjaxInfo back in a Handler message; save, delete and unbind set RESULT_OK and finish, which
 * SupplierListActivity answers by reloading.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.SupplierSavaRequestBean;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import net.wequick.small.Small;

public class SupplierSaveActivity extends BaseActivity implements View.OnClickListener {
    private Button commitBtn;//提交按钮
    private SlideSwitch useSlide;//是否启用
    private TextView codeTxt;//编码
    private TextView bindStatuTxt;//绑定状态
    private EditText supplierNameEdit;//供应商名称
    private EditText supplierCodeEdit;//供应商编号
    private EditText addressEdit;//地址
    private EditText managerEdit;//负责人
    private EditText telPhoneEdit;//固话
    private EditText mobileEdit;//手机
    private EditText remark1Edit;//供应商备注1
    private EditText remark2Edit;//供应商备注2
    private EditText remark0Edit;//供应商备注
    private EditText subNameEdit;//供应商助记符

    private ImageView rightImg;
    private boolean add = false;//true-新增，false-查看
    /**
     * Replaced in initComponse by the "id" extra, which is null when the list opens this screen in
     * add mode.
     */
    private String supplierId = "";
    private String mAddTitle = "新增供应商";
    private String mUpdataTitle = "供应商详情";
    /**
     * Set only from the detail reply and false until then; it decides whether tapping the binding
     * row unbinds or starts binding.
     */
    private boolean isBind;
    /**
     * Keeps the last detail reply; only getSupplierDetail writes it.
     */
    private JSONObject detailJson;
    /**
     * Read from the detail reply in setSupplierDeatilData.
     */
    private String supplier_co_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_save);
        initComponse();
    }

    private void initComponse() {

        commitBtn = (Button) findViewById(R.id.btn_commit);
        useSlide = (SlideSwitch) findViewById(R.id.check_is_use);
        codeTxt = (TextView) findViewById(R.id.tv_code_custom);
        bindStatuTxt = (TextView) findViewById(R.id.tv_statu_bind);

        add = getIntent().getBooleanExtra("add", false);
        supplierId = getIntent().getStringExtra("id");
        // In add mode the switch starts on, the code shows a placeholder and the binding rows are
        // hidden. In view mode the title bar's image deletes the supplier.
        rightImg = (ImageView) findViewById(R.id.top_right_btn1);
        if (add) {
            initTitleLayout(mAddTitle);
            useSlide.setState(true);//默认启用
            codeTxt.setText("自动生成");
            ((View) bindStatuTxt.getParent()).setVisibility(View.GONE);
            findViewById(R.id.lin_bind).setVisibility(View.GONE);
        } else {
            initTitleLayout(mUpdataTitle);
            rightImg.setVisibility(View.VISIBLE);
            rightImg.setOnClickListener(this);
            findViewById(R.id.lin_bind).setOnClickListener(this);
            // The reply fills the EditText fields looked up below, so it must not be handled
            // before initComponse has assigned them.
            getSupplierDetail();
        }
        supplierNameEdit = (EditText) findViewById(R.id.ed_name_supplier);
        supplierCodeEdit = (EditText) findViewById(R.id.ed_code_supplier);
        addressEdit = (EditText) findViewById(R.id.ed_address);
        managerEdit = (EditText) findViewById(R.id.ed_manager);
        telPhoneEdit = (EditText) findViewById(R.id.ed_telphone);
        mobileEdit = (EditText) findViewById(R.id.ed_phone);
        remark0Edit = (EditText) findViewById(R.id.ed_remark_0);
        remark1Edit = (EditText) findViewById(R.id.ed_remark_1);
        remark2Edit = (EditText) findViewById(R.id.ed_remark_2);

        commitBtn.setOnClickListener(this);
        subNameEdit = (EditText) findViewById(R.id.tv_name_sub);
        supplierNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (add) {//添加状态
                    subNameEdit.setText(PinYinCodeUtil.getConvertCode(editable.toString(), 10));
                }
            }
        });
    }

    /**
     * Resizes the button's left compound drawable to a w by w square and keeps the top, right and
     * bottom drawables. It needs a left drawable, since drawable[0] is used without a null check.
     * setCompoundDrawables draws with the bounds set here, not the drawable's intrinsic size.
     */
    public void setLeftBtnImg(Button btn, int w) {
        Drawable[] drawable = btn.getCompoundDrawables();
        drawable[0].setBounds(0, 0, w, w);
        btn.setCompoundDrawables(drawable[0], drawable[1], drawable[2], drawable[3]);
    }

    /**
     * Copies server keys into the form. The keys are offset against the field names: "remark"
     * fills remark0Edit, "remark2" fills remark1Edit and "remark3" fills remark2Edit, and
     * getArgsJson writes them back the same way.
     */
    private void setSupplierDeatilData(JSONObject json) {
        codeTxt.setText(json.getString("supplier_id"));
        supplierNameEdit.setText(json.getString("name"));
        supplierCodeEdit.setText(json.getString("supplier_code"));
        addressEdit.setText(json.getString("address"));
        managerEdit.setText(json.getString("contacts"));
        subNameEdit.setText(json.getString("mnemonic"));
        // getBoolean returns a Boolean; if the key is missing, unboxing it throws, and the
        // caller's catch shows a fatal error dialog.
        boolean enabled = json.getBoolean("enabled");
        useSlide.setState(enabled);
        isBind = json.getBoolean("isBind");
        if (isBind) {
            bindStatuTxt.setText("已绑定");
            ((TextView) findViewById(R.id.tv_bind)).setText("解除绑定");
        } else {
            bindStatuTxt.setText("未绑定");
            ((TextView) findViewById(R.id.tv_bind)).setText("绑定供应商");
        }
        telPhoneEdit.setText(json.getString("phone"));
        mobileEdit.setText(json.getString("mobile"));
        remark0Edit.setText(json.getString("remark"));
        remark1Edit.setText(json.getString("remark2"));
        remark2Edit.setText(json.getString("remark3"));

        supplier_co_id = json.getString("supplier_co_id");
    }

    /**
     * Builds the SaveSupplier and GetUd argument from the current form, so unsaved edits are sent
     * as well. For example, a typed name with an empty mnemonic sends
     * PinYinCodeUtil.getConvertCode(name, 10) as the mnemonic, and enabled is sent as the string
     * "true" or "false".
     */
    private String getArgsJson() {
        SupplierSavaRequestBean bean = new SupplierSavaRequestBean();
        bean.supplier_id = this.supplierId;
        bean.name = supplierNameEdit.getText().toString();
        bean.supplier_code = supplierCodeEdit.getText().toString();
        bean.address = addressEdit.getText().toString();
        bean.contacts = managerEdit.getText().toString();
        bean.phone = telPhoneEdit.getText().toString();
        bean.mobile = mobileEdit.getText().toString();
        bean.remark = remark0Edit.getText().toString();
        bean.remark2 = remark1Edit.getText().toString();
        bean.remark3 = remark2Edit.getText().toString();
        String mnemonic = subNameEdit.getText().toString();
        if (StringUtil.isEmpty(mnemonic)) {//没有填获取拼音码
            mnemonic = PinYinCodeUtil.getConvertCode(bean.name, 10);
        }
        bean.mnemonic = mnemonic;
        if (useSlide.getState()) {
            bean.enabled = "true";
        } else {
            bean.enabled = "false";
        }

        // The bean is turned into a JSONObject so that keys can be removed before it is
        // serialised.
        JSONObject j = (JSONObject) JSONObject.toJSON(bean);
        // In add mode supplier_id is dropped from the request; containsKey guards the removal.
        if (j.containsKey("supplier_id") && add) {//添加的时候需要删除ID
            j.remove("supplier_id");
        }
        return j.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with result code 100 is handled: it reads the URL from the shared
        // AppConfig.data intent, sets AppConfig.AT_MAIN_MSG to 1 and opens the URL-encoded address
        // in the webinfo page.
        if (requestCode == 10) {
            if (resultCode == 100) {
                String url = AppConfig.data.getStringExtra("url");
                AppConfig.AT_MAIN_MSG = 1;
                Small.openUri("webinfo?url=" + URLEncoder.encode(url), this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_commit) {
            updataSupplier(getArgsJson());
        } else if (i == R.id.top_right_btn1) {
            delSupplier();
        } else if (i == R.id.lin_bind) {
            // isBind comes from the detail reply, so before that reply arrives a tap always goes
            // to GetUd.
            if (isBind) {
                removeSupplierBind();
            } else {
                getUd(getArgsJson());
            }
        }
    }

    /**
     * Sends the supplier id and the string "true" as two parameters. A reply without success shows
     * a warning-level dialog, and any exception while handling it, such as a failed cast, shows a
     * fatal one.
     */
    private void getSupplierDetail() {
        List<Object> ls = new LinkedList<Object>();
        ls.add(supplierId);
        ls.add("true");
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "GetSupplierDetail", ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        JSONObject json = (JSONObject) jsonObj.Obj;
                        detailJson = json;
                        setSupplierDeatilData(json);
                    } else {
                        DialogJst.showError(SupplierSaveActivity.this, jsonObj.ErrorMsg, ErrorInfoUtil.LEVEL_WARN);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(SupplierSaveActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
                }
            }
        });
    }

    /**
     * On success the toast text depends on add, and RESULT_OK before finish makes the list screen
     * clear its search and reload.
     */
    private void updataSupplier(String argsJson) {
        List<Object> ls = new LinkedList<Object>();
        ls.add(argsJson);
        DebugLog.d(argsJson);
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "SaveSupplier", ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        JSONObject json = (JSONObject) jsonObj.Obj;
                        setResult(RESULT_OK);
                        if (add) {
                            showToast("添加成功");
                        } else {
                            showToast("修改成功");
                        }
                        finish();
                    } else {
                        DialogJst.showError(SupplierSaveActivity.this, jsonObj.ErrorMsg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(SupplierSaveActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
                }
            }
        });
    }

    /**
     * Deletes by supplierId, which in view mode is always set, because only view mode makes the
     * delete image visible and clickable.
     */
    private void delSupplier() {
        List<Object> ls = new LinkedList<Object>();
        ls.add(supplierId);
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "DelSupplier", ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        JSONObject json = (JSONObject) jsonObj.Obj;
                        setResult(RESULT_OK);
                        showToast("删除成功");
                        finish();
                    } else {
                        DialogJst.showError(SupplierSaveActivity.this, jsonObj.ErrorMsg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(SupplierSaveActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
                }
            }
        });
    }

    /**
     * Unbinds by supplierId and closes the screen with RESULT_OK, so the list reloads and the
     * binding state is read fresh next time the supplier is opened.
     */
    private void removeSupplierBind() {
        List<Object> ls = new LinkedList<Object>();
        ls.add(supplierId);
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "RemoveSupplierBind", ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        JSONObject json = (JSONObject) jsonObj.Obj;

                        setResult(RESULT_OK);
                        showToast("成功解除绑定");
                        finish();

                    } else {
                        DialogJst.showError(SupplierSaveActivity.this, jsonObj.ErrorMsg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(SupplierSaveActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
                }
            }
        });
    }

    //绑定供应商ud
    private void getUd(String argsJson) {
        List<Object> ls = new LinkedList<Object>();
        ls.add(argsJson);
        DebugLog.d(argsJson);
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "GetUd", ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        JSONObject json = (JSONObject) jsonObj.Obj;
                        // The screen stays open after this, so the list only sees RESULT_OK once
                        // this screen is later closed.
                        setResult(RESULT_OK);

                        // The page address is MapiConfig.URL_ROOT followed by a fixed path and the
                        // ud value. The whole address is URL-encoded because it travels as the url
                        // parameter of the webinfo URI, while the title is appended without
                        // encoding.
                        String url = MapiConfig.URL_ROOT + "/mobile/h5/plus/supplier2.aspx?ud=" + json.getString("Ud");
                        String urlStr = "webinfo?url=" + URLEncoder.encode(url) + "&title=" + "绑定供应商";
                        Small.openUri(urlStr, SupplierSaveActivity.this);
                        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                    } else {
                        DialogJst.showError(SupplierSaveActivity.this, jsonObj.ErrorMsg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(SupplierSaveActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
                }
            }
        });
        mSp.getUserID();
    }


}
