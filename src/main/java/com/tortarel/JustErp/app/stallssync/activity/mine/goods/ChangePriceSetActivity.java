/*
 * Edits the price-change rule: a password, a maximum amount and an on/off switch. On creation it
 * loads the stored rule from user.aspx and fills the three widgets. The icon buttons open input
 * dialogs that only change the on-screen text, and nothing reaches the server until the save
 * button sends all three values together. A successful save closes the screen, while a request
 * failure shows an error dialog and keeps the screen open.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangePriceSetActivity extends MainBaseActivity implements View.OnClickListener, SlideSwitch.SlideSwitchListener {
    private SlideSwitch switch_enable;
    private TextView et_password;
    private TextView et_maxamount;
    /**
     * Last rule object parsed from LoadPriceRule. It holds the server copy, while the widgets hold
     * what will be saved.
     */
    private JSONObject passwordMaxamunt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_price_setting);
        initView();
        isShowInputBtn = false;
        loadPriceRule();
    }

    private void initView() {
        initTitleLayout("改价设置");
        switch_enable = (SlideSwitch) findViewById(R.id.switch_enable);
        et_password = (TextView) findViewById(R.id.et_password);
        et_maxamount = (TextView) findViewById(R.id.ed_maxamount);
        switch_enable.setSlideSwitchListener(this);
        findViewById(R.id.iv_pwd_set).setOnClickListener(this);
        findViewById(R.id.iv_price_set).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    /**
     * 保存改价规则
     */
    private void savePriceRule() {
        // Values are read from the widgets at save time, so edits made through the dialogs are
        // included. Password and maxamount are sent as their displayed text and enabled as the
        // switch state, all wrapped in one JSON string.
        List<Object> inData = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("password", et_password.getText().toString());
        jo.put("maxamount", et_maxamount.getText().toString());
        jo.put("enabled", switch_enable.getState());
        inData.add(jo.toJSONString());
        JustRequestUtil.post(this,
                "/app/storefront/user/user.aspx#isAllowReturnValue=true", "SavePriceRule", inData, new RequestCallBack<Object>() {

                    @Override
                    public void onSuccess(Object obj, String requestCode) {
                        // Any successful reply counts as saved, whatever its content.
                        showToast("操作成功");
                        finish();
                    }

                    @Override
                    public void onFailure(int errorcode, String msg) {
                        DialogJst.showError(ChangePriceSetActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    /**
     * 载入改价规则
     */
    private void loadPriceRule() {
        // No arguments are sent, and the rule comes back as a string.
        List<Object> inData = new ArrayList<>();
        JustRequestUtil.post(this,
                "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadPriceRule", inData, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String obj, String requestCode) {
                        // An empty reply leaves the widgets at their layout defaults.
                        if (!StringUtil.isEmpty(obj)) {
                            // Parsing twice lets the reply be either JSON object text or a JSON
                            // string that itself contains that object text. parse unwraps one
                            // level, and parseObject then reads the result as an object.
                            passwordMaxamunt = JSONObject.parseObject(JSONObject.parse(obj)
                                    .toString());
                            // Missing keys fall back to the defaults passed here: empty text and a
                            // disabled switch.
                            et_password.setText(StringUtil.getString(passwordMaxamunt, "password", ""));
                            et_maxamount.setText(StringUtil.getString(passwordMaxamunt, "maxamount", ""));
                            switch_enable.setState(StringUtil.getBooleanValue(passwordMaxamunt, "enabled", false));
                        }
                    }

                    @Override
                    public void onFailure(int errorcode, String msg) {
                        DialogJst.showError(ChangePriceSetActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
                    }
                });
    }

    /**
     * Shows each string as one grid cell by mapping it to the spec key, which SimpleAdapter binds
     * to tv_spec. An empty list gives an empty grid.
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
        if (v.getId() == R.id.tv_save) {
            savePriceRule();
        } else if (v.getId() == R.id.iv_pwd_set) {
            // The dialog starts with the current password, and committing only changes the
            // displayed text.
            DialogWinow.showInputText(this, "设置改价密码", et_password.getText().toString(),
                    new DialogWinow.OnInputCommitListener() {
                        @Override
                        public void onInputCommit(String content) {
                            et_password.setText(content);
                        }
                    });
        } else if (v.getId() == R.id.iv_price_set) {
            // Requested with the FLOAT input type and prefilled with the current amount. As with
            // the password, the value is stored only when tv_save is pressed.
            DialogWinow.showInput(this, null, DialogWinow.INPUT_TYPE.FLOAT, "设置最大抹零金额",
                    et_maxamount.getText().toString(), new DialogWinow.OnInputCommitListener() {

                        @Override
                        public void onInputCommit(final String content) {
                            et_maxamount.setText(content);
                        }
                    });
        }
    }

    /**
     * Switch changes need no handling here because savePriceRule reads the switch state directly.
     */
    @Override
    public void open(SlideSwitch slideSwitch) {

    }

    @Override
    public void close(SlideSwitch slideSwitch) {

    }
}
