/*
 * Shows a purchase report for one supplier. The list holds purchase or return records, depending
 * on the header's radio group, and the header shows totals for the date range. onCreate reads the
 * request model and key from the intent. It then builds the list and its header, and starts two
 * independent requests: one for the first page of records and one for the totals. Paging state
 * lives in requestModel.page_index, which is shared by the load-more listener, the tab switch and
 * the response handlers. requestSeq lets only the newest record request update the list.
 */
package com.tortarel.JustErp.app.stallssync.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.ReportPurchaserDetialAdapter;
import com.tortarel.JustErp.app.stallssync.model.PurchaseReportModel;
import com.tortarel.JustErp.app.stallssync.model.PurchaseReportRequestModel;
import com.tortarel.JustErp.app.stallssync.model.SaleFlowOfPurchaseModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Report detail screen; the title is the supplier name carried in the request model.
 */
public class ReportOfPurchaserDetailActivity extends MainBaseActivity {

    private View headerView;
    protected RecyclerView mRecyclerView;
    private ReportPurchaserDetialAdapter mAdapter;


    private TextView saleAmountText;//进货额
    private TextView returnAmountText;//退货额
    private TextView tip1Text;//进货额|退货额

    private TextView goodsSaleCountText;//商品进货数量
    private TextView orderSaleCountText;//订单进货数量

    private TextView tip2Text;//商品进货数量|商品退货数量

    private TextView goodsReturnCountText;//商品退货数量
    private TextView orderReturnCountText;//订单退货数量

    private TextView tip3Text;//订单进货数量|订单退货数量

    private RadioGroup mRadioGroup;

    private String key;
    private PurchaseReportRequestModel requestModel;
    /**
     * Counter for record requests; each LoadPurchase call takes the next value so older responses
     * can recognise they are stale.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        isShowInputBtn = false;
        // Both extras are expected: requestModel is dereferenced right away for the title, and key
        // is sent with the totals request.
        requestModel = (PurchaseReportRequestModel) getIntent().getSerializableExtra("requestModel");
        key = getIntent().getStringExtra("key");
        initTitleLayout(requestModel.supplierName);
        initRecycleView();
        // Must run after initRecycleView, which inflates headerView, and before LoadPurchase,
        // which reads the checked button from mRadioGroup set here.
        initHeaderView();
        LoadPurchase();
        getSaleFlow();
    }

    private void initRecycleView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter = new ReportPurchaserDetialAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Keeps the header visible when the list is empty, so the totals and tab buttons stay
        // reachable.
        mAdapter.setHeaderAndEmpty(true);
        headerView = getLayoutInflater().inflate(R.layout.layout_report_detial_top, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.addHeaderView(headerView);
        mAdapter.setEmptyView(R.layout.layout_empty);
        ((TextView) headerView.findViewById(R.id.btn_sale)).setText("采");
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances to the next page before loading; LoadPurchase's failure path steps it
                // back so a retry asks for the same page.
                requestModel.page_index++;
                LoadPurchase();
            }
        }, mRecyclerView);
    }

    private void initHeaderView() {
        saleAmountText = headerView.findViewById(R.id.tv_amount_sale);
        returnAmountText = headerView.findViewById(R.id.tv_amount_return);
        goodsSaleCountText = headerView.findViewById(R.id.tv_count_goods_sale);
        orderSaleCountText = headerView.findViewById(R.id.tv_count_order_sale);
        goodsReturnCountText = headerView.findViewById(R.id.tv_count_goods_return);
        orderReturnCountText = headerView.findViewById(R.id.tv_count_order_return);
        tip1Text = headerView.findViewById(R.id.tv_tip1);
        tip2Text = headerView.findViewById(R.id.tv_tip2);
        tip3Text = headerView.findViewById(R.id.tv_tip3);
        tip1Text.setText("采购金额");
        tip2Text.setText("采购数量(件)");
        tip3Text.setText("采购单数(单)");
        mRadioGroup = headerView.findViewById(R.id.group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A tab switch restarts paging at page 1 so the new list replaces the old one, and
                // the adapter is told whether it now shows returns.
                requestModel.page_index = 1;
                mAdapter.setReturn(i != R.id.btn_sale);
                LoadPurchase();
            }
        });
    }

    /**
     * Puts the totals into the header; an empty value shows "0", and a non-empty return amount is
     * shown negated with a leading "- ".
     */
    private void fillData(SaleFlowOfPurchaseModel model) {
        saleAmountText.setText(StringUtil.isEmpty(model.amount) ? "0" : CurrencyUtil.getCurrencyFormat(model.amount));
        returnAmountText.setText(StringUtil.isEmpty(model.returnamount) ? "0" : "- " + CurrencyUtil.getCurrencyFormat(model.returnamount));
        goodsSaleCountText.setText(StringUtil.isEmpty(model.purchaseqty) ? "0" : model.purchaseqty);
        orderSaleCountText.setText(StringUtil.isEmpty(model.purchasenum) ? "0" : model.purchasenum);
        goodsReturnCountText.setText(StringUtil.isEmpty(model.returnqty) ? "0" : model.returnqty);
        orderReturnCountText.setText(StringUtil.isEmpty(model.returnnum) ? "0" : model.returnnum);
    }


