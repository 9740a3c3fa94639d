/*
 * Runs the payment step for a sale, return, client collection or supplier payment: it splits the
 * amount due, plus an optional cut shown in the moling row, across at most two payment methods
 * (one when any item quantity is negative), then submits. onCreate reads the PayRequestModel and
 * client type from the Intent, fetches the client's credit amount and the cut limit, and builds
 * the method rows. The checkbox listener, the amount-entry listener and calcaMoney all share
 * checkedPaymentBoxArray and each box's amount text, and setNoPayAmount recomputes the unpaid rest
 * after each change. On commit, checkPaymentOk writes the split into payRequestModel.payinfo; then
 * doPay or createSupplierOrder sends it, and a created order opens PaySuccessActivity.
 */
package com.tortarel.JustErp.app.stallssync;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.PricePwdCheckHelper;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.PaySuccessActivity;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.OrderDetailModel;
import com.tortarel.JustErp.app.stallssync.model.PayOrderModel;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class PaySsyncActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Arrow that expands or collapses the method rows; its selected state marks the expanded view,
     * and initView shows it only when a cached or client-specific method narrowed the list.
     */
    private ImageView expandImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ssync);

        // The activity needs both extras: payRequestModel is dereferenced throughout, and a null
        // billType simply skips the return branch below.
        payRequestModel = (PayRequestModel) getIntent().getSerializableExtra("requestModel");
        billType = (BillType) getIntent().getSerializableExtra("billType");

        // clientType stays "" unless given; "supplier" and "drp" turn the commit button into "完成",
        // which routes it to doPay instead of createSupplierOrder.
        if (getIntent().getStringExtra("clientType") != null) {
            clientType = getIntent().getStringExtra("clientType");
        }
        if (getIntent().getStringExtra("supplier_co_id") != null) {
            supplier_co_id = getIntent().getStringExtra("supplier_co_id");
        }
        // Returns arrive with a negative amount; stripping "-" makes the due amount positive, and
        // pay_amount is taken from the stripped amount so both match, e.g. "-80.00" becomes
        // "80.00" for both.
        if (billType == BillType.RETURN) {
            payRequestModel.payinfo.amount = payRequestModel.payinfo.amount.replace("-", "");
            payRequestModel.payinfo.pay_amount = payRequestModel.payinfo.amount.replace("-", "");
        }
        // Saved so checkPaymentOk can restore the second method and amount the caller sent
        // whenever only one method is chosen here.
        defaultPayment2 = payRequestModel.payinfo.payment2;
        defaultPayAmount2 = payRequestModel.payinfo.pay_amount2;
        // Must run before initView: it sets isSingleChoose, which the checkbox listener reads as
        // soon as initView checks the cached method, and it copies tempPrice into drp_price before
        // anything is sent.
        judgeHasFixPriceAndIsAllReturn();
        initView();
        // Both requests fill balance and relabel box 0 asynchronously; until one answers, balance
        // is "0", so any positive 赊账 amount fails checkPaymentOk.
        if (clientType.equalsIgnoreCase("supplier")) {
            getSupplierCreditAmount();
        } else {
            getDrpAmount();
        }

        initListener();

        // A negative due amount gets no cut; otherwise calcaMoney applies the automatic cut right
        // away, after the listeners in initView are attached so re-checking boxes refills their
        // amounts.
        if (edNeedPay.getText().toString().contains("-")) {
            molingLayout.setVisibility(View.GONE);
            molingText.setText("0.00");
        } else {
            calcaMoney();
        }

        // Keeps the cut row hidden and zeroed whenever the shown due amount turns negative.
        edNeedPay.addTextChangedListener(new FloatTextWatcher(50, 4) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                molingLayout.setVisibility(edNeedPay.getText().toString().contains("-") ? View.GONE : View.VISIBLE);

                if (edNeedPay.getText().toString().contains("-")) {
                    molingText.setText("0.00");
                }
            }
        });
        // Loads the maximum cut quietly in the background; commit calls it again with showDialog
        // true if it has not arrived.
        loadPriceRule(false);
    }

    /**
     * Request built by the previous screen; checkPaymentOk overwrites its payinfo fields and
     * createSupplierOrder sends a renamed copy of it.
     */
    private PayRequestModel payRequestModel;
    private String clientType = "";
    private String supplier_co_id = "";
    private TextView tvSupplierName, endAmountText;
    private TextView edNeedPay;
    private View layoutNeedPay;
    private TextView tvPrintModel;
    private EditText edExchange;
    private RadioGroup printCountGroup;
    private RadioGroup printJianmaCountGroup;
    private SlideSwitch switchPrint, swichJianmaPrint;
    private RelativeLayout layoutPrint;
    private MButton btnCommit;
    private boolean printeOrder;
    private View molingLayout;
    private TextView molingText;
    private boolean printJianma;
    private BillType billType;
    /**
     * null until loadPriceRule succeeds, "0" when the server sends nothing; the commit check
     * treats null as not loaded and any value not above zero as no limit.
     */
    private String maxCutAmount;
    private boolean isAllSkuRetun = true;
    /**
     * Set when any item's edited price differs from its sale price; commit then asks whether the
     * client keeps the new price.
     */
    private boolean hasFixPrice = false;
    private String imageUrl = "";
    private String defaultPayment2;
    private String defaultPayAmount2;

    /**
     * Binds the views and picks the initially checked method: the one last used with this client,
     * narrowed to the client's own list when one is saved, else box 0 with the whole amount.
     */
    private void initView() {
        expandImg = (ImageView)  findViewById(R.id.iv_arrow_expand);
        endAmountText = (TextView) findViewById(R.id.tv_end_amount);
        tvSupplierName = (TextView) findViewById(R.id.tv_supplier_name);
        if (payRequestModel != null) {
            tvSupplierName.setText(payRequestModel.drp_co_name);
        }

        molingLayout = findViewById(R.id.layout_moling);
        molingText = (TextView) findViewById(R.id.tv_moling);
        edNeedPay = (TextView) findViewById(R.id.ed_need_pay);
        layoutNeedPay = findViewById(R.id.layout_need_pay);
        layoutNeedPay.setOnClickListener(this);
        edExchange = (EditText) findViewById(R.id.ed_exchange);
        switchPrint = (SlideSwitch) findViewById(R.id.switch_print);
        swichJianmaPrint = (SlideSwitch) findViewById(R.id.switch_print_jianma);
        printCountGroup = (RadioGroup) findViewById(R.id.layout_print_count);
        layoutPrint = (RelativeLayout) findViewById(R.id.layout_print);
        btnCommit = (MButton) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);

        // Button text doubles as a mode flag: onClick compares it to "完成" to choose doPay over
        // createSupplierOrder.
        if (clientType.equalsIgnoreCase("supplier")) {
            initTitleLayout("付款");
            btnCommit.setText("完成");
        } else if (clientType.equalsIgnoreCase("drp")) {
            initTitleLayout("收款");
            btnCommit.setText("完成");
        } else {
            initTitleLayout("结算");
            btnCommit.setText("确认开单" + "(" + payRequestModel.totalQty + ")");
        }

        // The due amount goes through CurrencyUtil.div with "1" and scale 2, the same call used
        // wherever amounts are shown on this screen.
        edNeedPay.setText(CurrencyUtil.div(payRequestModel.payinfo.amount,"1",2));

        tvPrintModel = (TextView) findViewById(R.id.tv_print_model);
        findViewById(R.id.layout_print_model).setOnClickListener(this);
        printJianmaCountGroup = (RadioGroup) findViewById(R.id.layout_print_jianma_count);
        // printeOrder and printJianma are still false here, so both switches start off;
        // initListener later restores the saved states.
        switchPrint.setState(printeOrder, false);
        swichJianmaPrint.setState(printJianma, false);

        // Index order is fixed and shared by initPayment, setCurDrpPaymentSp and checkPaymentOk: 0
        // is the balance or 赊账 box, then 1 to 4 for the other methods.
        paymentBoxArray[0] = (CheckBox) findViewById(R.id.box_balance);
        paymentBoxArray[1] = (CheckBox) findViewById(R.id.box_zfb);
        paymentBoxArray[2] = (CheckBox) findViewById(R.id.box_wechart);
        paymentBoxArray[3] = (CheckBox) findViewById(R.id.box_cash);
        paymentBoxArray[4] = (CheckBox) findViewById(R.id.box_bank);

        payAmountTextArray[0] = (TextView) findViewById(R.id.tv_amount_balance);
        payAmountTextArray[1] = (TextView) findViewById(R.id.tv_amount_zfb);
        payAmountTextArray[2] = (TextView) findViewById(R.id.tv_amount_wechart);
        payAmountTextArray[3] = (TextView) findViewById(R.id.tv_amount_cash);
        payAmountTextArray[4] = (TextView) findViewById(R.id.tv_amount_bank);

        // A saved choice leaves box 0 unchecked here; with none, box 0 is checked before any
        // listener is attached, so it is not yet in checkedPaymentBoxArray.
        JSONObject curDrpPaymentObject = getCurDrpPaymentObject();
        if (curDrpPaymentObject != null) {
            lastCachePayment = curDrpPaymentObject.getString("payment");
        } else {
            paymentBoxArray[0].setChecked(true);
        }
        // A client's own methods (PaymentSetActivity, whose 余额 is the 赊账 box) are the only boxes offered: the
        // last one used when it is one of them, else the first of them.
        drpPayments = getCurDrpPaymentArrayObject();
        if (drpPayments != null && !drpPayments.contains(lastCachePayment.replace("赊账", "余额"))) {
            paymentBoxArray[0].setChecked(false);
            lastCachePayment = drpPayments.getString(0).replace("余额", "赊账");
        }

        // Listeners are attached before the cached box is checked, so checking it runs
        // onCheckedChangeListener, which adds it to the checked list and fills its amount with the
        // whole remainder.
        for (int i = 0; i < 5; i++) {
            paymentBoxArray[i].setOnCheckedChangeListener(onCheckedChangeListener);
            payAmountTextArray[i].setOnClickListener(listener);
            // Each box and its amount text point to each other through tags; every amount lookup
            // goes through box.getTag().
            paymentBoxArray[i].setTag(payAmountTextArray[i]);
            payAmountTextArray[i].setTag(paymentBoxArray[i]);
            // With a cached method, every row whose label does not contain it is hidden, so only
            // that method shows until the arrow expands the list.
            if (!StringUtil.isEmpty(lastCachePayment)) {
                if (!paymentBoxArray[i].getText().toString().contains(lastCachePayment)) {
                    ((View) paymentBoxArray[i].getParent()).setVisibility(View.GONE);
                } else {
                    paymentBoxArray[i].setChecked(true);
                }
            }
        }

        // Checking an already checked box fires no change event, so box 0 is added to the checked
        // list by hand here, and initPayment sets its amount to the full due amount.
        if (StringUtil.isEmpty(lastCachePayment)) {
            paymentBoxArray[0].setChecked(true);
            initPayment("赊账", 0);
            if (!checkedPaymentBoxArray.contains(paymentBoxArray[0])) {
                checkedPaymentBoxArray.add(paymentBoxArray[0]);
            }
        } else {
            // The arrow is shown only when rows were hidden above.
            expandImg.setVisibility(View.VISIBLE);
        }
        // Fills the unpaid rest and the end amount once the first method and its amount are set.
        setNoPayAmount();
    }

    /**
     * Maps a method name to its box and checks it; with index 0 it also puts the full due amount
     * in that box's amount text.
     */
    private void initPayment(String payment, int index) {
        if (!StringUtil.isEmpty(payment)) {
            CheckBox box = null;

            switch (payment) {
                case "余额支付":
                    box = paymentBoxArray[0];
                    break;

                case "赊账":
                    box = paymentBoxArray[0];
                    break;

                case "支付宝":
                    box = paymentBoxArray[1];
                    break;

                case "微信":
                    box = paymentBoxArray[2];
                    break;

                case "现金":
                    box = paymentBoxArray[3];
                    break;

                case "银行卡":
                    box = paymentBoxArray[4];
                    break;
            }

            box.setChecked(true);
            if (index == 0) {
                TextView payAmountText = (TextView) box.getTag();
                payAmountText.setText(CurrencyUtil.div(payRequestModel.payinfo.amount, "1", 2));
            }
        }
    }

    /**
     * Amount due after the cut, which is zero or negative: e.g. 128.50 with a cut of -0.50 gives
     * 128.00.
     */
    private String getNeedPayAmount() {
        return CurrencyUtil.addBigDecimal(edNeedPay.getText().toString(), molingText.getText().toString());
    }

    /**
     * Largest amount the given box may take, given what the other checked box already holds, so
     * the two amounts together never exceed the amount due after the cut.
     */
    private String getLeftPayAmount(CheckBox payMentCheckBox) {
        String totalAmount = getNeedPayAmount(); //应收金额
        String maxPayAmount = "0";
        // A checked box alone may take everything; paired, it takes what its partner leaves, e.g.
        // 100.00 due with the partner holding 60.00 gives 40.00.
        if (checkedPaymentBoxArray.contains(payMentCheckBox)) { //已经选定了，总共可选方法有两种
            if (checkedPaymentBoxArray.size() == 1) {
                maxPayAmount = totalAmount;
            } else {
                CheckBox box = payMentCheckBox == checkedPaymentBoxArray.get(1) ? checkedPaymentBoxArray.get(0) : checkedPaymentBoxArray.get(1);
                TextView tv = (TextView) box.getTag();
                maxPayAmount = CurrencyUtil.subtractBigDecimal(totalAmount, tv.getText().toString());
            }
        } else {
            // For a box about to be checked, the amount depends on which existing box will remain
            // checked after it is added.
            if (checkedPaymentBoxArray.size() == 0) {
                maxPayAmount = totalAmount;
            } else if (checkedPaymentBoxArray.size() == 1) {
                TextView tv = (TextView) checkedPaymentBoxArray.get(0).getTag();
                maxPayAmount = CurrencyUtil.subtractBigDecimal(totalAmount, tv.getText().toString());
            } else if (checkedPaymentBoxArray.size() == 2) {
                TextView t1 = (TextView) checkedPaymentBoxArray.get(0).getTag();
                TextView t2 = (TextView) checkedPaymentBoxArray.get(1).getTag();
                String p1 = t1.getText().toString();
                String p2 = t2.getText().toString();
                if (StringUtil.toFloat(p2) != 0 || StringUtil.toFloat(p1) == 0) {
                    maxPayAmount = CurrencyUtil.subtractBigDecimal(totalAmount, p2);
                } else {
                    maxPayAmount = CurrencyUtil.subtractBigDecimal(totalAmount, p1);
                }
            }
        }
        return maxPayAmount;
    }

    private CheckBox[] paymentBoxArray = new CheckBox[5];
    private TextView[] payAmountTextArray = new TextView[5];
    /**
     * Checked boxes in the order they were checked; index 0 is the oldest, the one dropped first,
     * and becomes payinfo.payment on commit.
     */
    private ArrayList<CheckBox> checkedPaymentBoxArray = new ArrayList<>();
    /**
     * Label of the method last used with this client, from the "drpPayment" setting; boxes whose
     * text contains it are checked at start.
     */
    String lastCachePayment = ""; //支付方式
    private JSONArray drpPayments;
    /**
     * Tapping a method's amount opens an input dialog, offering what that method can still take,
     * then balances the other checked method against the typed value.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final CheckBox payMentCheckBox = (CheckBox) view.getTag();
            String payment = payMentCheckBox.getText().toString();
            //剩余的支付金额
            final String maxPayAmount = getLeftPayAmount(payMentCheckBox);
            DialogWinow.showInput(PaySsyncActivity.this, null, DialogWinow.INPUT_TYPE.FLOAT, payment, maxPayAmount, new DialogWinow.OnInputCommitListener() {
                @Override
                public void onInputCommit(String content) {
                    TextView tv = (TextView) view;
                    // An empty entry takes the offered maximum; a typed one is formatted to two
                    // decimals and made negative when the due amount is negative.
                    if (StringUtil.isEmpty(content)) {
                        tv.setText(maxPayAmount);
                    } else {
                        tv.setText(CurrencyUtil.div(edNeedPay.getText().toString().contains("-") ? "-" + content : content, "1", 2));
                    }

                    if (!payMentCheckBox.isChecked()) { //选中的没有被选中
                        // When two are checked, this drops the second box if it holds zero while
                        // the first holds money, keeping the paying one; otherwise the checkbox
                        // listener drops the first, as getLeftPayAmount expected.
                        if (checkedPaymentBoxArray.size() == 2) { //先前已经设定了2个了，
                            TextView t1 = (TextView) checkedPaymentBoxArray.get(0).getTag();
                            TextView t2 = (TextView) checkedPaymentBoxArray.get(1).getTag();

                            String p1 = t1.getText().toString();
                            String p2 = t2.getText().toString();
                            if (StringUtil.toFloat(p2) == 0 && StringUtil.toFloat(p1) != 0) {
                                checkedPaymentBoxArray.get(1).setChecked(false);
                            }
                        }
                        // Tells the checkbox listener to skip filling this box, since the typed
                        // amount is already in its text.
                        fromInputCheck = true;
                        payMentCheckBox.setChecked(true);
                    }

                    // With two methods, the partner takes what is left: it is zeroed first, so an
                    // empty result leaves 0.00, then set to the amount due minus the typed amount.
                    if (checkedPaymentBoxArray.size() == 2) {
                        CheckBox box = checkedPaymentBoxArray.get(0);
                        if (box == payMentCheckBox) {
                            box = checkedPaymentBoxArray.get(1);
                        }
                        TextView t = (TextView) box.getTag();
                        t.setText("0.00");
                        String leftPayAmount = getLeftPayAmount(box);
                        if (!StringUtil.isEmpty(leftPayAmount)) {
                            t.setText(leftPayAmount);
                        }
                    }

                    setNoPayAmount();
                }
            });
        }
    };

    /**
     * Wires the cut row, the two mutually exclusive print switches, the print-count groups and the
     * expand arrow; switch and count choices are stored in mSp settings so the next payment starts
     * with them.
     */
    private void initListener() {

        molingLayout.setOnClickListener(this);
        switchPrint.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                mSp.addJustSetting("ssyncPrintOrder", "true");
                printeOrder = true;
                // Order printing and the other print type cannot both be on: opening one closes
                // the other.
                if (swichJianmaPrint.getState()) {
                    swichJianmaPrint.setState(false);
                }
                ((View) printCountGroup.getParent()).setVisibility(View.VISIBLE);
            }

            @Override
            public void close() {
                mSp.addJustSetting("ssyncPrintOrder", "false");
                printeOrder = false;
                ((View) printCountGroup.getParent()).setVisibility(View.GONE);
            }
        });

        swichJianmaPrint.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                mSp.addJustSetting("ssyncPrintJianma", "true");
                printJianma = true;
                if (switchPrint.getState()) {
                    switchPrint.setState(false);
                }
                ((View) printJianmaCountGroup.getParent()).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_print_model).setVisibility(View.VISIBLE);
            }

            @Override
            public void close() {
                mSp.addJustSetting("ssyncPrintJianma", "false");
                printJianma = false;
                ((View) printJianmaCountGroup.getParent()).setVisibility(View.GONE);
                findViewById(R.id.layout_print_model).setVisibility(View.GONE);
            }
        });
        // Restores the saved switch states after the listeners exist, so the count groups and
        // print-model row can follow them.
        switchPrint.setState(mSp.getJustSetting("ssyncPrintOrder").equals("true"), true);
        swichJianmaPrint.setState(mSp.getJustSetting("ssyncPrintJianma").equals("true"), true);

        printCountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Stores "1" for the first button and "2" for any other choice.
                mSp.addJustSetting("ssyncPrintCount", checkedId == R.id.btn_one ? "1" : "2");
            }
        });
        printJianmaCountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                mSp.addJustSetting(PrintHelper.PRINT_JIANMA_MODEL_COUNT, checkedId == R.id.btn_one_jianma ? "1" : "2");
            }
        });

        expandImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding shows every method (the client's own, when set). Collapsing hides only the unchecked ones.
                if (!expandImg.isSelected()) {
                    for (int i = 0; i < paymentBoxArray.length; i++) {
                        if (drpPayments == null || drpPayments.contains(i == 0 ? "余额" : paymentBoxArray[i].getText().toString()))
                            ((View) paymentBoxArray[i].getParent()).setVisibility(View.VISIBLE);
                    }
                    expandImg.setSelected(true);
                    expandImg.setRotation(180);
                } else {
                    for (int i = 0; i < paymentBoxArray.length; i++) {
                        if (!paymentBoxArray[i].isChecked()) {
                            ((View) paymentBoxArray[i].getParent()).setVisibility(View.GONE);
                        }
                    }
                    expandImg.setSelected(false);
                    expandImg.setRotation(0);
                }
            }
        });
    }

    /**
     * Client's credit amount as text; stays "0" until getDrpAmount or getSupplierCreditAmount
     * answers.
     */
    private String balance = "0";
    /**
     * True when any item has a negative quantity; the checkbox listener then keeps only one
     * method.
     */
    private boolean isSingleChoose = false;
    /**
     * Set by the amount dialog just before it checks a box, and cleared by the listener on its
     * next check event.
     */
    private boolean fromInputCheck = false;
    /**
     * Keeps at most two checked methods (one in single-choice mode), dropping the oldest when
     * another is checked, and moves the remaining amount to whichever box is still checked.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            if (isChecked) {

                // Removing the box from the list before unchecking it makes the nested unchecked
                // event skip the rebalance and only zero that box's amount.
                if (isSingleChoose) { //退货单只能选择一种
                    if (checkedPaymentBoxArray.size() >= 1) {
                        CheckBox removeBox = checkedPaymentBoxArray.remove(0);
                        removeBox.setChecked(false);
                    }
                } else { //只能选两种
                    if (checkedPaymentBoxArray.size() >= 2) {
                        CheckBox removeBox = checkedPaymentBoxArray.remove(0);
                        removeBox.setChecked(false);
                    }
                }
                // Added before the amount lookup, so the new box is seen as checked: alone it
                // takes the full due amount, paired it takes what its partner leaves.
                checkedPaymentBoxArray.add((CheckBox) compoundButton);
                TextView t = (TextView) compoundButton.getTag();
                String leftPayAmount = getLeftPayAmount((CheckBox) compoundButton);
                // The amount dialog has already set this box's text and calls setNoPayAmount
                // itself, so the listener stops here.
                if (fromInputCheck) {
                    fromInputCheck = false;
                    return;
                }
                if (!StringUtil.isEmpty(leftPayAmount)) {
                    t.setText(leftPayAmount);
                }

            } else {
                // When one method is left after an uncheck, it takes the whole remainder, e.g.
                // 70.00 and 30.00 over 100.00 becomes 100.00 on the one kept.
                if (checkedPaymentBoxArray.contains(compoundButton)) {
                    checkedPaymentBoxArray.remove(compoundButton);
                    if (checkedPaymentBoxArray.size() == 1) {
                        CheckBox box = checkedPaymentBoxArray.get(0);
                        TextView t = (TextView) box.getTag();
                        t.setText("0.00");
                        String leftPayAmount = getLeftPayAmount(box);
                        if (!StringUtil.isEmpty(leftPayAmount)) {
                            t.setText(leftPayAmount);
                        }
                    }
                }
                ((TextView) compoundButton.getTag()).setText("0.00");
            }

            setNoPayAmount();
        }
    };

    /**
     * Recomputes the unpaid rest as the due amount after the cut minus each checked box's amount,
     * e.g. 128.00 minus 100.00 shows 28.00; a negative rest means overpayment.
     */
    private void setNoPayAmount() {
        String noPayAmount = getNeedPayAmount();
        for (CheckBox box : checkedPaymentBoxArray) {
            TextView payAmountText = (TextView) box.getTag();
            String payAmount = payAmountText.getText().toString();
            noPayAmount = CurrencyUtil.subtractBigDecimal(noPayAmount, payAmount);
        }
        edExchange.setText(noPayAmount);
        // Shows the due amount after the cut; edExchange holds the rest, which checkPaymentOk
        // requires to be exactly zero.
        endAmountText.setText(CurrencyUtil.addBigDecimal(edNeedPay.getText().toString(), molingText.getText().toString()));
    }

    /**
     * Handles the commit button, the cut row and the print-model row.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_commit) {
            // checkPaymentOk has already written payinfo when it returns true; the cut and routing
            // checks below only decide whether and how to send it.
            if (checkPaymentOk()) {
                // The cut is compared by absolute value, and only when a positive maximum is
                // loaded; a maximum not loaded yet is loaded first.
                String cutAmount = molingText.getText().toString().replace("-", "");
                if (StringUtil.toFloat(cutAmount) != 0 && (maxCutAmount == null || StringUtil.toFloat(maxCutAmount) > 0)) {
                    if (StringUtil.isEmpty(maxCutAmount)) {
                        loadPriceRule(true);
                        return;
                    } else {
                        if (StringUtil.toFloat(cutAmount) > StringUtil.toFloat(maxCutAmount)) {
                            showToast("抹零金额不能超过最大抹零金额");
                            return;
                        }
                    }
                }
                // Supplier and client collection modes only record a payment; any other mode
                // creates the order.
                if (btnCommit.getText().toString().equalsIgnoreCase("完成")) {
                    doPay();
                } else {
                    // Walk-in customers skip the price prompt, and only this path disables the
                    // button, which a failed or out-of-stock reply enables again.
                    if ((BillingDataManager.getInstance().sankedrpModel != null &&
                            payRequestModel.drp_co_id.equals(BillingDataManager.getInstance().sankedrpModel.value)) ||
                            payRequestModel.drp_co_name.equals("贵客") || payRequestModel.drp_co_name.equals("散客")) {
                        btnCommit.setClickable(false);
                        createSupplierOrder();
                    } else if (hasFixPrice) {
                        // The first listener sends with isautosaverule false and the second with
                        // true; either way the order is created.
                        DialogWinow.showConfirm(PaySsyncActivity.this, "已修改商品价格，该分销商以后使用此价格开单", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                payRequestModel.isautosaverule = false;
                                createSupplierOrder();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                payRequestModel.isautosaverule = true;
                                createSupplierOrder();
                            }
                        });
                    } else {
                        createSupplierOrder();
                    }
                }

            }
        } else if (viewId == R.id.layout_moling) {
            // Opens the cut picker on the due amount; only the last 8 characters go to the picker,
            // and the leading part is kept to rebuild the full amount afterwards.
            final MoneyPopu moneyPopu = new MoneyPopu(PaySsyncActivity.this);
            String str = CurrencyUtil.div(edNeedPay.getText().toString(), "1", 2);
            String unSubStr = "";
            // E.g. "123456789.00" splits into "1234" and "56789.00".
            if (str.length() > 8) {
                unSubStr = str.substring(0, str.length() - 8);
                str = str.substring(str.length() - 8, str.length());
            }

            final String amountText = str;
            final String finalUnSubStr = unSubStr;
            moneyPopu.show(StringUtil.toDouble(amountText), new MoneyPopu.OnMoneyEditCommitListener() {
                @Override
                public void onCommit(double money) {
                    // Rebuilds the new total: "1234" plus "00000" is 123400000, plus a picked
                    // 56789 gives 123456789, and the cut is that minus the due amount, here -0.00.
                    String amountStr = money + "";
                    // A zero pick becomes "00000.00", a zero total, so the cut removes the whole
                    // due amount.
                    if (money == 0) {
                        amountStr = "00000.00";
                    }
                    if (!StringUtil.isEmpty(finalUnSubStr)) {
                        amountStr = CurrencyUtil.addBigDecimal(finalUnSubStr + "00000", money + "");
                    }
                    String sub = CurrencyUtil.subtractBigDecimal(amountStr, edNeedPay.getText().toString());
                    molingText.setText(sub);
                    // Every amount is zeroed, then the first checked method takes the whole
                    // remainder after the new cut.
                    for (CheckBox checkBox : paymentBoxArray) {
                        ((TextView) checkBox.getTag()).setText("0.00");
                    }

                    if (checkedPaymentBoxArray.size() > 0) {
                        TextView payAmountText = (TextView) (checkedPaymentBoxArray.get(0).getTag());
                        payAmountText.setText(getLeftPayAmount((CheckBox) checkedPaymentBoxArray.get(0)));
                    }
                    setNoPayAmount();

                }
            });
            moneyPopu.setOnSkuEditCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { //这里弹框提示自定义金额
                    moneyPopu.dismiss();
                    // Custom cut: the typed value is capped at the due amount and stored negative,
                    // e.g. 0.80 on 99.80 gives -0.80, and 120 on 99.80 gives -99.80.
                    DialogWinow.showInput(PaySsyncActivity.this, null,
                            DialogWinow.INPUT_TYPE.FLOAT, "自定义抹零金额", "请输入自定义抹零金额", new DialogWinow.OnInputCommitListener() {
                                @Override
                                public void onInputCommit(String content) {
                                    if (!StringUtil.isEmpty(content)) {
                                        if (StringUtil.toFloat(content) > StringUtil.toFloat(edNeedPay.getText().toString())) {
                                            molingText.setText("-" + edNeedPay.getText().toString());
                                        } else {
                                            molingText.setText("-" + content);
                                        }
                                        for (CheckBox checkBox : paymentBoxArray) {
                                            ((TextView) checkBox.getTag()).setText("0.00");
                                        }
                                        if (checkedPaymentBoxArray.size() > 0) {
                                            TextView payAmountText = (TextView) (checkedPaymentBoxArray.get(0).getTag());
                                            payAmountText.setText(getLeftPayAmount((CheckBox) checkedPaymentBoxArray.get(0)));
                                        }
                                        setNoPayAmount();
                                    }
                                }
                            });
                }
            });
        } else if (viewId == R.id.layout_print_model) {
            // Opens the printer list for the second print type.
            new PrintHelper(this, PrintTypeEnum.JIANMA).getPrintListPrint(null);
        }
    }

    /**
     * Applies the automatic cut from MoneyPopu.CacalMoney to the last 8 characters of the due
     * amount, and reassigns method amounts only if the rounded value differs.
     */
    private void calcaMoney() {
        String str = edNeedPay.getText().toString();
        String unSubStr = "";
        // Same split as the cut picker: "123456789.00" leaves "56789.00" for rounding and "1234"
        // to add back as 123400000.
        if (str.length() > 8) {

            unSubStr = str.substring(0, str.length() - 8);
            str = str.substring(str.length() - 8, str.length());
        }
        double money = MoneyPopu.CacalMoney(PaySsyncActivity.this, StringUtil.toFloat(str));
        if (money != StringUtil.toFloat(str)) { //数值发生了改变
            // Rounding to zero with no leading part cuts the whole amount, so the cut equals minus the amount due.
            if (money == 0 && StringUtil.isEmpty(unSubStr)) {
                molingText.setText("-" + edNeedPay.getText().toString());
            } else {
                String endMoney = money + "";
                if (!StringUtil.isEmpty(unSubStr)) {
                    endMoney = CurrencyUtil.addBigDecimal(unSubStr + "00000", money + "");
                }
                String sub = CurrencyUtil.subtractBigDecimal(endMoney, edNeedPay.getText().toString());
                molingText.setText(sub);
            }

            // Copying the list is needed because unchecking and rechecking mutate
            // checkedPaymentBoxArray through the listener.
            if (checkedPaymentBoxArray.size() > 0) {
                ArrayList<CheckBox> boxes = new ArrayList<>();
                for (CheckBox box : checkedPaymentBoxArray) {
                    boxes.add(box);
                }
                // Unchecking all, then checking in the old order, puts the new due amount on the
                // first method and leaves the second with what remains, 0.00.
                for (CheckBox box : boxes) {
                    box.setChecked(false);
                }
                for (CheckBox box : boxes) {
                    box.setChecked(true);
                }

            }
        }
    }

    /**
     * 检查支付方式
     */
    private boolean checkPaymentOk() {
        // Returns false with a toast on the first failed rule: no method, 赊账 amount above balance,
        // or an unpaid rest that is not exactly zero.
        if (checkedPaymentBoxArray.isEmpty()) {
            showToast("请选择支付方式");
            return false;
        } else {
            // Box 0 is the 赊账 method; its amount must fit the fetched balance, e.g. 300 against a
            // balance of "200" is refused.
            if (checkedPaymentBoxArray.contains(paymentBoxArray[0])) {
                TextView yueText = (TextView) paymentBoxArray[0].getTag();
                String yuePayAmount = yueText.getText().toString();
                if (StringUtil.toFloat(yuePayAmount) > StringUtil.toFloat(balance)) {
                    showToast("赊账额度不足");
                    return false;
                }
            }

            String leftPayAmount = edExchange.getText().toString(); //剩余支付金额
            if (StringUtil.toFloat(leftPayAmount) > 0) {
                showToast("还有" + leftPayAmount + "未付款");
                return false;
            } else if (StringUtil.toFloat(leftPayAmount) < 0) {
                showToast("多付款" + leftPayAmount.replace("-", ""));
                return false;
            } else {
                //你选择的支付方式  payment
                if (checkedPaymentBoxArray.size() > 0) {
                    // The oldest checked method becomes payment, the other payment2; any 赊账 label,
                    // including its balance suffix, is sent as "余额支付".
                    payRequestModel.payinfo.payment = checkedPaymentBoxArray.get(0).getText().toString();
                    TextView payAmountText = (TextView) (checkedPaymentBoxArray.get(0).getTag());
                    payRequestModel.payinfo.pay_amount = payAmountText.getText().toString();
                    if (payRequestModel.payinfo.payment.contains("赊账")) {
                        payRequestModel.payinfo.payment = "余额支付";
                    }
                }
                if (checkedPaymentBoxArray.size() == 2) {
                    payRequestModel.payinfo.payment2 = checkedPaymentBoxArray.get(1).getText().toString();
                    TextView payAmountText = (TextView) (checkedPaymentBoxArray.get(1).getTag());
                    payRequestModel.payinfo.pay_amount2 = payAmountText.getText().toString();
                    if (payRequestModel.payinfo.payment2.contains("赊账")) {
                        payRequestModel.payinfo.payment2 = "余额支付";
                    }
                } else {
                    // With one method, payment2 and pay_amount2 go back to the values the request
                    // arrived with.
                    payRequestModel.payinfo.payment2 = defaultPayment2;
                    payRequestModel.payinfo.pay_amount2 = defaultPayAmount2;
                }
                // pamount is the original amount minus both paid amounts, so a cut shows up here,
                // e.g. 128.50 minus 128.00 minus 0 gives 0.50.
                payRequestModel.payinfo.pamount = CurrencyUtil.subtractBigDecimal(payRequestModel.payinfo.amount, payRequestModel.payinfo.pay_amount);
                payRequestModel.payinfo.pamount = CurrencyUtil.subtractBigDecimal(payRequestModel.payinfo.pamount, payRequestModel.payinfo.pay_amount2);
            }
        }
        return true;
    }

    /**
     * Single pass over the items that prepares prices and sets hasFixPrice, isAllSkuRetun,
     * isSingleChoose and imageUrl.
     */
    private void judgeHasFixPriceAndIsAllReturn() {
        List<DrpSkusModel.SkusBean> iteminfo = payRequestModel.iteminfo;
        for (DrpSkusModel.SkusBean sku : iteminfo) {
            // The price shown and edited on the previous screen becomes the price sent.
            sku.drp_price = sku.tempPrice;

            if (StringUtil.toFloat(sku.sale_price) != StringUtil.toFloat(sku.tempPrice)) {
                hasFixPrice = true;
            }

            // Quantities are text; a "-" marks a returned line, so one such line limits payment to
            // one method.
            if (!sku.checked_qty.contains("-")) {
                isAllSkuRetun = false;
            } else {
                isSingleChoose = true;
            }
            // The first item with a picture supplies the image for the success screen.
            if (StringUtil.isEmpty(imageUrl) && !StringUtil.isEmpty(sku.pic)) {
                imageUrl = sku.pic;
            }
        }
    }

    /**
     * "drpPayment" is a JSON object keyed by client id, each value holding the last "payment"
     * label; null when nothing is saved for this client.
     */
    private JSONObject getCurDrpPaymentObject() {
        JSONObject object = null;
        String payment = mSp.getJustSetting("drpPayment");
        if (!StringUtil.isEmpty(payment)) {
            JSONObject parsed = JSONObject.parseObject(payment);
            if (parsed.containsKey(payRequestModel.drp_co_id)) {
                object = parsed.getJSONObject(payRequestModel.drp_co_id);
            }
        }
        return object;
    }

    /**
     * "drpPayments" is a JSON object keyed by client id, each value an array of the methods
     * allowed for that client; null when none is saved.
     */
    private JSONArray getCurDrpPaymentArrayObject() {
        JSONArray array = null;
        String payment = mSp.getJustSetting("drpPayments");
        if (!StringUtil.isEmpty(payment)) {
            JSONObject object = JSONObject.parseObject(payment);
            if (object.containsKey(payRequestModel.drp_co_id)) {
                array = object.getJSONArray(payRequestModel.drp_co_id);
            }
        }
        return array;
    }

    /**
     * Read-modify-write of the "drpPayment" setting, so other clients' saved methods are kept and
     * only this client's entry is replaced.
     */
    private void setCurDrpPaymentSp() {
        String payment = mSp.getJustSetting("drpPayment");
        JSONObject object = null;
        if (!StringUtil.isEmpty(payment)) {
            object = JSONObject.parseObject(payment);
        }
        if (object == null) {
            object = new JSONObject();
        }

        JSONObject paymentObject = new JSONObject();
        CheckBox checkBox;
        // Stores the first checked box in index order, not in check order, so box 0 wins whenever
        // it is checked.
        for (int i = 0; i < paymentBoxArray.length; i++) {
            checkBox = paymentBoxArray[i];
            if (checkBox.isChecked()) {
                String p = checkBox.getText().toString();
                // The 赊账 label carries the live balance, so only "赊账" is stored to keep the
                // contains match in initView working.
                if (p.contains("赊账")) {
                    p = "赊账";
                }
                paymentObject.put("payment", p);
                break;
            }
        }

        object.put(payRequestModel.drp_co_id, paymentObject);
        mSp.addJustSetting("drpPayment", object.toJSONString());
    }

    /**
     * Sends the order through CreateSupplierOrder and, when the reply carries an order or
     * after-sale id, saves the method used, returns RESULT_OK and opens PaySuccessActivity.
     */
    public void createSupplierOrder() {
        // The JSON round trip makes a separate copy, so the method renames below reach only the
        // server while payRequestModel passed to the success screen keeps the screen labels.
        PayRequestModel model = JSON.parseObject(JSON.toJSONString(payRequestModel), PayRequestModel.class);
        if (!StringUtil.isEmpty(model.payinfo.payment)) {
            model.payinfo.payment = model.payinfo.payment.replace("银行卡", "银行转账").replace("微信", "微信支付").replace("现金", "现金支付");
        }
        if (!StringUtil.isEmpty(model.payinfo.payment2)) {
            model.payinfo.payment2 = model.payinfo.payment2.replace("银行卡", "银行转账").replace("微信", "微信支付").replace("现金", "现金支付");
        }
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSONString(model));
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "CreateSupplierOrder", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                BillingDataManager.getInstance().clearSearchData = true;
                PricePwdCheckHelper.getInstance().clear();
                // The switch state at reply time decides printing on the success screen.
                printeOrder = switchPrint.getState();
                PayOrderModel jsonObject = JSON.parseObject((String) response, PayOrderModel.class);
                // Stock shortage ends here: the button is enabled again and the shortage list is
                // shown, with backslashes stripped from its JSON.
                if (jsonObject.outstock != null && jsonObject.outstock.size() > 0) {
                    btnCommit.setClickable(true);
                    DialogJst.showError(mBaseActivity, "包含库存不足的商品：\n" + JSON.toJSONString(jsonObject.outstock).replace("\\", ""), ErrorInfoUtil.LEVEL_WARN);
                } else {
                    if (!StringUtil.isEmpty(jsonObject.order_id) || !StringUtil.isEmpty(jsonObject.as_id)) {
                        setCurDrpPaymentSp();
                        setResult(Activity.RESULT_OK); //下单成功，返回一个RESULT_OK
                        Intent intent = new Intent(PaySsyncActivity.this, PaySuccessActivity.class);
                        intent.putExtra("payRequestModel", payRequestModel);
                        intent.putExtra("imageUrl", imageUrl);
                        intent.putExtra("printeOrder", printeOrder);
                        intent.putExtra("printJianma", printJianma);
                        // A sale id opens a sale print; an io_id opens a return print with as_id;
                        // an as_id alone needs the detail request below before the screen can
                        // open.
                        if (!StringUtil.isEmpty(jsonObject.order_id)) {
                            intent.putExtra("id", jsonObject.order_id);
                            intent.putExtra("printTypeEnum", PrintTypeEnum.SALE);
                            startActivity(intent);
                        } else if (!StringUtil.isEmpty(jsonObject.io_id)) {
                            intent.putExtra("id", jsonObject.io_id);
                            intent.putExtra("as_id", jsonObject.as_id);
                            intent.putExtra("printTypeEnum", PrintTypeEnum.RETURN);
                            startActivity(intent);
                        } else if (StringUtil.isEmpty(jsonObject.io_id) && StringUtil.isEmpty(jsonObject.order_id) && !StringUtil.isEmpty(jsonObject.as_id)) {
                            getOrderDetail(jsonObject.as_id, intent);
                        }
                        // The activity finishes right after starting the success screen or the
                        // detail request.
                        PaySsyncActivity.this.finish();

                        showToast("结算成功");
                        btnCommit.setText("结算成功");
                        btnCommit.setAlpha(0.4f);
                    }
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                btnCommit.setClickable(true);
                DialogWinow.showError(PaySsyncActivity.this, msg);
            }
        });
    }

    /**
     * Fetches the after-sale record for the given id and opens the prepared success screen only
     * when it carries an io_id; a failure opens nothing.
     */
    public void getOrderDetail(String orderId, final Intent intent) {
        List<Object> list = new ArrayList<>();
        list.add(orderId);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "LoadAfterSale", list, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel itemModelList, String msg) {
                if (itemModelList != null && !StringUtil.isEmpty(itemModelList.io_id)) {
                    intent.putExtra("id", itemModelList.io_id);
                    intent.putExtra("as_id", itemModelList.as_id);
                    intent.putExtra("printTypeEnum", PrintTypeEnum.RETURN);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private String msgStr;

    /**
     * A printer connection failure ends printing and offers the closing dialog.
     */
    @Override
    protected void onConnectFail(int index) {
        super.onConnectFail(index);
        showPaySuccessDialog();
    }

    /**
     * Stops the print service, then shows a tip whose confirm returns RESULT_OK and closes with a
     * slide-out animation.
     */
    private void showPaySuccessDialog() {
        ServicesBlueThPrint.setFinish();
        DialogWinow.showTipConfirm(this, msgStr, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK); //下单成功，返回一个RESULT_OK
                PaySsyncActivity.this.finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inputBtn belongs to the base activity and is always hidden on this screen.
        inputBtn.setVisibility(View.GONE);
    }

    /**
     * Fetches the client's credit amount and shows it in box 0's label with the bracketed part
     * highlighted; a failure leaves balance at "0".
     */
    private void getDrpAmount() {
        List<Object> list = new ArrayList<>();
        list.add(payRequestModel.drp_co_id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "GetDrpAmount", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, String msg) {
                // Only a reply holding "drp_amount" changes balance; any other keeps the previous
                // value.
                if (response.containsKey("drp_amount")) {
                    balance = response.getString("drp_amount");
                    paymentBoxArray[0].setText("赊账" + "(" + balance + ")");
                    StringUtil.setSignedTxtSpan(paymentBoxArray[0], 0, Color.parseColor("#FC8629"), 0, "(" + balance + ")");
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Same as getDrpAmount but for a supplier, through SupplieAmount; the same "drp_amount" key
     * holds the amount.
     */
    private void getSupplierCreditAmount() {
        List<Object> list = new ArrayList<>();
        list.add(payRequestModel.drp_co_id);
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "SupplieAmount", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, String msg) {
                if (response.containsKey("drp_amount")) {
                    balance = response.getString("drp_amount");
                    paymentBoxArray[0].setText("赊账" + "(" + balance + ")");
                    StringUtil.setSignedTxtSpan(paymentBoxArray[0], 0, Color.parseColor("#FC8629"), 0, "(" + balance + ")");
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Records a payment with SaveDrpPay for a supplier or client; only the first method and the
     * full amount are sent, and success shows a toast while the screen stays open.
     */
    private void doPay() {
        JSONObject object = new JSONObject();
        if (clientType.equalsIgnoreCase("supplier")) {
            object.put("supplier_co_id", supplier_co_id);
        } else {
            object.put("drp_co_id", payRequestModel.drp_co_id);
        }
        object.put("outer_pay_id", "");
        object.put("buyer_account", "");
        object.put("pay_date", "");
        object.put("payment", payRequestModel.payinfo.payment);
        object.put("amount", payRequestModel.payinfo.amount);
        object.put("remark", payRequestModel.remark);
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSONString(object));
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SaveDrpPay", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                showToast("收款成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(PaySsyncActivity.this, msg);
            }
        });
    }

    /**
     * Loads the maximum cut into maxCutAmount; when called from commit it clicks the commit button
     * again once the value arrives.
     */
    private void loadPriceRule(final boolean showDialog) {
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadPriceRule", list, showDialog, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                if (!StringUtil.isEmpty(result)) {
                    // Parsing, then calling toString, then parsing again accepts both a JSON
                    // object and a JSON string holding one; a missing "maxamount" leaves "", which
                    // the commit check reads as no limit.
                    JSONObject passwordMaxamunt = JSONObject.parseObject(JSONObject.parse(result).toString());
                    maxCutAmount = StringUtil.getString(passwordMaxamunt, "maxamount", "");

                } else {
                    maxCutAmount = "0";
                }
                if (showDialog) {
                    btnCommit.callOnClick();
                }
            }

            // On failure maxCutAmount keeps its value, so a commit with a cut asks for it again.
            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(PaySsyncActivity.this, msg);
            }
        });
    }

}
