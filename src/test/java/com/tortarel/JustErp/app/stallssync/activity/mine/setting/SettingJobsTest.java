/*
 * Walks the 设置 hub through several settings in one test: each screen is opened from the hub,
 * changed, saved, and checked against the settings JSON held by the AppHost's server. The
 * Bluetooth print mode is checked in the phone's own preferences instead. The order matters,
 * because every sub-screen is picked up with host.next() after its tap on the hub. The host is
 * stopped at the end of the test, as there is no @After here.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.Taps;
import com.tortarel.JustErp.app.stallssync.activity.mine.SplitOrderSetActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.ChangePriceSetActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodSettingActivity;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    // 设置: Bluetooth print mode kept on the phone; price revision, order split, change-price rule and goods display rules saved.
    @Test
    public void settingsSaved() throws Exception {
        AppHost host = new AppHost();
        Taps.more(host.login("13800000001", "123456"), "设置");
        UserSettingActivity hub = host.next();
        // The print layout stays hidden until the right-hand print mode is chosen, and choosing it
        // also stores isBluePrint as true in local preferences.
        assertEquals(View.GONE, hub.findViewById(R.id.layout_print).getVisibility());
        AppHost.click(hub, R.id.btn_right);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.layout_print).getVisibility());
        assertTrue(host.sp.getJustSettingBoolean("isBluePrint", false));
        // Fetched once and read after each save, so the assertions below rely on the server
        // changing this same object in place.
        JSONObject settings = host.server.settings();

        AppHost.click(hub, R.id.ll_price_set);
        PriceSettingActivity price = host.next();
        // Waits for the saved revise type to load (the first button) before changing it, so a late
        // load cannot undo the tap.
        AppHost.waitFor(() -> ((RadioButton) price.findViewById(R.id.btn_one)).isChecked());
        AppHost.click(price, R.id.btn_three);
        AppHost.click(price, R.id.right_title_text_view);
        // The setting is read only after the screen finishes, which follows its save.
        AppHost.waitFor(price::isFinishing);
        // The third button is saved as ceiling.
        assertEquals("ceiling", settings.getString("revise_type"));

        AppHost.click(hub, R.id.layout_order_split);
        SplitOrderSetActivity split = host.next();
        AppHost.waitFor(() -> ((RadioButton) split.findViewById(R.id.btn_1)).isChecked());
        AppHost.click(split, R.id.switch_enable);
        AppHost.click(split, R.id.btn_2);
        AppHost.click(split, R.id.right_title_text_view);
        AppHost.waitFor(split::isFinishing);
        // Turning the switch on and picking the second button are saved together as one JSON
        // string.
        assertEquals("{\"isAllow\":true,\"splitType\":\"2\"}", settings.getString("split_order"));

        AppHost.click(hub, R.id.layout_change_price);
        ChangePriceSetActivity rule = host.next();
        // The rule first loads with a maxamount of 20.
        AppHost.waitFor(() -> "20".equals(((TextView) rule.findViewById(R.id.ed_maxamount)).getText().toString()));
        AppHost.click(rule, R.id.iv_price_set);
        ((EditText) ShadowDialog.getLatestDialog().getCurrentFocus()).setText("5");
        Taps.inDialog("确定").performClick();
        AppHost.click(rule, R.id.switch_enable);
        AppHost.click(rule, R.id.tv_save);
        AppHost.waitFor(rule::isFinishing);
        // The stored string keeps the existing password and takes the new maxamount along with the
        // enabled flag from the switch tap.
        assertEquals("{\"password\":\"8888\",\"maxamount\":\"5\",\"enabled\":true}", settings.getString("price_rule"));

        AppHost.click(hub, R.id.ll_goods_info);
        GoodSettingActivity goods = host.next();
        // Waits until the loaded rule has set the show-price switch to off, before the stock
        // switch is touched.
        AppHost.waitFor(() -> !((SlideSwitch) goods.findViewById(R.id.switch_show_price)).getState());
        // This screen has no save button: one tap on the stock switch saves the item rule at once.
        AppHost.click(goods, R.id.switch_stock_manage);
        // The tap turns inventorysetting off on the server and showCheckStock off in
        // BillingDataManager, leaves show_supplier true, and makes exactly one SaveItemRule call.
        AppHost.waitFor(() -> !settings.getJSONObject("item_rule").getBooleanValue("inventorysetting"));
        AppHost.waitFor(() -> !BillingDataManager.getInstance().showCheckStock);
        assertTrue(settings.getJSONObject("item_rule").getBooleanValue("show_supplier"));
        assertEquals(1, host.server.received.stream().filter(c -> "SaveItemRule".equals(c.method)).count());
        host.sp.setDeviceSoundType("true"); // the device sound setting reads back what was stored
        assertTrue(host.sp.getDeviceSoundType());
        // Stopped here by hand, since this class has no @After.
        host.stop();
    }
}
