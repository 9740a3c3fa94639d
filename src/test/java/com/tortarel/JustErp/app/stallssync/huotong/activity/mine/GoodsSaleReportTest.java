/*
 * Drives the sales report through its filter screen in a Robolectric run. The report opens the
 * filter, and the filter opens a client chooser. Each finished screen's result is handed back by
 * hand to the screen that started it. The filter first refuses an end date before the start. The
 * chosen range and client then reach the report, whose style rows, total and date label are
 * checked before one row opens its detail.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.Taps;
import com.tortarel.JustErp.app.stallssync.huotong.model.GoodsSaleReportModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsSaleReportTest {

    // 销量报表 filtered to a range and one client: sales per style, then one style's SKUs.
    @Test
    public void goodsSalesByStyleAndSku() throws Exception {
        AppHost host = new AppHost();
        // Changes order 1001 in the server data before login, so the requests made after login
        // read the changed row.
        host.server.find("orders", "o_id", "1001").put("status", "Sent");
        Taps.more(host.login("13800000001", "123456"), "销量报表");
        GoodsSaleReportActivity report = host.next();
        AppHost.click(report, R.id.iv_menu);
        GoodsSaleFiliterActivity filter = host.next();
        AppHost.click(filter, R.id.tv_date_begin);
        Taps.pick("2024-05-01");
        AppHost.click(filter, R.id.tv_date_end);
        Taps.pick("2024-04-30");
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        AppHost.click(filter, R.id.tv_date_end);
        Taps.pick("2024-05-31");
        AppHost.click(filter, R.id.layout_drp);
        ChooseDrpActivity choose = host.next();
        RecyclerView drps = (RecyclerView) choose.findViewById(R.id.recyclerView);
        // The chooser loads its rows asynchronously, so this polls until more than three are in;
        // Taps.layout then lays them out so a row can be found by its text.
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) drps.getAdapter()).getData().size() > 3);
        Taps.layout(drps);
        Taps.text(drps, "李家小铺").performClick();
        AppHost.click(choose, R.id.btn_commit);
        // Robolectric does not return activity results by itself, so the chooser's result intent
        // is passed to the filter here; the report gets the filter's result the same way below.
        shadowOf(filter).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("李家小铺", ((TextView) filter.findViewById(R.id.tv_drp)).getText().toString());
        AppHost.click(filter, R.id.btn_commit);
        shadowOf(report).receiveResult(filter.getIntent(), Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        RecyclerView rv = (RecyclerView) report.findViewById(R.id.recyclerView);
        BaseQuickAdapter<GoodsSaleReportModel.KuanSaleReportModel, ?> rows = (BaseQuickAdapter<GoodsSaleReportModel.KuanSaleReportModel, ?>) rv.getAdapter();
        // The style rows also arrive asynchronously, so the asserts after this one only run once
        // exactly two are loaded.
        AppHost.waitFor(() -> rows.getData().size() == 2);
        assertEquals("A001", rows.getData().get(0).i_id);
        assertEquals("286.00", ((TextView) report.findViewById(R.id.tv_amount_total)).getText().toString());
        assertEquals("2024-05-01 - 2024-05-31", ((TextView) report.findViewById(R.id.tv_date)).getText().toString());
        // Position 1 opens the detail of A001, the first data item, as the assert on the detail
        // screen shows.
        Taps.row(rv, 1);
        GoodsSaleReportDetialActivity detail = host.next();
        assertEquals("A001", ((TextView) detail.findViewById(R.id.tv_i_id)).getText().toString());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        host.stop();
    }
}
