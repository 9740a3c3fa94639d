/*
 * Shows a counterparty's transactions, named by intent extras, in two switchable lists. The trade
 * list is loaded through the SearchInout call and the payment flow list through SearchPay, both on
 * the same Pay.aspx endpoint and both filtered by one shared start and end date. The range comes
 * from preset radio buttons or a two-step date picker, and each change resets to page 1 and
 * reloads the visible list through onDateSelect. Pull-to-refresh and load-more drive one shared
 * pageIndex, and requestSeq lets only the newest request of either kind update the screen. The
 * title bar prints the range and, for suppliers, opens a statement as a downloaded PDF or a web
 * page.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn.StockOrderDetialActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.OrderDetialActivity;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.FlowListAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.TradeListAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.FlowModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.TradeDataModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.TradeModel;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.app.stallssync.model.SaleReportRequestModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkHttpDownUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own refresh, load-more and radio-group listener; both swipe layouts and both
 * adapters report to the same callbacks, which branch on selectedType to decide which list to
 * reload.
 */
public class FlowActivity extends MainBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, RadioGroup.OnCheckedChangeListener {
    private TextView tv_qty;
    private TextView tv_money;
    private TextView rightText;
    private TextView tv_money_get;
    private TextView tv_date_start;
    private TextView typeText;
    private TextView tv_date_end;
    private RadioGroup group;
    private SwipeRefreshLayout swipeLayout_flow;
    private SwipeRefreshLayout swipeLayout_trade;
    private RecyclerView recyclerView_flow;
    private RecyclerView recyclerView_trade;
    private TextView tv_trade;
    private TextView tv_flow;
    private FlowListAdapter mFlowAdapter;
    private TradeListAdapter mTradeAdapter;
    /**
     * Tells showTimeSelector and its result handler whether the next picked date is the start
     * (true) or the end (false); the start handler sets it back to false so the following pick
     * becomes the end.
     */
    boolean isStartDateClick;

