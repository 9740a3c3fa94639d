/*
 * Lets the user maintain the shop's default color list and, when started with the extra Action set
 * to "Select", tick colors to hand back to the caller. On create it fetches the stored color and
 * size lists through DefaulProperties with a false flag and turns each color into an unchecked
 * ItemBean shown in the grid by TagFlowAdapter; the same call with true writes colorList and
 * sizeList back. colorList holds the names sent to the server, while itemBeans holds what the grid
 * shows. Saving rebuilds colorList from itemBeans, and adding a color updates both lists at index
 * 0. Edit mode, held in mInEdit, shows a delete icon on each tag.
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
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsColorSetActivity extends MainBaseActivity implements View.OnClickListener {

    private GridView statuTagFlowLayout;
    private TextView tv_save;
    private TextView tv_edit;
    private ImageView btn_add;
    private TagFlowAdapter mAdapter;

    /**
     * Names sent under "color" in DefaulProperties; replaced by the server list on load and
     * rebuilt from itemBeans on save.
     */
    private ArrayList<String> colorList = new ArrayList<String>();
    /**
     * Not edited on this screen; kept so that a save sends back the sizes fetched at load time.
     */
    private ArrayList<String> sizeList = new ArrayList<String>();

    /**
     * Backing list shared by reference with mAdapter, so changes made here show after
     * notifyDataSetChanged.
     */
    private ArrayList<ItemBean> itemBeans = new ArrayList<>();

    /**
     * True when started with Action "Select"; it enables the tag check boxes, makes new colors
     * start checked and makes back return the checked names.
     */
    private boolean isSelect = false;
    private boolean mInEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_color_set);
        initView();
        isShowInputBtn = false;
        handleDefaulProperties(false);
    }

    private void initView() {
        initTitleLayout("颜色");
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        btn_add = (ImageView) findViewById(R.id.btn_add);
        tv_save.setOnClickListener(GoodsColorSetActivity.this);
        tv_edit.setOnClickListener(GoodsColorSetActivity.this);
        btn_add.setOnClickListener(GoodsColorSetActivity.this);

        // The hasExtra test comes first, so equals is not called on a missing extra.
        if (getIntent().hasExtra("Action") && getIntent().getStringExtra("Action").equals("Select")) {
            isSelect = true;
        }

        statuTagFlowLayout = (GridView) findViewById(R.id.tfl_color);

        mAdapter = new TagFlowAdapter(this, statuTagFlowLayout, itemBeans);
        statuTagFlowLayout.setAdapter(mAdapter);

        findViewById(R.id.top_back_btn).setOnClickListener(this);

    }

    /**
     * Sends [JSON of colorList and sizeList, isSave] in one request. With isSave false the reply
     * is read as the stored lists; with true only a success toast is shown. On the first call from
     * onCreate both lists are still empty.
     */
    private void handleDefaulProperties(boolean isSave) {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("color", colorList);
        object.put("size", sizeList);
        list.add(object.toJSONString());
        list.add(isSave);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "DefaulProperties", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object obj, String info) {
                if (!isSave) {
                    JSONObject jsonObject = (JSONObject) obj;
                    if (jsonObject != null) {
                        if (jsonObject.containsKey("color")) {
                            JSONArray colorJsonArray = jsonObject.getJSONArray("color");
                            // colorList is replaced by the parsed names, and each name is appended
                            // to itemBeans as an unchecked tag.
                            colorList = (ArrayList<String>) JSONObject.parseArray(colorJsonArray.toJSONString(), String.class);
                            for (String color : colorList) {
                                ItemBean itemBean = new ItemBean(color, false);
                                itemBeans.add(itemBean);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        if (jsonObject.containsKey("size")) {
                            JSONArray sizeJsonArray = jsonObject.getJSONArray("size");
                            // Sizes are only stored, so that a later save can send them back
                            // unchanged.
                            sizeList = (ArrayList<String>) JSONObject.parseArray(sizeJsonArray.toJSONString(), String.class);
                        }
                    }
                } else {
                    showToast("操作成功");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodsColorSetActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }


    /**
     * Binds a plain list of names to a grid through a SimpleAdapter that maps the "spec" key to
     * the tv_spec text view in item_spec.
     */
    private void handleData(GridView gridView, ArrayList<String> list) {
        List<Map<String, Object>> colorItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < list.size(); i++) {
            // 商品属性
            Map<String, Object> listem = new HashMap<String, Object>();
            listem.put("spec", list.get(i));
            colorItems.add(listem);
        }
        // 商品属性适配器
        SimpleAdapter saimagesItems = new SimpleAdapter(this, colorItems, R.layout.item_spec,
                new String[]{"spec"},
                new int[]{R.id.tv_spec});
        gridView.setAdapter(saimagesItems);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save) {
            // Rebuilding colorList from itemBeans drops tags deleted in edit mode before the list
            // is saved with isSave true; the screen then leaves edit mode and redraws without
            // delete icons.
            colorList.clear();
            for (ItemBean item : itemBeans) {
                colorList.add(item.mName);
            }
            handleDefaulProperties(true);
            tv_save.setVisibility(View.GONE);
            tv_edit.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.VISIBLE);
            mInEdit = false;
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.tv_edit) {
            // Entering edit mode hides the add button and shows save; the redraw makes every tag
            // show its delete icon.
            tv_save.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
            mInEdit = true;
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.btn_add) {
            DialogWinow.showInputText(this, "添加颜色", "请输入新的颜色名称", new DialogWinow.OnInputCommitListener() {
                @Override
                public void onInputCommit(String content) {
                    // Empty input is ignored. A name already in colorList only shows a toast with
                    // that name followed by the exists message.
                    if (!StringUtil.isEmpty(content)) {
                        if (colorList.contains(content)) {
                            showToast(content + "已存在");
                        } else {
                            // A new color goes first in both lists and is saved at once; in select
                            // mode it starts checked.
                            colorList.add(0, content);
                            ItemBean itemBean = new ItemBean(content, isSelect);
                            itemBeans.add(0, itemBean);
                            mAdapter.notifyDataSetChanged();
                            handleDefaulProperties(true);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.top_back_btn) {
            // A result is set only in select mode, listing the names whose tags are checked;
            // otherwise the screen just closes.
            if (isSelect) {
                ArrayList<String> colors = new ArrayList<>();
                for (ItemBean itemBean : itemBeans) {
                    if (itemBean.mIsChecked) {
                        colors.add(itemBean.mName);
                    }
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("colors", colors);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Grid adapter over the shared ItemBean list; check box changes and delete clicks write
     * straight into that list.
     */
    class TagFlowAdapter extends BaseAdapter {
        private Context mContext;
        private List<ItemBean> itemBeanList;
        private GridView mFlowLayout;

        public TagFlowAdapter(Context context, GridView flowLayout, List<ItemBean> list) {
            this.itemBeanList = list;
            this.mContext = context;
            this.mFlowLayout = flowLayout;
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
            // A fresh view is inflated for every position, so no old listeners or states carry
            // over from a recycled view.
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_tv, mFlowLayout, false);

            CheckBox cb_item = (CheckBox) view.findViewById(R.id.cb_item);
            cb_item.setText(itemBeanList.get(position).mName + "");
            cb_item.setChecked(itemBeanList.get(position).mIsChecked);
            // Attached after setChecked, so setting the initial state does not write back to the
            // bean.
            cb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    itemBeanList.get(position).mIsChecked = isChecked;
                }
            });
            // Outside select mode the boxes show their state but cannot be toggled.
            if (!isSelect) {
                cb_item.setEnabled(false);
            }

            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the tag only from itemBeans; the server copy changes when the save
                    // button rebuilds colorList. The position is the one captured when this view
                    // was built, and notifyDataSetChanged rebuilds every view, which refreshes the
                    // captured positions.
                    itemBeanList.remove(position);
                    notifyDataSetChanged();
                }
            });

            if (mInEdit) {
                iv_delete.setVisibility(View.VISIBLE);
            } else {
                iv_delete.setVisibility(View.GONE);
            }


            return view;
        }
    }

    /**
     * Tag model holding the color name and whether it is ticked for return in select mode.
     */
    class ItemBean {
        public String mName;
        public boolean mIsChecked;

        public ItemBean(String name, boolean isChecked) {
            super();
            mName = name;
            mIsChecked = isChecked;
        }
    }

}
