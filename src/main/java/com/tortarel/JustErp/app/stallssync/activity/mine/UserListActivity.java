/*
 * Lists employees from the GetUsers call in a pull-to-refresh RecyclerView and opens screens to
 * edit or add them. Tapping a row opens UserSetActivity with that row's model, and the add button
 * opens UserDetialActivity with no model, which means a new user. Either screen returning
 * RESULT_OK reloads the list. While binding each row, the adapter parses the row's roles JSON into
 * roleArray and picks one role label.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.UserModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;

public class UserListActivity extends MainBaseActivity {
    private RecyclerView mRecyclerView;
    private UserListAdapter mAdapter;
    SmartRefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        mAdapter = new UserListAdapter(this);
        // The footer view sits outside the adapter's data, so the data positions used in the row
        // click handler are unaffected.
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room,null));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        getUserList();
        isShowInputBtn=false;
        initTitleLayout("员工管理");
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(UserListActivity.this,UserSetActivity.class);
                // The model is passed as a Serializable extra under "userModel", the same key
                // UserDetialActivity reads.
                intent.putExtra("userModel",(Serializable) mAdapter.getData().get(position));
                startActivityForResult(intent,10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(UserListActivity.this,UserDetialActivity.class);
                startActivityForResult(intent,10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getUserList();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload; cancelling the add or edit screen leaves the list as
        // it is.
        if (resultCode==RESULT_OK){
            getUserList();
        }

    }

    private void getUserList() {
        JustRequestUtil.post(this,"/app/storefront/user/user.aspx","GetUsers", new RequestCallBack<ArrayList<UserModel>>() {
            @Override
            public void onSuccess(ArrayList<UserModel> data, String msg) {
                // setNewData replaces the whole list. finishRefresh runs on both success and
                // failure so the pull-to-refresh indicator stops.
                mAdapter.setNewData(data);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(UserListActivity.this,msg, ErrorInfoUtil.LEVEL_ERROR);
                refreshLayout.finishRefresh();
            }
        });
    }

    class UserListAdapter extends BaseQuickAdapter<UserModel, BaseViewHolder> {

        public UserListAdapter(Context context) {
            super(R.layout.item_user_common);
        }

        @Override
        protected void convert(BaseViewHolder helper, UserModel item) {
            helper.setText(R.id.tv_name, item.name);
            // Each bind overwrites roleArray with the parsed roles string. A null result falls
            // through to the "other" label.
            item.roleArray = (ArrayList<String>) JSONArray.parseArray(item.roles,String.class);
            if (item.roleArray != null) {
                // Codes are checked in a fixed order, "11" then "12" then "13", so the first match
                // wins. For example, roles "[\"13\",\"12\"]" shows the "12" label.
                if (item.roleArray.contains("11")) {
                    helper.setText(R.id.tv_roles, "管理员");
                } else if (item.roleArray.contains("12")) {
                    helper.setText(R.id.tv_roles, "维护员");
                } else if (item.roleArray.contains("13")) {
                    helper.setText(R.id.tv_roles, "开单员");
                }else {
                    helper.setText(R.id.tv_roles, "其他");
                }
            }else {
                helper.setText(R.id.tv_roles, "其他");
            }

            // Makes layout_content report to the item child click listener set in onCreate.
            helper.addOnClickListener(R.id.layout_content);
        }
    }
}
