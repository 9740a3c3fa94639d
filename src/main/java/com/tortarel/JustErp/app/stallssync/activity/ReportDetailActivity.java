/*
 * Shows a sales report detail screen for either one salesman or one distributor, picked by the
 * "sellType" intent flag. onCreate reads the serialized report request and starts a summary
 * request (SalesmanReport or SaleReport) whose first result fills the header totals through
 * fillData. It then builds the list and header, derives paged request models for sale orders and
 * after-sale orders from the same report request, and loads the first page of sale orders. A radio
 * group in the header switches between the two lists, and load-more pages whichever list is
 * selected. Both list requests share requestSeq, so a response from a superseded list request is
 * dropped.
 */
package com.tortarel.JustErp.app.stallssync.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.OrderDetialActivity;
import com.tortarel.JustErp.app.stallssync.adpter.ReportDetialAdapter;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ItemSkuModel;
import com.tortarel.JustErp.app.stallssync.model.OrderListRequestModel;
import com.tortarel.JustErp.app.stallssync.model.ReturnListItemModel;
import com.tortarel.JustErp.app.stallssync.model.ReturnOrderListRequestModel;
import com.tortarel.JustErp.app.stallssync.model.SaleFlowModel;
import com.tortarel.JustErp.app.stallssync.model.SaleReportModel;
import com.tortarel.JustErp.app.stallssync.model.SaleReportRequestModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportDetailActivity extends MainBaseActivity {
    protected RecyclerView mRecyclerView;
    private ReportDetialAdapter mAdapter;
    private TextView shezhangAmountText, xianjieAmountText, saleAmountText, returnAmountText;
    private TextView goodsSaleCountText, orderSaleCountText, goodsReturnCountText, orderReturnCountText;
    private RadioGroup mRadioGroup;
    private View headerView;

    private SaleReportRequestModel saleReportRequestModel;
    private OrderListRequestModel requestModel;
    private ReturnOrderListRequestModel returnModel;
    /**
     * Incremented by each list request; callbacks compare it with the value they captured and
     * ignore themselves if a newer list request started since, e.g. switching to returns while
     * page 2 of sales is still loading.
     */
    private int requestSeq = 0;
    /**
     * In salesman mode only creator and creator_name are read from the intent, and in distributor
     * mode only drp_co_id and drp_co_name; the init methods test creator to pick which filter to
     * send.
     */
    private String drp_co_id, drp_co_name, creator, creator_name;
    private boolean isSellType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        // The "requestModel" extra is expected to be present; both branches below write into it
        // without a null check.
        saleReportRequestModel = (SaleReportRequestModel) getIntent().getSerializableExtra("requestModel");
        isSellType = getIntent().getBooleanExtra("sellType", false);
        if (isSellType) {
            creator = getIntent().getStringExtra("creator");
            creator_name = getIntent().getStringExtra("creator_name");
            // The salesman fields are copied into the report request before getSalesmanReport
            // serializes it, so the summary is filtered to this salesman.
            saleReportRequestModel.creator = creator;
            saleReportRequestModel.creator_name = creator_name;
            getSalesmanReport();
            initTitleLayout(creator_name);
        } else {
            drp_co_id = getIntent().getStringExtra("drp_co_id");
            drp_co_name = getIntent().getStringExtra("drp_co_name");
            saleReportRequestModel.drp_co_id = drp_co_id;
            // getSaleFlow receives an already serialized JSON string, whereas getSalesmanReport
            // serializes the request itself.
            getSaleFlow(JSONObject.toJSONString(saleReportRequestModel));
            initTitleLayout(drp_co_name);
        }
        // initRecycleView must run before initHeaderView because it inflates headerView, where the
        // header's text views and radio group are looked up.
        initRecycleView();
        initHeaderView();
        // Both list request models are derived from saleReportRequestModel and must exist before
        // getOrderList runs or any tab or load-more listener fires, since those read them.
        initSaleRequestModel();
        initRetrunRequestModel();
        getOrderList();
    }

    private void initRecycleView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter = new ReportDetialAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setHeaderAndEmpty(true);
        // Inflated without a parent, so layout params are set explicitly on the next line to make
        // the header span the full width.
        headerView = getLayoutInflater().inflate(R.layout.layout_report_detial_top, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter.addHeaderView(headerView);
        mAdapter.setEmptyView(R.layout.layout_empty);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more follows the checked tab and bumps only that list's page index; the
                // failure handlers roll the index back.
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_sale) {
                    requestModel.PageIndex++;
                    getOrderList();
                } else {
                    returnModel.page_index++;
                    getReturnOrderList();
                }
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows are either a group (one order) or a child (one item of that order); a
                // tapped child is resolved to its parent group so both open the same order.
                MultiItemEntity item = (MultiItemEntity) mAdapter.getItem(position);
                GroupItem groupItem = null;
                if (item instanceof GroupItem) {
                    groupItem = (GroupItem) item;
                } else {
                    int p = mAdapter.getParentPosition(item);
                    groupItem = (GroupItem) mAdapter.getItem(p);
                }
                // Both lists are parsed into ReturnListItemModel, so one cast serves both tabs;
                // the sale tab passes o_id and the return tab passes as_id to the detail screen.
                ReturnListItemModel orderModel = (ReturnListItemModel) groupItem.getData();
                Intent intent = new Intent(ReportDetailActivity.this, OrderDetialActivity.class);
                if(mRadioGroup.getCheckedRadioButtonId() == R.id.btn_sale){
                    if (groupItem != null) {
                        intent.putExtra("ifFromReportPage", true);
                        intent.putExtra("saleOrderId", orderModel.o_id);
                    }
                }else{
                    if (groupItem != null) {
                        intent.putExtra("ifFromReportPage", true);
                        intent.putExtra("afterSaleOrderId", orderModel.as_id);
                    }
                }
                startActivity(intent);
            }
        });
    }

    private void initHeaderView() {
        shezhangAmountText = headerView.findViewById(R.id.tv_shezhang);
        xianjieAmountText = headerView.findViewById(R.id.tv_xianjie);
        saleAmountText = headerView.findViewById(R.id.tv_amount_sale);
        returnAmountText = headerView.findViewById(R.id.tv_amount_return);
        goodsSaleCountText = headerView.findViewById(R.id.tv_count_goods_sale);
        orderSaleCountText = headerView.findViewById(R.id.tv_count_order_sale);
        goodsReturnCountText = headerView.findViewById(R.id.tv_count_goods_return);
        orderReturnCountText = headerView.findViewById(R.id.tv_count_order_return);
        mRadioGroup = headerView.findViewById(R.id.group);
        // The amount section is made visible only for the supplier type; otherwise its visibility
        // is left as the layout defines it.
        if (MainActivity.type == Type.SUPPLIER) {
            headerView.findViewById(R.id.layout_amount).setVisibility(View.VISIBLE);
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs resets that list to page 1, which makes its callback replace the
                // adapter data instead of appending.
                if (checkedId == R.id.btn_sale) {
                    requestModel.PageIndex = 1;
                    getOrderList();
                } else if (checkedId == R.id.btn_return) {
                    returnModel.page_index = 1;
                    getReturnOrderList();
                }
            }
        });
    }

    private void fillData(SaleFlowModel model) {
        // Empty fields show "0"; a non-empty refund amount gets a "- " prefix, so refund_amount
        // "12.5" shows "- " followed by its currency-formatted value.
        shezhangAmountText.setText(!StringUtil.isEmpty(model.creditamount) ? CurrencyUtil.getCurrencyFormat(model.creditamount) : "0");
        xianjieAmountText.setText(!StringUtil.isEmpty(model.cashamount) ? CurrencyUtil.getCurrencyFormat(model.cashamount) : "0");
        saleAmountText.setText(!StringUtil.isEmpty(model.sale_amount) ? CurrencyUtil.getCurrencyFormat(model.sale_amount) : "0");
        returnAmountText.setText(!StringUtil.isEmpty(model.refund_amount) ? "- " + CurrencyUtil.getCurrencyFormat(model.refund_amount) : "0");

        goodsSaleCountText.setText(!StringUtil.isEmpty(model.sale_qty) ? model.sale_qty : "0");
        orderSaleCountText.setText(!StringUtil.isEmpty(model.sale_num) ? model.sale_num : "0");
        goodsReturnCountText.setText(!StringUtil.isEmpty(model.refund_qty) ? model.refund_qty : "0");
        orderReturnCountText.setText(!StringUtil.isEmpty(model.refund_num) ? model.refund_num : "0");
    }

    private void getSaleFlow(String reques) {
        List<Object> body = new ArrayList<>();
        body.add(reques);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx",
                "SaleReport",
                body,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject, String next) {
                        // "datas" holds a JSON array string; only the first entry is shown, and a
                        // missing or empty array leaves the header unchanged.
                        String save_data = jsonObject.getString("datas");
                        if (!StringUtil.isEmpty(save_data)) {
                            ArrayList<SaleFlowModel> saleReportList = (ArrayList<SaleFlowModel>) JSONObject.parseArray(save_data, SaleFlowModel.class);
                            if(saleReportList == null || saleReportList.isEmpty()){
                                return;
                            }
                            fillData(saleReportList.get(0));
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(ReportDetailActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });

    }

    private void initSaleRequestModel() {
        // Starts from getDefault2 defaults and overrides filters; the salesman filter takes
        // priority and the distributor id is used only when creator is empty.
        requestModel = OrderListRequestModel.getDefault2();
        //业务员ID
        if (!StringUtil.isEmpty(creator)) {
            requestModel.creator = creator;
        } else {
            requestModel.DrpCoId = drp_co_id;
        }
        requestModel.Date_begin = saleReportRequestModel.begin_date;
        requestModel.Date_end = saleReportRequestModel.end_date;
        // PageSize also acts as the full-page threshold that getOrderList uses to decide whether
        // more pages may exist.
        requestModel.PageSize = 20;
        requestModel.PageIndex = 1;

        requestModel.Status = saleReportRequestModel.status;
        requestModel.ShopId = saleReportRequestModel.shop_ids;
    }

    private void getOrderList() {
        List<Object> body = new ArrayList<>();
        body.add(JSONObject.toJSONString(requestModel));

        // The sequence number is captured per call so the callbacks can tell whether they are
        // still the latest list request.
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/mobile/service/order/order.aspx",
                "GetOrderList",
                body,
                new RequestCallBack<ArrayList<String>>() {
                    @Override
                    public void onSuccess(ArrayList<String> strings, String next) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Load-more state is updated only for pages after the first: a page with
                        // exactly PageSize entries may have more, a shorter one ends the list,
                        // e.g. PageSize 20 and page 3 returning 7 orders calls loadMoreEnd.
                        if (requestModel.PageIndex > 1) {
                            if (strings.size() == requestModel.PageSize) {
                                mAdapter.loadMoreComplete();
                            } else {
                                mAdapter.loadMoreEnd();
                            }
                        }
                        List<MultiItemEntity> res = new ArrayList<>();
                        for (String jsonString : strings) {
                            ReturnListItemModel orderModel = JSONObject.parseObject(jsonString, ReturnListItemModel.class);
                            GroupItem groupItem = new GroupItem();
                            groupItem.setData(orderModel);
                            res.add(groupItem);
                            // Each order becomes a group with one child per item; children keep a
                            // reference to their group, which the click handler relies on.
                            for (ItemSkuModel item : orderModel.items) {
                                ChildItem childItem = new ChildItem();
                                childItem.setParentItem(groupItem);
                                childItem.setData(item);
                                groupItem.addSubItem(childItem);
                            }
                        }
                        // Page 1 replaces whatever the adapter showed, including the other tab's
                        // rows; later pages append.
                        if (requestModel.PageIndex == 1) {
                            mAdapter.setNewData(res);
                        } else {
                            mAdapter.addData(res);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (seq != requestSeq) {
                            return;
                        }
                        DialogJst.sendShowMessage(ReportDetailActivity.this, msg, null);
                        // After a failed later page the index is decremented, so the next
                        // load-more requests the same page again.
                        if (requestModel.PageIndex > 1) {
                            mAdapter.loadMoreFail();
                            requestModel.PageIndex--;
                        }
                    }
                });
    }

    private void initRetrunRequestModel() {
        returnModel = new ReturnOrderListRequestModel();
        returnModel.page_index = 1;
        returnModel.page_size = 20;
        returnModel.only_drp = true;
        // The after-sale statuses are joined with commas, e.g. ["a","b"] becomes "a,b,"; the
        // trailing comma is then stripped, and an empty list leaves "".
        ArrayList<String> list = saleReportRequestModel.aftersale_status;
        returnModel.status = "";
        for (String s : list) {
            returnModel.status += s + ",";
        }
        if (returnModel.status.endsWith(",")) {
            returnModel.status = returnModel.status.substring(0, returnModel.status.length() - 1);
        }
        // Order number, after-sale number, receiver and shop filters are sent empty, so only
        // status, dates and the salesman or distributor narrow the search.
        returnModel.as_id = "";
        returnModel.o_id = "";
        returnModel.receiver_name = "";
        //店铺ID
        returnModel.shop_id = "";
        returnModel.begin_date = saleReportRequestModel.begin_date;
        returnModel.end_date = saleReportRequestModel.end_date;
        //业务员ID
        if (!StringUtil.isEmpty(creator)) {
            returnModel.creator = creator;
        } else {
            returnModel.drp_id = drp_co_id;
        }
    }

    private void getReturnOrderList() {
        List<Object> body = new ArrayList<>();
        body.add(JSONObject.toJSONString(returnModel));

        // Shares requestSeq with getOrderList, so a return-list response arriving after a switch
        // back to sales is ignored, and the reverse.
        final int seq = ++requestSeq;
        JustRequestUtil.post(this,
                "/app/scm/SC/StoreSc.aspx",
                "SearchAfterSale",
                body,
                new RequestCallBack<ArrayList<String>>() {
                    @Override
                    public void onSuccess(ArrayList<String> strings, String next) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Same paging rule as getOrderList, measured against page_size 20.
                        if (returnModel.page_index > 1) {
                            if (strings.size() == returnModel.page_size) {
                                mAdapter.loadMoreComplete();
                            } else {
                                mAdapter.loadMoreEnd();
                            }
                        }

                        List<MultiItemEntity> res = new ArrayList<>();
                        for (String jsonString : strings) {
                            ReturnListItemModel orderModel = JSONObject.parseObject(jsonString, ReturnListItemModel.class);
                            GroupItem groupItem = new GroupItem();
                            groupItem.setData(orderModel);
                            res.add(groupItem);
                            for (ItemSkuModel item : orderModel.items) {
                                ChildItem childItem = new ChildItem();
                                childItem.setParentItem(groupItem);
                                childItem.setData(item);
                                groupItem.addSubItem(childItem);
                            }
                        }
                        if (returnModel.page_index == 1) {
                            mAdapter.setNewData(res);
                        } else {
                            mAdapter.addData(res);
                            // After appending a later page of returns, the whole list is redrawn
                            // again 100 ms later.
                            mRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (seq != requestSeq) {
                            return;
                        }
                        DialogJst.sendShowMessage(ReportDetailActivity.this, msg, null);
                        // Rolls back the page index on failure so a retry asks for the same page.
                        if (returnModel.page_index > 1) {
                            mAdapter.loadMoreFail();
                            returnModel.page_index--;
                        }
                    }
                });
    }

    private void getSalesmanReport() {
        List<Object> body = new ArrayList<>();
        body.add(JSONObject.toJSONString(saleReportRequestModel));
        JustRequestUtil.post(ReportDetailActivity.this, "/app/storefront/bill/sale_new.aspx",
                "SalesmanReport",
                body,
                new RequestCallBack<SaleReportModel>() {
                    @Override
                    public void onSuccess(SaleReportModel model, String next) {
                        // The SalesmanReport response is parsed straight into SaleReportModel; a
                        // null model or empty datas leaves the header untouched, otherwise the
                        // first entry is shown.
                        if (model == null || model.datas == null || model.datas.isEmpty()) {
                            return;
                        }
                        fillData(model.datas.get(0));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(ReportDetailActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inputBtn comes from the base activity and is hidden on every resume, including when
        // returning from the order detail screen.
        inputBtn.setVisibility(View.GONE);
    }
}
