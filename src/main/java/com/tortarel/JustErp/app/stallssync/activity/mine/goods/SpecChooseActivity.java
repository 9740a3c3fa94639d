/*
 * Lets the user pick colors or sizes from a grid of checkboxes and returns the picked names to the
 * caller. The intent's tag extra chooses between the built-in colors and sizes arrays, and its
 * list extra gives the names already selected; any of these not among the built-ins are added to
 * the options. Checking a box adds its name to selectedList and unchecking removes it, the add
 * dialog puts a new name at the front of both lists, and the right title view returns selectedList
 * as the list extra with RESULT_OK.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;

public class SpecChooseActivity extends MainBaseActivity implements View.OnClickListener {

    private LayoutInflater inflater;
    private MAdapter mAdapter;
    private ArrayList<String> totalList;
    private ArrayList<String> selectedList;
    private MPopWindow specAddWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spec_choose);
        isShowInputBtn = false;
        init();
    }

    String tag;

    EditText inputEdit;

    private void init() {
        // Both the tag and list extras must be present, since a null tag or list throws in the
        // lines below.
        tag = getIntent().getStringExtra("tag");
        totalList = new ArrayList<String>();
        for (String color : tag.equals("颜色") ? colors : sizes) {
            totalList.add(color);
        }
        selectedList = getIntent().getStringArrayListExtra("list");

        // Preselected names not among the built-ins are appended, so totalList keeps the built-in
        // order first and holds no duplicates.
        for (String color : selectedList) {
            if (!totalList.contains(color)) {
                totalList.add(color);
            }
        }

        if (tag.equalsIgnoreCase("颜色")) {
            initTitleLayout("颜色选择");
        } else {
            initTitleLayout("尺码选择");

        }
        findViewById(R.id.right_title_text_view).setOnClickListener(this);
        findViewById(R.id.top_home_btn).setOnClickListener(this);

        specChooseGridView = (GridView) findViewById(R.id.gridview_spec_choose);
        inflater = getLayoutInflater();
        mAdapter = new MAdapter();
        specChooseGridView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only two views are given this listener, so any other click comes from top_home_btn and
        // opens the add dialog.
        if (v.getId() == R.id.right_title_text_view) {
            Intent intent = new Intent();
            intent.putExtra("list", selectedList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showSpecAddWindow();
        }

    }

    private void showSpecAddWindow() {
        DialogWinow.showInputText(this, tag.equals("颜色") ? "添加颜色" : "添加尺码", tag.equals("颜色") ? "请输入新的颜色名称" : "请输入新的尺码名称", new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String string) {


                // Names are the keys for checkbox state, so a duplicate entry is refused with a
                // toast rather than added a second time.
                if (totalList.contains(string)) {
                    showToast(string + "已存在");
                } else {
                    // A new name goes first in the grid and starts out selected.
                    totalList.add(0, string);
                    selectedList.add(0, string);
                    mAdapter.notifyDataSetChanged();
                }


            }
        });

    }

    private GridView specChooseGridView;

    class MAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        @Override
        public int getCount() {
            return totalList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old listener and text until it is overwritten below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_spec_choose, null);
            }
            CheckBox checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox_spec_choose);
            ViewUtil.setLeftBtnImg(checkBox, 20);
            // The text is set before setChecked, so that if a recycled box changes state, the
            // callback reads the new label; because the checked value matches membership in
            // selectedList, that callback changes nothing.
            checkBox.setText(totalList.get(position));
            checkBox.setChecked(selectedList.contains(totalList.get(position)));
            checkBox.setOnCheckedChangeListener(this);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The visible label is the key; the contains checks keep selectedList free of
            // duplicates.
            String clickedStr = buttonView.getText().toString();
            if (isChecked) {
                if (!selectedList.contains(clickedStr)) {
                    selectedList.add(clickedStr);
                }
            } else {
                if (selectedList.contains(clickedStr)) {
                    selectedList.remove(clickedStr);
                }
            }
        }

    }

    /**
     * These field initializers run before onCreate, so init can read the arrays.
     */
    public String[] colors = {"白色", "褐色", "黑色", "红色", "黄色", "桔色", "蓝色",
            "绿色", "紫色", "粉红色", "酒红色", "军绿", "线灰色", "浅绿色", "深灰色", "深蓝", "天蓝色", "紫罗兰",
            "巧克力色", "深卡其布色"};
    public String[] sizes = {"XXS", "XS", "S", "M", "L", "XL", "XXL", "XXXL", "均码"};

}
