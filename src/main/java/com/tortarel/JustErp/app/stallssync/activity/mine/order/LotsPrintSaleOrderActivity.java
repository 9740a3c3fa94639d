/*
 * Shows a paged, refreshable list of sale orders in which the user ticks shipped orders and prints
 * them together as one pick print job. onCreate builds the views and fetches page one.
 * getOrderList posts the filter held in requestModel, turns each returned order into a GroupItem,
 * and either replaces or appends the adapter data. Selection lives on each GroupItem's isSelected
 * flag, which calculateCount, the select-all box and getSelectedIds all read back from the
 * adapter's data. The search icon opens a filter screen whose result replaces requestModel and
 * restarts at page one.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.SaleOrderAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ItemSkuModel;
import com.tortarel.JustErp.app.stallssync.model.OrderListRequestModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.app.stallssync.model.ReturnListItemModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class LotsPrintSaleOrderActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private SaleOrderAdapter mAdapter;
    SmartRefreshLayout refreshLayout;
    private ImageView searchImg;
    private CheckBox allBox;
    private View rootView;
    /**
     * Current filter and paging state. Every request is built from it, refresh and load-more
     * change PageIndex before calling getOrderList, and a filter result may replace the whole
     * object.
     */
    private OrderListRequestModel requestModel;
    /**
     * Incremented for each request. A response is applied only if its captured value still
     * matches, so an older reply that arrives after a newer request was sent is dropped; for
     * example, if refresh sends 4 while 3 is in flight, reply 3 is ignored.
     */
    private int requestSeq = 0;
    private TextView selectedOrderCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lots_print_sale_order);
        initView();
        getOrderList();
    }

    private void initView() {
        initTitleLayout("合并打印销售单");
        requestModel = OrderListRequestModel.getDefault3();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SaleOrderAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advance before fetching. onFailure steps PageIndex back, so the same page is
                // asked for again on the next load-more.
                requestModel.PageIndex++;
                getOrderList();
            }
        }, mRecyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page one, which makes onSuccess replace the list
                // instead of appending to it.
                requestModel.PageIndex = 1;
                getOrderList();
            }
        });
        mAdapter.setShowSelectIcon(true);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                GroupItem item = (GroupItem) mAdapter.getData().get(position);
                ReturnListItemModel model = (ReturnListItemModel) item.getData();
                // Only orders whose status is "sent" (case ignored) can be toggled. Tapping any
                // other order shows an error and leaves its state unchanged.
                if (!model.status.equalsIgnoreCase("sent")) {
                    DialogWinow.showError(LotsPrintSaleOrderActivity.this, "请选择已发货记录！");
                } else {
                    item.isSelected = !item.isSelected;
                    mAdapter.notifyItemChanged(position);
                    calculateCount();
                }

            }
        });
        //搜索
        searchImg = (ImageView) findViewById(R.id.top_home_btn);
        searchImg.setVisibility(View.VISIBLE);
        searchImg.setImageResource(R.drawable.search_96);
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterFiliterActivity();
            }
        });
        //打印
        findViewById(R.id.btn_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printList();
            }
        });
        findViewById(R.id.btn_print).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new PrintHelper(LotsPrintSaleOrderActivity.this, PrintTypeEnum.PICK).getPrintListPrint(null);
                // Returning true consumes the long press, so the click handler does not also run
                // when the finger lifts.
                return true;
            }
        });

        allBox = (CheckBox) findViewById(R.id.box_all);
        ViewUtil.setLeftBtnImg(allBox, 18);
        // The box is dimmed to 0.4 alpha while no purchaser filter (DrpCoId) is set, which is the
        // state in which select-all is refused.
        allBox.setAlpha(StringUtil.isEmpty(requestModel.DrpCoId) ? 0.4f : 1.0f);

        selectedOrderCountText = (TextView) findViewById(R.id.tv_count);

        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(requestModel.DrpCoId)) {
                    // The CheckBox has already toggled itself by the time onClick runs, so this
                    // flips it back to its prior state before the tip is shown.
                    allBox.setChecked(!allBox.isChecked());
                    DialogWinow.showTip(LotsPrintSaleOrderActivity.this, "筛选采购商后，才可使用全选功能！");
                } else {
                    int count = 0;
                    boolean b = allBox.isChecked();
                    List<MultiItemEntity> list = mAdapter.getData();
                    for (MultiItemEntity e : list) {
                        // Type 0 rows are the order group rows; other row types are skipped.
                        // Orders not in "sent" status are deselected even when the box is checked,
                        // so count can be lower than the number of orders.
                        if (e.getItemType() == 0) {
                            GroupItem item = (GroupItem) e;
                            item.isSelected = b && ((ReturnListItemModel) item.getData()).status.equalsIgnoreCase("sent");
                            if (item.isSelected)
                                count++;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    selectedOrderCountText.setText("合计：" + count);

                }
            }
        });
    }


    /**
     * Recounts the selected order rows and writes the total. The box is synced only when a
     * purchaser filter is set. With an empty list no row clears isAllSelected, so the box ends up
     * checked.
     */
    private void calculateCount() {
        int count = 0;
        boolean isAllSelected = true;
        List<MultiItemEntity> list = mAdapter.getData();
        for (MultiItemEntity e : list) {
            if (e.getItemType() == 0) {
                GroupItem item = (GroupItem) e;
                if (item.isSelected) {
                    count++;
                } else {
                    isAllSelected = false;
                }
            }
        }

        selectedOrderCountText.setText("合计：" + count);
        if (!StringUtil.isEmpty(requestModel.DrpCoId)) {
            allBox.setChecked(isAllSelected);
        }
    }

    /**
     * Joins the O2 ids of selected orders with commas; for example, selected orders 101 and 205
     * give "101,205". Returns an empty string when nothing is selected. Returns null, after
     * showing an error, as soon as a selected order's drp_co_name differs from the one before it.
     */
    private String getSelectedIds() {
        String ids = "";
        String customer = null;
        List<MultiItemEntity> list = mAdapter.getData();
        for (MultiItemEntity e : list) {
            if (!(e instanceof GroupItem))
                continue;
            GroupItem item = (GroupItem) e;
            if (!item.isSelected)
                continue;
            if (customer != null && !((ReturnListItemModel) item.getData()).drp_co_name.equals(customer)) {
                DialogWinow.showError(this, "请选择同一经销商！");
                return null;
            }
            ids += item.getO2() + ",";
            customer = ((ReturnListItemModel) item.getData()).drp_co_name;
        }
        if (ids.endsWith(","))
            ids = ids.substring(0, ids.length() - 1);
        return ids;
    }

    private void getOrderList() {
        // Statuses are joined with commas, so ["a","b"] becomes "a,b". A null list yields an empty
        // string.
        String status = "";
        if (requestModel.Status != null) {
            for (String statu : requestModel.Status) {
                status += statu + ",";
            }
        }
        if (status.endsWith(","))
            status = status.substring(0, status.length() - 1);
        JSONObject searchJson = new JSONObject();
        searchJson.put("page_index", requestModel.PageIndex);
        searchJson.put("page_size", requestModel.PageSize);
        searchJson.put("drp_id", requestModel.DrpCoId);
        searchJson.put("order_id", requestModel.SendSearch);
        searchJson.put("status", status);
        searchJson.put("loaditem", true);
        searchJson.put("begin_date", requestModel.Date_begin);
        searchJson.put("end_date", requestModel.Date_end);
        searchJson.put("sku_id", requestModel.sku_id);
        searchJson.put("i_id", requestModel.i_id);
        // The search object is sent as the only element of the parameter list, serialized as a
        // JSON string.
        List params = new ArrayList();
        params.add(searchJson.toJSONString());
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "SearchOrder", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                JSONObject object = JSON.parseObject(result);
                List<MultiItemEntity> list = new ArrayList<>();
                if (object.containsKey("orders")) {
                    List<ReturnListItemModel> models = JSONObject.parseArray(object.getString("orders"), ReturnListItemModel.class);
                    for (ReturnListItemModel model : models) {
                        GroupItem groupItem = new GroupItem();
                        groupItem.setO2(model.o_id);
                        groupItem.setData(model);
                        list.add(groupItem);
                        // Totals are rebuilt from the order's items. amount starts at "0" and each
                        // item's amount is added with CurrencyUtil.addBigDecimal, while each
                        // item's qty, parsed as an int, is added to the order's qty.
                        model.amount = "0";
                        for (ItemSkuModel itemSkuModel : model.items) {
                            model.qty += StringUtil.toInt(itemSkuModel.qty);
                            model.amount = CurrencyUtil.addBigDecimal(itemSkuModel.amount, model.amount);
                        }
                    }
                }
                // A page shorter than PageSize ends load-more; for example, with PageSize 20, a
                // reply of 7 rows calls loadMoreEnd so no further page is requested. A full page
                // leaves load-more enabled.
                if (requestModel.PageIndex > 1) {
                    if (list.size() == requestModel.PageSize) {
                        mAdapter.loadMoreComplete();
                    } else {
                        mAdapter.loadMoreEnd();
                    }
                }
                // Page one replaces the data and closes the refresh indicator; later pages are
                // appended.
                if (requestModel.PageIndex == 1) {
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    mAdapter.loadMoreComplete();
                }
                if (list.size() < requestModel.PageSize) {
                    mAdapter.loadMoreEnd();
                }
                mAdapter.expandAll();
                // The total and the select-all box are recomputed from the new data after every
                // load.
                calculateCount();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                if (requestModel.PageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    // Undoes the increment made by the load-more listener so a retry requests the
                    // same page again. For example, a failed page 3 leaves PageIndex at 2, and the
                    // next load-more asks for 3.
                    requestModel.PageIndex--;
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(LotsPrintSaleOrderActivity.this, msg);
            }
        });
    }


    public void enterFiliterActivity() {
        if (this == null)
            return;
        // The current filter is passed to the filter screen with fromPrint set. Its request code
        // 10 result comes back through onActivityResult.
        Intent intent = new Intent(this, OrderSearchFiltrateActivity.class);
        intent.putExtra("OrderListRequestModel", requestModel);
        intent.putExtra("fromPrint", true);
        startActivityForResult(intent, 10);
    }

    public void printList() {
        String ids = getSelectedIds();
        // When getSelectedIds returns null it has already shown the mixed-purchaser error, so
        // nothing is printed. An empty selection shows its own error here.
        if (ids != null && ids.length() == 0) {
            DialogWinow.showError(this, "请选择！");
            return;
        }
        if (ids != null) {
            PrintHelper printHelper = new PrintHelper(this, PrintTypeEnum.PICK);
            printHelper.print(ids);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reply reloads from page one. A returned model replaces the filter; a
        // missing one keeps the current filter.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                OrderListRequestModel model = (OrderListRequestModel) data.getSerializableExtra("model");
                if (model != null)
                    requestModel = model;
            }
            requestModel.PageIndex = 1;
            getOrderList();
            // Without a purchaser filter the select-all box is unchecked and dimmed, matching the
            // rule its click handler enforces.
            if (StringUtil.isEmpty(requestModel.DrpCoId)) {
                allBox.setChecked(false);
            }
            allBox.setAlpha(StringUtil.isEmpty(requestModel.DrpCoId) ? 0.4f : 1.0f);
        } else if (requestCode == 11 && resultCode == 9) {
            finish();
        }

    }
}
