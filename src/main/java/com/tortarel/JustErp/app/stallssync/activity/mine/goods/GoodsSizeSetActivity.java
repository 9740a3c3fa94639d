/*
 * Edits the single size values that size groups are made of, and builds a new group from the sizes
 * the user checks. The server stores only groups, strings such as "S / M". Each load or save
 * splits them on "/" into distinct trimmed sizes for the grid. Adding a size stores it as its own
 * group and saves at once. Deleting a size in edit mode waits in deleteStrArray until tv_save
 * removes every group containing it and saves. Leaving by the back button joins the checked sizes
 * with " / ", appends that group to allSizeList and returns both lists.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

//规格编辑
public class GoodsSizeSetActivity extends MainBaseActivity implements View.OnClickListener {

    private TagFlowAdapter mAdapter;
    private GridView statuTagFlowLayout;
    /**
     * Colours from the last load, sent back with every request so that saving groups keeps them.
     */
    private ArrayList<String> colorList = new ArrayList<>();
    /**
     * Distinct single sizes split out of allSizeList, in first-seen order; the grid rows are built
     * from this list.
     */
    private ArrayList<String> sizeList = new ArrayList<>();
    /**
     * Rows shown by the grid, shared by reference with mAdapter.
     */
    private ArrayList<ItemBean> itemBeans = new ArrayList<>();
    private boolean mInEdit=false;
    /**
     * Sizes removed in edit mode but not yet applied; tv_save turns each one into the removal of
     * whole groups.
     */
    private ArrayList<String> deleteStrArray=new ArrayList<>();
    /** True while the pending save was started by the add dialog. */
    private boolean mSaveFromAdd=false;
    /**
     * Size groups exactly as stored. It stays null until a load reply carries a "size" key, and it
     * is the list sent as "size" in every request.
     */
    ArrayList<String> allSizeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_color_set);

        initView();

        isShowInputBtn = false;
        // Initial load: allSizeList is still null at this point, so the request's size field is
        // null.
        handleDefaulProperties(false);

    }

    private TextView tv_save;
    private TextView tv_edit;
    private ImageView btn_add;

    private void initView() {
        initTitleLayout("规格");
        tv_save = findViewById(R.id.tv_save);
        tv_edit = findViewById(R.id.tv_edit);
        btn_add = findViewById(R.id.btn_add);

        tv_save.setVisibility(View.GONE);
        btn_add.setVisibility(View.VISIBLE);

        tv_save.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        statuTagFlowLayout = (GridView) findViewById(R.id.tfl_color);
        mAdapter = new TagFlowAdapter(this, statuTagFlowLayout, itemBeans);
        statuTagFlowLayout.setAdapter(mAdapter);

        //返回退出时把选中的规格组合返回给上一页
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked sizes are collected in grid order, so checking S and L gives the group
                // "S / L".
                List<String> selected = new ArrayList<>();
                for (ItemBean itemBean : itemBeans) {
                    if (itemBean.mIsChecked) {
                        selected.add(itemBean.mName);
                    }
                }

                Intent intent = new Intent();

                // The new group goes only into this local list. GoodsSizeGroupSetActivity saves it
                // from the "allSize" extra, but only when the "size" string is non-empty.
                if (allSizeList != null) {
                    allSizeList.add(StringUtil.listToString(selected," / "));
                }
                intent.putExtra("size", StringUtil.listToString(selected," / "));
                intent.putExtra("allSize", allSizeList);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Posts colorList and allSizeList as JSON together with the isSave flag. A load reply replaces
     * both lists and appends new size tokens to sizeList. A successful save rebuilds sizeList from
     * allSizeList from scratch, so both additions and removals show, and every check is cleared.
     */
    private void handleDefaulProperties(final boolean isSave) {

        List<Object> list = new ArrayList<>();

        JSONObject object = new JSONObject();
        object.put("color", colorList);
        object.put("size", allSizeList);

        list.add(object.toJSONString());
        list.add(isSave);

        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "DefaulProperties", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object obj, String msg) {
                if (!isSave) {
                    JSONObject jsonObject = (JSONObject) obj;

                    if (jsonObject != null) {

                        // The "color" and "size" arrays are both read only when the reply has a
                        // "size" key.
                        if (jsonObject.containsKey("size")) {

                            JSONArray colorJsonArray = jsonObject.getJSONArray("color");

                            colorList = (ArrayList<String>) JSONObject.parseArray(colorJsonArray.toJSONString(), String.class);

                            JSONArray sizeJsonArray = jsonObject.getJSONArray("size");
                            allSizeList = (ArrayList<String>) JSONObject.parseArray(sizeJsonArray.toJSONString(), String.class);

                            // Each group is split on "/" and only distinct trimmed tokens are
                            // kept: ["S / M", "M / L"] gives S, M, L. Empty tokens are skipped.
                            // sizeList is not cleared on this path, so repeat loads only append.
                            for (String size : allSizeList) {
                                String[] sizes = size.split("/");
                                for (String s : sizes) {
                                    if (s.trim().length() > 0) {
                                        if (!sizeList.contains(s.trim())) {
                                            sizeList.add(s.trim());
                                        }
                                    }
                                }
                            }

                            // Rows are rebuilt unchecked and in sizeList order, without sorting.
                            itemBeans.clear();
                            for (String size : sizeList) {
                                ItemBean itemBean = new ItemBean(size, false);
                                itemBeans.add(itemBean);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Sets RESULT_OK with no data. A later back-button press replaces it with an
                    // intent that carries size and allSize.
                    setResult(RESULT_OK);
                    showToast("操作成功");
                    // Unlike the load path, sizeList is cleared first so that sizes whose groups
                    // were removed disappear.
                    sizeList.clear();
                    for (String size : allSizeList) {
                        String[] sizes = size.split("/");
                        for (String s : sizes) {
                            if (s.trim().length() > 0) {
                                if (!sizeList.contains(s.trim())) {
                                    sizeList.add(s.trim());
                                }
                            }
                        }
                    }
                    itemBeans.clear();
                    for (String size : sizeList) {
                        ItemBean itemBean = new ItemBean(size, false);
                        itemBeans.add(itemBean);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsSizeSetActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                // A failed save from the add dialog drops the first entry, which undoes the insert
                // at index 0 made by that dialog.
                if (isSave && mSaveFromAdd) {
                    allSizeList.remove(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btn_add) {
            DialogWinow.showInputText(this, "添加规格", "请输入新的规格名称", new DialogWinow.OnInputCommitListener() {
                @Override
                public void onInputCommit(String content) {
                    // Empty input is ignored. A name already in sizeList is refused, and so is one
                    // containing "/", because it would split into several sizes on the next load.
                    if (!StringUtil.isEmpty(content)) {
                        if(sizeList.contains(content)){
                            showToast(content+"已存在");
                        }
                        else if(content.contains("/")){
                            showToast(content+"格式不合法");
                        }
                        else{
                            // Inserted at index 0 as a group of one size. The failure handler
                            // depends on that position.
                            allSizeList.add(0,content);
                            mSaveFromAdd=true;
                            handleDefaulProperties(true);
                        }
                    }
                }
            });

        } else if (v == tv_edit) {
            //编辑状态去掉其它组的选中状态
            mInEdit=true;
            // Every check is cleared on entering edit mode, so a later back press returns only
            // sizes checked after editing.
            for (ItemBean bean:itemBeans){
                bean.mIsChecked=false;
            }
            mAdapter.notifyDataSetChanged();
            tv_save.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
        } else if (v == tv_save) {//删除时组删除所有有改尺寸的
            btn_add.setVisibility(View.VISIBLE);
            mInEdit=false;
            mAdapter.notifyDataSetChanged();
            tv_edit.setVisibility(View.VISIBLE);
            tv_save.setVisibility(View.GONE);

            // With no pending deletions, the save button only leaves edit mode and sends nothing.
            if(deleteStrArray.size()>0){
                ArrayList<String> cacheList=new ArrayList<>();
                // For each deleted size, every group containing it as an exact trimmed token is
                // collected. Deleting M from ["S / M", "L", "M"] collects "S / M" and "M" and
                // leaves ["L"]; "XM" would not match.
                for(String str:deleteStrArray){
                    for(String size : allSizeList){
                        String[] sizes = size.split("/");
                        boolean hasCurSize=false;
                        for(String s1:sizes){
                            if(s1.trim().length()>0){
                                if(str.equals(s1.trim())){
                                    hasCurSize=true;
                                    break;
                                }
                            }
                        }
                        if(hasCurSize){
                            cacheList.add(size);
                        }
                    }
                }
                // A group collected twice, because it held two deleted sizes, is still removed
                // without trouble, since removeAll drops every equal entry.
                allSizeList.removeAll(cacheList);
                deleteStrArray.clear();
                // Cleared so that if this save fails, the failure handler does not drop index 0,
                // which was not inserted here.
                mSaveFromAdd=false;
                handleDefaulProperties(true);
            }
        }


    }

    /**
     * Binds itemBeans to checkbox tags; the checkboxes are always enabled. A new view is inflated
     * per position, so listeners capture the position they were built for.
     */
    class TagFlowAdapter extends BaseAdapter {
        private List<ItemBean> itemBeanList;
        private Context mContext;
        private GridView mFlowLayout;

        public TagFlowAdapter(Context context, GridView flowLayout, List<ItemBean> list) {
            itemBeanList = list;
            mContext = context;
            mFlowLayout = flowLayout;
        }

        @Override
        public int getCount() {
            return itemBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_tv, mFlowLayout, false);
            CheckBox cb_item = (CheckBox) view.findViewById(R.id.cb_item);
            cb_item.setText("" + itemBeanList.get(position).mName);
            // The state is set before the listener is attached, so binding a row does not fire the
            // listener.
            cb_item.setChecked(itemBeanList.get(position).mIsChecked);
            cb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    itemBeanList.get(position).mIsChecked = isChecked;
                }
            });

            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is recorded before the row is removed, while it is still available.
                    // The server sees the deletion only when tv_save applies it.
                    deleteStrArray.add(itemBeanList.get(position).mName+"");
                    itemBeanList.remove(position);
                    notifyDataSetChanged();
                }
            });

            if(mInEdit){
                iv_delete.setVisibility(View.VISIBLE);
            }
            else{
                iv_delete.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * One tag row: a single size name and its checkbox state, kept here because views are rebuilt
     * on every notify.
     */
    class ItemBean {
        public String mName;
        public boolean mIsChecked;

        public ItemBean() {
        }

        public ItemBean(String name, boolean isChecked) {
            mName = name;
            mIsChecked = isChecked;
        }
    }

}
