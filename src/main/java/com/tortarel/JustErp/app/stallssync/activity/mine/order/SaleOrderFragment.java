/*
 * Shows a paged, pull-to-refresh list of sale orders fetched from the SearchOrder endpoint, each
 * order wrapped as a GroupItem in a SaleOrderAdapter. One OrderListRequestModel holds the filter
 * and the current page. Refresh, becoming visible, load-more and a returned filter all set
 * PageIndex and call getOrderList, which posts the query and then replaces or appends the adapter
 * data. A request counter lets only the latest response change the list. Tapping an order opens
 * its detail screen, and the btn_left child toggles selection of sent orders, which getSelectedIds
 * joins into one comma-separated string.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.SaleOrderAdapter;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ItemSkuModel;
import com.tortarel.JustErp.app.stallssync.model.OrderListRequestModel;
import com.tortarel.JustErp.app.stallssync.model.ReturnListItemModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SaleOrderFragment extends Fragment {
    /**
     * Kept across view recreation so the list, adapter and loaded pages survive when the
     * fragment's view is rebuilt.
     */
    private View rootView;
    private RecyclerView mRecyclerView;
    private SaleOrderAdapter mAdapter;
    SmartRefreshLayout refreshLayout;

    /**
     * Filter criteria plus PageIndex/PageSize for the next query; replaced wholesale when the
     * filter screen returns a model.
     */
    private OrderListRequestModel requestModel;
    /**
     * Incremented for every request; each callback compares its captured value to this so a
     * slower, older response cannot overwrite newer data.
     */
    private int requestSeq = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, setup and the first load happen only once; later calls reuse the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sale_goods, container, false);
            initView();
            getOrderList();
        } else {
            // A View may have only one parent, so the cached view is detached from its old
            // container before being returned; otherwise adding it again throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called by the pager when visibility changes; the branch uses requestModel, refreshLayout
        // and rootView, so it depends on onCreateView having already run.
        if (isVisibleToUser && getActivity() != null) {
            // Inside MainActivity the list is shown only when mSp.isShow accepts this key;
            // otherwise the list is hidden and the ll_noinfo view is shown instead of loading.
            if (getActivity() instanceof MainActivity && !((MainBaseActivity) getActivity()).mSp.isShow("@业务单据-销售单")) {
                refreshLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
            } else {
                // Becoming visible always reloads from the first page so the list reflects changes
                // made elsewhere.
                requestModel.PageIndex = 1;
                getOrderList();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the hide check on resume, so the hidden state also applies when no visibility
        // change is reported.
        if (getActivity() instanceof MainActivity && !((MainBaseActivity) getActivity()).mSp.isShow("@业务单据-销售单")) {
            refreshLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        requestModel = OrderListRequestModel.getDefault();

        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new SaleOrderAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; onFailure decrements it again so the
                // next load-more retries the same page.
                requestModel.PageIndex++;
                getOrderList();
            }
        }, mRecyclerView);

        refreshLayout = rootView.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the response replace the adapter data instead of
                // appending to it.
                requestModel.PageIndex = 1;
                getOrderList();
            }
        });
        mAdapter.setShowSelectIcon(false);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Defaults to an empty id when the tapped entity is neither a GroupItem nor a
                // ChildItem.
                String orderId = "";
                MultiItemEntity entity = (MultiItemEntity) mAdapter.getData().get(position);
                if (entity instanceof GroupItem) {
                    orderId = (String) ((GroupItem) entity).getO2();
                } else if (entity instanceof ChildItem) {
                    orderId = (String) ((ChildItem) entity).getO2();
                }
                ReturnListItemModel model= (ReturnListItemModel) ((GroupItem) entity).getData();
                Intent intent = new Intent(getActivity(),OrderDetialActivity.class);
                intent.putExtra("saleOrderId",orderId);
                intent.putExtra("drp_co_name",model.drp_co_name);
                // Request code 11 lets onActivityResult react to the detail screen's result code
                // 9.
                intent.putExtra("fromOrderListActivity",getActivity() instanceof OrderListActivity);
                startActivityForResult(intent, 11);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only orders whose status equals "sent", ignoring case, can be toggled; any other
                // status shows an error dialog and leaves the selection unchanged.
                if (view.getId() == R.id.btn_left) {
                    GroupItem groupItem = (GroupItem) mAdapter.getData().get(position);
                    if (!((ReturnListItemModel)(groupItem.getData())).status.equalsIgnoreCase("sent")) {
                        DialogWinow.showError(getActivity(), "请选择已发货记录！");
                    } else {
                        groupItem.isSelected = !groupItem.isSelected;
                        mAdapter.notifyItemChanged(position);
                    }
                } else {
                    // Any other child view behaves like tapping the row and opens the order
                    // detail.
                    String orderId = "";
                    MultiItemEntity entity = (MultiItemEntity) mAdapter.getData().get(position);
                    if (entity instanceof GroupItem) {
                        orderId = (String) ((GroupItem) entity).getO2();
                    } else if (entity instanceof ChildItem) {
                        orderId = (String) ((ChildItem) entity).getO2();
                    }
                    ReturnListItemModel model= (ReturnListItemModel) ((GroupItem) entity).getData();
                    Intent intent = new Intent(getActivity(),OrderDetialActivity.class);
                    intent.putExtra("saleOrderId",orderId);
                    intent.putExtra("drp_co_name",model.drp_co_name);
                    intent.putExtra("fromOrderListActivity",getActivity() instanceof OrderListActivity);
                    startActivityForResult(intent, 11);

                }
            }
        });
    }

    /**
     * Joins the getO2 ids of selected GroupItems with commas, for example two selected orders with
     * the same drp_co_name give "A,B" and none give "". It returns null after showing an error as
     * soon as a selected order's drp_co_name differs from the previous one.
     */
    private String getSelectedIds() {
        String o_ids = "";
        String co_name = null;
        List<MultiItemEntity> data = mAdapter.getData();
        for (MultiItemEntity e : data) {
            if (e instanceof GroupItem) {
                GroupItem item = (GroupItem) e;
                if (item.isSelected) {
                    // all selected orders must belong to the same distributor
                    if (co_name != null && !((ReturnListItemModel)(item.getData())).drp_co_name.equals(co_name)) {
                        DialogWinow.showError(getActivity(), "请选择同一经销商！");
                        return null;
                    }
                    o_ids += item.getO2() + ",";
                    co_name = ((ReturnListItemModel)(item.getData())).drp_co_name;
                }
            }
        }
        // Drops the trailing comma added after the last id.
        if (o_ids.endsWith(",")) {
            o_ids = o_ids.substring(0, o_ids.length() - 1);
        }
        return o_ids;
    }

    private void getOrderList() {
        // Joins the Status list with commas, for example ["sent","paid"] becomes "sent,paid"; a
        // null or empty list sends an empty string.
        String status = "";
        if (requestModel.Status != null) {
            for (String statu : requestModel.Status) {
                status = status + statu + ",";
            }
        }
        if (status.endsWith(",")) {
            status = status.substring(0, status.length() - 1);
        }
        // The whole search is serialized as one JSON string and passed as the single element of
        // the parameter list.
        JSONObject searchJson = new JSONObject();
        searchJson.put("page_index", requestModel.PageIndex);
        searchJson.put("page_size", requestModel.PageSize);
        searchJson.put("drp_id", requestModel.DrpCoId);
        searchJson.put("order_id", requestModel.SendSearch);
        searchJson.put("status", status);
        searchJson.put("loaditem", true);
        searchJson.put("begin_date", requestModel.Date_begin);
        searchJson.put("end_date", requestModel.Date_end);
        searchJson.put("sku_id", requestModel.sku_id);
        searchJson.put("i_id", requestModel.i_id);


        List<Object> list = new ArrayList<>();
        list.add(searchJson.toJSONString());
        // Captures this request's number; any later call increments requestSeq, so both callbacks
        // return early for stale responses.
        final int seq = ++requestSeq;
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "SearchOrder", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String response, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                JSONObject object = JSON.parseObject(response);
                List<MultiItemEntity> list = new ArrayList<>();

                // A response without "orders" yields an empty list, which on page 1 clears the
                // adapter.
                if (object.containsKey("orders")) {
                    List<ReturnListItemModel> models = JSONObject.parseArray(object.getString("orders"), ReturnListItemModel.class);
                    for (ReturnListItemModel model : models) {
                        GroupItem groupItem = new GroupItem();
                        groupItem.setO2(model.o_id);
                        groupItem.setData(model);
                        list.add(groupItem);

                        // sum quantity and amount over the order's items
                        model.amount = "0";
                        for (ItemSkuModel itemSkuModel : model.items) {
                            model.qty += StringUtil.toInt(itemSkuModel.qty);
                            model.amount = CurrencyUtil.addBigDecimal(itemSkuModel.amount, model.amount);
                        }


                    }
                }
                // For pages after the first, a full page means more may follow and a short page
                // ends loading more.
                if (requestModel.PageIndex > 1) {
                    if (list.size() == requestModel.PageSize) {
                        mAdapter.loadMoreComplete();
                    } else {
                        mAdapter.loadMoreEnd();
                    }
                }
                // Page 1 replaces all data and stops the refresh spinner; later pages are
                // appended.
                if (requestModel.PageIndex == 1) {
                    mAdapter.setNewData(list);
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.addData(list);
                    mAdapter.loadMoreComplete();
                }
                // Fewer rows than PageSize marks the end on any page, for example PageSize 20 with
                // 7 rows stops further load-more.
                if (list.size() < requestModel.PageSize) {
                    mAdapter.loadMoreEnd();
                }
                // Expands every group so each order's child rows are shown.
                mAdapter.expandAll();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                // On page 1 only the spinner is stopped and the existing list is kept.
                if (requestModel.PageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    requestModel.PageIndex--;
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Passes the current model so the filter screen starts from the active criteria; request code
     * 10.
     */
    public void enterFiliterActivity() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), OrderSearchFiltrateActivity.class);
            intent.putExtra("OrderListRequestModel", requestModel);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Opens the batch print screen without passing the current filter or selection.
     */
    public void printList() {
        Intent intent=new Intent(getActivity(),LotsPrintSaleOrderActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, from the filter or the detail screen, reloads from page 1 and adopts the
        // returned "model" extra only when it is present.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                OrderListRequestModel model = (OrderListRequestModel) data.getSerializableExtra("model");
                if (model != null) {
                    requestModel = model;
                }
            }

            requestModel.PageIndex = 1;
            getOrderList();
        } else if (requestCode == 11 && resultCode == 9) {
            if (getActivity() instanceof OrderListActivity) {
                getActivity().finish();
            }
        }
    }
}
