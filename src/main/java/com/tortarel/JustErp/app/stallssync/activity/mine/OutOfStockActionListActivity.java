/*
 * Lets the user review and change restock quantities for the rows the list screen picked, then
 * submits them. Rows come from the static OutOfStockListActivity.SELECT_LIST, which must be filled
 * before this screen starts. Each row's qty is seeded from short_qty, edited in place through the
 * row's text field, and sent as one JSON array of SkuId/Qty pairs to UpdateOrderItemRealQty after
 * a confirm dialog. On a "true" reply it sets RESULT_OK and closes, which makes the list screen
 * reload.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.OutOfStockOrderModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.util.ArrayList;

public class OutOfStockActionListActivity extends MainBaseActivity {
    private OutOfStockOrderListAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_of_stock_action_list);
        initView();
        initListener();
    }

    private void initView() {
        initTitleLayout("补货");
        isShowInputBtn = false;

        mAdapter = new OutOfStockOrderListAdapter(this);
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(OutOfStockListActivity.SELECT_LIST);

        // Seeds the editable quantity with the shortfall, so by default the restock covers the
        // whole gap; for example, short_qty 5 gives qty 5 until the user types. The models change
        // after setNewData, so the notifyDataSetChanged below is needed to redraw them.
        for (OutOfStockOrderModel model : OutOfStockListActivity.SELECT_LIST) {
            model.qty = model.short_qty;
        }
        mAdapter.notifyDataSetChanged();

        findViewById(R.id.btn_distribute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener is empty. Only the second listener starts the submit.
                DialogWinow.showConfirm(OutOfStockActionListActivity.this, "确认后，商品默认为补货中，会从 缺货列表中移除。", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateOrderItemRealQty();
                    }
                });
            }
        });
    }

    /**
     * Reads qty from each model in the shared selection list, so the values sent are whatever the
     * row watchers last wrote. A model with sku_id A1 and qty 3 becomes an object with SkuId A1
     * and Qty 3.
     */
    private void updateOrderItemRealQty() {
        ArrayList<Object> paramList = new ArrayList<Object>();
        JSONArray array = new JSONArray();

        for (OutOfStockOrderModel model : OutOfStockListActivity.SELECT_LIST) {
            JSONObject json = new JSONObject();
            json.put("SkuId", model.sku_id);
            json.put("Qty", model.qty);
            array.add(json);
        }

        // The whole array goes in as a single string, so the request always carries exactly one
        // parameter, however many SKUs were selected.
        paramList.add(JSON.toJSONString(array));
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "UpdateOrderItemRealQty", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String msg) {
                // Only a reply whose string form is exactly "true" counts as success. Any other
                // reply leaves the screen open and shows nothing.
                if (obj != null && obj.toString().equals("true")) {
                    ToastUtil.getInstance().showToast("提交成功！");
                    // The list screen checks for RESULT_OK under request code 1001 and refetches
                    // with its current search text.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int stateCode, String errorMsg) {
                DialogWinow.showError(OutOfStockActionListActivity.this, errorMsg);
            }
        });
    }

    private void initListener() {

    }

    /**
     * Rows are recycled, so each bind swaps the quantity field's watcher. That way typing only
     * writes into the model the row currently shows.
     */
    class OutOfStockOrderListAdapter extends BaseQuickAdapter<OutOfStockOrderModel, BaseViewHolder> {

        public OutOfStockOrderListAdapter(Context con) {
            super(R.layout.item_outofstock_action);
        }

        @Override
        protected void convert(BaseViewHolder helper, final OutOfStockOrderModel item) {
            helper.setText(R.id.tv_supplier_name, StringUtil.isEmpty(item.supplier_name) ? "无" : item.supplier_name);
            helper.setText(R.id.tv_i_id, item.i_id);
            helper.setText(R.id.tv_properties_value, item.properties_value == null ? "-" : item.properties_value.replace(";", "\n"));
            helper.setText(R.id.tv_sku_id, item.sku_id);
            helper.setText(R.id.tv_short_qty, "" + item.short_qty);
            // The watcher of the row's earlier item goes first, so the text set here is not
            // written into that item.
            EditText qtyEdit = helper.getView(R.id.tv_qty);
            qtyEdit.removeTextChangedListener((TextWatcher) qtyEdit.getTag(R.id.tv_qty));
            // Shows qty, seeded with short_qty in initView, so a redraw keeps what was typed.
            helper.setText(R.id.tv_qty, "" + item.qty);

            TextWatcher watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Each edit writes into item.qty at once, so the submit sees typed values
                    // without a separate save step. The text is converted by
                    // StringUtil.convertQty, with 0 passed as its second argument.
                    item.qty = StringUtil.convertQty(s.toString(), 0);

                }
            };
            qtyEdit.addTextChangedListener(watcher);
            // Keeps the watcher on the view under the tv_qty tag key, so the next bind of this
            // recycled row can find it and remove it first.
            qtyEdit.setTag(R.id.tv_qty, watcher);
        }

    }
}
