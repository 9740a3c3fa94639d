/*
 * Lets the user pick one of four price correction modes and stores that choice on the server. On
 * create, the radio group is wired to keep the type field in step with the checked button, and
 * then the current mode is loaded from the server. The Save text in the title bar posts the field
 * back and closes the screen once the server accepts it.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;

import java.util.ArrayList;
import java.util.List;

public class PriceSettingActivity extends BaseActivity {
    private RadioGroup mRadioGroup;
    /**
     * Holds the mode string the server uses. It is shared by the radio listener, the load callback
     * and Save, and stays null until one of them sets it.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_setting);
        initTitleLayout("价格修正设置");
        mRadioGroup = findViewById(R.id.group);
        // Maps each button id to its mode string. An id outside the four leaves type unchanged.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == R.id.btn_one) {
                    type = "none";
                } else if (checkId == R.id.btn_two) {
                    type = "round";
                } else if (checkId == R.id.btn_three) {
                    type = "ceiling";
                } else if (checkId == R.id.btn_four) {
                    type = "floor";
                }
            }
        });

        TextView rightText = findViewById(R.id.right_title_text_view);
        rightText.setText("保存");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever type holds when Save is tapped, so a mode loaded from the server
                // is saved back unchanged if the user picks nothing.
                setReviseType(type);
            }
        });

        // Runs after the listener is attached, so checking a button from the loaded value also
        // fires the listener, which writes the same string back to type.
        getReviseType();
    }

    private void getReviseType() {
        JustRequestUtil.post(this, "/app/drp/PriceRate/SetPriceRate.aspx", "GetReviseType", new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                // The result is taken as a string. A value that matches no case leaves no button
                // checked, while type still keeps that value.
                type = (String) o;
                if (type != null) {
                    switch (type) {
                        case "none":
                            mRadioGroup.check(R.id.btn_one);
                            break;
                        case "round":
                            mRadioGroup.check(R.id.btn_two);
                            break;
                        case "ceiling":
                            mRadioGroup.check(R.id.btn_three);
                            break;
                        case "floor":
                            mRadioGroup.check(R.id.btn_four);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogWinow.showError(PriceSettingActivity.this, msg);
            }
        });
    }

    private void setReviseType(String type) {
        List<Object> list = new ArrayList<>();
        list.add(type);
        // The mode goes out as the only item of the argument list. This page path differs from the
        // load call only by the part after #.
        JustRequestUtil.post(this, "/app/drp/PriceRate/SetPriceRate.aspx#isAllowReturnValue=true", "SetReviseType", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                showToast("保存成功");
                // The screen closes only after a successful save. On failure it stays open and
                // shows an error dialog.
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogWinow.showError(PriceSettingActivity.this, msg);
            }
        });
    }

}
