/*
 * Shows a paged, expandable list of purchase orders waiting for delivery, each order a group row
 * whose SKUs are child rows, and lets the user confirm one selected order. Pull-to-refresh and
 * load-more both go through getData, which builds GroupItem/ChildItem rows from the server's order
 * list and either replaces or appends adapter data depending on pageIndex. The listener tracks a
 * single selected group by adapter index in lastCheckPositipon, which doCommit reads to pick the
 * order to confirm. Quantity edits write straight into the SkuItemModel and, for selected
 * children, rerun the selected-total pass in notifyCheckQtyChanged.
 */
package com.tortarel.JustErp.app.stallssync.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.NoGetGoodsBillAdapter;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.PurchaseOrderModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购单未收货
 */
public class NoGetGoodsBillActivity extends MainBaseActivity {

    private Button commitBtn;
    SmartRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private NoGetGoodsBillAdapter mAdapter;

    /**
     * Rebuilt from scratch on every notifyCheckQtyChanged call and holds the SKU models of all
     * currently selected child rows.
     */
    private ArrayList<SkuItemModel> selectedSkuModels;


    /**
     * Next page to request; reset to 1 by a refresh or a supplier pick and advanced by one after
     * each successful load.
     */
    int pageIndex = 1;
    int pageSize = 20;
    /**
     * Incremented per request; each callback compares it with its own captured value so only the
     * newest request's response is applied.
     */
    int requestSeq = 0;

    /**
     * Supplier filter sent with each load; starts empty and is replaced by the value of the
     * supplier picked in onActivityResult.
     */
    private String drp_id = "";

    /**
     * Sets up the views first because refreshLayout is only assigned in initView; autoRefresh then
     * fires the refresh listener, which loads page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nogetgoodsbill);
        initTitleLayout("未拿货清单");

        initView();
        refreshLayout.autoRefresh();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no rows; data arrives only through setNewData or addData in getData.
        mAdapter = new NoGetGoodsBillAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemChildClickListener(listener);
        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText view, String before, String after) {
                // Only edits made while the field has focus are written back, so text set on a
                // field that is not focused does not change the model.
                if (view.isFocused()) {
                    ChildItem mChild = (ChildItem) view.getTag();
                    if (mChild != null) {
                        SkuItemModel skuItemModel = (SkuItemModel) mChild.getData();
                        skuItemModel.qty = view.getText().toString();
                        // Totals only depend on selected children, so an unselected row's edit
                        // needs no recount.
                        if (mChild.isSelected) {
                            notifyCheckQtyChanged();
                        }
                    }
                }
            }
        });


        commitBtn = (Button) findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from the first page, so the success handler replaces
                // the list instead of appending.
                pageIndex = 1;
                getData(false);
            }
        });
        // Load-more reuses the current pageIndex, which the previous successful load already
        // advanced.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                           @Override
                                           public void onLoadMoreRequested() {
                                               getData(false);
                                           }
                                       }
                , mRecyclerView);
    }

    /**
     * Uses the single tracked group index; -1 means nothing is selected and the user is prompted
     * to pick an order.
     */
    private void doCommit() {
        int position = lastCheckPositipon;
        if (position < 0) {
            showToast("请选择采购单");
        } else {
            GroupItem groupItem = (GroupItem) mAdapter.getData().get(position);
            PurchaseOrderModel purchaseOrderModel = (PurchaseOrderModel) groupItem.getData();
            confirmPurchases(purchaseOrderModel.po_id);
        }

    }

