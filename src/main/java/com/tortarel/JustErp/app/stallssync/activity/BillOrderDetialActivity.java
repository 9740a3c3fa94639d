/*
 * Shows a bill order detail list: a RecyclerView driven by BillOrderDetialAdapter with an inflated
 * header view, filled in onCreate with a fixed number of rows, where tapping a row starts this
 * same activity again.
 */
package com.tortarel.JustErp.app.stallssync.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.BillOrderDetialAdapter;
import com.tortarel.JustErp.app.stallssync.model.BillItemBean;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;

import java.util.ArrayList;

public class BillOrderDetialActivity extends MainBaseActivity {

    private RecyclerView mRecyclerView;
    private BillOrderDetialAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_order_detial);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BillOrderDetialAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Inflated with a null parent, so the layout_ attributes on the header's root view are not
        // applied against any parent.
        View view = getLayoutInflater().inflate(R.layout.header_bill_order_detial, null);
        mAdapter.addHeaderView(view);

        ArrayList<BillItemBean> list = new ArrayList<>();
        // Sixteen default-constructed BillItemBean rows are shown; nothing is read from the
        // intent.
        for (int i = 0; i < 16; i++) {
            BillItemBean billItemBean = new BillItemBean();
            list.add(billItemBean);
        }
        mAdapter.setNewData(list);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Starts BillOrderDetialActivity itself with no extras, so with the default launch
                // mode each tap adds another instance of this screen to the back stack.
                Intent intent = new Intent(BillOrderDetialActivity.this, BillOrderDetialActivity.class);
                startActivity(intent);
            }
        });
    }
}
