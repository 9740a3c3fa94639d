/*
 * Shows a paged, pull-to-refresh list of either purchase orders waiting for supplier confirmation
 * or return orders, as expandable groups whose children are SKU rows merged by color, and lets the
 * user act on one selected order. getData and getDataReturn post to the same store endpoint,
 * rebuild each order into a GroupItem with ChildItems, and feed one shared adapter, using
 * pageIndex for paging and requestSeq to drop stale replies. The checkbox listener keeps
 * lastCheckGroupItem, which the send, self-bill and distribute buttons all read. Distribute turns
 * the selection into a JSON request and draws the reply as a QR code. changePage switches between
 * the two list modes, and the parent DistributeFragment supplies supplier filters and the header
 * views this fragment hides and restores.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt.Distribute;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.zxing.WriterException;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.DistributeOrderAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.BaseFragment;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.DistributeFragment;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.PurchaseOrderModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SkuParamReqestModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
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

/**
 * Relies on BaseFragment for rootView, findViewById and the calls to getLayoutId and initView; the
 * adapter, buttons and refresh layout exist only after initView, which is why several methods
 * null-check them first.
 */
public class DistributeOrderListFragment extends BaseFragment {

    /**
     * One adapter serves both list modes; its data holds GroupItem entries, and expanding a group
     * inserts that group's ChildItem rows after it.
     */
    private DistributeOrderAdapter mAdapter;
    private SwipeMenuListView listLayout;

    private View layout_qr_code;
    private View layout_fly;
    private View flyArrawImg;

    private Button btn_distribute;
    private Button btn_send;
    private Button btn_self_bill;
    private ImageView iv_qr;
    private TextView tv_distribute_amount;
    private TextView tv_distribute_count;
    private SmartRefreshLayout layout_refresh;
    private RecyclerView mRecyclerView;
    private String supplier_group;
    private String supplier;
    /**
     * Both are rebuilt on every getJson call: pIdArray holds each distinct purchase id once, and
     * pIds holds the same ids joined by commas.
     */
    private String pIds;
    private ArrayList<String> pIdArray;
    /**
     * "0" lists purchase orders and "1" lists return orders; changePage sets it, and refresh,
     * load-more and getJson branch on it.
     */
    private String select = "0";
    /**
     * The single selected order group, or null. It is reset when page 1 is reloaded because the
     * old group objects are no longer in the adapter.
     */
    private GroupItem lastCheckGroupItem = null;
    private CheckBox cb_name;

