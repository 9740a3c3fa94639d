/*
 * Category filter screen. It loads the top-level categories (c_id "0") through LoadCategorys,
 * shows each one as a check box in a FlowLayout, and returns the chosen CategoryModel under
 * "model" with RESULT_OK. The category whose id came in as "categoryId" is pre-checked.
 * onCheckedChanged keeps selectedBox on the last box that was checked. The sure button returns
 * that box's model, or an empty CategoryModel when there is none. Any other view using this click
 * listener finishes at once with its own tag as the model.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.CategoryModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsFilterActivity extends MainBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private String categoryId;
    private FlowLayout layoutCategory;
    private MButton btnRest;
    private MButton btnSure;
    private CheckBox selectedBox;
    boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_filter);
        initView();
        isShowInputBtn = false;
        // Runs after initView, so categoryId and layoutCategory are set before the reply draws the
        // boxes.
        getSearchBindCategory("0");
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        initTitleLayout("筛选");
        categoryId = getIntent().getStringExtra("categoryId");
        layoutCategory = (FlowLayout) findViewById(R.id.layout_category);
        btnRest = (MButton) findViewById(R.id.btn_rest);
        btnRest.setOnClickListener(this);
        btnSure = (MButton) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_sure) {
            // With no box selected, a blank CategoryModel is returned rather than no extra.
            CategoryModel model = null;
            if (selectedBox != null) {
                model = (CategoryModel) selectedBox.getTag();
            } else {
                model = new CategoryModel();
            }
            Intent intent = new Intent();
            intent.putExtra("model", model);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Category boxes land here, so tapping one returns its model at once without waiting
            // for the sure button.
            CategoryModel model = (CategoryModel) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("model", model);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void getSearchBindCategory(String c_id) {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("c_id", c_id);
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/common/Item.aspx", "LoadCategorys", list, new RequestCallBack<ArrayList<CategoryModel>>() {
            @Override
            public void onSuccess(ArrayList<CategoryModel> categoryModels, String info) {
                // An empty list shows an error asking the user to set up categories on the desktop
                // first.
                if (!categoryModels.isEmpty()) {
                    setBindCategory(categoryModels);
                } else {
                    DialogWinow.showError(GoodsFilterActivity.this, "未找到分类，请先去电脑端设置");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsFilterActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void setBindCategory(ArrayList<CategoryModel> categoryModels) {
        // Clears earlier boxes so that a repeated load does not stack duplicates.
        layoutCategory.removeAllViews();
        CheckBox categoryBtn;
        View view;
        for (int i = 0; i < categoryModels.size(); i++) {
            view = getLayoutInflater().inflate(R.layout.item_goods_filter, null);
            categoryBtn = view.findViewById(R.id.box);
            categoryBtn.setText(categoryModels.get(i).name);
            categoryBtn.setTag(categoryModels.get(i));
            categoryBtn.setOnClickListener(this);
            layoutCategory.addView(view);
            // A matching id pre-checks the box and sets selectedBox directly; this happens before
            // the change listener is attached, so the pre-check never reaches onCheckedChanged. If
            // several ids matched, the last one would win.
            if (!StringUtil.isEmpty(categoryId) && categoryModels.get(i).cid.equals(categoryId)) {
                categoryBtn.setChecked(true);
                selectedBox = categoryBtn;
            }

            categoryBtn.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // For example, with box A selected, checking B unchecks A, which calls back here with
        // false and is ignored, and selectedBox then becomes B. Unchecking the selected box leaves
        // selectedBox still pointing at it.
        if (isChecked) {
            if (selectedBox != null && selectedBox != buttonView) {
                selectedBox.setChecked(false);
            }
            selectedBox = (CheckBox) buttonView;
        }
    }
}
