/*
 * Loads and saves one setting: whether distribution orders may be split, plus a split type of "1"
 * or "2". onCreate fetches the current value with GetAllowSplitOrder, keyed by user ID, and shows
 * it in the switch and radio group. The title-bar "保存" button sends both values back with
 * SetSplitOrder. Errors from either call appear in an error dialog.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class SplitOrderSetActivity extends BaseActivity {
    private SlideSwitch mSlideSwitch;
    private TextView saveBtn;
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_order_set);
        initTitleLayout("配货允许拆单");
        mSlideSwitch = findViewById(R.id.switch_enable);
        // The title bar's right-hand text view is reused as the save button.
        saveBtn = findViewById(R.id.right_title_text_view);
        saveBtn.setText("保存");
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAllowSplitOrder();
            }
        });
        mRadioGroup = findViewById(R.id.group);
        // The fetch runs once per creation. Until it returns, the controls show their layout
        // defaults, and a save tapped before then sends those defaults.
        getAllowSplitOrder();
    }

    private void getAllowSplitOrder() {
        List<Object> datas = new ArrayList<>();
        datas.add(mSp.getUserID());
        JustRequestUtil.post(this, "/app/order/order/split.aspx", "GetAllowSplitOrder", datas, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String from) {
                boolean state=((String)response).equalsIgnoreCase("false");
                // Any reply other than the literal "false" is parsed as JSON. For example,
                // {"isAllow":true,"splitType":"1"} turns the switch on and checks btn_1. Any other
                // splitType checks btn_2, and a missing isAllow leaves the switch off.
                if (!state){
                    JSONObject object=JSONObject.parseObject((String)response);
                    if (object.containsKey("isAllow"))
                        state=object.getBoolean("isAllow");
                    if (object.containsKey("splitType")){
                        mRadioGroup.check(object.getString("splitType").equals("1")?R.id.btn_1:R.id.btn_2);
                    }
                }
                mSlideSwitch.setState(state);
            }

            @Override
            public void onFailure(int code, String result) {
                DialogWinow.showError(SplitOrderSetActivity.this, result);
            }
        });
    }

    private void setAllowSplitOrder(){
        List<Object> datas = new ArrayList<>();
        // Arguments go in a fixed order: user ID first, then the settings JSON string.
        datas.add(mSp.getUserID());
        JSONObject object = new JSONObject();
        object.put("isAllow", mSlideSwitch.getState());
        // Any checked id other than btn_1, including none (-1), is sent as "2".
        object.put("splitType", mRadioGroup.getCheckedRadioButtonId() == R.id.btn_1 ? "1" : "2");
        datas.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/order/order/split.aspx#isAllowReturnValue=true", "SetSplitOrder", datas, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String from) {
                showToast("保存成功");
                // The screen closes only on success; a failure leaves it open with the chosen
                // values intact.
                finish();
            }

            @Override
            public void onFailure(int code, String result) {
                DialogWinow.showError(SplitOrderSetActivity.this, result);
            }
        });
    }
}
