/*
 * Edits one server-side rule that pairs a set of drp levels with a list of product i_id values.
 * loadDrpItemRule fills the level CheckBoxes, the rule id and the id list. The right title text
 * then toggles between view and edit mode, with its selected state as the mode flag that
 * switchStatu flips. In edit mode, tapping a product removes it, and the add button opens
 * SelectProductsActivity with the current ids and replaces the list with its result. Tapping the
 * title again calls saveDrpItemRule, which sends the checked level tags and the ids as
 * comma-joined strings and returns to view mode on success.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.activity.mine.SelectProductsActivity;
import com.tortarel.JustErp.app.stallssync.adpter.GoodsSaleLimitAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsSaleLimitActivity extends BaseActivity implements View.OnClickListener {

    private GridLayout drpLevelGridLayout;
    private Button addBtn;
    /**
     * Its selected state is the edit-mode flag read by the title click, the item clicks and
     * switchStatu. It stays hidden until the rule has loaded.
     */
    TextView rightText;
    private RecyclerView mRecyclerView;
    private GoodsSaleLimitAdapter mAdapter;
    /**
     * It is set only from a loaded rule; while it is empty, saves are sent without rule_id.
     */
    private String rule_id;
    /**
     * Holds the grid's CheckBoxes in child order. The fill loop and getDrlLevelStr expect the grid
     * to have five CheckBox children with string tags.
     */
    private CheckBox[] drpLevelCheckBoxArray = new CheckBox[5];
    /**
     * Once the user confirms one removal, later removals in this activity skip the dialog.
     */
    private boolean hasConfirmRemove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tortarel.JustErp.app.stallssync.R.layout.activity_goods_sale_limit);
        initView();
        loadDrpItemRule();
    }

    private void initView() {
        initTitleLayout("限定商品销售设置");

        rightText = findViewById(com.tortarel.JustErp.app.stallssync.R.id.right_title_text_view);
        rightText.setVisibility(View.GONE);
        rightText.setText("编辑");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightText.isSelected()) {
                    saveDrpItemRule();
                } else {
                    switchStatu();
                }
            }
        });

        addBtn = findViewById(com.tortarel.JustErp.app.stallssync.R.id.btn_add_goods);
        addBtn.setOnClickListener(this);

        mRecyclerView = findViewById(com.tortarel.JustErp.app.stallssync.R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new GoodsSaleLimitAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Taps outside edit mode do nothing.
                if (rightText.isSelected()) {
                    if (!hasConfirmRemove) {
                        // The first listener is the cancel action and does nothing; the second
                        // removes the tapped item and sets hasConfirmRemove.
                        DialogWinow.showConfirm(GoodsSaleLimitActivity.this, "确认移除" + mAdapter.getData().get(position) + "?", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hasConfirmRemove = true;
                                mAdapter.remove(position);
                            }
                        });
                    } else {
                        mAdapter.remove(position);
                    }
                }
            }
        });

        drpLevelGridLayout = findViewById(com.tortarel.JustErp.app.stallssync.R.id.grid_drp);
        for (int i = 0; i < drpLevelGridLayout.getChildCount(); i++) {
            drpLevelCheckBoxArray[i] = (CheckBox) drpLevelGridLayout.getChildAt(i);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == addBtn) {
            Intent intent = new Intent(this, SelectProductsActivity.class);
            // The adapter's data is passed as iIdList so the picker starts from the current
            // selection.
            ArrayList<String> list = (ArrayList<String>) mAdapter.getData();
            if (list != null) {
                intent.putExtra("iIdList", list);
            }
            startActivityForResultAni(intent, 10);
        }
    }

    private void switchStatu() {
        // Flipping the selected state switches the mode. The label, the add button, the adapter's
        // edit flag and each CheckBox's clickability all follow the new state, so levels can only
        // be changed while editing.
        rightText.setSelected(!rightText.isSelected());
        rightText.setText(rightText.isSelected() ? "保存" : "编辑");
        addBtn.setVisibility(rightText.isSelected() ? View.VISIBLE : View.GONE);
        mAdapter.setEditStatu(rightText.isSelected());
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < drpLevelGridLayout.getChildCount(); i++) {
            drpLevelCheckBoxArray[i].setClickable(rightText.isSelected());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result replaces the whole product list with the returned iIdList.
        if (resultCode == RESULT_OK) {
            ArrayList<String> iIdArray = data.getStringArrayListExtra("iIdList");
            mAdapter.setNewData(iIdArray);
        }
    }

    /**
     * 获取限制的iid
     */
    private String getIIds() {
        String iIds = "";
        List<String> list = mAdapter.getData();
        if (list != null) {
            // Joins the ids with commas and strips the trailing one, so ["a","b"] gives "a,b" and
            // an empty list gives an empty string.
            for (String iId : list) {
                iIds += (iId + ",");
            }
        }

        if (iIds.endsWith(",")) {
            iIds = iIds.substring(0, iIds.length() - 1);
        }
        return iIds;
    }

    /**
     * 获取分销等级
     */
    private String getDrlLevelStr() {
        String str = "";
        for (CheckBox checkBox : drpLevelCheckBoxArray) {
            // Only checked boxes add their tag, in array order; checked boxes tagged "1" and "3"
            // give "1,3", and none checked gives an empty string.
            if (checkBox.isChecked()) {
                String tag = (String) checkBox.getTag();
                str += (tag + ",");
            }
        }

        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    private void saveDrpItemRule() {

        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("drp_level_list", getDrlLevelStr());
        // enabled is always sent as true, and rule_id is sent only when one was loaded.
        object.put("enabled", "true");
        object.put("i_id_list", getIIds());
        if (!StringUtil.isEmpty(rule_id)) {
            object.put("rule_id", rule_id);
        }
        list.add(object.toJSONString());

        JustRequestUtil.post(this, "/app/storefront/drp/drp.aspx#isAllowReturnValue=true", "SaveDrpItemRule", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                showToast("保存成功");
                // Saving is only reachable in edit mode, so toggling here returns the screen to
                // view mode.
                switchStatu();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(GoodsSaleLimitActivity.this, msg);
            }
        });
    }

    private void loadDrpItemRule() {
        JustRequestUtil.post(this, "/app/storefront/drp/drp.aspx#isAllowReturnValue=true", "LoadDrpItemRule", new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                // The edit toggle appears on any successful reply, even one with no rule data, so
                // editing can start from an empty rule.
                rightText.setVisibility(View.VISIBLE);
                if (result != null) {
                    JSONObject object = JSONObject.parseObject((String) result);
                    if (object != null) {
                        if (object.containsKey("drp_level_list")) {
                            // Each box is checked when its tag equals one of the comma-separated
                            // levels, so "1,3" checks the boxes tagged "1" and "3". Boxes not
                            // listed keep their current state.
                            String[] drpLevelArray = object.getString("drp_level_list").split(",");
                            if (drpLevelArray.length > 0) {
                                for (int i = 0; i < drpLevelCheckBoxArray.length; i++) {
                                    for (int j = 0; j < drpLevelArray.length; j++) {
                                        String tag = (String) drpLevelCheckBoxArray[i].getTag();
                                        if (tag.equals(drpLevelArray[j])) {
                                            drpLevelCheckBoxArray[i].setChecked(true);
                                        }
                                    }
                                }
                            }
                        }

                        if (object.containsKey("rule_id")) {
                            rule_id = object.getString("rule_id");
                        }

                        // An empty i_id_list is skipped, so the adapter keeps its current data;
                        // otherwise "a,b" becomes the list [a, b].
                        if (object.containsKey("i_id_list") && !StringUtil.isEmpty(object.getString("i_id_list"))) {
                            String[] iIdArray = object.getString("i_id_list").split(",");
                            if (iIdArray.length > 0) {
                                ArrayList<String> list = new ArrayList<>();
                                for (int i = 0; i < iIdArray.length; i++) {
                                    list.add(iIdArray[i]);
                                }
                                mAdapter.setNewData(list);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(GoodsSaleLimitActivity.this, msg);
            }
        });
    }
}
