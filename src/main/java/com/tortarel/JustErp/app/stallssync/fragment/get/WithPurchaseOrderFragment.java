/*
 * Shows a paged, expandable list of purchase orders from the StoreSc.aspx endpoint and lets the
 * user act on one selected order. getData loads pages into PurchaseOrderAdapter as GroupItem rows
 * with ChildItem rows under them, and a sequence counter drops responses from requests that have
 * been superseded. Selection is single-choice, tracked in lastCheckGroupItem, and the commit,
 * self-billing and push actions all read the selected or tapped order's PurchaseOrderModel. The
 * commit action sends the order's SKUs to InitCode and shows the returned string as a QR code in
 * an overlay. Closing the overlay, or a successful push or self-billing, triggers a
 * pull-to-refresh, which reloads from page 1.
 */
package com.tortarel.JustErp.app.stallssync.fragment.get;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.zxing.WriterException;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.NoGetGoodsBillActivity;
import com.tortarel.JustErp.app.stallssync.adpter.PurchaseOrderAdapter;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.PurchaseOrderModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SkuParamReqestModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.zxing.encoding.EncodingHandler;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WithPurchaseOrderFragment extends Fragment {

    private PurchaseOrderAdapter mAdapter;
    /**
     * The one group currently selected, or null. Cleared when page 1 is reloaded, because the old
     * GroupItem objects are replaced by new ones.
     */
    private GroupItem lastCheckGroupItem = null;
    private Button commitBtn;
    private TextView amountText;
    private RecyclerView mRecyclerView;
    private View rootView;
    private View qrLayout;
    private ImageView qrImg;
    /**
     * Rebuilt on every doCommit from the selected order's SKUs. pIdArray removes duplicates and
     * pIds holds the same ids joined by commas.
     */
    private ArrayList<String> pIdArray;
    private String pIds;

    /**
     * Handles taps on views inside a row; each handled view carries its GroupItem as its tag, so
     * the row's data comes from the view rather than from position.
     */
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
            //子item的view的点击事件
            if (view.getId() == R.id.box_name) {
                GroupItem groupItem = (GroupItem) view.getTag();
                // Toggling plus clearing the previous group keeps at most one group selected;
                // tapping the selected group again deselects it and leaves nothing selected.
                groupItem.isSelected = !groupItem.isSelected;
                if (lastCheckGroupItem != null && lastCheckGroupItem != groupItem) {
                    lastCheckGroupItem.isSelected = false;
                    // The old group is redrawn at its current index in the adapter data, which
                    // shifts as groups expand and collapse.
                    mAdapter.notifyItemChanged(mAdapter.getData().indexOf(lastCheckGroupItem));
                }
                if (groupItem.isSelected) {
                    lastCheckGroupItem = groupItem;
                } else {
                    lastCheckGroupItem = null;
                }
            } else if (view.getId() == R.id.arrow) {
                GroupItem itemEntity = (GroupItem) view.getTag();
                List<ChildItem> subItems = itemEntity.getSubItems();
                if (itemEntity.isExpanded()) {
                    // The arrow turns back to 0 degrees when collapsed and to -180 when expanded,
                    // over 300 ms.
                    mAdapter.collapse(position);
                    Animator.rotate(view, 0, 0, 300);
                    // After collapsing a group that had children, the list scrolls to the row just
                    // below the group.
                    if (subItems != null && subItems.size() > 0) mRecyclerView.scrollToPosition(position + 1);
                } else {
                    mAdapter.expand(position);
                    Animator.rotate(view, 0, -180, 300);
                }
            } else if (view.getId() == R.id.btn_send) {
                GroupItem groupItem = (GroupItem) view.getTag();
                if (groupItem != null) {
                    final PurchaseOrderModel model = (PurchaseOrderModel) groupItem.getData();
                    // Pushing asks for confirmation first, and the message includes the order's
                    // po_id. The model is final so the dialog's click listener can use it.
                    DialogWinow.showTipConfirm(getActivity(),"确认推送采购单"+model.po_id+"?",new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            String sendJsonStr = getSendJsonStr(model);
                            sendOrderToSupplier(sendJsonStr);
                        }
                    });
                }
            }
        }

    };

    /**
     * Supplier filter set through setGroupAndSupplierId. When both values are empty, getData sends
     * no filter keys.
     */
    private String supplier_group;
    private String supplier;

    /**
     * Keeps the inflated view across view re-creations so the list and its state survive. A reused
     * view is first detached from its old parent, because adding a view that still has a parent
     * throws IllegalStateException.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_orders, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;

    }

    private void initView() {
        qrLayout = rootView.findViewById(R.id.qrlayout);
        // An empty click listener makes the QR overlay clickable, so taps on it are consumed and
        // do not reach the list beneath.
        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        qrImg = (ImageView)rootView.findViewById(R.id.iv_qr);

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrLayout.setVisibility(View.GONE);
                // Leaving the QR overlay reloads the list from page 1 through the refresh
                // listener.
                refreshLayout.autoRefresh();
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data and is filled by getData; item choosing is turned off,
        // so selection goes through the box_name child click instead.
        mAdapter = new PurchaseOrderAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemChildClickListener(listener);
        mAdapter.setCanItemChoose(false);
        amountText = (TextView) rootView.findViewById(R.id.tv_amount_total);
        commitBtn = (Button) rootView.findViewById(R.id.btn_commit_0);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCommit();
            }
        });

        rootView.findViewById(R.id.btn_zizhukaidan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Self-billing needs a selected order; otherwise a long toast is shown and no
                // dialog opens.
                if (lastCheckGroupItem == null) {
                    Toast.makeText(getActivity(), "请选择订单", Toast.LENGTH_LONG).show();
                } else {
                    DialogWinow.showConfirm(getActivity(), "确定自主开单？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            changeDrpPurchaseData();
                        }
                    });
                }
            }
        });

        rootView.findViewById(R.id.btn_no_getgoods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NoGetGoodsBillActivity.class);
                startActivity(intent);
            }
        });

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-to-refresh resets to page 1, so the success callback replaces the list
                // instead of appending to it.
                pageIndex = 1;
                getData(false);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more keeps the current pageIndex, which the previous successful load has
                // already advanced to the next page.
                getData(false);
            }
        }, mRecyclerView);


        // Shows the layout_b0 button bar and hides layout_b.
        rootView.findViewById(R.id.layout_b0).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_b).setVisibility(View.GONE);
    }

    /**
     * Builds the push payload from one order: supplier and user fields at the top, plus an
     * iteminfo entry per SKU. In each entry, sale_price takes the SKU's cost_price and checked_qty
     * takes its qty.
     */
    private String getSendJsonStr(PurchaseOrderModel model) {
        JSONObject object = new JSONObject();
        object.put("sentpurchase", true);
        object.put("supplier_id", model.seller_id);
        object.put("supplier_Name", model.seller);
        object.put("purchaseids", model.po_id);

        object.put("u_id", model.u_id);
        object.put("u_name", model.u_name);
        object.put("sub_type", model.sub_type);
        JSONArray itemInfoArray = new JSONArray();
        String amount = "0";
        for (SkuItemModel skuItemModel : model.items) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("i_id", skuItemModel.i_id);
            jsonObject.put("name", skuItemModel.name);
            // This writes to the outer object, so po_id ends up holding the last SKU's value. If
            // the order has no items, the key is not written.
            object.put("po_id", skuItemModel.po_id);
            jsonObject.put("sku_id", skuItemModel.sku_id);
            jsonObject.put("properties_value", skuItemModel.properties_value);
            jsonObject.put("pic", skuItemModel.pic);
            jsonObject.put("sale_price", skuItemModel.cost_price);
            jsonObject.put("checked_qty", skuItemModel.qty);
            itemInfoArray.add(jsonObject);
            amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(skuItemModel.qty, skuItemModel.cost_price));
        }
        object.put("iteminfo", itemInfoArray);
        return object.toJSONString();
    }

    /**
     * The JSON string is the only argument of CreateSupplierOrder. On success the list refreshes,
     * so the pushed order's new state is loaded.
     */
    private void sendOrderToSupplier(String orderJson) {
        ArrayList<Object> tempList = new ArrayList<>();
        tempList.add(orderJson);
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "CreateSupplierOrder", tempList, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String desc) {
                DialogWinow.showTip(getActivity(), "推送成功");
                refreshLayout.autoRefresh();
            }

            @Override
            public void onFailure(int code, String desc) {
                DialogWinow.showError(getActivity(), desc);
            }

        });
    }

    /**
     * Next page to request, starting at 1. It is advanced only after a successful, current
     * response.
     */
    int pageIndex = 1;
    int pageSize = 20;
    /**
     * Incremented by every getData call. Callbacks compare it with their own copy so that only the
     * newest request updates the list.
     */
    int requestSeq = 0;
    SmartRefreshLayout refreshLayout;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Auto-refreshes, after a 300 ms delay, when the page becomes visible and the list is
        // empty. The null checks skip calls made before onCreateView, and refreshLayout is set in
        // initView together with mAdapter.
        if (getActivity() != null && mAdapter != null && (mAdapter.getData() == null || mAdapter.getData().isEmpty())) {
            refreshLayout.autoRefresh(300);
        }
    }

    /**
     * Must be called after onCreateView, because the load callback uses refreshLayout and
     * mAdapter. The list restarts at the first page with the new filter.
     */
    public void setGroupAndSupplierId(String supplier_group, String supplier, boolean showDialog) {
        this.supplier_group = supplier_group;
        this.supplier = supplier;
        pageIndex = 1;
        getData(showDialog);
    }


    /**
     * The request arguments are, in order: page index, page size, filter JSON, an empty string and
     * "purchase". The response string is parsed as an array of PurchaseOrderModel.
     */
    private void getData(boolean showDialog) {
        JSONObject searchJson = new JSONObject();
        // Both keys are sent when either value is non-empty; otherwise the filter is the empty
        // object "{}".
        if (!StringUtil.isEmpty(supplier) || !StringUtil.isEmpty(supplier_group)) {
            searchJson.put("supplier", supplier);
            searchJson.put("supplier_group", supplier_group);
        }

        List<Object> tempList = new ArrayList<>();
        tempList.add(pageIndex);
        tempList.add(pageSize);
        tempList.add(searchJson.toJSONString());
        tempList.add("");
        tempList.add("purchase");

        // Example: a refresh issues seq 4 while a load-more with seq 3 is still pending. The late
        // seq 3 reply returns early, so it neither appends stale rows nor advances pageIndex.
        final int seq = ++requestSeq;
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "LoadPurchaseData", tempList, showDialog, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String message) {
                if (seq != requestSeq) {
                    return;
                }
                List<PurchaseOrderModel> purchaseOrderModelList = JSON.parseArray((String) data, PurchaseOrderModel.class);
                List<MultiItemEntity> list = new ArrayList<>();
                for (int i = 0; i < purchaseOrderModelList.size(); i++) {
                    GroupItem groupItem = new GroupItem();
                    PurchaseOrderModel purchaseOrderModel = purchaseOrderModelList.get(i);
                    groupItem.setData(purchaseOrderModel);
                    if (purchaseOrderModel.items != null) {
                        for (int j = 0; j < purchaseOrderModel.items.size(); j++) {
                            ChildItem childItem = new ChildItem();
                            SkuItemModel itemModel = purchaseOrderModel.items.get(j);
                            // Each SKU is stamped with its order's po_id so doCommit can collect
                            // purchase ids from the SKUs alone.
                            itemModel.purchaseId = purchaseOrderModel.po_id;
                            childItem.setData(itemModel);
                            childItem.setParentItem(groupItem);
                            // Marks only the last child of each group. For an order with 3 items,
                            // only j = 2 is true.
                            childItem.isSelected2 = j == purchaseOrderModel.items.size() - 1;
                            groupItem.addSubItem(childItem);
                        }
                    }
                    list.add(groupItem);
                }

                // pageIndex is read when the response arrives. setGroupAndSupplierId and refresh
                // set it to 1 before their request, so a page-1 response replaces the data and
                // ends the refresh animation.
                if (pageIndex == 1) {
                    lastCheckGroupItem = null;
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    mAdapter.loadMoreComplete();
                }

                // A short page means there is no more data. Example: with pageSize 20, page 1
                // returns 20 and pageIndex becomes 2; page 2 returns 7, which is appended, and
                // load-more is ended.
                if (list.size() < pageSize) {
                    mAdapter.loadMoreEnd();
                }

                pageIndex++;
            }

            @Override
            public void onFailure(int code, String desc) {
                // Stale failures are ignored like stale successes. A current failure stops either
                // the refresh or the load-more, and pageIndex stays unchanged so a retry asks for
                // the same page.
                if (seq != requestSeq) {
                    return;
                }
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.loadMoreFail();
                }

                DialogWinow.showError(getActivity(), desc);
            }

        });
    }


    /**
     * Needs a selected order. The QR overlay is shown at once, before InitCode replies, and stays
     * open on failure until the back button closes it.
     */
    private void doCommit() {
        if (lastCheckGroupItem == null) {
            Toast.makeText(getActivity(), "请选择订单", Toast.LENGTH_LONG).show();
        } else {
            PurchaseOrderModel model = (PurchaseOrderModel) lastCheckGroupItem.getData();
            ArrayList<SkuItemModel> selectedSkuModels = (ArrayList<SkuItemModel>) model.items;

            qrLayout.setVisibility(View.VISIBLE);
            pIdArray = new ArrayList<>();
            pIds = "";
            ArrayList<SkuParamReqestModel> skuParamReqestModels = new ArrayList<>();
            // Each SKU becomes a SkuParamReqestModel with its three prices copied and qty sent as
            // purchase_qty.
            for (SkuItemModel skuItemModel : selectedSkuModels) {
                SkuParamReqestModel skuParamReqestModel = new SkuParamReqestModel();
                skuParamReqestModel.cost_price = skuItemModel.cost_price;
                skuParamReqestModel.sale_price = skuItemModel.sale_price;
                skuParamReqestModel.price = skuItemModel.price;
                skuParamReqestModel.i_id = skuItemModel.i_id;
                skuParamReqestModel.name = skuItemModel.name;
                skuParamReqestModel.properties_value = skuItemModel.properties_value;
                skuParamReqestModel.pic = skuItemModel.pic;
                skuParamReqestModel.purchase_qty = skuItemModel.qty;
                skuParamReqestModel.sku_id = skuItemModel.sku_id;
                skuParamReqestModels.add(skuParamReqestModel);
                // Duplicate purchase ids are skipped. SKUs loaded by getData all carry the same
                // po_id, so the list normally holds one id.
                if (!pIdArray.contains(skuItemModel.purchaseId)) {
                    pIdArray.add(skuItemModel.purchaseId);
                    pIds += skuItemModel.purchaseId + ",";
                }
            }
            // Removes the trailing comma. Example: ids P1 and P2 give "P1,P2," and then "P1,P2".
            if (pIds.endsWith(",")) {
                pIds = pIds.substring(0, pIds.length() - 1);
            }


            JSONObject object = new JSONObject();
            object.put("purchaseids", pIds);
            object.put("type", "sale");
            object.put("from", "drp");
            object.put("skus", skuParamReqestModels);

            List<Object> list = new ArrayList<>();
            list.add(object.toJSONString());
            JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "InitCode", list, new RequestCallBack() {
                @Override
                public void onSuccess(Object data, String desc) {
                    try {
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        float dpi = (float) dm.widthPixels;
                        // The returned string is encoded as a square QR code with a side of half
                        // the screen width in pixels, for example 540 px on a 1080 px wide screen.
                        // On WriterException the trace is printed and no new image is set.
                        Bitmap qrCodeBitmap = EncodingHandler.createQRCode((String) data, (int) (dpi / 2));
                        qrImg.setImageBitmap(qrCodeBitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String desc) {
                    DialogWinow.showError(getActivity(), desc);
                }

            });
        }

    }


    /**
     * Relies on lastCheckGroupItem being non-null; the btn_zizhukaidan handler checks this before
     * it opens the confirm dialog.
     */
    private void changeDrpPurchaseData() {
        PurchaseOrderModel model = (PurchaseOrderModel) lastCheckGroupItem.getData();
        List<SkuItemModel> items = model.items;
        ArrayList<SkuParamReqestModel> requestModels = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();

        // Only sku_id and qty, sent as checked_qty, go into each entry.
        for (SkuItemModel skuItemModel : items) {
            JSONObject object = new JSONObject();
            object.put("checked_qty", skuItemModel.qty);
            object.put("sku_id", skuItemModel.sku_id);
            jsonArray.add(object);
        }

        List<Object> list = new ArrayList<>();
        list.add(jsonArray.toJSONString());
        // The arguments are the SKU array JSON first and the order's po_id second. On success a
        // tip is shown and the list refreshes from page 1, which also clears the selection.
        list.add(model.po_id);
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true", "ChangeDrpPurchaseData", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String desc) {
                DialogWinow.showTip(getActivity(),"自主开单成功");
                refreshLayout.autoRefresh();
            }

            @Override
            public void onFailure(int code, String desc) {
                DialogWinow.showError(getActivity(), desc);
            }
        });
    }


}
