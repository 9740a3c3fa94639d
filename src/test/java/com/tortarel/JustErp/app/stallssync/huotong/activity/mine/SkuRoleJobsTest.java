/*
 * Walks the SKU code rule setting end to end on a Robolectric host. It opens 设置 from More and taps
 * through to the rule screen, then checks the stored values shown. A new prefix, serial length and
 * separator are committed and read back from the host's server settings.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.setting.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodsJobsTest.more;
import static com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodsJobsTest.popup;
import static org.junit.Assert.assertEquals;

/** Goods job: the SKU code rule, from More → 设置. */
@RunWith(RobolectricTestRunner.class)
public class SkuRoleJobsTest {

    // The stored rule shown, then a prefix, serial length and separator saved.
    @Test
    public void skuCodeRule() throws Exception {
        AppHost host = new AppHost();
        UserSettingActivity settings = more(host, "设置");
        settings.findViewById(R.id.ll_sku_role_setting).performClick();
        SkuRoleSettingActivity rule = host.next();
        TextView separator = rule.findViewById(R.id.tv_splite);
        // The separator label is filled only once the stored rule has loaded, so the test waits on
        // it before reading any field; the stored serial length is "2" at that point.
        AppHost.waitFor(() -> "横杠".equals(separator.getText().toString()));
        assertEquals("2", ((EditText) rule.findViewById(R.id.ed_flow_water)).getText().toString());
        ((EditText) rule.findViewById(R.id.ed_front)).setText("HT");
        ((EditText) rule.findViewById(R.id.ed_flow_water)).setText("3");
        // Tapping the separator row opens a popup, and the shared popup helper taps its 下划线 item.
        rule.findViewById(R.id.layout_splite).performClick();
        popup("下划线");
        rule.findViewById(R.id.btn_commit).performClick();
        // The screen finishes only after the save succeeds, so the toast and the server's
        // sku_id_rule are checked after the wait.
        AppHost.waitFor(rule::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = host.server.settings().getJSONObject("sku_id_rule");
        // Joining the three saved fields with "|" checks them in one assertion: prefix HT, serial
        // length 3 and separator "_".
        assertEquals("HT|3|_", saved.getString("prefix") + "|" + saved.getString("serial_number") + "|" + saved.getString("separator"));
        host.stop();
    }
}