    /**
     * Loads one page of records. The page comes from requestModel and the server method from the
     * checked tab: the purchase button selects LoadPurchase and any other button selects
     * LoadPurchaseOut.
     */
    private void LoadPurchase() {
        int id = mRadioGroup.getCheckedRadioButtonId();
        String method = "";
        if (id == R.id.btn_sale) {
            method = "LoadPurchase";
        } else {
            method = "LoadPurchaseOut";
        }
        List<Object> list = new ArrayList<>();
        list.add(JSONObject.toJSONString(requestModel));
        // Tags this request. If the user switches tabs while page 2 is loading, that response
        // carries seq 3 while requestSeq is 4, so it is ignored and cannot mix into the new list.
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", method, list, new RequestCallBack<List<PurchaseReportModel>>() {
            @Override
            public void onSuccess(List<PurchaseReportModel> purchaseOrderModels, String message) {
                if (seq != requestSeq) {
                    return;
                }
                // A short page, for example 7 rows with page_size 20, means no more data, so
                // load-more is switched off.
                if (purchaseOrderModels.size() < requestModel.page_size) {
                    mAdapter.loadMoreEnd();
                }
                if (requestModel.page_index == 1) {
                    mAdapter.setNewData(purchaseOrderModels);
                } else {
                    // pos is the row count before appending. With 20 rows and one header, item 20
                    // (the old last row) is refreshed along with the new rows.
                    int pos = mAdapter.getData().size();
                    mAdapter.addData(purchaseOrderModels);
                    mAdapter.notifyItemChanged(pos - 1 + mAdapter.getHeaderLayoutCount());
                    // A full page may have more after it, so the load-more footer is reset for the
                    // next scroll.
                    if (purchaseOrderModels.size() >= requestModel.page_size)
                        mAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                if (seq != requestSeq) {
                    return;
                }
                DialogJst.sendShowMessage(ReportOfPurchaserDetailActivity.this, message, null);
                // Only load-more failures undo the page step; a failed first page just shows the
                // message.
                if (requestModel.page_index > 1) {
                    mAdapter.loadMoreFail();
                    requestModel.page_index--;
                }
            }
        });
    }

    /**
     * Requests the header totals with the report's begin and end dates plus the key extra, and
     * fills the header on success. It is not guarded by requestSeq, as it runs once per screen.
     */
    private void getSaleFlow() {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("begin_date", requestModel.begin_date);
        object.put("end_date", requestModel.end_date);
        list.add(object.toJSONString());
        list.add(key);
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "PurchaseReport", list, false, new RequestCallBack<SaleFlowOfPurchaseModel>() {
            @Override
            public void onSuccess(SaleFlowOfPurchaseModel saleReportModel, String message) {
                fillData(saleReportModel);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                DialogWinow.showTip(ReportOfPurchaserDetailActivity.this, message);
            }
        });
    }
}
