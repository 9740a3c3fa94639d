/*
 * Shows a distributor's recent orders as an expandable list, where each order row opens to one
 * header row per style (i_id) followed by one row per colour. One OrderListRequestModel holds the
 * filter and page number. Pull-to-refresh resets the page to 1, load-more increments it, and the
 * search screen can swap the model in through onActivityResult; each of these then calls getData.
 * getData posts the filter to SearchOrder and ignores stale replies by sequence number. Fresh
 * replies go to bindData, which builds rows with the getData(List) overload and replaces or
 * appends adapter data depending on the page.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.DrpOrderAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.GoodsColorSortModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.OrderListRequestModel;
import com.tortarel.JustErp.app.stallssync.model.POrderModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史拿货
 */
public class DrpOrderListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private DrpOrderAdapter mAdapter;
    private OrderListRequestModel requestModel;
    /**
     * Incremented by every request; a callback whose captured seq no longer matches belongs to a
     * superseded request and returns early, so a slow older page cannot overwrite a newer refresh
     * or search.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_order_list);
        initView();
        getData();
    }

    private void initView() {
        initTitleLayout("历史拿货");

        // The default filter is narrowed to 200 rows per page, the "delivering" status and the
        // distributor id from the "drpId" extra, with dates from getNextDay(YMD, -29) to
        // getNextDay(YMD, 0); the search screen recognises the -29 value as its first date option.
        requestModel = OrderListRequestModel.getDefault();
        requestModel.PageSize = 200;
        requestModel.KeyType = "i_id";
        requestModel.Status.add("delivering");
        requestModel.DrpCoId = getIntent().getStringExtra("drpId");
        requestModel.Date_begin = DateUtil.getNextDay(DateUtil.YMD, -29);
        requestModel.Date_end = DateUtil.getNextDay(DateUtil.YMD, 0);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DrpOrderAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page advances before fetching; if the request fails, onFailure steps
                // PageIndex back so the next load-more retries the same page.
                requestModel.PageIndex++;
                getData();
            }
        }, mRecyclerView);

        refreshLayout = findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Page 1 makes bindData replace the list instead of appending to it.
                requestModel.PageIndex = 1;
                getData();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Adapter data mixes GroupItem order rows with their ChildItem rows; only order
                // rows react to taps.
                MultiItemEntity item = (MultiItemEntity) mAdapter.getData().get(position);

                if (item instanceof GroupItem) {
                    GroupItem entity = (GroupItem) item;
                    if (!entity.isExpanded()) {
                        // Expanding inserts children and shifts later positions, so the previously
                        // opened order is found by identity scan rather than by a stored index and
                        // then collapsed; opening one order closes the one opened before it.
                        mAdapter.expand(position);
                        if (lastGroupItem != null && lastGroupItem != entity) {
                            List<MultiItemEntity> data_ = mAdapter.getData();
                            for (int i = 0; i < data_.size(); i++) {
                                if (data_.get(i) == lastGroupItem) {
                                    mAdapter.collapse(i);
                                }
                            }
                        }
                        lastGroupItem = entity;
                    } else {
                        mAdapter.collapse(position);
                        lastPosition = -1;
                    }
                }
            }
        });
        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current filter travels as a serializable extra, and request code 10 brings
                // the edited model back to onActivityResult.
                Intent intent = new Intent(DrpOrderListActivity.this, DrpOrderSearchActivity.class);
                intent.putExtra("requestModel", requestModel);
                DrpOrderListActivity.this.startActivityForResultAni(intent, 10);
            }
        });
    }

    private void getData() {
        lastPosition = -1;

        // Joins Status with commas and trims the trailing one, so [delivering, sent] becomes
        // "delivering,sent"; a null or empty list gives an empty string.
        String status_ = "";
        if (this.requestModel.Status != null) {
            for (String status : this.requestModel.Status) {
                status_ += status + ",";
            }
        }
        if (status_.endsWith(",")) {
            status_ = status_.substring(0, status_.length() - 1);
        }
        JSONObject searchJson = new JSONObject();
        searchJson.put("page_index", requestModel.PageIndex);
        searchJson.put("page_size", requestModel.PageSize);
        searchJson.put("drp_id", requestModel.DrpCoId);
        searchJson.put("order_id", requestModel.SendSearch);
        searchJson.put("i_id", requestModel.i_id);
        searchJson.put("status", status_);
        searchJson.put("loaditem", true);
        searchJson.put("begin_date", requestModel.Date_begin);
        searchJson.put("end_date", requestModel.Date_end);
        // The server method receives its arguments as a list, here a single element holding the
        // filter serialised to a JSON string.
        List<Object> list = new ArrayList<>();
        list.add(searchJson.toJSONString());
        // Captured per call so both callbacks can tell whether a newer getData started after this
        // one.
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "SearchOrder", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                JSONObject object = JSON.parseObject(result);

                bindData(object);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                // A failed first page only stops the refresh indicator and keeps the old rows; a
                // failed later page undoes the load-more increment.
                if (requestModel.PageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    requestModel.PageIndex--;
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(DrpOrderListActivity.this, msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A returned model replaces the whole filter; when none comes back, the existing
                // filter is kept but still reloaded from page 1.
                OrderListRequestModel model = (OrderListRequestModel) data.getSerializableExtra("requestModel");
                if (model != null) {
                    requestModel = model;
                }
            }
            requestModel.PageIndex = 1;
            getData();
        }
    }

    private void bindData(JSONObject object) {
        // Only a reply with an orders key changes the list or the refresh and load-more state.
        if (object.containsKey("orders")) {
            List<POrderModel> POrderModelList = JSON.parseArray(object.getString("orders"), POrderModel.class);

            List<MultiItemEntity> list = getData(POrderModelList);
            if (requestModel.PageIndex == 1) {
                mAdapter.setNewData(list);
                refreshLayout.finishRefresh();
            } else {
                mAdapter.addData(list);
                mAdapter.loadMoreComplete();
            }
            // A page shorter than PageSize counts as the last one: 150 orders against 200 disables
            // load-more, while exactly 200 allows another request.
            if (list.size() < requestModel.PageSize) {
                mAdapter.loadMoreEnd();
            }
        }
    }

    /**
     * Order row expanded most recently, kept so the next expansion can collapse it.
     */
    private GroupItem lastGroupItem;
    private int lastPosition = -1;

    /**
     * Builds one GroupItem per order and adds children under it: for each distinct i_id, a type-1
     * ChildItem for the style, then one type-2 ChildItem per colour. Items A/red, A/blue, B/red
     * give the children A, red, blue, B, red.
     */
    private List<MultiItemEntity> getData(List<POrderModel> POrderModelList) {
        List<MultiItemEntity> list = new ArrayList<>();
        for (int i = 0; i < POrderModelList.size(); i++) {
            GroupItem groupItem = new GroupItem();
            POrderModel pOrderModel = POrderModelList.get(i);
            groupItem.setData(pOrderModel);

            // Summed over every SKU placed in a colour group, then stored back into the order's
            // qty as a string.
            int totalQty = 0;

            if (pOrderModel.items != null) {
                // items is cast to ArrayList, so the parsed list must actually be an ArrayList of
                // SkuCheckModel.
                ArrayList<String> iIdArray = getIIdArray((ArrayList<SkuCheckModel>) pOrderModel.items);
                for (String i_id : iIdArray) {
                    ArrayList<SkuCheckModel> sameIIdSkus = getSameIIdSkus(i_id, (ArrayList<SkuCheckModel>) pOrderModel.items);
                    ArrayList<ColorSkusModel> colorSkusModels = getColorSkusModels(sameIIdSkus);

                    if (!colorSkusModels.isEmpty()) {
                        // The style header takes its i_id from the first SKU of the first colour
                        // group.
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
                            // Each SKU's price is copied into sale_price and tempPrice, and its
                            // qty into checked_qty; this overwrites the tempPrice that
                            // getColorSkusModels copied from the earlier sale_price.
                            for (SkuCheckModel sku : colorSkusModel.skus) {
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
            pOrderModel.qty = totalQty + "";

            list.add(groupItem);
        }
        return list;
    }

    /**
     * Distinct i_ids in first-seen order; a SKU with an empty i_id is rewritten in place to the
     * placeholder, so all such SKUs group as one style.
     */
    private ArrayList<String> getIIdArray(ArrayList<SkuCheckModel> skus) { //款号列表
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

    /**
     * Rescans every SKU for each style, so n SKUs and k styles cost n·k checks. It also fills
     * colour and size on each SKU and applies the same placeholder, so matching lines up with
     * getIIdArray's list.
     */
    private ArrayList<SkuCheckModel> getSameIIdSkus(String i_id, ArrayList<SkuCheckModel> skus) { //相同款号对应的SKU列表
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

    /**
     * 每个颜色对应的sku ColorSortModel
     */
    public ArrayList<ColorSkusModel> getColorSkusModels(ArrayList<SkuCheckModel> skus) {
        //获取该款号下所有颜色列表
        ArrayList<String> colorArray = new ArrayList<>();
        // Distinct colour values in first-seen order.
        for (SkuCheckModel sku : skus) {
            if (!colorArray.contains(sku.color)) {
                colorArray.add(sku.color);
            }
        }
        //每个颜色对应的sku列表
        ArrayList<ColorSkusModel> colorSkusModels = new ArrayList<>();
        for (int i = 0; i < colorArray.size(); i++) {
            String color = colorArray.get(i);
            String pic = "";
            ArrayList<SkuCheckModel> sameColorSkus = new ArrayList<>();
            // Every SKU of the style is visited for each colour, and its tempPrice is reset from
            // sale_price each time.
            for (int j = 0; j < skus.size(); j++) {
                SkuCheckModel skuModel = skus.get(j);
                skuModel.tempPrice = skuModel.sale_price;
                // A SKU joins the colour when its non-empty color equals it, or else when the text
                // before the first ';' in properties_value does; "red;XL" matches red.
                if (!StringUtil.isEmpty(skuModel.color) && color.equals(skuModel.color)) {
                    sameColorSkus.add(skuModel);
                } else if (!StringUtil.isEmpty(skuModel.properties_value) && skuModel.properties_value.contains(";") && color.equals(skuModel.properties_value.split(";")[0])) {
                    sameColorSkus.add(skuModel);
                }

                // pic is the first non-empty picture among all of the style's SKUs in scan order,
                // not only this colour's, so every colour group of the style gets the same
                // picture.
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

    private GoodsColorSortModel getGoodsModel(SkuCheckModel sku) {
        GoodsColorSortModel model = new GoodsColorSortModel();
        model.i_id = sku.i_id;
        return model;
    }
}
