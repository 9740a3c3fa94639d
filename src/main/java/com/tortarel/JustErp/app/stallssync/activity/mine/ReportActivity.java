/*
 * Builds a sales or purchase report screen, depending on whether MainActivity.type is BUYER or
 * SUPPLIER: summary figures, a bar chart of amounts over time, and a list grouped either by
 * counterpart (left tab) or by staff member (right tab). A date range picked from the quick
 * buttons or the two-step picker is written into the shared requestModel, and loadData then sends
 * two requests in parallel: getChart, plus either getSaleFlow or getSalesmanReport. Each callback
 * bumps loadingIndex, and the second one to finish closes the loading dialog and ends the
 * pull-to-refresh. The role also chooses the endpoints, the request parameters, the model fields
 * read and the labels shown.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.ReportDetailActivity;
import com.tortarel.JustErp.app.stallssync.activity.ReportOfPurchaserDetailActivity;
import com.tortarel.JustErp.app.stallssync.adpter.ReportAdapter;
import com.tortarel.JustErp.app.stallssync.model.ChartModel;
import com.tortarel.JustErp.app.stallssync.model.PurchaseReportRequestModel;
import com.tortarel.JustErp.app.stallssync.model.SaleFlowModel;
import com.tortarel.JustErp.app.stallssync.model.SaleReportModel;
import com.tortarel.JustErp.app.stallssync.model.SaleReportRequestModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.nineoldandroids.view.ViewHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表页面
 */
