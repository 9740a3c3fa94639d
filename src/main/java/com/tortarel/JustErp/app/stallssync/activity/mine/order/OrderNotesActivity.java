/*
 * Displays a read-only list of an order's action log entries, passed in through the launching
 * intent. onCreate reads the "actions" extra as a list of ActionsBean. MAdapter binds each entry's
 * creator name, created time, action name and remark to one item_order_note row.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.OrderDetailModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.ArrayList;

public class OrderNotesActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    ArrayList<OrderDetailModel.ActionsBean> actions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_notes);
        initTitleLayout("操作日志");
        // The extra must be an ArrayList; any other serializable type makes this cast throw.
        actions = (ArrayList<OrderDetailModel.ActionsBean>) getIntent().getSerializableExtra("actions");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        MAdapter mAdapter = new MAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(actions);
    }

    class MAdapter extends BaseQuickAdapter<OrderDetailModel.ActionsBean, BaseViewHolder> {
        public MAdapter() {
            super(R.layout.item_order_note);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderDetailModel.ActionsBean item) {
            helper.setText(R.id.tv_user, item.creator_name);
            helper.setText(R.id.tv_date, item.created);
            helper.setText(R.id.tv_name, item.name);
            // A null remark is replaced with an empty string on the bean itself before binding.
            if (item.remark==null){
                item.remark="";
            }
            helper.setText(R.id.tv_remark, item.remark);
        }
    }
}
