/*
 * Shows a searchable, paged list of products with check boxes and applies one bulk action to the
 * checked ones. The action is chosen by the HandleGoodsEnum passed in the intent: print tags, add
 * a label, or bind a supplier. getSkuList fetches pages into the GoodsAdapter, keeping pageIndex
 * and the select-all state in step with search, pull-to-refresh and load-more. In print and label
 * modes the title-bar button calls LoadSkusByIIds, which fills skusMap with each checked product's
 * SKU ids and then calls print or setLabels. In supplier mode that button opens a supplier picker,
 * and the commit button sends setSupplier.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Intent;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.GoodsAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseSupplierActivity;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.HandleGoodsEnum;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.ProductRequestModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HandleGoodsActivity extends BaseActivity {
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private GoodsAdapter mAdapter;
    private CheckBox allBox;
    private TextView rightText;
    private Button commitBtn;

    private boolean isAllSelect;
    /**
     * pageIndex is 1-based. Search and refresh reset it to 1, load-more increments it, and a
     * failed load-more rolls it back.
     */
    private int pageIndex = 1, pageSize = 40;
    /**
     * Incremented on each getSkuList call. A response whose captured number no longer matches is
     * dropped, so an older search or page cannot overwrite a newer one.
     */
    private int requestSeq = 0;
    /**
     * initView replaces this default with the intent extra, which may be null. A null mode gets no
     * title text and later takes the label path with the red-label string.
     */
    private HandleGoodsEnum mHandleGoodsEnum = HandleGoodsEnum.RECOMMEND_SET;
    /**
     * i_ids of loaded products that already carry the label for the current mode. Cleared on each
     * first-page load.
     */
    private ArrayList<String> hasLabelIIdArray = new ArrayList<String>();
    private SupplierModel supplierModel = null;
    /**
     * Maps a product i_id to the JSON array of its SKU ids. Rebuilt from each LoadSkuByIIds
     * response and read by print and getAddObject.
     */
    private Map<String, JSONArray> skusMap = new HashMap<>();
 PrintHelper printHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_goods);
        // initView must run before getSkuList, because the request reads mEditText and the mode.
        initView();
        getSkuList();
        initListener();
    }

    private void initView() {
        initTitleLayout("");
        mEditText = findViewById(R.id.edit_product);
        mRecyclerView = findViewById(R.id.rv_product_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = ((SmartRefreshLayout) findViewById(R.id.refreshlayout));
        mAdapter = new GoodsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        allBox = findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allBox, 18);
        rightText = findViewById(R.id.right_title_text_view);

        //设置页面Title
        mHandleGoodsEnum = (HandleGoodsEnum) getIntent().getSerializableExtra("handleGoodsEnum");
        // Only SUPPLIER_SET shows the commit button. The other modes act from the title-bar text
        // alone.
        if (null != mHandleGoodsEnum) {
            switch (mHandleGoodsEnum) {
                case RPINT:
                    rightText.setText("确认打印");
                    break;
                case HOT_SET:
                    rightText.setText("设置热销（红标签）");
                    break;
                case RECOMMEND_SET:
                    rightText.setText("设置推荐（绿标签）");
                    break;
                case SUPPLIER_SET:
                    rightText.setText("设置供应商");
                    commitBtn = findViewById(R.id.btn_commit);
                    commitBtn.setVisibility(View.VISIBLE);
                    commitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setSupplier();
                        }
                    });
                    break;
            }
        }
    }

    private void initListener() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = 1;
                    getSkuList();
                }
                // Returns true for every action, so the editor consumes all IME actions, not only
                // done and search.
                return true;
            }
        });
        //下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                getSkuList();
            }
        });
        //上拉加载更多
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                getSkuList();
            }
        }, mRecyclerView);
        //checkBox事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<SkuCheckModel> itemList = mAdapter.getData();
                SkuCheckModel skuCheckModel = itemList.get(position);
                // isAllSelect follows the select-all box, so pages loaded later start with the
                // same selection.
                skuCheckModel.isSelected = !skuCheckModel.isSelected;
                //设置全选状态
                boolean allChecked = true;
                // Recomputes the select-all state from all loaded rows: a single unchecked row
                // clears it.
                if (null != itemList && itemList.size() > 0) {
                    for (SkuCheckModel skuCheckModelTmp : itemList) {
                        //只要发现一条没有选中，就将全选置为false
                        if (!skuCheckModelTmp.isSelected) {
                            allChecked = false;
                        }
                    }

                }
                allBox.setChecked(allChecked);
                isAllSelect = allChecked;
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In supplier mode the title-bar button only picks a supplier, using request code
                // 10, which onActivityResult matches. The binding itself is sent from the commit
                // button.
                if (mHandleGoodsEnum == HandleGoodsEnum.SUPPLIER_SET) {
                    ArrayList<String> arrayStr = getSelectedIIds();
                    if (!arrayStr.isEmpty()) {
                        Intent intent = new Intent(HandleGoodsActivity.this, ChooseSupplierActivity.class);
                        startActivityForResultAni(intent, 10);
                    } else {
                        showToast("请至少选择一个商品");
                    }
                } else {
                    LoadSkusByIIds();
                }

            }
        });
        //全选
        allBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the box state to every loaded row and redraws. Nothing changes when the
                // list is empty.
                isAllSelect = allBox.isChecked();
                List<SkuCheckModel> itemList = mAdapter.getData();
                if (null != itemList && itemList.size() > 0) {
                    for (SkuCheckModel skuCheckModelTmp : itemList) {
                        skuCheckModelTmp.isSelected = isAllSelect;
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen supplier is kept for setSupplier, and its name is shown as the page title.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
            if (supplierModel != null) {
                setText(R.id.top_title, supplierModel.name);
            }
        }
    }

    private void getSkuList() {
        // Positional parameters for SearchItemPageAppNoDrp: page, page size, a JSON filter string,
        // and an empty trailing argument.
        List<Object> params = new ArrayList<>();
        params.add(pageIndex);
        params.add(pageSize);

        JSONObject jsonObject = new JSONObject();
        // The search text goes into both jx and sku_id, with fuzzy matching turned on.
        jsonObject.put("jx", mEditText.getText().toString());
        jsonObject.put("isfuzzy", "true");
        jsonObject.put("sku_id", mEditText.getText().toString());
        jsonObject.put("c_id", "");
        jsonObject.put("orderByStr", "");
        jsonObject.put("sortType", "");
        params.add(jsonObject.toJSONString());
        params.add("");

        // Captures this request's number so the callbacks can tell whether a newer request has
        // since been sent.
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SearchItemPageAppNoDrp", params, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel object, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                List<ProductModel> itemList = object.datas;
                if (null == itemList) {
                    itemList = new ArrayList<>();
                }
                List<SkuCheckModel> skuList = JSON.parseArray(JSON.toJSONString(itemList), SkuCheckModel.class);
                // A page of pageSize+1 rows has its extra last row dropped from both lists,
                // keeping them aligned. For example, 41 rows with pageSize 40 leaves 40.
                if (null != itemList && itemList.size() == (pageSize + 1)) {
                    ProductModel productModel = itemList.get(itemList.size() - 1);
                    itemList.remove(productModel);
                    skuList.remove(skuList.size() - 1);
                }
                // Because && binds tighter than ||, this runs for any non-empty result and for
                // every empty page after the first. Only an empty first page goes to the no-data
                // branch.
                if (null != itemList && !itemList.isEmpty() || pageIndex != 1) {
                    if (pageIndex == 1) {
                        hasLabelIIdArray.clear();
                    }
                    for (SkuCheckModel skuCheckModel : skuList) {
                        // New rows inherit the select-all state. Rows whose lables contain the
                        // current mode's label string are forced to checked and recorded once
                        // each.
                        skuCheckModel.isSelected = isAllSelect;
                        if (skuCheckModel.lables != null && ((mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET && skuCheckModel.lables.contains("绿色标")) ||

                                (mHandleGoodsEnum == HandleGoodsEnum.HOT_SET && skuCheckModel.lables.contains("红色标")))) {
                            if (!hasLabelIIdArray.contains(skuCheckModel.i_id)) {
                                hasLabelIIdArray.add(skuCheckModel.i_id);
                            }
                            skuCheckModel.isSelected = true;
                        }
                    }
                    // Fewer than pageSize rows marks the last page. With 40 per page, a page of 12
                    // ends loading, while a full 40 lets load-more continue.
                    if (itemList.size() < pageSize) {
                        mAdapter.loadMoreEnd();
                    }

                    // The first page replaces the list and ends the refresh; later pages are
                    // appended.
                    if (pageIndex == 1) {
                        mRefreshLayout.finishRefresh(true);
                        mAdapter.setNewData(skuList);
                    } else {
                        if (itemList.size() == pageSize || itemList.size() == pageSize + 1) {
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.addData(skuList);
                    }
                } else {
                    mRefreshLayout.finishRefresh(true);
                    showToast("未查询到相关数据");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Stale failures are ignored, just like stale successes.
                if (seq != requestSeq) {
                    return;
                }
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else {
                    mAdapter.loadMoreFail();
                    // Rolling pageIndex back makes the next load-more request the same page again.
                    pageIndex = pageIndex - 1;
                }
                DialogJst.showError(HandleGoodsActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);

            }
        });

    }

    /**
     * Returns the i_id of each checked loaded row, in list order. The list is empty when none are
     * checked.
     */
    private ArrayList<String> getSelectedIIds() {
        ArrayList<String> arrayStr = new ArrayList<>();
        List<SkuCheckModel> itemList = mAdapter.getData();
        if (null != itemList && itemList.size() > 0) {
            for (SkuCheckModel skuCheckModel : itemList) {
                if (skuCheckModel.isSelected) {
                    arrayStr.add(skuCheckModel.i_id);
                }
            }
        }
        return arrayStr;
    }

    private JSONObject getAddObject() {
        // Any mode other than RECOMMEND_SET uses the red-label string.
        String labelName = "红色标";
        if (mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET) {
            labelName = "绿色标";
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("set_type", "add");
        String skuids = "";
        String labels = "";
        //遍历所有选中的I_id对应的skus
        Set<String> keySets = skusMap.keySet();
        // Builds two parallel comma lists with one label per SKU. For example, {A:[s1,s2], B:[s3]}
        // gives skuids s1,s2,s3 and three copies of the label. Keys come in HashMap order.
        for (String key : keySets) {
            JSONArray skuArray = skusMap.get(key);
            for (int i = 0; i < skuArray.size(); i++) {
                skuids = skuids + skuArray.get(i) + ",";
                labels = labels + labelName + ",";
            }
        }
        // Strips the trailing comma from both lists. With an empty skusMap both stay empty
        // strings.
        if (skuids.endsWith(",")) {
            skuids = skuids.substring(0, skuids.length() - 1);
            labels = labels.substring(0, labels.length() - 1);
        }

        jsonObject.put("labels", labels);
        jsonObject.put("skuids", skuids);

        return jsonObject;
    }

    private JSONObject getRemoveObject() {
        if (mHandleGoodsEnum == HandleGoodsEnum.RECOMMEND_SET) {
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("set_type", "remove");
        String skuids = "";
        String labels = "";

        mAdapter.getData();
        jsonObject.put("labels", labels);
        jsonObject.put("skuids", skuids);
        return jsonObject;
    }


    private void setLabels() {
        // The server takes one parameter: a JSON array string holding the add entry, then the
        // remove entry.
        List<Object> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(getAddObject());
        jsonArray.add(getRemoveObject());
        list.add(jsonArray.toJSONString());

        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true", "SetLabels", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String msg) {
                showToast("设置成功");
                // RESULT_OK tells the caller that labels changed before this screen closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(HandleGoodsActivity.this, msg);
            }
        });
    }


    //选中所有勾选的商品id
    private void LoadSkusByIIds() {
        List<Object> list = new ArrayList<>();
        List<SkuCheckModel> itemList = mAdapter.getData();
        // Checked i_ids are joined with commas. With none checked, an empty string is sent.
        String iidsStr = "";
        if (null != itemList && itemList.size() > 0) {

            for (SkuCheckModel skuCheckModel : itemList) {
                if (skuCheckModel.isSelected) {
                    iidsStr = iidsStr + skuCheckModel.i_id + ",";
                }
            }
        }

        if (iidsStr.endsWith(",")) {
            iidsStr = iidsStr.substring(0, iidsStr.length() - 1);
        }
        list.add(iidsStr);

        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "LoadSkuByIIds", list, new RequestCallBack<ArrayList<JSONObject>>() {
            @Override
            public void onSuccess(ArrayList<JSONObject> object, String msg) {

                // A null response does nothing. Otherwise skusMap is rebuilt, so only this
                // request's products are used.
                if (null != object) {
                    skusMap.clear();
                    for (int i = 0; i < object.size(); i++) {
                        JSONObject jsonObject = object.get(i);
                        skusMap.put(jsonObject.getString("iid"), jsonObject.getJSONArray("sku"));
                    }
                    // Only RPINT prints; every other mode that reaches here sets labels.
                    if (mHandleGoodsEnum == HandleGoodsEnum.RPINT) {
                        print();
                    } else {
                        setLabels();
                    }

                }

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(HandleGoodsActivity.this, msg);
            }
        });
    }

    private void print() {
        JSONArray allSkusArray = new JSONArray();
        if (!skusMap.isEmpty()) {
            Set<String> keySets = skusMap.keySet();
            for (String key : keySets) {
                JSONArray skuArray = skusMap.get(key);
                for (int i = 0; i < skuArray.size(); i++) {
                    // Adds one tag entry per SKU, each with quantity 1.
                    JSONObject skuObject = new JSONObject();
                    skuObject.put("sku_id", skuArray.getString(i));
                    skuObject.put("qty", 1);
                    allSkusArray.add(skuObject);
                }
            }
        }
        // The helper is created on the first print and reused afterwards.
        if(printHelper == null)
            printHelper =  new PrintHelper(this, PrintTypeEnum.TAGS);
        printHelper.printSkus(allSkusArray);
    }
    //商品绑定供应商
    private void setSupplier() {
        ArrayList<String> arrayStr = getSelectedIIds();
        // Selection is checked before the supplier, so with neither in place the selection message
        // shows first.
        if (arrayStr.isEmpty()) {
            showToast("请至少选择一个商品");
        } else if(supplierModel == null) {
            showToast("请点击右上角选择供应商");
        }else{
            List<Object> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("supplier_id", supplierModel.supplier_id);
            jsonObject.put("supplier_name", supplierModel.name);
            // The checked i_ids are sent as a JSON array under idds, alongside the supplier's id
            // and name.
            jsonObject.put("idds", arrayStr);
            list.add(jsonObject.toJSONString());
            // 设置供应商
            JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true", "ItemsBindSupplier", list, new RequestCallBack() {
                @Override
                public void onSuccess(Object object, String msg) {
                    showToast("设置成功");
                    // RESULT_OK tells the caller that supplier bindings changed before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogWinow.showError(HandleGoodsActivity.this, msg);
                }
            });
        }
    }
}
