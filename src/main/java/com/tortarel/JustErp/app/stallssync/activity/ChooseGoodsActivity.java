/*
 * Lets the user search goods page by page, open a product to see its SKUs, pick SKUs with
 * quantities and return them to the calling screen as a result. Intent extras choose one of three
 * GoodsType modes, and the mode picks the server url, method and parameters for both the product
 * search and the SKU load. SearchItemPage is the one loader: refresh resets pageIndex to 1 and
 * replaces the list, load-more increments it and appends, and requestSeq lets only the newest
 * request apply its reply. SKUs are fetched the first time a product group is opened and are
 * attached as child rows under it.
 */
package com.tortarel.JustErp.app.stallssync.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.GoodsExpandPfkdListAdapter;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.ProductRequestModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SkuModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseGoodsActivity extends MainBaseActivity implements BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    String supplier_id;
    String drp_id;
    String wms_id;
    private RecyclerView rvProductList;
    private EditText kuanEdit;
    private GoodsExpandPfkdListAdapter expandListAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Rows asked per page; a reply with fewer rows than this is taken as the last page.
     */
    private int pageSize = 42;
    /**
     * 1-based page sent to the server; page 1 replaces the list, higher pages append to it.
     */
    private int pageIndex = 1;
    /**
     * Bumped on every search; callbacks compare their captured value with it and drop replies that
     * are no longer the newest.
     */
    private int requestSeq = 0;
    private Button commitBtn;
    private TextView selectedCountText;
    /**
     * From the "checked_qty" extra and handed to the adapter in initRecyclerView.
     */
    private boolean checkQty = false;
    private GoodsType goodsTypeEnum = GoodsType.NHKD;
    String key;

    /**
     * From the "pfkdIndex" extra; the value 2 clears the adapter's add flag.
     */
    int pfkdIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods);
        // Order matters: initData sets the mode and extras that initView (key) and
        // initRecyclerView (checkQty, pfkdIndex) read, and the first SearchItemPage needs kuanEdit
        // and the mode.
        initData();
        initView();
        initRecyclerView();
        isShowInputBtn = false;
        SearchItemPage();

    }

    /**
     * 解析数据
     */
    private void initData() {
        Bundle bd = getIntent().getExtras();
        drp_id = bd.getString("drpId");
        key = bd.getString("key");
        supplier_id = bd.getString("supplier_id");

        // The mode follows which id is present, drpId winning over supplier_id: for example, drpId
        // empty and supplier_id "S1" gives XHKD, and both empty gives RUKU.
        if (!StringUtil.isEmpty(drp_id)) {
            goodsTypeEnum = GoodsType.NHKD;
        } else if (!StringUtil.isEmpty(supplier_id)) {
            goodsTypeEnum = GoodsType.XHKD;
        } else {
            goodsTypeEnum = GoodsType.RUKU;
        }
        wms_id = bd.getString("wms_id");

        pfkdIndex = bd.getInt("pfkdIndex", 0);
        // Read straight from the intent, which holds the same extras as the Bundle above.
        checkQty = getIntent().getBooleanExtra("checked_qty", false);
    }

    private void initView() {
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitBtn = (Button) findViewById(R.id.btn_commit);
        selectedCountText = (TextView) findViewById(R.id.tv_count_selected);
        commitBtn.setOnClickListener(this);
        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        kuanEdit = (EditText) findViewById(R.id.edit_kuan);
        kuanEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, so the editor's default handling
                // never runs and only the enter key starts a search.
                if (isKeyEnterNew(actionId, event)) {
                    refresh();
                }
                return true;
            }
        });
        kuanEdit.setTag(R.id.no_clear_focus, "no_clear_focus");
        SystemUtil.addOnSoftKeyBoardVisibleListener(this, new SystemUtil.OnSoftKeyBoardVisibleListener() {
            @Override
            public void onSoftKeyBoardVisible(boolean visible) {
                // While the soft keyboard is up the commit button acts as a search button; the
                // touch listener below checks this label.
                commitBtn.setText(visible ? "搜索" : "确认");
            }
        });
        commitBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean b = false;
                // Only while the label is "搜索": the search fires on ACTION_DOWN and the touch is
                // consumed, so onClick never sees it; with the other label false is returned and a
                // normal click reaches onClick to commit.
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && commitBtn.getText().equals("搜索")) {
                    onRefresh();
                    b = true;
                }
                return b;
            }
        });
        // Prefilling from the "key" extra before onCreate calls SearchItemPage makes the first
        // search use it.
        if (!StringUtil.isEmpty(key)) {
            kuanEdit.setText(key);
        }
    }


    private void initRecyclerView() {
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        rvProductList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    // Exceptions thrown while laying out children are printed instead of ending
                    // the activity.
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state,LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    // An IllegalArgumentException from prefetching is ignored, so that prefetch
                    // pass is simply skipped.
                    super.collectAdjacentPrefetchPositions(dx, dy, state,layoutPrefetchRegistry);
                } catch (IllegalArgumentException e) {
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
        expandListAdapter = new GoodsExpandPfkdListAdapter(this);
        expandListAdapter.bindToRecyclerView(rvProductList);
        expandListAdapter.setOnItemClickListener(this);
        expandListAdapter.openLoadAnimation();
        // Scrolling to the end calls onLoadMoreRequested on this activity.
        expandListAdapter.setOnLoadMoreListener(this, rvProductList);
        expandListAdapter.setCountText(selectedCountText);
        expandListAdapter.setCheckQty(checkQty);
        // With pfkdIndex 2 the adapter's public add flag is cleared; nothing else here reads
        // pfkdIndex.
        if (pfkdIndex == 2)
            expandListAdapter.add = false;
        expandListAdapter.setOnArrowClickListener(new GoodsExpandPfkdListAdapter.OnArrowClickListener() {
            @Override
            public void onArrowClick(GroupItem groupItem) {
                // The arrow finds the group's position; onItemClick has it as its click position.
                int i = expandListAdapter.getParentPosition(groupItem);
                ProductModel productModel = (ProductModel) groupItem.getData();
                Intent intent = new Intent();
                intent.putExtra("id", productModel.i_id);
                boolean hasSub = groupItem.hasSubItem();
                // Same toggle as onItemClick: a group with SKUs expands or collapses, one without
                // them fetches them first and expands once they arrive.
                if (hasSub) {
                    if (groupItem.isExpanded()) {
                        expandListAdapter.collapse(i);
                    } else {
                        expandListAdapter.expand(i);
                    }
                } else {
                    getSkuByIid(productModel.i_id, i);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_commit) {
            // An empty selection stops here with a toast and the screen stays open.
            List<ChildItem> skuModels = expandListAdapter.getSelectedChildItems();
            if (skuModels.size() == 0) {
                showToast("请选择商品");
                return;
            }
            ArrayList<SkuItemModel> list = new ArrayList<>();
            for (ChildItem item : skuModels) {
                SkuModel skuModel = (SkuModel) item.getData();
                // The quantity is written as text back into the SkuModel held by the child row,
                // then copied with the other fields into a new SkuItemModel.
                skuModel.checked_qty = item.checkQty + "";
                SkuItemModel sku = new SkuItemModel();
                sku.checked_qty = skuModel.checked_qty;
                sku.name = skuModel.name;
                sku.sale_price = skuModel.sale_price;
                sku.cost_price = skuModel.cost_price;
                sku.drp_price = skuModel.drp_price;
                sku.properties_value = skuModel.properties_value;
                sku.i_id = skuModel.i_id;
                sku.sku_id = skuModel.sku_id;
                sku.pic = skuModel.pic;
                list.add(sku);
            }
            Intent intent = new Intent();
            intent.putExtra("skuModels", list);
            // The caller gets RESULT_OK with the list under "skuModels"; the animation override
            // follows finish so it applies to this screen's exit.
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a screen started here reloads from page 1, whatever the request code.
        if (resultCode == RESULT_OK) {
            refresh();
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        // Resetting to page 1 makes the reply replace the list instead of appending to it.
        pageIndex = 1;
        SearchItemPage();
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request; onFailure steps it back so the next load-more asks for
        // the same page again.
        pageIndex++;
        SearchItemPage();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        MultiItemEntity multiItemEntity = expandListAdapter.getItem(i);
        // Child rows are ignored; a group with SKUs toggles, and one without them loads them
        // through getSkuByIid.
        if (!(multiItemEntity instanceof ChildItem)) {
            GroupItem groupItem = (GroupItem) multiItemEntity;
            ProductModel productModel = (ProductModel) groupItem.getData();
            Intent intent = new Intent();
            intent.putExtra("id", productModel.i_id);
            boolean hasSub = groupItem.hasSubItem();
            if (hasSub) {
                if (groupItem.isExpanded()) {
                    expandListAdapter.collapse(i);
                } else {
                    expandListAdapter.expand(i);
                }
            } else {
                getSkuByIid(productModel.i_id, i);
            }
        }
    }

    /**
     * 搜索商品
     */

    private void SearchItemPage() {
        // Parameters go by position: page, page size, the SelectBean as JSON, then an empty
        // string.
        SelectBean mSelectbean = new SelectBean();
        List<Object> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pageSize);
        String url = "", mothed = "";
        // Each mode sets its own url, method and filter fields; the search text goes to sku_id in
        // NHKD and RUKU but to i_id in XHKD.
        switch (goodsTypeEnum) {
            case NHKD:
                mSelectbean.drp_id = drp_id;
                mSelectbean.sku_id = kuanEdit.getText().toString();
                url = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id=" + wms_id;
                mothed = "SearchItemPageApp";
                break;
            case XHKD:
                mSelectbean.supplier_id = supplier_id;
                mSelectbean.i_id = kuanEdit.getText().toString();
                url = "/app/storefront/drpbill/sale_new.aspx?isscan=1&owner_co_id=" + wms_id;
                mothed = "SearchItemPage";
                break;
            case RUKU:
                url = "/app/storefront/bill/sale_new.aspx";
                mothed = "SearchItemPageAppNoDrp";
                mSelectbean.sku_id = kuanEdit.getText().toString();
                mSelectbean.wms_co_id = wms_id;
                break;
        }
        list.add(JSONObject.toJSON(mSelectbean).toString());
        list.add("");
        // Each call takes a fresh number: if a refresh (seq 3) starts while an earlier load (seq
        // 2) is still pending, the reply to 2 finds requestSeq at 3 and is dropped.
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, url, mothed, list, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel productRequestModel, String msg) {

                if (seq != requestSeq) {
                    return;
                }
                expandListAdapter.setAll(true);
                List<ProductModel> productList = productRequestModel.datas;
                if (productList == null) {
                    productList = new ArrayList<>();
                }
                List<MultiItemEntity> list = new ArrayList<>();
                for (ProductModel productModel : productList) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(productModel);
                    list.add(groupItem);
                }
                // pageIndex is read when the reply arrives; every change to it is followed by a
                // new search, so a reply that passes the seq check sees its own page.
                if ((null == productList || productList.isEmpty()) && pageIndex == 1) {
                    ToastUtil.getInstance().showToast("未查询到相关数据");
                }
                // With pageSize 42, a page of 30 rows marks the end so no further load-more is
                // requested, while exactly 42 rows leaves it open.
                if (productList.size() < pageSize) {
                    expandListAdapter.loadMoreEnd();
                }
                if (pageIndex == 1) {
                    // Page 1 stops the pull-to-refresh spinner and replaces all rows, dropping any
                    // loaded SKUs; later pages are appended.
                    refreshLayout.setRefreshing(false);
                    expandListAdapter.setNewData(list);
                } else {

                    if (productList.size() >= pageSize) {
                        expandListAdapter.loadMoreComplete();
                    } else {
                        expandListAdapter.loadMoreEnd();
                    }
                    expandListAdapter.addData(list);
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                DialogJst.showError(ChooseGoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                refreshLayout.setRefreshing(false);
                // Rolling back keeps pageIndex on the last page that loaded, and loadMoreFail lets
                // the user retry it.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                expandListAdapter.loadMoreFail();
            }
        });
    }


    /**
     * 按款号加载SKU并展开
     */

    private void getSkuByIid(String i_id, final int position) {
        // The item is cast to GroupItem, so position must point at a group row.
        final GroupItem groupItem = (GroupItem) expandListAdapter.getItem(position);


        // Parameters: the product id first, then the drp, supplier or warehouse id for the mode.
        List<Object> list = new ArrayList<>();
        list.add(i_id);
        String url = "", mothed = "";
        switch (goodsTypeEnum) {
            case NHKD:
                list.add(drp_id);
                url = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id=" + wms_id + "&wms_co_id=" + wms_id;
                mothed = "LoadSkuFavorite";
                break;
            case XHKD:
                list.add(supplier_id);
                url = "/app/storefront/drpbill/sale_new.aspx?isscan=1&owner_co_id=" + wms_id + "&wms_co_id=" + wms_id;
                mothed = "LoadSkus";
                break;
            case RUKU:
                list.add(wms_id);
                url = "/app/storefront/bill/sale_new.aspx";
                mothed = "LoadSkusStockByIid";
                break;
        }
        JustRequestUtil.post(this, url, mothed, list, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                ArrayList<SkuModel> skus;
                // RUKU replies with a product object that carries its skus; the other modes reply
                // with a bare SKU array.
                if (goodsTypeEnum == GoodsType.RUKU) {
                    ProductModel productModel = JSON.parseObject((String) response, ProductModel.class);
                    skus = productModel.skus;
                } else {
                    skus = (ArrayList<SkuModel>) JSON.parseArray((String) response, SkuModel.class);
                }

                // The group's current position is looked up again, since the list may have changed.
                int groupPosition = expandListAdapter.getParentPosition(groupItem);
                // Skips a group that has left the list or already got children, for example when
                // two quick taps both sent a request, so SKUs are never added twice.
                if (groupPosition < 0 || groupItem.hasSubItem()) {
                    return;
                }
                ChildItem childItem;
                for (int j = 0; j < skus.size(); j++) {
                    childItem = new ChildItem();
                    childItem.setData(skus.get(j));
                    childItem.i_id = skus.get(j).i_id;
                    childItem.sku_id = skus.get(j).sku_id;
                    groupItem.addSubItem(childItem);
                    // The last child of the group gets isBottom set.
                    if (j == skus.size() - 1) {
                        childItem.isBottom = true;
                    }
                }
                // Expanding at the looked-up position shows the new child rows under their group.
                expandListAdapter.expand(groupPosition);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only an error is shown; the group stays without children, so the next tap
                // requests its SKUs again.
                DialogJst.showError(ChooseGoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    /**
     * Chosen once in initData from which id extra is set.
     */
    public enum GoodsType {
        RUKU,
        NHKD,
        XHKD,
    }

    /**
     * Serialized by fastjson in SearchItemPage, which leaves out null fields by default, so the
     * JSON holds the fields a mode sets plus isfuzzy, which is always true.
     */
    class SelectBean {

        public String drp_id;
        public String supplier_id;
        public String c_id;
        public String wms_co_id;
        public String i_id;
        public String sku_id;
        public boolean isfuzzy = true;

        public String name;
    }
}