public class ReportActivity extends MainBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Summary text views inside the list header; fillData writes them, and which ones are filled
     * depends on the role.
     */
    private TextView saleAmountText;
    private TextView returnAmountText;
    private TextView goodsSaleCountText;
    private TextView orderSaleCountText;
    private TextView goodsReturnCountText;
    private TextView orderReturnCountText;
    private TextView shezhangAmountText;
    private TextView xianjieAmountText;
    private TextView dateSelectorText;
    private TextView profitAmountText;
    private TextView profitrateText;
    private View headerView;
    private TextView typeText;

    /**
     * Selected range as "yyyy-MM-dd" strings; onDateSelect copies them into requestModel, and the
     * chart code reads them directly.
     */
    private String startDate;
    private String endDate;
    private TimeSelector timeSelector;

    private RadioGroup group;
    private BarChart mBarChart;
    private BarData mBarData;
    /**
     * Pattern used for every date string passed to DateUtil here; the date comparisons in
     * getChartStartDate rely on all dates using this same format.
     */
    public String FORMAT = "yyyy-MM-dd";

    private ImageView expandImg;
    private View msgLayout;
    /**
     * Tracks whether the detail block is expanded; the expand icon is rotated 180 degrees while it
     * is.
     */
    private boolean isMsgLayoutVisible = false;
    private ReportAdapter mAdapter;
    /**
     * Counts finished network callbacks in the current load; the chart plus one list request makes
     * two, and reaching 2 stops the loading UI and resets the count to 0.
     */
    private int loadingIndex = 0;
    /**
     * Shared filter (dates, shops, status) serialized into the list requests and partly copied
     * into the chart request and the detail screens.
     */
    private SaleReportRequestModel requestModel;

    /**
     * 商家管理界面左侧，供应商，商家管理右侧，采购员，分销端，企业端数据
     */
    private RadioGroup radioGroup;
    private TextView tip1Text, tip2Text, tip3Text;
    private RadioButton leftRadioButton, rightRadioButton;
    protected RecyclerView mRecyclerView;
    SmartRefreshLayout refreshLayout;
    /**
     * When true, loadData skips the blocking loading dialog because the refresh header already
     * shows progress; loadData clears it straight after reading it.
     */
    boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
    }

    /**
     * Builds the request model and the views, then triggers the first load; the header must exist
     * before switchRole, because switchRole does nothing while leftRadioButton is null.
     */
    private void initView() {
        initTitleLayout("账单");
        requestModel = SaleReportRequestModel.getDefault2();
        // The saved shop setting restricts the report to that shop unless it is empty or "-1"; a
        // value such as "12" is added to shop_ids, while a non-numeric value throws inside the try
        // and is skipped.
        String shop = new JustSP(this).getJustSetting("u_shop");
        if (!StringUtil.isEmpty(shop) && !shop.equals("-1")) {
            try {
                // only numeric shop ids are added
                Integer.valueOf(shop);
                requestModel.shop_ids.add(shop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshlayout);
        // Pull-to-refresh reloads the same range; setting isRefreshing first keeps the loading
        // dialog from stacking on the refresh header.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                isRefreshing = true;
                loadData();
            }
        });
        initRecycleView();
        initHeaderView();

        /**
         * 动态设置角色
         */
        switchRole();

        // mBarData is only assigned in the chart callback, so it is still null on a fresh start
        // and this load goes without the dialog.
        if (mBarData == null) {
            isRefreshing = true;
            loadData();
        }
    }

    /**
     * Sets up the adapter with the header view holding the date controls, the chart and the
     * summary, so all of these scroll with the list; setHeaderAndEmpty keeps the header visible
     * when the list is empty.
     */
    private void initRecycleView() {
        mRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        mAdapter = new ReportAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setHeaderAndEmpty(true);
        headerView = getLayoutInflater().inflate(R.layout.layout_report_top, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.addHeaderView(headerView);
        tip1Text = (TextView) headerView.findViewById(R.id.tv_tip1);
        tip2Text = (TextView) headerView.findViewById(R.id.tv_tip2);
        tip3Text = (TextView) headerView.findViewById(R.id.tv_tip3);
        mAdapter.setEmptyView(R.layout.layout_empty);

        // Opens the detail screen for the tapped row; which screen opens and which extras it gets
        // depend on the role and the active tab, and each branch passes the identity of the tapped
        // group.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Buyers go to the purchaser detail screen and suppliers to the general report
                // detail screen.
                Intent intent = new Intent(ReportActivity.this, MainActivity.type == Type.BUYER
                        ? ReportOfPurchaserDetailActivity.class : ReportDetailActivity.class);
                // position indexes the adapter's data list, which does not contain the header.
                List<SaleFlowModel> list = mAdapter.getData();
                SaleFlowModel model = list.get(position);
                // The left tab groups by counterpart, so sellType is false and the extras identify
                // a supplier (buyer role) or a distributor (supplier role).
                if (radioGroup.getCheckedRadioButtonId() == R.id.btn_dis) {
                    intent.putExtra("sellType", false);
                    switch (MainActivity.type) {
                        case BUYER:
                            // Buyers get a fresh purchase request model that carries over only the
                            // date range plus the tapped supplier's id and name, not the shop or
                            // status filters.
                            PurchaseReportRequestModel purchaseRequestModel = new PurchaseReportRequestModel();
                            purchaseRequestModel.begin_date = requestModel.begin_date;
                            purchaseRequestModel.end_date = requestModel.end_date;
                            purchaseRequestModel.supplier = model.salename_id;
                            purchaseRequestModel.supplierName = model.salename;
                            intent.putExtra("requestModel", purchaseRequestModel);
                            intent.putExtra("key",  "seller");
                            break;
                        case SUPPLIER:
                            intent.putExtra("drp_co_id", model.drp_co_id);
                            intent.putExtra("drp_co_name", model.drp_co_name);
                            intent.putExtra("requestModel", requestModel);
                            break;
                    }
                } else {
                    intent.putExtra("sellType", true);
                    switch (MainActivity.type) {
                        case BUYER:
                            return;
                        case SUPPLIER:
                            intent.putExtra("creator", model.creator);
                            intent.putExtra("creator_name", model.creator_name);
                            intent.putExtra("requestModel", requestModel);
                            break;
                    }
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up the header widgets, starts the range at today, and wires the quick-range group, the
     * custom date picker, the expand toggle and the tab group.
     */
    private void initHeaderView() {
        dateSelectorText = (TextView) headerView.findViewById(R.id.tv_date_selector);
        leftRadioButton = (RadioButton) headerView.findViewById(R.id.btn_dis);
        rightRadioButton = (RadioButton) headerView.findViewById(R.id.btn_seller);

        startDate = DateUtil.getNextDay(FORMAT, 0);
        endDate = DateUtil.getNextDay(FORMAT, 0);
        dateSelectorText.setText(startDate + " ~ " + endDate);

        shezhangAmountText = (TextView) headerView.findViewById(R.id.tv_shezhang);
        xianjieAmountText = (TextView) headerView.findViewById(R.id.tv_xianjie);
        saleAmountText = (TextView) headerView.findViewById(R.id.tv_amount_sale);
        returnAmountText = (TextView) headerView.findViewById(R.id.tv_amount_return);
        goodsSaleCountText = (TextView) headerView.findViewById(R.id.tv_count_goods_sale);
        orderSaleCountText = (TextView) headerView.findViewById(R.id.tv_count_order_sale);
        goodsReturnCountText = (TextView) headerView.findViewById(R.id.tv_count_goods_return);
        orderReturnCountText = (TextView) headerView.findViewById(R.id.tv_count_order_return);
        profitAmountText = (TextView) headerView.findViewById(R.id.tv_profitamount);
        profitrateText = (TextView) headerView.findViewById(R.id.tv_profitrat);

        group = (RadioGroup) headerView.findViewById(R.id.group);
        // Checking today before attaching the listener sets the initial state without firing
        // onCheckedChanged and its extra load.
        group.check(R.id.btn_today);
        group.setOnCheckedChangeListener(this);

        mBarChart = (BarChart) headerView.findViewById(R.id.barChart);

        headerView.findViewById(R.id.layout_date_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap always restarts the picker at the start date; the handler in
                // showTimeSelector then moves on to the end date.
                isStartDateClick = true;
                showTimeSelector();
            }
        });

        expandImg = (ImageView) headerView.findViewById(R.id.iv_expand);
        msgLayout = headerView.findViewById(R.id.layout_msg);
        expandImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMsgLayoutVisible = !isMsgLayoutVisible;
                msgLayout.setVisibility(!isMsgLayoutVisible ? View.GONE : View.VISIBLE);
                ViewHelper.setRotation(expandImg, isMsgLayoutVisible ? 180 : 0);
            }
        });

        radioGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);
        typeText = (TextView) headerView.findViewById(R.id.tv_type);

        // Switching tabs reloads only the list, not the chart, with the current requestModel.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                loadingIndex = 0;
                if (checkedId == R.id.btn_dis) {
                    getSaleFlow();
                } else {
                    getSalesmanReport();
                }
            }
        });
        // Called after the listener is attached, so selecting the left tab for the first time also
        // fires a sale-flow request.
        radioGroup.check(R.id.btn_dis);

        // Buyer reports have no profit or cash/credit figures, so those header sections are
        // hidden.
        if (MainActivity.type == Type.BUYER) {
            headerView.findViewById(R.id.layout_profit).setVisibility(View.GONE);
            headerView.findViewById(R.id.layout_amount).setVisibility(View.GONE);
        }
    }

    /**
     * Copies the summary totals into the header; each empty field shows "0", amounts go through
     * CurrencyUtil, and return amounts get a "- " prefix. Buyers use the purchase and return
     * fields, suppliers the sale, refund, credit, cash and profit fields, and any other role
     * leaves the header unchanged.
     */
    private void fillData(SaleReportModel model) {
        switch (MainActivity.type) {
            case BUYER:
                saleAmountText.setText(!StringUtil.isEmpty(model.amount) ? CurrencyUtil.getCurrencyFormat(
                        model.amount) : "0");
                returnAmountText.setText(!StringUtil.isEmpty(model.returnamount) ? "- " + CurrencyUtil.getCurrencyFormat(model.returnamount) : "0");
                goodsSaleCountText.setText(!StringUtil.isEmpty(model.purchaseqty) ? model.purchaseqty
                        : "0");
                orderSaleCountText.setText(!StringUtil.isEmpty(
                        model.purchasenum) ? model.purchasenum : "0");
                goodsReturnCountText.setText(!StringUtil.isEmpty(model.returnqty) ? model.returnqty
                        : "0");
                orderReturnCountText.setText(
                        !StringUtil.isEmpty(model.returnnum) ? model.returnnum : "0");
                break;
            case SUPPLIER:
                shezhangAmountText.setText(!StringUtil.isEmpty(model.creditamount) ? CurrencyUtil.getCurrencyFormat(
                                model.creditamount) : "0");
                xianjieAmountText.setText(!StringUtil.isEmpty(model.cashamount) ? CurrencyUtil.getCurrencyFormat(
                        model.cashamount) : "0");
                saleAmountText.setText(!StringUtil.isEmpty(model.saleamount) ? CurrencyUtil.getCurrencyFormat(
                        model.saleamount) : "0");
                returnAmountText.setText(!StringUtil.isEmpty(model.refundamount) ? "- " + CurrencyUtil.getCurrencyFormat(model.refundamount) : "0");
                goodsSaleCountText.setText((!StringUtil.isEmpty(
                        model.saleqty) ? model.saleqty : "0"));
                orderSaleCountText.setText(!StringUtil.isEmpty(
                        model.salenum) ? model.salenum : "0");
                goodsReturnCountText.setText(!StringUtil.isEmpty(
                        model.refundqty) ? model.refundqty : "0");
                orderReturnCountText.setText(!StringUtil.isEmpty(model.refundnum) ? model.refundnum
                        : "0");
                // A profit rate is multiplied by 100 and shown with a percent sign, so a value of
                // "0.25" displays as 25 followed by " %".
                profitrateText.setText(!StringUtil.isEmpty(model.profitrate) ? CurrencyUtil.multiplyBigDecimal(model.profitrate, "100") + " %" : "0");
                profitAmountText.setText(!StringUtil.isEmpty(model.profitamount) ? CurrencyUtil.div(model.profitamount, "1", 2) : "0");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck after a custom range reports an id of -1, so findViewById returns null and
        // the method returns without reloading; the isChecked test also ignores a button that is
        // being unchecked.
        RadioButton btn = (RadioButton) findViewById(checkedId);
        if (btn == null || !btn.isChecked())
            return;
        if (checkedId == R.id.btn_today) {
            // 今天
            startDate = DateUtil.getNextDay(FORMAT, 0);
            endDate = DateUtil.getNextDay(FORMAT, 0);
            onDateSelect();
        } else if (checkedId == R.id.btn_yesterday) {
            startDate = DateUtil.getNextDay(FORMAT, -1);
            endDate = DateUtil.getNextDay(FORMAT, -1);
            onDateSelect();
        } else if (checkedId == R.id.btn_curweek) {
            // 本周
            startDate = DateUtil.getNextDay(FORMAT, -6);
            endDate = DateUtil.getNextDay(FORMAT, 0);
            onDateSelect();
        }
    }

    /**
     * True while the picker is asking for the start date and false while it asks for the end date;
     * the picker handler and showTimeSelector both switch on it.
     */
    boolean isStartDateClick;

    /**
     * Shows the shared picker, which is created on first use, titled and seeded with the current
     * start or end date depending on isStartDateClick.
     */
    private void showTimeSelector() {
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    // The first pick stores the start date right away, flips the flag, and reopens
                    // the picker for the end date.
                    if (isStartDateClick) {
                        isStartDateClick = false;
                        startDate = time;
                        showTimeSelector();
                        showToast("请选择结束时间");
                    } else {
                        // An end date is accepted only when compareDate approves it against the
                        // start; then the range is applied and the quick-range selection is
                        // cleared, because the range no longer matches a button.
                        if (DateUtil.compareDate(time, startDate)) {
                            endDate = time;
                            timeSelector.dismiss();
                            onDateSelect();
                            group.clearCheck();
                        } else {
                            showToast("结束时间不能早于开始时间");
                        }
                    }
                }
            }, "");
        }
        if (isStartDateClick) {
            timeSelector.setTitle("开始时间");
            timeSelector.show(startDate, false);
        } else {
            timeSelector.setTitle("结束时间");
            timeSelector.show(endDate, false);
        }
    }

    /**
     * Single place where a new range takes effect: update the header label, copy the dates into
     * requestModel, and reload.
     */
    private void onDateSelect() {
        dateSelectorText.setText(startDate + " ~ " + endDate);
        requestModel.begin_date = startDate;
        requestModel.end_date = endDate;
        loadData();
    }

    /**
     * Resets the completion counter, shows the dialog unless a pull-to-refresh is running, then
     * starts the chart request and the list request for the active tab; both callbacks count
     * toward loadingIndex.
     */
    private void loadData() {
        loadingIndex = 0;
        if (!isRefreshing) {
            DialogJst.startLoading(this);
        }
        isRefreshing = false;
        getChart();
        if (radioGroup.getCheckedRadioButtonId() == R.id.btn_dis) {
            getSaleFlow();
        } else {
            getSalesmanReport();
        }
    }

    /**
     * Loads the summary and the per-counterpart list. Buyers call PurchaseReport with "seller" as
     * a second parameter and suppliers call SaleReport; any other role posts with an empty url and
     * method.
     */
    private void getSaleFlow() {
        List<Object> params = new ArrayList<>();
        String moth = "";
        String url = "";
        params.add(JSONObject.toJSONString(requestModel));
        switch (MainActivity.type) {
            case BUYER:
                url = "/app/scm/SC/StoreSc.aspx";
                moth = "PurchaseReport";
                params.add("seller");
                break;
            case SUPPLIER:
                url = "/app/storefront/bill/sale_new.aspx";
                moth = "SaleReport";
                break;
        }
        JustRequestUtil.post(this, url, moth,
                params,
                false, new RequestCallBack<SaleReportModel>() {
                    @Override
                    public void onSuccess(SaleReportModel model, String s) {
                        // TYPE 0 selects the adapter's counterpart layout, and it is set before
                        // new data arrives so the rows bind with it.
                        fillData(model);
                        mAdapter.setTYPE(0);
                        switch (MainActivity.type) {
                            case BUYER:
                                typeText.setText("供应商");
                                // For buyers, rows with an empty or "0" purchase_qty are collected
                                // first and removed afterwards, because removing while iterating
                                // would throw ConcurrentModificationException.
                                if (model.datas != null) {
                                    ArrayList<SaleFlowModel> toDeletes = new ArrayList<>();
                                    for (SaleFlowModel tmp : model.datas) {
                                        if (StringUtil.isEmpty(tmp.purchase_qty) || tmp.purchase_qty.equals("0")) {
                                            toDeletes.add(tmp);
                                        }
                                    }
                                    model.datas.removeAll(toDeletes);
                                }
                                break;
                            case SUPPLIER:
                                typeText.setText("分销商");
                                break;
                        }
                        // A null datas leaves the previous rows on screen instead of clearing the
                        // list.
                        if (model.datas != null) {
                            mAdapter.setNewData(model.datas);
                        }
                        loadingIndex++;
                        if (loadingIndex == 2) {
                            DialogJst.stopLoading();
                            refreshLayout.finishRefresh();
                            loadingIndex = 0;
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // A failure still counts toward loadingIndex, so the dialog closes once
                        // the chart request also finishes.
                        loadingIndex++;
                        DialogWinow.showTip(ReportActivity.this, s);
                        if (loadingIndex == 2) {
                            DialogJst.stopLoading();
                            refreshLayout.finishRefresh();
                            loadingIndex = 0;
                        }
                    }
                });
    }

    /**
     * Same flow as getSaleFlow but grouped by staff member: buyers send "purchaser_name" as the
     * grouping key and suppliers call SalesmanReport; the adapter switches to TYPE 1.
     */
    private void getSalesmanReport() {
        List<Object> params = new ArrayList<>();
        String moth = "";
        String url = "";
        params.add(JSONObject.toJSONString(requestModel));
        switch (MainActivity.type) {
            case BUYER:
                url = "/app/scm/SC/StoreSc.aspx";
                moth = "PurchaseReport";
                params.add("purchaser_name");
                break;
            case SUPPLIER:
                url = "/app/storefront/bill/sale_new.aspx";
                moth = "SalesmanReport";
                break;
        }

        JustRequestUtil.post(this, url, moth,
                params,
                false, new RequestCallBack<SaleReportModel>() {
                    @Override
                    public void onSuccess(SaleReportModel model, String s) {
                        fillData(model);
                        switch (MainActivity.type) {
                            case BUYER:
                                typeText.setText("采购员");
                                if (model.datas != null) {
                                    ArrayList<SaleFlowModel> toDeletes = new ArrayList<>();
                                    for (SaleFlowModel tmp : model.datas) {
                                        if (StringUtil.isEmpty(tmp.purchase_qty) || tmp.purchase_qty.equals("0")) {
                                            toDeletes.add(tmp);
                                        }
                                    }
                                    model.datas.removeAll(toDeletes);
                                }
                                break;
                            case SUPPLIER:
                                typeText.setText("开单员");
                                break;
                        }
                        mAdapter.setTYPE(1);
                        // Unlike getSaleFlow, datas is passed even when null.
                        mAdapter.setNewData(model.datas);
                        loadingIndex++;
                        if (loadingIndex == 2) {
                            DialogJst.stopLoading();
                            refreshLayout.finishRefresh();
                            loadingIndex = 0;
                        }
                    }

                    @Override public void onFailure(int i, String s) {
                        loadingIndex++;
                        DialogWinow.showError(ReportActivity.this, s);
                        if (loadingIndex == 2) {
                            DialogJst.stopLoading();
                            refreshLayout.finishRefresh();
                            loadingIndex = 0;
                        }
                    }
                });
    }

    /**
     * Widens a single-day range so the chart shows three days: a range starting today starts two
     * days back, one starting yesterday starts three days back, and any other start date is kept
     * as is.
     */
    private String getChartStartDate() {
        String startDate2 = startDate;
        if (startDate.equals(DateUtil.getNextDay(FORMAT, 0))) {
            startDate2 = DateUtil.getNextDay(FORMAT, -2);
        }
        if (startDate.equals(DateUtil.getNextDay(FORMAT, -1))) {
            startDate2 = DateUtil.getNextDay(FORMAT, -3);
        }
        return startDate2;
    }

    /**
     * Requests chart series for the widened range. Buyers filter on supplier_confirm "WaitReceive"
     * with LoadPurchaseRpt; suppliers pass the status and shop filters from requestModel with
     * LoadRpt.
     */
    private void getChart() {
        List<Object> params = new ArrayList<>();
        JSONObject params1 = new JSONObject();
        params1.put("begin_date", getChartStartDate());
        params1.put("end_date", endDate);
        String mothed = "";
        switch (MainActivity.type) {
            case BUYER:
                params1.put("supplier_confirm", "WaitReceive");
                mothed = "LoadPurchaseRpt";
                break;
            case SUPPLIER:
                params1.put("statuss", requestModel.status);
                params1.put("shopids", requestModel.shop_ids);
                mothed = "LoadRpt";
                break;
        }
        params.add(params1.toJSONString());
        JustRequestUtil.post(this, "/mobile/h5/pos/storefront/report/report.aspx", mothed,
                params,
                false,
                new RequestCallBack<ChartModel>() {
                    @Override
                    public void onSuccess(ChartModel model, String s) {
                        // The chart is rebuilt and redrawn on every success; mBarData also tells
                        // initView whether any chart has loaded.
                        loadingIndex++;
                        mBarData = getBarData(model);
                        showBarChart(mBarChart, mBarData);
                        if (loadingIndex == 2) {
                            DialogJst.stopLoading();
                            refreshLayout.finishRefresh();
                            loadingIndex = 0;
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        loadingIndex++;
                        // On failure the refresh header ends at once, even if the list request is
                        // still running.
                        refreshLayout.finishRefresh();
                        DialogWinow.showError(ReportActivity.this, s);
                        if (loadingIndex == 2) {
                            DialogJst.stopLoading();
                            loadingIndex = 0;
                        }
                    }
                });
    }

    /**
     * initialize the barchart.
     */
    private void showBarChart(BarChart barChart, BarData barData) {

        // Applies styling, data, axis formatters and the marker; it is called on every chart load,
        // so all settings are reapplied each time.
        barChart.setDrawBorders(false);

        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);

        barChart.setDrawGridBackground(false);
        barChart.setGridBackgroundColor(0x70FFFFFF);

        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);

        // Scaling is off, so the chart can be dragged but not zoomed.
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);

        barChart.setDrawBarShadow(false);

        barChart.setData(barData);

        Legend mLegend = barChart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(6f);
        // The legend stays but its text is transparent, which hides the empty data-set label.
        mLegend.setTextColor(Color.TRANSPARENT);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setDrawGridLines(false);

        // Turns a bar index into a label. In day mode the index is offset from today: if the chart
        // start is 3 days from now by getDiscrepantDays, index 0 gives an offset of -2 and index 2
        // gives 0 (today), shown as MM-dd. In month mode it takes the entry at that index from the
        // month list.
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Recomputed for each label with the same rule as getBarData, so the labels match
                // the bars for the same range.
                boolean isDayChartMode = (DateUtil.getDiscrepantDays(getChartStartDate(), endDate) <= 31);
                String value2 = "0";
                if (isDayChartMode) {
                    value2 = DateUtil.getNextDay("MM-dd",
                            (int) (value - DateUtil.getDiscrepantDays(getChartStartDate(),
                                    DateUtil.getNowTime(FORMAT)) + 1));
                } else {
                    List<String> dateRangeList;
                    try {
                        dateRangeList = DateUtil.getMonthBetween(startDate, endDate);
                        // If the month list cannot be built or the index is out of range, the
                        // label stays "0".
                        value2 = dateRangeList.get((int) value);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return value2;
            }
        });

        // Uses the field mBarChart rather than the barChart parameter; they refer to the same
        // chart at the only call site.
        YAxis mRAxis = mBarChart.getAxisRight();
        mRAxis.setEnabled(false);

        YAxis mLAxis = mBarChart.getAxisLeft();

        mLAxis.setTextColor(Color.parseColor("#999999"));
        mLAxis.setDrawAxisLine(true);
        mLAxis.setDrawGridLines(false);
        // The minimum is pinned at zero so the bars start from the axis even when every amount is
        // zero.
        mLAxis.setAxisMinimum(0);

        barChart.animateX(500);

        // A new marker is attached on each redraw; it shows the tapped bar's amount.
        XYMarkerView mv = new XYMarkerView(this, null);
        mv.setChartView(mBarChart);
        mBarChart.setMarker(mv);

    }

    /**
     * Popup shown over a highlighted bar, inflated from layout_marker, with the entry's Y value
     * formatted as currency.
     */
    public class XYMarkerView extends MarkerView {
        private IAxisValueFormatter xAxisValueFormatter;
        private TextView tvContent;
        private DecimalFormat format;

        public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
            super(context, R.layout.layout_marker);
            this.xAxisValueFormatter = xAxisValueFormatter;
            tvContent = (TextView) findViewById(R.id.tv_content);
            format = new DecimalFormat("###.0");
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            tvContent.setText(CurrencyUtil.getCurrencyFormat(e.getY() + ""));
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifts the popup left by half its width and up by its full height, so it sits
            // centered above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }

    }

    /**
     * Turns the chart response into one bar per day (when the widened range spans 31 days or fewer
     * by getDiscrepantDays) or one per month; a day or month missing from the response gives a
     * zero bar, and the role decides between purchase_amount and sale_amount.
     */
    private BarData getBarData(ChartModel model) {
        int diffDays = DateUtil.getDiscrepantDays(getChartStartDate(), endDate);
        ArrayList<BarEntry> yValues = new ArrayList<>();
        boolean isDayChartMode = (diffDays <= 31);
        if (isDayChartMode) {
            int startIndex = diffDays;
            // del offsets the series back from today to the end date; the loop makes diffDays bars
            // whose dates count down from today minus (diffDays + del - 1).
            int del = DateUtil.getDiscrepantDays(endDate, DateUtil.getNextDay(FORMAT, 0)) - 1;

            ArrayList<ChartModel.ChartData> datas = model.days_data;
            int index = 0;
            while (startIndex > 0) {
                // Worked case: with diffDays 3 and del 0, startIndex 3, 2 and 1 give offsets -2,
                // -1 and 0, so bars 0 to 2 are today-2 through today.
                String curDate = DateUtil.getNextDay("yyyy-MM-dd", -(startIndex + del - 1));
                String saleAmount = "0";
                // Linear scan per bar, stopping at the first record whose dt matches exactly; the
                // response must therefore use the same yyyy-MM-dd format.
                for (ChartModel.ChartData tmp : datas) {
                    if (tmp.dt.equals(curDate)) {
                        switch (MainActivity.type) {
                            case BUYER:
                                saleAmount = !StringUtil.isEmpty(tmp.purchase_amount) ? tmp.purchase_amount
                                        : "0";
                                break;
                            case SUPPLIER:
                                saleAmount = !StringUtil.isEmpty(tmp.sale_amount) ? tmp.sale_amount
                                        : "0";
                                break;
                        }

                        break;
                    }
                }
                BarEntry bar = new BarEntry(index++, StringUtil.toFloat(saleAmount));
                yValues.add(bar);
                startIndex--;
            }
        } else {
            try {
                // Month mode builds its list from startDate rather than the widened start; the
                // month strings must match months_data dt values exactly.
                List<String> dateRangeList = DateUtil.getMonthBetween(startDate, endDate);
                ArrayList<ChartModel.ChartData> datas = model.months_data;
                for (int i = 0; i < dateRangeList.size(); i++) {
                    String cText = dateRangeList.get(i);
                    String saleAmount = "0";
                    for (ChartModel.ChartData tmp : datas) {
                        if (tmp.dt.equals(cText)) {
                            switch (MainActivity.type) {
                                case BUYER:
                                    saleAmount = !StringUtil.isEmpty(tmp.purchase_amount)
                                            ? tmp.purchase_amount : "0";
                                    break;
                                case SUPPLIER:
                                    saleAmount = !StringUtil.isEmpty(tmp.sale_amount)
                                            ? tmp.sale_amount : "0";
                                    break;
                            }
                            break;
                        }
                    }
                    BarEntry bar = new BarEntry(i, StringUtil.toFloat(saleAmount));
                    yValues.add(bar);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        BarDataSet mBarDataSet = new BarDataSet(yValues, "");
        mBarDataSet.setValueTextColor(Color.parseColor("#eb6100"));
        mBarDataSet.setColor(Color.parseColor("#97D3FE"));
        mBarDataSet.setHighLightColor(Color.parseColor("#0C9AF8"));

        List<BarDataSet> mBarDataSets = new ArrayList<>();
        mBarDataSets.add(mBarDataSet);

        BarData mBarData = new BarData(mBarDataSet);
        // Narrow bars for very short spans keep one or two bars from filling the width: a count of
        // 1 gives 0.1, 2 gives 0.2, and anything else 0.4.
        int c = DateUtil.getDiscrepantDays(getChartStartDate(), endDate);
        if (c == 1) {
            mBarData.setBarWidth(0.1f);
        } else if (c == 2) {
            mBarData.setBarWidth(0.2f);
        } else
            mBarData.setBarWidth(0.4f);

        // Hides value labels on non-zero bars and prints "0" on zero bars, so empty days still
        // show a marker.
        mBarData.setValueFormatter(new DefaultValueFormatter(2) {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                                    ViewPortHandler viewPortHandler) {
                return (value == 0) ? "0" : "";
            }
        });
        return mBarData;
    }

    /**
     * Relabels the tabs and the header captions for the current role and reloads; it does nothing
     * before initHeaderView has found the radio buttons.
     */
    public void switchRole() {
        if(leftRadioButton!=null){
            switch (MainActivity.type) {
                /**
                 * 当设置角色为商家的时候
                 */
                case BUYER:
                    leftRadioButton.setText("供应商");
                    rightRadioButton.setText("采购员");
                    tip1Text.setText("采购金额");
                    tip2Text.setText("采购数量(件)");
                    tip3Text.setText("采购单数(单)");
                    break;
                /**
                 * 当设置角色为供应商的时候
                 */
                case SUPPLIER:
                    leftRadioButton.setText("采购商");
                    rightRadioButton.setText("开单员");
                    tip1Text.setText("销售金额");
                    tip2Text.setText("销售数量(件)");
                    tip3Text.setText("销售单数(单)");
                    break;
            }
            loadData();
        }

    }
}
