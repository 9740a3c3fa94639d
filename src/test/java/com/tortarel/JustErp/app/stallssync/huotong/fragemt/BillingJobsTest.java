package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.PaySsyncActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingKit.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    MainActivity login() throws Exception {
        host = new AppHost();
        return BillingKit.login(host);
    }

    // B1: the cart from the 开单 tab: nothing chosen, then goods from 选款 (sold and returned), a client, submit.
    @Test
    public void billingCart() throws Exception {
        MainActivity main = login();
        BillingFragment billing = tab(main, 2, BillingFragment.class);
        click(billing.getView(), R.id.btn_pay);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        pick(main, "A001", R.id.btn_pay, 2, -1);
        View v = fragment(main, BillingFragment.class).getView();
        assertEquals("4 -2 2件 ¥118.00", text(v, R.id.tv_sale_qty) + " " + text(v, R.id.tv_return_qty) + " " + text(v, R.id.tv_total_qty) + " " + text(v, R.id.tv_amount));
        ViewGroup badge = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(2);
        assertEquals("2", ((TextView) badge.getChildAt(1)).getText().toString());
        click(v, R.id.tv_drp);
        reply(main, Activity.RESULT_OK, new Intent().putExtra("drpModel", new DrpModel("30001", "张记服饰")));
        AppHost.waitFor(() -> "张记服饰".equals(text(v, R.id.tv_drp)));
        click(v, R.id.btn_pay);
        Intent pay = reply(main, Activity.RESULT_CANCELED, null);
        PayRequestModel m = (PayRequestModel) pay.getSerializableExtra("requestModel");
        assertEquals(PaySsyncActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("30001 2 118.00 4", m.drp_co_id + " " + m.totalQty + " " + m.payinfo.amount + " " + m.iteminfo.size());
    }
}
