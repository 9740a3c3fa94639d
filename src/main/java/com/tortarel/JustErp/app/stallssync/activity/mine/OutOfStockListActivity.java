/*
 * Shows out-of-stock order items fetched from LoadOutOfStockOrderItem and filtered by the search
 * text. The user ticks rows, and the ticked ones go to the restock screen. The restock button
 * copies checked models into the static SELECT_LIST, then starts OutOfStockActionListActivity with
 * request code 1001. A RESULT_OK back triggers a fresh fetch with the current search text. Check
 * state lives on the models, so the select-all box and the row boxes both write model.checked, and
 * each redraw reads it back.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.OutOfStockOrderModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OutOfStockListActivity extends MainBaseActivity implements View.OnClickListener {
    private OutOfStockOrderListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Latest server result. It stays null until the first fetch returns a non-null list, which is
     * why the select-all and restock handlers test for null.
     */
    private ArrayList<OutOfStockOrderModel> allDrpList;

    /**
     * Shared with OutOfStockActionListActivity, which reads these same models and changes their
     * qty. It is rebuilt on each restock press, just before that screen starts.
     */
    public static ArrayList<OutOfStockOrderModel> SELECT_LIST = new ArrayList<>();
    private EditText searchEdit;
    private CheckBox cb_all;
    private TextView tv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_of_stock_list);
        initView();
        initListener();
        // The first fetch uses an empty search string.
        getOutofStore("");
    }

    private void initView() {
        initTitleLayout("缺货商品报表");
        isShowInputBtn = false;

        mAdapter = new OutOfStockOrderListAdapter(this);
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter.bindToRecyclerView(mRecyclerView);

        searchEdit = (EditText) findViewById(R.id.ed_search);
        cb_all = (CheckBox) findViewById(R.id.cb_all);
        findViewById(R.id.btn_buhuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so models from an earlier press don't carry over. If nothing has
                // loaded yet, the restock screen opens with an empty list.
                SELECT_LIST.clear();
                if (allDrpList != null) {
                    for (OutOfStockOrderModel model : allDrpList) {
                        if (model.checked) {
                            SELECT_LIST.add(model);
                        }
                    }
                }

                Intent intent = new Intent(OutOfStockListActivity.this, OutOfStockActionListActivity.class);
                // Request code 1001 must match the case in onActivityResult, or a successful
                // submit won't trigger the reload.
                startActivityForResult(intent, 1001);
            }
        });

        cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the flag into every loaded model and then redraws, so the row boxes pick
                // it up in convert. Before the first load it does nothing.
                if (allDrpList != null) {
                    for (OutOfStockOrderModel model : allDrpList) {
                        model.checked = isChecked;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        ViewUtil.setLeftBtnImg(cb_all, 18);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
    }

    private void initListener() {
        // Every text change refetches with the whole current text. The super call runs first.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                getOutofStore(s.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // Refetches with the current search text, so the list reflects what the
                    // restock screen submitted.
                    getOutofStore(searchEdit.getText().toString());
                    break;
            }
        }
    }

    /**
     * Sends the search text as the only parameter. A null result keeps the previous list on
     * screen, and a failure shows an error dialog.
     */
    private void getOutofStore(String searchData) {
        List<Object> l = new ArrayList<Object>();
        l.add(searchData);
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "LoadOutOfStockOrderItem", l, new RequestCallBack<ArrayList<OutOfStockOrderModel>>() {
            @Override
            public void onSuccess(ArrayList<OutOfStockOrderModel> distributorListModel, String msg) {
                if (distributorListModel != null) {
                    // The same list object goes to both the field and the adapter. Flags set
                    // through row boxes are therefore the ones the restock button reads.
                    allDrpList = distributorListModel;
                    mAdapter.setNewData(distributorListModel);
                }
            }

            @Override
            public void onFailure(int stateCode, String errorMsg) {
                DialogJst.showError(OutOfStockListActivity.this, errorMsg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Clearing the field fires the search watcher, which refetches with an empty
                // search.
                searchEdit.setText("");
                break;
        }
    }

    /**
     * Binds each model to a row with a checkbox whose state is read from and written back to
     * model.checked.
     */
    class OutOfStockOrderListAdapter extends BaseQuickAdapter<OutOfStockOrderModel, BaseViewHolder> {

        public OutOfStockOrderListAdapter(Context con) {
            super(R.layout.item_outofstock);
        }

        @Override
        protected void convert(BaseViewHolder helper, final OutOfStockOrderModel item) {
            helper.setText(R.id.tv_supplier_name, StringUtil.isEmpty(item.supplier_name) ? "无" : item.supplier_name);
            helper.setText(R.id.tv_i_id, item.i_id);
            helper.setText(R.id.tv_properties_value, item.properties_value == null ? "-" : item.properties_value.replace(";", "\n"));
            helper.setText(R.id.tv_sku_id, item.sku_id);
            helper.setText(R.id.tv_short_qty, "" + item.short_qty);
            helper.setText(R.id.tv_qty1, "" + item.qty1);
            helper.setText(R.id.tv_qty2, "" + item.qty2);
            ((CheckBox) helper.getView(R.id.cb_sku)).setOnCheckedChangeListener(null);
            helper.setChecked(R.id.cb_sku, item.checked);
            // The new listener captures this row's item, so a tap changes only the model now
            // shown.
            helper.setOnCheckedChangeListener(R.id.cb_sku, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isShow) {
                    item.checked = isShow;
                }
            });
            ViewUtil.setLeftBtnImg((CheckBox) helper.getView(R.id.cb_sku), 18);
        }

    }
}
