/*
 * Shows the distributor list and filters it on the device. getDrpList fetches all distributors
 * with "DrpList" into allDrpList and the adapter. doSearch rebuilds the shown list from
 * allDrpList, using the level and status chosen in the right-hand drawer and the text in the
 * search box. Row buttons open the edit screen, the funds screen or a web page of transactions,
 * all with request code 10. When any of them finishes with RESULT_OK, onActivityResult reloads the
 * list and the active filters are applied again.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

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
import com.tortarel.JustErp.app.stallssync.adpter.DrpListAdapter;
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

/**
 * 分销商管理
 */

public class DrpListActivity extends MainBaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private DrpListAdapter mAdapter;
    private EditText searchEdit;
    private DrawerLayout drawerLayout;
    private ImageView menuImg;
    private RadioGroup levelGroup,statuGroup;
    /**
     * Level filter as a string from "1" to "5", or empty for no level filter. It is set by the
     * drawer's commit button.
     */
    private String selectedLevel="";
    /**
     * Status filter holding one of the two display labels that doSearch writes into statusStr, or
     * empty for no status filter.
     */
    private String selecedStatu="";
    /**
     * Full server result. doSearch always filters from this list, never from what the adapter
     * currently shows.
     */
    private ArrayList<DistributorModel> allDrpList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_list);
        initView();
        initListener();
        getDrpList();
    }

    private void initView(){
        initTitleLayout("分销商管理");
        isShowInputBtn=false;
        mAdapter = new DrpListAdapter(this);
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        mRecyclerView=findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        searchEdit=findViewById(R.id.ed_search);
        drawerLayout=findViewById(R.id.drawer_layout);
        menuImg=findViewById(R.id.iv_menu);
        levelGroup=findViewById(R.id.group_level);
        statuGroup=findViewById(R.id.group_statu);
    }

    private void initListener() {
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        menuImg.setOnClickListener(this);
        // Each text change reruns the filter over the cached list and sends no request.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50,50){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                doSearch();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId()==R.id.btn_edit){
                    Intent intent=new Intent(DrpListActivity.this,DrpEditActivity.class);
                    // The model itself is passed, so DistributorModel must stay Serializable for
                    // DrpEditActivity to read it back.
                    intent.putExtra("drpModel", (Serializable) mAdapter.getData().get(position));
                    startActivityForResult(intent,10);
                    overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
                }else if(view.getId()==R.id.btn_money_manage){
                    Intent intent=new Intent(DrpListActivity.this,MoneyManageActivity.class);
                    // Only the distributor id is passed, and MoneyManageActivity loads the amounts
                    // itself.
                    intent.putExtra("id", mAdapter.getData().get(position).id);
                    startActivityForResult(intent,10);
                    overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
                }else if(view.getId()==R.id.btn_liushui){
                    // The page is addressed by the server root plus the distributor id as the
                    // drp_co_id query value.
                    String url = MapiConfig.URL_ROOT+"/mobile/h5/pos/storefront/report/salelist.aspx?drp_co_id="+mAdapter.getData().get(position).id;
                    try {
                        Intent intent=new Intent();
                        // The web screen is looked up by class name at run time. If that class is
                        // not present, the exception is only printed and nothing opens.
                        intent.setClass(DrpListActivity.this,Class.forName("com.tortarel.JustErp.app.webinfo.JstWebViewActivity"));
                        intent.putExtra("url", url);
                        intent.putExtra("title", "往来流水");
                        startActivityForResult(intent,10);
                        overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void doSearch(){
        // With no cached list, or an empty one, the adapter is left as it is.
        if(allDrpList!=null&&allDrpList.size()>0){
            ArrayList<DistributorModel> cacheModels=new ArrayList<>();
            ArrayList<DistributorModel> testModels=new ArrayList<>();
            for (DistributorModel drpModel : allDrpList) {
                // statusStr is recomputed from status on every pass, so it always holds one of the
                // labels the drawer filter stores. Any status other than "Confirmed" counts as not
                // enabled.
                drpModel.statusStr=drpModel.status.equals("Confirmed")?"已启用":"未启用";
                // A model passes when each filter is empty or matches ignoring case, and a null
                // level excludes the model even with no level filter. For example, level filter
                // "2" with the enabled label keeps a model whose level is "2" and whose status is
                // "Confirmed".
                if (drpModel.statusStr!=null&&(selecedStatu.equals("")||drpModel.statusStr.equalsIgnoreCase(selecedStatu))&&
                        drpModel.level!=null&&(selectedLevel.equals("")||drpModel.level.equalsIgnoreCase(selectedLevel))) {
                    cacheModels.add(drpModel);
                }
            }
            String key = searchEdit.getText().toString();
            if (StringUtil.isEmpty(key)) {
                mAdapter.setNewData(cacheModels);
            } else {
                ArrayList<DistributorModel> searchModels = new ArrayList<>();

                // Text search is a case-sensitive substring match on name, id or remark. Because
                // && binds tighter than ||, each null check guards only its own field. For
                // example, key "A1" keeps a model named "Shop A1" whatever its remark is.
                for (DistributorModel drpModel : cacheModels) {
                    if (drpModel.name != null && drpModel.name.contains(key) ||
                            drpModel.id != null && drpModel.id.contains(key)||
                                    drpModel.remark!=null&& drpModel.remark.contains(key)) {
                        searchModels.add(drpModel);
                    }
                }

                mAdapter.setNewData(searchModels);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_add) {
            Intent intent=new Intent(this,DrpDetialActivity.class);
            startActivityForResult(intent,10);
            overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
        } else if (id == R.id.iv_menu) {
            // The filter drawer slides in from the right edge.
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else if (id == R.id.btn_reset) {
            // Reset clears both radio groups and both filter strings before refiltering, so only
            // the search text still applies.
            levelGroup.clearCheck();
            statuGroup.clearCheck();
            drawerLayout.closeDrawers();
            selectedLevel="";
            selecedStatu="";
            // The menu icon's selected state marks whether a drawer filter has been committed.
            menuImg.setSelected(false);
            doSearch();
        } else if (id == R.id.btn_commit) {
            // Index i maps to level i+1. Only a checked button overwrites the filter, so with
            // nothing checked the previous selectedLevel stays in force.
            for (int i = 0; i < 5; i++) {
                RadioButton btn= (RadioButton)levelGroup.getChildAt(i);
                if(btn.isChecked()){
                    selectedLevel=i+1+"";
                    break;
                }
            }
            for (int i = 0; i < 2; i++) {
                RadioButton btn= (RadioButton)statuGroup.getChildAt(i);
                if(btn.isChecked()){
                    // Button 0 stands for the enabled label and button 1 for the not-enabled
                    // label, the same strings doSearch writes.
                    if(i==0){
                        selecedStatu="已启用";
                    }else{
                        selecedStatu="未启用";
                    }
                    break;
                }
            }
            drawerLayout.closeDrawers();
            doSearch();
            // The icon is marked as filtered even when no button was checked.
            menuImg.setSelected(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, and all three screens opened here use 10.
        if(resultCode==RESULT_OK){
            getDrpList();
        }
    }

    private void getDrpList(){
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "DrpList", new RequestCallBack<ArrayList<DistributorModel>>() {
            @Override
            public void onSuccess(ArrayList<DistributorModel> distributorListModel, String msg) {
                // A null result leaves the previous list and display unchanged.
                if(distributorListModel!=null){
                    allDrpList=distributorListModel;
                    // The full list is shown first and then narrowed only when a level, status or
                    // search text is active, so the filters survive a reload.
                    mAdapter.setNewData(distributorListModel);
                    if(!selectedLevel.equals("")||!selecedStatu.equals("")||!StringUtil.isEmpty(searchEdit.getText().toString())){
                        doSearch();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(DrpListActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

}
