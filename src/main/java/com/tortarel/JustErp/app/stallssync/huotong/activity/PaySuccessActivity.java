/*
 * Shows the result screen after an order is submitted. It reads the order id, print type and
 * PayRequestModel from the launching Intent, fills in buyer, amount, quantity and payment, and
 * prints at once when the Intent asks for it. All printing goes through one PrintHelper built for
 * the print type: a long press on the print button opens its printer list, and closing that popup
 * rebuilds the printer tip from settings. For SALE orders it loads the order detail to show l_id,
 * and the share icon fetches a share URL before doShare builds the WeChat webpage share. The
 * callbacks fill shareUrl, l_id, drpName and order_date, and doShare reads them.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.OrderDetailModel;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;
import com.tortarel.JustErp.app.stallssync.model.PrintMachineModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private MButton btnHistory;
    private MButton btnNext;
    private MButton btnPrint;
    private TextView tvBuyer;
    private TextView tvAmount;
    private TextView tvPayment;
    private TextView tipText;
    private WechatShareManager mShareManager;
    PrintHelper printHelper;
    /**
     * Set only for RETURN prints, from the as_id extra. When it is non-empty it replaces id_2 as
     * the shown order id, and it is also the printed id when blue printing is on.
     */
    String as_id;
    private String drpName;
    private String order_date;
    /**
     * Filled by getShareUrl. doShare sends nothing while it is empty.
     */
    String shareUrl;
    /**
     * Filled by getOrderDetail. While it is still empty, getShareUrl reloads the detail so the
     * share text can carry it.
     */
    private String l_id;
    private TextView lIdText;
    private TextView lIdStrText;
    private JSONArray printRequestBodys;

    private ImageView top_right_btn3;
    private View shareImg;

    /**
     * initView must run before initData, because initData's reflashInfo writes to tipText, which
     * initView finds. mShareManager is created before initData, so it exists before any share can
     * be triggered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        initView();
        initTitleLayout("打印");
        mShareManager = new WechatShareManager(this);
        initData();
    }

    private void initView() {
        tvBuyer = (TextView)findViewById(R.id.tv_buyer);
        tvAmount = (TextView)findViewById(R.id.tv_amount);
        tvPayment = (TextView)findViewById(R.id.tv_payment);

        btnPrint = (MButton)findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(this);

        btnHistory = (MButton)findViewById(R.id.btn_history);
        btnHistory.setOnClickListener(this);

        btnNext = (MButton)findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        tipText = (TextView)findViewById(R.id.tv_tip);
        top_right_btn3 =(ImageView)findViewById(R.id.top_right_btn3);
        // A long press opens the printer list instead of printing. Returning true consumes the
        // press, so the normal click that would print does not also fire.
        btnPrint.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getPrintList();
                return true;
            }
        });
    }

    /**
     * Posts the distributor value from BillingDataManager and id_2, packed as one JSON string, to
     * GetShareUrl. If the URL is non-empty and l_id is known, it shares at once. If l_id is still
     * empty, it reloads the order detail with doDare true, so the share happens from that
     * callback. An empty URL only shows a toast.
     */
    private void getShareUrl(){
        JSONObject json = new JSONObject();
        json.put("drpCoId", BillingDataManager.getInstance().getDrpModel().value);
        json.put("oId", id_2);

        ArrayList<Object> params = new ArrayList<>();
        params.add(json.toJSONString());

        JustRequestUtil.post(this,"/app/scm/SC/StoreSc.aspx","GetShareUrl", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                shareUrl = StringUtil.getString(data,"data","");
                if(!StringUtil.isEmpty(shareUrl)){
                    if(StringUtil.isEmpty(l_id)){
                        getOrderDetail(id_2,true);
                    }else{
                        doShare(drpName,l_id,order_date);
                    }
                }else{
                    showToast("获取链接失败");
                }
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                DialogWinow.showError(PaySuccessActivity.this,msg);
            }
        });
    }

    /**
     * Passed through to the shared webpage as its image.
     */
    private String imageUrl;
    private PrintTypeEnum printTypeEnum = PrintTypeEnum.SALE;
    private PayRequestModel payRequestModel;
    /**
     * The empty default is overwritten in initData by the id extra, which is null when the Intent
     * has none.
     */
    private String id_2 = "";
    /**
     * The order of blocks matters. printHelper must exist before reflashInfo reads its settings
     * keys. The totalAmount block runs after the PayRequestModel block, so when both are present
     * the Intent's totalQty, user and totalAmount win and the payment rows are hidden.
     */
    private void initData() {
        Intent it = getIntent();
        id_2 = it.getStringExtra("id");
        imageUrl = it.getStringExtra("imageUrl");
        printTypeEnum = (PrintTypeEnum) it.getSerializableExtra("printTypeEnum");
        payRequestModel  = (PayRequestModel) it.getSerializableExtra("payRequestModel");
        printHelper = new PrintHelper(this,printTypeEnum);
        // The tip is rebuilt each time the PrintHelper popup closes, since the stored printer or
        // copy count may have changed while it was open.
        printHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                reflashInfo();
            }
        });
        reflashInfo();

        setText(R.id.tv_orderid,id_2);
        if(printTypeEnum == PrintTypeEnum.RETURN){
            as_id = it.getStringExtra("as_id");
            if(!StringUtil.isEmpty(as_id)){
                setText(R.id.tv_orderid,as_id);
            }
        }

        if(payRequestModel != null){
            tvBuyer.setText(payRequestModel.drp_co_name);

            String total = CurrencyUtil.addBigDecimal(payRequestModel.payinfo.pay_amount,payRequestModel.payinfo.pay_amount2);

            // For PURCHASE_IN the amount is masked as *** unless BillingDataManager's
            // showCostPrice allows cost prices to be shown.
            if(printTypeEnum == PrintTypeEnum.PURCHASE_IN && !BillingDataManager.getInstance().showCostPrice ){
                tvAmount.setText("***");
            }else{
                tvAmount.setText(CurrencyUtil.getCurrencyFormat(total));
            }

            tvPayment.setText(payRequestModel.payinfo.payment + "   " + payRequestModel.payinfo.payment2);
            setText(R.id.tv_qty, payRequestModel.totalQty);
        }
        String totalAmount = it.getStringExtra("totalAmount");
        String totalQty = it.getStringExtra("totalQty");
        String user = it.getStringExtra("user");
        // A non-empty totalAmount extra overrides quantity, buyer and amount with the Intent's
        // plain values. Both payment views are then hidden.
        if(!StringUtil.isEmpty(totalAmount)){
            setText(R.id.tv_qty, totalQty);
            setText(R.id.tv_buyer, user);

            if(printTypeEnum == PrintTypeEnum.PURCHASE_IN && !BillingDataManager.getInstance().showCostPrice ){
                tvAmount.setText("***");
            }else{
                tvAmount.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
            }
            findViewById(R.id.tv_payment).setVisibility(View.GONE);
            findViewById(R.id.tv_payment_str).setVisibility(View.GONE);
        }

        if(printTypeEnum == PrintTypeEnum.PURCHASE_IN){
            setText(R.id.tv_order_title,"进货入库单提交成功");
        }else if(printTypeEnum == PrintTypeEnum.PURCAASE_OUT){
            setText(R.id.tv_order_title,"进货退仓单提交成功");
        }else if(printTypeEnum == PrintTypeEnum.SALE){
            // Only SALE orders get the share icon. They also get an early detail load with doDare
            // false, which fills l_id without sharing.
            shareImg = findViewById(R.id.iv_share);
            shareImg.setVisibility(View.VISIBLE);
            shareImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getShareUrl();
                }
            });
            getOrderDetail(id_2,false);
        }

        lIdStrText = (TextView)findViewById(R.id.tv_l_id_str);
        lIdText = (TextView)findViewById(R.id.tv_l_id);
        // 打印订单 or 打印拣码 switched on at checkout prints at once.
        if(it.getBooleanExtra("printeOrder",false)){
            printOrder();
        }else if(it.getBooleanExtra("printJianma",false)){
            // Each SKU's checked_qty is sent as qty to a separate PrintHelper of type JIANMA. This
            // branch reads payRequestModel.iteminfo, so it needs the caller to have passed a
            // PayRequestModel.
            JSONArray skus = new JSONArray();
            for(DrpSkusModel.SkusBean sku : payRequestModel.iteminfo){
                JSONObject object = new JSONObject();
                object.put("sku_id", sku.sku_id);
                object.put("qty", sku.checked_qty);
                skus.add(object);
            }
            new PrintHelper(this,PrintTypeEnum.JIANMA).printSkus(skus);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_print) {
            printOrder();
        } else if (id == R.id.btn_history) {
            // History stores the current print type in BillingDataManager's showOrderPageEnum
            // before finishing. Next only finishes.
            BillingDataManager.getInstance().showOrderPageEnum = printTypeEnum;
            finish();
        } else if (id == R.id.btn_next) {
            finish();
        }

    }

    private int printIndex = 0;
    private void printOrder() {

        // With the isBluePrint setting on and a non-empty as_id, as_id is printed. In every other
        // case id_2 is printed.
        boolean isBluePrint = mSp.getJustSettingBoolean("isBluePrint",false);

        printHelper.print(isBluePrint && !StringUtil.isEmpty(as_id) ? as_id : id_2);
    }

    private void getPrintList() {
        printHelper.getPrintListPrint(null);
    }

    /**
     * Builds the printer tip from a PrintMachineModel stored as JSON under the helper's key, plus
     * a copy count stored under its count key. With no stored printer, only the long-press hint is
     * shown. For example, a printer named P with no stored count gives copys "1", so the tip reads
     * 目前 P/1份 followed by the hint.
     */
    private void reflashInfo() {
        String spValue = mSp.getJustSetting(printHelper.getSpKey());
        String text = "*注：长按重新设置打印机";
        if(!StringUtil.isEmpty(spValue)){
            PrintMachineModel model =  JSON.parseObject(spValue,PrintMachineModel.class);
            String copys = mSp.getJustSetting(printHelper.getSpCountKey());
            if(StringUtil.isEmpty(copys)){
                copys="1";
            }

            text = "目前 "+model.name + "/"+copys+"份" + "   " + text;
        }

        tipText.setText(text);
    }


    /**
     * Loads the order to fill l_id, order_date and drpName and reveal the l_id row. When doDare is
     * true it then shares with the fetched values, and a null model changes nothing. On failure it
     * shows the error and still calls doShare with empty strings. That call sends only if shareUrl
     * is already set, and it uses the PayRequestModel buyer name and an empty date.
     */
    public void getOrderDetail(String oId,final boolean doDare) {
        List<Object> parameters = new ArrayList<>();
        parameters.add(oId);

        JustRequestUtil.post(this, "/mobile/service/order/order.aspx", "GetScOrderDetail", parameters, new RequestCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel orderDetailModel, String msg) {
                if(orderDetailModel != null){
                    l_id = orderDetailModel.l_id;
                    order_date = orderDetailModel.order_date;

                    lIdStrText.setVisibility(View.VISIBLE);
                    lIdText.setVisibility(View.VISIBLE);

                    lIdText.setText(l_id);

                    drpName = orderDetailModel.drp_co_name;
                    if(doDare){
                        doShare(orderDetailModel.drp_co_name,orderDetailModel.l_id,orderDetailModel.order_date);
                    }

                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                DialogWinow.showError(PaySuccessActivity.this,strMsg);

                doShare("","","");

            }
        });
    }

    /**
     * The share text always starts with the order id. Only with a PayRequestModel does it add
     * either the l_id line or, when l_id is empty, the formatted sum of both pay amounts, followed
     * by the date line. The title uses drp, falling back to the PayRequestModel buyer name when
     * drp is empty.
     */
    private void doShare(String drp,String l_id,String order_date){
        String tip = "";


        tip+= "订单号：" + id_2 + "\n";

        if(payRequestModel != null){
            String total = CurrencyUtil.addBigDecimal(payRequestModel.payinfo.pay_amount,payRequestModel.payinfo.pay_amount2);

            if(StringUtil.isEmpty(l_id)){
                tip+= "总金额：" + CurrencyUtil.getCurrencyFormat(total) + "\n";
            }else{
                tip+= "取件码：" + l_id + "\n";
            }

            tip+= "日期：" + order_date;
        }

        String drp_name  = drp;

        if(StringUtil.isEmpty(drp_name) && payRequestModel != null){
            drp_name = payRequestModel.drp_co_name;
        }

        if(!StringUtil.isEmpty(shareUrl)){
            WechatShareManager.ShareContentWebpage mshareWeb = (WechatShareManager.ShareContentWebpage)mShareManager.getShareContentWebpag(drp_name+"的订单分享",tip,shareUrl,imageUrl);
            mShareManager.shareByWebchat(mshareWeb, 0);
        }
    }
}
