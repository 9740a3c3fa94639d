/*
 * Lets the user pick one purchase order that is waiting for confirmation from a chosen buyer, then
 * hands it back to the calling screen as a DrpSkusModel. onCreate starts an automatic refresh,
 * which resets pageIndex and calls getData. getData fetches one page, wraps each order as an
 * expandable GroupItem with a ChildItem per SKU, and fills the adapter. Picking a buyer through
 * getDrpList and onActivityResult sets drp_id and reloads from page 1. The list listener tracks a
 * single selected order in lastGroupItem, and both bottom buttons pass that order to doCommit,
 * which returns it with RESULT_OK. pageIndex, requestSeq and lastGroupItem are the state these
 * steps share.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.PurchaseOrderOfSupplierAdapter;
import com.tortarel.JustErp.app.stallssync.fragment.RequestManager;
import com.tortarel.JustErp.app.stallssync.model.BillType;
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
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderOfSupplierSelfActivity extends MainBaseActivity {


    private RecyclerView mRecyclerView;
    private PurchaseOrderOfSupplierAdapter mAdapter;


    private Button commitBtn;
    DrpSkusModel drpSkusModel;
    /**
     * Next page to request, starting at 1; getData increments it after each successful load.
     */
    int pageIndex = 1;
    int pageSize = 20;
    /**
     * Counter giving each getData call a number, so callbacks from older requests can recognise
     * they are stale.
     */
    int requestSeq = 0;
    SmartRefreshLayout refreshLayout;
    private TextView drpNameText;
    /**
     * Buyer filter sent with every search; empty until a buyer is chosen in onActivityResult.
     */
    private String drp_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_of_supplier_self);
        initTitleLayout("采购单开单");
        initView();
        // Triggers the OnRefreshListener set in initView, so the first page loads without a pull
        // gesture.
        refreshLayout.autoRefresh();

    }




    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PurchaseOrderOfSupplierAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemChildClickListener(listener);
        // Writes typed quantities back into the row's SkuItemModel and recomputes totals only if
        // that child row is selected.
        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText editText, String before, String str) {
                // Only edits made while the field has focus are copied to the model, so setText
                // calls on an unfocused field are ignored here.
                if (editText.isFocused()) {
                    ChildItem childItem = (ChildItem) editText.getTag();
                    if (childItem != null) {
                        SkuItemModel itemModel = (SkuItemModel) childItem.getData();
                        String txtstr = editText.getText().toString();
                        itemModel.qty = txtstr;
                        if (childItem.isSelected) notifyCheckQtyChanged();
                    }
                }
            }
        });
        commitBtn = (Button) findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit(false);
            }
        });

        findViewById(R.id.btn_peihuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit(true);
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull-to-refresh restarts paging, and the page-1 branch in onSuccess then
                // replaces the whole list.
                pageIndex = 1;
                getData(false);
            }
        });

        // Load-more keeps the current pageIndex, which already points at the next page after the
        // last successful load.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(false);
            }
        }, mRecyclerView);

        findViewById(R.id.layout_drp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDrpList();
            }
        });
        drpNameText = (TextView) findViewById(R.id.tv_drp_name);

    }



    /**
     * Loads the buyer list, then opens a picker screen resolved by class name with the list as
     * JSON; its reply arrives in onActivityResult.
     */
    protected void getDrpList() {
        RequestManager.getDrpList(this, new RequestManager.OnLoadSuccessListener() {
            @Override
            public void onLoadSuccess(Object object) {
                Intent intent = new Intent();
                try {
                    intent.setClass(PurchaseOrderOfSupplierSelfActivity.this, Class.forName("com.tortarel.JustErp.app.stallssync.huotong.activity.JstSearchListNewActivity"));
                    intent.putExtra("title", "选择采购商");
                    intent.putExtra("jsonStr", JSON.toJSONString(object));
                    // Request code 10; onActivityResult checks only the result code, not this
                    // value.
                    startActivityForResult(intent, 10);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a DrpSkusModel for a sale from the selected order, copying the order's identifiers
     * and one SkusBean per item, then closes this screen with RESULT_OK. isPeihuo is true for the
     * second button and is returned so the caller can tell the two actions apart.
     */
    private void doCommit(boolean isPeihuo) {
        if (lastGroupItem == null) {
            this.showToast("请选择采购单");
            return;
        }
        PurchaseOrderModel purchaseOrderModel = (PurchaseOrderModel) lastGroupItem.getData();
        // Only the second button requires status WaitConfirm; the first passes any selected order
        // through.
        if (isPeihuo && !purchaseOrderModel.status.equalsIgnoreCase("WaitConfirm")) {
            this.showToast("当前订单不是待配货状态");
            return;
        }
        drpSkusModel = DrpSkusModel.getDefault(BillType.SALE);
        drpSkusModel.drp_co_id = purchaseOrderModel.drp_co_id;
        drpSkusModel.drp_co_name = purchaseOrderModel.drp_co_name;
        drpSkusModel.skus = new ArrayList<>();

        drpSkusModel.order_id = purchaseOrderModel.o_id;
        drpSkusModel.so_id = purchaseOrderModel.so_id;
        drpSkusModel.purchaseids = purchaseOrderModel.so_id;
        List<SkuItemModel> items = purchaseOrderModel.items;
        // Each item's price fills cost, sale and unit price alike, and its qty becomes
        // purchase_qty.
        if (items != null) for (SkuItemModel item : items) {
            DrpSkusModel.SkusBean skusBean = new DrpSkusModel.SkusBean();
            skusBean.isFromOrder = true;
            skusBean.cost_price = item.price;
            skusBean.sale_price = item.price;
            skusBean.price = item.price;
            skusBean.purchase_qty = item.qty;
            skusBean.sku_id = item.sku_id;
            skusBean.i_id = item.i_id;
            skusBean.properties_value = item.properties_value;
            skusBean.name = item.name;
            skusBean.pic = item.pic;
            skusBean.bin = item.bin;
            drpSkusModel.skus.add(skusBean);
        }

        Intent intent = new Intent();
        intent.putExtra("drpSkusModel", drpSkusModel);
        intent.putExtra("isPeihuo", isPeihuo);
        setResult(RESULT_OK, intent);
        finish();

    }


    /**
     * Handles four child views by id. The name checkbox toggles order selection, the arrow expands
     * or collapses, and the two buttons step a SKU quantity down or up.
     */
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (view.getId() == R.id.box_name) {
                GroupItem item = (GroupItem) view.getTag();
                // At most one order stays selected. Selecting a new one clears the previous one
                // and redraws its row, and unticking the current one sets lastGroupItem to null.
                item.isSelected = !item.isSelected;
                if (lastGroupItem != null && lastGroupItem != item) {
                    lastGroupItem.isSelected = false;
                    mAdapter.notifyItemChanged(mAdapter.getData().indexOf(lastGroupItem));
                }
                if (item.isSelected) {
                    lastGroupItem = item;
                } else {
                    lastGroupItem = null;
                }
            } else if (view.getId() == R.id.arrow) {
                GroupItem item = (GroupItem) view.getTag();
                List<ChildItem> list = item.getSubItems();
                if (item.isExpanded()) {
                    mAdapter.collapse(position);
                    Animator.rotate(view, 0, 0, 300);
                    if (list != null && list.size() > 0) {
                        // After collapsing, scrolls to the row below the group so the remaining
                        // list fills the space left by the hidden children.
                        mRecyclerView.scrollToPosition(position + 1);//滚动下方多余部分
                    }
                } else {
                    mAdapter.expand(position);
                    // The arrow is rotated to -180 when expanded and back to 0 when collapsed, so
                    // its angle tracks the expanded state.
                    Animator.rotate(view, 0, -180, 300);
                }
            } else if (view.getId() == R.id.btn_del) {
                ChildItem childItem = (ChildItem) view.getTag();
                SkuItemModel model = (SkuItemModel) childItem.getData();
                if (model != null) {
                    // The decrease stops at 1. For example "3" becomes "2", but "1" would give 0,
                    // which fails the check and leaves the quantity unchanged.
                    int tempQty = StringUtil.toInt(model.qty) - 1;
                    if (tempQty > 0) {
                        model.qty = tempQty + "";
                        // The row's quantity EditText is stored on the button under the
                        // R.id.ed_qty tag key, so the display updates without rebinding the row.
                        EditText editText = (EditText) view.getTag(R.id.ed_qty);
                        editText.setText(model.qty);
                    }
                }
                if (childItem.isSelected) notifyCheckQtyChanged();
            } else if (view.getId() == R.id.btn_add) {
                ChildItem childItem = (ChildItem) view.getTag();
                SkuItemModel model = (SkuItemModel) childItem.getData();
                if (model != null) {
                    // The increase has no upper limit; "3" becomes "4".
                    int tempQty = StringUtil.toInt(model.qty) + 1;
                    model.qty = tempQty + "";
                    EditText editText = (EditText) view.getTag(R.id.ed_qty);
                    editText.setText(model.qty);
                }
                if (childItem.isSelected) notifyCheckQtyChanged();
            }

        }
    };
    /**
     * The only selected order, or null; doCommit requires it, and it is cleared when page 1 is
     * reloaded because the old GroupItem objects are replaced.
     */
    private GroupItem lastGroupItem;



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the picker's JSON in the "value" extra. A missing result or one with empty text
        // leaves the current buyer in place.
        if (resultCode == RESULT_OK) {
            String str = data.getStringExtra("value");
            DrpModel drpModel = JSON.parseObject(str, DrpModel.class);
            if (drpModel == null || StringUtil.isEmpty(drpModel.text)) return;
            drpNameText.setText(drpModel.text);
            drp_id = drpModel.value;
            // A new buyer restarts paging at page 1 and, unlike a pull refresh, shows a progress
            // dialog.
            pageIndex = 1;
            getData(true);
        }
    }


    /**
     * Posts a SearchOrder request for WaitConfirm orders of drp_id at pageIndex and pageSize, with
     * all values sent as strings inside a single JSON argument.
     */
    private void getData(boolean isShowDialog) {
        JSONObject searchJson = new JSONObject();
        searchJson.put("page_index", pageIndex + "");
        searchJson.put("page_size", pageSize + "");
        searchJson.put("drp_id", drp_id);
        searchJson.put("status", "WaitConfirm");
        List<Object> objectList = new ArrayList<>();
        objectList.add(searchJson.toJSONString());
        // Taking the sequence number before the call lets both callbacks drop a response when a
        // newer request has started, such as a refresh fired while a load-more is in flight.
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "SearchOrder", objectList, isShowDialog, new RequestCallBack() {
            @Override
            public void onSuccess(Object t, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                List<PurchaseOrderModel> purchaseOrderModelList = JSON.parseArray((String) t, PurchaseOrderModel.class);


                List<MultiItemEntity> myLots = new ArrayList<>();

                for (int i = 0; i < purchaseOrderModelList.size(); i++) {
                    GroupItem item = new GroupItem();
                    PurchaseOrderModel purchaseOrderModel = purchaseOrderModelList.get(i);
                    item.setData(purchaseOrderModel);
                    int totalQty = 0;
                    if (purchaseOrderModel.items != null) {
                        for (int j = 0; j < purchaseOrderModel.items.size(); j++) {
                            ChildItem childItem = new ChildItem();
                            SkuItemModel itemModel = purchaseOrderModel.items.get(j);
                            // Tags each SKU with its order's po_id so a child row can be traced to
                            // its purchase order.
                            itemModel.purchaseId = purchaseOrderModel.po_id;
                            childItem.setData(itemModel);
                            childItem.setParentItem(item);
                            item.addSubItem(childItem);
                            totalQty += StringUtil.toInt(itemModel.qty);
                        }
                    }

                    // Stores the summed quantity on the order; items with qty "2" and "3" give
                    // "5".
                    purchaseOrderModel.qty = totalQty + "";
                    myLots.add(item);
                }


                if (pageIndex == 1) {
                    lastGroupItem = null;
                    mAdapter.setNewData(myLots);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(myLots);
                    mAdapter.loadMoreComplete();
                }

                // A short page marks the end of the list. With pageSize 20, a page of 13 orders
                // stops further load-more calls.
                if (myLots.size() < pageSize) {
                    mAdapter.loadMoreEnd();
                }
                // Advances only on success, so a failed load-more retries the same page.
                pageIndex++;
                notifyCheckQtyChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                // Stops whichever indicator started this request, the refresh spinner for page 1
                // or the load-more footer otherwise.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(PurchaseOrderOfSupplierSelfActivity.this, msg);
            }
        });


    }


    private ArrayList<SkuItemModel> selectedSkuModels;

    /***
     * 选中的商品或数量发生改变
     */
    private void notifyCheckQtyChanged() {
        // Rebuilds the selected-SKU list from scratch. It walks every group's children, sums the
        // quantities of the selected ones, and adds up qty × price as decimal strings, so qty "2"
        // at price "1.50" adds "3.00".
        selectedSkuModels = new ArrayList<>();
        List<MultiItemEntity> list = mAdapter.getData();
        int totalQty = 0;
        String totalAmount = "0";
        if (list != null) {
            for (MultiItemEntity multiItemEntity : list) {
                if (multiItemEntity instanceof GroupItem) {
                    GroupItem groupItem = (GroupItem) multiItemEntity;
                    List<ChildItem> childItems = groupItem.getSubItems();
                    for (ChildItem childItem : childItems) {
                        if (childItem.isSelected) {
                            SkuItemModel skuItemModel = (SkuItemModel) childItem.getData();
                            totalQty += StringUtil.toInt(skuItemModel.qty);
                            String totalAmountTemp = CurrencyUtil.multiplyBigDecimal(skuItemModel.qty, skuItemModel.price);
                            totalAmount = CurrencyUtil.addBigDecimal(totalAmount, totalAmountTemp);
                            selectedSkuModels.add(skuItemModel);
                        }
                    }
                }
            }
        }
        CurrencyUtil.div(totalAmount, "1", 2);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Hides the inherited inputBtn every time the screen comes back to the foreground.
        inputBtn.setVisibility(View.GONE);

    }
}
