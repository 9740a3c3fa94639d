/*
 * Shows a supplier picker that fetches the confirmed supplier list from the server, keeps it in
 * allSupplierList and filters it locally by name as the user types or presses search. Tapping a
 * row hands the chosen SupplierModel back to the caller under "supplierModel" and closes the
 * screen. A long press or the title-bar button opens SupplierSaveActivity with request code 100,
 * and an OK result from it clears the search and reloads. The request carries only a status and a
 * type; pageIndex decides whether a reply replaces the shown data (page 1) or is appended to it,
 * and how loadSuccess and loadFail update the refresh and load-more state.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.SuplierListAdapter;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SupplierListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Page 1 means the reply replaces the shown rows and only the refresh spinner is stopped; any
     * higher value means the reply is appended and the load-more footer is updated.
     */
    private int pageIndex = 1;
    /**
     * A reply shorter than this ends load-more in loadSuccess, and onLoadMoreRequested uses it to
     * skip fetching when page 1 was short.
     */
    private int pageSize = 60;//一页60条
    private SupplierModel selectedSupplierModel;//选中的供应商
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private SuplierListAdapter mAdapter;
    /**
     * Replaced as a whole by each successful fetch; doSearch always filters from this list, so
     * clearing the search shows every fetched supplier again.
     */
    private List<SupplierModel> allSupplierList = new ArrayList<>();//全部供应商列表
    private EditText searchEdit;
    private String type = "in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_list2);
        // Overwrites the "in" default, and becomes null when the starting intent has no "type"
        // extra.
        type = this.getIntent().getStringExtra("type");
        init();
        // pageIndex is still 1 here, so the first reply goes through doSearch rather than being
        // appended.
        getSuppliers();
    }

    private void init() {
        initTitleLayout("选择供应商");

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mRefreshLayout.setColorSchemeResources(R.color.blue);
        mRefreshLayout.setOnRefreshListener(this);


        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SuplierListAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, which may be a filtered list,
                // so the returned supplier is the row the user saw.
                selectedSupplierModel = (SupplierModel) mAdapter.getItem(position);
                //跳转回上一页
                Intent intent = new Intent();
                // putExtra only accepts this object because SupplierModel is Serializable or
                // Parcelable.
                intent.putExtra("supplierModel", selectedSupplierModel);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        //长按查看供应商
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // add=false opens the existing supplier by its id for viewing and editing.
                editSupplier(false, ((SupplierModel) mAdapter.getItem(position)).id);
                return true;
            }
        });
        //新增供应商
        findViewById(R.id.top_right_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null id together with add=true makes the next screen a blank form.
                editSupplier(true, null);
            }
        });
        //搜索功能
        searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A non-null event is a key press: it searches only on ACTION_UP so one press
                // searches once, not on both down and up. A null event is an IME action, and only
                // Done or Search trigger a search.
                if (event != null) {
                    int keycode = event.getKeyCode();
                    if (keycode == KeyEvent.KEYCODE_ENTER || keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == EditorInfo.IME_ACTION_DONE) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            doSearch(searchEdit.getText().toString());
                        }
                    }
                } else if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(searchEdit.getText().toString());
                }
                // Returning true consumes every action, so the TextView's default handling of it
                // does not run.
                return true;
            }
        });
        searchEdit.addTextChangedListener(new FloatTextWatcher(50,50) {
            @Override
            public void afterTextChanged(Editable paramEditable) {
                super.afterTextChanged(paramEditable);
                // Every text change refilters through doSearch, so typing filters without pressing
                // Enter.
                doSearch(searchEdit.getText().toString());
            }
        });
    }
    //新增或查看供应商，返回后刷新
    private void editSupplier(boolean add, String id) {
        // Request code 100 must match the check in onActivityResult for the list to refresh
        // afterwards.
        Intent intent = new Intent(this, SupplierSaveActivity.class);
        intent.putExtra("add", add);
        intent.putExtra("id", id);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    //搜索
    private void doSearch(String key) {
        // An empty key shows the whole list; otherwise names are matched by case-sensitive
        // substring, e.g. key "五金" keeps "东方五金" and drops "东方建材".
        if (allSupplierList != null) {
            if (StringUtil.isEmpty(key)) {
                mAdapter.setNewData(allSupplierList);
            } else {
                List<SupplierModel> list = new ArrayList<>();
                for (SupplierModel supplierModel : allSupplierList) {
                    if (supplierModel.name.contains(key)) {
                        list.add(supplierModel);
                    }
                }
                mAdapter.setNewData(list);

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            // Clearing the search first means the refetched page-1 reply, which goes through
            // doSearch with the current text, is shown unfiltered.
            searchEdit.setText("");
            onRefresh();//刷新一下
        }
    }

    private void getSuppliers() {
        getSupplyer();
    }

    //供应商列表
    private void getSupplyer() {

        List<Object> parmList = new ArrayList<Object>();
        JSONObject jsonObject = new JSONObject();
        // The server receives a single parameter, the JSON string
        // {"status":"Confirmed","type":"supplier"}.
        jsonObject.put("status", "Confirmed");
        jsonObject.put("type", "supplier");
        parmList.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "CustomerList", parmList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String message) {
                JSONObject supplirResultObj = JSON.parseObject(data);
                // Without a "supplier" key nothing is updated, and loadFail runs.
                if (supplirResultObj != null && supplirResultObj.containsKey("supplier")) {
                    allSupplierList = JSON.parseArray(supplirResultObj.getString("supplier"), SupplierModel.class);
                    for (SupplierModel supplierModel : allSupplierList) {
                        // Copies each id into supplier_id, so a caller reading supplier_id on the
                        // returned model gets the same value as id.
                        supplierModel.supplier_id = supplierModel.id;
                    }
                    if (pageIndex == 1) {
                        doSearch(searchEdit.getText().toString());//第一页要刷新旧数据
                    } else {
                        mAdapter.addData(allSupplierList);//加载更多。拼接新数据
                    }
                    // The size of the whole reply decides the load-more state: with pageSize 60, a
                    // reply of 30 calls loadMoreEnd, and a reply of 60 calls loadMoreComplete.
                    loadSuccess(mRefreshLayout, mAdapter, pageIndex, pageSize, (ArrayList) allSupplierList);
                } else {
                    loadFail(mRefreshLayout, mAdapter, pageIndex);
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                loadFail(mRefreshLayout, mAdapter, pageIndex);
            }
        });
    }


    @Override
    public void onRefresh() {
        pageIndex = 1;
        getSuppliers();
    }

    @Override
    public void onLoadMoreRequested() {
        // The first load-more always fetches, because pageIndex is still 1. At page 2, if fewer
        // than pageSize rows are shown (e.g. 40 < 60), it resets to page 1 and returns without a
        // request.
        if (pageIndex == 2) {
            List<SupplierModel> list = mAdapter.getData();
            if (list.size() < pageSize) {
                pageIndex = 1;
                return;
            }
        }
        pageIndex++;
        getSuppliers();
    }


    /**
     * 数据加载成功
     *
     * @param activityMessage 数据对象
     */
    public void loadSuccess(SwipeRefreshLayout swipeRefreshLayout, BaseQuickAdapter adapter, int pageIndex, int pageSize, ArrayList activityMessage) {
        // A null list is treated as empty, so the size check below reads it as a short page.
        if (activityMessage == null)
            activityMessage = new ArrayList<>();
        if (pageIndex == 1) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            if (pageIndex > 1 && adapter != null) {
                if (activityMessage.size() < pageSize) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        }

    }


    /**
     * 数据加载失败
     */
    public void loadFail(SwipeRefreshLayout swipeRefreshLayout, BaseQuickAdapter adapter, int pageIndex) {
        // On page 1 only the refresh spinner is stopped; on later pages the load-more footer is
        // put into its failed state.
        if (pageIndex == 1) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            if (adapter != null) {
                adapter.loadMoreFail();
            }
        }
    }
}
