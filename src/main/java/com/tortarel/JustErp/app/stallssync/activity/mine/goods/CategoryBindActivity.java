/*
 * Lets the user walk a category tree level by level and bind categories under names they choose.
 * selectedModels is the breadcrumb path, starting with a synthetic root whose cid is "0", and
 * setTab draws it as tabs. Tapping a list row adds that row to the path and loads its children;
 * tapping a tab cuts the path back to that tab and reloads. When a category below the root has no
 * children, it is returned to the caller as the "model" extra with RESULT_OK. Bound categories
 * come from SearchBindCategory and are shown in the flow layout; adding asks for a name and saves,
 * removing asks for confirmation, and both reload the bound list.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryBindActivity extends MainBaseActivity implements CategoryAdapter.OnAddCategoryListener{

    /**
     * Created lazily in setTab and shared by every tab view.
     */
    TabClickListener tabClickListener;
    private ListView mListView;
    private CategoryAdapter categoryAdapter,subCategoryAdapter;
    private FlowLinearLayout flowLinearLayout;
    private TextView right_title_text_view;
    private LinearLayout tabLayout;
    /**
     * Rows are looked up here by click position, so this must be the same list last given to
     * categoryAdapter; it is replaced only when a load returns rows.
     */
    private ArrayList<CategoryModel> models;//缓存分类
    /**
     * Index 0 is always the root, and the last entry is the level whose children are shown, so
     * size() > 1 means the user has gone below the root.
     */
    private ArrayList<CategoryModel> selectedModels=new ArrayList<>();//选中需要展示的分类
    /**
     * addBtn and addCategoryModel are set together in onAddCategory and read when saveCategory or
     * the name dialog completes.
     */
    private Button addBtn;//缓存选中添加的button
    private CategoryModel addCategoryModel;//缓存选中添加的model
    private DeleteClickListener deleteClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_category_bind);

        // The root's children and the bound list both load asynchronously into views that initView
        // creates.
        getSearchCategory("0");
        initView();
        getSearchBindCategory();
        isShowInputBtn=false;
    }

    public void initView(){
        initTitleLayout("类目");
        tabLayout=(LinearLayout) findViewById(R.id.layout_tab);
        right_title_text_view=(TextView) findViewById(R.id.right_title_text_view);
        right_title_text_view.setText("查看已绑定");
        // The root goes in first, so the path is never empty and setTab can draw the first tab
        // right away.
        selectedModels.add(getRootModel());
        setTab();

        mListView= (ListView) findViewById(R.id.listview);
        categoryAdapter=new CategoryAdapter(this,null);
        subCategoryAdapter=new CategoryAdapter(this,null);
        mListView.setAdapter(categoryAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CategoryModel model=models.get(i);
                // Adds the tapped row unless it is already the last entry, so tapping the same row
                // again does not stack duplicates.
                if (selectedModels.size()>0&&selectedModels.get(selectedModels.size()-1)!=model){
                    selectedModels.add(model);
                }
                getSearchCategory(model.cid);

            }
        });
        categoryAdapter.setOnAddCategoryListener(this);
        subCategoryAdapter.setOnAddCategoryListener(this);

        flowLinearLayout= (FlowLinearLayout) findViewById(R.id.layout_flow);
        // The "查看已绑定" button gets its text and click handler but stays hidden.
        right_title_text_view.setVisibility(View.GONE);
        right_title_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(CategoryBindActivity.this, CategoryEditActivity.class);
                startActivity(intent);
            }
        });
    }

    private CategoryModel getRootModel(){
        CategoryModel model=new CategoryModel();
        model.name="根目录";
        model.cid="0";
        return model;
    }

    /**
     * 根据类目id查子类目
     * @param id
     */
    private void getSearchCategory(final String id){
        // Posts c_id as JSON. Rows in the answer replace the list. An empty answer below the root
        // means the last path entry is a leaf and is returned, so for the path root > A, tapping B
        // with no children adds B and returns B. An empty answer at the root keeps the old list.
        // Tabs are redrawn either way.
        List<Object> params = new ArrayList<>();
        JSONObject object=new JSONObject();
        object.put("c_id",id);
        params.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/common/Item.aspx", "LoadCategorys", params, new RequestCallBack<ArrayList<CategoryModel>>() {
            @Override
            public void onSuccess(ArrayList<CategoryModel> categoryModels, String str) {
                if (categoryModels.size()>0){
                    models=categoryModels;
                    categoryAdapter.notifyData(categoryModels);
                }else {
                    //没有子类目
                    if (selectedModels.size()>1) {
                        Intent intent = new Intent();
                        intent.putExtra("model", (Serializable) selectedModels.get(selectedModels.size() - 1));
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
                setTab();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure, the last path entry is popped so the tabs match the list still
                // shown; the root is never removed.
                DialogJst.showError(CategoryBindActivity.this,msg,ErrorInfoUtil.LEVEL_ERROR);
                //错误则把id删之
                if (selectedModels.size()>1) {
                    selectedModels.remove(selectedModels.size() - 1);
                    setTab();
                }
            }
        });

    }


    /**
     * Binds category id under name; the server's string "true" means success, and any other string
     * shows a failure toast.
     */
    private void saveCategory(String id,final String name){
        List<Object> params = new ArrayList<>();
        JSONObject object=new JSONObject();
        object.put("c_id",id);
        object.put("name",name);
        params.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SaveCategory", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String o, String str) {
                if (o.equalsIgnoreCase("true")){
                    showToast("操作成功");
                    getSearchBindCategory();
                    // After a success, the add button shows the new name and the cached model's
                    // bind_name is updated, so the list row matches without a reload.
                    addBtn.setText(name);
                    addCategoryModel.bind_name=name;
                }else {
                    showToast("添加失败");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(CategoryBindActivity.this,msg,ErrorInfoUtil.LEVEL_ERROR);

            }
        });
    }

    /**
     * Unbinds by cid; like saveCategory, only the string "true" counts as success, and then the
     * bound list is reloaded.
     */
    private void removeCategory(String id){
        List<Object> params = new ArrayList<>();
        params.add(id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "RemoveCategory", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String o, String str) {
                if (o.equalsIgnoreCase("true")){
                    showToast("操作成功");
                    getSearchBindCategory();
                }else {
                    showToast("删除失败");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(CategoryBindActivity.this,msg,ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void getSearchBindCategory(){
        // Posted without params; each result redraws the whole flow layout through
        // setBindCategory.
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SearchBindCategory", new RequestCallBack<ArrayList<CategoryModel>>() {
            @Override
            public void onSuccess(ArrayList<CategoryModel> categoryModels, String str) {
                System.out.println(categoryModels.toString());
                setBindCategory(categoryModels);

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(CategoryBindActivity.this,msg,ErrorInfoUtil.LEVEL_ERROR);
            }
        });

    }

    /**
     * Rebuilds every tab from the path on each call. Only the last tab is highlighted, and only
     * when the path is below the root.
     */
    private void setTab(){
        if (tabClickListener==null){
            tabClickListener= new TabClickListener();
        }
        tabLayout.removeAllViews();
        int size=selectedModels.size();
        for (int i=0;i<size;i++){
            CategoryModel model=selectedModels.get(i);

            View view=getLayoutInflater().inflate(R.layout.item_category_tab,null);
            TextView tv=(TextView) view.findViewById(R.id.tv_tab);
            tv.setText(model.name);
            view.setTag(model);
            if (size>1&&i==size-1){
                tv.setSelected(true);
            }
            tabLayout.addView(view);
            view.setOnClickListener(tabClickListener);
        }


    }

    /**
     * 点击父目录切换
     */
    class TabClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // The tag is the same object stored in the path, so indexOf finds it. The path keeps
            // entries 0 through index, so root > A > B with A tapped becomes root > A, and A's
            // children are reloaded.
            CategoryModel m=(CategoryModel) view.getTag();
            int index=selectedModels.indexOf(m);
            ArrayList<CategoryModel> cacheList=new ArrayList<>();
            for (int i=0;i<index+1;i++){
                cacheList.add(selectedModels.get(i));
            }
            selectedModels=cacheList;
            setTab();
            getSearchCategory(m.cid);
        }
    }

    @Override
    public void onAddCategory(Button btn) {
        // The adapter's button carries its CategoryModel as the tag; both are kept for use when
        // the name is committed.
        addBtn=btn;
        addCategoryModel=(CategoryModel)btn.getTag();
        showNameEditWindow();
    }

    /**
     * Each bound entry's text and delete icon carry the same cid tag and share one listener, so
     * tapping either one asks to remove it.
     */
    private  void setBindCategory(ArrayList<CategoryModel> categoryModels){
        if (deleteClickListener==null){
            deleteClickListener=new DeleteClickListener();
        }
        flowLinearLayout.removeAllViews();
        for (int i=0;i<categoryModels.size();i++){

            View view=getLayoutInflater().inflate(R.layout.item_category_bind,null);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            TextView bindText=(TextView) view.findViewById(R.id.tv_bind);
            bindText.setText(categoryModels.get(i).name);
            flowLinearLayout.addView(view);
            ImageView deleteImg=(ImageView) view.findViewById(R.id.iv_delete);
            deleteImg.setTag(categoryModels.get(i).cid);
            deleteImg.setOnClickListener(deleteClickListener);
            bindText.setOnClickListener(deleteClickListener);
            bindText.setTag(categoryModels.get(i).cid);
        }
    }

    class DeleteClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            final String cid=(String)view.getTag();
            // removeCategory runs when DialogJst delivers a message to this handler, with the cid
            // captured from the tapped view.
            DialogJst.sendConfrimMessage(CategoryBindActivity.this, "是否移除修改分类？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    removeCategory(cid);
                }
            });

        }
    }

    private void showNameEditWindow(){
        DialogWinow.showInputText(this, "类目名称", "请输入类目名称", new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String str) {
                // Blank input is ignored; otherwise the name is saved under addCategoryModel's
                // cid, so onAddCategory must have run first.
                if (!StringUtil.isEmpty(str)){
                    saveCategory(addCategoryModel.cid,str);
                }
            }
        });
    }

}
