/*
 * Shows three on/off goods settings (supplier display, base price display, stock checking), loads
 * them from the server when the screen opens, and saves all three together whenever any switch is
 * flipped. Each successful load or save also copies the values into the shared BillingDataManager
 * singleton, so other screens can read the same flags without another request. The views must be
 * bound in initView before initData runs, because both server callbacks read and write the switch
 * fields.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class GoodSettingActivity extends MainBaseActivity implements SlideSwitch.SlideSwitchListener {

    private SlideSwitch switch_show_supplier;
    private SlideSwitch switch_show_price;
    private SlideSwitch switch_stock_manage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_setting);
        // Must run before initData, since the loadItemRule callback writes to the switch fields
        // and they would still be null otherwise.
        initView();
        initData();
    }

    private void initData() {
        loadItemRule();
    }


    /**
     * Sends the whole rule set, not just the switch that changed, as one JSON string in the
     * argument list, e.g. {"show_supplier":true,"show_price":false,"inventorysetting":true}.
     */
    private void saveItemRule() {
        List<Object> list = new ArrayList<Object>();
        JSONObject object = new JSONObject();
        object.put("show_supplier", switch_show_supplier.getState());
        object.put("show_price", switch_show_price.getState());
        object.put("inventorysetting", switch_stock_manage.getState());
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "SaveItemRule", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object obj, String info) {
                // The singleton is updated only after the server accepts the save, reading the
                // switch states again at callback time.
                BillingDataManager.getInstance().showSupplier = switch_show_supplier.getState();
                BillingDataManager.getInstance().showBasePrice = switch_show_price.getState();
                BillingDataManager.getInstance().showCheckStock = switch_stock_manage.getState();
                showToast("操作成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodSettingActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void loadItemRule() {
        List<Object> list = new ArrayList<Object>();
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadItemRule", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String info) {
                // A non-empty result is parsed as a JSON object; a key missing from it falls back
                // to the default passed to getBooleanValue (true, false, true), and the singleton
                // gets the same defaults.
                if (!StringUtil.isEmpty(result)) {
                    JSONObject obj = JSONObject.parseObject(result);
                    switch_show_supplier.setState(StringUtil.getBooleanValue(obj, "show_supplier", true));
                    switch_show_price.setState(StringUtil.getBooleanValue(obj, "show_price", false));
                    switch_stock_manage.setState(StringUtil.getBooleanValue(obj, "inventorysetting", true));

                    BillingDataManager.getInstance().showSupplier = StringUtil.getBooleanValue(obj, "show_supplier", true);
                    BillingDataManager.getInstance().showBasePrice = StringUtil.getBooleanValue(obj, "show_price", false);
                    BillingDataManager.getInstance().showCheckStock = StringUtil.getBooleanValue(obj, "inventorysetting", true);
                } else {
                    // With an empty result only the price flag is forced off; the supplier and
                    // stock switches keep the true set in initView, and the singleton keeps
                    // whatever it held for those two.
                    switch_show_price.setState(false);
                    BillingDataManager.getInstance().showBasePrice = false;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(GoodSettingActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }

    private void initView() {
        initTitleLayout("商品信息设置");
        switch_show_supplier = findViewById(R.id.switch_show_supplier);
        switch_show_price = findViewById(R.id.switch_show_price);
        switch_stock_manage = findViewById(R.id.switch_stock_manage);
        // All three start on until the loadItemRule reply replaces them.
        switch_show_supplier.setState(true);
        switch_show_price.setState(true);
        switch_stock_manage.setState(true);

        switch_show_supplier.setSlideSwitchListener(this);
        switch_show_price.setSlideSwitchListener(this);
        switch_stock_manage.setSlideSwitchListener(this);
    }

    @Override
    public void open(SlideSwitch slideView) {
        saveItemRule();
    }

    @Override
    public void close(SlideSwitch slideView) {
        saveItemRule();
    }
}
