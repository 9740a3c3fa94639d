/*
 * Shows distributors fetched from the server in a list that the user can narrow by level, by
 * enabled status and by search text. getDrpList stores the full server list in allDrpList, and
 * doSearch rebuilds the adapter contents from it using the drawer selections saved by the commit
 * and reset buttons plus the current search text. Row buttons open the edit, money-management or
 * web statement screens, and the add button opens a detail screen. All of these are started for a
 * result, and an OK result reloads the list from the server.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.DrpDetialActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.DrpEditActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.MoneyManageActivity;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.ClientListAdapter;
import com.tortarel.JustErp.app.stallssync.model.DistributorModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientListActivity extends MainBaseActivity implements View.OnClickListener{
    private RecyclerView mRecyclerView;
    private ClientListAdapter mAdapter;
    private EditText searchEdit;

    private DrawerLayout drawerLayout;
    private RadioGroup levelGroup;
    private RadioGroup statuGroup;
    private ImageView menuImg;
    /**
     * An empty string means no level filter; otherwise it holds "1" to "5", which commit sets from
     * the checked level button's position.
     */
    private String selectedLevel = "";
    /**
     * An empty string means no status filter; otherwise it holds one of the two status labels that
     * doSearch derives for each model.
     */
    private String selecedStatu="";

    /**
     * The unfiltered list from the last successful load. doSearch always filters from this list
     * and never from the adapter's current data, so filters and search can be loosened again.
     */
    private  ArrayList<DistributorModel> allDrpList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_list);
        initView();
        initListener();
        // The first load runs as soon as the views and listeners exist, because its callback
        // writes to mAdapter and reads searchEdit.
        getDrpList();
    }

    private void initView() {
        initTitleLayout("分销商管理");
        isShowInputBtn=false;
        mAdapter = new ClientListAdapter(this);

        // The footer is added before the adapter is bound, so the list ends with the footer_room
        // layout after its rows.
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);

        searchEdit = (EditText) findViewById(R.id.ed_search);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuImg = (ImageView) findViewById(R.id.iv_menu);
        levelGroup = (RadioGroup) findViewById(R.id.group_level);
        statuGroup = (RadioGroup) findViewById(R.id.group_statu);
    }

    private void initListener() {
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        menuImg.setOnClickListener(this);

        // Each text change reruns the whole filter, so the search text is applied on top of the
        // level and status selections and does not replace them.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                doSearch();
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_edit) {
                    Intent intent = new Intent(ClientListActivity.this, DrpEditActivity.class);
                    // The row's whole model is passed as a Serializable extra, and the edit screen
                    // receives a copy of it. Changes only show here after an OK result triggers a
                    // reload.
                    intent.putExtra("drpModel", (Serializable) mAdapter.getData().get(position));
                    startActivityForResult(intent,10);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

                } else if (view.getId() == R.id.btn_money_manage) {
                    Intent intent = new Intent(ClientListActivity.this, MoneyManageActivity.class);
                    intent.putExtra("id",mAdapter.getData().get(position).id);
                    startActivityForResult(intent,10);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }else if(view.getId()==R.id.btn_liushui){
                    // The statement page is addressed by the row's id appended as the drp_co_id
                    // query parameter under the configured root URL.
                    String url = MapiConfig.URL_ROOT + "/mobile/h5/pos/storefront/report/salelist.aspx" + "?drp_co_id=" + mAdapter.getData().get(position).id;
                    Class<?> mClass = null;
                    try {
                        // The web view activity is looked up by class name at run time. If that
                        // class is not in the build, nothing opens and only a stack trace is
                        // printed.
                        mClass = Class.forName("com.tortarel.JustErp.app.webinfo.JstWebViewActivity");
                        Intent intent = new Intent();
                        intent.setClass(ClientListActivity.this, mClass);
                        intent.putExtra("url",url);
                        intent.putExtra("title","往来流水");
                        startActivityForResult(intent,10);
                        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }
    /**
     * Does nothing while no list has been loaded or the loaded list is empty, so the adapter keeps
     * what it last showed.
     */
    private void doSearch(){
        if(allDrpList!=null && allDrpList.size() > 0){
            ArrayList<DistributorModel> cacheModels = new ArrayList<>();
            ArrayList<DistributorModel> searchModels = new ArrayList<>();
            for(DistributorModel drpModel : allDrpList){
                // Derives each model's display status: "Confirmed" maps to the enabled label and
                // any other value maps to the not-enabled label. The stored status filter is
                // compared against this label.
                drpModel.statusStr = drpModel.status.equals("Confirmed") ? "已启用" : "未启用";
                if(drpModel.statusStr!=null && (selecedStatu.equals("") || drpModel.statusStr.equalsIgnoreCase(selecedStatu))){
                    // Levels are compared as text, so selectedLevel "2" keeps only models whose
                    // level is "2". A model with a null level is dropped even when no level is
                    // selected.
                    if(drpModel.level!=null && (selectedLevel.equals("") || drpModel.level.equalsIgnoreCase(selectedLevel))){
                        cacheModels.add(drpModel);
                    }
                }
            }
            // The text match is case-sensitive and checks name, id and remark. For example, with
            // key "A1", a model whose id is "A12" passes even if its name and remark do not match.
            String key = searchEdit.getText().toString();
            if(!StringUtil.isEmpty(key)){
                for(DistributorModel distributorModel : cacheModels){
                if( (distributorModel.name!=null && distributorModel.name.contains(key)) ||
                    (distributorModel.id!=null && distributorModel.id.contains(key)) ||
                    (distributorModel.remark!=null && distributorModel.remark.contains(key))){
                        searchModels.add(distributorModel);
                    }
                }
               mAdapter.setNewData(searchModels);
            }else{
                mAdapter.setNewData(cacheModels);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Every screen opened from here uses request code 10. onActivityResult ignores the code,
        // so an OK result from any of them reloads the list.
        if (id == R.id.btn_add) {
            Intent intent = new Intent(this, DrpDetialActivity.class);
            startActivityForResult(intent,10);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (id == R.id.iv_menu) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else if (id == R.id.btn_reset) {
            levelGroup.clearCheck();
            statuGroup.clearCheck();
            drawerLayout.closeDrawers();
            selectedLevel = "";
            selecedStatu = "";
            // The menu icon's selected state marks whether a filter was committed. Reset clears it
            // and commit sets it, even when no button is checked.
            menuImg.setSelected(false);
            doSearch();
        } else if (id == R.id.btn_commit) {
            //筛选
            for (int i = 0; i < 5; i++) {
                RadioButton btn = (RadioButton) levelGroup.getChildAt(i);
                if (btn.isChecked()) {
                    selectedLevel = (i + 1) + "";
                    break;
                }
            }

            // Index 0 selects the enabled label and index 1 the not-enabled label. If neither is
            // checked, the previous status filter stays in effect.
            for (int i = 0; i < 2; i++) {
                RadioButton btn = (RadioButton) statuGroup.getChildAt(i);
                if (btn.isChecked()) {
                    if(i==0){
                        selecedStatu="已启用";
                    }else{
                        selecedStatu = "未启用";
                    }
                    break;
                }
            }
            drawerLayout.closeDrawers();
            doSearch();
            menuImg.setSelected(true);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result triggers a reload. A cancelled screen leaves the current list and
        // filters as they are.
        if(resultCode==Activity.RESULT_OK){
            getDrpList();
        }
    }

    private void getDrpList(){
        // Posts the DrpList request. The callback delivers the parsed list or an error code and
        // message.
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "DrpList",
                new RequestCallBack<ArrayList<DistributorModel>>() {
                    @Override
                    public void onSuccess(ArrayList<DistributorModel> distributorListModel, String msg) {
                        if (distributorListModel != null) {
                            // The full list replaces the adapter contents, then active filters and
                            // search text are reapplied to it. A null result leaves
                            // the previous list in place.
                            allDrpList=distributorListModel;
                            // The full list is shown first because doSearch returns early on an
                            // empty list, so an empty result still clears the rows.
                            mAdapter.setNewData(distributorListModel);
                            doSearch();
                        }
                    }
                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed load only shows an error dialog. allDrpList and the rows
                        // already shown stay unchanged.
                        DialogJst.showError(ClientListActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }
}