    @Override
    public int getLayoutId() {
        return R.layout.layout_distribute_order;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {

        layout_qr_code = rootView.findViewById(R.id.layout_qr_code);
        // Registering a listener, even an empty one, makes the overlay clickable, so taps on it
        // are consumed instead of reaching the list underneath.
        layout_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iv_qr = (ImageView) rootView.findViewById(R.id.iv_qr);

        // Undoes what a successful doCommit did: it shows the parent's title and selector again,
        // hides the QR overlay and reloads the current mode from page 1.
        rootView.findViewById(R.id.btn_back).setOnClickListener((View.OnClickListener) v -> {
            DistributeFragment.layout_title.setVisibility(View.VISIBLE);
            DistributeFragment.layout_select.setVisibility(View.VISIBLE);
            layout_qr_code.setVisibility(View.GONE);

            layout_refresh.autoRefresh();
        });


        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Starts with no data; the first successful load fills it through setNewData.
        mAdapter = new DistributeOrderAdapter(null);

        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemChildClickListener(listener);
        mAdapter.setCanItemChoose(false);

        //发送到供应商及自主开单按钮组
        btn_send = (Button) rootView.findViewById(R.id.btn_send);
        btn_self_bill = (Button) rootView.findViewById(R.id.btn_self_bill);


        // Needs a selected order. After the user confirms, it builds the supplier payload from
        // that order's merged rows and posts it.
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastCheckGroupItem == null) {
                    Toast.makeText(getActivity(), "请选择订单", Toast.LENGTH_LONG).show();
                } else {
                    final PurchaseOrderModel model = (PurchaseOrderModel) lastCheckGroupItem.getData();
                    DialogWinow.showTipConfirm(getActivity(), "确认推送采购单" + model.po_id + "?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String jsonStr = getSendJsonStr(model);
                            sendOrderToSupplier(jsonStr);
                        }
                    });

                }

            }
        });
        // Needs a selected order. After the user confirms, it posts that order's per-size
        // quantities through changeDrpPurchaseData.
        btn_self_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastCheckGroupItem == null) {
                    Toast.makeText(getActivity(), "请选择订单", Toast.LENGTH_LONG).show();
                } else {
                    final PurchaseOrderModel model = (PurchaseOrderModel) lastCheckGroupItem.getData();
                    DialogWinow.showTipConfirm(getActivity(), "确认自主开单" + model.po_id + "?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeDrpPurchaseData();
                        }
                    });

                }
            }
        });
        // 分单按钮
        btn_distribute = (Button) rootView.findViewById(R.id.btn_distribute);
        btn_distribute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doCommit();
            }
        });

        tv_distribute_amount = (TextView) rootView.findViewById(R.id.tv_distribute_amount);

        // 刷新控件设置
        layout_refresh = (SmartRefreshLayout) rootView.findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {

                // Resetting pageIndex to 1 makes the success handler replace the list instead of
                // appending to it. Any select value other than "0" or "1" loads nothing.
                if (select.equalsIgnoreCase("0")) {
                    pageIndex = 1;
                    getData(false);
                } else if (select.equalsIgnoreCase("1")) {
                    pageIndex = 1;
                    getDataReturn();
                }

            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                // pageIndex is not reset here, so the request fetches the page after the last one
                // that loaded successfully.
                if (select.equalsIgnoreCase("1")) getDataReturn(); else getData(false);
            }
        }, mRecyclerView);

        // Triggers onRefresh after a 300 ms delay, so the first page loads as soon as the view is
        // built.
        layout_refresh.autoRefresh(300);

    }

    /**
     * Builds the push-to-supplier request from the order header plus one iteminfo entry for each
     * size entry of each merged color row. Both sale_price and price take the entry's price.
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
        object.put("remark", model.remark);
        JSONArray itemInfoArray = new JSONArray();
        String amount = "0";
        for (SkuItemModel sku : model.items) {
            List<SkuCheckModel> skuCheckList = sku.skuCheckList;
            for (SkuCheckModel skuItemModel : skuCheckList) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("i_id", skuItemModel.i_id);
                itemObject.put("name", skuItemModel.name);
                object.put("po_id", sku.po_id);
                itemObject.put("sku_id", skuItemModel.sku_id);
                itemObject.put("properties_value", skuItemModel.properties_value);
                itemObject.put("pic", skuItemModel.pic);
                itemObject.put("cost_price", skuItemModel.cost_price);
                itemObject.put("sale_price", skuItemModel.price);
                itemObject.put("price", skuItemModel.price);
                // The entry's qty was copied from a single SKU row before merging, so it is that
                // size's own quantity, for example 2 for a Red;S row, not the merged color total.
                itemObject.put("checked_qty", skuItemModel.qty);
                itemInfoArray.add(itemObject);
                amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(skuItemModel.qty, skuItemModel.cost_price));
            }
        }
        object.put("iteminfo", itemInfoArray);
        return object.toJSONString();
    }

    /**
     * The JSON string is sent as the only positional argument of CreateSupplierOrder. On success
     * the list reloads so the pushed order's new state shows up.
     */
    private void sendOrderToSupplier(String jsonStr) {
        ArrayList<Object> list = new ArrayList<>();
        list.add(jsonStr);
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "CreateSupplierOrder", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                DialogWinow.showTip(getActivity(), "推送成功");
                layout_refresh.autoRefresh();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Can run before initView, so mAdapter is checked first. A visible page with no rows is
     * refreshed, and the permission-based layout is reapplied each time.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null && mAdapter != null && (mAdapter.getData() == null || mAdapter.getData().isEmpty()))
            layout_refresh.autoRefresh(300);

        if (getActivity() != null)
            setPageVisible();

    }

    private void setPageVisible() {
        if (((MainBaseActivity) getActivity()).mSp.isShow("@采购商-采购单")) {
            this.findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
            this.findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
            ((DistributeFragment) getParentFragment()).showHeader(true);
        } else {
            this.findViewById(R.id.ll_main).setVisibility(View.GONE);
            this.findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
            ((DistributeFragment) getParentFragment()).showHeader(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setPageVisible();
    }

    /**
     * Loads one page of purchase orders waiting for supplier confirmation. isDialog is passed to
     * the request utility, and the five positional arguments are page index, page size, the search
     * JSON, an empty string and "purchase".
     */
    private void getData(boolean isDialog) {
        JSONObject searchJson = new JSONObject();
        searchJson.put("supplier_confirm", "WaitConfirm");

        // Both supplier fields are sent when at least one of them is non-empty. If both are empty,
        // the search covers all suppliers.
        if (!(StringUtil.isEmpty(supplier) && StringUtil.isEmpty(supplier_group))) {
            searchJson.put("supplier", supplier);
            searchJson.put("supplier_group", supplier_group);
        }

        List<Object> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pageSize);
        list.add(searchJson.toJSONString());
        list.add("");
        list.add("purchase");
        // Each request stores its own sequence number. Only the latest request may update the
        // list, so a slow reply from an earlier refresh or mode switch is ignored.
        final int seq = ++requestSeq;
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "LoadPurchaseData", list, isDialog, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {

                if (seq != requestSeq) {
                    return;
                }
                // The response is expected to be a JSON array string of orders; each order becomes
                // one group row.
                List<PurchaseOrderModel> purchaseOrderModelList = JSON.parseArray((String) response, PurchaseOrderModel.class);
                List<MultiItemEntity> list = new ArrayList<>();
                for (int i = 0; i < purchaseOrderModelList.size(); i++) {
                    GroupItem groupItem = new GroupItem();
                    PurchaseOrderModel purchaseOrderModel = purchaseOrderModelList.get(i);
                    groupItem.setData(purchaseOrderModel);

                    if (purchaseOrderModel.items != null) {

                        List<ChildItem> childItems = new ArrayList<>();

                        for (int j = 0; j < purchaseOrderModel.items.size(); j++) {
                            ChildItem childItem = new ChildItem();
                            SkuItemModel itemModel = purchaseOrderModel.items.get(j);
                            itemModel.purchaseId = purchaseOrderModel.po_id;
                            // Splits at the first ";" only. For example, "Red;XL" gives color
                            // "Red" and size "XL", "Red" gives color "Red" and size "", and null
                            // gives color "" and size "". An empty color is needed because the
                            // merge loop calls equalsIgnoreCase on color.
                            if (itemModel.properties_value != null && itemModel.properties_value.contains(";")) {
                                itemModel.color = itemModel.properties_value.substring(0, itemModel.properties_value.indexOf(";"));
                                itemModel.size = itemModel.properties_value.substring(itemModel.properties_value.indexOf(";") + 1, itemModel.properties_value.length());
                            } else {
                                if (itemModel.properties_value != null) {
                                    itemModel.color = itemModel.properties_value;
                                } else {
                                    itemModel.color = "";
                                }
                                itemModel.size = "";
                            }
                            //增加默认的一格

                            SkuCheckModel skuCheckModel = JSONObject.parseObject(JSON.toJSONString(itemModel), SkuCheckModel.class);
                            // qty must be an integer string, or parseInt throws
                            // NumberFormatException and the rest of this reply is not handled.
                            skuCheckModel.checked_qty = Integer.parseInt(itemModel.qty);
                            // Each row starts with one check entry for its own size, so a row that
                            // never merges still has exactly one entry.
                            itemModel.skuCheckList.add(skuCheckModel);
                            childItem.setData(itemModel);
                            childItem.setParentItem(groupItem);
                            // isSelected2 flags the last child of a group.
                            childItem.isSelected2 = (j == purchaseOrderModel.items.size() - 1);
                            childItems.add(childItem);
                        }

                        // Merges rows of the same color, ignoring case, into the first such row.
                        // For example, Red;S qty 2, red;M qty 3 and Blue;S qty 1 become a Red row
                        // with qty "5" and entries S:2 and M:3, plus a Blue row with qty 1.
                        for (int j = 0; j < purchaseOrderModel.items.size(); j++) {

                            ChildItem childItem = childItems.get(j);

                            SkuItemModel itemModel = purchaseOrderModel.items.get(j);
                            for (int k = j + 1; k < purchaseOrderModel.items.size(); k++) {
                                SkuItemModel skuItemModel = purchaseOrderModel.items.get(k);
                                if (itemModel.color.equalsIgnoreCase(skuItemModel.color)) {
                                    SkuCheckModel skuCheckModel = JSONObject.parseObject(JSON.toJSONString(skuItemModel), SkuCheckModel.class);
                                    skuCheckModel.checked_qty = Integer.parseInt(skuItemModel.qty);
                                    skuCheckModel.size = skuItemModel.size;
                                    skuCheckModel.sku_id = skuItemModel.sku_id;
                                    itemModel.skuCheckList.add(skuCheckModel);
                                    itemModel.qty = (String.valueOf(Integer.parseInt(itemModel.qty) + Integer.parseInt(skuItemModel.qty)));
                                    // Removing the merged row shifts later rows down by one.
                                    // Stepping k back re-checks the row that moved into slot k,
                                    // which would otherwise be skipped.
                                    purchaseOrderModel.items.remove(k);
                                    k--;
                                }
                            }
                            childItem.setData(itemModel);
                            childItem.setParentItem(groupItem);
                            // Uses the list size after merging, so the flag lands on the last
                            // merged row.
                            childItem.isSelected2 = (j == purchaseOrderModel.items.size() - 1);
                            childItems.add(childItem);
                            groupItem.addSubItem(childItem);

                        }

                    }
                    list.add(groupItem);
                }

                // Page 1 replaces all rows and clears the selection, since the old groups are
                // gone. Later pages append and end the load-more spinner.
                if (pageIndex == 1) {
                    lastCheckGroupItem = null;
                    mAdapter.setNewData(list);
                    layout_refresh.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    mAdapter.loadMoreComplete();
                }

                // Counts groups, not SKU rows. With pageSize 20, a page of 13 orders marks the end
                // and stops further load-more calls.
                if (list.size() < pageSize) {
                    mAdapter.loadMoreEnd();
                }
                // Advances only on success, so a failed load-more retries the same page.
                pageIndex++;
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                // The failure is reported through whichever indicator started it: the
                // pull-to-refresh header for page 1, the load-more footer otherwise.
                if (pageIndex == 1) {
                    layout_refresh.finishRefresh();
                } else {
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Loads one page of return orders. It shares the paging and stale-reply logic of getData, but
     * sends no supplier filter and shows no dialog.
     */
    private void getDataReturn() {
        List<Object> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pageSize);
        list.add("");
        list.add("");
        final int seq = ++requestSeq;
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "ReturnWithPruchase", list, false, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {

                if (seq != requestSeq) {
                    return;
                }
                List<PurchaseOrderModel> purchaseOrderModelList = JSON.parseArray((String) response, PurchaseOrderModel.class);
                List<MultiItemEntity> list = new ArrayList<>();
                for (int i = 0; i < purchaseOrderModelList.size(); i++) {
                    GroupItem groupItem = new GroupItem();
                    PurchaseOrderModel purchaseOrderModel = purchaseOrderModelList.get(i);
                    groupItem.setData(purchaseOrderModel);

                    if (purchaseOrderModel.items != null) {

                        List<ChildItem> childItems = new ArrayList<>();

                        for (int j = 0; j < purchaseOrderModel.items.size(); j++) {
                            ChildItem childItem = new ChildItem();
                            SkuItemModel itemModel = purchaseOrderModel.items.get(j);
                            itemModel.purchaseId = purchaseOrderModel.po_id;
                            // Color and size come from BillingDataManager here instead of the
                            // inline split used by getData; the merge below still depends on color
                            // being set.
                            BillingDataManager.getInstance().setSkuColorAndSize(itemModel);
                            //增加默认的一格
                            SkuCheckModel skuCheckModel = new SkuCheckModel();
                            skuCheckModel.checked_qty = Integer.parseInt(itemModel.qty);
                            skuCheckModel.size = itemModel.size;
                            skuCheckModel.sku_id = itemModel.sku_id;
                            itemModel.skuCheckList.add(skuCheckModel);
                            childItem.setData(itemModel);
                            childItem.setParentItem(groupItem);
                            childItem.isSelected2 = (j == purchaseOrderModel.items.size() - 1);
                            childItems.add(childItem);
                        }

                        for (int j = 0; j < purchaseOrderModel.items.size(); j++) {

                            ChildItem childItem = childItems.get(j);

                            SkuItemModel itemModel = purchaseOrderModel.items.get(j);
                            // Same color merge as in getData. For example, two Black rows with qty
                            // 4 and 1 become one Black row with qty "5" and two check entries.
                            for (int k = j + 1; k < purchaseOrderModel.items.size(); k++) {
                                SkuItemModel skuItemModel = purchaseOrderModel.items.get(k);
                                if (itemModel.color.equalsIgnoreCase(skuItemModel.color)) {
                                    SkuCheckModel skuCheckModel = new SkuCheckModel();
                                    skuCheckModel.checked_qty = Integer.parseInt(skuItemModel.qty);
                                    skuCheckModel.size = skuItemModel.size;
                                    skuCheckModel.sku_id = skuItemModel.sku_id;
                                    itemModel.skuCheckList.add(skuCheckModel);
                                    itemModel.qty = (String.valueOf(Integer.parseInt(itemModel.qty) + Integer.parseInt(skuItemModel.qty)));
                                    purchaseOrderModel.items.remove(k);
                                    k--;
                                }
                            }
                            childItem.setData(itemModel);
                            childItem.setParentItem(groupItem);
                            childItem.isSelected2 = (j == purchaseOrderModel.items.size() - 1);
                            childItems.add(childItem);
                            groupItem.addSubItem(childItem);

                        }

                    }
                    list.add(groupItem);
                }

                if (pageIndex == 1) {
                    lastCheckGroupItem = null;
                    mAdapter.setNewData(list);
                    layout_refresh.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    mAdapter.loadMoreComplete();
                }

                if (list.size() < pageSize) {
                    mAdapter.loadMoreEnd();
                }
                pageIndex++;
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                if (pageIndex == 1) {
                    layout_refresh.finishRefresh();
                } else {
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(getActivity(), msg);
            }
        });

    }


    /**
     * 1-based number of the next page to request. Refresh and filter changes reset it, and every
     * successful load increments it.
     */
    int pageIndex = 1;
    int pageSize = 20;
    /**
     * Incremented by each getData or getDataReturn call. Replies that carry an older value are
     * dropped.
     */
    int requestSeq = 0;
    /**
     * Handles the two clickable children of a group row: the name checkbox selects the order, and
     * the arrow expands or collapses it.
     */
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {

        @Override
        public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {

            if (view.getId() == R.id.cb_name) {

                // The adapter stores the row's GroupItem in the view tag. Selection is
                // single-choice: checking one group unchecks the previous one and redraws that
                // row.
                GroupItem groupItem = (GroupItem) view.getTag();
                groupItem.isSelected = !groupItem.isSelected;
                if (lastCheckGroupItem != null && lastCheckGroupItem != groupItem) {
                    lastCheckGroupItem.isSelected = false;
                    mAdapter.notifyItemChanged(mAdapter.getData().indexOf(lastCheckGroupItem));
                }
                // Unchecking the current group leaves no selection, so the action buttons show
                // "请选择订单" again.
                if (groupItem.isSelected) {
                    lastCheckGroupItem = groupItem;
                } else {
                    lastCheckGroupItem = null;
                }
            } else if (view.getId() == R.id.arrow) {
                GroupItem itemEntity = (GroupItem) view.getTag();
                List<ChildItem> subItems = itemEntity.getSubItems();
                // Collapse and expand use the adapter position of the group row. The arrow rotates
                // back to 0 or to -180 degrees over 300 ms to match.
                if (itemEntity.isExpanded()) {
                    mAdapter.collapse(position);
                    Animator.rotate(view, 0, 0.0f, 300);
                    if (subItems != null && subItems.size() > 0) {
                        // After collapsing, scrolls to the row just below the group, but only when
                        // the group has children.
                        mRecyclerView.scrollToPosition(position + 1);
                    }
                } else {
                    mAdapter.expand(position);
                    Animator.rotate(view, 0, -180.0f, 300);
                }

            }
        }
    };

    /**
     * 入库单生成二维码
     */
    private void doCommit() {

        // Needs a selected order. The overlay is shown before the request returns; if InitCode
        // fails it stays visible with no image until the back button hides it.
        if (lastCheckGroupItem == null) {
            Toast.makeText(getActivity(), "请选择订单", Toast.LENGTH_LONG).show();
        } else {
            final JSONObject jsonObject = getJson();

            layout_qr_code.setVisibility(View.VISIBLE);

            List<Object> list = new ArrayList<>();
            list.add(jsonObject.toJSONString());
            // The request body is the JSON from getJson. The response string is the content
            // encoded into the QR image.
            JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "InitCode", list, new RequestCallBack() {
                @Override
                public void onSuccess(Object response, String msg) {

                    try {
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        float QR_WIDTH = dm.widthPixels;
                        // 去掉右上角选择框架
                        DistributeFragment.layout_title.setVisibility(View.INVISIBLE);
                        DistributeFragment.layout_select.setVisibility(View.INVISIBLE);
                        // 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（屏幕宽度的一半）
                        Bitmap qrCodeBitmap = EncodingHandler.createQRCode((String) response, (int) (QR_WIDTH / 2));
                        iv_qr.setImageBitmap(qrCodeBitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogWinow.showError(getActivity(), msg);
                }
            });

        }
    }

    /**
     * 改变页面状态
     *
     * @param index
     */
    public void changePage(String index) {

        // btn_send is null until initView runs, so a call before that does nothing. Index values
        // other than "0" and "1" are ignored.
        if (btn_send != null) {

            if (index.equalsIgnoreCase("0")) {
                btn_send.setVisibility(View.VISIBLE);
                btn_self_bill.setVisibility(View.VISIBLE);
                // Mode "0" shows the send and self-bill buttons and status display. Mode "1" hides
                // them, and both modes reload from the first page.
                mAdapter.setShowStatus(true);
                select = "0";
                layout_refresh.autoRefresh(300);
            } else if (index.equalsIgnoreCase("1")) {
                btn_send.setVisibility(View.GONE);
                btn_self_bill.setVisibility(View.GONE);
                mAdapter.setShowStatus(false);
                select = "1";
                layout_refresh.autoRefresh(300);
            }

        }

    }

    /**
     * Builds the InitCode request from the selected order. It must only be called while
     * lastCheckGroupItem is non-null, which doCommit checks.
     */
    private JSONObject getJson() {
        // 得到构造好的订单
        PurchaseOrderModel model = (PurchaseOrderModel) lastCheckGroupItem.getData();
        // The cast needs items to be an ArrayList at runtime, or it throws ClassCastException.
        ArrayList<SkuItemModel> selectedSkuModels = (ArrayList<SkuItemModel>) model.items;

        pIdArray = new ArrayList<>();
        pIds = "";

        ArrayList<SkuParamReqestModel> skuParamReqestModels = new ArrayList<>();

        // Produces one request entry for each size entry of each merged row. Price, name and
        // properties come from the row, while quantity and sku_id come from the size entry.
        for (SkuItemModel itemModel : selectedSkuModels) {
            for (int j = 0; j < itemModel.skuCheckList.size(); j++) {
                SkuParamReqestModel reqestModel = new SkuParamReqestModel();
                reqestModel.cost_price = itemModel.cost_price;
                reqestModel.sale_price = itemModel.sale_price;
                reqestModel.price = itemModel.price;
                reqestModel.i_id = itemModel.i_id;
                reqestModel.name = itemModel.name;
                reqestModel.properties_value = itemModel.properties_value;
                reqestModel.pic = itemModel.pic;
                reqestModel.purchase_qty = String.valueOf(itemModel.skuCheckList.get(j).checked_qty);
                reqestModel.sku_id = String.valueOf(itemModel.skuCheckList.get(j).sku_id);
                skuParamReqestModels.add(reqestModel);
            }

            // Keeps each purchase id once, in first-seen order. For example, rows from P1, P1 and
            // P2 give "P1,P2," before the trailing comma is removed.
            if (!pIdArray.contains(itemModel.purchaseId)) {
                pIdArray.add(itemModel.purchaseId);
                pIds += itemModel.purchaseId + ",";
            }
        }

        if (pIds.endsWith(",")) {
            pIds = pIds.substring(0, pIds.length() - 1);
        }


        JSONObject object = new JSONObject();
        // In return mode the order's io_id is sent as purchaseids instead of the joined purchase
        // ids, and the type changes from "sale" to "return".
        object.put("purchaseids", select.equals("0") ? pIds : model.io_id);
        object.put("ioid", model.io_id);
        object.put("type", select.equals("0") ? "sale" : "return");
        object.put("from", "drp");
        object.put("skus", skuParamReqestModels);

        return object;
    }

    /**
     * Called by the parent to apply a supplier or group filter. It always loads the purchase-order
     * list from page 1, whatever the current select mode.
     */
    public void setGroupAndSupplierId(String supplier_group, String supplier, boolean showDialog) {
        this.supplier_group = supplier_group;
        this.supplier = supplier;
        pageIndex = 1;
        getData(showDialog);
    }

    /**
     * Sends the selected order's per-size checked quantities with its po_id to
     * ChangeDrpPurchaseData. It must only be called with a non-null lastCheckGroupItem.
     */
    private void changeDrpPurchaseData() {
        // 得到构造好的订单
        PurchaseOrderModel model = (PurchaseOrderModel) lastCheckGroupItem.getData();
        List<SkuItemModel> items = model.items;

        ArrayList<Object> param = new ArrayList<>();
        JSONArray array = new JSONArray();
        // One entry per size entry of each merged color row, with that size's own qty and sku_id.
        for (SkuItemModel itemModel : items) {
            for (SkuCheckModel size : itemModel.skuCheckList) {
                JSONObject object = new JSONObject();
                object.put("checked_qty", size.checked_qty);
                object.put("sku_id", size.sku_id);
                array.add(object);
            }
        }
        List<Object> list = new ArrayList<>();
        list.add(array.toJSONString());
        list.add(model.po_id);
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true", "ChangeDrpPurchaseData", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                DialogWinow.showTip(getActivity(), "自主开单成功");
                // On success the purchase-order list reloads from page 1 with a dialog, which also
                // clears the selection.
                pageIndex = 1;
                getData(true);

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(getActivity(), msg);
            }
        });

    }

}
