/*
 * Lists inventory from the report service, grouped either by style ("item") or by SKU, and runs in
 * a warehouse-owner mode when started with a "wms" extra. Every kind of search edits one shared
 * StockRequestModel: the text or scan box, the right-hand drawer panel, the sort popup and the
 * quick-search popup. getParamsList turns that model, with the current pageIndex, into a JSON
 * string, and loadDate from the base class sends it. Before a search applies its own criteria it
 * resets the ones that conflict with it, so sorting and quick search cancel each other, and a text
 * search clears everything except the group type and the owner.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MBaseAdapter;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存列表
 * 分款sku
 */
public class StockListNewActivity extends BaseListActivity<StockResultModel> implements
        View.OnClickListener, OnCommitListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener,
        StockOrderWindow.OnSortSelectListener, TextView.OnEditorActionListener {
    /**
     * Set from the viewCostPrice flag of each response, but it is handed to the sort window only
     * when that window is first created.
     */
    private boolean                  hasAmountSort = false;
    private EditText                 searchEdit;
    private ImageView                scanImg, changeImg;
    private RadioButton              kuanBtn, skuBtn;

    private LinearLayout             handleLayout;
    private LinearLayout             sortLayout;
    private ImageView                sortImg;
    private TextView                 sortText;
    private TextView                 quickSearchText;
    private ImageView                quickSearchImg;
    private LinearLayout             quickSearchLayout;
    private LinearLayout             searchLayout;
    private StockSearchHandleView    searchHandleLayout;
    private StockSearchWMSHandleView searchWMSHandleLayout;

    private StockRequestModel        requestModel;
    private StockListNewAdapter      mAdapter;

    public DrawerLayout              drawerLayout;
    private RelativeLayout           rightLayout;

    private MPopWindow               quickSearchWindow;
    private RadioButton              overSoldBtn, safeQtyBtn;

    private StockOrderWindow         sortWindow;
    /**
     * A single-element list that is reused, so every getParamsList call returns the same instance
     * with its content replaced.
     */
    private List                     list;

    /**
     * These two arrays run in parallel, so index i in each refers to the same partner; both stay
     * null outside WMS mode or when no partners are configured.
     */
    private String[]                 ownerNames    = null;
    private String[]                 ownerIds      = null;

    /**
     * Starts at 0, so the first owner is preselected in the owner dialog.
     */
    private int                      ownerIndex;
    private boolean                  isWmsCoid;

    private boolean                  isRefresh     = false;

    @Override
    public int setMContentView() {
        return R.layout.activity_stock_list_new;
    }

    @Override
    public void commonInit() {
        // Only the presence of the "wms" extra matters; its value is never read.
        if (getIntent().hasExtra("wms")) {
            isWmsCoid = true;
            if (_WMSSetting.Partners != null) {
                ownerNames = new String[_WMSSetting.Partners.size()];
                ownerIds = new String[_WMSSetting.Partners.size()];
                for (int i = 0; i < _WMSSetting.Partners.size(); i++) {
                    ownerIds[i] = _WMSSetting.Partners.get(i).CoId;
                    ownerNames[i] = _WMSSetting.Partners.get(i).CoName;
                }
            }

        }
        // The WMS flag and the owner arrays are set before the base initialisation runs.
        super.commonInit();
    }

    @Override
    public void initCompose() {
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEdit = (EditText) findViewById(R.id.ed_input);
        // 输入变化时：一次性追加多个字符（如扫码）则只保留新输入的内容
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Holds the full text from before each edit, so afterTextChanged can tell what was
            // appended.
            String beforeTxt = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                beforeTxt = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, if the old text is "AB" and the new text is "ABXYZ", the appended
                // part "XYZ" is longer than one character, so "AB" is deleted and "XYZ" is left,
                // as when a scan fills the field at once; typing a single "C" keeps "ABC".
                if (s.toString().startsWith(beforeTxt)) {
                    String str = s.toString().substring(beforeTxt.length(),
                            s.toString().length());
                    if (str.length() > 1) {
                        s.delete(0, beforeTxt.length());
                    }
                } else {
                    if (!searchEdit.getText().toString().equals(s.toString())) {
                        searchEdit.setText(s.toString());
                    }

                }
                // Moves the cursor to the end after every change.
                searchEdit.setSelection(s.toString().length());
            }

        });
        scanImg = (ImageView) findViewById(R.id.iv_scan);
        changeImg = (ImageView) findViewById(R.id.change_btn);
        kuanBtn = (RadioButton) findViewById(R.id.btn_kuan);
        // These tags become filter.Type in onCheckedChanged.
        kuanBtn.setTag("item");
        skuBtn = (RadioButton) findViewById(R.id.btn_sku);
        skuBtn.setTag("sku");
        // The item button is checked before initListener attaches the change listeners, so this
        // default choice does not start a load.
        kuanBtn.setChecked(true);
        handleLayout = (LinearLayout) findViewById(R.id.layout_handle);
        sortLayout = (LinearLayout) findViewById(R.id.layout_order);
        sortImg = (ImageView) findViewById(R.id.iv_sort);
        sortText = (TextView) findViewById(R.id.tv_sort);
        quickSearchText = (TextView) findViewById(R.id.tv_quick_search);
        quickSearchImg = (ImageView) findViewById(R.id.iv_quicksearch);
        quickSearchLayout = (LinearLayout) findViewById(R.id.layout_quicksearch);
        searchLayout = (LinearLayout) findViewById(R.id.layout_search);
        searchLayout.setVisibility(View.VISIBLE);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerLayout.setScrimColor(0xAA000000);
        rightLayout = (RelativeLayout) findViewById(R.id.main_right_drawer_layout);
        // Only one of the two drawer panels is ever created and the other stays null, so every
        // later use branches on isWmsCoid.
        if (!isWmsCoid) {
            searchHandleLayout = new StockSearchHandleView(this);
            rightLayout.addView(searchHandleLayout);
        } else {
            searchWMSHandleLayout = new StockSearchWMSHandleView(this);
            rightLayout.addView(searchWMSHandleLayout);
        }
        initListener();
        mListView.setDividerHeight(6);
        mListView.setAdapter(mAdapter);

        if (isWmsCoid) {
            changeImg.setVisibility(View.VISIBLE);
            // In WMS mode the owner picker opens right away, and its confirm button sets WmsCoid
            // and starts the load.
            showChangeDlg();
        }
    }

    private void initListener() {
        searchEdit.setOnEditorActionListener(this);
        scanImg.setOnClickListener(this);
        changeImg.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        quickSearchLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        kuanBtn.setOnCheckedChangeListener(this);
        skuBtn.setOnCheckedChangeListener(this);
        if (isWmsCoid) {
            searchWMSHandleLayout.setOnCommitListener(this);
        } else {
            searchHandleLayout.setOnCommitListener(this);
        }
    }

    public void openRightLayout() {
        if (drawerLayout.isDrawerOpen(rightLayout)) {
            drawerLayout.closeDrawer(rightLayout);
        } else {
            drawerLayout.openDrawer(rightLayout);
        }

    }

    /**
     * Replaces the filter with a fresh SearchCound that keeps only Type and WmsCoid, so the
     * grouping and the chosen owner survive while every other criterion goes back to its default.
     * initRequestParams then gives the drawer panel the new filter, before the quick-search and
     * sort controls are reset.
     */
    private void resetAll() {
        searchEdit.setText("");
        mAdapter.setLightStr("");
        StockRequestModel.SearchCound filter = requestModel.filter;
        requestModel.filter = requestModel.new SearchCound();
        requestModel.filter.Type = filter.Type;
        requestModel.filter.WmsCoid = filter.WmsCoid;
        initRequestParams();
        resetQuickSearch();
        resetSortWindow();
    }

    @Override
    public void initRequestUrl() {
        BASE_URL = "/mobile/service/report/report.aspx";
        METHOD = "GetInventoryList";
        // WMS mode changes only the method name; the endpoint stays the same.
        if (isWmsCoid) {
            METHOD = "GetWMSInventoryList";
        }
    }

    @Override
    public void initRequestParams() {
        pageIndex = 1;
        // The model is created once, taking its Type from whichever radio button is checked; later
        // calls only reset pageIndex and the drawer panel.
        if (requestModel == null) {
            requestModel = new StockRequestModel();
            requestModel.page.pageSize = pageSize;
            if (kuanBtn.isChecked()) {
                requestModel.filter.Type = "item";

            } else {
                requestModel.filter.Type = "sku";
            }

        }
        // Runs after resetAll has replaced the filter, so the drawer panel always receives the
        // current filter instance before it is reset.
        if (isWmsCoid) {
            searchWMSHandleLayout.setModel(requestModel.filter);
            searchWMSHandleLayout.doReset();
        } else {
            searchHandleLayout.setModel(requestModel.filter);
            searchHandleLayout.doReset();
        }
    }

    @Override
    public List getParamsList() {

        // The page is copied in just before serialisation, so each request carries the current
        // pageIndex.
        requestModel.page.pageIndex = pageIndex;
        if (list == null) {
            list = new ArrayList();
        } else {
            list.clear();
        }
        // The whole model, paging and filter together, is sent as one JSON string and is the only
        // parameter.
        list.add(JSONObject.toJSONString(requestModel));
        return list;
    }

    @Override
    public MBaseAdapter initAdapter() {
        // The adapter is built once, and its WMS flag is fixed at that point.
        if (mAdapter == null) {
            mAdapter = new StockListNewAdapter(this, isWmsCoid);
        }
        return mAdapter;
    }

    @Override
    public ArrayList doHandleDataResult(JSONObject obj) {
        String amountSort = obj.getString("viewCostPrice");
        // Only a case-insensitive "true" turns the flag on; a missing or different value turns it
        // off.
        if (amountSort != null && amountSort.equalsIgnoreCase("true")) {
            hasAmountSort = true;
        } else {
            hasAmountSort = false;
        }
        String data = obj.getString("data");
        List<StockResultModel> stockResultModels = JSONObject.parseArray(data,
                StockResultModel.class);
        return (ArrayList) stockResultModels;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefresh = true;
        // A pull-to-refresh drops every search criterion except the type and the owner before the
        // base class reloads.
        resetAll();
        super.onRefresh(pullToRefreshLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the scanner started in onClick, and the scanned text is used only
        // when the scanner reports a scan result.
        if (requestCode == 0) {
            if (resultCode == CaptureActivity.RESULT_CODE_SCAN) {
                // 扫码结果
                String text = data.getStringExtra("text");
                doInputSearch(text);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (isKeyEnter(actionId, event)) {
            // Spaces are removed from the typed text, and returning true consumes every editor
            // action, not just Enter.
            doInputSearch(v.getText().toString().replace(" ", ""));
        }
        return true;
    }

    /**
     * Resets first so that the typed or scanned text becomes the only criterion; the box is filled
     * again because resetAll cleared it, and the text goes into IId.
     */
    private void doInputSearch(String input) {
        isRefresh = true;
        resetAll();
        searchEdit.setText(input);
        requestModel.filter.IId = input;
        loadDate(getParamsList());
    }

    @Override
    public void onClick(View v) {
        if (v == sortLayout) {
            showOrderWindow();
        } else if (v == quickSearchLayout) {
            showQuickSearchWindow();
        } else if (v == searchLayout) {
            openRightLayout();
        } else if (v == scanImg) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("from", "js");
            intent.putExtra("jsFun", "");
            startActivityForResult(intent, 0);

        } else if (v == changeImg) {
            showChangeDlg();
        }
    }

    private void showChangeDlg() {
        // Choosing a row only records ownerIndex; the filter changes only when the user confirms.
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseContext);
        builder.setTitle("请选择仓储方");
        builder.setSingleChoiceItems(ownerNames, ownerIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int i) {
                        ownerIndex = i;
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The check stops an index from being used when there are no owner ids.
                if (ownerIds != null && ownerIndex < ownerIds.length) {
                    requestModel.filter.WmsCoid = ownerIds[ownerIndex];
                    loadDate(getParamsList());
                }
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A position equal to the data size lies past the last data row and is ignored.
        if (position != beanList.size()) {
            Intent intent = new Intent();
            // Style mode opens the style detail with its i_id, plus the owner id in WMS mode; both
            // modes also pass the whole row model.
            if (requestModel.filter.Type.equals("item")) {
                intent.setClass(this, StockKuanDetailActivity.class);
                intent.putExtra("id", beanList.get(position).i_id);
                if (isWmsCoid) {
                    intent.putExtra("WmsCoid", requestModel.filter.WmsCoid);
                }
            } else {
                intent.setClass(this, StockSkuDetailActivity.class);
            }
            intent.putExtra("model", beanList.get(position));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_from_right,
                    R.anim.anim_to_left);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // Checking one button unchecks the other and fires this method with false, so only the
        // newly checked button triggers the reset and the load.
        if (isChecked) {
            String selectType = (String) buttonView.getTag();
            resetAll();
            requestModel.filter.Type = selectType;
            if (selectType.equals("sku")) {
                mAdapter.setisKuan(false);
                searchEdit.setHint("输入商品编码或名称");
            } else {
                searchEdit.setHint("输入款号或商品名称");
                mAdapter.setisKuan(true);
            }
            loadDate(getParamsList());
        }
    }

    @Override
    public void onCommit(StockRequestModel.SearchCound model) {
        openRightLayout();
        requestModel.filter = model;
        pageIndex = 1;
        loadDate(getParamsList());
    }

    private void showOrderWindow() {
        // The sort window is built once; its flags are taken from isWmsCoid and hasAmountSort at
        // that moment.
        if (sortWindow == null) {
            int[] location = new int[2];
            mListView.getLocationInWindow(location);
            View v = getLayoutInflater().inflate(R.layout.popu_order_stock,
                    null);
            sortWindow = new StockOrderWindow(v, this, isWmsCoid);
            sortWindow.setAlpha(1.0f);
            sortWindow.setOnSortSelectListener(this);
            sortWindow.setHasAmountSort(hasAmountSort);
        }
        sortWindow.showAsDropDown(handleLayout);
    }

    private void resetSortWindow() {
        pageIndex = 1;
        if (sortWindow != null) {
            sortWindow.reset();
        }
        sortImg.setImageResource(R.drawable.arrow_todown_gray);
        sortText.setSelected(false);
        sortText.setText("默认排序");

    }

    @Override
    public void onSortSelect(String sortStr, String sortTag, int sortIndex) {
        sortWindow.dismiss();
        sortText.setText(sortStr);
        // Sorting and quick search exclude each other, so the quick search is cleared first.
        resetQuickSearch();

        requestModel.filter.OrderFld = sortTag;
        // Index 0 means default order with an empty OrderType, 1 means "asc" and 2 means "desc";
        // any other index keeps the previous OrderType.
        if (sortIndex == 0) {
            sortImg.setImageResource(R.drawable.arrow_todown_gray);
            sortText.setSelected(false);
            requestModel.filter.OrderType = "";
        } else if (sortIndex == 1) {
            sortText.setSelected(true);
            sortImg.setImageResource(R.drawable.arrow_toup_blue);
            requestModel.filter.OrderType = "asc";
        } else if (sortIndex == 2) {
            sortText.setSelected(true);
            sortImg.setImageResource(R.drawable.arrow_todown_blue);
            requestModel.filter.OrderType = "desc";
        }

        mAdapter.setLightStr(sortStr);
        loadDate(getParamsList());
    }

    private void showQuickSearchWindow() {
        // Built on first use; in WMS mode the safe-stock button is hidden.
        if (quickSearchWindow == null) {
            int[] location = new int[2];
            mListView.getLocationInWindow(location);
            View v = getLayoutInflater().inflate(
                    R.layout.popu_quicksearch_stock, null);
            if (isWmsCoid) {
                v.findViewById(R.id.btn_safeqty).setVisibility(View.GONE);
            }
            quickSearchWindow = new MPopWindow(v, this);
            quickSearchWindow.setAlpha(1.0f);
            overSoldBtn = (RadioButton) v.findViewById(R.id.btn_oversold);
            safeQtyBtn = (RadioButton) v.findViewById(R.id.btn_safeqty);
            overSoldBtn.setOnClickListener(quickSeachListener);
            safeQtyBtn.setOnClickListener(quickSeachListener);
            ViewUtil.setRightBtnImg(overSoldBtn, 0, 0, 20, 15);
            ViewUtil.setRightBtnImg(safeQtyBtn, 0, 0, 20, 15);
        }
        quickSearchWindow.showAsDropDown(handleLayout);
    }

    private void resetQuickSearch() {
        pageIndex = 1;
        // The buttons exist only after the window has been built, and IsSafe and IsOversold can
        // only be set through them, so before that there is nothing to clear.
        if (quickSearchWindow != null) {
            overSoldBtn.setChecked(false);
            safeQtyBtn.setChecked(false);
            requestModel.filter.IsSafe = "";
            requestModel.filter.IsOversold = "";
        }

        quickSearchText.setSelected(false);
        quickSearchImg.setImageResource(R.drawable.arrow_todown_gray);
        quickSearchText.setText("快捷查询");

    }

    /**
     * Applying a quick search first clears the sort, both on screen and in OrderFld and OrderType,
     * by copying those fields from a fresh SearchCound. The oversold button sets IsOversold to
     * "true", and the other button sets IsSafe to "false" for the below-safe-stock view; each
     * clears the other flag and then reloads.
     */
    View.OnClickListener quickSeachListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            quickSearchWindow.dismiss();
            resetSortWindow();
            StockRequestModel.SearchCound defaults = requestModel.new SearchCound();
            requestModel.filter.OrderFld = defaults.OrderFld;
            requestModel.filter.OrderType = defaults.OrderType;
            if (v.getId() == R.id.btn_oversold) {
                requestModel.filter.IsOversold = "true";
                requestModel.filter.IsSafe = "";
                quickSearchText.setText("超卖查询");
            } else {
                requestModel.filter.IsSafe = "false";
                requestModel.filter.IsOversold = "";
                quickSearchText.setText("低于安全库存");
            }
            quickSearchImg.setImageResource(R.drawable.arrow_todown_blue);
            quickSearchText.setSelected(true);
            mAdapter.setLightStr("");
            loadDate(getParamsList());
        }
    };
}
