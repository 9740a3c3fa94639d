/*
 * Lets the user pick purchasers from a server list grouped under letter headers, with a letter
 * index for jumping and a text search that filters the rows. getDrpList fetches the records and
 * builds allList as header rows (type 0, data is the flag string), each followed by item rows
 * (type 1, data is a DrpModel); doSearch shows either allList again or a flat filtered copy of its
 * item rows. With no "from" extra a tap returns one DrpModel at once; when "from" is
 * "GoodsSaleFiliterActivity" taps toggle selection and the commit button returns every selected
 * DrpModel. Ids passed in "drp_co_ids" start out selected, and a successful return from the add
 * screen reloads the list.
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

public class ChooseDrpActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private LetterIndexView mLetterIndexView;
    private TextView hintText;
    private ChooseDrpAdapter mAdapter;
    private TextView qtyText;
    private EditText searchEdit;
    private String from;
    /**
     * Ids from the launching intent; item rows whose DrpModel value is in this list are built
     * already selected. Null when the extra is absent, in which case nothing starts selected.
     */
    public ArrayList<String> drp_co_ids;
    private ArrayList<String> letterArrayList = new ArrayList<>();
    /**
     * Full grouped list from the last successful load, null until then, which makes doSearch do
     * nothing. Search results reuse its GroupItem objects, so selection flags carry over between
     * filtered and full views.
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
        from = getIntent().getStringExtra("from");
        drp_co_ids = getIntent().getStringArrayListExtra("drp_co_ids");
        getDrpList();
        qtyText = (TextView) findViewById(R.id.tv_qty);
        searchEdit = (EditText) findViewById(R.id.ed_search);
        // Each text change reruns the search on the whole box text, so clearing the box restores
        // the grouped list.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                doSearch(searchEdit.getText().toString());
            }
        });
        initTitleLayout("选择采购商");
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, which is the filtered list
                // while a search is active.
                GroupItem groupItem = mAdapter.getData().get(position);
                if (StringUtil.isEmpty(from)) {
                    Intent intent = new Intent();
                    DrpModel drpModel = (DrpModel) groupItem.getData();
                    intent.putExtra("drpModel", drpModel);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (from.equals("GoodsSaleFiliterActivity")) {
                    // Toggles the flag on the shared GroupItem, then recounts the selection from
                    // the adapter's current rows.
                    groupItem.isSelected = !groupItem.isSelected;
                    mAdapter.notifyItemChanged(position);
                    qtyText.setText("已选数量 " + getDrpArray().size() + "  ");
                }

            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseDrpActivity.this, DrpDetialActivity.class);
                // onActivityResult does not check request code 10; any RESULT_OK reloads the list.
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        // Reset and commit are wired only in multi-select mode; otherwise the bottom bar keeps
        // whatever visibility the layout gives it.
        if (!StringUtil.isEmpty(from) && from.equals("GoodsSaleFiliterActivity")) {
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<GroupItem> data = mAdapter.getData();
                    if (data != null) {
                        for (GroupItem groupItem : data) {
                            groupItem.isSelected = false;
                        }
                        // Only rows in the adapter are cleared, so during a search, selected rows
                        // hidden by the filter keep their selection.
                        mAdapter.notifyDataSetChanged();
                        qtyText.setText("已选数量 0  ");
                    }
                }
            });
            findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // getDrpArray reads the adapter's current rows, so selected rows filtered out
                    // by an active search are not returned.
                    intent.putExtra("drpModels", getDrpArray());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        // The starting count is the number of ids passed in, which can differ from the rows marked
        // selected if some ids match no row.
        if (drp_co_ids != null) {
            qtyText.setText("已选数量  " + drp_co_ids.size());
        }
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
     * Collects the DrpModel of every selected item row in the adapter's current data, in display
     * order; header rows are ignored.
     */
    private ArrayList<DrpModel> getDrpArray() {
        ArrayList<DrpModel> drpArray = new ArrayList<>();
        List<GroupItem> data = mAdapter.getData();
        if (data != null) {
            for (GroupItem groupItem : data) {
                if (groupItem.getItemType() == 1) {
                    if (groupItem.isSelected) {
                        DrpModel drpModel = (DrpModel) groupItem.getData();
                        drpArray.add(drpModel);
                    }
                }
            }
        }
        return drpArray;
    }

    /**
     * Posts a CustomerList request for confirmed partner_a records and, on success, rebuilds
     * allList from scratch and hands it to the adapter, so earlier selection state is lost except
     * what drp_co_ids restores.
     */
    private void getDrpList() {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("status", "Confirmed");
        object.put("type", "partner_a");
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "CustomerList", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String t, String msg) {
                JSONObject jsonObject = JSON.parseObject(t);
                allList = new ArrayList<>();
                if (jsonObject != null) {
                    // The guest_co_id entry gets its own header and a single row that is both the
                    // top and bottom of its group, placed before all lettered groups.
                    if (jsonObject.containsKey("guest_co_id")) {
                        GroupItem keyItem = new GroupItem();
                        keyItem.setData("散客");
                        keyItem.setType(0);
                        allList.add(keyItem);
                        DrpModel drpModel = new DrpModel(jsonObject.getString("guest_co_id"), "散客");
                        GroupItem valueItem = new GroupItem();
                        valueItem.setData(drpModel);
                        valueItem.setType(1);
                        valueItem.isTop = true;
                        valueItem.isBottom = true;
                        allList.add(valueItem);
                        if (drp_co_ids != null && drp_co_ids.contains(drpModel.value)) {
                            valueItem.isSelected = true;
                        }
                    }
                    if (jsonObject.containsKey("partner_a")) {
                        List<DistributorModel> list = JSON.parseArray(jsonObject.getString("partner_a"), DistributorModel.class);
                        // getFlagList also refreshes the letter index with the same flags, so
                        // index letters and header rows match one for one.
                        ArrayList<String> arrayList = getFlagList(list);
                        letterArrayList = arrayList;
                        for (String flag : arrayList) {
                            GroupItem keyItem = new GroupItem();
                            keyItem.setData(flag);
                            keyItem.setType(0);
                            allList.add(keyItem);
                            // For each flag the whole server list is rescanned, so rows keep
                            // server order within a group, and an entry with an empty flag gets no
                            // header and so no row.
                            for (int i = 0; i < list.size(); i++) {
                                DistributorModel model = list.get(i);
                                if (model.flag.equalsIgnoreCase(flag)) {
                                    DrpModel drpModel = new DrpModel(model.id, model.name, model.unpay);
                                    GroupItem valueItem = new GroupItem();
                                    valueItem.setData(drpModel);
                                    valueItem.setType(1);
                                    allList.add(valueItem);
                                    // isTop and isBottom mark a group's first and last row, judged
                                    // by neighbours in the server list, so they assume same-flag
                                    // entries arrive next to each other. Flags [A, A, B]: index 0
                                    // is top only, index 1 is bottom only since index 2 differs,
                                    // and index 2 is last with a differing predecessor, so it is
                                    // both.
                                    if (i == 0) {
                                        valueItem.isTop = true;
                                        if (list.size() == 1 || !list.get(i + 1).flag.equalsIgnoreCase(flag)) {
                                            valueItem.isBottom = true;
                                        }
                                    } else if (i == list.size() - 1) {
                                        valueItem.isBottom = true;
                                        if (!list.get(i - 1).flag.equalsIgnoreCase(flag)) {
                                            valueItem.isTop = true;
                                        }
                                    } else {
                                        if (!list.get(i - 1).flag.equalsIgnoreCase(flag) &&
                                                list.get(i).flag.equalsIgnoreCase(flag)) {
                                            valueItem.isTop = true;
                                        }
                                        if (i < list.size() - 1 && !list.get(i + 1).flag.equalsIgnoreCase(flag) &&
                                                list.get(i).flag.equalsIgnoreCase(flag)) {
                                            valueItem.isBottom = true;
                                        }
                                    }
                                    if (drp_co_ids != null && drp_co_ids.contains(drpModel.value)) {
                                        valueItem.isSelected = true;
                                    }
                                }
                            }
                        }
                    }
                    // The empty header is appended after the adapter receives the list, so it ends
                    // allList and gives doSearch a type-0 neighbour after the last item row.
                    mAdapter.setNewData(allList);
                    GroupItem keyItem = new GroupItem();
                    keyItem.setData("");
                    keyItem.setType(0);
                    allList.add(keyItem);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogWinow.showError(ChooseDrpActivity.this, error_msg);
            }
        });
    }

    /**
     * Collects distinct non-empty flags, compared ignoring case. It pushes them to the letter
     * index and shows the index.
     */
    private ArrayList<String> getFlagList(List<DistributorModel> list) {
        ArrayList<String> flaglist = new ArrayList<>();
        for (DistributorModel model : list) {
            if (!StringUtil.isEmpty(model.flag) && !containsIgnoreCase(flaglist, model.flag)) {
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
     * Linear case-insensitive lookup; getFlagList only calls it with a non-empty flag.
     */
    private static boolean containsIgnoreCase(List<String> list, String s) {
        for (String item : list) {
            if (item.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty text restores the grouped list and recomputes each row's isTop and isBottom from its
     * neighbours in allList; the indexes stay in range because allList starts with a header and
     * ends with the empty header. Other text keeps item rows whose name, or whose pinyin initials,
     * contain it, drops all headers, treats the matches as one group and hides the letter index.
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
                    // With three matches, only the first is top and only the third is bottom.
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
            // The reload discards the current list, including any selection not covered by
            // drp_co_ids.
            getDrpList();
        }
    }
}
