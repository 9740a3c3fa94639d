/*
 * Lets the user search products page by page, open a product to load its SKUs, and set a sale or
 * return quantity for each SKU, then hands the chosen SKUs back to the caller. The keyword box and
 * the launch extras build a filter that is posted to one of two server methods, and each product
 * comes back as a group row. A group's SKU child rows are fetched the first time the group is
 * tapped. Every quantity change on a child row is mirrored into two selection lists, one for sale
 * and one for return. Refreshing does not clear these lists, so they prefill group totals and
 * reloaded SKU rows. Confirming converts both lists into SkuItemModel entries tagged with their
 * bill type and returns them as the activity result.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.NhkdGoodsAdapter;
import com.tortarel.JustErp.app.stallssync.fragment.RequestManager;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.BillType;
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
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品
 */
public class ChooseNhkdGoodsActivity extends MainBaseActivity implements View.OnClickListener {
    private Button commitBtn;
    String drp_id;
    String key;
    private EditText kuanEdit;
    private SwipeRefreshLayout refreshLayout;
    private RadioGroup saleTypeGroup;
    private RecyclerView rvProductList;

    private NhkdGoodsAdapter expandListAdapter;
    /**
     * Rows requested per page. A reply shorter than this tells the adapter there are no more
     * pages.
     */
    private int pageSize = 42;
    /**
     * 1-based page number. Load-more increments it before the request, and a failed load-more
     * rolls it back.
     */
    private int pageIndex = 1;
    /**
     * Bumped on every search. Callbacks compare it with the value they captured, so only the
     * newest search's reply changes the list.
     */
    private int requestSeq = 0;
    /**
     * Chooses which quantity field (checked_qty or checked_return_qty) and which selection list
     * every edit and lookup uses. The sale/return radio group switches it.
     */
    private BillType billType = BillType.SALE;
    private TextView selectedCountText;
    String supplier_id;
    /**
     * True when the shared billing order type is SALE_ORDER. It selects the server method and the
     * filter fields, and shows the sale/return switch.
     */
    private boolean isPfkd;
    String wms_id;
    int pfkdIndex = 0;
    /**
     * Handles clicks on a row's content area and on its plus and minus buttons. position is an
     * index into the adapter's data list.
     */
    BaseQuickAdapter.OnItemChildClickListener adapterClickListener =new BaseQuickAdapter.OnItemChildClickListener() {
        @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            // Content clicks on SKU child rows do nothing. A product row either toggles its loaded
            // SKUs or fetches them.
            if (id == R.id.layout_content) {
                    MultiItemEntity multiItemEntity =
                            (MultiItemEntity) expandListAdapter.getItem(position);
                    if (multiItemEntity instanceof ChildItem) {
                        return;
                    }
                    GroupItem item = (GroupItem) multiItemEntity;
                    ProductModel productModel = (ProductModel) item.getData();
                    // A product has sub items only after getSkuByIid has attached them, so the
                    // first tap loads the SKUs and later taps collapse or expand them.
                    boolean canExpand = item.hasSubItem();
                    if (canExpand) {
                        if (item.isExpanded()) {
                            // The header count is added because expand and collapse take a
                            // position that includes header rows, while position counts data items
                            // only.
                            expandListAdapter.collapse(position + expandListAdapter.getHeaderLayoutCount());
                        } else {
                            expandListAdapter.expand(position + expandListAdapter.getHeaderLayoutCount());
                        }
                    } else {
                        getSkuByIid(productModel.i_id,position);
                    }
            } else if (id == R.id.btn_add) {
                    addOrMulQty(view,true,position);
            } else if (id == R.id.btn_del) {
                    addOrMulQty(view,false,position);
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods);
        // initData must run first because initView reads key and isPfkd. initView must come before
        // initRecyclerView, which uses refreshLayout and saleTypeGroup. The first search runs last
        // because it reads the keyword box.
        initData();
        initView();
        initRecyclerView();
        isShowInputBtn = false;
        SearchItemPage();
    }

    private void initData() {
        Bundle bd = getIntent().getExtras();
        drp_id = bd.getString("drpId");
        key = bd.getString("key");
        supplier_id = bd.getString("supplier_id");
        // The mode comes from the BillingDataManager singleton, not from the intent.
        isPfkd = BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.SALE_ORDER;
        wms_id = bd.getString("wms_id");
        pfkdIndex = bd.getInt("pfkdIndex", 0);
    }

