/*
 * Shows a paged list of after-sale return orders fetched with "SearchAfterSale", where
 * pull-to-refresh and load-more both work through returnModel.page_index. Each response string is
 * parsed into a ReturnListItemModel and wrapped in a GroupItem keyed by as_id, and all groups are
 * expanded after each load. A filter screen can return a new ReturnOrderListRequestModel that
 * replaces returnModel and reloads page one, and tapping a row opens OrderDetialActivity. A
 * sequence counter makes callbacks from older requests do nothing. Inside MainActivity, a check
 * through the host's mSp can hide the list and show ll_noinfo instead.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.SaleOrderAdapter;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ItemSkuModel;
import com.tortarel.JustErp.app.stallssync.model.ReturnListItemModel;
import com.tortarel.JustErp.app.stallssync.model.ReturnOrderListRequestModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ReturnGoodsFragment extends Fragment {

    /**
     * Passed as the flag argument of JustRequestUtil.post and updated at the end of
     * setUserVisibleHint.
     */
    boolean isVisible;

    private View rootView;
    private ReturnOrderListRequestModel returnModel;
    /**
     * Bumped for each request and captured by its callbacks. For example, if a refresh takes seq 3
     * and a load-more then takes seq 4, only the seq 4 callback updates the list.
     */
    private int requestSeq = 0;
    private  SaleOrderAdapter mAdapter;
    private RecyclerView mRecyclerView;

    SmartRefreshLayout refreshLayout;

    public ReturnGoodsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. On reuse it is removed from its old parent,
        // because a View can have only one parent. The first load runs only on first inflate.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sale_goods, container, false);
            initView();
            getOrderList();

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }




    private void initView() {

        returnModel = new ReturnOrderListRequestModel();
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
         mAdapter = new SaleOrderAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request, and onFailure steps it back.
                returnModel.page_index++;
                getOrderList();
            }
        }, mRecyclerView);


        refreshLayout = rootView.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                returnModel.page_index = 1;
                getOrderList();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Group and child rows both keep the order id in O2, and getData is cast to
                // ReturnListItemModel for the distributor name.
                MultiItemEntity item = (MultiItemEntity) mAdapter.getData().get(position);
                String orderId = "";
                if (item instanceof GroupItem) {
                    orderId = (String) (((GroupItem) item).getO2());
                } else if (item instanceof ChildItem) {
                    orderId = (String) (((ChildItem) item).getO2());
                }
                ReturnListItemModel listItemModel = (ReturnListItemModel) item.getData();
                //进入退货详情
                Intent intent = new Intent(getActivity(), OrderDetialActivity.class);
                intent.putExtra("afterSaleOrderId", orderId);
                intent.putExtra("drp_co_name", listItemModel.drp_co_name);
                intent.putExtra("fromOrderListActivity", getActivity() instanceof OrderListActivity);
                // The detail screen's result code 9 for request 11 is handled in onActivityResult
                // and finishes the host when it is an OrderListActivity.
                startActivityForResult(intent, 11);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            // Runs on every resume inside MainActivity. The first load has already been started by
            // onCreateView, so this only hides the list.
            if (!((MainBaseActivity) getActivity()).mSp.isShow("@业务单据-销售单")) {
                refreshLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
            }
        }
    }

    private void getOrderList() {

        List<Object> args = new ArrayList<Object>();
        args.add(JSONObject.toJSONString(returnModel));

        final int seq = ++requestSeq;
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "SearchAfterSale", args,isVisible, new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> strings,String msg) {
                if (seq != requestSeq) {
                    return;
                }

                List<MultiItemEntity> groupItemModels = new ArrayList<>();
                for (String str : strings) {
                    ReturnListItemModel listItemModel = JSONObject.parseObject(str, ReturnListItemModel.class);
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(listItemModel);
                    groupItem.setO2(listItemModel.as_id);
                    groupItemModels.add(groupItem);

                    // Adds the items' quantities, parsed with StringUtil.toInt, onto the model
                    // already set on the group; for example, items with "2" and "3" add 5 to qty.
                    for(ItemSkuModel itemSkuModel:listItemModel.items){
                        listItemModel.qty+= StringUtil.toInt(itemSkuModel.qty);
                    }

                }


                //同步页面
                if (returnModel.page_index == 1) {

                    // Page one replaces the data and ends the pull-to-refresh; later pages append
                    // and end the load-more spinner.
                    mAdapter.setNewData(groupItemModels);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(groupItemModels);
                    mAdapter.loadMoreComplete();
                }
                // A short page means no more data. For example, with page_size 20 and 12 rows
                // returned, load-more is switched off.
                if (groupItemModels.size() < returnModel.page_size) {
                    mAdapter.loadMoreEnd();
                }
                mAdapter.expandAll();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                if (returnModel.page_index == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    // Rolls back the earlier increment so the next load-more asks for the same
                    // page again.
                    returnModel.page_index--;
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(getActivity(), msg);
            }
        });
    }


    public void enterFiliterActivity() {
        if (getActivity() != null) {
            Intent it = new Intent(getActivity(), ReturnOrderSearchFiltrateActivity.class);
            it.putExtra("OrderListRequestModel", returnModel);
            // Request code 10. onActivityResult checks RESULT_OK before the request code, so any
            // RESULT_OK result reloads page one, and a "model" extra replaces the filter.
            startActivityForResult(it, 10);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ReturnOrderListRequestModel model = (ReturnOrderListRequestModel) data.getSerializableExtra("model");
                if (model != null) {
                    this.returnModel = model;
                }
            }
            // Reset even when no model came back, so the reload starts from the first page.
            this.returnModel.page_index = 1;
            getOrderList();
        }else if(requestCode == 11 && resultCode == 9){
            if(getActivity() instanceof  OrderListActivity){
                getActivity().finish();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible it reloads page one, except inside MainActivity
        // when the mSp check fails, where the list is hidden instead.
        if (isVisibleToUser && getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                if (((MainBaseActivity) getActivity()).mSp.isShow("@业务单据-销售单")) {
                    returnModel.page_index = 1;
                    getOrderList();
                } else {
                    refreshLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                }
            } else {
                returnModel.page_index = 1;
                getOrderList();
            }

        }
        // Assigned after the reload above, so that request is sent with the previous visibility
        // value.
        isVisible = isVisibleToUser;
    }
}
