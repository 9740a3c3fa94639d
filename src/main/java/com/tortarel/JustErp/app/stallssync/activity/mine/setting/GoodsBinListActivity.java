/*
 * Shows the server's list of SKU-to-bin bindings, forty rows per page, in a RecyclerView with
 * pull-to-refresh and load-more. A refresh resets pageIndex to 1 and a load-more increments it,
 * and both go through loadItemBin. Its reply replaces the adapter data on page 1 and is appended
 * on later pages. requestSeq tags each request so that only the latest reply is applied.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.GoodsBinAdapter;
import com.tortarel.JustErp.app.stallssync.model.GoodsBinModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class GoodsBinListActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private GoodsBinAdapter mAdapter;
    SmartRefreshLayout refreshLayout;
    /**
     * This is the page being requested, starting at 1. It moves before each request is sent and
     * moves back after a failed load-more.
     */
    private int pageIndex = 1;
    private int pagesize = 40;
    /**
     * It is incremented for every request, and callbacks compare their captured value against it
     * to drop stale replies. For example, if a load-more (seq 2) is still pending when the user
     * refreshes (seq 3), the page-2 reply is discarded and cannot be appended to the fresh first
     * page.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tortarel.JustErp.app.stallssync.R.layout.activity_goods_bin_list);
        loadItemBin();
        init();
    }

    private void init() {
        initTitleLayout("仓位商品绑定");
        mRecyclerView = findViewById(com.tortarel.JustErp.app.stallssync.R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(com.tortarel.JustErp.app.stallssync.R.id.refreshlayout);
        mAdapter = new GoodsBinAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                loadItemBin();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                loadItemBin();
            }
        }, mRecyclerView);
    }

    private void loadItemBin() {
        List<Object> list = new ArrayList<>();
        list.add(pageIndex);
        list.add(pagesize);
        final int seq = ++requestSeq;
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "LoadItemBin", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                if (object != null && object.containsKey("datas")) {
                    ArrayList<GoodsBinModel> goodsBinModels = (ArrayList<GoodsBinModel>) JSON.parseArray(object.getString("datas"), GoodsBinModel.class);
                    if(pageIndex == 1){
                        refreshLayout.finishRefresh();
                        mAdapter.setNewData(goodsBinModels);
                        // A short first page means there is nothing more to load; for example, 25
                        // rows against a pagesize of 40 ends load-more at once.
                        if(goodsBinModels.size() < pagesize){
                            mAdapter.loadMoreEnd();
                        }
                    }else{
                        // Later pages use the same rule: exactly 40 rows leaves load-more open,
                        // and anything less ends it. The rows are appended either way.
                        if(goodsBinModels.size() < pagesize){
                            mAdapter.loadMoreEnd();
                        }else{
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.addData(goodsBinModels);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                DialogWinow.showError(GoodsBinListActivity.this, msg);
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    // Undoing the increment makes the next load-more ask for the same page again;
                    // for example, a failed page 3 leaves pageIndex at 2, so the retry requests
                    // page 3.
                    pageIndex--;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }
}
