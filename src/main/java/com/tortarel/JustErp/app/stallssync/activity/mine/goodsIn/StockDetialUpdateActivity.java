/*
 * Shows and edits the SKU lines of an existing stock-in or stock-out order, then posts the whole
 * list back to the server. Lines come from the order model passed in the Intent, from codes
 * scanned or typed into the search box, and from a goods-picker screen. Each of these paths merges
 * a repeated sku_id into a single line by adding the quantities, and puts that line at the top.
 * Every quantity or price change ends in caculateAmountAndQty, which refreshes the count on the
 * commit button and the cost total. Deleting a line that is already on the server sends a one-line
 * save with its delete flag set, and deletePosition tracks that line until the callback returns.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.ChooseGoodsActivity;
import com.tortarel.JustErp.app.stallssync.adpter.RukuOrderAdapter;
import com.tortarel.JustErp.app.stallssync.fragment.RequestManager;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.RukuOrderDetailModel;
import com.tortarel.JustErp.app.stallssync.model.SaveOtherInRequestModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SkuModel;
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

public class StockDetialUpdateActivity extends MainBaseActivity {
    private RecyclerView mRecyclerView;
    private RukuOrderAdapter mAdapter;
    private TextView amountText;
    private EditText searchEdit;
    private View scanImg;
    /**
     * Order handed in under "orderModel"; it must be present, since initView reads its items, and
     * its io_id, seller and warehouse fields head every save request.
     */
    private RukuOrderDetailModel orderDetailModel;
    /**
     * Set by the search box's text watcher; doKeySearch uses it to choose between a direct SKU
     * lookup and the goods picker.
     */
    private boolean isScanInput;
    private TextView commitBtn;
    /**
     * Adapter index of the line whose server delete is in flight, or -1 when none; the save
     * callback uses it to tell a delete apart from an ordinary save.
     */
    private int deletePosition = -1;

    /**
     * Chooses the title, the commit button label and the server method name; the "inOutType" extra
     * must be set, because switching on a null enum throws NullPointerException.
     */
    private InOutEnum inOutEnum = InOutEnum.IN;
    /**
     * When true on a stock-in order, a normal save also sends status "Confirmed" and the button
     * label changes to match.
     */
    public boolean needDoConfirm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_detial_updatectivity);
        orderDetailModel = (RukuOrderDetailModel) getIntent().getSerializableExtra("orderModel");
        inOutEnum = (InOutEnum) getIntent().getSerializableExtra("inOutType");
        needDoConfirm = getIntent().getBooleanExtra("needDoConfirm", false);
        initView();
        initListener();
    }

    public void initView() {
        switch (inOutEnum) {
            case OUT:
                initTitleLayout("采购退货明细");
                break;
            case IN:
                initTitleLayout("商品入库明细");
                break;
        }
        amountText = (TextView) findViewById(R.id.tv_amount_total);
        commitBtn = (TextView) findViewById(R.id.btn_commit);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RukuOrderAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // An empty list is set first so later getData calls return a list even when the order has
        // no items.
        mAdapter.setNewData(new ArrayList<SkuItemModel>());

        searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.setTag(R.id.no_clear_focus, "no_clear_focus");//搜索框禁止清除焦点

        scanImg = findViewById(R.id.iv_scan);
        ArrayList<SkuModel> items = orderDetailModel.items;
        if (items != null && items.size() > 0) {
            // Converts the order's SkuModel items to SkuItemModel by writing them to JSON and
            // parsing that back, so fields with matching names carry over.
            List<SkuItemModel> skuItemModels = JSON.parseArray(JSONObject.toJSONString(items), SkuItemModel.class);
            mAdapter.setNewData(skuItemModels);
            caculateAmountAndQty();
        }

    }

    public void initListener() {

        mAdapter.setOnItemChildClickListener(listener);
        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText editText, String beforeStr, String afterStr) {
                // Only the focused field is taken as typing; setText calls made by the +/- buttons
                // on an unfocused field do not rewrite the line here. The tag on the EditText
                // holds that line's model.
                if (editText.isFocused()) {
                    SkuItemModel childItem = (SkuItemModel) editText.getTag();
                    if (childItem != null) {
                        childItem.checked_qty = editText.getText().toString();
                        caculateAmountAndQty();
                    }
                }
            }

        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Runs the search on an enter or search action; returning false leaves the
                // editor's default handling in place.
                if (StockDetialUpdateActivity.this.isKeyEnterNew(actionId, keyEvent)) {
                    doKeySearch();
                }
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
            public void afterTextChanged(Editable edit) {
                String value = edit.toString();
                isScanInput = true;
                // A change that removes or adds exactly one character is treated as typing. For
                // example, "ab12" to "ab1", or "ab12" to "ab123", clears the flag, while "" to
                // "6901234" in one step keeps it set.
                if (lastEditStr.length() == value.length() + 1 && lastEditStr.contains(value)) {
                    isScanInput = false;
                }
                if (lastEditStr.length() == value.length() - 1 && value.contains(lastEditStr)) {
                    isScanInput = false;
                }
                // Kept for comparison with the next change.
                lastEditStr = value;
                // Text of two characters or fewer never counts as scanner input.
                if (value.length() <= 2) {
                    isScanInput = false;
                }
            }
        });
        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StockDetialUpdateActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                // Request code 20 is the one onActivityResult checks for a scan result.
                startActivityForResult(intent, 20);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends every line in the adapter, with delete=false, so deletePosition stays -1
                // and the callback takes the normal-save path.
                saveOtherIn((ArrayList<SkuItemModel>) mAdapter.getData(), false);
            }
        });
    }

    /**
     * Starts empty, so the first change is compared against "".
     */
    private String lastEditStr = "";

    private void chooseGoods() {
        String key = searchEdit.getText().toString();
        Intent intent = new Intent(this, ChooseGoodsActivity.class);
        if (!StringUtil.isEmpty(key)) {
            intent.putExtra("key", key);
        }
        // The warehouse id comes from the stored setting "ucoid"; the picker's result arrives with
        // RESULT_OK under request code 11.
        intent.putExtra("wms_id", mSp.getJustSetting("ucoid"));
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result needs both request code 20 and the scanner's own result code. Any other
        // request that returns RESULT_OK is read as a picker result carrying "skuModels".
        if (requestCode == 20 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String str = data.getStringExtra("text");
            LoadSkuInfo(str);
        } else if (resultCode == Activity.RESULT_OK) {
            ArrayList<SkuItemModel> skuItemModels = (ArrayList<SkuItemModel>) data.getSerializableExtra("skuModels");
            bindAdapterData(skuItemModels);
            caculateAmountAndQty();
        }
    }

    private void doKeySearch() {
        if (isScanInput) {
            LoadSkuInfo(searchEdit.getText().toString());
        } else {
            chooseGoods();
        }
    }

    /**
     * Merges picked lines into the list. For example, an existing line A with qty 3 and price 5,
     * picked again with qty 2, gives a new line A with qty 5 and price 5, and the old line is
     * removed. The existing cost_price and ioi_id are kept, so a line already on the server keeps
     * its id. All picked lines are then inserted at the top in their given order.
     */
    private void bindAdapterData(ArrayList<SkuItemModel> skuItemModels) {
        List<SkuItemModel> data = mAdapter.getData();
        if (data != null || !data.isEmpty()) {
            for (SkuItemModel model : skuItemModels) {
                SkuItemModel sameSku = getSameSku(data, model);
                if (sameSku != null) {
                    model.checked_qty = "" + (StringUtil.toInt(model.checked_qty) + StringUtil.toInt(sameSku.checked_qty));
                    model.cost_price = sameSku.cost_price;
                    model.ioi_id = sameSku.ioi_id;
                    mAdapter.remove(mAdapter.getData().indexOf(sameSku));
                }
            }
        }
        mAdapter.addData(0, skuItemModels);
    }

    /**
     * Returns the first line whose sku_id matches, ignoring case, or null when there is none.
     */
    private SkuItemModel getSameSku(List<SkuItemModel> skuItemModels, SkuItemModel sku2) {
        for (SkuItemModel model : skuItemModels) {
            if (model.sku_id.equalsIgnoreCase(sku2.sku_id)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Counts quantities as ints and sums line amounts through the string-based BigDecimal helpers.
     * For example, lines (2, "1.50") and (3, "2") give a qty of 5 and a total of 3.00 + 6 = 9. The
     * total is shown as "***" when cost prices are hidden.
     */
    private void caculateAmountAndQty() {
        List<SkuItemModel> data = mAdapter.getData();
        int qty = 0;
        String totalAmount = "0";
        if (data != null || !data.isEmpty()) {
            for (SkuItemModel model : data) {
                qty = qty + StringUtil.toInt(model.checked_qty);
                String amount = CurrencyUtil.multiplyBigDecimal(model.checked_qty, model.cost_price);
                totalAmount = CurrencyUtil.addBigDecimal(totalAmount, amount);
            }
        }
        if (inOutEnum == InOutEnum.IN) {
            commitBtn.setText((needDoConfirm ? "保存并入库" : "保存") + "(" + qty + ")");
        } else {
            commitBtn.setText("保存" + "(" + qty + ")");
        }
        amountText.setText(BillingDataManager.getInstance().showCostPrice ? CurrencyUtil.getCurrencyFormat(totalAmount) : "***");
    }


    /**
     * Looks up a typed or scanned code; on success it clears the box, merges the returned SKU into
     * the list and recalculates.
     */
    public void LoadSkuInfo(String skuid) {
        RequestManager.searchSkuPage(StockDetialUpdateActivity.this, searchEdit, skuid, new RequestManager.OnLoadSuccessListener() {
            @Override
            public void onLoadSuccess(Object o) {
                searchEdit.setText("");
                SkuItemModel sku = (SkuItemModel) o;
                notifySku(sku);
                caculateAmountAndQty();
            }
        });
    }


    /**
     * Builds the order header (param1) and one param2 per line, and sends them as two JSON strings
     * in that order. With delete=true the "Confirmed" status is left out, so removing a single
     * line does not confirm the order.
     */
    private void saveOtherIn(ArrayList<SkuItemModel> skuModels, final boolean delete) {
        List<Object> list = new ArrayList<>();
        SaveOtherInRequestModel requestModel = new SaveOtherInRequestModel();
        requestModel.param1 = new SaveOtherInRequestModel.Param1();
        requestModel.param1.io_id = orderDetailModel.io_id;
        requestModel.param1.seller_id = orderDetailModel.seller_id;
        requestModel.param1.seller = orderDetailModel.receiver_name_en;
        requestModel.param1.wh_id = orderDetailModel.wh_id;
        requestModel.param1.warehouse = orderDetailModel.warehouse;
        if (needDoConfirm && !delete) {
            requestModel.param1.status = "Confirmed";
        }
        requestModel.param2s = new ArrayList<>();
        for (SkuItemModel model : skuModels) {
            SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
            param2.sku_id = model.sku_id;
            param2.qty = model.checked_qty;
            param2.cost_price = model.cost_price;
            param2.sale_price = model.sale_price;
            // A line counts as deleted only when its delete field equals the string "true".
            param2.isdelete = model.delete.equals("true");
            param2.ioi_id = model.ioi_id;
            requestModel.param2s.add(param2);
        }
        list.add(JSONObject.toJSONString(requestModel.param1));
        list.add(JSONObject.toJSONString(requestModel.param2s));
        String mothed = "";
        switch (inOutEnum) {
            case OUT:
                mothed = "SaveOtherOut";
                break;
            case IN:
                mothed = "SaveOtherIn";
                break;
        }
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx?from=sc", mothed, list, new RequestCallBack(){
            @Override
            public void onSuccess(Object o, String msg) {
                // RESULT_OK is set before branching, so both the delete and the save paths report
                // a change to the caller.
                StockDetialUpdateActivity.this.setResult(Activity.RESULT_OK);
                if (deletePosition > -1) {
                    showToast("删除成功");
                    // If the deleted line was the only one, the screen closes and returns
                    // deleteOrder=true in the result Intent instead of showing an empty list.
                    if (mAdapter.getData().size() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("deleteOrder", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        mAdapter.remove(deletePosition);
                        deletePosition = -1;
                        caculateAmountAndQty();
                    }
                } else {
                    switch (inOutEnum) {
                        case OUT:
                            showToast("修改退货成功");
                            break;
                        case IN:
                            showToast("修改入库成功");
                            break;
                    }
                    // After a normal save, the screen closes once the toast is shown.
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed delete puts the flag back to "false", so a later full save does not
                // send the line as deleted.
                if (delete && deletePosition > -1) {
                    mAdapter.getData().get(deletePosition).delete = "false";
                    deletePosition = -1;
                }
                DialogWinow.showError(StockDetialUpdateActivity.this, msg);
            }
        });
    }

    /**
     * Merges a looked-up SKU into the list. For example, an existing line A with qty 4 and a
     * scanned A with qty 1 give A with qty 5, moved to the top. The existing line object is
     * reused, so its price and ioi_id stay. Unlike getSameSku, this compares sku_id with case.
     * Focus goes back to the search box so the next scan lands there.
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
        if (sameSku == null) {
            sameSku = sku;
        }
        data.add(0, sameSku);
        mAdapter.setNewData(data);
        setFocus(searchEdit);
        searchEdit.requestFocus();
    }

    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
            // The clicked view's tag holds the line's model, and its R.id.ed_qty tag holds that
            // line's quantity field.
            final SkuItemModel skuBean = (SkuItemModel) view.getTag();
            if (view.getId() == R.id.btn_del) {
                if (null != skuBean) {
                    // The minus button never takes a quantity below 1; at 1 it leaves the value
                    // unchanged and only recalculates.
                    int qty = StringUtil.toInt(skuBean.checked_qty) - 1;
                    if (qty > 0) {
                        skuBean.checked_qty = "" + qty;
                        EditText qtyEdit = (EditText) view.getTag(R.id.ed_qty);
                        qtyEdit.setText(skuBean.checked_qty);
                    }
                    caculateAmountAndQty();
                }
            } else if (view.getId() == R.id.btn_add) {
                if (null != skuBean) {
                    skuBean.checked_qty = "" + (StringUtil.toInt(skuBean.checked_qty) + 1);
                    EditText qtyEdit = (EditText) view.getTag(R.id.ed_qty);
                    qtyEdit.setText(skuBean.checked_qty);
                    caculateAmountAndQty();
                }
            } else if (view.getId() == R.id.btn_delete) {
                DialogWinow dialogWinow = new DialogWinow(StockDetialUpdateActivity.this).setContent("确认删除？").setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The line is read by position when the user confirms, not when the dialog
                        // opens.
                        SkuItemModel item = (SkuItemModel) mAdapter.getData().get(position);
                        item.delete = "true";
                        deletePosition = position;
                        ArrayList<SkuItemModel> list = new ArrayList<SkuItemModel>();
                        list.add(item);
                        if (!StringUtil.isEmpty(item.ioi_id)) {
                            //已上传的修改才走保存接口
                            saveOtherIn(list, true);
                        } else {
                            //未上传的修改走本地直接减
                            mAdapter.remove(deletePosition);
                            // Reset here because no server callback runs for a line that was only
                            // local.
                            deletePosition = -1;
                            caculateAmountAndQty();
                        }

                    }
                });
                dialogWinow.show();
            } else if (view.getId() == R.id.btn_price) {
                final SkuItemModel item = (SkuItemModel) mAdapter.getData().get(position);
                // The price dialog is pre-filled with cost_price divided by 1 to two decimal
                // places; an empty entry leaves the price unchanged.
                DialogWinow.showInput(StockDetialUpdateActivity.this, null, DialogWinow.INPUT_TYPE.FLOAT, "请输入价格", CurrencyUtil.div(item.cost_price, "1", 2), new DialogWinow.OnInputCommitListener() {
                    @Override
                    public void onInputCommit(String content) {
                        if (!StringUtil.isEmpty(content)) {
                            item.cost_price = content;
                            mAdapter.notifyItemChanged(position);
                            caculateAmountAndQty();
                        }
                    }
                });
            } else if (view.getId() == R.id.btn_qty) {
                final SkuItemModel item = (SkuItemModel) mAdapter.getData().get(position);
                // The quantity dialog accepts a single number and is pre-filled with the current
                // qty; an empty entry is ignored.
                DialogWinow.showInput(StockDetialUpdateActivity.this, null, DialogWinow.INPUT_TYPE.NUMBER_SINGLE, "请输入数量", item.checked_qty, new DialogWinow.OnInputCommitListener() {
                    @Override
                    public void onInputCommit(String content) {
                        if (!StringUtil.isEmpty(content)) {
                            item.checked_qty = content;
                            mAdapter.notifyItemChanged(position);
                            caculateAmountAndQty();
                        }
                    }
                });
            }
        }
    };
}
