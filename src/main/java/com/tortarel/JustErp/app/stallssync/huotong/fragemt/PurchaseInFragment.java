/*
 * Shows a paged list of other-in or other-out stock orders, with the direction fixed by inOutEnum
 * before the view is built. Each load goes through getList, which sends the page index, the page
 * size and the filter fields of the current direction's request model to the Inout endpoint. It
 * then replaces or appends adapter data depending on the page. Pull-to-refresh, load-more,
 * becoming visible, and coming back from the detail or filter screen all call getList, and every
 * one of these except load-more first sets pageIndex to 1. The filter screen is opened through
 * enterFiliterActivity and returns an edited request model, which replaces the stored one for this
 * direction.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn.StockOrderDetialActivity;
import com.tortarel.JustErp.app.stallssync.adpter.RukuListAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.PurchaseOrderFilterActivity;
import com.tortarel.JustErp.app.stallssync.huotong.model.PurchaseRequestParamsModel;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.StockOrderModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PurchaseInFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private RukuListAdapter mAdapter;
    private RadioGroup statuGroup;
    private RadioButton btnWaitConfrim;
    private RadioButton btnConfirmed;
    private RadioButton btnCancelled;
    /**
     * Separate filter state for each direction; only the one matching inOutEnum is read, sent or
     * replaced.
     */
    private PurchaseRequestParamsModel inRequestModel;
    private PurchaseRequestParamsModel outRequestModel;
    /**
     * Last value passed to getList, which every reload passes back in; the status actually sent
     * comes from the request model, not from this string.
     */
    String curStatus = "";
    /**
     * Defaults to IN and decides the button labels in initView, the server method in getList and
     * which request model is used.
     */
    private InOutEnum inOutEnum = InOutEnum.IN;
    /**
     * Position of the last item opened in the detail screen, -1 until an item is clicked.
     */
    private int deletePosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ruku_order_list;
    }

    /**
     * Call this before initView runs, as PurchaseOrderFragment does right after construction,
     * because initView reads the value once to label the status buttons.
     */
    public void setInOutEnum(InOutEnum inOutEnum) {
        this.inOutEnum = inOutEnum;
    }

    @Override
    public void initView() {
        inRequestModel = new PurchaseRequestParamsModel();
        outRequestModel = new PurchaseRequestParamsModel();
        // The argument only sets curStatus; the status filter in the request is the request
        // model's own status field.
        getList("Confirmed");
        statuGroup = (RadioGroup) findViewById(R.id.group);
        chooseConfrimedStatu(); // the list first shows its filter's default status, Confirmed
        statuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RukuListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts at page 1, so the success callback replaces the data instead
                // of appending to it.
                pageIndex = 1;
                getList(curStatus);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more advances the page before the request; if that request fails, onFailure
                // steps it back.
                pageIndex++;
                getList(curStatus);
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked order's io_id and the direction go to the detail screen; request
                // code 10 makes onActivityResult reload page 1 when the screen returns RESULT_OK.
                deletePosition = position;
                Intent intent = new Intent(getActivity(), StockOrderDetialActivity.class);
                intent.putExtra("io_id", mAdapter.getData().get(position).io_id);
                intent.putExtra("inOutType", inOutEnum);
                startActivityForResult(intent, 10);
            }
        });

        btnWaitConfrim = (RadioButton) findViewById(R.id.btn_wait_confirm);
        btnConfirmed = (RadioButton) findViewById(R.id.btn_confirmed);
        btnCancelled = (RadioButton) findViewById(R.id.btn_cancelled);
        // Only the wait and confirmed labels depend on the direction; the cancelled button keeps
        // its layout text.
        switch (inOutEnum) {
            case IN:
                btnWaitConfrim.setText("待入库");
                btnConfirmed.setText("已入库");
                break;
            case OUT:
                btnWaitConfrim.setText("待退货");
                btnConfirmed.setText("已退货");
                break;
        }
    }


    @Override
    public void initListener() {

    }

    public void chooseConfrimedStatu() {
        statuGroup.check(R.id.btn_confirmed);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            // Inside MainActivity, when the host's mSp.isShow check on this key returns false, the
            // list is hidden and the no-info view is shown instead of loading; otherwise page 1 is
            // reloaded each time the fragment becomes visible.
            if (getActivity() instanceof MainActivity && !((MainBaseActivity) (getActivity())).mSp.isShow("@业务单据-进货单")) {
                refreshLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
            } else {
                pageIndex = 1;
                getList(curStatus);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10: returned from the order detail, 11: returned from the filter screen
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            pageIndex = 1;
            getList(curStatus);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (inOutEnum == InOutEnum.IN) {
                // The filter screen returns the edited model under "requestModel"; it replaces
                // only the model for this fragment's direction, and page 1 is then reloaded with
                // it.
                inRequestModel = (PurchaseRequestParamsModel) data.getSerializableExtra("requestModel");
            } else {
                outRequestModel = (PurchaseRequestParamsModel) data.getSerializableExtra("requestModel");
            }
            mAdapter.setInOutEnum(inOutEnum);
            pageIndex = 1;
            getList(curStatus);
        }
    }

    /**
     * Maps the current direction's status code to a display label; any code other than the three
     * listed leaves the label empty.
     */
    private String getStatusStr() {
        String status = "";
        if (inOutEnum == InOutEnum.IN) {
            switch (inRequestModel.status) {
                case "Confirmed":
                    status = "已入库";
                    break;
                case "WaitConfirm":
                    status = "待入库";
                    break;
                case "Cancelled":
                    status = "已取消";
                    break;
            }
        } else {
            switch (outRequestModel.status) {
                case "Confirmed":
                    status = "已退货";
                    break;
                case "WaitConfirm":
                    status = "待退货";
                    break;
                case "Cancelled":
                    status = "已取消";
                    break;
            }
        }
        return status;
    }

    /**
     * One-based page number shared by all triggers; each request reads it once, and its callbacks
     * compare against that snapshot.
     */
    int pageIndex = 1;
    /**
     * Sent with each request; any response shorter than this is taken as the last page.
     */
    int pageSize = 20;

    private void getList(String statu) {
        curStatus = statu;
        // Snapshot of the page this request asks for, because pageIndex may have moved on by the
        // time the response arrives.
        final int requestPage = pageIndex;
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("page_index", pageIndex);
        object.put("page_size", pageSize);
        object.put("status", inOutEnum == InOutEnum.IN ? inRequestModel.status : outRequestModel.status);
        object.put("begin_io_date", inOutEnum == InOutEnum.IN ? inRequestModel.begin_io_date : outRequestModel.begin_io_date);
        object.put("end_io_date", inOutEnum == InOutEnum.IN ? inRequestModel.end_io_date : outRequestModel.end_io_date);
        object.put("receiver_name_en", inOutEnum == InOutEnum.IN ? inRequestModel.receiver_name_en : outRequestModel.receiver_name_en);
        object.put("io_id", inOutEnum == InOutEnum.IN ? inRequestModel.io_id : outRequestModel.io_id);
        object.put("sku_id", inOutEnum == InOutEnum.IN ? inRequestModel.sku_id : outRequestModel.sku_id);
        object.put("i_id", inOutEnum == InOutEnum.IN ? inRequestModel.i_id : outRequestModel.i_id);
        // The whole filter is serialized to one JSON string and sent as the single element of the
        // parameter list.
        list.add(object.toJSONString());
        String mothed = "";
        switch (inOutEnum) {
            case IN:
                mothed = "SearchOtherIn";
                break;
            case OUT:
                mothed = "SearchOtherOut";
                break;
        }
        JustRequestUtil.post(getActivity(), "/app/storefront/wms/Inout.aspx", mothed, list, new RequestCallBack<ArrayList<StockOrderModel>>() {
            @Override
            public void onSuccess(ArrayList<StockOrderModel> stockOrderModels, String msg) {
                // A response for a page that is no longer the current one is dropped.
                if (requestPage != pageIndex) return;
                mAdapter.setInOutEnum(inOutEnum);
                // Only a first-page load ends a pull-to-refresh.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh(true);
                }
                // A null list leaves the adapter's data as it was.
                if (stockOrderModels != null) {
                    // Page 1 replaces the list; with pageSize 20, a first page of 12 orders ends
                    // load-more at once, while a full 20 leaves it open.
                    if (pageIndex == 1) {
                        mAdapter.setNewData(stockOrderModels);
                        if (stockOrderModels.size() < pageSize)
                            mAdapter.loadMoreEnd();
                    } else {
                        // Later pages are appended; for example, page 3 returning 7 orders ends
                        // load-more, while 20 orders completes this load and allows another.
                        mAdapter.addData(stockOrderModels);
                        if (stockOrderModels.size() >= pageSize)
                            mAdapter.loadMoreComplete();
                        else
                            mAdapter.loadMoreEnd();
                    }
                }


            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure on page 1 only stops the refresh. On a later page, load-more is marked
                // failed and pageIndex steps back, for example from 3 to 2, so the next load-more
                // asks for page 3 again. The step back is skipped if pageIndex has changed since
                // the request was sent.
                if (requestPage == 1) {
                    refreshLayout.finishRefresh(true);
                } else if (requestPage > 1) {
                    mAdapter.loadMoreFail();
                    if (pageIndex == requestPage)
                        pageIndex--;
                }
                showToast(msg);
            }
        });
    }

    public void enterFiliterActivity() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(),
                    PurchaseOrderFilterActivity.class);
            // Opens the filter screen with this direction's current model; request code 11 routes
            // the edited model back through onActivityResult.
            intent.putExtra("requestModel", inOutEnum == InOutEnum.IN ? inRequestModel : outRequestModel);
            intent.putExtra("inOutEnum", inOutEnum);
            startActivityForResult(intent, 11);
        }
    }
}
