/*
 * Runs a goods-in or purchase-return screen, picked by the InOutEnum extra, where the user chooses
 * a supplier, gathers SKU rows into a list by scanning, key search or a goods picker, edits
 * quantities and prices, and posts the whole list in one save. Every search path needs a supplier
 * first: chooseSupplier records which action to resume, and onActivityResult resumes it once a
 * supplier comes back. Scanned rows go through notifySku and picker rows through bindAdapterData,
 * and both fold a repeated sku_id into one row by adding the quantities. Each change ends in
 * caculateAmountAndQty, which refreshes the save-button count and the total amount.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.ChooseGoodsActivity;
import com.tortarel.JustErp.app.stallssync.adpter.RukuOrderAdapter;
import com.tortarel.JustErp.app.stallssync.fragment.RequestManager;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.SaveOtherInRequestModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsInActivity extends MainBaseActivity {
    private EditText searchEdit;
    private TextView orderBtn;
    private TextView commitBtn;
    private TextView amountText;
    private TextView supplierNameText;

    private RecyclerView mRecyclerView;
    private RukuOrderAdapter mAdapter;
    /**
     * Starts as IN but onCreate replaces it with the "inOutType" extra; it picks the titles here
     * and the server method used by saveOtherIn.
     */
    private InOutEnum inOutEnum = InOutEnum.IN;
    private View scanImg;
    /**
     * Set by the search box watcher: true when the text changed by more than one character at once
     * and is longer than 2, which doKeySearch reads as scanner input.
     */
    private boolean isScanInput;
    /**
     * Text the search box held after the previous change, compared with the new text to tell
     * typing from scanning.
     */
    private String lastEditStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_in);
        // initView switches on this value, so the extra has to be set by whoever starts this
        // screen.
        inOutEnum = (InOutEnum) this.getIntent().getSerializableExtra("inOutType");
        initView();
        initListener();
    }

    public void initView() {
        orderBtn = (TextView) findViewById(R.id.btn_orders);
        switch (inOutEnum) {
            case IN:
                orderBtn.setText("商品入库");
                initTitleLayout("商品入库");
                break;
            case OUT:
                orderBtn.setText("采购退货");
                initTitleLayout("采购退货");
                break;
        }

        amountText = (TextView) findViewById(R.id.tv_amount_total);

        commitBtn = (TextView) findViewById(R.id.btn_commit);
        commitBtn.setText("保存(0)");

        mRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RukuOrderAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(new ArrayList<SkuItemModel>());

        // The header carries the supplier name, the search box and the scan icon, so those views
        // are found through the adapter's header layout rather than the activity.
        View headerView = getLayoutInflater().inflate(R.layout.header_xhkd, null);
        mAdapter.addHeaderView(headerView);
        supplierNameText = (TextView) mAdapter.getHeaderLayout().findViewById(R.id.tv_supplier_name);
        searchEdit = (EditText) mAdapter.getHeaderLayout().findViewById(R.id.ed_search);
        searchEdit.setTag(R.id.no_clear_focus, "no_clear_focus");
        scanImg = mAdapter.getHeaderLayout().findViewById(R.id.iv_scan);
        addEditChangTextListener(searchEdit);
        // The choose-goods row is hidden here, though initListener still attaches its click
        // handler.
        headerView.findViewById(R.id.layout_choose_goods).setVisibility(View.GONE);
        searchEdit.setHint("请输入款号或扫描编码");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initListener() {
        // Opens the order list for the same direction, passing inOutEnum through so it shows IN or
        // OUT orders.
        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsInActivity.this, RukuOrderListActivity.class);
                intent.putExtra("inOutType", inOutEnum);
                GoodsInActivity.this.startActivity(intent);
            }
        });

        // Tapping the supplier name picks a supplier with index 0, so nothing else resumes after
        // the choice.
        supplierNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSupplier(0);
            }
        });

        mAdapter.getHeaderLayout().findViewById(R.id.layout_choose_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(supplier_id)) {
                    chooseSupplier(1);
                } else {
                    chooseGoods();
                }
            }
        });

        mAdapter.setOnItemChildClickListener(listener);
        // The isFocused check keeps only edits the user types into a focused quantity field; text
        // set on a field without focus is ignored here.
        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText editText, String beforeStr, String afterStr) {
                if (editText.isFocused()) {
                    SkuItemModel childItem = (SkuItemModel) editText.getTag();
                    if (childItem != null) {
                        // The typed text is stored as-is on the row's model, which is read back by
                        // the quantity and amount totals.
                        childItem.checked_qty = editText.getText().toString();
                        caculateAmountAndQty();
                    }
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Enter runs a search only once a supplier is set; otherwise the supplier list
                // opens with index 1 so the search resumes afterwards.
                if (isKeyEnterNew(i, keyEvent)) {
                    if (StringUtil.isEmpty(supplier_id)) {
                        chooseSupplier(1);
                    } else {
                        doKeySearch();
                    }
                }
                // Returning false leaves the default editor action handling in place.
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String mString = editable.toString();
                // Example: "AB" to "ABCDEF" in one change leaves this true, while "ABC" to "ABCD"
                // (one character typed) or "ABCD" to "ABC" (one deleted) resets it to false.
                isScanInput = true;
                if (lastEditStr.length() == mString.length() + 1 && lastEditStr.contains(mString)) {
                    isScanInput = false;
                }
                if (lastEditStr.length() == mString.length() - 1 && mString.contains(lastEditStr)) {
                    isScanInput = false;
                }
                lastEditStr = mString;
                // Text of 2 characters or fewer is never treated as a scan, whatever the change.
                if(mString.length()<=2){
                    isScanInput = false;
                }
            }
        });

        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a supplier the list opens with index 2, and onActivityResult then
                // triggers this click again.
                if (StringUtil.isEmpty(supplier_id)) {
                    chooseSupplier(2);
                } else {
                    Intent intent = new Intent(GoodsInActivity.this, CaptureActivity.class);
                    intent.putExtra("from", "js");
                    intent.putExtra("jsFun", "");
                    // Request code 20 is matched in onActivityResult together with
                    // CaptureActivity.RESULT_CODE_SCAN.
                    startActivityForResult(intent, 20);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SkuItemModel> data = (ArrayList) mAdapter.getData();
                // An empty list shows a prompt instead of posting.
                if (data != null && !data.isEmpty()) {
                    saveOtherIn(data);
                } else {
                    showToast("请选择商品");
                }
            }
        });
    }

    /**
     * Opens the goods picker with request code 11, passing any search text as "key" and the
     * "ucoid" setting as "wms_id"; its RESULT_OK reply lands in the final branch of
     * onActivityResult.
     */
    private void chooseGoods() {
        String key = searchEdit.getText().toString();
        Intent intent = new Intent(this, ChooseGoodsActivity.class);
        if (!StringUtil.isEmpty(key)) {
            intent.putExtra("key", key);
        }
        intent.putExtra("wms_id",mSp.getJustSetting("ucoid"));
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 is the scanner and request 10 is the supplier list. Any other RESULT_OK is
        // read as a result that carries "skuModels".
        if (requestCode == 20 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String str = data.getStringExtra("text");
            LoadSkuInfo(str);
        } else {
            if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // clear() empties the search box, and that setText fires the watcher that
                    // rewrites isScanInput, so both are saved first and restored below.
                    String pendingKey = searchEdit.getText().toString();
                    boolean pendingScan = isScanInput;
                    clear();
                    SupplierModel supplier = (SupplierModel) data.getSerializableExtra("supplierModel");
                    supplier_id = supplier.supplier_id;
                    supplier_name = supplier.name;
                    supplierNameText.setText(supplier_name);
                    // clear() runs before the saved action resumes, so the list starts empty for
                    // the new supplier; a resumed key search keeps the entered text.
                    if (chooseSupplierIndex == 1) {
                        searchEdit.setText(pendingKey);
                        // Restored after setText because setText itself runs the watcher again.
                        isScanInput = pendingScan;
                        doKeySearch();
                    } else if (chooseSupplierIndex == 2) {
                        scanImg.callOnClick();
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                ArrayList<SkuItemModel> skuItemModels = (ArrayList<SkuItemModel>) data.getSerializableExtra("skuModels");
                bindAdapterData(skuItemModels);
                caculateAmountAndQty();
            }
        }
    }

    /**
     * Scanned text goes straight to the SKU lookup; typed text opens the goods picker so the user
     * can choose among matches.
     */
    private void doKeySearch() {
        if (isScanInput) {
            LoadSkuInfo(searchEdit.getText().toString());
        }else{
            chooseGoods();
        }
    }

    /**
     * For each incoming row, an existing row with the same sku_id (case ignored) has its quantity
     * added to the incoming one and is removed; the incoming rows are then inserted at the top.
     * Example: list holds "A" with 2, picker returns "a" with 3, so the list ends with one "a" row
     * of 5 at index 0. Incoming rows that repeat each other are not merged, since only the current
     * list is searched.
     */
    private void bindAdapterData(ArrayList<SkuItemModel> skuItemModels) {
        List<SkuItemModel> data = mAdapter.getData();
        if (data != null || !data.isEmpty()) {
            for (SkuItemModel model : skuItemModels) {
                SkuItemModel sameSku = getSameSku(data, model);
                if (sameSku != null) {
                    model.checked_qty = "" + (StringUtil.toInt(model.checked_qty) + StringUtil.toInt(sameSku.checked_qty));
                    mAdapter.remove(mAdapter.getData().indexOf(sameSku));
                }
            }
        }
        mAdapter.addData(0, skuItemModels);
    }

    /**
     * Returns the first row whose sku_id equals sku2's ignoring case, or null when none does.
     */
    private SkuItemModel getSameSku(List<SkuItemModel> skuItemModels, SkuItemModel sku2) {
        SkuItemModel sku1 = null;
        for (SkuItemModel model : skuItemModels) {
            if (model.sku_id.equalsIgnoreCase(sku2.sku_id)) {
                return model;
            }
        }
        return sku1;
    }

    /**
     * Quantities are summed as ints and each row's amount is quantity times cost_price in
     * BigDecimal form. Example: rows ("2", "10.5") and ("3", "4") give a count of 5 and a total of
     * 33.
     */
    private void caculateAmountAndQty() {
        List<SkuItemModel> data = mAdapter.getData();
        int qty = 0;
        String totalAmount = "0";
        if (data != null || !data.isEmpty()) {
            for (SkuItemModel model : data) {
                qty += StringUtil.toInt(model.checked_qty);
                String amount = CurrencyUtil.multiplyBigDecimal(model.checked_qty, model.cost_price);
                totalAmount = CurrencyUtil.addBigDecimal(totalAmount, amount);
            }
        }
        commitBtn.setText("保存(" + qty + ")");
        amountText.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
    }

    /**
     * Which action to resume after a supplier is chosen: 0 none, 1 key search, 2 scan.
     */
    private int chooseSupplierIndex = 0;

    private void chooseSupplier(int index) {
        chooseSupplierIndex = index;
        Intent intent = new Intent();
        try {
            // The supplier screen is looked up by class name; if that class cannot be loaded, only
            // a stack trace is printed and no screen opens.
            intent.setClass(this, Class.forName("com.tortarel.JustErp.app.stallssync.huotong.activity.mine.SupplierListActivity"));
            intent.putExtra("from", "from");
            // Request code 10 is matched in onActivityResult together with RESULT_OK.
            startActivityForResult(intent, 10);
            GoodsInActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载SKU信息
     */
    public void LoadSkuInfo(String skuid) {
        // On success the search box is cleared for the next entry and the returned SKU is merged
        // into the list before totals are redone.
        RequestManager.searchSkuPage(this, searchEdit, skuid, new RequestManager.OnLoadSuccessListener() {
            @Override
            public void onLoadSuccess(Object result) {
                searchEdit.setText("");
                SkuItemModel sku = (SkuItemModel) result;
                notifySku(sku);
                caculateAmountAndQty();
            }
        });
    }

    private void saveOtherIn(ArrayList<SkuItemModel> skuModels) {
        List<Object> list = new ArrayList<>();
        SaveOtherInRequestModel requestModel = new SaveOtherInRequestModel();
        requestModel.param1 = new SaveOtherInRequestModel.Param1();
        // The chosen supplier is sent as the seller of the document.
        requestModel.param1.seller_id = supplier_id;
        requestModel.param1.seller = supplier_name;
        requestModel.param2s = new ArrayList<>();

        for (SkuItemModel model : skuModels) {
            SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
            param2.sku_id = model.sku_id;
            param2.qty = model.checked_qty;
            param2.cost_price = model.cost_price;
            param2.sale_price = model.sale_price;
            // isdelete is true only for the exact string "true" in the row's delete field.
            param2.isdelete = model.delete.equals("true");
            param2.ioi_id = model.ioi_id;
            requestModel.param2s.add(param2);
        }

        // The request body is a list of two JSON strings: the header first, then the rows.
        list.add(JSONObject.toJSONString(requestModel.param1));
        list.add(JSONObject.toJSONString(requestModel.param2s));
        String mothed = "";
        // The same request shape is posted under SaveOtherIn for goods-in and SaveOtherOut for
        // returns.
        switch (inOutEnum) {
            case IN:
                mothed = "SaveOtherIn";
                break;
            case OUT:
                mothed = "SaveOtherOut";
                break;
        }
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx?from=sc", mothed, list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                showToast("操作成功");
                // After a successful save the supplier is cleared too, so the next document starts
                // by choosing one again.
                clear();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Matches sku_id exactly, case included. A match gets the scanned quantity added and is moved
     * to the top; otherwise the scanned SKU becomes the new top row. Example: "A" with 2 in the
     * list and a scan of "A" with 1 leaves "A" with 3 at index 0.
     */
    private void notifySku(SkuItemModel sku) {
        List<SkuItemModel> data = mAdapter.getData();
        SkuItemModel sameSku = null;
        if (data != null && data.size() > 0) {
            for (SkuItemModel model : data) {
                if (model.sku_id.equals(sku.sku_id)) {
                    sameSku = model;
                    break;
                }
            }
            if (sameSku != null) {
                sameSku.checked_qty = "" + (StringUtil.toInt(sku.checked_qty) + StringUtil.toInt(sameSku.checked_qty));
                data.remove(data.indexOf(sameSku));
            }
        }
        if (sameSku == null)
            sameSku = sku;
        data.add(0, sameSku);
        mAdapter.setNewData(data);
        // Focus returns to the search box so the next scan goes into it.
        setFocus(searchEdit);
        searchEdit.requestFocus();
    }

    /**
     * Resets supplier, search text, rows and both totals, used before a new supplier and after a
     * save.
     */
    private void clear() {
        supplier_id = "";
        supplier_name = "";
        supplierNameText.setText("");
        searchEdit.setText("");
        mAdapter.setNewData(new ArrayList<SkuItemModel>());
        amountText.setText("0");
        commitBtn.setText("保存(0)");
    }

    private String supplier_id;
    private String supplier_name;

    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            SkuItemModel skuBean = (SkuItemModel) view.getTag();
            if (view.getId() == R.id.btn_del) {
                if (skuBean != null) {
                    // Minus never takes a row below 1: from 1 the new value 0 fails the check and
                    // the quantity stays.
                    int qty = StringUtil.toInt(skuBean.checked_qty) - 1;
                    if (qty > 0) {
                        skuBean.checked_qty = qty + "";
                        // The row's quantity field is read from the button's tag under
                        // R.id.ed_qty, and setting its text keeps it in step with the model.
                        EditText qtyEdit = (EditText) view.getTag(R.id.ed_qty);
                        qtyEdit.setText(skuBean.checked_qty);
                    }
                    caculateAmountAndQty();
                }
            } else if (view.getId() == R.id.btn_add) {
                if (skuBean != null) {
                    skuBean.checked_qty = (StringUtil.toInt(skuBean.checked_qty) + 1) + "";
                    EditText qtyEdit = (EditText) view.getTag(R.id.ed_qty);
                    qtyEdit.setText(skuBean.checked_qty);
                    caculateAmountAndQty();
                }
            } else if (view.getId() == R.id.btn_delete) {
                DialogWinow dialogWinow = new DialogWinow(GoodsInActivity.this).setContent("确认删除？").setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the index in the data list, captured when the button was
                        // tapped.
                        mAdapter.remove(position);
                        caculateAmountAndQty();
                    }
                });
                dialogWinow.show();
            } else if (view.getId() == R.id.btn_price) {
                final SkuItemModel item = (SkuItemModel) mAdapter.getData().get(position);
                // The dialog is prefilled with cost_price divided by 1 to 2 decimal places; empty
                // input leaves the price as it was.
                DialogWinow.showInput(GoodsInActivity.this, "请输入价格", CurrencyUtil.div(item.cost_price, "1", 2), new DialogWinow.OnInputCommitListener() {
                    @Override
                    public void onInputCommit(String content) {
                        if (!StringUtil.isEmpty(content)) {
                            item.cost_price = content;
                            // Adapter positions count the header rows, so the header count is
                            // added to the data index.
                            mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
                            caculateAmountAndQty();
                        }
                    }
                });
            }
        }
    };
}
