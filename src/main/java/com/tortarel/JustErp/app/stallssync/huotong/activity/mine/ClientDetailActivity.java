/*
 * Shows one trading partner, either a purchaser (type "drp") or a supplier, or creates a new one
 * when the intent's "add" extra is true. initView reads the extras, binds the views and sets what
 * is visible from the mode, the partner's type and status, and MainActivity.type. initListener
 * wires the status, enable and navigation buttons. Each save or status action builds a JSON
 * payload from the form and clientModel and posts it to user.aspx; on success it sets RESULT_OK
 * and finishes. Five level check boxes behave as one single-choice group through the static
 * helpers at the end.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.DistributorModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements SlideSwitch.SlideSwitchListener with open/close at the bottom, but initView gives
 * switch_show_status its own anonymous listener, so the status text shown while toggling comes
 * from that inner listener.
 */
public class ClientDetailActivity extends MainBaseActivity implements SlideSwitch.SlideSwitchListener {
    /**
     * cb_1 to cb_5 stand for levels "1" to "5" in that order; addDrp and editDrp send the digit of
     * the first checked box.
     */
    private CheckBox cb_1;
    private CheckBox cb_2;
    private CheckBox cb_3;
    private CheckBox cb_4;
    private CheckBox cb_5;

    private LinearLayout layout_level;
    private EditText et_phone;
    private EditText et_bill_name;
    private TextView tv_client_type;
    private LinearLayout layout_choose_type;
    private EditText et_remark;
    private EditText et_client_name;
    private ImageView iv_arrow;
    /**
     * Deserialized from the "clientModel" extra. Every non-add path, including the click handlers,
     * reads its fields, so a detail screen needs it to be non-null.
     */
    private DistributorModel clientModel;
    private RelativeLayout layout_money_manage;
    private RelativeLayout layout_flow;
    /**
     * Chooses between the creation layout and the detail/edit layout in initView, and is checked
     * again by the save handlers and by updataSupplier.
     */
    private boolean add = false;
    private SlideSwitch switch_show_status;
    private TextView tv_status;
    private LinearLayout layout_alias;
    /**
     * Holds the same five boxes in level order so that unCheck and getOne can treat them as one
     * group.
     */
    private List<CheckBox> checkBoxList = new ArrayList<>();
    private RelativeLayout layout_type;
    private RelativeLayout layout_status;
    private TextView enableText;
    private TextView handleEnableText;
    private TextView right_title_text_view;
    private Button handleDrpBtn;
    private String unpay;
    private View top_right_edit_btn;
    private String name = "";
    /**
     * Set to true only by checkPhone when the lookup returns a company name; updataSupplier shows
     * the pending-review toast only when this is set.
     */
    private boolean isUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_client_detial);

        initView();
        initListener();
    }

    private void initView() {

        isShowInputBtn = false;

        // The extras are read before any view is set up because every later visibility choice
        // depends on add and clientModel.
        add = getIntent().getBooleanExtra("add", false);
        clientModel = (DistributorModel) getIntent().getSerializableExtra("clientModel");

        layout_level = (LinearLayout) findViewById(R.id.layout_level);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_bill_name = (EditText) findViewById(R.id.et_bill_name);

        tv_client_type = (TextView) findViewById(R.id.tv_client_type);
        layout_choose_type = (LinearLayout) findViewById(R.id.layout_choose_type);
        et_remark = (EditText) findViewById(R.id.et_remark);
        et_client_name = (EditText) findViewById(R.id.et_client_name);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        layout_money_manage = (RelativeLayout) findViewById(R.id.layout_money_manage);
        layout_flow = (RelativeLayout) findViewById(R.id.layout_flow);
        layout_alias = (LinearLayout) findViewById(R.id.layout_alias);
        handleDrpBtn = (Button) findViewById(R.id.btn_handle_drp);
        enableText = (TextView) findViewById(R.id.tv_enable);
        handleEnableText = (TextView) findViewById(R.id.btn_handle_enable);
        switch_show_status = (SlideSwitch) findViewById(R.id.switch_show_status);
        // While the switch toggles, on shows "启用" (enabled); off shows "待审核" (pending review) for
        // a purchaser and "未启用" (not enabled) otherwise. The test uses the type text shown on
        // screen. tv_status is assigned a few lines later, which works because these callbacks run
        // only on a later toggle.
        switch_show_status.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch slideView) {
                tv_status.setText("启用");
            }

            @Override
            public void close(SlideSwitch slideView) {
                if (tv_client_type.getText().toString().equalsIgnoreCase("采购商")) {
                    tv_status.setText("待审核");
                } else {
                    tv_status.setText("未启用");
                }
            }
        });
        tv_status = (TextView) findViewById(R.id.tv_status);
        layout_status = (RelativeLayout) findViewById(R.id.layout_status);
        layout_type = (RelativeLayout) findViewById(R.id.layout_type);
        // Opens a two-item picker, purchaser or supplier, anchored to the arrow. The choice
        // rewrites the type label and the set of rows shown.
        layout_choose_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightSelectWindow rightSelectWindow = new
                        RightSelectWindow(mBaseContext, null, true, new
                        RightSelectWindow.OnItemClickListener() {
                            @Override
                            public void onItemClick(String text) {
                                // Choosing "采购商" (purchaser) shows the level and alias rows, hides
                                // the remark row, and sets the name hint to say that the bill name
                                // is used when the field is blank. That matches the co_name
                                // fallback in addDrp. Any other choice is stored as "供应商"
                                // (supplier) and does the reverse.
                                if (text.equalsIgnoreCase("采购商")) {
                                    tv_client_type.setText("采购商");
                                    layout_level.setVisibility(View.VISIBLE);
                                } else {
                                    tv_client_type.setText("供应商");
                                    layout_level.setVisibility(View.GONE);
                                }
                                findViewById(R.id.layout_remark).setVisibility(
                                        text.equalsIgnoreCase("采购商") ? View.GONE : View.VISIBLE);
                                layout_alias.setVisibility(!text.equalsIgnoreCase("采购商") ?
                                        View.GONE : View.VISIBLE);
                                et_client_name.setHint(text.equalsIgnoreCase("采购商") ?
                                        "不填写默认开单名称" : "请输入客户名称");
                            }
                        }, null, "采购商", "供应商");

                rightSelectWindow.show(iv_arrow, 10, 0);
            }
        });
        // Opens money management for this partner. Request code 10 is not handled in
        // onActivityResult, so returning from it leaves this screen open.
        layout_money_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientDetailActivity.this, ClientMoneyManageActivity.class);
                intent.putExtra("id", clientModel.id);
                intent.putExtra("supplier_co_id", clientModel.supplier_co_id);
                intent.putExtra("name", clientModel.name);
                intent.putExtra("type", clientModel.type);
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        // Opens the flow screen with the same identifying extras. Request code 20 is likewise
        // ignored on return.
        layout_flow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientDetailActivity.this, FlowActivity.class);
                intent.putExtra("id", clientModel.id);
                intent.putExtra("name", clientModel.name);
                intent.putExtra("supplier_co_id", clientModel.supplier_co_id);
                intent.putExtra("type", clientModel.type);
                startActivityForResult(intent, 20);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        cb_1 = (CheckBox) findViewById(R.id.cb_1);
        cb_2 = (CheckBox) findViewById(R.id.cb_2);
        cb_3 = (CheckBox) findViewById(R.id.cb_3);
        cb_4 = (CheckBox) findViewById(R.id.cb_4);
        cb_5 = (CheckBox) findViewById(R.id.cb_5);

        // The insertion order must match the level order, because getOne returns the first checked
        // box in list order.
        checkBoxList.add(cb_1);
        checkBoxList.add(cb_2);
        checkBoxList.add(cb_3);
        checkBoxList.add(cb_4);
        checkBoxList.add(cb_5);


        // Each box clears the whole group and then checks itself, so exactly one level stays
        // selected. getOne reads the layout tag only for the log line; the level that is sent
        // comes from isChecked in addDrp and editDrp.
        cb_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheck(checkBoxList);
                cb_1.setChecked(true);

                String check = getOne(checkBoxList);
                Log.e("check:", check);
            }
        });
        cb_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheck(checkBoxList);
                cb_2.setChecked(true);
                String check = getOne(checkBoxList);
                Log.e("check:", check);
            }
        });

        cb_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheck(checkBoxList);
                cb_3.setChecked(true);
                String check = getOne(checkBoxList);
                Log.e("check:", check);
            }
        });
        cb_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheck(checkBoxList);
                cb_4.setChecked(true);
                String check = getOne(checkBoxList);
                Log.e("check:", check);
            }
        });
        cb_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unCheck(checkBoxList);
                cb_5.setChecked(true);
                String check = getOne(checkBoxList);
                Log.e("check:", check);
            }
        });
        // Creation mode hides binding, remark, status, money and flow rows and shows the type
        // picker and alias row. The title's right text becomes the save action.
        if (add) {
            initTitleLayout("新建客户");
            findViewById(R.id.layout_bind).setVisibility(View.GONE);
            findViewById(R.id.layout_remark).setVisibility(View.GONE);
            layout_type.setVisibility(View.VISIBLE);
            layout_status.setVisibility(View.GONE);
            layout_money_manage.setVisibility(View.GONE);
            layout_flow.setVisibility(View.GONE);
            layout_alias.setVisibility(View.VISIBLE);
            right_title_text_view = (TextView) findViewById(R.id.right_title_text_view);
            right_title_text_view.setText("保存");
            right_title_text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation stops at the first failing rule. The phone is optional but must
                    // pass isMobile when entered; a purchaser needs a bill name; a supplier needs
                    // a client name. Example: phone "123" fails the first rule and nothing is
                    // posted.
                    if (!StringUtil.isEmpty(et_phone.getText().toString()) && !StringUtil.isMobile(et_phone.getText().toString())) {
                        DialogWinow.showError(ClientDetailActivity.this, "请输入有效手机号");
                        return;
                    } else if (StringUtil.isEmpty(et_bill_name.getText().toString()) && add && tv_client_type.getText().toString().equalsIgnoreCase("采购商")) {
                        DialogWinow.showError(ClientDetailActivity.this, "开单名称不能为空");
                        return;
                    } else if (StringUtil.isEmpty(et_client_name.getText().toString()) && add && tv_client_type.getText().toString().equalsIgnoreCase("供应商")) {
                        DialogWinow.showError(ClientDetailActivity.this, "请填写客户名称");
                        return;
                    } else {
                        // A purchaser is created through addDrp(false), which first tries without
                        // binding; a supplier is created through updataSupplier.
                        if (tv_client_type.getText().toString().equalsIgnoreCase("采购商")) {
                            addDrp(false);
                        } else {
                            if (add) {
                                updataSupplier();
                            } else {
                                editSupplier("", "");
                            }
                        }
                    }
                }
            });
        } else {
            // Detail mode. enabled is compared case-insensitively with "true". The label shows the
            // current state and the action text shows its opposite: enabled "TRUE" gives label
            // "启用" (enabled) and action "停用" (disable).
            initTitleLayout(clientModel.name);
            enableText.setText(clientModel.enabled.equalsIgnoreCase("true") ? "启用" : "停用");
            handleEnableText.setText(clientModel.enabled.equalsIgnoreCase("true") ? "停用" : "启用");
            layout_type.setVisibility(View.GONE);
            iv_arrow.setVisibility(View.GONE);
            layout_status.setVisibility(View.VISIBLE);
            switch_show_status.setVisibility(View.GONE);
            layout_money_manage.setVisibility(View.VISIBLE);
            layout_flow.setVisibility(View.VISIBLE);
            layout_alias.setVisibility(View.GONE);
            // A null type skips all type-specific setup, so the layout keeps its XML defaults.
            if (clientModel.type != null) {
                // Purchaser status mapping: "Confirmed" shows "生效" (in effect) with the
                // end-cooperation button; "WaitConfirm" shows "待同意" (awaiting consent) with the
                // agree button; any other value shows "作废" (void) and leaves the button's
                // visibility unchanged.
                if (clientModel.type.equalsIgnoreCase("drp")) {
                    tv_client_type.setText("采购商");
                    layout_level.setVisibility(View.VISIBLE);
                    if (clientModel.status.equalsIgnoreCase("Confirmed")) {
                        tv_status.setText("生效");
                        handleDrpBtn.setText("终止合作");
                        handleDrpBtn.setVisibility(View.VISIBLE);
                    } else if (clientModel.status.equalsIgnoreCase("WaitConfirm")) {
                        tv_status.setText("待同意");
                        handleDrpBtn.setText("同意采购");
                        handleDrpBtn.setVisibility(View.VISIBLE);
                    } else {
                        tv_status.setText("作废");
                    }
                    // The bill name comes from alias and stays read-only until the edit button
                    // enables it.
                    et_bill_name.setText(clientModel.alias);
                    et_bill_name.setEnabled(false);
                    layout_alias.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_remark).setVisibility(View.GONE);
                } else {
                    // When the current user acts as BUYER, the supplier's status sets both the
                    // text and the switch. Only "Confirmed" turns the switch on and shows the
                    // end-cooperation button.
                    if (MainActivity.type == Type.BUYER) {
                        if (clientModel.status.equalsIgnoreCase("Confirmed")) {
                            tv_status.setText("生效");
                            switch_show_status.setState(true);
                            handleDrpBtn.setText("终止合作");
                            handleDrpBtn.setVisibility(View.VISIBLE);
                        } else if (clientModel.status.equalsIgnoreCase("WaitConfirm")) {
                            tv_status.setText("待同意");
                            switch_show_status.setState(false);
                        } else {
                            tv_status.setText("终止合作");
                            switch_show_status.setState(false);
                        }
                    } else {
                        // In the other roles the binding row is hidden and the supplier charge
                        // row, wired in initListener, is shown.
                        findViewById(R.id.layout_bind).setVisibility(View.GONE);
                        findViewById(R.id.layout_supplier_charge).setVisibility(View.VISIBLE);
                    }
                    tv_client_type.setText("供应商");
                    layout_level.setVisibility(View.GONE);
                    et_remark.setVisibility(View.VISIBLE);

                    // A supplier_co_id of "0" hides money management and flow. The SUPPLIER check
                    // that follows runs afterwards, so in that role money management stays hidden
                    // even when the id is not "0".
                    if (clientModel.supplier_co_id.equalsIgnoreCase("0")) {
                        layout_money_manage.setVisibility(View.GONE);
                        layout_flow.setVisibility(View.GONE);
                    } else {
                        layout_money_manage.setVisibility(View.VISIBLE);
                        layout_flow.setVisibility(View.VISIBLE);
                    }
                    if (MainActivity.type == Type.SUPPLIER) {
                        layout_money_manage.setVisibility(View.GONE);
                    }


                }
            }
            top_right_edit_btn = findViewById(R.id.tv_edit);
            top_right_edit_btn.setVisibility(View.VISIBLE);
            // Switches the screen into edit mode. Remark, bill name and the level boxes become
            // editable; phone and client name stay disabled; money and flow rows are hidden so
            // that only the save action leads away. A purchaser that is not "Confirmed" has its
            // status switch hidden.
            top_right_edit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    right_title_text_view.setVisibility(View.VISIBLE);
                    layout_type.setVisibility(View.GONE);
                    top_right_edit_btn.setVisibility(View.GONE);
                    layout_flow.setVisibility(View.GONE);
                    layout_money_manage.setVisibility(View.GONE);
                    et_phone.setEnabled(false);
                    et_remark.setEnabled(true);
                    et_client_name.setEnabled(false);
                    et_bill_name.setEnabled(true);
                    cb_1.setClickable(true);
                    cb_2.setClickable(true);
                    cb_3.setClickable(true);
                    cb_4.setClickable(true);
                    cb_5.setClickable(true);

                    layout_status.setVisibility(View.VISIBLE);
                    if (clientModel.type.equalsIgnoreCase("drp") && !clientModel.status.equalsIgnoreCase("Confirmed")) {
                        switch_show_status.setVisibility(View.GONE);
                    }
                }
            });
            // right_title_text_view is assigned here, before the edit button can be clicked, so
            // that the edit handler can reveal it. It stays hidden until then.
            right_title_text_view = (TextView) findViewById(R.id.right_title_text_view);
            right_title_text_view.setText("保存");
            right_title_text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isMobile(et_phone.getText().toString()) && add) {
                        DialogJst.showError(ClientDetailActivity.this, "请输入有效手机号", ErrorInfoUtil.LEVEL_ERROR);
                        return;
                    } else if (StringUtil.isEmpty(et_bill_name.getText().toString()) && add && tv_client_type.getText().toString().equalsIgnoreCase("采购商")) {
                        DialogWinow.showError(ClientDetailActivity.this, "开单名称不能为空");
                        return;
                    } else if (StringUtil.isEmpty(et_client_name.getText().toString()) && add && tv_client_type.getText().toString().equalsIgnoreCase("供应商")) {
                        DialogWinow.showError(ClientDetailActivity.this, "请填写客户名称");
                        return;
                    } else {
                        // Here add is false: a purchaser is saved through editDrp("", "") and a
                        // supplier through editSupplier("", ""). Both keep the current status and
                        // enabled values and send only the edited fields.
                        if (tv_client_type.getText().toString().equalsIgnoreCase("采购商")) {
                            editDrp("", "");
                        } else {
                            if (add) {
                                updataSupplier();
                            } else {
                                editSupplier("", "");
                            }
                        }
                    }
                }
            });
            right_title_text_view.setVisibility(View.GONE);
            // initData runs after the listeners are set, and fills and locks the form from
            // clientModel.
            initData();
            // Hides the soft keyboard if a view already has focus when the detail screen opens, so
            // the read-only form is not covered.
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager I = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (I != null) {
                    I.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    private void initListener() {
        // Acts only on existing partners with a type. For a purchaser, "WaitConfirm" asks to move
        // to "Confirmed" and "Confirmed" asks to move to "Cancelled"; other purchaser statuses do
        // nothing. Any supplier is sent "cancel". Each goes through the confirmation in
        // editDrpStatu.
        handleDrpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!add) {
                    if (clientModel.type != null) {
                        if (clientModel.type.equalsIgnoreCase("drp")) {
                            if (clientModel.status.equalsIgnoreCase("WaitConfirm")) {
                                editDrpStatu("同意采购后，采购商能在系统看到您的商品，向您推送采购单", "Confirmed");
                            } else if (clientModel.status.equalsIgnoreCase("Confirmed")) {
                                editDrpStatu("终止合作后，采购商不能在系统看到您的商品，不能向您推送采购单", "Cancelled");
                            }
                        } else {
                            editDrpStatu("作废后我将不能再系统中看到该供应商的商品，不能向该供应商推送采购单", "cancel");
                        }
                    }
                }
            }
        });
        // Toggles enabled by sending its opposite: "true" becomes "false", and anything else
        // becomes "true". Disabling asks for confirmation first; enabling posts at once. An empty
        // status keeps the current one.
        enableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clientModel.type != null) {
                    if (clientModel.enabled.equalsIgnoreCase("true")) {
                        DialogWinow.showConfirm(ClientDetailActivity.this, "停用后无法使用该客户继续开单", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (clientModel.type.equalsIgnoreCase("drp")) {
                                    editDrp("", clientModel.enabled.equalsIgnoreCase("true") ? "false" : "true");
                                } else {
                                    editSupplier("", clientModel.enabled.equalsIgnoreCase("true") ? "false" : "true");
                                }
                            }
                        });
                    } else {
                        if (clientModel.type.equalsIgnoreCase("drp")) {
                            editDrp("", clientModel.enabled.equalsIgnoreCase("true") ? "false" : "true");
                        } else {
                            editSupplier("", clientModel.enabled.equalsIgnoreCase("true") ? "false" : "true");
                        }
                    }
                }
            }
        });
        // Opens supplier charges and passes the unpaid amount, with "0" when it is empty. Request
        // code 18 is the only result that onActivityResult acts on.
        findViewById(R.id.layout_supplier_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientDetailActivity.this, ClientMoneyManageActivity.class);
                intent.putExtra("id", clientModel.id);
                intent.putExtra("supplier_co_id", clientModel.supplier_co_id);
                intent.putExtra("name", clientModel.name);
                intent.putExtra("type", clientModel.type);
                intent.putExtra("unpay", !StringUtil.isEmpty(clientModel.unpay) ? clientModel.unpay : "0");
                startActivityForResult(intent, 18);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        // Opens payment settings with this partner's id; no result is expected back.
        findViewById(R.id.layout_payment_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientDetailActivity.this, PaymentSetActivity.class);
                intent.putExtra("drpId", clientModel.id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Shows a confirmation with the given message. Cancel does nothing; confirm posts the new
     * status, routed by clientModel.type, with an empty enable so that enabled keeps its current
     * value.
     */
    private void editDrpStatu(String message, final String status) {
        DialogWinow.showConfirm(ClientDetailActivity.this, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clientModel.type.equalsIgnoreCase("drp")) {
                    editDrp(status, "");
                } else {
                    editSupplier(status, "");
                }
            }
        });

    }


    /**
     * Posts the phone number to CheckBindLoginId. If the response mentions co_name, it is parsed
     * as JSON, the company name fills the client name field and isUser is set. A failure shows the
     * server message.
     */
    private void checkPhone(String phone) {
        List<Object> list = new ArrayList<>();
        list.add(phone);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "CheckBindLoginId", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String datas, String msg) {
                // The substring check keeps empty or unrelated responses from reaching the JSON
                // parser.
                if (!StringUtil.isEmpty(datas) && datas.contains("co_name")) {
                    JSONObject object = JSONObject.parseObject(datas);
                    et_client_name.setText(object.getString("co_name"));
                    isUser = true;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ClientDetailActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    /**
     * Creates a purchaser. The first call passes hasBind false. A non-empty server message on
     * success is treated as a conflict and offers a confirmation, and accepting it repeats the
     * request with hasBind true.
     */
    private void addDrp(boolean hasBind) {
        // The first checked box wins; with none checked, level is sent as an empty string.
        String level = "";
        if (cb_1.isChecked()) {
            level = "1";
        } else if (cb_2.isChecked()) {
            level = "2";
        } else if (cb_3.isChecked()) {
            level = "3";
        } else if (cb_4.isChecked()) {
            level = "4";
        } else if (cb_5.isChecked()) {
            level = "5";
        }

        JSONObject object = new JSONObject();
        object.put("mobile", et_phone.getText().toString());
        object.put("level", level);
        // A blank client name falls back to the bill name. Example: name blank, bill name "A"
        // gives co_name "A" and alias "A".
        if (StringUtil.isEmpty(et_client_name.getText().toString())) {
            object.put("co_name", et_bill_name.getText());
        } else {
            object.put("co_name", et_client_name.getText());
        }
        object.put("alias", et_bill_name.getText());
        object.put("remark", et_remark.getText());
        object.put("hasbind", hasBind);
        object.put("sc", true);

        List<Object> list = new ArrayList<>();
        list.add(object.toJSONString());

        JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "SaveDrp", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String datas, String msg) {
                if (!StringUtil.isEmpty(msg)) {
                    String msgShowStr = "";
                    // The dialog text is the server message when it mentions an existing phone
                    // number or an existing company of the same name; any other message leaves the
                    // text empty.
                    if (msg.contains("手机号已经存在")) {
                        msgShowStr = msg;
                    } else if (msg.contains("已存在相同名称的公司")) {
                        msgShowStr = msg;
                    }

                    DialogWinow.showConfirm(ClientDetailActivity.this, msgShowStr, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addDrp(true);
                        }
                    });
                } else {
                    // Only a result of "1" or "true" (any case) counts as created; any other data
                    // with an empty message leaves the screen open without feedback.
                    if (datas.equals("1") || datas.toString().equalsIgnoreCase("true")) {
                        setResult(RESULT_OK);
                        showToast("添加成功");
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ClientDetailActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    /**
     * Updates a purchaser. An empty status or enable falls back to clientModel's values. Example:
     * editDrp("Cancelled", "") sends status "Cancelled" and keeps the current enabled value.
     */
    private void editDrp(final String status, final String enable) {
        String level = "";
        if (cb_1.isChecked()) {
            level = "1";
        } else if (cb_2.isChecked()) {
            level = "2";
        } else if (cb_3.isChecked()) {
            level = "3";
        } else if (cb_4.isChecked()) {
            level = "4";
        } else if (cb_5.isChecked()) {
            level = "5";
        }

        JSONObject object = new JSONObject();
        object.put("drp_co_id", clientModel.id);
        object.put("mobile", et_phone.getText().toString());
        object.put("level", level);
        // The fallbacks let a single method serve three callers: the save button passes both
        // values empty, the enable toggle passes only enable, and editDrpStatu passes only status.
        object.put("enabled", StringUtil.isEmpty(enable) ? clientModel.enabled : enable);
        object.put("status", StringUtil.isEmpty(status) ? clientModel.status : status);
        if (StringUtil.isEmpty(et_client_name.getText().toString())) {
            object.put("co_name", et_bill_name.getText());
        } else {
            object.put("co_name", et_client_name.getText());
        }
        object.put("alias", et_bill_name.getText());

        List<Object> list = new ArrayList<>();
        list.add(object.toJSONString());

        JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "EditDrp", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String datas, String msg) {
                // Any success callback counts as saved; the returned data is not inspected before
                // closing with RESULT_OK.
                showToast("修改成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ClientDetailActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    /**
     * Creates or updates a supplier through WMSHttpUtil, whose Handler receives an AjaxInfo. On
     * success it sets RESULT_OK; with add it shows a pending-review toast only when isUser is set,
     * otherwise "修改成功" (modified). Then it finishes. A failure shows ErrorMsg; any exception while
     * handling, such as a failed cast, is reported at fatal level.
     */
    private void updataSupplier() {
        final List<Object> ls = new LinkedList<Object>();
        // getArgsJson builds a new string from the current fields on each call, so the logged
        // payload matches the one sent.
        ls.add(getArgsJson());
        DebugLog.d(getArgsJson());
        WMSHttpUtil.postObject("/app/storefront/user/user.aspx", "SaveSupplier", ls, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        setResult(RESULT_OK);
                        if (add) {
                            if (isUser) {
                                showToast("待供应商审核后，确定供应关系！");
                            }
                        } else {
                            showToast("修改成功");
                        }
                        finish();
                    } else {
                        DialogJst.showError(ClientDetailActivity.this, jsonObj.ErrorMsg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                } catch (Exception ex) {
                    DialogJst.showError(ClientDetailActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
                }
            }
        });
    }

    /**
     * Updates a supplier from clientModel. The id key depends on the role: SUPPLIER sends
     * "supplier_id", the other roles send "supplier_co_id", both with clientModel.id. Empty status
     * or enable fall back to the model. The remark is the only form field sent.
     */
    private void editSupplier(final String status, final String enable) {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();

        if (MainActivity.type == Type.SUPPLIER) {
            object.put("supplier_id", clientModel.id);
        } else {
            object.put("supplier_co_id", clientModel.id);
        }

        if (!StringUtil.isEmpty(status)) {
            object.put("status", status);
        } else {
            object.put("status", clientModel.status);
        }

        object.put("enabled", StringUtil.isEmpty(enable) ? clientModel.enabled : enable);
        object.put("remark", et_remark.getText().toString());

        list.add(object.toJSONString());

        // The untyped RequestCallBack ignores the returned data; any success closes the screen
        // with RESULT_OK, and a failure shows the message in a DialogWinow.
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "EditSupplier", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object datas, String msg) {
                setResult(RESULT_OK);
                showToast("修改成功");
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(ClientDetailActivity.this, msg);
            }
        });
    }

    /**
     * Copies the model into the form and disables it. A purchaser's name comes from co_name; any
     * other type's name comes from name.
     */
    private void initData() {
        et_phone.setText(clientModel.mobile);
        et_phone.setEnabled(false);
        et_remark.setText(clientModel.remark);
        et_remark.setEnabled(false);
        if ("drp".equals(clientModel.type)) {
            et_client_name.setText(clientModel.co_name);
        } else {
            et_client_name.setText(clientModel.name);
        }
        et_client_name.setEnabled(false);
        layout_choose_type.setEnabled(false);
        if ("drp".equalsIgnoreCase(clientModel.type)) {
            // Switching on a String throws NullPointerException when it is null, so a purchaser
            // needs a level. A value outside "1" to "5" leaves every box as it is.
            switch (clientModel.level) {
                case "1":
                    cb_1.setChecked(true);
                    cb_2.setChecked(false);
                    cb_3.setChecked(false);
                    cb_4.setChecked(false);
                    cb_5.setChecked(false);
                    break;
                case "2":
                    cb_1.setChecked(false);
                    cb_2.setChecked(true);
                    cb_3.setChecked(false);
                    cb_4.setChecked(false);
                    cb_5.setChecked(false);
                    break;
                case "3":
                    cb_1.setChecked(false);
                    cb_2.setChecked(false);
                    cb_3.setChecked(true);
                    cb_4.setChecked(false);
                    cb_5.setChecked(false);
                    break;
                case "4":
                    cb_1.setChecked(false);
                    cb_2.setChecked(false);
                    cb_3.setChecked(false);
                    cb_4.setChecked(true);
                    cb_5.setChecked(false);
                    break;
                case "5":
                    cb_1.setChecked(false);
                    cb_2.setChecked(false);
                    cb_3.setChecked(false);
                    cb_4.setChecked(false);
                    cb_5.setChecked(true);
                    break;
            }
            // The boxes stay unclickable until the edit button re-enables them.
            cb_1.setClickable(false);
            cb_2.setClickable(false);
            cb_3.setClickable(false);
            cb_4.setClickable(false);
            cb_5.setClickable(false);
        }
    }

    /**
     * Builds the SaveSupplier payload. Outside creation it adds supplier_id and enabled as the
     * switch state, "true" or "false". co_name uses the same bill-name fallback as addDrp, and
     * hasbind is always true here.
     */
    private String getArgsJson() {
        JSONObject object = new JSONObject();
        if (!add) {
            object.put("supplier_id", clientModel.id);
            object.put("enabled", String.valueOf(switch_show_status.getState()));
        }
        object.put("mobile", et_phone.getText().toString());
        if (StringUtil.isEmpty(et_client_name.getText().toString())) {
            object.put("co_name", et_bill_name.getText());
        } else {
            object.put("co_name", et_client_name.getText());
        }
        object.put("alias", et_bill_name.getText());
        object.put("remark", et_remark.getText());
        object.put("hasbind", true);

        return object.toJSONString();
    }

    /**
     * 取消所有checkbox的选择
     */
    public static void unCheck(List<CheckBox> checkBoxList) {
        // An empty list is a no-op.
        for (CheckBox chb : checkBoxList) {
            chb.setChecked(false);
        }
    }

    /**
     * 仅选择tag等于特定值的item
     */
    public static void checkOne(List<CheckBox> checkBoxList, String tag) {
        // Clears the group first, then checks every box whose tag text equals tag. Duplicate tags
        // check several boxes, and no match leaves all of them cleared.
        unCheck(checkBoxList);

        for (CheckBox chb : checkBoxList) {
            if (chb.getTag() != null && chb.getTag().toString().equals(tag)) {
                chb.setChecked(true);
            }
        }
    }

    /**
     * 仅选择tag包含在values里的item
     */
    public static void checkMany(List<CheckBox> checkBoxList, String values) {
        // A null or empty values string returns before clearing, so the current selection is kept
        // in that case only.
        if (values == null || values.length() == 0) {
            return;
        }

        unCheck(checkBoxList);

        // Example: values "1, 3" splits into "1" and " 3". isContains trims each part, so boxes
        // tagged "1" and "3" end up checked.
        String[] strArray = values.split(",");

        for (CheckBox chb : checkBoxList) {
            if (chb.getTag() != null) {
                String tag = chb.getTag().toString();

                if (isContains(strArray, tag)) {
                    chb.setChecked(true);
                }
            }
        }
    }

    /**
     * 取选择的其中一个item值
     */
    public static String getOne(List<CheckBox> checkBoxList) {
        // Returns the tag of the first checked box in list order whose tag is non-null, or "" when
        // none matches.
        String tag = "";

        for (CheckBox chb : checkBoxList) {
            if (chb.getTag() != null && chb.isChecked()) {
                tag = chb.getTag().toString();
                break;
            }
        }

        return tag;
    }

    /**
     * 取选择的所有item值
     */
    public static String getMany(List<CheckBox> checkBoxList) {
        // Joins the tags of checked boxes with ", ", for example "2, 4". checkMany splits on ","
        // and trims, so this output can be fed back to it.
        StringBuffer sb = new StringBuffer();

        for (CheckBox chb : checkBoxList) {
            if (chb.getTag() != null && chb.isChecked()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }

                sb.append(chb.getTag().toString());
            }
        }

        return sb.toString();
    }

    private static boolean isContains(String[] strArray, String value) {
        boolean result = false;

        // Null or empty input on either side gives false.
        if (strArray == null || strArray.length == 0 || value == null || value.length() == 0) {
            return result;
        }

        for (String str : strArray) {
            // Only the array entries are trimmed, not value, so a value with surrounding spaces
            // never matches.
            if (str != null && str.trim().equals(value)) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public void open(SlideSwitch slideView) {
        // Sets only the status text; nothing is posted to the server.
        tv_status.setText("启用");
    }

    @Override
    public void close(SlideSwitch slideView) {
        // Unlike the switch's inner listener, this chooses the text from clientModel.type and not
        // from the on-screen label; a null type leaves the text unchanged.
        if (clientModel.type != null) {
            if (clientModel.type.equalsIgnoreCase("drp")) {
                tv_status.setText("待审核");
            } else {
                tv_status.setText("未启用");
            }
        }

    }
}
