/*
 * Shows a paged list of orders from a remote order search and lets the user tick orders and print
 * the ticked ones in one batch. Intent extras supply the status, sort and distributor filter, and
 * getData posts the search. On success each order becomes a GroupItem whose sub-items are one
 * goods header per style code, each followed by one entry per colour. Selection state lives on the
 * GroupItem objects held by the adapter; calculateCount and the select-all box both read and write
 * it. pageIndex is shared by the first load, pull-to-refresh, load-more and a distributor change,
 * and is advanced only after a page arrives.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseDrpActivity;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.LotsOrderPrintAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.GoodsColorSortModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.MessageEvent;
import com.tortarel.JustErp.app.stallssync.model.POrderModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LotsPrintOrderActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private LotsOrderPrintAdapter mAdapter;
    SmartRefreshLayout refreshLayout;
    private TextView drpNameText;
    private TextView handleText;
    private CheckBox allBox;
    private TextView selectedOrderCountText;
    Button printBtn;
    /**
     * Replaced in initView by the "statu" intent extra, which is null when the extra is absent.
     */
    private String statu = "WaitConfirm";
    /**
     * One-based number of the next page to request; reset to 1 before a fresh load and incremented
     * after each successful page.
     */
    int pageIndex = 1;
    int pageSize = 20;
    /**
     * Distributor filter sent as drp_id; empty string means no distributor is chosen.
     */
    private String drp_id = "";
    public String orderByStr = "";
    public String sortType = "";

    /**
     * Created on the first print and reused for later prints.
     */
    PrintHelper printHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lots_print_order);
        initTitleLayout("批量打印");
        initView();
        initListener();
        // Paired with the unregister call in onDestroy, so events stop reaching a destroyed
        // screen.
        EventBus.getDefault().register(this);
    }

    //收到事件3时重新加载列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.eventIndex) {
            case 3:
                // autoRefresh fires the refresh listener, which resets pageIndex to 1 and reloads
                // the first page.
                refreshLayout.autoRefresh();
                break;
        }
    }

    public void initView() {
        statu = getIntent().getStringExtra("statu");
        orderByStr = getIntent().getStringExtra("orderByStr");
        sortType = getIntent().getStringExtra("sortType");
        drp_id = getIntent().getStringExtra("drp_id");

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LotsOrderPrintAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        drpNameText = findViewById(R.id.tv_drp_name);
        printBtn = findViewById(R.id.btn_print);
        // First page load, without a loading dialog; its callback uses refreshLayout, which is
        // already assigned above.
        getData(statu, false);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拼接所有选中的id
                List<MultiItemEntity> data = mAdapter.getData();
                // Joins the o_id of every selected GroupItem, skipping child rows; for example
                // selected orders A12 and B7 give "A12,B7," and the trailing comma is trimmed to
                // "A12,B7".
                String ids = "";
                for (MultiItemEntity entity : data) {
                    if (entity instanceof GroupItem) {
                        GroupItem groupItem = (GroupItem) entity;
                        if (groupItem.isSelected) {
                            POrderModel model = (POrderModel) groupItem.getData();
                            String id = model.o_id;
                            ids += id + ",";
                        }
                    }
                }
                if (ids.endsWith(",")) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                // An empty string here means no order is selected.
                if (StringUtil.isEmpty(ids)) {
                    LotsPrintOrderActivity.this.showToast("请至少选择一个订单");
                } else {
                    printOrder(ids);
                }
            }
        });
        handleText = findViewById(R.id.right_title_text_view);
        allBox = findViewById(R.id.box_all);
        ViewUtil.setLeftBtnImg(allBox, 18);
        selectedOrderCountText = findViewById(R.id.tv_count);
    }

    /**
     * orderId may hold several comma-joined ids, all printed with the SALE_PEIDAN print type.
     */
    private void printOrder(String orderId) {
        if (printHelper == null) {
            printHelper = new PrintHelper(this, PrintTypeEnum.SALE_PEIDAN);
        }
        printHelper.print(orderId);
    }

    /**
     * Counts selected top-level rows (item type 0) and checks the select-all box only when no
     * group is unselected; with 3 groups and 2 selected it shows "合计：2" and unchecks the box, and
     * an empty list leaves isAllSelected true, so the box becomes checked.
     */
    private void calculateCount() {
        List<MultiItemEntity> data = mAdapter.getData();
        int count = 0;
        boolean isAllSelected = true;
        for (MultiItemEntity item : data) {
            if (item.getItemType() == 0) {
                GroupItem groupItem = (GroupItem) item;
                if (groupItem.isSelected) {
                    count++;
                } else {
                    isAllSelected = false;
                }
            }
        }
        selectedOrderCountText.setText("合计：" + count);
        allBox.setChecked(isAllSelected);
    }

    public void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked view's tag holds its GroupItem; flipping isSelected and recounting
                // keeps the total and the select-all box in step.
                if (view.getId() == R.id.box_name) {
                    GroupItem groupItem = (GroupItem) view.getTag();
                    groupItem.isSelected = !groupItem.isSelected;
                    calculateCount();
                } else if (view.getId() == R.id.arrow) {
                    GroupItem itemEntity = (GroupItem) view.getTag();
                    List<ChildItem> subItems = itemEntity.getSubItems();
                    // Toggles expansion and rotates the arrow to -180 degrees when expanding or
                    // back to 0 when collapsing, over 300 ms; after collapsing a group that has
                    // children it scrolls to the row below the group.
                    if (itemEntity.isExpanded()) {
                        mAdapter.collapse(position);
                        Animator.rotate(view, 0, 0, 300);
                        if (subItems != null && subItems.size() > 0) {
                            mRecyclerView.scrollToPosition(position + 1);
                        }
                    } else {
                        mAdapter.expand(position);
                        Animator.rotate(view, 0, -180, 300);
                    }
                } else if (view.getId() == R.id.btn_expand) {
                    // Same toggle as the arrow branch, but the arrow to rotate is read from this
                    // view's tag stored under the R.id.arrow key.
                    GroupItem itemEntity = (GroupItem) view.getTag();
                    List<ChildItem> subItems = itemEntity.getSubItems();
                    View arrowView = (View) view.getTag(R.id.arrow);
                    if (itemEntity.isExpanded()) {
                        mAdapter.collapse(position);
                        Animator.rotate(arrowView, 0, 0, 300);
                        if (subItems != null && subItems.size() > 0) {
                            mRecyclerView.scrollToPosition(position + 1);
                        }
                    } else {
                        mAdapter.expand(position);
                        Animator.rotate(arrowView, 0, -180, 300);
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1, so the success callback replaces the adapter
                // data instead of appending.
                pageIndex = 1;
                getData(statu, false);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // pageIndex is not changed here because it already points at the next page after
                // the last successful load.
                getData(statu, false);
            }
        }, mRecyclerView);
        findViewById(R.id.layout_drp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LotsPrintOrderActivity.this, ChooseDrpActivity.class);
                startActivityForResult(intent, 10);
            }
        });

        handleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the state after the click; it is copied to every
                // group, selected groups are counted, and notifyDataSetChanged redraws all row
                // checkboxes.
                boolean b = allBox.isChecked();
                List<MultiItemEntity> data = mAdapter.getData();
                int count = 0;
                for (MultiItemEntity item : data) {
                    if (item.getItemType() == 0) {
                        GroupItem groupItem = (GroupItem) item;
                        groupItem.isSelected = b;
                        if (b) {
                            count++;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                selectedOrderCountText.setText("合计：" + count);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the returned DrpModel supplies the shown name and the drp_id value; any
        // other result clears the filter. Both paths reload from page 1 with a loading dialog.
        if (resultCode == RESULT_OK) {
            DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
            drpNameText.setText(drpModel.text);
            drp_id = drpModel.value;
        } else {
            drpNameText.setText("");
            drp_id = "";
        }
        pageIndex = 1;
        getData(statu, true);
    }

    /**
     * Builds the search JSON with page numbers sent as strings and passes it as the only element
     * of the parameter list to the SearchOrder call.
     */
    private void getData(String statu, boolean showDialog) {
        JSONObject searchJson = new JSONObject();
        searchJson.put("page_index", "" + pageIndex);
        searchJson.put("page_size", "" + pageSize);
        searchJson.put("drp_id", drp_id);
        searchJson.put("status", statu);
        searchJson.put("loaditem", true);
        searchJson.put("orderByStr", orderByStr);
        searchJson.put("sortType", sortType);
        List<Object> list = new ArrayList<>();
        list.add(searchJson.toJSONString());
        // Remembers which page this request was for; if pageIndex has moved since, for example a
        // refresh reset it to 1 while page 3 was loading, the late page 3 response is dropped.
        final int requestPage = pageIndex;
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "SearchOrder", list, showDialog, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                if (requestPage != pageIndex) {
                    return;
                }
                JSONObject object = JSON.parseObject((String) o);
                if (object.containsKey("orders")) {
                    List<POrderModel> POrderModelList = JSON.parseArray(object.getString("orders"), POrderModel.class);
                    List<MultiItemEntity> list = getData(POrderModelList);
                    // Page 1 replaces the list and stops the refresh animation; later pages append
                    // and end the load-more state.
                    if (pageIndex == 1) {
                        mAdapter.setNewData(list);
                        refreshLayout.finishRefresh();
                    } else {
                        mAdapter.addData(list);
                        mAdapter.loadMoreComplete();
                    }
                    // A short page marks the end of the data: with pageSize 20, a page of 13
                    // orders ends loading and a page of 20 does not.
                    if (list.size() < pageSize) {
                        mAdapter.loadMoreEnd();
                    }
                    // Advances only after success, then recounts because new groups take their
                    // selection from the select-all box.
                    pageIndex++;
                    calculateCount();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // requestPage decides which indicator to stop; pageIndex is left unchanged, so the
                // next attempt asks for the same page again.
                if (requestPage == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(LotsPrintOrderActivity.this, msg);
            }
        });
    }

    /**
     * Turns each order into a GroupItem whose selection copies the select-all box. For each style
     * code it adds a type 1 goods header, then one type 2 row per colour. The qty of every sku is
     * summed and written back to the order as text, so skus with qty "3" and "2" give "5", and an
     * order without items gets "0".
     */
    private List<MultiItemEntity> getData(List<POrderModel> POrderModelList) {
        List<MultiItemEntity> list = new ArrayList<>();
        for (int i = 0; i < POrderModelList.size(); i++) {
            GroupItem groupItem = new GroupItem();
            groupItem.isSelected = allBox.isChecked();
            POrderModel pOrderModel = POrderModelList.get(i);
            groupItem.setData(pOrderModel);
            int totalQty = 0;
            if (pOrderModel.items != null) {
                ArrayList<String> iIdArray = getIIdArray((ArrayList) pOrderModel.items);
                for (String i_id : iIdArray) {
                    ArrayList<SkuCheckModel> sameIIdSkus = getSameIIdSkus(i_id, (ArrayList) pOrderModel.items);
                    ArrayList<ColorSkusModel> colorSkusModels = getColorSkusModels(sameIIdSkus);
                    if (!colorSkusModels.isEmpty()) {
                        // The header is built from the first sku of the first colour and carries
                        // only the style code; its colour list is attached right after.
                        GoodsColorSortModel goodsModel = getGoodsModel(colorSkusModels.get(0).skus.get(0));
                        goodsModel.colorSortModels = colorSkusModels;
                        ChildItem childItem = new ChildItem();
                        childItem.setType(1);
                        childItem.setData(goodsModel);
                        groupItem.addSubItem(childItem);
                        for (ColorSkusModel colorSkusModel : colorSkusModels) {
                            ChildItem childItem1 = new ChildItem();
                            childItem1.setType(2);
                            childItem1.setData(colorSkusModel);
                            groupItem.addSubItem(childItem1);
                            for (SkuCheckModel sku : colorSkusModel.skus) {
                                // For each sku: BillingDataManager's setSkuColorAndSize is
                                // applied, sale_price and tempPrice are set to price, and
                                // checked_qty to the parsed qty. This runs after
                                // getColorSkusModels, so its tempPrice value is the one kept.
                                BillingDataManager.getInstance().setSkuColorAndSize(sku);
                                totalQty += StringUtil.toInt(sku.qty);
                                sku.sale_price = sku.price;
                                sku.tempPrice = sku.price;
                                sku.checked_qty = StringUtil.toInt(sku.qty);
                            }
                        }
                    }
                }
            }
            pOrderModel.qty = "" + totalQty;
            list.add(groupItem);//一级
        }
        return list;
    }

    //筛选model种所有款号，以“无款号”代替无款号商品
    private ArrayList<String> getIIdArray(ArrayList<SkuCheckModel> skus) {
        // Collects distinct style codes in first-seen order and writes the placeholder into each
        // sku with an empty i_id, so later grouping by i_id finds them; i_ids "A", "", "A", "B"
        // give ["A", "无款号", "B"].
        ArrayList<String> array = new ArrayList<>();
        for (SkuCheckModel sku : skus) {
            if (StringUtil.isEmpty(sku.i_id)) {
                sku.i_id = "无款号";
            }
            if (!array.contains(sku.i_id)) {
                array.add(sku.i_id);
            }

        }
        return array;
    }

    //获得传入款号的skumodel
    private ArrayList<SkuCheckModel> getSameIIdSkus(String i_id, ArrayList<SkuCheckModel> skus) {
        // Calls setSkuColorAndSize on every sku passed in, not only the matching ones, and applies
        // the same empty-i_id placeholder before comparing.
        ArrayList<SkuCheckModel> sameIIdArray = new ArrayList<>();
        for (SkuCheckModel sku : skus) {
            BillingDataManager.getInstance().setSkuColorAndSize(sku);
            if (StringUtil.isEmpty(sku.i_id)) {
                sku.i_id = "无款号";
            }
            if (sku.i_id != null && sku.i_id.equals(i_id)) {
                sameIIdArray.add(sku);
            }
        }
        return sameIIdArray;
    }

    //获得各颜色model都是啥
    public ArrayList<ColorSkusModel> getColorSkusModels(ArrayList<SkuCheckModel> skus) {
        //筛选所有色软
        ArrayList<String> colorArray = new ArrayList<>();
        // Distinct colour values in first-seen order; each becomes one ColorSkusModel.
        for (SkuCheckModel sku : skus) {
            if (!colorArray.contains(sku.color)) {
                colorArray.add(sku.color);
            }
        }
        ArrayList<ColorSkusModel> colorSkusModels = new ArrayList<>();

        //将数据按照颜色整理
        for (int i = 0; i < colorArray.size(); i++) {
            String color = colorArray.get(i);
            String pic = "";
            ArrayList<SkuCheckModel> sameColorSkus = new ArrayList<>();
            for (int j = 0; j < skus.size(); j++) {
                SkuCheckModel skuModel = skus.get(j);
                // Every sku's tempPrice is reset to its sale_price on each colour pass.
                skuModel.tempPrice = skuModel.sale_price;
                // A sku joins this colour when its color field equals it or, failing that, when
                // the part of properties_value before the first ';' does; "Red;XL" matches "Red".
                if (!StringUtil.isEmpty(skuModel.color) && color.equals(skuModel.color)) {
                    sameColorSkus.add(skuModel);
                } else {
                    if (!StringUtil.isEmpty(skuModel.properties_value) && skuModel.properties_value.contains(";") && color.equals(skuModel.properties_value.split(";")[0])) {
                        sameColorSkus.add(skuModel);
                    }
                }
                // pic takes the first non-empty pic met while scanning the whole list, whether or
                // not that sku matched this colour.
                if (StringUtil.isEmpty(pic)) {
                    pic = skuModel.pic;
                }
            }
            ColorSkusModel colorSkusModel = new ColorSkusModel();
            colorSkusModel.color = color;
            colorSkusModel.pic = pic;
            colorSkusModel.skus = sameColorSkus;
            colorSkusModels.add(colorSkusModel);
        }
        return colorSkusModels;
    }

    //支持面板所需要的数据类型model
    private GoodsColorSortModel getGoodsModel(SkuCheckModel sku) {
        // Only the style code is filled here; the caller sets colorSortModels.
        GoodsColorSortModel model = new GoodsColorSortModel();
        model.i_id = sku.i_id;
        return model;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
