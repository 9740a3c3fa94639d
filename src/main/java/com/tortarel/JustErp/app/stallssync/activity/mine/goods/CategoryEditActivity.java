/*
 * Lets the user view and edit the categories bound to the store. On creation it asks the server
 * for the top-level category list (parent id "0") and for the currently bound categories, and it
 * shows the bound ones as removable chips in a flow layout. Every request goes to the same
 * sale_new.aspx endpoint with a different method name. A successful save or remove re-runs the
 * bound-category query, so the chips are rebuilt from the server's state. A breadcrumb of selected
 * categories starts with a root entry and is trimmed by tab clicks before that level's children
 * are loaded; any request failure is shown in an error dialog.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.CategoryModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.FlowLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类设置
 */
public class CategoryEditActivity extends MainBaseActivity implements CategoryAdapter.OnAddCategoryListener {
    /**
     * Holds the last category level returned by SearchCategory, and is replaced on each successful
     * load.
     */
    private ArrayList<CategoryModel> models;
    private CategoryAdapter categoryAdapter;
    private CategoryAdapter subCategoryAdapter;
    /**
     * Breadcrumb of the categories drilled into, in order. Index 0 is the root entry added in
     * initView, whose cid "0" matches the top-level request made in onCreate.
     */
    private ArrayList<CategoryModel> selectedModels = new ArrayList<>();
    private FlowLinearLayout flowLinearLayout;
    String cid = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_category_edit);
        isShowInputBtn = false;
        // The adapters and the flow layout that the request callbacks write to are created in
        // initView.
        getSearchCategory("0");
        initView();
        getSearchBindCategory();
    }

    public void initView() {
        initTitleLayout("已绑定");
        selectedModels.add(getRootModel());
        categoryAdapter = new CategoryAdapter(this, null);
        subCategoryAdapter = new CategoryAdapter(this, null);
        categoryAdapter.setOnAddCategoryListener(this);
        subCategoryAdapter.setOnAddCategoryListener(this);
        flowLinearLayout = (FlowLinearLayout) findViewById(R.id.layout_flow);
    }

    private CategoryModel getRootModel() {
        CategoryModel model = new CategoryModel();
        model.name = "根目录";
        model.cid = "0";
        return model;
    }

    /**
     * Sends the parent id as the single request argument, keeps the returned children in models
     * and hands them to categoryAdapter.
     */
    private void getSearchCategory(final String id) {
        List<Object> inData = new ArrayList<>();
        inData.add(id);
        JustRequestUtil.post(this,
                "/app/storefront/bill/sale_new.aspx", "SearchCategory", inData, new RequestCallBack<ArrayList<CategoryModel>>() {
                    @Override
                    public void onSuccess(ArrayList<CategoryModel> obj, String requestCode) {
                        models = obj;
                        categoryAdapter.notifyData(obj);
                    }

                    @Override
                    public void onFailure(int errorcode, String msg) {
                        DialogJst.showError(CategoryEditActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    /**
     * Sends the new category as one JSON string holding c_id and name. The reply counts as success
     * only when it equals "true" ignoring case, such as "True" or "TRUE", and a success reloads
     * the bound chips.
     */
    private void saveCategory(String id, String name) {
        List<Object> inData = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("c_id", id);
        jo.put("name", name);
        inData.add(jo.toJSONString());
        JustRequestUtil.post(this,
                "/app/storefront/bill/sale_new.aspx", "SaveCategory", inData, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String obj, String requestCode) {
                        if (obj.equalsIgnoreCase("true")) {
                            showToast("添加成功");
                            getSearchBindCategory();
                        } else {
                            showToast("添加失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorcode, String msg) {
                        DialogJst.showError(CategoryEditActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    /**
     * Removes the bound category with this cid. It uses the same reply check as saveCategory, and
     * a success reloads the chips so the removed one disappears.
     */
    private void removeCategory(String cid) {
        List<Object> inData = new ArrayList<>();

        inData.add(cid);
        JustRequestUtil.post(this,
                "/app/storefront/bill/sale_new.aspx", "RemoveCategory", inData, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String obj, String requestCode) {
                        if (obj.equalsIgnoreCase("true")) {
                            showToast("删除成功");
                            getSearchBindCategory();
                        } else {
                            showToast("删除失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorcode, String msg) {
                        DialogJst.showError(CategoryEditActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    /**
     * Sends no arguments, and its result fully replaces the chip row through setBindCategory.
     */
    private void getSearchBindCategory() {
        JustRequestUtil.post(this,
                "/app/storefront/bill/sale_new.aspx", "SearchBindCategory", new RequestCallBack<ArrayList<CategoryModel>>() {
                    @Override
                    public void onSuccess(ArrayList<CategoryModel> obj, String requestCode) {
                        System.out.println(obj.toString());
                        setBindCategory(obj);
                    }

                    @Override
                    public void onFailure(int errorcode, String msg) {
                        DialogJst.showError(CategoryEditActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    /**
     * Rebuilds the chip row from scratch. Old views are removed first, so repeated calls never
     * duplicate chips, and an empty list leaves the row empty.
     */
    private void setBindCategory(ArrayList<CategoryModel> models) {

        // One listener is created lazily and shared by every chip; it tells the chips apart by the
        // cid stored in each view's tag.
        if (deleteClickListener == null) deleteClickListener = new DeleteClickListener();
        flowLinearLayout.removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.item_category_bind, null);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(p);
            TextView tv = (TextView) view.findViewById(R.id.tv_bind);
            tv.setText(models.get(i).name);
            flowLinearLayout.addView(view);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_delete);
            // The delete icon and the name text both carry the cid tag and the same listener, so
            // tapping either one asks to remove that category.
            imageView.setTag(models.get(i).cid);
            imageView.setOnClickListener(deleteClickListener);
            tv.setOnClickListener(deleteClickListener);
            tv.setTag(models.get(i).cid);

        }
    }

    TabClickListener tabClickListener;
    private DeleteClickListener deleteClickListener;


    /**
     * Trims the breadcrumb to the tapped entry and then loads that entry's children; the view tag
     * must hold a CategoryModel. For example, with [root, A, B] and A tapped, index 1 keeps [root,
     * A] and A's children are loaded. If indexOf finds nothing it returns -1, the loop adds
     * nothing, and the breadcrumb becomes empty.
     */
    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CategoryModel model = (CategoryModel) v.getTag();
            int currentSelect = selectedModels.indexOf(model);

            ArrayList<CategoryModel> models = new ArrayList<>();
            for (int i = 0; i <= currentSelect; i++) {
                models.add(selectedModels.get(i));
            }
            selectedModels = models;
            getSearchCategory(model.cid);
        }
    }


    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the cid set in setBindCategory.
            final String collectionId = (String) v.getTag();
            // The first button's handler does nothing; only the second one sends the removal
            // request.
            DialogWinow.showConfirm(CategoryEditActivity.this, "是否移除修改分类？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCategory(collectionId);
                }
            });
        }
    }

    @Override
    public void onAddCategory(Button button) {

    }

}
