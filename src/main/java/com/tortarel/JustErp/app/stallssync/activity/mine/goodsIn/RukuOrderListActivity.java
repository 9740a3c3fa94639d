/*
 * Shows a paged, pull-to-refresh list of stock orders filtered by a status chosen in a radio
 * group. The intent's inOutType extra decides which search method is posted and which title and
 * tab labels appear. Every status switch, refresh or load-more request goes through getList, which
 * records the status in curStatus and posts pageIndex and pageSize. Responses whose page or status
 * no longer match the current ones are dropped. Tapping a row opens its detail screen, and an OK
 * result removes that row.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.RukuListAdapter;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.StockOrderModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品入库-待入库，已入库列表 采购退货-待退格，已退获列表
 */
public class RukuOrderListActivity extends MainBaseActivity {

    private RadioGroup statuGroup;
    /**
     * Status of the most recent getList call; refresh and load-more reuse it, and callbacks
     * compare against it.
     */
    String curStatus = "";
    private RecyclerView mRecyclerView;
    private RadioButton btnWaitConfrim, btnConfirmed, btnCancelled;

    private InOutEnum inOutEnum = InOutEnum.IN;
    private RukuListAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Adapter position of the last tapped row, removed when the detail screen returns RESULT_OK;
     * stays -1 until a row is tapped.
     */
    private int deletePosition = -1;

    /**
     * One-based page number: reset to 1 on a status change or refresh, raised on load-more, and
     * lowered again when a later page fails.
     */
    int pageIndex = 1;
    int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruku_order_list);
        // The caller must put an InOutEnum under inOutType, because the switch below needs a
        // non-null value.
        inOutEnum = (InOutEnum) getIntent().getSerializableExtra("inOutType");

        // initView has to run first, since getList's callbacks use mAdapter and refreshLayout and
        // the switch below sets text on buttons found there.
        initView();
        // The first load asks for WaitConfirm directly, without checking a radio button.
        getList("WaitConfirm");
        switch (inOutEnum) {
            case IN:
                initTitleLayout("商品入库列表");
                btnWaitConfrim.setText("待入库");
                btnConfirmed.setText("已入库");
                break;
            case OUT:
                initTitleLayout("采购退货列表");
                btnWaitConfrim.setText("待退货");
                btnConfirmed.setText("已退货");
                break;
            default:
                break;
        }
    }


    private void initView() {

        statuGroup = (RadioGroup) findViewById(R.id.group);
        statuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                pageIndex = 1;
                if (i == R.id.btn_wait_confirm) {
                    getList("WaitConfirm");
                } else if (i == R.id.btn_confirmed) {
                    getList("Confirmed");
                } else {
                    getList("Cancelled");
                }
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RukuListAdapter();
        mAdapter.setInOutEnum(inOutEnum);
        mAdapter.bindToRecyclerView(mRecyclerView);

        refreshLayout = findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pageIndex = 1;
                getList(curStatus);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request; onFailure lowers it if the request fails.
                pageIndex++;
                getList(curStatus);
            }
        }, mRecyclerView);


        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is kept so onActivityResult knows which row to drop.
                deletePosition = position;
                Intent intent = new Intent(RukuOrderListActivity.this, StockOrderDetialActivity.class);
                intent.putExtra("io_id", mAdapter.getData().get(position).io_id);
                intent.putExtra("inOutType", inOutEnum);
                startActivityForResult(intent, 10);
            }
        });

        btnWaitConfrim = findViewById(R.id.btn_wait_confirm);
        btnConfirmed = findViewById(R.id.btn_confirmed);
        btnCancelled = findViewById(R.id.btn_cancelled);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any OK result removes the row at deletePosition.
        if (resultCode == RESULT_OK) {
            mAdapter.remove(deletePosition);
        }
    }

    /**
     * 按状态分页加载单据列表
     *
     * @param statu
     */
    private void getList(String statu) {
        curStatus = statu;
        // The request body is a one-element list holding the filter as a JSON string.
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("page_index", pageIndex);
        object.put("page_size", pageSize);
        object.put("status", statu);
        // The date range runs from a fixed early date to the date DateUtil.getNextDay gives for an
        // offset of +1.
        object.put("begin_date", "2000-01-01");
        object.put("end_date", DateUtil.getNextDay("yyyy-MM-dd", +1));
        list.add(object.toJSONString());

        // An enum value other than IN or OUT leaves the method name empty.
        String mothed = "";
        switch (inOutEnum) {
            case IN:
                mothed = "SearchOtherIn";
                break;
            case OUT:
                mothed = "SearchOtherOut";
                break;
            default:
                break;
        }
        // The page and status are captured here for a staleness check. Example: page 2 of
        // WaitConfirm is pending, the user switches to Confirmed (pageIndex becomes 1), so when
        // page 2 arrives 2 != 1 and it is ignored.
        final int requestPage = pageIndex;
        final String requestStatus = statu;
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", mothed, list, new RequestCallBack<ArrayList<StockOrderModel>>() {

            @Override
            public void onSuccess(ArrayList<StockOrderModel> stockOrderModels, String message) {
                if (requestPage != pageIndex || !requestStatus.equals(curStatus)) {
                    return;
                }
                if (pageIndex==1){
                    refreshLayout.finishRefresh(true);
                }
                if (stockOrderModels != null) {
                    if (pageIndex == 1) {
                        mAdapter.setNewData(stockOrderModels);
                    } else {
                        mAdapter.addData(stockOrderModels);
                        // A full page means more may follow. With pageSize 20, a reply of 20 rows
                        // keeps load-more open, and 7 rows ends it.
                        if (stockOrderModels.size() >= pageSize) {
                            mAdapter.loadMoreComplete();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }
                } else if (pageIndex > 1) {
                    mAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (requestPage != pageIndex || !requestStatus.equals(curStatus)) {
                    return;
                }
                // A failed first page still stops the refresh animation.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh(true);
                } else if (pageIndex > 1) {
                    // Rolling the page back makes the next load-more retry the same page. Example:
                    // page 3 fails, pageIndex returns to 2, and the next load-more asks for 3
                    // again.
                    pageIndex--;
                    mAdapter.loadMoreFail();
                }
                showToast(message);
            }
        });
    }

}