    /**
     * Page of the visible list, shared by both tabs: every tab switch, refresh and date change
     * puts it back to 1, load-more raises it, and a failed later page lowers it again in loadFail.
     */
    private int pageIndex = 1;
    /**
     * Rows per request; a page returning fewer rows than this is treated as the last one.
     */
    private int pageSize = 40;
    /**
     * Bumped by each search; a callback whose captured copy no longer matches is dropped, so a
     * slow answer for an older range or for the other tab cannot overwrite the current list.
     */
    private int requestSeq = 0;
    /**
     * Row count shown in tv_qty; the flow search adds each page's size to it, while the trade
     * search replaces it with the server count.
     */
    private int qtyTotal = 0;
    /**
     * Running flow amount kept as a decimal string and summed with CurrencyUtil, starting again
     * from "0" after every reset.
     */
    private String moneyTotal = "0";
    private String drp_co_id = "";
    private String supplier_co_id = "";
    /**
     * Chooses the active tab: the value set by tv_trade selects the trade list, and any other
     * value selects the flow list.
     */
    private String selectedType = "交易";
    /**
     * Overwritten in initView by the type intent extra; the value drp selects the drp_co_id form
     * of each request, the sales print type and the PDF statement.
     */
    private String type = "drp";
    private String supplier_id = "";
    /**
     * Holds only the last flow page received; each flow response replaces it rather than appending
     * to it.
     */
    private List<FlowModel> flowModelList = new ArrayList<>();
    private int loadingIndex = 0;
    private View wenHaoImg;
    private View getLayout;
    private TimeSelector timeSelector;
    /**
     * Carries the current range for the statement button; initView creates it for BUYER and
     * SUPPLIER, and onDateSelect keeps its dates in step with startDate and endDate.
     */
    private SaleReportRequestModel saleReportRequestModel;
    private String startDate;
    private String endDate;
    private String name;
    private boolean isSumd = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow);
        // initView must run first, since initListener attaches to the adapters and the help icon
        // that initView creates.
        initView();
        initListener();
        // selectedType starts at the trade value, so the first load fills the trade list with page
        // 1 for today, using the extras read in initView.
        if (selectedType.equalsIgnoreCase("交易")) {
            searchTradePay();
        } else {
            searchFlowPay();
        }
    }

    private ImageView top_right_btn3;

    /**
     * Binds the views, reads the id, name, type and supplier_co_id extras, sets both dates to
     * today, and wires the tab switches, date labels, print button and supplier-only statement
     * button.
     */
    private void initView() {
        initTitleLayout("交易流水");
        wenHaoImg = findViewById(R.id.iv_wenhao);
        top_right_btn3 = (ImageView) findViewById(R.id.top_right_btn3);
        tv_qty = (TextView) findViewById(R.id.tv_qty);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_money_get = (TextView) findViewById(R.id.tv_money_get);
        swipeLayout_flow = (SwipeRefreshLayout) findViewById(R.id.swipeLayout_flow);
        swipeLayout_trade = (SwipeRefreshLayout) findViewById(R.id.swipeLayout_trade);

        tv_date_start = (TextView) findViewById(R.id.tv_date_start);
        // Both date labels open the same picker; the flag decides whether the pick starts a new
        // range or only sets its end.
        tv_date_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDateClick = true;
                showTimeSelector();
            }
        });
        tv_date_end = (TextView) findViewById(R.id.tv_date_end);
        tv_date_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDateClick = false;
                showTimeSelector();
            }
        });
        tv_trade = (TextView) findViewById(R.id.tv_trade);
        tv_flow = (TextView) findViewById(R.id.tv_flow);
        tv_trade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to the trade tab clears the page and the totals before searching, so
                // load-more and the labels start over for the new list.
                selectedType = "交易";
                pageIndex = 1;
                moneyTotal = "0";
                qtyTotal = 0;
                tv_qty.setText("0");
                tv_money.setText("0");
                swipeLayout_trade.setVisibility(View.VISIBLE);
                swipeLayout_flow.setVisibility(View.GONE);
                tv_trade.setTextColor(getResources().getColor(R.color.blue_text));
                tv_flow.setTextColor(getResources().getColor(R.color.grey_333));
                searchTradePay();
                // Only suppliers relabel the amount caption; the paid-amount block is then hidden
                // and the plain amount block shown, undoing what the flow tab does for drp.
                if (MainActivity.type == Type.SUPPLIER) {
                    setText(R.id.tv_amount_tip, "金额");
                }
                getLayout.setVisibility(View.GONE);
                findViewById(R.id.layout_amount).setVisibility(View.VISIBLE);

            }
        });

        // getLayout is assigned after the trade listener is built; that listener reads it only on
        // a later click.
        getLayout = findViewById(R.id.layout_get);
        //流水
        tv_flow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = "流水";
                pageIndex = 1;
                moneyTotal = "0";
                qtyTotal = 0;
                tv_qty.setText("0");
                tv_money.setText("0");
                swipeLayout_trade.setVisibility(View.GONE);
                swipeLayout_flow.setVisibility(View.VISIBLE);
                tv_trade.setTextColor(getResources().getColor(R.color.grey_333));
                tv_flow.setTextColor(getResources().getColor(R.color.blue_text));
                searchFlowPay();
                // For drp the flow tab shows the paid-amount block, filled from paid_amount in
                // searchFlowPay, and hides the single amount block; for other types the amount
                // block stays and suppliers rename its caption.
                if (type.equalsIgnoreCase("drp")) {
                    getLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_amount).setVisibility(View.GONE);
                    setText(R.id.tv_amount_tip, "销售额");
                } else {
                    if (MainActivity.type == Type.SUPPLIER) {
                        setText(R.id.tv_amount_tip, "还款金额");
                    }
                }
            }
        });

        // Both refresh layouts share onRefresh, which reloads whichever tab selectedType names.
        swipeLayout_flow.setColorSchemeResources(R.color.blue);
        swipeLayout_flow.setOnRefreshListener(this);
        swipeLayout_trade.setColorSchemeResources(R.color.blue);
        swipeLayout_trade.setOnRefreshListener(this);
        findViewById(R.id.top_right_btn1).setVisibility(View.GONE);

        recyclerView_trade = (RecyclerView) findViewById(R.id.recyclerView_trade);
        recyclerView_trade.setLayoutManager(new LinearLayoutManager(this));

        recyclerView_flow = (RecyclerView) findViewById(R.id.recyclerView_flow);
        recyclerView_flow.setLayoutManager(new LinearLayoutManager(this));


        // Each adapter is bound to its own list and reports load-more to onLoadMoreRequested,
        // which tells the two apart through selectedType.
        mFlowAdapter = new FlowListAdapter(this);
        mFlowAdapter.bindToRecyclerView(recyclerView_flow);
        mFlowAdapter.setOnLoadMoreListener(this, recyclerView_flow);

        mTradeAdapter = new TradeListAdapter(this);
        mTradeAdapter.bindToRecyclerView(recyclerView_trade);
        mTradeAdapter.setOnLoadMoreListener(this, recyclerView_trade);
        // The extras are read after the tab listeners are attached but before onCreate sends the
        // first request; type overwrites its drp default with whatever the intent carries.
        drp_co_id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
        supplier_co_id = getIntent().getStringExtra("supplier_co_id");

        group = (RadioGroup) findViewById(R.id.group_flow);
        // Today is checked before the listener is attached, so this initial check does not fire
        // onCheckedChanged and trigger a second load.
        group.check(R.id.btn_today);
        group.setOnCheckedChangeListener(this);
        /*获取当前的日期时间*/
        startDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
        tv_date_start.setText(startDate);
        tv_date_end.setText(endDate);

        // Both roles fill the model the same way: values from getDefault, then today's range and
        // drp_co_id.
        switch (MainActivity.type) {
            case BUYER:
                saleReportRequestModel = new SaleReportRequestModel();
                saleReportRequestModel = SaleReportRequestModel.getDefault();
                saleReportRequestModel.begin_date = startDate;
                saleReportRequestModel.end_date = endDate;
                saleReportRequestModel.drp_co_id = drp_co_id;
                break;
            case SUPPLIER:
                saleReportRequestModel = new SaleReportRequestModel();
                saleReportRequestModel = SaleReportRequestModel.getDefault();
                saleReportRequestModel.begin_date = startDate;
                saleReportRequestModel.end_date = endDate;
                saleReportRequestModel.drp_co_id = drp_co_id;
                break;
            default:
                break;
        }
        top_right_btn3.setImageResource(R.drawable.icon_print);
        top_right_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The print type follows the type extra: drp prints sales transactions and
                // anything else prints purchase transactions, both for drp_co_id and the current
                // startDate to endDate.
                PrintHelper printHelper;
                if (type.equalsIgnoreCase("drp")) {
                    printHelper = new PrintHelper(FlowActivity.this, PrintTypeEnum.SALE_TRASACTION);
                } else {
                    printHelper = new PrintHelper(FlowActivity.this, PrintTypeEnum.PURCASE_TRASACTION);
                }
                printHelper.printFlow(drp_co_id, startDate, endDate);
            }
        });


        // The statement button exists only for suppliers; its links take the dates from
        // saleReportRequestModel, which onDateSelect keeps equal to startDate and endDate.
        if (MainActivity.type == Type.SUPPLIER) {
            rightText = (TextView) findViewById(R.id.right_title_text_view);
            rightText.setText("对账单");
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.setProperty("dexmaker.dexcache", getCacheDir().getPath());
                    // For drp the statement is downloaded as a file and shown in PDFActivity;
                    // other types open the purchase statement page in a web view with supplierId
                    // and supplierCoId.
                    if (type.equalsIgnoreCase("drp")) {
                        String url = MapiConfig.URL_ROOT + "/app/scm/SC/checkpay/newcheckpay.aspx?isExprot=true&startTime="
                                + saleReportRequestModel.begin_date
                                + "&endTime="
                                + saleReportRequestModel.end_date
                                + "&drpId="
                                + drp_co_id;
                        String start = saleReportRequestModel.begin_date;
                        String end = saleReportRequestModel.end_date;
                        // The file is written to the external storage root, named after the name
                        // extra and both dates with dashes removed, so yyyy-MM-dd becomes
                        // yyyyMMdd.
                        String pdfFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name + "的对账单(" + start.replace("-", "") + "-" + end.replace("-", "") + ").pdf";
                        File file = new File(pdfFilePath);
                        DialogJst.startLoading(FlowActivity.this);
                        new OkHttpDownUtil().getDownRequest(url, file, new OkHttpDownUtil.OnDownloadOverListener() {
                            @Override
                            public void onDownloadOver() {
                                Intent it = new Intent(FlowActivity.this, PDFActivity.class);
                                it.putExtra("isOpenFile", true);
                                // substring(2) drops the first two digits of the year, so a
                                // yyyy-MM-dd date is passed on as yy-MM-dd; the web-view branch
                                // passes its dates the same way.
                                it.putExtra("begin_date", saleReportRequestModel.begin_date.substring(2));
                                it.putExtra("end_date", saleReportRequestModel.end_date.substring(2));
                                it.putExtra("drpId", drp_co_id);
                                it.putExtra("url", pdfFilePath);
                                startActivity(it);
                                // The loading dialog opened above is closed here, when the
                                // download finishes, or when it fails.
                                DialogJst.stopLoading();
                            }

                            @Override
                            public void onDownloadFail(final String msg) {
                                // The failure is moved to the UI thread before the dialog is
                                // closed and the error is shown with the reason appended.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogJst.stopLoading();
                                        DialogWinow.showError(FlowActivity.this, "对账单下载失败：" + msg);
                                    }
                                });
                            }
                        });
                    } else {
                        Intent intent = new Intent(FlowActivity.this, JstWebViewActivity.class);
                        String url = MapiConfig.URL_ROOT + "/app/scm/SC/purchasecheck/purchasecheck.aspx?startTime="
                                + saleReportRequestModel.begin_date
                                + "&endTime="
                                + saleReportRequestModel.end_date
                                + "&supplierId="+drp_co_id+"&supplierCoId="+supplier_co_id;
                        intent.putExtra("begin_date",saleReportRequestModel.begin_date.substring(2));
                        intent.putExtra("end_date",saleReportRequestModel.end_date.substring(2));
                        intent.putExtra("name",name);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Row taps are wired only for suppliers, so for other roles the rows open nothing; the help
     * icon is wired for every role.
     */
    private void initListener() {
        if (MainActivity.type == Type.SUPPLIER) {
            mTradeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    /**跳转到订单详情*/
                    Intent intent = new Intent(FlowActivity.this, OrderDetialActivity.class);
                    // With drp an after-sale id wins over a sale order id, and a row with neither
                    // opens nothing; otherwise a row with io_id opens the stock document, as
                    // outbound when its type text contains 退 and as inbound otherwise.
                    TradeDataModel model = mTradeAdapter.getData().get(position);
                    if (type.equalsIgnoreCase("drp") || MainActivity.type == Type.BUYER) {
                        if (!StringUtil.isEmpty(model.as_id)) {
                            intent.putExtra("ifFromReportPage", true);
                            intent.putExtra("afterSaleOrderId", model.as_id);
                            startActivityAni(intent);
                        } else if (!StringUtil.isEmpty(model.o_id)) {
                            intent.putExtra("ifFromReportPage", true);
                            intent.putExtra("saleOrderId", model.o_id);
                            startActivityAni(intent);
                        }
                    } else {
                        if (!StringUtil.isEmpty(model.io_id)) {
                            Intent intent1 = new Intent(FlowActivity.this, StockOrderDetialActivity.class);
                            intent1.putExtra("forBidBtns", true);
                            intent1.putExtra("io_id", model.io_id);
                            intent1.putExtra("inOutType", model.type.contains("退") ? InOutEnum.OUT : InOutEnum.IN);
                            startActivityAni(intent1);
                        }
                    }
                }
            });

            mFlowAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Flow rows treat an empty id or "0" as absent; with drp the after-sale id is
                    // tried first, then the sale order id, and each match returns early. Rows with
                    // no usable id, and every row for other types, fall through to the flow detail
                    // page, which receives the whole model.
                    FlowModel flowModel = mFlowAdapter.getData().get(position);
                    /**跳转到订单详情*/
                    if (type.equalsIgnoreCase("drp") || MainActivity.type == Type.BUYER) {
                        Intent intent = new Intent(FlowActivity.this, OrderDetialActivity.class);
                        if (!StringUtil.isEmpty(flowModel.as_id) && !flowModel.as_id.equals("0")) {
                            intent.putExtra("ifFromReportPage", true);
                            intent.putExtra("afterSaleOrderId", flowModel.as_id);
                            startActivityAni(intent);
                            return;
                        } else if (!StringUtil.isEmpty(flowModel.o_id) && !flowModel.o_id.equals("0")) {
                            intent.putExtra("ifFromReportPage", true);
                            intent.putExtra("saleOrderId", flowModel.o_id);
                            startActivityAni(intent);
                            return;
                        }
                    }
                    Intent intent = new Intent(FlowActivity.this, FlowWaterDetialActivity.class);
                    intent.putExtra("flowModel", flowModel);
                    startActivityAni(intent);
                }
            });
        }
        wenHaoImg.setOnClickListener(new View.OnClickListener() {
            @TargetApi(19)
            @Override
            public void onClick(View view) {
                // Shows a help popup built from layout_flow_toast and anchored to tv_amount_tip2
                // with fixed offsets; dimming is enabled with a dim value of 0.
                LayoutInflater layoutInflater = getLayoutInflater();
                ViewGroup parentGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_flow_toast, null);
                EasyPopup popu = EasyPopup.create()
                        .setDimColor(Color.BLACK)
                        .setDimValue(0f)
                        .setBackgroundDimEnable(true)
                        .setContext(FlowActivity.this)
                        .setContentView(parentGroup).apply();
                popu.apply();
                popu.showAsDropDown(findViewById(R.id.tv_amount_tip2), 20, -30, 5);
            }
        });
    }

    /**
     * Builds the SearchPay request for the current page and range, sends it as a one-element list
     * holding the JSON text, and fills the flow list and totals when the latest response arrives.
     */
    private void searchFlowPay() {
        List<Object> list = new LinkedList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page_index", pageIndex);
        jsonObject.put("page_size", pageSize);
        // Which id goes where depends on type and role: drp sends drp_co_id, a supplier sends
        // supplier_co_id with a leading minus in drp_co_id, and a buyer sends it as
        // supplier_co_id; the key left over is sent empty in each case.
        if (type.equalsIgnoreCase("drp")) {
            jsonObject.put("drp_co_id", drp_co_id);
            jsonObject.put("supplier_co_id", "");
        } else {
            if (MainActivity.type == Type.SUPPLIER) {
                jsonObject.put("drp_co_id", "-" + supplier_co_id);
                jsonObject.put("supplier_co_id", "");
            } else {
                jsonObject.put("drp_co_id", "");
                jsonObject.put("supplier_co_id", supplier_co_id);
            }
        }
        jsonObject.put("begin_date", startDate);
        jsonObject.put("end_date", endDate);
        // Flow rows are limited to the three statuses listed; the trade search uses a list with
        // Creating in place of Finished.
        jsonObject.put("status", "WaitConfirm,Finished,Confirmed");
        list.add(jsonObject.toJSONString());

        // The counter is raised before sending and captured, so this call's answer is applied only
        // if no newer search has started in the meantime.
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/storefront/fms/Pay.aspx", "SearchPay", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                // A response with datas adds each row's amount to moneyTotal and its size to
                // qtyTotal, so across pages the labels show running totals; for example, pages of
                // 40 and then 12 rows show 52.
                if (jsonObject.containsKey("datas")) {
                    List<FlowModel> models = JSON.parseArray(jsonObject.getString("datas"), FlowModel.class);
                    flowModelList = models;
                    if (flowModelList != null) {
                        if (flowModelList != null && flowModelList.size() > 0) {
                            for (int i = 0; i < flowModelList.size(); i++) {
                                FlowModel model = flowModelList.get(i);
                                moneyTotal = CurrencyUtil.addBigDecimal(moneyTotal, model.amount);
                            }
                            qtyTotal = qtyTotal + flowModelList.size();
                            tv_qty.setText(String.valueOf(qtyTotal));
                            tv_money.setText(moneyTotal);
                        }
                        // Page 1 replaces the adapter's rows so a new range or refresh does not
                        // mix with old rows, while later pages append; loadSuccess then settles
                        // the spinner and load-more state.
                        if (pageIndex == 1) {
                            mFlowAdapter.setNewData(models);
                        } else {
                            mFlowAdapter.addData(models);
                        }
                        loadSuccess(swipeLayout_flow, mFlowAdapter, pageIndex, pageSize, models);
                    }
                }
                // Server totals, when present, are written after the local sums and so replace
                // them in the labels; paid_amount goes to the block that the flow tab shows only
                // for drp.
                if (jsonObject.containsKey("count")) {
                    tv_qty.setText(jsonObject.getString("count"));
                }
                if (jsonObject.containsKey("amount")) {
                    tv_money.setText(jsonObject.getString("amount"));
                }
                if (jsonObject.containsKey("paid_amount")) {
                    tv_money_get.setText(jsonObject.getString("paid_amount"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Stale failures are ignored too, so an error from an abandoned request neither
                // shows a dialog nor changes pageIndex.
                if (seq != requestSeq) {
                    return;
                }
                loadFail(swipeLayout_flow, mFlowAdapter, pageIndex);
                DialogWinow.showError(FlowActivity.this, msg);
            }
        });
    }

    /**
     * Works like searchFlowPay but calls SearchInout and reads a TradeModel, whose count and
     * amount set the labels directly instead of being summed.
     */
    private void searchTradePay() {
        List<Object> list = new LinkedList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page_index", pageIndex);
        jsonObject.put("page_size", pageSize);
        // Outside drp, the id goes under supplier_co_id for buyers but under supplier_id for
        // suppliers, carrying the supplier_co_id value either way; the user id from mSp is added
        // to every trade request.
        if (type.equalsIgnoreCase("drp")) {
            jsonObject.put("drp_co_id", drp_co_id);
            jsonObject.put("supplier_co_id", "");
        } else {
            jsonObject.put("drp_co_id", "");
            if (MainActivity.type == Type.BUYER) {
                jsonObject.put("supplier_co_id", supplier_co_id);
            } else {
                jsonObject.put("supplier_id", supplier_co_id);
            }
        }
        jsonObject.put("status", "WaitConfirm,Confirmed,Creating");
        jsonObject.put("user_id", mSp.getUserID());
        jsonObject.put("begin_date", startDate);
        jsonObject.put("end_date", endDate);
        list.add(jsonObject.toJSONString());

        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/storefront/fms/Pay.aspx", "SearchInout", list, new RequestCallBack<TradeModel>() {
            @Override
            public void onSuccess(TradeModel models, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                List<TradeDataModel> modelList = new ArrayList<>();
                if (models != null) {
                    modelList.addAll(models.datas);
                    // qtyTotal is taken from the server count rather than accumulated, so each
                    // page overwrites it.
                    qtyTotal = StringUtil.toInt(models.count);
                    tv_qty.setText(models.count);
                    tv_money.setText(models.amount);
                    if (pageIndex == 1) {
                        mTradeAdapter.setNewData(modelList);
                    } else {
                        mTradeAdapter.addData(modelList);
                    }
                    loadTradeSuccess(swipeLayout_trade, mTradeAdapter, pageIndex, pageSize, modelList);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                loadFail(swipeLayout_trade, mTradeAdapter, pageIndex);
                DialogWinow.showError(FlowActivity.this, msg);
            }
        });
    }

    /**
     * Page 1 stops the pull-to-refresh spinner, but only when a refresh was showing, and then ends
     * load-more only if it returned fewer than pageSize rows. Later pages end load-more when they
     * return fewer than pageSize rows. With pageSize
     * 40, 40 rows means more may follow, while 39 or 0 rows means the end. A null list counts as
     * empty.
     */
    public void loadSuccess(SwipeRefreshLayout swipeRefreshLayout, BaseQuickAdapter adapter, int index,
                            int pageSize, List<FlowModel> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (index == 1) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                if (list.size() < pageSize) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        } else {
            if (index > 1 && adapter != null) {
                if (list.size() < pageSize) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        }
    }

    /**
     * Applies the same rules as loadSuccess to trade rows: page 1 settles load-more only when a
     * refresh spinner was showing, and later pages end load-more below pageSize rows and complete
     * it otherwise.
     */
    public void loadTradeSuccess(SwipeRefreshLayout swipeRefreshLayout, BaseQuickAdapter adapter, int index,
                                 int pageSize, List<TradeDataModel> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (index == 1) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                if (list.size() < pageSize) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        } else {
            if (index > 1 && adapter != null) {
                if (list.size() < pageSize) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        }
    }

    /**
     * The parameter shadows the field, so the check uses the failed request's page while the
     * decrement changes the field. Page 1 only stops the spinner; a later page marks load-more
     * failed and steps back one, so a failed page 3 leaves pageIndex at 2 and the retry asks for
     * page 3 again.
     */
    public void loadFail(SwipeRefreshLayout swipeRefreshLayout, BaseQuickAdapter adapter, int pageIndex) {
        if (pageIndex == 1) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            if (adapter != null) {
                adapter.loadMoreFail();
            }
            this.pageIndex--;
        }
    }

    /**
     * Called by either swipe layout; restarts the selected tab at page 1 with the totals zeroed,
     * so the summed labels do not carry over from the earlier load.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        if (selectedType.equalsIgnoreCase("交易")) {
            moneyTotal = "0";
            qtyTotal = 0;
            searchTradePay();
        } else {
            moneyTotal = "0";
            qtyTotal = 0;
            searchFlowPay();
        }
    }

    /**
     * Moves to the next page of the selected tab. When the current page is 2 and the adapter holds
     * fewer than pageSize rows, for example 25 of 40, it resets to page 1 and sends nothing.
     */
    @Override
    public void onLoadMoreRequested() {
        if (selectedType.equalsIgnoreCase("交易")) {
            if (pageIndex == 2) {
                List<TradeDataModel> data = mTradeAdapter.getData();
                if (data.size() < pageSize) {
                    pageIndex = 1;
                    return;
                }
            }
            pageIndex++;
            searchTradePay();
        } else {
            if (pageIndex == 2) {
                List<FlowModel> data = mFlowAdapter.getData();
                if (data.size() < pageSize) {
                    pageIndex = 1;
                    return;
                }
            }
            pageIndex++;
            searchFlowPay();
        }
    }

    /**
     * clearCheck from the date picker reports id -1, for which findViewById returns null, so the
     * null check stops that call from reloading a preset range.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        RadioButton btn = (RadioButton) findViewById(checkedId);
        if (btn != null && btn.isChecked()) {
            // The offsets count days from today: 0 to 0 for today, -1 to -1 for yesterday, -6 to 0
            // for seven days and -29 to 0 for thirty days, both ends included.
            if (checkedId == R.id.btn_today) {
                //今日
                startDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                onDateSelect();
            } else if (checkedId == R.id.btn_yesterday) {
                //昨天
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -1);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", -1);
                onDateSelect();
            } else if (checkedId == R.id.btn_curweek) {
                //近七天
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -6);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                onDateSelect();
            } else if (checkedId == R.id.btn_curmonth) {
                //近30天
                startDate = DateUtil.getNextDay("yyyy-MM-dd", -29);
                endDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
                onDateSelect();
            }
        }
    }

    /**
     * Central reload for a new range: it updates both labels and the statement model so printing,
     * the statement and the next search agree, then restarts the selected tab at page 1.
     */
    private void onDateSelect() {
        tv_date_start.setText(startDate);
        tv_date_end.setText(endDate);
        saleReportRequestModel.begin_date = startDate;
        saleReportRequestModel.end_date = endDate;
        pageIndex = 1;
        if (selectedType.equalsIgnoreCase("交易")) {
            moneyTotal = "0";
            qtyTotal = 0;
            searchTradePay();
        } else {
            moneyTotal = "0";
            qtyTotal = 0;
            searchFlowPay();
        }
    }

    /**
     * The picker is built once and reused; a start pick stores startDate and reopens the picker
     * for the end, and an end pick is kept only if DateUtil.compareDate accepts it against
     * startDate.
     */
    private void showTimeSelector() {
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (isStartDateClick) {
                        isStartDateClick = false;
                        startDate = time;
                        showTimeSelector();
                        showToast("请选择结束时间");
                    } else {
                        // An accepted end reloads through onDateSelect before the preset radio is
                        // cleared; a rejected end only shows a toast and leaves the new startDate
                        // stored but not loaded until a valid end is picked.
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
        // The picker opens at the date being edited, so reopening it after the start pick shows
        // the current end date.
        if (isStartDateClick) {
            timeSelector.setTitle("开始时间");
            timeSelector.show(startDate, false);
        } else {
            timeSelector.setTitle("结束时间");
            timeSelector.show(endDate, false);
        }
    }
}