    private void initView() {
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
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
                // Enter or the search action restarts the search at page one. Returning true
                // consumes every editor action.
                if (isKeyEnterNew(actionId, event)) {
                    refresh();
                }
                return true;
            }
        });
        kuanEdit.setTag(R.id.no_clear_focus, "no_clear_focus");
        kuanEdit.setHint("请输入款号或名称" );
        SystemUtil.addOnSoftKeyBoardVisibleListener(this, new SystemUtil.OnSoftKeyBoardVisibleListener() {
            @Override public void onSoftKeyBoardVisible(boolean visible) {
                // Only the label follows the keyboard. Clicking still goes to onClick, which
                // confirms the selection.
                commitBtn.setText(visible ? "搜索" : "确认");
            }
        });
        // Prefills the keyword so the first search already uses it.
        if (!StringUtil.isEmpty(key)){
            kuanEdit.setText(key);
        }
        saleTypeGroup = ((RadioGroup) findViewById(R.id.group));
        // The sale/return switch is shown only in sale-order mode. In any other mode billType
        // stays at its starting value.
        saleTypeGroup.setVisibility(isPfkd ? View.VISIBLE : View.GONE);
    }

    private void initRecyclerView() {
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);
        rvProductList.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                refresh();
            }
        });
        expandListAdapter = new NhkdGoodsAdapter(this);
        expandListAdapter.bindToRecyclerView(rvProductList);
        expandListAdapter.openLoadAnimation();
        // Load-more fetches the next page and appends it. onFailure undoes the increment so a
        // retry asks for the same page again.
        expandListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                SearchItemPage();
            }
        }, rvProductList);
        expandListAdapter.setOnItemChildClickListener(adapterClickListener);
        // Handles quantities typed directly into a SKU row. Only the focused field counts, so text
        // set on unfocused fields in code is ignored.
        expandListAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override public void onTextChanged(EditText editText, String beforeStr, String afterStr) {
                if (editText.isFocused()) {
                    // Each quantity field carries its ChildItem as its tag, and the row's SkuModel
                    // is that item's data.
                    ChildItem item = (ChildItem) editText.getTag();
                    SkuModel skuModel = (SkuModel) item.getData();
                    if (skuModel != null) {
                        switch (billType) {
                            case RETURN:
                                // The typed text is stored back as the string form of its parsed
                                // integer.
                                skuModel.checked_return_qty =
                                        "" + StringUtil.toInt(editText.getText().toString());
                                break;
                            case SALE:
                                skuModel.checked_qty =
                                        "" + StringUtil.toInt(editText.getText().toString());
                                break;
                        }
                        notifyCheckedQtyChange(skuModel);
                        // The product row's totals are rebuilt by summing every sibling SKU's sale
                        // and return quantities, then only that row is redrawn.
                        GroupItem parentItem = (GroupItem) item.getParentItem();
                        List<ChildItem> subItems = parentItem.getSubItems();
                        int totalSaleQty = 0;
                        int totalReturnQty = 0;
                        for (ChildItem it : subItems) {
                            SkuModel data = (SkuModel) it.getData();
                            totalSaleQty += StringUtil.toInt(data.checked_qty);
                            totalReturnQty += StringUtil.toInt(data.checked_return_qty);
                        }
                        parentItem.checkReturnQty = totalReturnQty;
                        parentItem.checkQty = totalSaleQty;
                        expandListAdapter.notifyItemChanged(expandListAdapter.getData().indexOf(parentItem));
                    }
                }
            }
        });
        //切换销货/退货
        saleTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switching mode keeps both selection lists as they are. It only changes which
                // quantity later edits apply to and which one the adapter shows.
                billType = (i == R.id.btn_sale ? BillType.SALE : BillType.RETURN);
                expandListAdapter.setBillType(
                        i == R.id.btn_sale ? BillType.SALE : BillType.RETURN);
                expandListAdapter.notifyDataSetChanged();
            }
        });
        // An optional "billType" extra preselects the mode. RadioGroup.check fires the change
        // listener registered just above, so the adapter is updated too; that is why the listener
        // is set first.
        BillType resolveType =
                (BillType) getIntent().getSerializableExtra("billType");
        if (resolveType != null) {
            billType = resolveType;
            saleTypeGroup.check((billType == BillType.SALE ? R.id.btn_sale : R.id.btn_return));
        }
    }

    /**
     * Steps a SKU's quantity up or down by one for the current mode. The button's tag is the
     * SkuModel, and its R.id.ed_qty tag is the row's quantity field. Example: checked_qty "2"
     * becomes "3" on plus, while minus at "0" returns at once and changes nothing.
     */
    private void addOrMulQty(View view, boolean isAdd, int position) {
        EditText qtyEdit = (EditText) view.getTag(R.id.ed_qty);
        SkuModel skuModel = (SkuModel) view.getTag();
            switch (billType) {
                case RETURN:
                    if (isAdd) {
                        skuModel.checked_return_qty =
                                "" + (StringUtil.toInt(skuModel.checked_return_qty) + 1);
                    } else {
                        if (StringUtil.toInt(skuModel.checked_return_qty) <= 0) {
                            return;
                        }
                        skuModel.checked_return_qty =
                                "" + (StringUtil.toInt(skuModel.checked_return_qty) - 1);
                    }
                    qtyEdit.setText(skuModel.checked_return_qty);
                    break;
                case SALE:
                    if (isAdd) {
                        skuModel.checked_qty =
                                "" + (StringUtil.toInt(skuModel.checked_qty) + 1);
                    } else {
                        if (StringUtil.toInt(skuModel.checked_qty) <= 0) {
                            return;
                        }
                        skuModel.checked_qty =
                                "" + (StringUtil.toInt(skuModel.checked_qty) - 1);
                    }
                    qtyEdit.setText(skuModel.checked_qty);
                    break;
            }
        // Once the selection list and footer are updated, position is read as a SKU child row in
        // the data list so its product row can be found.
        notifyCheckedQtyChange(skuModel);
        MultiItemEntity multiItemEntity =
                (MultiItemEntity) expandListAdapter.getData().get(position);
        ChildItem item = (ChildItem) multiItemEntity;
        GroupItem parentItem = (GroupItem) item.getParentItem();
        List<ChildItem> subItems = parentItem.getSubItems();
        //更新所属款的已选数量
        int totalSaleQty = 0;
        int totalReturnQty = 0;
        for (ChildItem it : subItems) {
            SkuModel data = (SkuModel) it.getData();
            totalSaleQty += StringUtil.toInt(data.checked_qty);
            totalReturnQty += StringUtil.toInt(data.checked_return_qty);
        }
        parentItem.checkReturnQty = totalReturnQty;
        parentItem.checkQty = totalSaleQty;
        expandListAdapter.notifyItemChanged(expandListAdapter.getData().indexOf(parentItem));
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_commit) {
            //"已选择的数量为0"
            if (selectedReturnModels.isEmpty() && selectedSaleModels.isEmpty()) {
                showToast("请选择商品");
                return;
            }
            ArrayList<SkuItemModel> infos = new ArrayList<>();
            for (SkuModel skuModel : selectedSaleModels) {
                // Each SKU is copied into an SkuItemModel by a JSON round trip, so fields with
                // matching names carry over.
                SkuItemModel info = JSON.parseObject(JSON.toJSONString(skuModel), SkuItemModel.class);
                info.billType = BillType.SALE;
                infos.add(info);
            }
            for (SkuModel skuModel : selectedReturnModels) {
                SkuItemModel info = JSON.parseObject(JSON.toJSONString(skuModel), SkuItemModel.class);
                info.billType = BillType.RETURN;
                // Return entries get their return quantity written into checked_qty, so the caller
                // reads a single quantity field. A SKU present in both lists yields two entries,
                // one per bill type.
                info.checked_qty = skuModel.checked_return_qty;
                infos.add(info);
            }
            Intent intent = new Intent();
            intent.putExtra("skuModels", infos);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }

    /**
     * Starts over at page one without clearing the selection lists.
     */
    private void refresh() {
        pageIndex = 1;
        SearchItemPage();
    }

    /**
     * Loads a product's SKUs through BillingDataManager and converts them to SkuModel by a JSON
     * round trip. Each SKU becomes a child of the product row at position, and the row is then
     * expanded. position is captured when the row is clicked.
     */
    private void getSkuByIid(String iid,int position){
        BillingDataManager.getInstance().getSkusByIId(this, iid, new RequestManager.OnLoadSuccessListener() {
            @Override
            public void onLoadSuccess(Object object) {
                ArrayList<SkuCheckModel> skuCheckModels = (ArrayList<SkuCheckModel>) object;
                List<SkuModel> skus = JSON.parseArray(JSON.toJSONString(skuCheckModels), SkuModel.class);
                GroupItem entity = (GroupItem) expandListAdapter.getItem(position);
                for (int j = 0; j < skus.size(); j ++) {
                    SkuModel skuModel = skus.get(j);
                    // Fills in each SKU's color and size through BillingDataManager before the row
                    // is built.
                    BillingDataManager.getInstance().setSkuColorAndSize(skuModel);
                    ChildItem entity1 = new ChildItem();
                    entity1.setData(skuModel);
                    entity1.setParentItem(entity);
                    entity1.i_id = skuModel.i_id;
                    entity1.sku_id = skuModel.sku_id;
                    //设置已选商品的数量
                    for (SkuModel skuModel1 : selectedSaleModels) {
                        if (skuModel.sku_id.equalsIgnoreCase(skuModel1.sku_id)) {
                            skuModel.checked_qty = skuModel1.checked_qty;
                            break;
                        }
                    }
                    for (SkuModel skuModel1 : selectedReturnModels) {
                        if (skuModel.sku_id.equalsIgnoreCase(skuModel1.sku_id)) {
                            skuModel.checked_return_qty = skuModel1.checked_return_qty;
                            break;
                        }
                    }
                    entity.addSubItem(entity1);
                    // Marks the last child so the adapter can draw it as the bottom of its group.
                    if (j == skus.size() - 1) entity1.isBottom = true;
                }
                expandListAdapter.expand(position);
            }
        });
    }

    /**
     * Builds the search filter and posts it. In sale-order mode it sends drp_id and the keyword as
     * sku_id to SearchItemPageApp. Otherwise it sends the keyword with isfuzzy "true" to
     * SearchItemPageAppNoDrp.
     */
    private void SearchItemPage() {
        SelectBean mSelectbean = new SelectBean();
        if (isPfkd) {
            mSelectbean.drp_id = drp_id;
            mSelectbean.sku_id = kuanEdit.getText().toString();
        }else  {
            mSelectbean.sku_id = kuanEdit.getText().toString();
            mSelectbean.isfuzzy = "true";
        }
        String mDataString = JSONObject.toJSON(mSelectbean).toString();

        // Positional parameters in order: page index, page size, filter JSON, then an empty
        // string.
        List<Object> list = new ArrayList();
        list.add(pageIndex);
        list.add(pageSize);
        list.add(mDataString);
        list.add("");
        // wms_id is sent as the owner_co_id query value, together with isscan=1.
        String otherParms = "?isscan=1&owner_co_id=" + wms_id;
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", isPfkd ? "SearchItemPageApp" : "SearchItemPageAppNoDrp", list, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel productRequestModel, String msg) {
                // Drops the reply if a newer search has started since this one was sent.
                if (seq != requestSeq) {
                    return;
                }
                List<ProductModel> productModels = productRequestModel.datas;
                if (productModels == null) {
                    productModels = new ArrayList<>();
                }
                List<MultiItemEntity> list = new ArrayList<>();
                // Each product's row totals are rebuilt from the selection lists by matching i_id,
                // so quantities already chosen still show after a new search.
                for (ProductModel pro : productModels) {
                    GroupItem entity = new GroupItem();
                    entity.setData(pro);
                    list.add(entity);
                    for (SkuModel skuModel : selectedReturnModels) {
                        if (skuModel.i_id.equals(pro.i_id)) {
                            entity.checkReturnQty += StringUtil.toInt(skuModel.checked_return_qty);
                        }
                    }
                    for (SkuModel skuModel : selectedSaleModels) {
                        if (skuModel.i_id.equals(pro.i_id)) {
                            entity.checkQty += StringUtil.toInt(skuModel.checked_qty);
                        }
                    }
                }
                if ((productModels == null || productModels.isEmpty()) && pageIndex==1) {
                    ToastUtil.getInstance().showToast("未查询到相关数据");
                }
                // Example with pageSize 42: a page of 10 rows ends load-more, while a full page of
                // 42 leaves it open for another request.
                if (productModels.size() < pageSize) {
                    expandListAdapter.loadMoreEnd();
                }
                // The first page replaces the list and stops the pull-to-refresh spinner. Later
                // pages are appended.
                if (pageIndex == 1) {
                    refreshLayout.setRefreshing(false);
                    expandListAdapter.setNewData(list);
                } else {
                    if (productModels.size() >= pageSize) {
                        expandListAdapter.loadMoreComplete();
                    } else {
                        expandListAdapter.loadMoreEnd();
                    }
                    expandListAdapter.addData(list);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A failure from a stale request is ignored as well.
                if (seq != requestSeq) {
                    return;
                }
                DialogJst.showError(ChooseNhkdGoodsActivity.this, error_msg, ErrorInfoUtil.LEVEL_ERROR);
                refreshLayout.setRefreshing(false);
                // Rolls back the increment made by load-more so the same page can be requested
                // again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                expandListAdapter.loadMoreFail();
            }
        });
    }

    /**
     * Search filter serialized to JSON for the request. SearchItemPage sets only drp_id, sku_id
     * and isfuzzy.
     */
    class SelectBean {
        public String c_id;
        public String i_id;
        public String name;
        public String drp_id;
        public String supplier_id;
        public String sku_id;
        public String isfuzzy;

    }

    /**
     * The two selection lists hold at most one entry per sku_id, compared without regard to case.
     * Entries are found through getSameSelectedSku, and an existing entry is removed when its
     * quantity is set to zero.
     */
    private ArrayList<SkuModel> selectedSaleModels = new ArrayList<>();
    private ArrayList<SkuModel> selectedReturnModels = new ArrayList<>();

    /**
     * Syncs one SKU's quantity for the current mode into the matching selection list. If an entry
     * exists, a zero quantity removes it and any other value copies the new quantity. If none
     * exists, the model itself is appended. The footer is then rebuilt from both lists, e.g. sale
     * 3 of A, sale 2 of B and return 1 of A gives "售：5   退：1".
     */
    private void notifyCheckedQtyChange(SkuModel selectedSkuModel) {
        SkuModel sameSelectedSku = getSameSelectedSku(selectedSkuModel);
        switch (billType) {
            case RETURN:
                if (sameSelectedSku != null) {
                    if (StringUtil.toInt(selectedSkuModel.checked_return_qty) == 0) {
                        selectedReturnModels.remove(sameSelectedSku);
                    } else {
                        sameSelectedSku.checked_return_qty = selectedSkuModel.checked_return_qty;
                    }
                } else {
                    selectedReturnModels.add(selectedSkuModel);
                }
                break;
            case SALE:
                if (sameSelectedSku != null) {
                    if (StringUtil.toInt(selectedSkuModel.checked_qty) == 0) {
                        selectedSaleModels.remove(sameSelectedSku);
                    } else {
                        sameSelectedSku.checked_qty = selectedSkuModel.checked_qty;
                    }
                } else {
                    selectedSaleModels.add(selectedSkuModel);
                }
                break;
        }
        int totalSaleQty = 0;
        int totalReturnQty = 0;
        for (SkuModel skuModel : selectedSaleModels) {
            totalSaleQty += StringUtil.toInt(skuModel.checked_qty);
        }
        for (SkuModel skuModel : selectedReturnModels) {
            totalReturnQty += StringUtil.toInt(skuModel.checked_return_qty);
        }
        selectedCountText.setText("售：" + totalSaleQty + "   退：" + totalReturnQty);
    }

    /**
     * Looks only in the list for the current mode and matches sku_id without regard to case.
     * Returns null when there is no match.
     */
    private SkuModel getSameSelectedSku(SkuModel s) {
        switch (billType) {
            case RETURN:
                for (SkuModel skuModel : selectedReturnModels) {
                    if (skuModel.sku_id.equalsIgnoreCase(s.sku_id)) {
                        return skuModel;
                    }
                }

                break;
            case SALE:
                for (SkuModel skuModel : selectedSaleModels) {
                    if (skuModel.sku_id.equalsIgnoreCase(s.sku_id)) {
                        return skuModel;
                    }
                }
                break;
        }
        return null;
    }
}
