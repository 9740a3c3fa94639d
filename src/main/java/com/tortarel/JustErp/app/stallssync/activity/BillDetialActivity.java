/*
 * Shows a bill detail list: a RecyclerView driven by BillDetialAdapter with an inflated header
 * view on top, filled with a fixed set of rows built in onCreate, where tapping a row opens
 * BillOrderDetialActivity.
 */
package com.tortarel.JustErp.app.stallssync.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.BillDetialAdapter;
import com.tortarel.JustErp.app.stallssync.model.BillItemBean;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;

import java.util.ArrayList;

public class BillDetialActivity extends MainBaseActivity {
    private RecyclerView mRecyclerView;
    private BillDetialAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detial);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BillDetialAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Inflated with a null parent, so the layout_ attributes on the header's root view are not
        // applied against any parent.
        View view = getLayoutInflater().inflate(R.layout.header_bill_detial, null);
        mAdapter.addHeaderView(view);

        ArrayList<BillItemBean> list = new ArrayList<>();
        // Six default-constructed BillItemBean rows are shown; nothing is read from the intent.
        for (int i = 0; i < 6; i++) {
            BillItemBean billItemBean = new BillItemBean();
            list.add(billItemBean);
        }
        mAdapter.setNewData(list);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The intent carries no extras, so the opened screen is not told which row was
                // tapped.
                Intent intent = new Intent(BillDetialActivity.this, BillOrderDetialActivity.class);
                startActivity(intent);
            }
        });
    }
}
