/*
 * Loads and saves a rule for building item codes from a prefix, a serial number and a separator.
 * onCreate wires the views and then requests the current rule with the action "LoadSkuIdRule", and
 * the parsed SkuRoleModel fills the two edit fields and the separator label. The separator is
 * shown as one of three labels picked in a RightSelectWindow, and skuIdRule maps the label back to
 * "", "-" or "_" before posting the rule as one JSON string with the action "SkuIdRule". A
 * successful save closes the screen, and a failure in either call shows the server message in an
 * error dialog.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.SkuRoleModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SkuRoleSettingActivity extends BaseActivity
{
    private EditText frontEdit;
    private EditText waterNoEdit;
    /**
     * Holds the separator as a display label rather than the raw character; skuIdRule converts it
     * back before saving.
     */
    private TextView spliteText;
    private View spliteLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_role_setting);
        initTitleLayout("商品编码规则设置");
        initView();
        loadSkuIdRule();
    }

    private void initView()
    {
        frontEdit = (EditText) findViewById(R.id.ed_front);
        waterNoEdit = (EditText) findViewById(R.id.ed_flow_water);
        spliteText = (TextView) findViewById(R.id.tv_splite);
        spliteLayout = findViewById(R.id.layout_splite);

        spliteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                RightSelectWindow rightSelectWindow=new RightSelectWindow(SkuRoleSettingActivity.this, null, new RightSelectWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String str) {
                        spliteText.setText(str);
                    }
                }, null,"无","横杠","下划线");
                rightSelectWindow.show(spliteLayout);
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                skuIdRule();
            }
        });
    }

    private void loadSkuIdRule()
    {
        // Load and save post to the same endpoint and differ only in the action name and
        // arguments.
        JustRequestUtil.post(this, "/app/storefront/common/Item.aspx#isAllowReturnValue=true", "LoadSkuIdRule", new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String from) {
                if(result!=null)
                {
                    // The result is taken as a JSON string and parsed with fastjson.
                    SkuRoleModel model = JSON.parseObject((String)result,SkuRoleModel.class);
                    if(model!=null)
                    {
                        frontEdit.setText(model.prefix);
                        waterNoEdit.setText(model.serial_number);
                        String text="";
                        // An empty separator maps to the none label and "-" and "_" to their
                        // labels; any other character leaves the label blank.
                        if(StringUtil.isEmpty(model.separator))
                            text="无";
                        else if(model.separator.equalsIgnoreCase("-"))
                            text="横杠";
                        else if(model.separator.equalsIgnoreCase("_"))
                            text="下划线";

                        spliteText.setText(text);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogWinow.showError(SkuRoleSettingActivity.this, msg);
            }
        });
    }

    private void skuIdRule()
    {
        // The server receives a one-element argument list holding the rule serialized as a JSON
        // string.
        List<Object> list = new ArrayList<>();
        JSONObject obj = new JSONObject();
        obj.put("prefix",frontEdit.getText().toString());
        obj.put("serial_number",waterNoEdit.getText().toString());
        // Maps the label back: none gives "", dash gives "-", underscore gives "_", and a blank
        // label stays "".
        obj.put("separator",spliteText.getText().toString().replace("无","").replace("横杠","-").replace("下划线","_"));
        list.add(obj.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/common/Item.aspx#isAllowReturnValue=true", "SkuIdRule", list ,new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String from) {
                    // Any success shows a toast and closes the screen without reading the result.
                    showToast("保存成功");
                    finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogWinow.showError(SkuRoleSettingActivity.this, msg);
            }
        });
    }
}
