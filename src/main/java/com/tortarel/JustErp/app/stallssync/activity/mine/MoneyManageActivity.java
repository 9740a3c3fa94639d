/*
 * Shows a distributor's fund balances and records a payment or a credit grant for it. onCreate
 * reads the distributor id from the "id" extra, fetches the four amounts with "GetDrpAmount", and
 * loads the user's role numbers from the stored "ReturnValue" setting. The payment form takes a
 * method from a bottom menu and a date from a picker. doPay checks the method and amount, then
 * posts the form as one JSON string with "SaveDrpPay". On success it clears the form and fetches
 * the amounts again, so the balances reflect the new payment.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.BottomMenuWindow;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;

import java.util.ArrayList;
import java.util.List;

public class MoneyManageActivity extends MainBaseActivity implements View.OnClickListener {

    private TextView tvBalance;//余额
    private TextView tvCkje;//存款金额
    private TextView tvXyje;//信用金额
    private TextView tvQqjj;//欠款借据
    private EditText edPayNo;//付款单号
    private EditText edPayAccount;//付款账号
    private TextView tvPayDate;//付款日期
    private MRelativeLayout layoutPayDate;
    private MRelativeLayout layoutPayStyle;
    private TextView tvPayStyle;//付款方式
    private EditText edPayAmount;//付款金额
    private EditText edRemark;//付款备注
    private List<String> list = new ArrayList<String>();
    private BottomMenuWindow bottomMenuWindow;
    protected TimeSelector timeSelector;//时间选择器
    /**
     * Distributor id from the launching screen, used by both the balance query and the payment
     * payload.
     */
    String drpId;
    /**
     * Role numbers parsed from the "u_r" entry of the stored setting, so "1,5" gives [1, 5].
     */
    public ArrayList<Integer> roles=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_money_manage);
        initTitleLayout("资金管理");
        initView();
        drpId=getIntent().getStringExtra("id");
        getDrpAmount(drpId);
        isShowInputBtn=false;
        // The setting holds a JSON object, and only its "u_r" key is read here, as a
        // comma-separated list of numbers.
        String returnValue=mSp.getJustSetting("ReturnValue");
        JSONObject reObj=JSONObject.parseObject(returnValue);
        if(reObj.containsKey("u_r")){
            String urole=reObj.getString("u_r");
            // An empty "u_r" value leaves roles empty.
            if(!StringUtil.isEmpty(urole)){
                String[] split=urole.split(",");
                for (String str:split) {
                   roles.add(StringUtil.toInt(str));
                }
            }
        }
    }

    private void  initView(){
        tvBalance=findViewById(R.id.tv_balance);
        tvCkje=findViewById(R.id.tv_credit_amount_exclude);
        tvXyje=findViewById(R.id.tv_credit_amount);
        tvQqjj=findViewById(R.id.tv_credit_amount_freeze);
        edPayNo=findViewById(R.id.ed_pay_no);
        edPayAccount=findViewById(R.id.ed_pay_account);
        tvPayDate=findViewById(R.id.tv_pay_date);
        layoutPayDate=findViewById(R.id.layout_pay_date);
        layoutPayDate.setOnClickListener(this);
        tvPayStyle=findViewById(R.id.tv_pay_style);
        layoutPayStyle=findViewById(R.id.layout_pay_style);
        layoutPayStyle.setOnClickListener(this);
        edPayAmount=findViewById(R.id.ed_pay_amount);
        edRemark=findViewById(R.id.ed_remark);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    private void clear(){
        edPayNo.setText("");
        edPayAccount.setText("");
        tvPayDate.setText("");
        tvPayStyle.setText("");
        edPayAmount.setText("");
        edRemark.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_pay_date) {
            showDatePicker();
        } else if (id == R.id.layout_pay_style) {
            showPickerWindow();
        } else if (id == R.id.btn_commit) {
            doPay();
        } else if (id == R.id.btn_reset) {
            clear();
        }
    }

    /**
     * Looked up on first use and reused afterwards.
     */
    TextView tipText;
    private void showPickerWindow() {
        // A new menu is built on each tap, offering the fixed list of payment methods given below.
        bottomMenuWindow = new BottomMenuWindow(this, new BottomMenuWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String str) {
                tvPayStyle.setText(str);
                if(tipText==null){
                    tipText=findViewById(R.id.tv_tip);
                }
                // The "授信额度" option relabels the tip to "信用额度", and every other method uses
                // "充值金额".
                if(str.equals("授信额度")){
                    tipText.setText("信用额度");
                }else{
                    tipText.setText("充值金额");
                }
            }
        }, "授信额度","支付宝", "快钱", "招行直连","财付通","现金支付","银行转帐","微信支付");
        bottomMenuWindow.show();
    }

    /**
     * 显示时间选择器
     */
    private void showDatePicker() {
        // The selector is created once and reused, so its year-month-day mode is set only at
        // creation.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    tvPayDate.setText(time);
                }
            }, "");
            timeSelector.setMode(TimeSelector.MODE.YMD);
        }
        timeSelector.setTitle("请选择实支付时间");
        // The current date text is passed in, so reopening starts from the last chosen date, or
        // from empty.
        timeSelector.show(tvPayDate.getText().toString());
    }

    private void getDrpAmount(String id){
        List<Object>list=new ArrayList<>();
        // The id is the single request parameter.
        list.add(id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GetDrpAmount",list, new RequestCallBack<JSONObject>() {
                @Override
                public void onSuccess( JSONObject object, String msg) {
                     // Each amount updates its view only when the server sent a non-empty value,
                     // so a missing field keeps the previous text. Values are formatted with
                     // CurrencyUtil before display.
                     if(!StringUtil.isEmpty(object.getString("drp_amount"))) {
                         tvBalance.setText(CurrencyUtil.getCurrencyFormat(object.getString("drp_amount")));
                     }
                     if(!StringUtil.isEmpty(object.getString("nocredit_amount"))) {
                         tvCkje.setText(CurrencyUtil.getCurrencyFormat(object.getString("nocredit_amount")));
                     }
                     if(!StringUtil.isEmpty(object.getString("credit_amount"))) {
                         tvXyje.setText(CurrencyUtil.getCurrencyFormat(object.getString("credit_amount")));
                     }
                    if(!StringUtil.isEmpty(object.getString("usedcredit_amount"))) {
                        String str=object.getString("usedcredit_amount");
                        tvQqjj.setText(CurrencyUtil.getCurrencyFormat(str));
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogWinow.showError(MoneyManageActivity.this,msg);
                }
        });
    }

    private void doPay(){
        // The prompt for a missing amount depends on the method. The "授信额度" option asks for a
        // credit amount, and every other method asks for a recharge amount.
        String message = "请输入充值金额";
        String payStyle=tvPayStyle.getText().toString();
        if (payStyle.equals("授信额度")){
            message="请输入信用额度";
            payStyle="授信额度";
        }
        // The method is checked before the amount, so with both empty only the method prompt
        // appears.
        if(StringUtil.isEmpty(payStyle)){
            showToast("请选择支付方式");
            return;
        }
        String payAmount=edPayAmount.getText().toString();
        if(StringUtil.isEmpty(payAmount)){
            showToast(message);
            return;
        }
        JSONObject object=new JSONObject();
        object.put("drp_co_id",drpId);
        // Payment number, account, date and remark are optional and are sent as typed, possibly
        // empty.
        object.put("outer_pay_id",edPayNo.getText().toString());
        object.put("buyer_account",edPayAccount.getText().toString());
        object.put("pay_date",tvPayDate.getText().toString());
        object.put("payment",payStyle);
        // The amount is sent as the raw text from the box and is not parsed or range-checked here.
        object.put("amount",payAmount);
        object.put("remark",edRemark.getText().toString());
        List<Object> list = new ArrayList<>();
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SaveDrpPay",list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                showToast("支付成功");
                // Clearing and then refetching shows the new balances with an empty form, ready
                // for the next payment.
                clear();
                getDrpAmount(drpId);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(MoneyManageActivity.this,msg);
            }
        });
    }
}
