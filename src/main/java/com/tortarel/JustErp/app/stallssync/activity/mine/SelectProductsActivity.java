/*
 * Lets the user pick products from the local xUtils database table of ProductModel, in pages of
 * 20, optionally filtered by a substring of i_id. The chosen i_id strings live in seletedIIdList,
 * which is seeded from the "iIdList" extra and returned under the same key on commit. getGoods
 * marks loaded rows whose i_id is already in the list, and addProduct keeps the list in step with
 * each row's isSelected flag and refreshes the "已选 n 款" count. doSearch restarts at page 1, and
 * load-more advances pageIndex and appends.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.method.BaseKeyListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.SelectProductsAdapter;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class SelectProductsActivity extends BaseActivity {


    private EditText mSearchEdit;
    private CheckBox ckeckAll;
    private TextView selectedQtyText;
    private RecyclerView mRecyclerView;
    private SelectProductsAdapter mAdapter;

    /**
     * Holds i_id values, not ProductModel objects, so selections survive new searches and pages.
     */
    private ArrayList<String> seletedIIdList = new ArrayList<>();

    /**
     * Used both as the query limit and to detect the last page.
     */
    private int pageSize = 20;
    private  int pageIndex=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_products);
        initView();
        // An empty key lists all products, first page only.
        doSearch("");
    }

    private void initView(){

        initTitleLayout("添加商品");

        seletedIIdList = getIntent().getStringArrayListExtra("iIdList");
        if(seletedIIdList==null)
            seletedIIdList=new ArrayList<>();
        selectedQtyText= (TextView) findViewById(R.id.tv_qty);
        selectedQtyText.setText("已选 "+seletedIIdList.size()+" 款");
        mRecyclerView= (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new SelectProductsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number rises before the query, so offset is (pageIndex-1)*20; page 3
                // reads rows 40 to 59.
                pageIndex++;
                List<ProductModel> list=getGoods(mSearchEdit.getText().toString());
                if(list!=null&& list.size()>0){
                    // A short page ends loading; a full page of exactly 20 keeps loading, and the
                    // next empty reply ends it.
                    if(list.size()<pageSize) mAdapter.loadMoreEnd();
                    else  mAdapter.loadMoreComplete();
                    mAdapter.addData(list);
                }else{
                    mAdapter.loadMoreEnd();
                }
            }
        },mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductModel productModel=mAdapter.getData().get(position);
                // The row's flag is flipped first, then addProduct adds or removes its i_id to
                // match.
                productModel.isSelected=!productModel.isSelected;
                mAdapter.notifyItemChanged(position);
                addProduct(productModel);
            }
        });

        mSearchEdit= (EditText) findViewById(R.id.ed_search);
        // The key listener reports the phone input type, so the keyboard offered is a phone-style
        // pad.
        mSearchEdit.setKeyListener(new BaseKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(50,50){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Every text change re-runs the search from page 1, replacing the shown list.
                doSearch(mSearchEdit.getText().toString());
            }
        });
        ckeckAll= (CheckBox) findViewById(R.id.check_all);
        ckeckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only rows loaded so far get the checkbox state; pages not yet loaded are
                // untouched.
                List<ProductModel> data=mAdapter.getData();
                for(ProductModel model:data){
                    model.isSelected=ckeckAll.isChecked();
                    addProduct(model);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commit is refused with a toast when nothing is chosen, so the result always
                // holds at least one i_id.
                if(seletedIIdList.isEmpty()){
                    showToast("您未选择任何商品");
                }else{
                    Intent intent=new Intent();
                    intent.putExtra("iIdList",seletedIIdList);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });


    }

    private void doSearch(String key){
        pageIndex =1 ;
        // An empty or null result clears the adapter by passing null.
        List<ProductModel> list=getGoods(key);
        if(list!=null&&list.size()>0)
        mAdapter.setNewData(list);
        else
            mAdapter.setNewData(null);
    }

    /**
     * An empty key selects all rows, otherwise a LIKE "%key%" on i_id, then limit and offset page
     * it. On DbException the trace is printed and null is returned.
     */
    private List<ProductModel> getGoods(String key){
        List<ProductModel> list=null;
        try {
            if(StringUtil.isEmpty(key))
                list=DbHelper.getDb().selector(ProductModel.class).limit(pageSize).offset((pageIndex -1)*pageSize).findAll();
            else
                list=DbHelper.getDb().selector(ProductModel.class).where("i_id","like","%"+key+"%").limit(pageSize).offset((pageIndex -1)*pageSize)
                        .findAll();
            // mark products that were already chosen
            if(list!=null)
            for(String i_id:seletedIIdList){
                // Each selected i_id is compared with each row on the page.
                for(ProductModel model:list){
                    if(i_id.equals(model.i_id)){
                        model.isSelected=true;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
       return  list;
    }

    /**
     * If the i_id is already listed and the row is now unselected, it is removed; if listed and
     * selected, nothing changes; if not listed and selected, it is added. Example: list [A, B] and
     * row B unticked gives [A] and "已选 1 款".
     */
    private void addProduct(ProductModel productModel){
        boolean hasSameProduct=false;
        for(String i_id :seletedIIdList){
            if(i_id.equals(productModel.i_id)){
                if(!productModel.isSelected){
                    seletedIIdList.remove(i_id);
                }
                hasSameProduct=true;
                // The loop breaks right after a removal, so the for-each iterator never steps past
                // the change to the list.
                break;
            }
        }
        if(!hasSameProduct&&productModel.isSelected){
            seletedIIdList.add(productModel.i_id);
        }
        selectedQtyText.setText("已选 "+seletedIIdList.size()+" 款");
    }
}
