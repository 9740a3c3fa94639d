/*
 * Lets the user pick one supplier from a server list grouped under letter headers, with a letter
 * index for jumping and a text search that filters rows. getDrpList fetches confirmed supplier
 * records and builds allList as header rows (type 0, data is the flag), each followed by item rows
 * (type 1, data is a DrpModel); doSearch shows either allList or a flat filtered copy. A tap
 * converts the row's DrpModel into a SupplierModel and returns it as the result, and a successful
 * return from the add screen reloads the list.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.DrpDetialActivity;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.ChooseDrpAdapter;
import com.tortarel.JustErp.app.stallssync.model.DistributorModel;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.LetterIndexView;
import com.tortarel.JustErp.lib.style.view.TopLayoutManager;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseSupplierActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private LetterIndexView mLetterIndexView;
    private TextView hintText;
    private ChooseDrpAdapter mAdapter;
    private TextView qtyText;
    private EditText searchEdit;
    /**
     * Full grouped list from the last successful load, null until then, so searching before it
     * arrives does nothing; it is kept so a cleared search can restore it.
     */
    private ArrayList<GroupItem> allList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_drp);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new TopLayoutManager(this));
        mAdapter = new ChooseDrpAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        getDrpList();
        qtyText = (TextView) findViewById(R.id.tv_qty);
        searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.setHint("请输入供应商");
        // Each change reruns the search over the whole box text, so an empty box restores the
        // grouped list.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                doSearch(searchEdit.getText().toString());
            }
        });
        initTitleLayout("选择供应商");
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, which is the filtered list
                // while searching.
                GroupItem groupItem = mAdapter.getData().get(position);
                DrpModel drpModel = (DrpModel) groupItem.getData();
                SupplierModel supplierModel = new SupplierModel();
                // The DrpModel value holds the record id and its text holds the name, as built in
                // getDrpList.
                supplierModel.supplier_id = drpModel.value;
                supplierModel.name = drpModel.text;
                Intent intent = new Intent();
                intent.putExtra("supplierModel", supplierModel);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseSupplierActivity.this, DrpDetialActivity.class);
                // onActivityResult does not check request code 10; any RESULT_OK reloads the list.
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        hintText = (TextView) findViewById(R.id.tv_hint);
        mLetterIndexView = (LetterIndexView) findViewById(R.id.letter);
        mLetterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String words) {
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(words);
                List<GroupItem> data = mAdapter.getData();
                for (GroupItem item : data) {
                    if (item.getItemType() != 0) continue;
                    String flag = (String) item.getData();
                    if (words.equalsIgnoreCase(flag)) {
                        mRecyclerView.smoothScrollToPosition(data.indexOf(item));
                        break;
                    }
                }
            }

            @Override
            public void onCancel() {
                hintText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Posts a CustomerList request for confirmed supplier records and on success replaces allList.
     * If the response lacks a "supplier" key, allList stays empty and the adapter is not given new
     * data, so the rows already shown remain.
     */
    private void getDrpList() {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("status", "Confirmed");
        object.put("type", "supplier");
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "CustomerList", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String t, String msg) {
                JSONObject jsonObject = JSON.parseObject(t);
                allList = new ArrayList<>();
                if (jsonObject != null) {
                    if (jsonObject.containsKey("supplier")) {
                        List<DistributorModel> list = JSON.parseArray(jsonObject.getString("supplier"), DistributorModel.class);
                        // getFlagList refreshes the letter index with these same flags, so index
                        // letters match the header rows.
                        ArrayList<String> arrayList = getFlagList(list);
                        for (String flag : arrayList) {
                            GroupItem keyItem = new GroupItem();
                            keyItem.setData(flag);
                            keyItem.setType(0);
                            allList.add(keyItem);
                            for (int i = 0; i < list.size(); i++) {
                                DistributorModel model = list.get(i);
                                // Every supplier's unpay is set to "0" before its row is built;
                                // the assignment runs for all entries on every flag pass.
                                model.unpay = "0";
                                // The flag comes first in the comparison, so a null model flag
                                // just fails the match. Entries with an empty flag get no header
                                // and so no row.
                                if (flag.equalsIgnoreCase(model.flag)) {
                                    DrpModel drpModel = new DrpModel(model.id, model.name, model.unpay);
                                    GroupItem valueItem = new GroupItem();
                                    valueItem.setData(drpModel);
                                    valueItem.setType(1);
                                    allList.add(valueItem);
                                    // isTop and isBottom mark a group's first and last row, judged
                                    // by neighbours in the server list, which assumes same-flag
                                    // entries arrive next to each other. For flags [A, B, B]:
                                    // index 0 is top and, as index 1 differs, also bottom; index 1
                                    // is top only; index 2 is last with a matching predecessor, so
                                    // it is bottom only.
                                    if (i == 0) {
                                        valueItem.isTop = true;
                                        if (list.size() == 1 || !flag.equalsIgnoreCase(list.get(1).flag)) {
                                            valueItem.isBottom = true;
                                        }
                                    } else if (i == list.size() - 1) {
                                        valueItem.isBottom = true;
                                        if (!flag.equalsIgnoreCase(list.get(i - 1).flag)) {
                                            valueItem.isTop = true;
                                        }
                                    } else {
                                        if (!flag.equalsIgnoreCase(list.get(i - 1).flag) &&
                                                list.get(i).flag.equalsIgnoreCase(flag)) {
                                            valueItem.isTop = true;
                                        }
                                        if (i < list.size() - 1 && !flag.equalsIgnoreCase(list.get(i + 1).flag) &&
                                                list.get(i).flag.equalsIgnoreCase(flag)) {
                                            valueItem.isBottom = true;
                                        }
                                    }
                                }
                            }
                        }
                        // The empty header added after this ends allList and gives doSearch a
                        // header after the last item row.
                        mAdapter.setNewData(allList);
                        GroupItem keyItem = new GroupItem();
                        keyItem.setData("");
                        keyItem.setType(0);
                        allList.add(keyItem);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogWinow.showError(ChooseSupplierActivity.this, error_msg);
            }
        });
    }

    /**
     * Distinct non-empty flags, compared ignoring case, in first-seen order, pushed to the letter
     * index.
     */
    private ArrayList<String> getFlagList(List<DistributorModel> list) {
        ArrayList<String> flaglist = new ArrayList<>();
        for (DistributorModel model : list) {
            boolean listed = false;
            for (String flag : flaglist) {
                // Every listed flag is compared, without stopping at the first match; the outcome
                // is the same as a search that stops early.
                listed |= flag.equalsIgnoreCase(model.flag);
            }
            if (!StringUtil.isEmpty(model.flag) && !listed) {
                flaglist.add(model.flag);
            }
        }
        String letters[] = new String[flaglist.size()];
        for (int i = 0; i < flaglist.size(); i++) {
            letters[i] = flaglist.get(i);
        }
        mLetterIndexView.setVisibility(View.VISIBLE);
        mLetterIndexView.setLetters(letters);
        mLetterIndexView.invalidate();
        return flaglist;
    }

    /**
     * Empty text restores allList and recomputes each row's isTop and isBottom from its
     * neighbours; the indexes stay in range because allList opens with a header and closes with
     * the empty header. Other text keeps item rows whose name or pinyin initials contain it, drops
     * the headers, marks the first and last match as the group's edges and hides the letter index.
     */
    private void doSearch(String s) {
        if (allList != null) {
            if (StringUtil.isEmpty(s)) {
                for (int i = 0; i < allList.size(); i++) {
                    GroupItem groupItem = allList.get(i);
                    if (groupItem.getItemType() == 1) {
                        groupItem.isTop = allList.get(i - 1).getItemType() == 0;
                        groupItem.isBottom = allList.get(i + 1).getItemType() == 0;
                    }
                }
                mAdapter.setNewData(allList);
                mLetterIndexView.setVisibility(View.VISIBLE);
            } else {
                ArrayList<GroupItem> groupItems = new ArrayList<>();
                for (GroupItem groupItem : allList) {
                    if (groupItem.getItemType() == 1) {
                        DrpModel drpModel = (DrpModel) groupItem.getData();
                        if (drpModel.text.contains(s) || PinYinCodeUtil.getPinYinHeadChar(drpModel.text).contains(s)) {
                            groupItems.add(groupItem);
                        }
                    }
                }
                for (int i = 0; i < groupItems.size(); i++) {
                    groupItems.get(i).isTop = i == 0;
                    groupItems.get(i).isBottom = i == groupItems.size() - 1;
                }
                mAdapter.setNewData(groupItems);
                mLetterIndexView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The reload rebuilds allList and the letter index from the fresh response.
            getDrpList();
        }
    }
}
