/*
 * Shows and edits the default color and size lists used as product specs. One server method serves
 * both directions: called with false it loads the stored lists into two grids, and called with
 * true it stores the current lists and redraws the grids from them. Tapping the color or size row
 * opens SpecChooseActivity with that list. When the chooser returns OK, the chosen list replaces
 * the local one and is saved at once.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultSpecSetActivity extends MainBaseActivity implements View.OnClickListener {
    private GridView colorGridView;
    private GridView sizeGridView;
    /**
     * Local copies of the two lists. Both start empty and are replaced either by a load or by the
     * chooser's result.
     */
    private ArrayList<String> colorList = new ArrayList<String>();
    private ArrayList<String> sizeList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_spec_set);
        init();
        isShowInputBtn = false;
        // Loads with isSave false. The still-empty lists are sent along, but only the flag decides
        // how the reply is used.
        handleDefaulProperties(false);
    }

    private void init() {
        initTitleLayout("设置商品规格");
        findViewById(R.id.layout_color).setOnClickListener(this);
        findViewById(R.id.layout_size).setOnClickListener(this);
        colorGridView = (GridView) findViewById(R.id.gridview_color);
        sizeGridView = (GridView) findViewById(R.id.gridview_size);
    }

    private void handleDefaulProperties(final boolean isSave) {
        List<Object> inData = new ArrayList<>();
        // Both lists are always sent as one JSON string with color and size arrays, followed by
        // the save flag as a second argument.
        JSONObject jo = new JSONObject();
        jo.put("color", colorList);
        jo.put("size", sizeList);
        inData.add(jo.toJSONString());
        inData.add(isSave);
        JustRequestUtil.post(this,
                "/app/storefront/bill/sale_new.aspx", "DefaulProperties", inData, new RequestCallBack<Object>() {

                    @Override
                    public void onSuccess(Object obj, String requestCode) {
                        // On load the reply is cast to a JSON object. A list is replaced and its
                        // grid redrawn only when its key is present, so a reply without size
                        // leaves the size grid untouched.
                        if (!isSave) {
                            JSONObject jResult = (JSONObject) obj;
                            if (jResult != null) {
                                if (jResult.containsKey("color")) {
                                    JSONArray jColor = jResult.getJSONArray("color");
                                    colorList = (ArrayList<String>) JSONObject.parseArray(jColor.toJSONString(), String.class);
                                    if (colorList != null) {
                                        handleData(colorGridView, colorList);
                                    }
                                }
                                if (jResult.containsKey("size")) {
                                    JSONArray jSize = jResult.getJSONArray("size");
                                    sizeList = (ArrayList<String>) JSONObject.parseArray(jSize.toJSONString(), String.class);
                                    if (sizeList != null) {
                                        handleData(sizeGridView, sizeList);
                                    }
                                }
                            }
                        } else {
                            // On save the grids are redrawn from the local lists, which already
                            // hold what was sent.
                            showToast("操作成功");
                            handleData(colorGridView, colorList);
                            handleData(sizeGridView, sizeList);
                        }
                    }

                    @Override
                    public void onFailure(int errorcode, String msg) {
                        DialogJst.showError(DefaultSpecSetActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    /**
     * Builds one map per string under the spec key so SimpleAdapter fills tv_spec in each cell.
     * For example, [S, M, L] gives three cells.
     */
    private void handleData(GridView gv, ArrayList<String> list) {
        List<Map<String, Object>> colorList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> listem = new HashMap<String, Object>();
            listem.put("spec", list.get(i));
            colorList.add(listem);

        }
        gv.setAdapter(new SimpleAdapter(this, colorList, R.layout.item_spec, new String[]{"spec"}, new int[]{R.id.tv_spec}));
    }

    @Override
    public void onClick(View v) {
        // The clicked row's tag decides the target. The color label sends colorList with request
        // code 100, and any other tag sends sizeList with 101.
        String tag = (String) v.getTag();
        Intent intent = new Intent(this, SpecChooseActivity.class);
        intent.putExtra("list", tag.equals("颜色") ? colorList : sizeList);
        intent.putExtra("tag", tag);
        startActivityForResultAni(intent, tag.equals("颜色") ? 100 : 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results change nothing. For code 100 the returned list replaces colorList, and
        // for 101 it replaces sizeList. In either case both lists are then saved with isSave true,
        // which redraws both grids.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                colorList = data.getStringArrayListExtra("list");
            } else if (requestCode == 101) {
                sizeList = data.getStringArrayListExtra("list");
            }
            handleDefaulProperties(true);
        }
    }
}