    /**
     * Sends the one order id as the only parameter; on success a toast is shown and the screen
     * closes, on failure the server message is shown.
     */
    private void confirmPurchases(String po_id) {
        List<Object> list = new ArrayList<>();
        list.add(po_id);
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true", "ConfirmPurchases", list,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object response, String msg) {
                        DialogJst.showToast(NoGetGoodsBillActivity.this, "操作成功", 1);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogWinow.showError(NoGetGoodsBillActivity.this, msg);
                    }
                });
    }

    /**
     * Adapter index of the one selected group row, or -1; it is an index into the flat adapter
     * list, so expanding or collapsing groups shifts it.
     */
    private int lastCheckPositipon = -1;
    /**
     * Routes clicks on a row's child views by view id: group selection, expand/collapse arrow, and
     * the minus/plus quantity buttons.
     */
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (view.getId() == R.id.box_name) {
                GroupItem groupItem = (GroupItem) view.getTag();
                // Selection is single-choice: tapping a new group clears the previously selected
                // one and redraws it, and tapping the selected group again deselects it and resets
                // the index to -1.
                groupItem.isSelected = !groupItem.isSelected;
                if (lastCheckPositipon > -1 && lastCheckPositipon != position) {
                    GroupItem lastGroupItem = (GroupItem) mAdapter.getData().get(lastCheckPositipon);
                    lastGroupItem.isSelected = false;
                    mAdapter.notifyItemChanged(lastCheckPositipon);
                }
                if (groupItem.isSelected) {
                    lastCheckPositipon = position;
                } else {
                    lastCheckPositipon = -1;
                }
            } else if (view.getId() == R.id.arrow) {
                GroupItem item = (GroupItem) view.getTag();
                List childList = item.getSubItems();
                // Remember the selected group object, because expand and collapse insert or remove
                // child rows and move its index.
                GroupItem checkedGroup = lastCheckPositipon > -1 ? (GroupItem) mAdapter.getData().get(lastCheckPositipon) : null;
                if (item.isExpanded()) {
                    mAdapter.collapse(position);
                    Animator.rotate(view, 0, 0f, 300);
                    if (childList != null && childList.size() > 0) {
                        // After collapsing a group that had children, scrolls so the row following
                        // it is brought into view.
                        mRecyclerView.scrollToPosition(position + 1);
                    }
                } else {
                    mAdapter.expand(position);
                    Animator.rotate(view, 0, -180f, 300);
                }
                if (checkedGroup != null) {
                    // Re-finds the selected group after the list changed shape; for example,
                    // expanding group 0 with 3 children moves a selected group from index 1 to
                    // index 4.
                    lastCheckPositipon = mAdapter.getData().indexOf(checkedGroup);
                }
            } else if (view.getId() == R.id.btn_del) {
                ChildItem mChild = (ChildItem) view.getTag();
                // Captured before the quantity changes so the recount only runs for selected
                // children.
                boolean needActual = mChild.isSelected;

                SkuItemModel skuItemModel = (SkuItemModel) mChild.getData();
                if (skuItemModel != null) {
                    int qty = StringUtil.toInt(skuItemModel.qty) - 1;
                    // The minus button never takes a quantity below 1: "3" becomes "2", while "1"
                    // would give 0 and is left unchanged.
                    if (qty > 0) {
                        skuItemModel.qty = qty + "";

                        EditText edQty = (EditText) view.getTag(R.id.ed_qty);
                        edQty.setText(skuItemModel.qty);
                    }
                }
                if (needActual) {
                    notifyCheckQtyChanged();
                }


            } else if (view.getId() == R.id.btn_add) {
                ChildItem mChild = (ChildItem) view.getTag();
                boolean needActual = mChild.isSelected;

                SkuItemModel skuItemModel = (SkuItemModel) mChild.getData();
                if (skuItemModel != null) {
                    // The plus button has no upper bound: "2" becomes "3", and the new text is
                    // pushed into the row's quantity field stored as a view tag.
                    int qty = StringUtil.toInt(skuItemModel.qty);
                    skuItemModel.qty = (qty + 1) + "";

                    EditText edQty = (EditText) view.getTag(R.id.ed_qty);
                    edQty.setText(skuItemModel.qty);
                }
                if (needActual) {
                    notifyCheckQtyChanged();
                }
            }
        }
    };
    DrpSkusModel drpSkusModel;

    /**
     * Handles a supplier picked on another screen: the result JSON is parsed into a DrpModel and a
     * non-empty display text is required before the filter changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            String value = data.getStringExtra("value");
            DrpModel supplierModel = JSON.parseObject(value, DrpModel.class);

            if (supplierModel == null || StringUtil.isEmpty(supplierModel.text)) {
                return;
            }
            drp_id = supplierModel.value;

            // A new supplier restarts paging so its orders replace the current list, this time
            // with a loading dialog.
            pageIndex = 1;

            getData(true);

        }

    }

    private void getData(final boolean isShowDialog) {

        JSONObject json = new JSONObject();
        // Only orders in the WaitDeliver state are requested, of the picked supplier if any.
        json.put("supplier_confirm", "WaitDeliver");
        json.put("supplier", drp_id);
        // Positional parameters for the load call: page number, page size, the filter JSON as a
        // string, an empty string and the "purchase" type.
        List<Object> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pageSize);
        list.add(json.toJSONString());
        list.add("");
        list.add("purchase");
        // Pre-increment so this request's number equals requestSeq until another load starts.
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "LoadPurchaseData", list, isShowDialog, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                // A late reply from an older request, such as a load-more overtaken by a refresh,
                // is dropped here.
                if (seq != requestSeq) {
                    return;
                }
                // Clears the tracked selection index on each applied load.
                lastCheckPositipon = -1;
                List<PurchaseOrderModel> data = (List<PurchaseOrderModel>) JSON.parseArray((String) response, PurchaseOrderModel.class);
                List lvData = new ArrayList<>();
                PurchaseOrderModel purchaseOrderModel;
                for (int i = 0; i < data.size(); i++) {
                    GroupItem lv0 = new GroupItem();
                    purchaseOrderModel = data.get(i);
                    lv0.setData(purchaseOrderModel);
                    int orderQty = 0;
                    if (purchaseOrderModel.items != null) {
                        for (int j = 0; j < purchaseOrderModel.items.size(); j++) {
                            ChildItem child = new ChildItem();
                            SkuItemModel model = purchaseOrderModel.items.get(j);
                            // Each SKU is stamped with its order's id, and the order quantity is
                            // the sum of its SKU quantities, e.g. items with qty 2 and 5 give "7".
                            model.purchaseId = purchaseOrderModel.po_id;
                            child.setData(model);
                            child.setParentItem(lv0);
                            lv0.addSubItem(child);
                            orderQty += StringUtil.toInt(model.qty);
                        }
                    }
                    purchaseOrderModel.qty = orderQty + "";
                    lvData.add(lv0);
                }

                // Page 1 replaces the adapter data and ends the refresh animation; later pages
                // append and end the load-more spinner.
                if (pageIndex == 1) {
                    mAdapter.setNewData(lvData);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(lvData);
                    mAdapter.loadMoreComplete();
                }
                // A short page marks the end of data, e.g. 13 orders with pageSize 20 stops
                // further load-more requests.
                if (lvData.size() < pageSize) {
                    mAdapter.loadMoreEnd();
                }
                // Advanced only on success, so a failed page is requested again by the next
                // load-more.
                pageIndex++;

                notifyCheckQtyChanged();

            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                // Failure ends whichever indicator is active, the refresh for page 1 or the
                // load-more footer otherwise, before showing the error.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(NoGetGoodsBillActivity.this, msg);
            }
        });


    }

    /**
     * Walks every group row in the adapter and each of its children, summing quantity and quantity
     * times price for selected children and collecting their models; e.g. selected SKUs at qty 2
     * price 10 and qty 1 price 5 give 3 pieces and an amount of 25.
     */
    private void notifyCheckQtyChanged() {
        selectedSkuModels = new ArrayList();
        List<MultiItemEntity> list = mAdapter.getData();
        int totalQty = 0;
        String totalAmount = "0";
        if (list != null) {
            for (MultiItemEntity multiItemEntity : list) {
                if (multiItemEntity instanceof GroupItem) {
                    GroupItem groupItem = (GroupItem) multiItemEntity;
                    List<ChildItem> mChildList = groupItem.getSubItems();
                    for (ChildItem child : mChildList) {
                        if (child.isSelected) {
                            SkuItemModel model = (SkuItemModel) child.getData();
                            totalQty += StringUtil.toInt(model.qty);
                            // The amount is kept as a decimal string and summed through
                            // CurrencyUtil's BigDecimal helpers rather than as a double.
                            totalAmount = CurrencyUtil.addBigDecimal(totalAmount, CurrencyUtil.multiplyBigDecimal(model.qty, model.price));
                            selectedSkuModels.add(model);
                        }
                    }
                }
            }
        }

        CurrencyUtil.div(totalAmount, "1", 2);
    }

    /**
     * inputBtn is inherited from MainBaseActivity and is hidden each time this screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        inputBtn.setVisibility(View.GONE);
    }
}
