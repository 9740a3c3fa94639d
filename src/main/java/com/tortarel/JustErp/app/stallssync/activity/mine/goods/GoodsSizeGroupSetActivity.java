/*
 * Shows the stored size groups as a grid of checkable tags and lets the user delete groups, add
 * new ones, or pick one. Loading and saving both go through the DefaulProperties request, and its
 * second argument chooses which one happens. Every load rebuilds itemBeans from the server's size
 * array and sorts the rows by name. Edits change only itemBeans until save copies them back into
 * sizeList and posts it. New groups come back from GoodsSizeSetActivity, whose full returned list
 * replaces sizeList before a save. When started with Action set to Select, the screen instead
 * returns one chosen group under the "size" extra and closes.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsSizeGroupSetActivity extends MainBaseActivity implements View.OnClickListener{

    private TagFlowAdapter mAdapter;
    private GridView statuTagFlowLayout;
    /**
     * Colour values from the last load. They are sent back unchanged with every request, so saving
     * sizes carries the colours along too.
     */
    private ArrayList<String> colorList = new ArrayList<>();
    /**
     * Size groups as last loaded from the server or about to be sent to it. The save button
     * rebuilds this list from itemBeans just before posting.
     */
    private ArrayList<String> sizeList = new ArrayList<>();
    /**
     * Rows shown by the grid. This list is shared by reference with mAdapter, so changes appear
     * after notifyDataSetChanged.
     */
    private ArrayList<ItemBean> itemBeans = new ArrayList<>();
    /**
     * True while delete icons are shown. The adapter reads it on every getView.
     */
    private boolean mInEdit=false;
    /**
     * Set in initView when the caller asked for a selection. It enables the checkboxes and makes
     * any check change return that group at once.
     */
    private boolean isSelect=false;
    private ImageView top_back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_size_group_set);

        initView();

        isShowInputBtn = false;
        // Initial load: with isSave false, the request sends the still-empty lists and the reply
        // fills the grid.
        handleDefaulProperties(false);


    }
    private TextView tv_save;
    private TextView tv_edit;
    private ImageView btn_add;
    private void initView() {
        initTitleLayout("规格组");
        tv_save = findViewById(R.id.tv_save);
        tv_edit = findViewById(R.id.tv_edit);
        btn_add = findViewById(R.id.btn_add);
        top_back_btn = findViewById(R.id.top_back_btn);

        tv_save.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        top_back_btn.setOnClickListener(this);

        //判断有没有数据传入
        if(getIntent().hasExtra("Action")&&getIntent().getStringExtra("Action").equals("Select")){
            isSelect=true;
        }

        statuTagFlowLayout = (GridView) findViewById(R.id.tfl_color);
        mAdapter = new TagFlowAdapter(this, statuTagFlowLayout, itemBeans);
        statuTagFlowLayout.setAdapter(mAdapter);
    }


    /**
     * Posts the colour and size lists as one JSON string, plus the isSave flag. With isSave false,
     * the reply replaces colorList and sizeList and rebuilds itemBeans with every check cleared.
     * With isSave true, a success shows a toast and starts a fresh load, so the grid shows what
     * the server stored.
     */
    private void handleDefaulProperties(final boolean isSave) {
        List<Object> list = new ArrayList<>();

        JSONObject object = new JSONObject();
        object.put("color", colorList);
        object.put("size", sizeList);

        list.add(object.toJSONString());
        list.add(isSave);

        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "DefaulProperties", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object obj, String msg) {
                if (!isSave) {
                    JSONObject jsonObject = (JSONObject) obj;

                    if (jsonObject != null) {
                        if (jsonObject.containsKey("color")) {
                            JSONArray colorJsonArray = jsonObject.getJSONArray("color");
                            colorList = (ArrayList<String>) JSONObject.parseArray(colorJsonArray.toJSONString(), String.class);
                        }

                        if (jsonObject.containsKey("size")) {
                            JSONArray sizeJsonArray = jsonObject.getJSONArray("size");
                            sizeList = (ArrayList<String>) JSONObject.parseArray(sizeJsonArray.toJSONString(), String.class);
                            // Cleared before refilling so that a reload does not duplicate rows;
                            // each new row starts unchecked.
                            itemBeans.clear();
                            for (String color : sizeList) {
                                ItemBean itemBean = new ItemBean(color, false);
                                itemBeans.add(itemBean);
                            }
                            // Rows are sorted with String.compareTo, so server order ["S", "M",
                            // "L"] displays as L, M, S. sizeList itself keeps the server order
                            // until the next save.
                            Collections.sort(itemBeans, new Comparator<ItemBean>() {
                                @Override
                                public int compare(ItemBean itemBean, ItemBean t1) {
                                    return itemBean.mName.compareTo(t1.mName);
                                }
                            });

                            mAdapter.notifyDataSetChanged();
                        }
                     }
                } else {
                    showToast("操作成功");
                    // Reload after the save so the grid is refilled from the stored data.
                    handleDefaulProperties(false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsSizeGroupSetActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void handleData(GridView gridView, ArrayList<String> list) {
        List<Map<String, Object>> colorItems = new ArrayList<>();
        for(int i=0; i < list.size(); i++){
            Map<String,Object> listem = new HashMap<>();
            listem.put("spec",list.get(i));
            colorItems.add(listem);
        }
        gridView.setAdapter(new SimpleAdapter(this, colorItems, R.layout.item_spec,
                new String[]{"spec"}, new int[] {R.id.tv_spec}));
    }

    @Override
    public void onClick(View v) {
        if (v == tv_save) {
            // sizeList is rebuilt from itemBeans, so rows deleted in edit mode are left out and
            // the sorted grid order becomes the saved order.
            sizeList.clear();
            for (ItemBean item : itemBeans) {
                sizeList.add(item.mName);
            }
            // The request runs asynchronously; the screen leaves edit mode right away without
            // waiting for the reply.
            handleDefaulProperties(true);
            tv_save.setVisibility(View.GONE);
            tv_edit.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.VISIBLE);
            mInEdit=false;
            mAdapter.notifyDataSetChanged();
        } else if (v == tv_edit) {
            tv_save.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
            mInEdit=true;
            mAdapter.notifyDataSetChanged();
        } else if (v == btn_add) {
            Intent intent=new Intent(this,GoodsSizeSetActivity.class);
            // Request code 101 is the one onActivityResult matches.
            startActivityForResult(intent,101);

        }
        else if(v==top_back_btn){
            // Only the first checked row in grid order is returned. With none checked, setResult
            // is never called and the caller receives RESULT_CANCELED.
            if(isSelect) {
                for (ItemBean item : itemBeans) {
                    if(item.mIsChecked){
                        Intent intent1=new Intent();
                        intent1.putExtra("size",item.mName);
                        setResult(RESULT_OK,intent1);
                        break;
                    }
                }
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other code are ignored and trigger neither a save nor a reload.
        if(resultCode==RESULT_OK&&requestCode==101){

            if(data!=null){//有返回数据才进行请求刷新
                String size=data.getStringExtra("size");

                // A non-empty size means the child built a new group, and its allSize list already
                // contains it. That list replaces sizeList and is saved. An empty size leads only
                // to a reload.
                if(size.length()>0){//返回数据有变化时才进行请求刷新
                    ArrayList<String> allSize=data.getStringArrayListExtra("allSize");
                    // A missing or empty allSize list causes neither a save nor a reload.
                    if(allSize!=null&&allSize.size()>0){
                        sizeList=allSize;
                        handleDefaulProperties(true);
                    }
                }
                else{
                    handleDefaulProperties(false);
                }
            }
            else{
                handleDefaulProperties(false);
            }

        }
    }

    /**
     * Binds itemBeans to checkbox tags. A new view is inflated for every position and convertView
     * is not reused, so each view's listeners capture the position it was built for.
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
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_tv_full, mFlowLayout, false);
            CheckBox cb_item = (CheckBox) view.findViewById(R.id.cb_item);
            cb_item.setText("" + itemBeanList.get(position).mName);
            // The checked state is applied before the listener is attached, so binding a row does
            // not fire the listener.
            cb_item.setChecked(itemBeanList.get(position).mIsChecked);
            cb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    itemBeanList.get(position).mIsChecked = isChecked;

                    // In select mode, any change returns this row's name and closes the screen,
                    // whether it checks or unchecks the box.
                    if(isSelect){
                        Intent intent2=new Intent();
                        intent2.putExtra("size",itemBeanList.get(position).mName);
                        setResult(RESULT_OK,intent2);
                        finish();
                    }
                }
            });
            // Outside select mode the tags only display names and cannot be toggled.
            if(!isSelect){
                cb_item.setEnabled(false);
            }


            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This changes only the local list; the server learns of it on the next save
                    // from tv_save. notifyDataSetChanged rebuilds every view, so the captured
                    // positions match the shortened list again.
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
     * One tag row: the displayed name and its checkbox state. The state is kept here because views
     * are rebuilt on every notify.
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
