/*
 * Lists products filtered by whether they carry the hot-sale label (红色标) or the recommend label
 * (绿色标), lets the user pick some, and adds or removes that label on all their SKUs. getSkuList
 * pages through a server search whose label filter follows the selected radio tab, and each
 * SkuCheckModel.isSelected holds the selection that qtyText counts. The commit button calls
 * LoadSkusByIIds, which fills skusMap with the SKU ids of the chosen products. setLabels then
 * posts one add entry and one remove entry built by getJsonObject, and on success switches tabs
 * and reloads. requestSeq drops search responses that a newer search has replaced.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.GoodsAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.HandleGoodsEnum;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.ProductRequestModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsSetActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private Button commitBtn;
    private RadioGroup mRadioGroup;
    private GoodsAdapter mAdapter;
    private EditText mEditText;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * One-based page number. Refresh, tab switch and search reset it to 1, load-more increments
     * it, and a failed load-more decrements it again.
     */
    private int pageIndex = 1;
    private int pageSize = 40;
    /**
     * Each getSkuList call increments this and its callbacks compare it with their captured seq.
     * For example, a search (seq 1) followed by a pull-to-refresh (seq 2) drops the first response
     * because requestSeq is already 2.
     */
    private int requestSeq = 0;
    /**
     * Mirrors the check-all box, and every item in a newly loaded page starts with this selection.
     */
    private boolean isAllSelect;
    private HandleGoodsEnum mHandleGoodsEnum=HandleGoodsEnum.RECOMMEND_SET;
    private CheckBox allBox;
    private RadioButton leftBtn;
    private RadioButton rightBtn;
    private TextView qtyText, rightText;
    /**
     * Maps a product's iid to its JSON array of SKU ids. LoadSkusByIIds fills it and getJsonObject
     * reads it.
     */
    private Map<String, JSONArray> skusMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_set);

        // Views must be bound before listeners are attached to them, and the first load then
        // fetches page 1.
        initView();
        initListener();

        getSkuList();
    }

    private void initView() {
        // The intent extra picks hot-sale or recommend mode, and the title and tab texts below
        // follow it.
        mHandleGoodsEnum = (HandleGoodsEnum) getIntent().getSerializableExtra("handleGoodsEnum");

        initTitleLayout(mHandleGoodsEnum == HandleGoodsEnum.HOT_SET ? "设置热销" : "设置推荐");

        mEditText = findViewById(R.id.edit_product);
        mRecyclerView = findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mAdapter = new GoodsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        commitBtn = findViewById(R.id.btn_commit);
        mRadioGroup = findViewById(R.id.group);
        leftBtn = findViewById(R.id.btn_left);
        rightBtn = findViewById(R.id.btn_right);
        leftBtn.setText(mHandleGoodsEnum == HandleGoodsEnum.HOT_SET ? "非热销" : "非推荐");
        rightBtn.setText(mHandleGoodsEnum == HandleGoodsEnum.HOT_SET ? "热销" : "已推荐");
        allBox = findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 18);
        qtyText = findViewById(R.id.tv_qty);
    }

    private void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Page 1 makes the success callback replace the list rather than append to it.
                pageIndex = 1;
                getSkuList();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                getSkuList();
            }
        }, mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int selectQty = 0;
                boolean isAllSelected = true;
                // Toggles only the tapped item, then recounts every loaded item, so check-all
                // stays ticked only while all of them are selected.
                List<SkuCheckModel> dataList = mAdapter.getData();
                SkuCheckModel model = dataList.get(position);
                model.isSelected = !model.isSelected;
                //排查全选
                if (dataList != null && dataList.size() > 0) {
                    for (SkuCheckModel item : dataList) {
                        if (!item.isSelected) {
                            isAllSelected = false;
                        } else {
                            selectQty++;
                        }
                    }
                }
                qtyText.setText(selectQty + "");
                allBox.setChecked(isAllSelected);
                isAllSelect = isAllSelected;
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left tab lists products without the label, so committing from it adds the
                // label; the right tab lists labelled products, so committing removes it.
                commitBtn.setText("推荐");
                pageIndex = 1;
                getSkuList();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitBtn.setText("取消推荐");
                pageIndex = 1;
                getSkuList();
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadSkusByIIds();
            }
        });
        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check-all applies to every loaded item, and the count becomes the list size when
                // ticked or 0 when cleared.
                isAllSelect = allBox.isChecked();
                int selectQty = 0;
                List<SkuCheckModel> dataList = mAdapter.getData();
                if (dataList != null && dataList.size() > 0) {
                    for (SkuCheckModel item : dataList) {
                        item.isSelected = isAllSelect;
                        if (isAllSelect) {
                            selectQty++;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                qtyText.setText(selectQty + "");
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only done or search reloads, but returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = 1;
                    getSkuList();
                }
                return true;
            }
        });
    }

    private void getSkuList() {
        String containsLables = "";
        String noContainsLables = "";

        //红色为热销，绿色为推荐
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_left) {
            noContainsLables = mHandleGoodsEnum == HandleGoodsEnum.HOT_SET ? "红色标" : "绿色标";
        } else {
            containsLables = mHandleGoodsEnum == HandleGoodsEnum.HOT_SET ? "红色标" : "绿色标";
        }
        // Positional arguments: page index, page size, filter JSON, then an empty string. The
        // typed text is sent both as jx and as sku_id with fuzzy matching.
        List<Object> params = new ArrayList<>();
        params.add(pageIndex);
        params.add(pageSize);
        JSONObject filter = new JSONObject();
        filter.put("jx", mEditText.getText().toString());
        filter.put("isfuzzy", "true");
        filter.put("sku_id", mEditText.getText().toString());
        filter.put("c_id", "");
        filter.put("orderByStr", "");
        filter.put("sortType", "");
        filter.put("containsLables", containsLables);
        filter.put("noContainsLables", noContainsLables);

        params.add(filter.toJSONString());
        params.add("");
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SearchItemPageAppNoDrp", params, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel result, String message) {
                if (seq != requestSeq) {
                    return;
                }
                ProductModel productModel;
                List<ProductModel> skus = result.datas != null ? result.datas : new ArrayList<ProductModel>();
                // When the server returns pageSize + 1 items (41), the extra last one is dropped,
                // so 40 are shown and load-more stays enabled.
                if (skus != null && skus.size() == pageSize + 1) {
                    productModel = skus.get(skus.size() - 1);
                    skus.remove(productModel);
                }
                // Converts the products to SkuCheckModel through a JSON round trip, which carries
                // over the fields whose names match.
                List<SkuCheckModel> models = JSON.parseArray(JSON.toJSONString(skus), SkuCheckModel.class);

                if ((skus == null || skus.isEmpty()) && pageIndex == 1) {
                    showToast("未查询到相关数据");
                }
                // Each item starts from the check-all state and is then forced to selected if it
                // already has this mode's label. In recommend mode, for example, an item whose
                // lables contain 绿色标 shows as selected.
                for (SkuCheckModel item : models) {
                    item.isSelected = isAllSelect;
                    if (item.lables != null &&(((mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET && item.lables.contains("绿色标")))||((mHandleGoodsEnum == HandleGoodsEnum.HOT_SET && item.lables.contains("红色标"))))){
                        item.isSelected=true;
                    }

                }

                // A short page, such as 25 items when pageSize is 40, means there are no more
                // pages.
                if (skus.size() < pageSize) {
                    mAdapter.loadMoreEnd();
                }

                // The first page replaces the data and resets the counter, while later pages are
                // appended.
                if (pageIndex == 1) {
                    qtyText.setText("0");
                    mRefreshLayout.finishRefresh(true);
                    mAdapter.setNewData(models);
                } else {
                    if (skus.size() == pageSize || skus.size() == pageSize + 1) {
                        mAdapter.loadMoreComplete();
                    }

                    mAdapter.addData(models);
                }

                // With check-all on, the counter shows every loaded item, not just the new page.
                if (isAllSelect) {
                    if (mAdapter.getData() != null) {
                        qtyText.setText(mAdapter.getData().size() + "");
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errDesc) {
                if (seq != requestSeq) {
                    return;
                }
                // A failed first page closes the refresh spinner. A failed later page marks
                // load-more as failed and rolls pageIndex back, so a retry asks for the same page.
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mAdapter.loadMoreFail();
                    pageIndex--;
                }
                DialogJst.showError(GoodsSetActivity.this, errDesc, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    /**
     * 查询sku列表(通过商品id)
     */
    private void LoadSkusByIIds() {
        List<Object> params = new ArrayList<>();
        List<SkuCheckModel> dataList = mAdapter.getData();
        String iids = "";
        // Joins the i_id of the selected items with commas, so ids 11 and 12 become "11,12" once
        // the trailing comma is cut. With nothing selected a toast is shown and no request is
        // sent.
        if (dataList != null && dataList.size() > 0) {
            for (SkuCheckModel item : dataList) {
                if (item.isSelected) {
                    iids += item.i_id + ",";
                }
            }
        }
        if (iids.endsWith(",")) {
            iids = iids.substring(0, iids.length() - 1);
        }
        if (StringUtil.isEmpty(iids)) {
            showToast("请至少选择一个商品");
            return;
        }
        params.add(iids);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "LoadSkuByIIds", params, new RequestCallBack<ArrayList<JSONObject>>() {
            @Override
            public void onSuccess(ArrayList<JSONObject> result, String message) {
                // The map is rebuilt from the response only when it is non-null. Each entry adds
                // its iid with its sku array, and a repeated iid keeps the last array.
                if (result != null) {
                    skusMap.clear();
                    for (int i = 0; i < result.size(); i++) {
                        JSONObject it = result.get(i);
                        skusMap.put(it.getString("iid"), it.getJSONArray("sku"));
                    }
                    setLabels();
                }
            }

            @Override
            public void onFailure(int errCode, String errDesc) {
                DialogWinow.showError(GoodsSetActivity.this, errDesc);
            }
        });
    }

    /**
     * Builds one SetLabels entry, with bo true for add and false for remove. The left tab gets an
     * add entry holding the SKUs and an empty remove entry, and the right tab the reverse. Every
     * SKU in skusMap is paired with the mode's label, so SKUs a and b in recommend mode give
     * skuids "a,b" and labels "绿色标,绿色标".
     */
    private  JSONObject getJsonObject(boolean bo){
        String label = "红色标";
        if (mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET) {
            label = "绿色标";
        }
        JSONObject setObject = new JSONObject();
        setObject.put("set_type", bo ? "add" : "remove");
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_right && bo) {
            setObject.put("labels", "");
            setObject.put("skuids", "");
        } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_left && !bo) {
            setObject.put("labels", "");
            setObject.put("skuids", "");
        } else {
            String skuids = "";
            String labels = "";
            for (String key : skusMap.keySet()) {
                JSONArray jsonArray = skusMap.get(key);
                for (int i = 0; i < jsonArray.size(); i++) {
                    skuids += (jsonArray.get(i) + ",");
                    labels += label + ",";
                }
            }
            // Both strings got one entry per SKU, so trimming them together keeps them aligned.
            if (skuids.endsWith(",")) {
                skuids = skuids.substring(0, skuids.length() - 1);
                labels = labels.substring(0, labels.length() - 1);
            }
            setObject.put("labels", labels);
            setObject.put("skuids", skuids);
        }

        return setObject;
    }
    private void setLabels() {
        List<Object> params = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        // The add entry is always sent first and the remove entry second.
        jsonArray.add(getJsonObject(true));
        jsonArray.add(getJsonObject(false));
        params.add(jsonArray.toJSONString());
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true", "SetLabels", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String message) {
                // The toast follows the tab: the left tab added the label and the right tab
                // removed it.
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.btn_left) {
                    showToast("添加成功");
                } else {
                    showToast("移除成功");
                }
                // Tells the calling screen that labels changed.
                setResult(RESULT_OK);
                // Clearing check-all first stops the reloaded page from coming back fully
                // selected.
                allBox.setChecked(false);
                isAllSelect = false;
                // Switches to the opposite tab. setChecked updates the group before callOnClick
                // runs that tab's listener, so getSkuList reads the new tab, resets the commit
                // text, and reloads page 1 showing the products just changed.
                if (leftBtn.isChecked()) {
                    rightBtn.setChecked(true);
                    rightBtn.callOnClick();
                } else {
                    leftBtn.setChecked(true);
                    leftBtn.callOnClick();
                }
            }

            @Override
            public void onFailure(int errCode, String errDesc) {
                DialogWinow.showError(GoodsSetActivity.this, errDesc);
            }
        });
    }

}
