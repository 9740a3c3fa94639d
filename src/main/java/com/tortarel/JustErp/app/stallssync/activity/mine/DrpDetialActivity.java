/*
 * Form for creating a distributor from a phone number, a name and a level picked from a radio
 * group. Save sends the three values as one JSON string to the SaveDrp server method. A reply of
 * "1" closes the screen with RESULT_OK, and a failure shows the error in a dialog.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class DrpDetialActivity extends MainBaseActivity {


    private EditText edPhone;
    private EditText edDrpName;
    private RadioGroup levelGroup;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_detial);
        isShowInputBtn = false;
        initTitleLayout("新建分销商");
        edPhone = (EditText) findViewById(R.id.ed_phone);
        edDrpName = (EditText) findViewById(R.id.ed_drp_name);
        levelGroup = (RadioGroup) findViewById(R.id.group_level);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                addDrp();
            }
        });
    }

    /**
     * The level is the 1-based position of the first checked button among the group's first five
     * children, so the third button gives "3". If none is checked, the level is sent as an empty
     * string.
     */
    private void addDrp() {
        String level = "";
        for (int i = 0; i < 5; i++) {
            RadioButton childAt = (RadioButton) levelGroup.getChildAt(i);
            if (childAt.isChecked()) {
                level = "" + (i + 1);
                break;
            }
        }
        JSONObject object = new JSONObject();
        object.put("mobile", edPhone.getText().toString());
        object.put("co_name", edDrpName.getText().toString());
        object.put("level", level);
        List<Object> list = new ArrayList();
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SaveDrp", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String object, String msg) {
                // Only an exact "1" counts as success. Any other reply leaves the form open with
                // no message.
                if (object.equals("1")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (error_msg.contains("已被注册")) {
                }
                DialogJst.showError(DrpDetialActivity.this, error_msg, ErrorInfoUtil.LEVEL_ERROR);
            }

        });
    }
}
