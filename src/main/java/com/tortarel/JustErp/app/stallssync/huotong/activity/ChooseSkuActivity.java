/*
 * Lets the user pick a product from the local product table and then one of its SKUs fetched from
 * the server. Typing, scanning or the iId checkbox fills the search box, which re-queries the
 * local product table in pages of 20; an empty box shows up to two recently handled products
 * instead. Tapping a product requests its SKUs and swaps the product list for a SKU list, and the
 * cancel button swaps them back. Picking a SKU either returns it to the caller, or, when a list of
 * SKUs was passed in, replaces each unbound entry of that list in turn and returns the whole list
 * after the last one.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.method.BaseKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.ChooseSkuAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class ChooseSkuActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private ChooseSkuAdapter mSearchAdapter;
    private RecyclerView mSkusRecycleView;
    private ChooseSkuAdapter mSkusAdadpter;
    private EditText searchEdit;
    private TextView cancelBtn;
    private CheckBox iIdCheckBox;
    private CheckBox skuCheckBox;
    /**
     * When non-empty, getSkuByIid calls LoadSkuFavorite with this id added, instead of
     * LoadSkusByIid.
     */
    private String drpId;
    private String iId;
    /**
     * 1 shows skuCheckBox and lets a tapped product be returned without choosing a SKU; any other
     * value requires a SKU.
     */
    private int pageEnum = 0;
    /**
     * List passed by the caller; entries are replaced or removed in place and the same list is
     * sent back in the result.
     */
    private ArrayList<DrpSkusModel.SkusBean> skus;
    /**
     * Entries of skus whose exists is "false"; non-null only when skus was passed, and that is
     * what switches SKU picks into replace-and-advance mode instead of returning at once.
     */
    private ArrayList<DrpSkusModel.SkusBean> unbindSkus;
    /**
     * Most recent first, at most two entries, no two with the same i_id; shown when the search box
     * is empty.
     */
    private ArrayList<ProductModel> historySearchGooods = new ArrayList<>();
    /**
     * Product tapped last; addCurGoodsToHistory pushes it into the history when bindNext moves on.
     */
    private ProductModel curSerchGoodsModel = null;

    private int pageSize = 20;
    /**
     * One-based page; getGoods reads from offset (pageIndex - 1) * pageSize, so page 3 starts at
     * row 40.
     */
    private int pageIndex = 1;
    /**
     * The SKU currently shown in the header and being replaced; set only by bindSku.
     */
    private DrpSkusModel.SkusBean curDrpSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_sku);

        initView();

        initListener();

        // pageEnum is read after initListener, so the skuCheckBox listener is already attached
        // when it is made visible here.
        pageEnum = getIntent().getIntExtra("pageEnum", 0);
        if (pageEnum == 1) {
            skuCheckBox.setVisibility(View.VISIBLE);
        }
        skus = (ArrayList<DrpSkusModel.SkusBean>) getIntent().getSerializableExtra("skus");

        // With a list, the header shows the first unbound SKU; if every entry is already bound, no
        // header is shown.
        if (skus != null) {
            unbindSkus = getUnbinSkus();
            if (unbindSkus.size() > 0) {
                findViewById(R.id.layout_sku).setVisibility(View.VISIBLE);
                iIdCheckBox.setVisibility(View.GONE);
                DrpSkusModel.SkusBean skusBean = unbindSkus.get(0);
                bindSku(skusBean);
            }
        } else {
            // Without a list, a single SKU can be shown for reference, but unbindSkus stays null,
            // so a picked SKU is returned directly.
            DrpSkusModel.SkusBean sku = (DrpSkusModel.SkusBean) getIntent().getSerializableExtra("sku");
            if (sku != null) {
                findViewById(R.id.layout_sku).setVisibility(View.VISIBLE);
                bindSku(sku);
            }
        }
    }

    /**
     * Besides filling the header views, makes skusBean the target that notifySku replaces.
     */
    private void bindSku(DrpSkusModel.SkusBean skusBean) {
        curDrpSku = skusBean;
        setText(R.id.tv_i_id, skusBean.i_id);
        setText(R.id.tv_sku_id, skusBean.sku_id);
        setText(R.id.tv_spec, skusBean.properties_value);
        if (goodImg == null) {
            goodImg = (ImageView) findViewById(R.id.iv_goods);
        }
        gotoShowImgActUrl(skusBean.pic, goodImg);
    }

    ImageView goodImg;

    /**
     * Keeps the original order of skus, so bindNext walks the unbound entries in list order.
     */
    private ArrayList<DrpSkusModel.SkusBean> getUnbinSkus() {
        ArrayList<DrpSkusModel.SkusBean> unbindSkus = new ArrayList<>();
        for (DrpSkusModel.SkusBean sku : skus) {
            if (sku.exists.equalsIgnoreCase("false")) {
                unbindSkus.add(sku);
            }
        }
        return unbindSkus;
    }

    private void initView() {
        initTitleLayout("选择商品");

        skuCheckBox = (CheckBox) findViewById(R.id.check_sku);

        // Read here rather than in onCreate because the iId checkbox text set below depends on it.
        drpId = getIntent().getStringExtra("drpId");
        iId = getIntent().getStringExtra("iId");
        cancelBtn = (TextView) findViewById(R.id.btn_cancel);

        //显示款式编码
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two columns: product rows (type 0) sit side by side, while types 1 (SKU groups) and 2
        // (history header) span both columns via the lookup below.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mSearchAdapter = new ChooseSkuAdapter(null);
        mSearchAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                int len = 1;
                GroupItem groupItem = mSearchAdapter.getData().get(position);

                switch (groupItem.getItemType()) {
                    case 1:
                        len = 2;
                        break;
                    case 2:
                        len = 2;
                        break;
                }
                return len;
            }
        });

        mSearchAdapter.bindToRecyclerView(mRecyclerView);

        mSkusRecycleView = (RecyclerView) findViewById(R.id.recyclerView_skus);
        mSkusAdadpter = new ChooseSkuAdapter(null);
        mSkusRecycleView.setLayoutManager(new LinearLayoutManager(this));
        View roomView = getLayoutInflater().inflate(R.layout.footer_room, null);
        mSkusAdadpter.setFooterView(roomView);

        mSkusAdadpter.bindToRecyclerView(mSkusRecycleView);

        searchEdit = (EditText) findViewById(R.id.ed_search);
        // Reports the phone input type so the soft keyboard shows a phone-style keypad for codes.
        searchEdit.setKeyListener(new BaseKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });

        searchEdit.requestFocus();

        iIdCheckBox = (CheckBox) findViewById(R.id.check_i_id);
        if (!StringUtil.isEmpty(iId)) {
            iIdCheckBox.setText(iId);
        }
        iIdCheckBox.setVisibility(View.GONE);
    }

    public void initListener() {
        // The skuCheckBox state is persisted in settings and defaults to checked.
        boolean checkSku = mSp.getJustSettingBoolean("checkSku", true);
        skuCheckBox.setChecked(checkSku);

        skuCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSp.addJustSettingBoolean("checkSku", b);
            }
        });

        iIdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    searchEdit.setText(iIdCheckBox.getText().toString());
                } else {
                    searchEdit.setText("");
                }
            }
        });

        // Each change shows the product list and re-runs the search from page 1, discarding any
        // pages already loaded.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                showGoodsLayout();
                doSearch(searchEdit.getText().toString());

            }
        });

        // Gaining focus turns the cancel button into the "取消" state that its click handler checks
        // for.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    showGoodsLayout();
                    cancelBtn.setBackgroundColor(Color.parseColor("#efefef"));
                    cancelBtn.setTextColor(Color.parseColor("#0c9af8"));
                    cancelBtn.setText("取消");
                }
            }
        });

        // Returns true so the keyboard's action key is consumed and does nothing else.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                return true;
            }
        });

        // The SKU request is sent before the branch, so in the return-product case it is still
        // issued even though the activity finishes.
        mSearchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                GroupItem groupItem = mSearchAdapter.getData().get(position);

                ProductModel iIdModel = (ProductModel) groupItem.getData();
                getSkuByIid(iIdModel.i_id);

                // pageEnum 1 with the box unchecked returns the product itself, marked
                // RESULT_CANCELED, so the caller can tell it apart from a SKU result.
                if (pageEnum == 1 && !skuCheckBox.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("productModel", iIdModel);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    playEnd();
                } else {
                    searchEdit.clearFocus();
                    curSerchGoodsModel = iIdModel;
                }


            }
        });

        mSearchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (StringUtil.isEmpty(searchEdit.getText().toString())) {
                    // An empty box shows the search history, which is not paged.
                    mSearchAdapter.loadMoreEnd();
                    return;
                }
                // Example with 45 matches: page 1 and 2 return 20 rows each and stay open, page 3
                // returns 5 rows, fewer than pageSize, so loading ends.
                pageIndex++;
                List<ProductModel> list = getGoods(searchEdit.getText().toString());
                if (list != null && list.size() > 0) {

                    if (list.size() < pageSize) {
                        mSearchAdapter.loadMoreEnd();
                    } else {
                        mSearchAdapter.loadMoreComplete();
                    }


                    List<GroupItem> searchModels = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        GroupItem groupItem = new GroupItem();
                        groupItem.setType(0);
                        groupItem.setData(list.get(i));
                        searchModels.add(groupItem);
                    }
                    mSearchAdapter.addData(searchModels);
                } else {
                    mSearchAdapter.loadMoreEnd();
                }
            }
        }, mRecyclerView);
        mSearchAdapter.setEmptyView(R.layout.layout_empty);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after the search box has had focus; then it toggles whichever list is
                // hidden into view.
                if (cancelBtn.getText().toString().equals("取消")) {
                    if (mRecyclerView.getVisibility() == View.GONE) {
                        showGoodsLayout();
                        mSearchAdapter.notifyDataSetChanged();

                    } else {
                        showSkusLayout();
                        mSkusAdadpter.notifyDataSetChanged();
                    }
                }
            }
        });

        mSkusAdadpter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // The SKU comes from the tapped view's tag, not from the adapter position.
        mSkusAdadpter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SkuCheckModel skuCheckModel = (SkuCheckModel) view.getTag();
                if (skuCheckModel != null) {
                    if (unbindSkus != null) {
                        // The JSON round trip copies matching fields into a new SkusBean; the list
                        // price becomes drp_price and exists is set to "true" so the entry no
                        // longer counts as unbound.
                        DrpSkusModel.SkusBean sku = (DrpSkusModel.SkusBean) JSONObject.parseObject(JSON.toJSONString(skuCheckModel), DrpSkusModel.SkusBean.class);
                        sku.sale_price = sku.drp_price;
                        sku.tempPrice = sku.sale_price;
                        sku.exists = "true";
                        notifySku(sku);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("sku", skuCheckModel);
                        setResult(RESULT_OK, intent);
                        finish();
                        playEnd();
                    }
                }
            }
        });

        // Same outcome as the child-click path above, for SKUs chosen through the adapter's own
        // selection callback.
        mSkusAdadpter.setOnSkuSelectListener(new ChooseSkuAdapter.OnSkuSelectListener() {
            @Override
            public void onSkuSelected(SkuCheckModel skuCheckModel) {
                if (unbindSkus != null) {
                    DrpSkusModel.SkusBean sku = (DrpSkusModel.SkusBean) JSONObject.parseObject(JSON.toJSONString(skuCheckModel), DrpSkusModel.SkusBean.class);
                    sku.sale_price = sku.drp_price;
                    sku.tempPrice = sku.sale_price;
                    sku.exists = "true";
                    notifySku(sku);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("sku", skuCheckModel);
                    setResult(RESULT_OK, intent);
                    finish();
                    playEnd();
                }
            }
        });


        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseSkuActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                // Request code 10 is what onActivityResult matches to read the scanned text.
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

    }

    /**
     * Drops any entry with the same i_id, inserts the current product at the front, then trims to
     * two; e.g. [A, B] plus C gives [C, A, B] and then [C, A].
     */
    private void addCurGoodsToHistory() {
        for (int i = 0; i < historySearchGooods.size(); i++) {
            if (historySearchGooods.get(i).i_id.equalsIgnoreCase(curSerchGoodsModel.i_id)) {
                historySearchGooods.remove(i);
            }
        }
        historySearchGooods.add(0, curSerchGoodsModel);
        if (historySearchGooods.size() > 2) {
            historySearchGooods.remove(2);
        }
    }

    /**
     * index is taken from unbindSkus, which is never changed, so it stays valid for bindNext even
     * after entries are removed from skus.
     */
    private void notifySku(DrpSkusModel.SkusBean sku) {
        int index = unbindSkus.indexOf(curDrpSku);

        if (sku == null || StringUtil.isEmpty(sku.sku_id)) {
            return;
        }

        List<DrpSkusModel.SkusBean> data = skus;

        int position = data.indexOf(curDrpSku);
        // A different entry of skus with the same sku_id turns the pick into a merge question
        // instead of a replacement.
        DrpSkusModel.SkusBean sameSku = getSameSku(sku);
        if (sameSku != null) {
            DialogWinow.showConfirm(ChooseSkuActivity.this, "配货单中存在相同商品，是否合并？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The merge adds the current entry's checked quantity into the existing one,
                    // e.g. "3" and "2" give "5", then drops the current entry; the first listener
                    // does nothing, so the same SKU stays bound.
                    if (position > -1) {
                        sameSku.checked_qty = "" + (StringUtil.toInt(sameSku.checked_qty) + StringUtil.toInt(curDrpSku.checked_qty));
                        skus.remove(position);
                        bindNext(index);
                    }
                    playEnd();
                }
            });
        } else {
            // The new SKU inherits the quantities and order flags of the entry it replaces, so
            // only the product identity changes.
            sku.isFromOrder = curDrpSku.isFromOrder;
            sku.checked_qty = curDrpSku.checked_qty;
            sku.initQty = curDrpSku.initQty;
            sku.updateQty = curDrpSku.updateQty;
            sku.billType = curDrpSku.billType;

            // drp ids keep pointing at the originally requested item: an existing drp_sku_id is
            // carried over, otherwise the replaced entry's own sku_id and i_id become them.
            if (!StringUtil.isEmpty(curDrpSku.drp_sku_id)) {
                sku.drp_sku_id = curDrpSku.drp_sku_id;
                sku.drp_i_id = curDrpSku.drp_i_id;
            } else {
                sku.drp_sku_id = curDrpSku.sku_id;
                sku.drp_i_id = curDrpSku.i_id;
            }

            // Replaced at the same position so the order of skus is preserved.
            if (position > -1) {
                skus.remove(position);
                skus.add(position, sku);
            }
            playEnd();
            bindNext(index);
        }
    }

    /**
     * Advances to the next unbound SKU; after the last one, e.g. index 2 of three, the updated
     * list is returned with RESULT_OK.
     */
    private void bindNext(int index) {
        if (index < unbindSkus.size() - 1) {
            addCurGoodsToHistory();
            bindSku(unbindSkus.get(index + 1));
            // Clearing the box fires the text watcher, which shows the history, now including the
            // product just used.
            searchEdit.setText("");
        } else {
            Intent intent = new Intent();
            intent.putExtra("skus", skus);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Compares by reference to skip the entry being replaced, and matches sku_id ignoring case.
     */
    private DrpSkusModel.SkusBean getSameSku(DrpSkusModel.SkusBean sku) {
        DrpSkusModel.SkusBean sameSku = null;
        for (DrpSkusModel.SkusBean any : skus) {
            if (any.sku_id.equalsIgnoreCase(sku.sku_id) && any != curDrpSku) {
                sameSku = any;
                break;
            }
        }
        return sameSku;
    }

    private void doSearch(String search) {

        List<GroupItem> searchModels = new ArrayList<>();
        // Reset before getGoods so a new query always starts at offset 0.
        pageIndex = 1;
        if (!StringUtil.isEmpty(search)) {
            List<ProductModel> list = getGoods(search);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setType(0);
                    groupItem.setData(list.get(i));
                    searchModels.add(groupItem);
                }
            }
        } else {
            searchModels.addAll(this.getHistoryData());
        }
        mSearchAdapter.setNewData(searchModels);
    }

    /**
     * A type 2 header row followed by one type 0 row per history product; empty history yields an
     * empty list, which brings up the empty view.
     */
    private List<GroupItem> getHistoryData() {
        List<GroupItem> searchModels = new ArrayList<>();
        if (historySearchGooods.size() > 0) {
            GroupItem groupItem = new GroupItem();
            groupItem.setType(2);
            searchModels.add(groupItem);
            for (int i = 0; i < historySearchGooods.size(); i++) {
                GroupItem historyItem = new GroupItem();
                historyItem.setType(0);
                historyItem.setData(historySearchGooods.get(i));
                searchModels.add(historyItem);
            }
        }

        return searchModels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            // The scanned text goes into the search box as is and is searched as a product name or
            // i_id.
            String i_Id = data.getStringExtra("text");
            searchEdit.setText(i_Id);
            showGoodsLayout();
            doSearch(i_Id);
        }
    }

    private List<ProductModel> getGoods(String search) {


        List<ProductModel> goods = null;
        try {
            // Matches rows whose name or i_id contains the text, one page at a time; on a database
            // error it returns null, which callers treat as no results.
            goods = DbHelper.getDb().selector(ProductModel.class)
                    .where("name", "like", "%" + search + "%").
                            or("i_id", "like", "%" + search + "%")
                    .limit(pageSize).offset((pageIndex - 1) * pageSize)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return goods;
    }


    /**
     * Both branches end by wrapping the SKUs as type 1 rows and showing the SKU list.
     */
    private void getSkuByIid(String iId) {

        List<Object> objectList = new ArrayList<>();
        objectList.add(iId);

        String url = "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true";
        String mothed = "LoadSkusByIid";
        // With drpId, LoadSkuFavorite takes [iId, drpId] and answers with a SKU list; otherwise
        // LoadSkusByIid takes [iId] and answers with a product whose skus are converted below.
        if (!StringUtil.isEmpty(drpId)) {
            objectList.add(drpId);
            mothed = "LoadSkuFavorite";
        }

        if (!StringUtil.isEmpty(drpId)) {
            JustRequestUtil.post(this, url, mothed, objectList, new RequestCallBack<ArrayList<SkuCheckModel>>() {

                @Override
                public void onSuccess(ArrayList<SkuCheckModel> o, String s) {
                    // An empty answer still switches to the SKU list, which then shows whatever it
                    // held before.
                    if (o != null && !o.isEmpty()) {
                        ArrayList<ColorSkusModel> colorSkusModels = BillingDataManager.getInstance().getColorSkusModels((ArrayList<SkuCheckModel>) o);
                        List<GroupItem> searchModels = new ArrayList<>();
                        for (int i = 0; i < colorSkusModels.size(); i++) {
                            GroupItem groupItem = new GroupItem();
                            groupItem.setType(1);
                            groupItem.setData(colorSkusModels.get(i));
                            searchModels.add(groupItem);
                        }
                        mSkusAdadpter.setNewData(searchModels);
                    }
                    showSkusLayout();
                }

                @Override
                public void onFailure(int i, String s) {
                    // On failure an error dialog appears and the product list stays in view.
                    DialogWinow.showError(ChooseSkuActivity.this, s);
                }
            });
        } else {
            JustRequestUtil.post(this, url, mothed, objectList, new RequestCallBack<ProductModel>() {

                @Override
                public void onSuccess(ProductModel productModel, String s) {
                    if (productModel != null && productModel.skus != null) {
                        // The product's skus are converted to SkuCheckModel through a JSON round
                        // trip so both server methods feed the same conversion.
                        List<SkuCheckModel> skuCheckModels = JSON.parseArray(JSON.toJSONString(productModel.skus), SkuCheckModel.class);
                        ArrayList<ColorSkusModel> colorSkusModels = BillingDataManager.getInstance().getColorSkusModels((ArrayList<SkuCheckModel>) skuCheckModels);
                        List<GroupItem> searchModels = new ArrayList<>();
                        for (int i = 0; i < colorSkusModels.size(); i++) {
                            GroupItem groupItem = new GroupItem();
                            groupItem.setType(1);
                            groupItem.setData(colorSkusModels.get(i));
                            searchModels.add(groupItem);
                        }
                        mSkusAdadpter.setNewData(searchModels);
                    }
                    showSkusLayout();
                }

                @Override
                public void onFailure(int i, String s) {
                    DialogWinow.showError(ChooseSkuActivity.this, s);
                }
            });
        }
    }

    /**
     * Only acts when the product list is hidden; focusing the search box also restores the cancel
     * button's "取消" state.
     */
    private void showGoodsLayout() {
        if (mRecyclerView.getVisibility() == View.GONE) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mSkusRecycleView.setVisibility(View.GONE);
            searchEdit.requestFocus();
        }
    }

    /**
     * Clearing focus keeps the keyboard from staying tied to the search box while SKUs are shown.
     */
    private void showSkusLayout() {
        if (mSkusRecycleView.getVisibility() == View.GONE) {
            mRecyclerView.setVisibility(View.GONE);
            mSkusRecycleView.setVisibility(View.VISIBLE);
            searchEdit.clearFocus();
        }
    }
}
