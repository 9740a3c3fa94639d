/*
 * Shows a paged, searchable product list, loads it from the server and opens the product editor
 * and bulk tools from it. getSkuList is the one loader: search, scan, category, sort, refresh and
 * returns from child screens all reset pageIndex to 1 and call it, while load-more increments
 * pageIndex first. It also refreshes the item totals on every call, and a sequence counter drops
 * replies from superseded requests. Before the editor opens, a pack flag is fetched once and
 * cached in packActivated. The adapter's row binding reads the activity's show_price and
 * show_supplier flags, which loadItemRule sets from the server.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.DBManager;
import com.tortarel.JustErp.app.stallssync.model.CategoryModel;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.HandleGoodsEnum;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.ProductRequestModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ErpProductListActivity extends MainBaseActivity implements
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {
    SmartRefreshLayout refreshLayout;
    private RecyclerView rvProductList;
    private GoodsExpandListAdapter expandListAdapter;
    /**
     * Rows asked for per page; onSuccess compares the reply size against it to decide whether more
     * pages exist.
     */
    private int pageSize = 42;
    /**
     * One-based page number sent to the server; it is reset to 1 before every fresh query and
     * moved up or down only by load-more.
     */
    private int pageIndex = 1;
    /**
     * Incremented by each getSkuList call; a callback whose captured number no longer matches is
     * ignored, so only the latest request updates the list.
     */
    private int requestSeq = 0;
    private boolean isDoucangStatuOpen = false;
    public static final int REQUEST_CODE_ADD = 10;
    public static final int REQUEST_CODE_ITEM = 11;
    public static final int REQUEST_CODE_CATEGORY = 12;
    View mViewContent;
    private View moreMenuBtn;
    private EditText mEditText;
    /**
     * Category filter sent as "c_id"; set from CategoryBindActivity's result and cleared to "" by
     * pull-to-refresh.
     */
    String c_id = "";
    private TextView goodsCountText;
    private TextView stockText;
    private boolean show_supplier = true;//分销配置是否显示供应商
    private boolean show_price = true;//是否显示价格
    private View sortBtn;
    private RightSelectWindow sortWindow;
    private TextView[] sortTextArray;
    /**
     * Server sort keys indexed by the sort menu position: 0 name, 1 style number, 2 creation time.
     */
    public String[] orderKeyArray = new String[]{"name", "i_id", "created"};
    public String orderByStr = "";//排序关键字
    public String sortType = "";//排序类型
    RightSelectWindow rightSelectWindow;
    private View menuBtn;
    private ProductModel mProductModel;
    /**
     * Tri-state cache: -1 not yet known, 0 when the server answered "true", 1 for any other answer
     * or a failed fetch made while opening the editor.
     */
    private int packActivated = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initRecyclerView because the refresh listener is attached to
        // refreshLayout, which initView looks up; getSkuList then needs both mEditText and the
        // adapter to exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        initView();
        initRecyclerView();
        getSkuList();
        loadItemRule();
        isShowInputBtn = false;
        // Fetches the pack flag without opening anything, so a later tap can usually skip the
        // extra round trip.
        getPackActivated(false);
    }

    private void initView() {
        moreMenuBtn = findViewById(R.id.btn_more);
        moreMenuBtn.setOnClickListener(this);
        initTitleLayout("商品");
        findViewById(R.id.btn_code).setOnClickListener(this);
        rvProductList = findViewById(R.id.rv_product_list);
        refreshLayout = findViewById(R.id.refreshlayout);
        sortBtn = findViewById(R.id.iv_sort);
        ImageView categoryImg = findViewById(R.id.btn_filte);
        categoryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ErpProductListActivity.this, CategoryBindActivity.class);
                intent.putExtra("categoryId", c_id);
                intent.putExtra("showPlatform", false);
                startActivityForResultAni(intent, REQUEST_CODE_CATEGORY);
            }
        });
        mEditText = findViewById(R.id.edit_product);
        // Done or Search on the keyboard restarts at page 1 with the typed text; other actions are
        // consumed by returning true but load nothing.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageIndex = 1;
                    getSkuList();
                }
                return true;
            }
        });
        goodsCountText = findViewById(R.id.tv_count_goods);
        stockText = findViewById(R.id.tv_stock_all);

        sortBtn.setOnClickListener(this);
        menuBtn = findViewById(R.id.iv_menu);
        menuBtn.setOnClickListener(this);
    }

    private void initRecyclerView() {
        rvProductList = findViewById(R.id.rv_product_list);
        rvProductList.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down clears the category and the search text but keeps the chosen sort
                // order, then reloads page 1.
                c_id = "";
                pageIndex = 1;
                mEditText.setText("");
                getSkuList();
            }
        });
        //设置动画加载
        expandListAdapter = new GoodsExpandListAdapter(this);
        expandListAdapter.bindToRecyclerView(rvProductList);
        expandListAdapter.setOnItemClickListener(this);
        expandListAdapter.openLoadAnimation();
        // Passing the RecyclerView lets the adapter call onLoadMoreRequested when the list scrolls
        // to its end.
        expandListAdapter.setOnLoadMoreListener(this, rvProductList);
        expandListAdapter.setEmptyView(R.layout.layout_empty);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_code) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("from", "js");
            intent.putExtra("jsFun", "");
            startActivityForResult(intent, 0);
        } else if (i == R.id.iv_sort) {//排序
            showSortPopu();
        } else if (i == R.id.iv_menu) {//打开选项菜单
            showMenu();
        }else {
            // Any other view using this listener, such as the more button, falls through here and
            // opens the editor for a new product; if the pack flag is still unknown it is fetched
            // first and the editor opens from its callback.
            if (packActivated == -1) {
                getPackActivated(true);
            } else {
                mProductModel = null;
                enterGoodsActivity();
            }
        }
    }

    private void showMenu() {
        // The menu is built once and reused; actions are matched by their label text, so each
        // string in the switch must equal a label passed to the constructor.
        if (rightSelectWindow == null) {
            rightSelectWindow = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String actionName) {
                    switch (actionName) {
                        case "设置推荐商品":
                            Intent intent = new Intent(ErpProductListActivity.this, GoodsSetActivity.class);
                            intent.putExtra("handleGoodsEnum", HandleGoodsEnum.RECOMMEND_SET);
                            startActivityForResultAni(intent, REQUEST_CODE_ADD);
                            break;
                        case "设置热销商品":
                            Intent intent1 = new Intent(ErpProductListActivity.this, GoodsSetActivity.class);
                            intent1.putExtra("handleGoodsEnum", HandleGoodsEnum.HOT_SET);
                            startActivityForResultAni(intent1, REQUEST_CODE_ADD);
                            break;
                        case "同步商品":
                            // Sync reports success with a toast; a failure is silent and the list
                            // is not reloaded either way.
                            DBManager.getInstance().downloadSelfGoods(ErpProductListActivity.this, new DBManager.OnDBLoadSuccessListener() {
                                @Override
                                public void onSuccess() {
                                    showToast("同步成功");
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                            break;
                        case "打印条码":
                            // Barcode printing is started without a request code, so returning
                            // from it does not reload the list.
                            Intent intent2 = new Intent(ErpProductListActivity.this, HandleGoodsActivity.class);
                            intent2.putExtra("handleGoodsEnum", HandleGoodsEnum.RPINT);
                            startActivityAni(intent2);
                            break;
                        case "设置供应商":
                            Intent intent3 = new Intent(ErpProductListActivity.this, HandleGoodsActivity.class);
                            intent3.putExtra("handleGoodsEnum", HandleGoodsEnum.SUPPLIER_SET);
                            startActivityForResultAni(intent3, REQUEST_CODE_ADD);
                            break;
                        case "新增商品":
                            mProductModel = null;
                            enterGoodsActivity();
                            break;
                    }
                }
            }, null, "新增商品", "打印条码",  "设置推荐商品", "设置热销商品", "设置供应商","同步商品");
        }
        rightSelectWindow.show(menuBtn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked category replaces the filter and clears the search text, so results are
        // filtered by category alone.
        if (requestCode == REQUEST_CODE_CATEGORY && resultCode == RESULT_OK) {//选择类别
            CategoryModel _model = (CategoryModel) data.getSerializableExtra("model");
            c_id = _model.cid;
            mEditText.setText("");
            pageIndex = 1;
            getSkuList();
        }
        // Request code 0 is the scanner started from the code button; the scanned text becomes the
        // search text with the caret at its end, and page 1 is reloaded.
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String text = data.getStringExtra("text");
            mEditText.setText(text);
            mEditText.setSelection(text.length());
            pageIndex = 1;
            getSkuList();
        }

        // Both the add and edit screens, and the menu tools started with REQUEST_CODE_ADD, trigger
        // a reload from page 1 only when they return RESULT_OK.
        if (requestCode == REQUEST_CODE_ADD || requestCode == REQUEST_CODE_ITEM) {
            if (resultCode == RESULT_OK) {
                pageIndex = 1;
                getSkuList();
            }
        }
    }

    /**
     * 商品列表
     */
    private void getSkuList() {
        // Totals are re-requested on every page load, including load-more, independently of the
        // list request.
        getTotal();
        // Positional arguments: page index, page size, a JSON filter string, then an empty string.
        List<Object> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pageSize);
        JSONObject sort = new JSONObject();
        // The same search text is sent both as "jx" and as "sku_id", with fuzzy matching
        // requested, so one box searches either field.
        sort.put("jx", mEditText.getText().toString());
        sort.put("isfuzzy", "true");
        sort.put("sku_id", mEditText.getText().toString());
        sort.put("c_id", c_id);
        sort.put("orderByStr", orderByStr);
        sort.put("sortType", sortType);
        list.add(sort.toJSONString());
        list.add("");
        // Captured by both callbacks; e.g. a search sends seq 3, a refresh then sends seq 4, and
        // when seq 3's reply arrives requestSeq is 4 so it is dropped.
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SearchItemPageAppNoDrp", list, new RequestCallBack<ProductRequestModel>() {

            @Override
            public void onSuccess(ProductRequestModel productRequestModel, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                List<ProductModel> datas = productRequestModel.datas;
                // A null list is treated as an empty page, so the later size checks and the loop
                // never see null.
                if (datas == null) {
                    datas = new ArrayList<>();
                }

                // 多取的一条只用来判断是否还有下一页
                if (datas != null && datas.size() == pageSize + 1) {
                    // With pageSize 42, a 43-row reply has its last row removed so at most 42 rows
                    // are shown.
                    ProductModel productModel = datas.get(datas.size() - 1);
                    datas.remove(productModel);
                }
                List<MultiItemEntity> multiItemEntityList = new ArrayList<>();

                for (ProductModel productModel : datas) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(productModel);
                    multiItemEntityList.add(groupItem);
                }

                if ((datas == null || datas.isEmpty()) && pageIndex == 1) {
                    showToast("未查询到相关数据");
                }
                // Fewer rows than pageSize, e.g. 17 of 42, means this is the last page, so
                // load-more is ended.
                if (datas.size() < pageSize) {
                    expandListAdapter.loadMoreEnd();
                }
                // Page 1 replaces the adapter data and closes the pull-down indicator; later pages
                // are appended.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh(true);
                    expandListAdapter.setNewData(multiItemEntityList);
                } else {
                    // After the trim above a full page has exactly pageSize rows, and only then is
                    // load-more re-armed.
                    if (datas.size() == pageSize || datas.size() == pageSize + 1) {
                        expandListAdapter.loadMoreComplete();
                    }
                    expandListAdapter.addData(multiItemEntityList);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    // Undoes the increment from onLoadMoreRequested, so a retry asks for the same
                    // page again; e.g. page 2 fails, pageIndex returns to 1 and the next load-more
                    // requests 2 again.
                    pageIndex--;
                    expandListAdapter.loadMoreFail();
                }
                DialogJst.showError(ErpProductListActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                expandListAdapter.loadMoreFail();
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // The page number is advanced before the request; onFailure steps it back if the request
        // fails.
        pageIndex++;
        getSkuList();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Child rows are ignored; only group rows carry a ProductModel to open.
        MultiItemEntity item = expandListAdapter.getItem(position);
        if (item instanceof ChildItem) {
            return;
        }
        GroupItem groupItem = (GroupItem) item;
        ProductModel productModel = (ProductModel) groupItem.getData();
        // Stored in the field so enterGoodsActivity, possibly called later from the pack-flag
        // callback, knows which product to open.
        mProductModel = productModel;

        if (packActivated == -1) {
            getPackActivated(true);
        } else {
            enterGoodsActivity();
        }
    }

    /**
     * Passes the product id and supplier when editing; with mProductModel null no id is sent and
     * the add request code is used instead, though both codes reload the list on RESULT_OK.
     */
    private void enterGoodsActivity() {
        Intent intent = new Intent();
        if (null != mProductModel) {
            intent.putExtra("id", mProductModel.i_id);
            intent.putExtra("supplier_id", mProductModel.supplier_id);
            intent.putExtra("supplier_name", mProductModel.supplier_name);
        }
        intent.putExtra("packActivated", packActivated);
        intent.setClass(this, GoodsActivity.class);
        startActivityForResultAni(intent, null != mProductModel ? REQUEST_CODE_ITEM : REQUEST_CODE_ADD);
    }

    private void getTotal() {
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post(this, "/app/storefront/common/Data.aspx", "ItemTotal", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String str, String msg) {
                try {
                    // The reply is a JSON string whose "itemcount" and "itemqty" fill the two
                    // total labels; a malformed reply is only printed and the labels keep their
                    // previous text.
                    org.json.JSONObject jsonObject = new org.json.JSONObject(str);
                    goodsCountText.setText(jsonObject.getString("itemcount"));
                    stockText.setText(jsonObject.getString("itemqty"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.sendShowMessage(ErpProductListActivity.this, msg, null);
            }
        });
    }

    private void loadItemRule() {
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadItemRule", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                // An empty reply leaves both flags at their current values, which start as true.
                if (!StringUtil.isEmpty(result)) {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // A missing key defaults to true; notifying the adapter rebinds visible rows,
                    // because GroupHolder reads these flags while binding.
                    show_supplier = StringUtil.getBooleanValue(jsonObject, "show_supplier", true);
                    show_price = StringUtil.getBooleanValue(jsonObject, "show_price", true);
                    expandListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ErpProductListActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void showSortPopu() {
        // Built once; sortTextArray holds the three option views in the same order as
        // orderKeyArray.
        if (sortWindow == null) {
            sortWindow = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String str) {
                    // Each tap flips the option's selected state, which sortItem then turns into
                    // the sort direction.
                    TextView textView = sortWindow.getItemText(str);
                    textView.setSelected(!textView.isSelected());
                    sortItem(textView);
                }
            }, null, "商品名称", "商品款号", "创建时间");
            sortTextArray = new TextView[3];
            sortTextArray[0] = sortWindow.getItemText("商品名称");
            sortTextArray[1] = sortWindow.getItemText("商品款号");
            sortTextArray[2] = sortWindow.getItemText("创建时间");
            // Called with null, every option is deselected and given the neutral arrow, and no
            // request is made.
            sortItem(null);
        }
        sortWindow.show(sortBtn, 20, 0, 5);
    }

    /**
     * The tapped option gets a direction arrow and triggers a page-1 reload; every other option is
     * deselected and reset to the neutral arrow, so only one sort is active at a time.
     */
    private void sortItem(TextView tv) {
        if (sortTextArray != null) {
            for (TextView textView : sortTextArray) {
                if (tv != null && tv == textView) {
                    // Selected shows arrow type 0 and sorts ascending; deselected shows type 1 and
                    // sorts descending, so repeated taps on one option alternate asc and desc.
                    setIcon(tv, tv.isSelected() ? 0 : 1);
                    int position = 0;
                    orderByStr = "";
                    sortType = "";
                    if ("商品名称".equals(tv.getText().toString())) {
                        position = 0;
                    } else if ("商品款号".equals(tv.getText().toString())) {
                        position = 1;
                    } else if ("创建时间".equals(tv.getText().toString())) {
                        position = 2;
                    }
                    // Label text picks the key; e.g. "商品款号" gives position 1 and orderByStr
                    // "i_id".
                    orderByStr = orderKeyArray[position];
                    sortType = tv.isSelected() ? "asc" : "desc";
                    pageIndex = 1;
                    getSkuList();
                } else {
                    textView.setSelected(false);
                    setIcon(textView, 2);
                }
            }
        }
    }

    private void setIcon(TextView tv, int type) {
        // 16dp in pixels, used as the icon's width and height; at density 2.0 this is 32 pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        Drawable drawables[] = tv.getCompoundDrawables();
        Drawable right = null;
        switch (type) {
            case 0:
                right = getResources().getDrawable(R.drawable.jiantou_1);
                break;
            case 1:
                right = getResources().getDrawable(R.drawable.jiantou_0);
                break;
            case 2:
                right = getResources().getDrawable(R.drawable.jiantou_2);
                break;
        }
        // Only the right-hand compound drawable, index 2, is replaced; the left, top and bottom
        // ones are kept. A type outside 0 to 2 leaves right null and removes the icon.
        drawables[2] = right;
        if (drawables[2] != null) {
            drawables[2].setBounds(0, 0, padding, padding);
        }

        tv.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private void getPackActivated(boolean enter2PackActivity){

        // Any non-null reply is cast to String and compared to "true" ignoring case; a null reply
        // counts as not activated.
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "GetPackActivated", new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                if(result != null) {
                    if(((String)result).equalsIgnoreCase("true")) {
                        packActivated = 0;
                    }else {
                        packActivated = 1;
                    }
                }else {
                    packActivated = 1;
                }
                if (enter2PackActivity) {
                    enterGoodsActivity();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed fetch sets a value only when the user is waiting to open the editor; a
                // background fetch failure leaves -1 so the next tap tries again.
                if (enter2PackActivity) {
                    packActivated = 1;
                    enterGoodsActivity();
                }
            }
        });
    }

    /**
     * Multi-type adapter for the product list; only the level-0 group type has a layout, and
     * convert binds only that type.
     */
    class GoodsExpandListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        private boolean fromPurchase = false;
        private TextView countText;
        private ArrayList<ChildItem> selectedChildItem = new ArrayList();
        private ArrayList<EditText> qtyEditArray = new ArrayList();

        Context context;

        public GoodsExpandListAdapter(Context context) {
            super(null);
            this.context = context;
            addItemType(TYPE_LEVEL_0, R.layout.item_product_list, GroupHolder.class);
        }

        public void setFromPurchase(boolean fromPurchase) {
            this.fromPurchase = fromPurchase;
        }

        public void setCountText(TextView countText) {
            this.countText = countText;
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            switch (helper.getItemViewType()) {
                case TYPE_LEVEL_0:
                    GroupHolder holder0 = (GroupHolder) helper;
                    GroupItem groupItem = (GroupItem) item;
                    holder0.bindView(groupItem);
                    break;
            }
        }

        public static final int TYPE_LEVEL_0 = 0;
        public static final int TYPE_LEVEL_1 = 1;

        public class GroupHolder extends BaseViewHolder {
            private ImageView ivPic;
            private ImageView redImg;
            private ImageView greenImg;
            private TextView tvDes;
            private TextView tvType;
            private TextView tvNum;
            public View line;
            private TextView tvPrice;
            private LinearLayout ll_supplier_name;
            private TextView tv_supplier_name;
            ProductModel mProductModel;

            public GroupHolder(View view) {
                super(view);
                ivPic = view.findViewById(R.id.iv_pic);
                redImg = view.findViewById(R.id.iv_red);
                greenImg = view.findViewById(R.id.iv_green);
                tvDes = view.findViewById(R.id.tv_des);
                tvType = view.findViewById(R.id.tv_type);
                tvNum = view.findViewById(R.id.tv_num);
                line = view.findViewById(R.id.line);
                tvPrice = view.findViewById(R.id.tv_price);
                ll_supplier_name = view.findViewById(R.id.ll_supplier_name);
                tv_supplier_name = view.findViewById(R.id.tv_supplier_name);
            }

            /**
             * Binds one product row, reading show_price and show_supplier from the outer activity,
             * so a notifyDataSetChanged is enough to apply changed flags.
             */
            public void bindView(GroupItem groupItem) {
                ProductModel productModel = (ProductModel) groupItem.getData();
                this.mProductModel = productModel;
                ((BaseActivity) context).gotoShowRoundImgActUrl(productModel.pic, ivPic, 5);
                tvDes.setText(productModel.i_id);
                tvType.setText(productModel.category);
                tvNum.setText(productModel.qty == null ? "0" : productModel.qty);
                tvPrice.setText(CurrencyUtil.getCurrencyFormat(productModel.sale_price));
                int checkQty = 0;
                // Sums the checked quantities of every entry in selectedChildItem with the same
                // i_id; e.g. two checked entries of 2 and 3 give 5.
                for (ChildItem selected : selectedChildItem) {
                    if (selected.i_id.equals(productModel.i_id)) {
                        if (selected.isChecked) {
                            checkQty += selected.checkQty;
                        }
                    }
                }

                // The group's checkQty is overwritten only when the sum is positive, so a zero sum
                // leaves its earlier value unchanged.
                if (checkQty > 0) {
                    groupItem.checkQty = checkQty;
                }
                // The header block is shown and the divider line hidden only on the first row of
                // the adapter.
                setVisible(R.id.layout_top, getAdapterPosition() == 0);
                if (getAdapterPosition() == 0) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                if (!StringUtil.isEmpty(productModel.supplier_name)) {
                    tv_supplier_name.setText(productModel.supplier_name);
                } else {
                    tv_supplier_name.setText("");
                }
                tvPrice.setVisibility(show_price ? View.VISIBLE : View.GONE);
                ll_supplier_name.setVisibility(show_supplier ? View.VISIBLE : View.GONE);
                // The red and green markers appear when the labels text contains the matching
                // label name; with no labels both are hidden.
                if (productModel.labels != null) {
                    redImg.setVisibility(productModel.labels.contains("红色标") ? View.VISIBLE : View.GONE);
                    greenImg.setVisibility(productModel.labels.contains("绿色标") ? View.VISIBLE : View.GONE);
                } else {
                    redImg.setVisibility(View.GONE);
                    greenImg.setVisibility(View.GONE);
                }
            }
        }
    }

}
