/*
 * Shows a sales or purchase report for the role in MainActivity.type, made of a date range,
 * summary totals, a bar chart and a list grouped by trading partner or by staff member. Date
 * changes come from the preset buttons in group or from the two-step TimeSelector. They write
 * begin and end dates into the shared requestModel and call loadData, which sends one chart
 * request and one list request. Each response callback increments loadingIndex, and the one that
 * brings it to 2 closes the loading dialog and the pull-to-refresh. The role picks the endpoints,
 * method names, extra parameters, the response fields shown and the detail activity a tapped row
 * opens.
 */
package com.tortarel.JustErp.app.stallssync.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ReportFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Inflated once and reused by later onCreateView calls, so every view field below stays bound
     * to this same tree.
     */
    View rootView;

    protected RecyclerView mRecyclerView;

    private TextView dateSelectorText;

    private TextView saleAmountText;

    private TextView returnAmountText;

    private TextView goodsSaleCountText;

    private TextView orderSaleCountText;

    private TextView goodsReturnCountText;

    private TextView orderReturnCountText;

    /**
     * Date preset buttons (today, yesterday, current week). These are separate from radioGroup,
     * which switches the list between partners and staff.
     */
    private RadioGroup group;

    private RadioButton leftRadioButton; // 供应商/采购商

    private RadioButton rightRadioButton; // 采购员/业务员

    /**
     * Header label of the list's name column, rewritten by each list response to match the role
     * and the selected tab.
     */
    private TextView typeText;

    private ReportAdapter mAdapter;

    private View headerView;

    private BarChart mBarChart;

    /**
     * Stays null until the first chart response succeeds; onCreateView and setUserVisibleHint use
     * null here to decide whether to trigger an automatic refresh.
     */
    private BarData mBarData;

    /**
     * List tab selector: btn_dis loads getSaleFlow, and any other checked button loads
     * getSalesmanReport.
     */
    private RadioGroup radioGroup;

    private TextView tip1Text;

    private TextView tip2Text;

    private TextView tip3Text;

    private ImageView expandImg;

    private RelativeLayout msgLayout;

    /**
     * Created lazily on first use and then reused for both the start and the end pick.
     */
    private TimeSelector timeSelector;

    /**
     * Report range in yyyy-MM-dd form. It starts as today and is replaced by a preset or by an
     * accepted custom pick.
     */
    private String startDate;

    /**
     * Holds the first pick of the two-step selection until an end date at or after it is accepted;
     * only then is it copied into startDate.
     */
    private String pickedStartDate;

    private String endDate;

    /**
     * True while the picker is choosing the start date. The date label click sets it, and the
     * first pick clears it so the next pick is taken as the end date.
     */
    boolean isStartDateClick;

    public String FORMAT = "yyyy-MM-dd";

    /**
     * Shared request body for both list requests; it is also passed whole to the supplier detail
     * activities, so its dates must match what is on screen.
     */
    private SaleReportRequestModel requestModel;

    private boolean isMsgLayoutVisible = false;

    private int loadingIndex = 0;  // 已返回的请求数，两个请求都返回后结束加载

    SmartRefreshLayout refreshLayout;

    /**
     * Set by the pull-to-refresh listener so the next loadData skips the modal loading dialog;
     * loadData clears it again at once.
     */
    boolean isRefreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call builds the view. The init order matters: the header views must exist
        // before switchRole can set labels and load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_report, container, false);
            init();
            initRecycleView();
            initHeaderView();
            switchRole();
            // switchRole has already called loadData at this point. The auto refresh runs only
            // when no chart data has arrived yet.
            if(mBarData == null){
                refreshLayout.autoRefresh(100);
            }
        } else {
            // A cached root view may still be attached to the container of an earlier
            // onCreateView, and must be removed before it can be returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void init() {
        // Starts from the default request each time the view is built, then narrows it to the
        // saved shop if there is one.
        requestModel = SaleReportRequestModel.getDefault();
        JustSP justSP = new JustSP(getContext());
        String u_shop = justSP.getJustSetting("u_shop");
        // "-1" and empty settings add no shop filter. For example, "12" is added, while "abc"
        // makes Integer.valueOf throw, so the add is skipped and the error only logged.
        if(!StringUtil.isEmpty(u_shop) && !u_shop.equals("-1")){
            try {
                // 仅在店铺ID为数字时加入
                Integer.valueOf(u_shop);
                requestModel.shop_ids.add(u_shop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refreshLayout = rootView.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Marks this load as pull-driven so loadData does not show a second, modal spinner
                // over the refresh header.
                isRefreshing = true;
                loadData();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes when the tab becomes visible but only while no chart has loaded yet. The
        // getActivity check skips calls made before the fragment is attached.
        if (isVisibleToUser && getActivity() != null && mBarData == null) {
            refreshLayout.autoRefresh(300);
        }
    }

    /**
     * Searches the cached root view, so it also finds views inside the adapter header once that
     * header is attached to the RecyclerView.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    private void initRecycleView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mAdapter = new ReportAdapter(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Keeps the header visible while the empty view is shown, so the date picker and totals
        // stay reachable when a range has no rows.
        mAdapter.setHeaderAndEmpty(true);

        // Inflated with a null parent, so layout params are set by hand to make the header full
        // width.
        headerView = getLayoutInflater().inflate(R.layout.layout_report_top, null);
        headerView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.addHeaderView(headerView);

        tip1Text = headerView.findViewById(R.id.tv_tip1);
        tip2Text = headerView.findViewById(R.id.tv_tip2);
        tip3Text = headerView.findViewById(R.id.tv_tip3);

        mAdapter.setEmptyView(R.layout.layout_empty);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = null;
                // The activity is chosen by role before the tab is checked; in the buyer-staff
                // case this intent is built but never used.
                intent = new Intent(getActivity(), MainActivity.type == Type.BUYER ? ReportOfPurchaserDetailActivity.class : ReportDetailActivity.class);
                List<SaleFlowModel> saleFlowModels = mAdapter.getData();
                // position is used directly as an index into the adapter's data list, so it must
                // be a data position and not a RecyclerView position counting the header.
                SaleFlowModel model = saleFlowModels.get(position);
                // 根据是供应商还是分销商的
                if (radioGroup.getCheckedRadioButtonId() == R.id.btn_dis) {
                    // sellType false marks a partner row and true marks a staff row, so the detail
                    // screen knows which kind of id it received.
                    intent.putExtra("sellType", false);
                    switch (MainActivity.type) {
                        case SUPPLIER:
                            intent.putExtra("drp_co_id", model.drp_co_id);
                            intent.putExtra("drp_co_name", model.drp_co_name);
                            intent.putExtra("requestModel", requestModel);
                            break;
                        case BUYER:
                            // Buyers get a new purchase request carrying only the dates and the
                            // tapped supplier, not the shop filter. The "seller" key matches the
                            // extra parameter that getSaleFlow sends for buyers.
                            PurchaseReportRequestModel purchaseReportRequestModel = new PurchaseReportRequestModel();
                            purchaseReportRequestModel.begin_date = requestModel.begin_date;
                            purchaseReportRequestModel.end_date = requestModel.end_date;
                            purchaseReportRequestModel.supplier = model.salename_id;
                            purchaseReportRequestModel.supplierName = model.salename;
                            intent.putExtra("requestModel", purchaseReportRequestModel);
                            intent.putExtra("key", "seller");
                            break;
                    }

                } else {
                    intent.putExtra("sellType", true);
                    switch (MainActivity.type) {
                        case SUPPLIER:
                            intent.putExtra("creator", model.creator);
                            intent.putExtra("creator_name", model.creator_name);
                            intent.putExtra("requestModel", requestModel);
                            break;
                        case BUYER:
                            // Buyer staff rows have no detail screen, so the click returns before
                            // startActivity.
                            return;
                    }
                }
                startActivity(intent);
            }
        });
    }

    private void initHeaderView() {
        dateSelectorText = headerView.findViewById(R.id.tv_date_selector);
        leftRadioButton = headerView.findViewById(R.id.btn_dis);
        rightRadioButton = headerView.findViewById(R.id.btn_seller);

        // Offset 0 gives today's date, so the first load covers a single day and matches the
        // btn_today preset checked below.
        startDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        dateSelectorText.setText(startDate + " ~ " + endDate);
        StringUtil.setSignedTxtSpan(dateSelectorText, 0, Color.parseColor("#333333"), 0, "~");
        saleAmountText = headerView.findViewById(R.id.tv_amount_sale);
        returnAmountText = headerView.findViewById(R.id.tv_amount_return);
        goodsSaleCountText = headerView.findViewById(R.id.tv_count_goods_sale);
        orderSaleCountText = headerView.findViewById(R.id.tv_count_order_sale);
        goodsReturnCountText = headerView.findViewById(R.id.tv_count_goods_return);
        orderReturnCountText = headerView.findViewById(R.id.tv_count_order_return);
        group = headerView.findViewById(R.id.group);
        // Checked before the listener is attached, so this default selection does not fire
        // onCheckedChanged or a second load.
        group.check(R.id.btn_today);
        group.setOnCheckedChangeListener(this);
        mBarChart = (BarChart) headerView.findViewById(R.id.barChart);
        headerView.findViewById(R.id.layout_date_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date label always starts a new two-step pick from the start date.
                isStartDateClick = true;
                showTimeSelector();
            }
        });

        expandImg = headerView.findViewById(R.id.iv_expand);
        msgLayout = headerView.findViewById(R.id.layout_msg);

        expandImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the extra totals panel and turns the arrow 180 degrees to match its
                // state.
                isMsgLayoutVisible = !isMsgLayoutVisible;
                msgLayout.setVisibility(isMsgLayoutVisible ? View.VISIBLE : View.GONE);
                ViewHelper.setRotation(expandImg, isMsgLayoutVisible ? 180 : 0);
            }
        });

        radioGroup = headerView.findViewById(R.id.radioGroup);
        typeText = headerView.findViewById(R.id.tv_type);

        /*
        单选按钮切换事件
         */
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tab switch sends only the list request and no chart request, so the count
                // starts again from zero here.
                loadingIndex = 0;
                if (checkedId == R.id.btn_dis) {
                    getSaleFlow();
                } else {
                    getSalesmanReport();
                }
            }
        });

        // Checking the partner tab fires the listener above when it changes the selection, so a
        // partner list request can be sent here before switchRole runs loadData.
        radioGroup.check(R.id.btn_dis);
    }

    private void fillData(SaleReportModel saleReportModel) {
        // Suppliers read sale and refund fields, while buyers read purchase and return fields from
        // the same model. An empty value shows "0", and return amounts get a leading "- ".
        switch (MainActivity.type) {
            case SUPPLIER:
                saleAmountText.setText(StringUtil.isEmpty(saleReportModel.saleamount) ? "0" : CurrencyUtil.getCurrencyFormat(saleReportModel.saleamount));
                returnAmountText.setText(StringUtil.isEmpty(saleReportModel.refundamount) ? "0" : "- " + CurrencyUtil.getCurrencyFormat(saleReportModel.refundamount));
                goodsSaleCountText.setText(StringUtil.isEmpty(saleReportModel.saleqty) ? "0" : saleReportModel.saleqty);
                orderSaleCountText.setText(StringUtil.isEmpty(saleReportModel.salenum) ? "0" : saleReportModel.salenum);
                goodsReturnCountText.setText(StringUtil.isEmpty(saleReportModel.refundqty) ? "0" : saleReportModel.refundqty);
                orderReturnCountText.setText(StringUtil.isEmpty(saleReportModel.refundnum) ? "0" : saleReportModel.refundnum);
                break;
            case BUYER:
                saleAmountText.setText(StringUtil.isEmpty(saleReportModel.amount) ? "0" : CurrencyUtil.getCurrencyFormat(saleReportModel.amount));
                returnAmountText.setText(StringUtil.isEmpty(saleReportModel.returnamount) ? "0" : "- " + CurrencyUtil.getCurrencyFormat(saleReportModel.returnamount));
                goodsSaleCountText.setText(StringUtil.isEmpty(saleReportModel.purchaseqty) ? "0" : saleReportModel.purchaseqty);
                orderSaleCountText.setText(StringUtil.isEmpty(saleReportModel.purchasenum) ? "0" : saleReportModel.purchasenum);
                goodsReturnCountText.setText(StringUtil.isEmpty(saleReportModel.returnqty) ? "0" : saleReportModel.returnqty);
                orderReturnCountText.setText(StringUtil.isEmpty(saleReportModel.returnnum) ? "0" : saleReportModel.returnnum);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck also calls this listener with -1; findViewById(-1) finds no button, so no
        // preset is applied and nothing is reloaded.
        RadioButton btn = (RadioButton) findViewById(checkedId);
        if (btn != null && btn.isChecked()) {
            if (checkedId == R.id.btn_today) {
                startDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                onDateSelect();

            } else if (checkedId == R.id.btn_yesterday) {
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -1);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", -1);
                onDateSelect();

            } else if (checkedId == R.id.btn_curweek) {
                // Six days back through today makes a seven-day range that includes today.
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -6);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                onDateSelect();
            }
        }
    }

    private void showTimeSelector() {
        if (timeSelector == null) {
            timeSelector = new TimeSelector(getContext(), new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    // First pick: keep it as the pending start date and reopen the selector for
                    // the end date. startDate is not changed until the end date is accepted.
                    if (isStartDateClick) {
                        isStartDateClick = false;
                        pickedStartDate = time;
                        showTimeSelector();
                        showToast("请选择结束时间");
                    } else {
                        // A false result keeps the selector open and shows a toast saying the end
                        // date may not be earlier than the start date.
                        boolean comp = DateUtil.compareDate(time, pickedStartDate);
                        if (comp) {
                            startDate = pickedStartDate;
                            endDate = time;
                            timeSelector.dismiss();
                            // Loads before clearing the preset. The clearCheck callback then
                            // arrives with -1 and is ignored, so the custom range is not
                            // overwritten.
                            onDateSelect();
                            group.clearCheck();
                        } else {
                            showToast("结束时间不能早于开始时间");
                        }
                    }

                }
            }, "");
        }

        // In the end step isStartDateClick is already false, so the selector opens on the current
        // endDate under the end-date title.
        if (isStartDateClick) {
            timeSelector.setTitle("开始时间");
            timeSelector.show(startDate, false);
        } else {
            timeSelector.setTitle("结束时间");
            timeSelector.show(endDate, false);
        }
    }

    /**
     * Single place where a new range takes effect: the label, the shared request dates, then a
     * full reload.
     */
    private void onDateSelect() {
        dateSelectorText.setText(startDate + " ~ " + endDate);
        StringUtil.setSignedTxtSpan(dateSelectorText, 0, Color.parseColor("#333333"), 0, "~");
        requestModel.begin_date = startDate;
        requestModel.end_date = endDate;

        loadData();
    }

    private void loadData() {
        // Exactly two responses are expected below, the chart and one list request, and the second
        // one ends the loading state.
        loadingIndex = 0;
        if (!isRefreshing) {
            DialogJst.startLoading(getActivity());
        }
        // Cleared at once, so only the load started by that pull skips the dialog.
        isRefreshing = false;
        getChart();
        if (radioGroup.getCheckedRadioButtonId() == R.id.btn_dis) {
            getSaleFlow();
        } else {
            getSalesmanReport();
        }
    }

    /**
     * 请求参数：
     * begin_date(开始日期)
     * end_date	(结束日期)
     * shop_ids	(店铺ID)
     * <p>
     * 根据type判断调用供应商还是采购端的
     */
    private void getSaleFlow() {
        // The server takes a positional argument list. The first entry is always the request JSON,
        // and buyers add a second entry naming the grouping.
        final List<Object> list = new ArrayList<>();
        String method = "";
        String url = "";
        list.add(JSONObject.toJSONString(requestModel));
        switch (MainActivity.type) {
            case SUPPLIER:
                url = "/app/storefront/bill/sale_new.aspx";
                method = "SaleReport";
                break;
            case BUYER:
                url = "/app/scm/SC/StoreSc.aspx";
                method = "PurchaseReport";
                list.add("seller");
                break;
        }

        // Suppliers and buyers use different endpoints, but both responses are parsed into
        // SaleReportModel and shown through the same fillData.
        JustRequestUtil.post(getActivity(), url, method, list, false, new RequestCallBack<SaleReportModel>() {
            @Override
            public void onSuccess(final SaleReportModel saleReportModel, String msg) {
                fillData(saleReportModel);
                // Adapter type 0 is the partner row layout, and getSalesmanReport sets type 1.
                mAdapter.setTYPE(0);
                switch (MainActivity.type) {
                    case SUPPLIER:
                        typeText.setText("分销商");
                        break;
                    case BUYER:
                        typeText.setText("供应商");
                        if (saleReportModel.datas != null) {
                            // Rows are gathered first and removed after the loop, because removing
                            // from the list while the for-each loop runs over it would throw
                            // ConcurrentModificationException.
                            List<SaleFlowModel> removeData = new ArrayList<>();
                            for (SaleFlowModel model : saleReportModel.datas) {
                                // 过滤采购数量为0的数据
                                if (StringUtil.isEmpty(model.purchase_qty) || model.purchase_qty.equals("0")) {
                                    removeData.add(model);
                                }
                            }
                            saleReportModel.datas.removeAll(removeData);
                        }
                        break;
                }
                // A null list leaves the rows already shown in place instead of clearing them.
                if (saleReportModel.datas != null) {
                    mAdapter.setNewData(saleReportModel.datas);
                }
                loadingIndex++;
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    refreshLayout.finishRefresh();
                    loadingIndex = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingIndex++;
                // The list error is shown as a tip, while the other two requests use showError.
                DialogWinow.showTip(getActivity(), msg);
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    refreshLayout.finishRefresh();
                    loadingIndex = 0;
                }
            }
        });
    }

    /**
     * saleman
     * 请求参数：
     * begin_date(开始日期)
     * end_date	(结束日期)
     * shop_ids	(店铺ID)
     * <p>
     * 根据type判断调用供应商还是采购端的
     */
    private void getSalesmanReport() {
        final List<Object> list = new ArrayList<>();
        String method = "";
        String url = "";
        list.add(JSONObject.toJSONString(requestModel));
        switch (MainActivity.type) {
            case SUPPLIER:
                url = "/app/storefront/bill/sale_new.aspx";
                method = "SalesmanReport";
                break;
            case BUYER:
                url = "/app/scm/SC/StoreSc.aspx";
                // Buyers call the same method as the partner list; only the second argument,
                // "purchaser_name", makes it group by purchasing staff.
                method = "PurchaseReport";
                list.add("purchaser_name");
                break;
        }
        JustRequestUtil.post(getActivity(), url, method, list, false, new RequestCallBack<SaleReportModel>() {
            @Override
            public void onSuccess(final SaleReportModel saleReportModel, String msg) {
                fillData(saleReportModel);
                switch (MainActivity.type) {
                    case SUPPLIER:
                        typeText.setText("业务员");
                        break;
                    case BUYER:
                        typeText.setText("采购员");
                        if (saleReportModel.datas != null) {
                            List<SaleFlowModel> removeData = new ArrayList<>();
                            for (SaleFlowModel model : saleReportModel.datas) {
                                // 过滤采购数量为0的数据
                                if (StringUtil.isEmpty(model.purchase_qty) || model.purchase_qty.equals("0")) {
                                    removeData.add(model);
                                }
                            }
                            saleReportModel.datas.removeAll(removeData);
                        }
                        break;
                }
                mAdapter.setTYPE(1);
                // Unlike getSaleFlow, this passes datas even when it is null.
                mAdapter.setNewData(saleReportModel.datas);
                loadingIndex++;
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    refreshLayout.finishRefresh();
                    loadingIndex = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingIndex++;
                DialogWinow.showError(getActivity(), msg);
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    refreshLayout.finishRefresh();
                    loadingIndex = 0;
                }
            }
        });
    }

    /**
     * Widens the chart range for the single-day presets so a few days show for comparison. If
     * startDate is today the chart starts two days back, and if it is yesterday it starts three
     * days back; other start dates stay as they are.
     */
    private String getChartStartDate() {
        String startDate = this.startDate;
        if (this.startDate.equals(DateUtil.getNextDay("yyyy-MM-dd", 0))) {
            startDate =  DateUtil.getNextDay("yyyy-MM-dd", -2);
        }
        if (this.startDate.equals(DateUtil.getNextDay("yyyy-MM-dd", -1))) {
            startDate =  DateUtil.getNextDay("yyyy-MM-dd", -3);
        }
        return startDate;
    }

    private void getChart() {
        final List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        // The chart range can be wider than the list range, but it always ends at the same
        // endDate.
        jsonObject.put("begin_date", getChartStartDate());
        jsonObject.put("end_date", endDate);
        String mothed = "";
        switch (MainActivity.type) {
            case SUPPLIER:
                // Suppliers filter by the request status and shop ids, while buyers use a fixed
                // confirmation state and no shop filter.
                jsonObject.put("statuss", requestModel.status);
                jsonObject.put("shopids", requestModel.shop_ids);
                mothed = "LoadRpt";
                break;
            case BUYER:
                jsonObject.put("supplier_confirm", "WaitReceive");
                mothed = "LoadPurchaseRpt";
                break;
        }

        list.add(jsonObject.toJSONString());
        JustRequestUtil.post(getActivity(), "/mobile/h5/pos/storefront/report/report.aspx", mothed, list, false, new RequestCallBack<ChartModel>() {
            @Override
            public void onSuccess(ChartModel chartModel, String msg) {
                loadingIndex++;
                // Kept in mBarData so the chart can be redrawn and later visible-hint calls skip
                // the automatic refresh.
                mBarData = getBarData(chartModel);
                showBarChart(mBarChart, mBarData);
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    refreshLayout.finishRefresh();
                    loadingIndex = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingIndex++;
                // A chart failure ends the pull-to-refresh at once, while the modal dialog still
                // waits for the second response.
                refreshLayout.finishRefresh();
                DialogWinow.showError(getActivity(), msg);
                if (loadingIndex == 2) {
                    DialogJst.stopLoading();
                    loadingIndex = 0;
                }
            }
        });
    }

    private void showBarChart(BarChart barChart, BarData barData) {
        barChart.setDrawBorders(false);  // 是否添加边框

        Description description = new Description();
        // An empty description hides the chart's default corner text.
        description.setText("");
        barChart.setDescription(description);// 数据描述

        barChart.setDrawGridBackground(false); // 是否显示表格颜色
        barChart.setGridBackgroundColor(0x70FFFFFF); // 表格的的颜色，在这里是是给颜色设置一个透明度

        barChart.setTouchEnabled(true); // 设置是否可以触摸
        barChart.setDragEnabled(true);// 是否可以拖拽
        barChart.setScaleEnabled(false);// 是否可以缩放
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);

        barChart.setData(barData); // 设置数据

        Legend mLegend = barChart.getLegend(); // 设置比例图标示，就是那个指明各数据表示哪种颜色的小方块
        mLegend.setForm(Legend.LegendForm.CIRCLE);//样式
        mLegend.setFormSize(6f);//图例形状大小
        // Transparent text hides the empty dataset label while the circle form stays.
        mLegend.setTextColor(Color.TRANSPARENT);//颜色

        XAxis xAxis = barChart.getXAxis(); // 获取x轴
        xAxis.setGranularity(1f); // 设置显示间隔
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 设置x轴显示位置
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setDrawGridLines(false); //不绘制竖向网格线
        xAxis.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // 如果不大于31天，按天走表
                String xAxisXString;
                // Must use the same day or month rule as getBarData, or the labels would not line
                // up with the bars.
                boolean isDayChartMode = DateUtil.getDiscrepantDays(getChartStartDate(), endDate) <= 31;
                if (isDayChartMode) {
                    int discrepantDays = DateUtil.getDiscrepantDays(getChartStartDate(), DateUtil.getNowTime("yyyy-MM-dd"));
                    // Turns a bar index into a day offset from today. With discrepantDays of 3,
                    // bar 0 gives 0-3+1 = -2, two days ago, and bar 2 gives 0, today.
                    int dataIndex = (int) (value - discrepantDays + 1F);
                    xAxisXString = DateUtil.getNextDay("MM-dd", dataIndex);
                } else {
                    try {
                        // In month mode, bar index i is labeled with the i-th month between
                        // startDate and endDate; a parse error or an out-of-range index gives the
                        // label "0".
                        List<String> monList = DateUtil.getMonthBetween(startDate, endDate);
                        xAxisXString = monList.get((int) value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        xAxisXString = "0";
                    }
                }

                return xAxisXString;
            }
        });

        YAxis mRAxis = mBarChart.getAxisRight(); // 获取右边的轴线
        mRAxis.setEnabled(false);

        // 设置Y轴
        YAxis mLAxis = mBarChart.getAxisLeft(); //获取左边的轴线
        mLAxis.setTextColor(Color.parseColor("#999999"));
        mLAxis.setDrawAxisLine(true); //是否绘制轴线
        mLAxis.setDrawGridLines(false); //不绘制横向网格线
        // Fixing the minimum at zero keeps all bars starting from the baseline.
        mLAxis.setAxisMinimum(0f); //设置Y轴的最小值

        // 设置动画
        barChart.animateX(500);
        // The marker shows the touched bar's amount, because the value labels set in getBarData
        // hide every non-zero value.
        XYMarkerView mv = new XYMarkerView(getActivity(), null);
        mv.setChartView(mBarChart);
        mBarChart.setMarker(mv);
    }

    private BarData getBarData(ChartModel chartModel) {
        // Ranges up to 31 days get one bar per day and longer ranges get one bar per month.
        int discrepantDays = DateUtil.getDiscrepantDays(getChartStartDate(), endDate);
        boolean isDayChartMode = discrepantDays <= 31;

        ArrayList<BarEntry> yValues = new ArrayList<>(); //BarEntry 这个依点数据 对象
        if (isDayChartMode) {
            // Offset in days from endDate back to today, so the loop can derive each date from
            // today. If getDiscrepantDays gives 1 when endDate is today, dDays is 0.
            int dDays = DateUtil.getDiscrepantDays(endDate, DateUtil.getNextDay(FORMAT, 0)) - 1;
            ArrayList<ChartModel.ChartData> days_data = chartModel.days_data;
            int j = 0;
            // Counts down, so dates run from oldest to newest while j numbers the bars from 0.
            // With dDays 0 and three days, i = 3, 2, 1 gives today-2, today-1 and today.
            for (int i = discrepantDays; i > 0; i--) {
                String curDate = DateUtil.getNextDay("yyyy-MM-dd", -(i + dDays - 1));
                String saleAmount = "0";
                for (ChartModel.ChartData model : days_data) {
                    // Dates match by exact string, and a day missing from the response keeps the
                    // "0" default. The inner break takes only the first match.
                    if (model.dt.equals(curDate)) {
                        switch (MainActivity.type) {
                            case SUPPLIER:
                                saleAmount = StringUtil.isEmpty(model.sale_amount) ? "0" : model.sale_amount;
                                break;
                            case BUYER:
                                saleAmount = StringUtil.isEmpty(model.purchase_amount) ? "0" : model.purchase_amount;
                                break;
                        }
                        break;
                    }
                }
                // x must be the 0-based position, because the axis formatter turns that same index
                // back into a date.
                BarEntry barEntry = new BarEntry(j++, StringUtil.toFloat(saleAmount));
                yValues.add(barEntry);
            }
        } else {
            try {
                List<String> monList = DateUtil.getMonthBetween(startDate, endDate);
                ArrayList<ChartModel.ChartData> months_data = chartModel.months_data;
                for (int i = 0; i < monList.size(); i++) {
                    String saleAmount = "0";
                    for (ChartModel.ChartData model : months_data) {
                        if (model.dt.equals(monList.get(i))) {
                            switch (MainActivity.type) {
                                case SUPPLIER:
                                    saleAmount = StringUtil.isEmpty(model.sale_amount) ? "0" : model.sale_amount;
                                    break;
                                case BUYER:
                                    saleAmount = StringUtil.isEmpty(model.purchase_amount) ? "0" : model.purchase_amount;
                                    break;
                            }
                            break;
                        }
                    }
                    BarEntry barEntry = new BarEntry(i, StringUtil.toFloat(saleAmount));
                    yValues.add(barEntry);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        //通过BarDataSet 类来设置 柱状图自己的属性
        BarDataSet barDataSet = new BarDataSet(yValues, "");
        barDataSet.setValueTextColor(Color.parseColor("#eb6100"));
        barDataSet.setColor(Color.parseColor("#97D3FE"));
        barDataSet.setHighLightColor(Color.parseColor("#0C9AF8"));
        List<BarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(barDataSet); // add the datasets

        // create a data object with the datasets 创建bardata 并设置要显示的数据模型
        BarData barData = new BarData(barDataSet);
        int chartModeDays = DateUtil.getDiscrepantDays(getChartStartDate(), endDate);
        // Narrower bars for one or two bars, and 0.4 of a slot otherwise.
        if (chartModeDays == 1) {
            barData.setBarWidth(0.1f);
        } else if (chartModeDays == 2) {
            barData.setBarWidth(0.2f);
        } else {
            barData.setBarWidth(0.4f); // 当前一天柱形的宽度
        }
        barData.setValueFormatter(new DefaultValueFormatter(2) {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Prints "0" above empty bars and nothing above the others; non-zero amounts are
                // read through the marker.
                return value == 0 ? "0" : "";
            }
        });
        return barData;
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing until initHeaderView has bound the buttons. After that it relabels the tabs and
     * totals for the current role and reloads, so it can be called again when the role changes.
     */
    public void switchRole() {
        if (leftRadioButton != null) {
            switch (MainActivity.type) {
                case BUYER:
                    leftRadioButton.setText("供应商");
                    rightRadioButton.setText("采购员");
                    tip1Text.setText("采购金额");
                    tip2Text.setText("采购数量(件)");
                    tip3Text.setText("采购单数(单)");
                    break;
                case SUPPLIER:
                    leftRadioButton.setText("采购商");
                    rightRadioButton.setText("业务员");
                    tip1Text.setText("销售金额");
                    tip2Text.setText("销售数量(件)");
                    tip3Text.setText("销售单数(单)");
                    break;
            }

            loadData();
        }
    }

    /**
     * Popup shown over a touched bar. The xAxisValueFormatter and format fields are stored but not
     * read by the methods here.
     */
    public class XYMarkerView extends MarkerView {
        private TextView tvContent;
        private DecimalFormat format;
        private IAxisValueFormatter xAxisValueFormatter;

        public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
            super(context, R.layout.layout_marker);
            this.xAxisValueFormatter = xAxisValueFormatter;
            // Inside this subclass, findViewById resolves to the MarkerView's own View method, not
            // the fragment helper, so it searches layout_marker.
            tvContent = (TextView) findViewById(R.id.tv_content);
            format = new DecimalFormat("###.0");
        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The float amount is turned into a string and then given to the same currency
            // formatter that the totals use.
            tvContent.setText(CurrencyUtil.getCurrencyFormat("" + e.getY()));
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // A negative half width moves the marker to center it horizontally, and a negative
            // full height puts it just above the touched point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }
}
