/*
 * Lists the account's customers and suppliers, fetched from the server in one request, and lets
 * the user narrow them with a side drawer of checkboxes and a search box. getDrpList loads every
 * partner array into allDrpList and tags each entry as "drp" or "supplier". setFiliterData turns
 * the drawer's checkboxes into comma-joined filter strings. doSearch applies those strings and the
 * search text to allDrpList and hands the result to the adapter. Taps on a row or its money labels
 * open other screens with request code 10, and coming back from them reloads the list.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.ClientListAdapter;
import com.tortarel.JustErp.app.stallssync.model.DistributorModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClientManageActivity extends MainBaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    private RecyclerView mRecyclerView;
    private ClientListAdapter mAdapter;
    /**
     * Full unfiltered result of the last successful load; every filter and search pass starts from
     * it, and it is cleared at the start of each successful reload.
     */
    private ArrayList<DistributorModel> allDrpList = new ArrayList<>();
    private View filterCommitBtn;
    private ImageView iv_add_client;
    private ImageView iv_select;
    /**
     * Filter strings built by setFiliterData hold each checked option's value followed by a comma,
     * e.g. levels 1 and 3 give "1,3,". An empty string means no restriction on that field; the
     * same holds for the status and client strings.
     */
    private String selectedLevel = "";
    private String selecedStatu = "";
    private DrawerLayout drawerLayout;
    private String selecedClient = "";
    private TextView tv_cancel;
    /**
     * Holds the result of the last search with non-empty text; it is rebuilt on each such search.
     */
    private ArrayList<DistributorModel> searchModels;
    private boolean isEditBack = false;

    /**
     * Groups of drawer checkboxes: client type (two), level (five) and status (three), filled in
     * initView; doReset walks them to clear the drawer.
     */
    private List<CheckBox> checkBoxList = new ArrayList<>();
    private List<CheckBox> checkBoxLevelList = new ArrayList<>();
    private List<CheckBox> checkBoxStatusList = new ArrayList<>();

    private CheckBox cb_1;
    private CheckBox cb_2;
    private CheckBox cb_level_1;
    private CheckBox cb_level_2;
    private CheckBox cb_level_3;
    private CheckBox cb_level_4;
    private CheckBox cb_level_5;
    private CheckBox cb_status_0;
    private CheckBox cb_status_1;
    private CheckBox cb_status_2;
    private LinearLayout layout_level;
    private CheckBox enableCheckBox, unEnableCheckBox;
    SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_list);
        initView();
        initListener();
        getDrpList();
    }

    private void initView() {
        initTitleLayout("客户管理");
        isShowInputBtn = false;
        mAdapter = new ClientListAdapter(this);
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_room, null));
        layout_level = (LinearLayout) findViewById(R.id.layout_level);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.bindToRecyclerView(mRecyclerView);
        searchEdit = (EditText) findViewById(R.id.ed_search);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(mSimpleDrawerListener);
        iv_add_client = (ImageView) findViewById(R.id.iv_add_client);
        iv_add_client.setOnClickListener(this);
        iv_select = (ImageView) findViewById(R.id.iv_select);
        iv_select.setOnClickListener(this);
        cb_1 = (CheckBox) findViewById(R.id.cb_1);
        cb_2 = (CheckBox) findViewById(R.id.cb_2);
        cb_level_1 = (CheckBox) findViewById(R.id.cb_level_1);
        cb_level_2 = (CheckBox) findViewById(R.id.cb_level_2);
        cb_level_3 = (CheckBox) findViewById(R.id.cb_level_3);
        cb_level_4 = (CheckBox) findViewById(R.id.cb_level_4);
        cb_level_5 = (CheckBox) findViewById(R.id.cb_level_5);
        cb_status_0 = (CheckBox) findViewById(R.id.cb_status_0);
        cb_status_1 = (CheckBox) findViewById(R.id.cb_status_1);
        cb_status_2 = (CheckBox) findViewById(R.id.cb_status_2);
        checkBoxList.add(cb_1);
        checkBoxList.add(cb_2);
        checkBoxLevelList.add(cb_level_1);
        checkBoxLevelList.add(cb_level_2);
        checkBoxLevelList.add(cb_level_3);
        checkBoxLevelList.add(cb_level_4);
        checkBoxLevelList.add(cb_level_5);
        checkBoxStatusList.add(cb_status_0);
        checkBoxStatusList.add(cb_status_1);
        checkBoxStatusList.add(cb_status_2);
        enableCheckBox = (CheckBox) findViewById(R.id.cb_enable);
        unEnableCheckBox = (CheckBox) findViewById(R.id.cb_unenable);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        // Pull-to-refresh repeats the full server load, not just the local filter.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getDrpList();
            }
        });
        filterCommitBtn = findViewById(R.id.btn_commit);
    }

    private void initListener() {
        findViewById(R.id.btn_reset).setOnClickListener(this);
        filterCommitBtn.setOnClickListener(this);
        cb_1.setOnCheckedChangeListener(onClientTypeChangeListener);
        cb_2.setOnCheckedChangeListener(onClientTypeChangeListener);
        // For buyers the supplier type box cannot be toggled and the customer box is hidden; the
        // supplier layout of the drawer is applied here because no check change would trigger it.
        if (MainActivity.type == Type.BUYER) {
            cb_2.setClickable(false);
            cb_1.setVisibility(View.GONE);
            showSupplierFilter();
        }
        // Each edit of the search box reruns the whole filter, so the keyword and drawer filters
        // are always applied together.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                doSearch();
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ClientManageActivity.this, ClientDetailActivity.class);
                // The row's model is passed whole as a Serializable extra; request code 10 makes
                // the return reload the list in onActivityResult.
                intent.putExtra("clientModel", (Serializable) mAdapter.getData().get(position));
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The "owes me" label opens the money screen as a customer; any other child click
                // opens it as a supplier, adding the supplier company id and the unpaid amount,
                // which becomes "0" when empty.
                if (view.getId() == R.id.tv_qian_wo) { // 欠我
                    Intent intent = new Intent(ClientManageActivity.this, ClientMoneyManageActivity.class);
                    intent.putExtra("id", mAdapter.getData().get(position).id);
                    intent.putExtra("name", mAdapter.getData().get(position).name);
                    intent.putExtra("type", "drp");
                    startActivityForResult(intent, 10);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else {
                    Intent intent = new Intent(ClientManageActivity.this, ClientMoneyManageActivity.class);
                    intent.putExtra("id", mAdapter.getData().get(position).id);
                    intent.putExtra("supplier_co_id", mAdapter.getData().get(position).supplier_co_id);
                    intent.putExtra("name", mAdapter.getData().get(position).name);
                    intent.putExtra("unpay", StringUtil.isEmpty(mAdapter.getData().get(position).unpay) ? "0" : mAdapter.getData().get(position).unpay);
                    intent.putExtra("type", "supplier");
                    startActivityForResult(intent, 10);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            }
        });
    }

    /**
     * Recomputes the visible list from allDrpList in two stages: the drawer filters, then the
     * keyword. With nothing loaded it returns and leaves the adapter as it is.
     */
    private void doSearch() {
        if (allDrpList == null || allDrpList.size() <= 0) {
            return;
        }
        ArrayList<DistributorModel> cacheModels = new ArrayList<>();
        for (DistributorModel drpModel : allDrpList) {
            // Maps the server status to the label used by the status checkboxes and stores it on
            // the model. An exact "Confirmed" or a case-insensitive "True" becomes effective,
            // "WaitConfirm" becomes pending, and anything else becomes void.
            if (drpModel.status.equals("Confirmed") || drpModel.status.equalsIgnoreCase("True")) {
                drpModel.statusStr = "生效";
            } else if (drpModel.status.equalsIgnoreCase("WaitConfirm")) {
                drpModel.statusStr = "待审核";
            } else
                drpModel.statusStr = "作废";

            // Enabled filter string is "true", "false", "truefalse" when both boxes are checked,
            // or empty when neither is checked, which lets every entry through.
            String enableStr = "";
            if (enableCheckBox.isChecked()) {
                enableStr += "true";
            }
            if (unEnableCheckBox.isChecked()) {
                enableStr += "false";
            }

            // An entry passes when each field is non-null and its filter string is empty or
            // contains the entry's value. For example, selectedLevel "1,3," passes level "3" and
            // rejects level "2". enabled is lowercased, so "True" matches "true".
            if (drpModel.statusStr != null && (selecedStatu.equals("") || selecedStatu.contains(drpModel.statusStr) || StringUtil.isEmpty(drpModel.status)) &&
                    drpModel.level != null && (selectedLevel.equals("") || selectedLevel.contains(drpModel.level)) &&
                    drpModel.type != null && (selecedClient.equals("") || selecedClient.contains(drpModel.type)) &&
                    drpModel.enabled != null && (enableStr.equals("") || enableStr.contains(drpModel.enabled.toLowerCase()))) {
                cacheModels.add(drpModel);
            }
        }
        // Keyword matching is a case-sensitive substring test on name, id or remark; an empty box
        // shows the whole filtered list.
        String key = searchEdit.getText().toString();
        if (StringUtil.isEmpty(key)) {
            mAdapter.setNewData(cacheModels);
        } else {
            searchModels = new ArrayList<>();
            for (DistributorModel drpModel : cacheModels) {
                if ((drpModel.name != null && drpModel.name.contains(key)) || (drpModel.id != null && drpModel.id.contains(key)) || (drpModel.remark != null && drpModel.remark.contains(key))) {
                    searchModels.add(drpModel);
                }
            }
            mAdapter.setNewData(searchModels);
        }
    }

    /**
     * Restores the drawer defaults: no type or level, status effective only, and enabled only. It
     * sets checkboxes only; the filter strings are rebuilt when the commit handler runs
     * setFiliterData.
     */
    private void doReset() {
        selectedLevel = "";
        selecedStatu = "";
        checkBoxList.get(0).setChecked(false);
        checkBoxList.get(1).setChecked(false);
        for (CheckBox checkBox : checkBoxLevelList) {
            checkBox.setChecked(false);
        }
        cb_status_0.setChecked(false);
        cb_status_1.setChecked(true);
        cb_status_2.setChecked(false);
        enableCheckBox.setChecked(true);
        unEnableCheckBox.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_add_client) {
            Intent intent = new Intent(this, ClientDetailActivity.class);
            intent.putExtra("add", true);
            startActivityForResult(intent, 10);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (id == R.id.iv_select) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else if (id == R.id.btn_reset) {
            // Reset closes the drawer, restores the defaults and then fires the commit handler, so
            // the default filters take effect at once.
            drawerLayout.closeDrawers();
            doReset();
            filterCommitBtn.callOnClick();
        } else if (id == R.id.btn_commit) {
            // Filter strings must be rebuilt from the checkboxes before doSearch reads them.
            setFiliterData();
            drawerLayout.closeDrawers();
            doSearch();
        } else if (id == R.id.tv_cancel) {
            // Clearing the text triggers the search watcher, which reruns doSearch without a
            // keyword.
            searchEdit.setText("");
        }

    }

    /**
     * Rebuilds the three filter strings from scratch on each call, so unchecked boxes drop out.
     * With both type boxes checked, the client string is "drp,supplier,"; checking the pending and
     * void boxes adds both labels, each followed by a comma.
     */
    private void setFiliterData() {
        selecedClient = "";
        selectedLevel = "";
        selecedStatu = "";

        if (cb_1.isChecked()) {
            selecedClient = "drp,";
        }
        // When the supplier box is checked, the level section stays visible only if the customer
        // box is checked too; with the supplier box unchecked, its visibility is left as it was.
        if (cb_2.isChecked()) {
            selecedClient += "supplier,";
            if (cb_1.isChecked()) {
                layout_level.setVisibility(View.VISIBLE);
            } else {
                layout_level.setVisibility(View.GONE);
            }
        }
        if (cb_level_1.isChecked()) {
            selectedLevel += "1,";
        }
        if (cb_level_2.isChecked()) {
            selectedLevel += "2,";
        }
        if (cb_level_3.isChecked()) {
            selectedLevel += "3,";
        }
        if (cb_level_4.isChecked()) {
            selectedLevel += "4,";
        }
        if (cb_level_5.isChecked()) {
            selectedLevel += "5,";
        }
        if (cb_status_0.isChecked()) {
            selecedStatu += "待审核,";
        }
        if (cb_status_1.isChecked()) {
            selecedStatu += "生效,";
        }
        if (cb_status_2.isChecked()) {
            selecedStatu += "作废,";
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            isEditBack = true;
            getDrpList();
        }
        if (requestCode == 10) {
            getDrpList();
        }
    }

    /**
     * Requests the partner lists from the server's CustomerList method. The filter object asks for
     * every status. Suppliers ask for the partner_a and supplier arrays, and every other role asks
     * for partner_b. The JSON is sent as a string inside a one-element parameter list.
     */
    private void getDrpList() {
        List<Object> list = new ArrayList<>();
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("status", "");
        if (MainActivity.type == Type.SUPPLIER) {
            json.put("type", "partner_a,supplier");
        } else {
            json.put("type", "partner_b");
        }
        list.add(json.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "CustomerList", list, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String result, String msg) {
                // Clearing first makes a reload replace the earlier data instead of appending to
                // it.
                allDrpList.clear();
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
                List<DistributorModel> unCanceldList = new ArrayList<>();
                if (json != null) {
                    if (json.containsKey("partner_a")) {
                        List<DistributorModel> partnerA = JSON.parseArray(json.getString("partner_a"), DistributorModel.class);
                        // partner_a entries are tagged as customers ("drp"), matching the value
                        // setFiliterData writes into the client filter.
                        for (DistributorModel distributorModel : partnerA) {
                            distributorModel.type = "drp";
                            if (distributorModel.status.equalsIgnoreCase("Confirmed") && distributorModel.enabled.equalsIgnoreCase("true")) {
                                unCanceldList.add(distributorModel);
                            }
                        }
                        allDrpList.addAll(partnerA);
                    }
                    if (json.containsKey("partner_b")) {
                        List<DistributorModel> partnerB = JSON.parseArray(json.getString("partner_b"), DistributorModel.class);
                        for (DistributorModel distributorModel : partnerB) {
                            distributorModel.type = "supplier";
                            // partner_b entries are tagged as suppliers, and their own id is
                            // copied to supplier_co_id, which the supplier money screen receives.
                            distributorModel.supplier_co_id = distributorModel.id;
                            if (distributorModel.status.equalsIgnoreCase("Confirmed") && distributorModel.enabled.equalsIgnoreCase("true")) {
                                unCanceldList.add(distributorModel);
                            }
                        }
                        allDrpList.addAll(partnerB);
                    }
                    if (json.containsKey("supplier")) {
                        List<DistributorModel> supplier = JSON.parseArray(json.getString("supplier"), DistributorModel.class);
                        for (DistributorModel distributorModel : supplier) {
                            distributorModel.type = "supplier";
                            // Entries from the supplier array are picked for the first list by
                            // their enabled flag alone, without a status check.
                            if (distributorModel.enabled.equalsIgnoreCase("true")) {
                                unCanceldList.add(distributorModel);
                            }
                        }
                        allDrpList.addAll(supplier);
                    }
                    // Shows the confirmed and enabled entries; setFiliterData and doSearch then
                    // rerun the drawer and keyword filters over allDrpList.
                    mAdapter.setNewData(unCanceldList);
                    setFiliterData();
                    doSearch();
                }
                // Stops the pull-to-refresh spinner even when the result did not parse to an
                // object; onFailure does the same after showing the error.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogWinow.showError(ClientManageActivity.this, msg);
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Making the opened drawer clickable lets it consume taps on its empty areas instead of
     * passing them to the list beneath.
     */
    private DrawerLayout.SimpleDrawerListener mSimpleDrawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            drawerView.setClickable(true);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that initView added.
        drawerLayout.removeDrawerListener(mSimpleDrawerListener);
    }

    /**
     * Chooses which filter sections to show from the two type boxes. Both or neither checked shows
     * all sections; only customers uses the customer layout, and only suppliers uses the supplier
     * layout. It runs on every check change but does not refilter the list.
     */
    private CompoundButton.OnCheckedChangeListener onClientTypeChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if ((cb_1.isChecked() && cb_2.isChecked()) || (!cb_1.isChecked() && !cb_2.isChecked())) {
                showAllFilter();
            } else if (cb_1.isChecked() && !cb_2.isChecked()) {
                showDrpFilter();
            } else if (!cb_1.isChecked() && cb_2.isChecked()) {
                showSupplierFilter();
            }
        }
    };

    /**
     * showAllFilter and showDrpFilter both show the level and status sections.
     */
    private void showAllFilter() {
        layout_level.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_status).setVisibility(View.VISIBLE);
    }

    private void showDrpFilter() {
        layout_level.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_status).setVisibility(View.VISIBLE);
    }

    /**
     * The supplier layout hides the level section; the status section is hidden only when the app
     * runs as a supplier.
     */
    private void showSupplierFilter() {
        layout_level.setVisibility(View.GONE);
        if (MainActivity.type == Type.SUPPLIER) {
            findViewById(R.id.layout_status).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_status).setVisibility(View.VISIBLE);
        }
    }
}
