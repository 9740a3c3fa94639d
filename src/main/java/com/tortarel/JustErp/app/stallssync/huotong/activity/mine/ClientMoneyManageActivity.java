/*
 * Shows a trading partner's money figures and lets the user raise a credit limit or open a payment
 * screen for the amount in tv_qk_money. initData reads the launching intent's extras and,
 * depending on the "type" extra and the app-wide MainActivity.type, either fetches the figures
 * from the server or shows only the owed amount passed in the intent. The pay button builds a
 * PayRequestModel from the currently selected SKUs and opens ClientPayActivity with request code
 * 13. When that screen returns, onActivityResult reloads the figures or closes this screen. A
 * credit edit posts SaveDrpPay and then reloads the figures the same way.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are filled once in initData and then read by the click handlers, doPay and
 * onActivityResult, so every later step depends on the extras of the launching intent.
 */
public class ClientMoneyManageActivity extends MainBaseActivity {
    private TextView tv_name;
    private TextView tv_ky_money;
    private TextView tv_ck_money;
    private TextView tv_xy_money;
    private TextView tv_qk_money;
    private ImageView iv_edit_money;
    private MButton btn_pay;

    private String name;
    private String type;
    /**
     * unpay starts as "" and changes only in the supplier-viewing-supplier branch of initData,
     * where a missing extra makes it null.
     */
    private String drpId,supplier_co_id,unpay="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_manage);
        // initView must run before initData, because initData sets visibility and text on the
        // views that initView looks up.
        initView();
        initData();
        if(MainActivity.type== Type.BUYER){//分销商没法收款，不显示收款按钮等功能
            btn_pay.setVisibility(View.GONE);
        }
    }

    private void initView() {
        initTitleLayout("资金管理");
        findViewById(R.id.top_right_btn1).setVisibility(View.GONE);
        tv_name = findViewById(R.id.tv_name);
        tv_ky_money = findViewById(R.id.tv_ky_money);
        tv_ck_money = findViewById(R.id.tv_ck_money);
        tv_xy_money = findViewById(R.id.tv_xy_money);
        tv_qk_money = findViewById(R.id.tv_qk_money);
        iv_edit_money = findViewById(R.id.iv_edit_money);
        btn_pay= findViewById(R.id.btn_pay);
        // The pay handler is registered on a second lookup of the same view id that btn_pay holds.
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PayRequestModel payRequestModel = getPayRequestModel();
                if (payRequestModel == null) {
                    return;
                }

                Intent intent = new Intent(ClientMoneyManageActivity.this, ClientPayActivity.class);
                // unpay is forwarded only when non-empty, which can happen only after the
                // supplier-viewing-supplier branch of initData has read it.
                if(!StringUtil.isEmpty(unpay))intent.putExtra("unpay",unpay);
                intent.putExtra("billType", BillType.SALE);
                intent.putExtra("requestModel",payRequestModel);
                intent.putExtra("clientType",type);
                // A supplier user passes on the intent's own supplier_co_id; any other user passes
                // the partner id drpId under the same key.
                if(MainActivity.type== Type.SUPPLIER) {
                    intent.putExtra("supplier_co_id", supplier_co_id);
                }else{
                    intent.putExtra("supplier_co_id", drpId);
                }
                // Request code 13 is the only code that onActivityResult acts on.
                startActivityForResult(intent,13);

            }
        });

        iv_edit_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty entry is rejected with a toast, and any other text goes to doPay
                // unchanged as the credit amount.
                DialogWinow.showInput(ClientMoneyManageActivity.this, null, DialogWinow.INPUT_TYPE.FLOAT_FIX, "增加信用额度", "请输入信用额度", new DialogWinow.OnInputCommitListener() {
                    @Override
                    public void onInputCommit(String content) {
                        if (StringUtil.isEmpty(content)) {
                            showToast("请输入信用额度！");
                            return;
                        }
                        doPay(content);
                    }
                });
            }
        });
    }

    private void initData() {
        drpId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        supplier_co_id = getIntent().getStringExtra("supplier_co_id");
        // The launching intent must carry a "type" extra, because it is dereferenced here. Any
        // value other than supplier or drp loads no figures and leaves the button text and edit
        // icon at their layout defaults.
        if(type.equalsIgnoreCase("supplier")){
            iv_edit_money.setVisibility(View.GONE);
            btn_pay.setText("付款");
            // A supplier looking at a supplier gets no network request; three rows are hidden and
            // only the owed amount from the intent is shown.
            if(MainActivity.type== Type.SUPPLIER) {
                findViewById(R.id.layout_0).setVisibility(View.GONE);
                findViewById(R.id.layout_1).setVisibility(View.GONE);
                findViewById(R.id.layout_2).setVisibility(View.GONE);
                unpay = getIntent().getStringExtra("unpay");
                tv_qk_money.setText(unpay);
            }else{
                getSupplierCreditAmount(drpId);
            }
        }else if(type.equalsIgnoreCase("drp")){
            getDrpAmount(drpId);
            iv_edit_money.setVisibility(View.VISIBLE);
            btn_pay.setText("收款");
        }

        tv_name.setText(name);
    }




    private void getDrpAmount(String id) {
        List<Object> params = new ArrayList<>();
        params.add(id);
        // The partner id is sent as the only parameter. Each of the four keys overwrites its view
        // only when non-empty, so a missing key leaves the view's previous text in place.
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GetDrpAmount", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                if (!StringUtil.isEmpty(result.getString("drp_amount"))) {
                    tv_ky_money.setText(result.getString("drp_amount"));
                }
                if (!StringUtil.isEmpty(result.getString("nocredit_amount"))) {
                    tv_ck_money.setText(result.getString("nocredit_amount"));
                }
                if (!StringUtil.isEmpty(result.getString("credit_amount"))) {
                    tv_xy_money.setText(result.getString("credit_amount"));
                }
                if (!StringUtil.isEmpty(result.getString("usedcredit_amount"))) {
                    tv_qk_money.setText(result.getString("usedcredit_amount"));
                }
            }

            @Override
            public void onFailure(int i, String msg) {
                // On failure an error dialog is shown and all figures keep their current text.
                DialogWinow.showError(ClientMoneyManageActivity.this, msg);
            }
        });
    }


    private void getSupplierCreditAmount(String id) {
        List<Object> params = new ArrayList<>();
        params.add(id);
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx",
                MainActivity.type== Type.BUYER?"SuppliePartnerAmount":"SupplieAmount", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                if (!StringUtil.isEmpty(result.getString("drp_amount"))) {
                    tv_ky_money.setText(result.getString("drp_amount"));
                }
                if (!StringUtil.isEmpty(result.getString("nocredit_amount"))) {
                    tv_ck_money.setText(result.getString("nocredit_amount"));
                }
                if (!StringUtil.isEmpty(result.getString("credit_amount"))) {
                    tv_xy_money.setText(result.getString("credit_amount"));
                }
                if (!StringUtil.isEmpty(result.getString("usedcredit_amount"))) {
                    tv_qk_money.setText(result.getString("usedcredit_amount"));
                }
            }

            @Override
            public void onFailure(int i, String msg) {
                DialogWinow.showError(ClientMoneyManageActivity.this, msg);
            }
        });
    }

    /**
     * Builds a single JSON record with the partner id, the entered amount as a string and a fixed
     * payment label, leaving the other fields empty. The record is serialized to a string and sent
     * as the only parameter of SaveDrpPay.
     */
    private void doPay(final String payAmount) {
        JSONObject jsoObj = new JSONObject();

        jsoObj.put("drp_co_id", drpId);
        jsoObj.put("outer_pay_id", "");
        jsoObj.put("buyer_account", "");
        jsoObj.put("pay_date", "");
        jsoObj.put("payment", "授信额度");
        jsoObj.put("amount", payAmount);
        jsoObj.put("remark", "");

        List<Object> params = new ArrayList<>();
        params.add(jsoObj.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SaveDrpPay", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                showToast("修改成功");
                // The entered amount is shown at once. The reload that follows replaces it with
                // the server's credit_amount if that value is non-empty; for example, entering 500
                // shows 500 until the reload returns.
                tv_xy_money.setText(payAmount);
                // The reload follows the same type branches as initData, so the figures come from
                // the same source they were first loaded from.
                if(type.equalsIgnoreCase("supplier")){
                    getSupplierCreditAmount(drpId);
                }else if(type.equalsIgnoreCase("drp")){
                    getDrpAmount(drpId);
                }
            }

            @Override
            public void onFailure(int i, String msg) {
                DialogWinow.showError(ClientMoneyManageActivity.this, msg);
            }
        });
    }

    /**
     * Builds the request handed to ClientPayActivity. The item lines come from the selected SKUs
     * held by the BillingDataManager singleton, and the order ids are left empty.
     */
    private PayRequestModel getPayRequestModel() {
        ArrayList<SkuCheckModel> checkeds = BillingDataManager.getInstance().getSelectedSkus();

        PayRequestModel payRequestModel = new PayRequestModel();

        payRequestModel.drp_co_id = drpId;
        payRequestModel.drp_co_name = name;
        payRequestModel.purchaseids = "";
        payRequestModel.order_id = "";
        payRequestModel.so_id = "";
        // The fastjson round trip copies each selected SKU into a SkusBean by matching property
        // names; properties without a match are dropped or keep their defaults.
        List<DrpSkusModel.SkusBean> skus = JSON.parseArray(JSON.toJSONString(checkeds), DrpSkusModel.SkusBean.class);

        payRequestModel.iteminfo = skus;
        payRequestModel.payinfo = new PayRequestModel.PayInfo();
        // Both amount and pay_amount are taken from the owed-amount text, so a view showing
        // "120.00" produces "120.00" in both fields with payment set to cash.
        payRequestModel.payinfo.amount = tv_qk_money.getText().toString();
        payRequestModel.payinfo.pay_amount = tv_qk_money.getText().toString();
        payRequestModel.payinfo.payment = "现金支付";

        payRequestModel.totalQty = "0";

        return payRequestModel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the reload or close below also runs when the payment
        // screen returns without success.
        switch (requestCode) {
            case 13:
                if(type.equalsIgnoreCase("supplier")){
                    // A buyer's supplier figures come from the server, so they can be fetched
                    // again here.
                    if(MainActivity.type== Type.BUYER){
                        getSupplierCreditAmount(drpId);
                    }else{
                        // When a supplier views a supplier, the owed amount came
                        // from the launching intent and cannot be reloaded here, so the screen
                        // closes and hands back to its caller instead.
                        setResult(RESULT_OK);
                        finish();
                    }

                }else if(type.equalsIgnoreCase("drp")){
                    // Drp figures are reloaded from GetDrpAmount after any return from the payment
                    // screen.
                    getDrpAmount(drpId);
                }

                break;
            default:
                break;
        }
    }
}
