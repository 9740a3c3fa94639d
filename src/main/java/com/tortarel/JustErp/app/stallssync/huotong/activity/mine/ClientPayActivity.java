/*
 * Takes a payment (supplier, "付款") or a receipt (drp client, "收款"), each with one payment method,
 * an amount, an optional sum knocked off the total, and a remark, then posts it to the server. The
 * Intent supplies the request model and client type. The total in tv_end_amount is either fetched
 * from the server or taken from the passed "unpay" value. Each of the four method boxes and its
 * amount text are linked to each other through view tags. getLeftPayAmount works out what is still
 * to be paid as the total minus the knocked-off sum in molingText. On commit, checkPaymentOk
 * copies the chosen method and amount into the model, then doPay posts them.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.MoneyPopu;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ClientPayActivity extends MainBaseActivity implements View.OnClickListener {

    private PayRequestModel payRequestModel;
    private EditText remarkEdit;
    private TextView tv_end_amount, tv_drp_amount, tv_nocredit_amount, tv_credit_amount;
    private MButton btnCommit;
    private ImageView top_back_btn;
    /**
     * Index i of both arrays refers to the same payment method (bank, cash, WeChat, Alipay), and
     * initView cross-tags each pair, so code holding either view can reach the other through
     * getTag().
     */
    private CheckBox[] paymentBoxArray = new CheckBox[4];
    private TextView[] payAmountTextArray = new TextView[4];

    /**
     * Checked payment boxes in the order they were checked; the check listener keeps at most one
     * entry in it.
     */
    private ArrayList<CheckBox> checkedPaymentBoxArray = new ArrayList<CheckBox>();

    private String clientType = "";
    private View molingLayout;
    private TextView molingText;
    private String supplier_co_id = "";

    private boolean fromInputCheck = false;/*为true时表示勾选由金额输入触发*/
    /**
     * Keeps a single method selected and its amount filled in. Checking a box puts the amount
     * still to pay into its text. Unchecking a box resets its text to "0.00".
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Calling setChecked(false) re-enters this listener with isChecked false; the box
                // has already been removed from the list, so that nested call only zeroes its
                // amount. The list then ends with one entry.
                if (checkedPaymentBoxArray.size() >= 1) {//如果已有选中的 取消选中的第一个
                    CheckBox removeBox = checkedPaymentBoxArray.remove(0);
                    removeBox.setChecked(false);
                }
                checkedPaymentBoxArray.add((CheckBox) buttonView);
                TextView t = (TextView) buttonView.getTag();
                String leftPayAmount = getLeftPayAmount((CheckBox) buttonView);
                // Returning here keeps the amount the user just typed instead of replacing it with
                // the remaining amount; the input callback calls setNoPayAmount itself.
                if (fromInputCheck) {/*当前是输入时触发*/
                    fromInputCheck = false;
                    return;
                } else {
                    if (!StringUtil.isEmpty(leftPayAmount))
                        t.setText(leftPayAmount);
                }
            } else {
                if (checkedPaymentBoxArray.contains(buttonView)) {
                    checkedPaymentBoxArray.remove(buttonView);
                    if (checkedPaymentBoxArray.size() == 1) {//将剩余的选中的金额填入
                        CheckBox box = checkedPaymentBoxArray.get(0);
                        TextView t = (TextView) box.getTag();
                        t.setText("0.00");
                        String leftPayAmount = getLeftPayAmount(box);
                        if (!StringUtil.isEmpty(leftPayAmount))
                            t.setText(leftPayAmount);
                    }
                }
                // Runs whether or not the box was tracked, so an unchecked method never keeps a
                // non-zero amount.
                TextView t = (TextView) buttonView.getTag();
                t.setText("0.00");
            }
            setNoPayAmount();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_pay);
        // These extras must be read before initView, which uses clientType and unpay to choose
        // between a server fetch and the given amount.
        payRequestModel = (PayRequestModel) getIntent().getSerializableExtra("requestModel");
        if (getIntent().getStringExtra("clientType") != null) {
            clientType = getIntent().getStringExtra("clientType");
        }
        if (getIntent().getStringExtra("supplier_co_id") != null) {
            supplier_co_id = getIntent().getStringExtra("supplier_co_id");
        }

        // Any client type other than "supplier" or "drp" gets no title, and only drp shows the
        // remark row.
        if (clientType.equalsIgnoreCase("supplier")) {
            initTitleLayout("付款");
        } else if (clientType.equalsIgnoreCase("drp")) {
            initTitleLayout("收款");
            findViewById(R.id.layout_remark).setVisibility(View.VISIBLE);
        }
        unpay = getIntent().getStringExtra("unpay");
        initView();
    }

    private void initView() {
        tv_end_amount = (TextView) findViewById(R.id.tv_end_amount);
        tv_drp_amount = (TextView) findViewById(R.id.tv_drp_amount);
        tv_nocredit_amount = (TextView) findViewById(R.id.tv_nocredit_amount);
        tv_credit_amount = (TextView) findViewById(R.id.tv_credit_amount);
        btnCommit = (MButton) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        molingLayout = findViewById(R.id.layout_moling);
        molingText = (TextView) findViewById(R.id.tv_moling);

        paymentBoxArray[0] = (CheckBox) findViewById(R.id.box_bank);
        paymentBoxArray[1] = (CheckBox) findViewById(R.id.box_cash);
        paymentBoxArray[2] = (CheckBox) findViewById(R.id.box_wechart);
        paymentBoxArray[3] = (CheckBox) findViewById(R.id.box_zfb);
        payAmountTextArray[0] = (TextView) findViewById(R.id.tv_amount_bank);
        payAmountTextArray[1] = (TextView) findViewById(R.id.tv_amount_cash);
        payAmountTextArray[2] = (TextView) findViewById(R.id.tv_amount_wechart);
        payAmountTextArray[3] = (TextView) findViewById(R.id.tv_amount_zfb);

        // Listeners are set before setTag, but neither can fire before the loop ends, so the tags
        // are in place by the time they run.
        for (int i = 0; i < 4; i++) {
            paymentBoxArray[i].setOnCheckedChangeListener(onCheckedChangeListener);
            payAmountTextArray[i].setOnClickListener(listener);
            paymentBoxArray[i].setTag(payAmountTextArray[i]);
            payAmountTextArray[i].setTag(paymentBoxArray[i]);
        }

        setNoPayAmount();

        // With no "unpay" extra the totals are fetched asynchronously, and tv_end_amount keeps its
        // layout value until the response arrives.
        if (StringUtil.isEmpty(unpay)) {
            if (clientType.equalsIgnoreCase("supplier"))
                getSupplierCreditAmount();
            else
                getDrpAmount();/*获取drp当前应付金额*/
        } else {
            // The passed amount alone becomes the total, so the breakdown rows are hidden, and the
            // row for knocking off part of the total stays hidden.
            findViewById(R.id.layout_drp_amount).setVisibility(View.GONE);
            findViewById(R.id.layout_nocredit_amount).setVisibility(View.GONE);
            findViewById(R.id.layout_credit_amount).setVisibility(View.GONE);
            tv_end_amount.setText(unpay);
        }

        molingLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                showMoLingPopu();
            }
        });
        remarkEdit = (EditText) findViewById(R.id.ed_remark);
    }

    /**
     * Tapping an amount text opens a two-decimal input dialog for its method, with the method
     * label as title and the remaining amount as the default.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            final CheckBox payMentCheckBox = (CheckBox) view.getTag();
            String payment = payMentCheckBox.getText().toString();
            // The maximum is computed when the dialog opens, so it reflects the other box's amount
            // and the knocked-off sum at that moment.
            final String maxPayAmount = getLeftPayAmount(payMentCheckBox);

            DialogWinow.showInput(ClientPayActivity.this, null, DialogWinow.INPUT_TYPE.FLOAT_FIX, payment, maxPayAmount, new DialogWinow.OnInputCommitListener() {

                @Override
                public void onInputCommit(String content) {
                    TextView tv = (TextView) view;
                    // An empty entry falls back to the remaining amount. Anything else is divided
                    // by 1 at scale 2, which turns input such as "12.5" into a two-decimal string
                    // like "12.50".
                    if (StringUtil.isEmpty(content)) {
                        tv.setText(maxPayAmount);
                    } else
                        tv.setText(CurrencyUtil.div(content, "1", 2));

                    // Setting the flag first makes the check listener select the box without
                    // overwriting the value just typed.
                    if (!payMentCheckBox.isChecked()) {
                        fromInputCheck = true;
                        payMentCheckBox.setChecked(true);
                    }

                    setNoPayAmount();
                }
            });
        }
    };

    /**
     * Example: total "100.50" with molingText "-0.50" gives 100.00. If this box is the only
     * checked one, or nothing is checked, the result is 100.00. If this box is unchecked and
     * another checked box holds 30.00, the result is 70.00. With two boxes checked, the other
     * box's amount is subtracted. Any other case gives "0".
     */
    private String getLeftPayAmount(CheckBox payMentCheckBox) {
        String totalAmount = tv_end_amount.getText().toString();
        // molingText holds the knocked-off sum as a negative string, so its minus sign is stripped
        // before it is subtracted from the total.
        totalAmount = CurrencyUtil.subtractBigDecimal(totalAmount, molingText.getText().toString().replace("-", ""));
        String maxPayAmount = "0";
        int size = checkedPaymentBoxArray.size();
        if (checkedPaymentBoxArray.contains(payMentCheckBox)) {/*当前checkbox已被选中*/
            if (size == 1) {
                maxPayAmount = totalAmount;
            } else {
                CheckBox c;
                c = payMentCheckBox == (CheckBox) checkedPaymentBoxArray.get(1) ? (CheckBox) checkedPaymentBoxArray.get(0) : (CheckBox) checkedPaymentBoxArray.get(1);
                TextView tv = (TextView) c.getTag();
                maxPayAmount = CurrencyUtil.subtractBigDecimal(totalAmount, tv.getText().toString());
            }
        } else {
            if (size == 0) {
                maxPayAmount = totalAmount;
            } else if (size == 1) {

                CheckBox c = (CheckBox) checkedPaymentBoxArray.get(0);
                TextView tv = (TextView) c.getTag();
                maxPayAmount = CurrencyUtil.subtractBigDecimal(totalAmount, tv.getText().toString());
            }
        }
        return maxPayAmount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Posts only after checkPaymentOk has filled payinfo, since doPay reads payment
                // and pay_amount from it.
                if (checkPaymentOk())
                    doPay();
                break;
            default:
                break;
        }
    }

    /**
     * Fails only when no method is chosen. Otherwise it stores the first checked box's label and
     * its amount text unchanged, so a "0.00" amount still passes.
     */
    private boolean checkPaymentOk() {
        boolean isok = true;

        if (checkedPaymentBoxArray.isEmpty()) {
            showToast("请选择支付方式");
            return false;
        }

        int size = checkedPaymentBoxArray.size();
        if (size > 0) {
            payRequestModel.payinfo.payment = ((CheckBox) checkedPaymentBoxArray.get(0)).getText().toString();
            TextView payAmountText = (TextView) ((CheckBox) checkedPaymentBoxArray.get(0)).getTag();
            payRequestModel.payinfo.pay_amount = payAmountText.getText().toString();
        }

        return isok;
    }

    /**
     * Looks up the per-client entry in the stored "drpPayment" JSON setting. It returns null when
     * the setting is empty or has no key for this drp_co_id.
     */
    private JSONObject getCurDrpPaymentObject() {
        String payment = mSp.getJustSetting("drpPayment");
        JSONObject object = null;
        if (!StringUtil.isEmpty(payment)) {
            JSONObject object1 = JSONObject.parseObject(payment);
            if (object1.containsKey(payRequestModel.drp_co_id)) {
                object = object1.getJSONObject(payRequestModel.drp_co_id);
            }
        }
        return object;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inputBtn is inherited from the base activity and is hidden each time the screen resumes.
        inputBtn.setVisibility(View.GONE);
    }
    private String unpay;
    private void doPay() {

        // Maps the check box labels to the payment names sent to the server. The print screen is
        // still given the original label.
        String payment = payRequestModel.payinfo.payment.replace("银行卡", "银行转账").replace("微信", "微信支付").replace("现金", "现金支付");

        JSONObject object = new JSONObject();
        if (clientType.equalsIgnoreCase("supplier")) {
            object.put("supplier_co_id", supplier_co_id);
        } else
            object.put("drp_co_id", payRequestModel.drp_co_id);
        object.put("outer_pay_id", "");
        object.put("buyer_account", "");
        object.put("pay_date", "");
        object.put("payment", payment);
        object.put("amount", payRequestModel.payinfo.pay_amount);
        object.put("remark", remarkEdit.getText().toString());
        // Sent as a positive string, the same unsigned form that getLeftPayAmount subtracts from
        // the total.
        object.put("pamount", molingText.getText().toString().replace("-", "")); //抹零金额

        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSONString(object));
        // The request body is a single-element list holding the JSON as a string. The supplier
        // endpoint is used only when the client is a supplier and the app's own type is SUPPLIER;
        // every other case posts to the storefront sale endpoint.
        JustRequestUtil.post(this, (clientType.equalsIgnoreCase("supplier") && MainActivity.type == Type.SUPPLIER ? "/app/scm/SC/Pay.aspx" : "/app/storefront/bill/sale_new.aspx") + "?channel=sc", "SaveDrpPay",
                list, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object t, String msg) {
                        // For a drp receipt, the print screen opens only when the response carries
                        // "pay_id". The toast, result and finish happen either way.
                        if (clientType.equalsIgnoreCase("drp")) {
                            JSONObject jsonObject = JSON.parseObject((String) t);
                            if (jsonObject != null && jsonObject.containsKey("pay_id")) {
                                Intent intent = new Intent(ClientPayActivity.this, ShoukuanPrintActivity.class);
                                intent.putExtra("pay_id", jsonObject.getString("pay_id"));
                                intent.putExtra("so_id", jsonObject.getString("so_id"));
                                intent.putExtra("drpName", payRequestModel.drp_co_name);
                                intent.putExtra("payment", payRequestModel.payinfo.payment);
                                intent.putExtra("amount", payRequestModel.payinfo.pay_amount);
                                intent.putExtra("pamount", molingText.getText().toString().replace("-", ""));//抹零金额
                                startActivityAni(intent);
                            }
                            showToast("收款成功");
                        } else if (clientType.equalsIgnoreCase("supplier")) {
                            showToast("付款成功");
                        }
                        // RESULT_OK tells the calling screen the payment was saved. The failure
                        // path leaves the activity open so the user can retry.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        DialogWinow.showError(ClientPayActivity.this, error_msg);
                    }
                });
    }

    private void setNoPayAmount() {
    }

    /**
     * Fills the balance rows from the server. A field that is empty in the response leaves its
     * text view unchanged.
     */
    private void getDrpAmount() {
        List<Object> list = new ArrayList<>();
        list.add(payRequestModel.drp_co_id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GetDrpAmount", list, new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject object, String msg) {
                if (!StringUtil.isEmpty(object.getString("drp_amount")))
                    tv_drp_amount.setText(object.getString("drp_amount"));
                if (!StringUtil.isEmpty(object.getString("nocredit_amount")))
                    tv_nocredit_amount.setText(object.getString("nocredit_amount"));
                if (!StringUtil.isEmpty(object.getString("credit_amount")))
                    tv_credit_amount.setText(object.getString("credit_amount"));
                // usedcredit_amount becomes the total that every amount calculation starts from.
                if (!StringUtil.isEmpty(object.getString("usedcredit_amount"))) {
                    tv_end_amount.setText(object.getString("usedcredit_amount"));
                    // The knock-off row appears only for drp clients with a positive amount owed;
                    // otherwise molingText keeps its layout value.
                    if ((clientType.equalsIgnoreCase("drp") && (StringUtil.toFloat(object.getString("usedcredit_amount")) > 0)))
                        molingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogWinow.showError(ClientPayActivity.this, error_msg);
            }
        });
    }

    /**
     * Same field mapping as getDrpAmount, but it never reveals the knock-off row. A failed request
     * is ignored and leaves the layout values in place.
     */
    private void getSupplierCreditAmount() {
        List<Object> list = new ArrayList<>();
        list.add(payRequestModel.drp_co_id);
        // The server method name depends on whether the app runs as a buyer.
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx",(MainActivity.type == Type.BUYER?"SuppliePartnerAmount":"SupplieAmount"), list, new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject object, String msg) {
                if (!StringUtil.isEmpty(object.getString("drp_amount")))
                    tv_drp_amount.setText(object.getString("drp_amount"));
                if (!StringUtil.isEmpty(object.getString("nocredit_amount")))
                    tv_nocredit_amount.setText(object.getString("nocredit_amount"));
                if (!StringUtil.isEmpty(object.getString("credit_amount")))
                    tv_credit_amount.setText(object.getString("credit_amount"));
                if (!StringUtil.isEmpty(object.getString("usedcredit_amount")))
                    tv_end_amount.setText(object.getString("usedcredit_amount"));
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
            }
        });
    }

    /**
     * Lets the user pick a rounded total and stores the difference from the real total in
     * molingText as a negative value. The amounts are then reset so the checked method pays the
     * new remainder.
     */
    private void showMoLingPopu() {
        final MoneyPopu moneyPopu = new MoneyPopu(this);
        String str = tv_end_amount.getText().toString();
        String finalUnSubStr = "";
        // The popup gets at most the last 8 characters. For "123456789.50", s is "56789.50" and
        // unSubStr is "1234".
        if (str.length() > 8) {
            finalUnSubStr = str.substring(0, str.length() - 8);
            str = str.substring(str.length() - 8, str.length());
        }
        final String s = str;
        final String unSubStr = finalUnSubStr;
        moneyPopu.hideSetBtn();
        moneyPopu.show(StringUtil.toDouble(s), new MoneyPopu.OnMoneyEditCommitListener() {

            @Override
            public void onCommit(double money) {
                // A double such as 56789.0 becomes "56789.0". BigDecimal parses that exactly.
                String m=money+"";
                // A zero result is padded to "00000.00". The prefix is re-attached by its place
                // value, so "1234" gives "123400000.00".
                if(money==0.0)
                    m="00000.00";
                if(!StringUtil.isEmpty(unSubStr)) {
                    int point = s.indexOf('.');
                    // point is where the decimal point falls in s (5 for "56789.50"). Shifting
                    // "1234" by 5 places gives 123400000; adding "56789.0" gives 123456789.0.
                    m = new BigDecimal(unSubStr).movePointRight(point >= 0 ? point : s.length()).add(new BigDecimal(m)).toPlainString();
                }
                // The rounded total minus the real total. For 123456789.0 against "123456789.50"
                // this is -0.50, the negative form that other code strips with replace("-", "").
                String sub = CurrencyUtil.subtractBigDecimal(m, tv_end_amount.getText().toString());
                molingText.setText(sub);
                // Every amount is cleared first, so an amount chosen under the old knocked-off sum
                // cannot remain.
                for (CheckBox checkBox : paymentBoxArray) {//清空金额
                    TextView payAmountText = (TextView) checkBox.getTag();
                    payAmountText.setText("0.00");
                }
                // Only the first checked box is refilled, with the total minus the new knocked-off
                // sum.
                if (checkedPaymentBoxArray.size() > 0) {
                    TextView payAmountText = (TextView) checkedPaymentBoxArray.get(0).getTag();
                    payAmountText.setText(getLeftPayAmount((CheckBox) checkedPaymentBoxArray.get(0)));
                }
                setNoPayAmount();
            }
        });
        // Custom entry replaces the popup with a free-form number dialog. An empty entry changes
        // nothing.
        moneyPopu.setOnSkuEditCommitListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                moneyPopu.dismiss();
                DialogWinow.showInput(ClientPayActivity.this, null, DialogWinow.INPUT_TYPE.FLOAT, "自定义抹零金额", "请输入自定义抹零金额", new DialogWinow.OnInputCommitListener() {

                    @Override
                    public void onInputCommit(String content) {
                        if (!StringUtil.isEmpty(content)) {
                            // The sum is capped at the total. With total "100.50", entering 200
                            // stores "-100.50", so the remaining amount becomes 0. The comparison
                            // is done on float values of both strings.
                            if (StringUtil.toFloat(content) > StringUtil.toFloat(tv_end_amount.getText().toString()))
                                molingText.setText("-" + tv_end_amount.getText().toString());
                            else
                                molingText.setText("-" + content);
                            // Same reset and refill as the popup path, so the checked method's
                            // amount matches the capped sum.
                            for (CheckBox checkBox : paymentBoxArray) {//清空金额
                                TextView payAmountText = (TextView) checkBox.getTag();
                                payAmountText.setText("0.00");
                            }
                            if (checkedPaymentBoxArray.size() > 0) {
                                TextView payAmountText = (TextView) checkedPaymentBoxArray.get(0).getTag();
                                payAmountText.setText(getLeftPayAmount((CheckBox) checkedPaymentBoxArray.get(0)));
                            }
                            setNoPayAmount();
                        }
                    }
                });
            }
        });
    }


}
