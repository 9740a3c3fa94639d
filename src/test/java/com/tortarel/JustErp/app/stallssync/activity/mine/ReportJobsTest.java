package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.Taps;
import com.tortarel.JustErp.app.stallssync.activity.ReportDetailActivity;
import com.tortarel.JustErp.app.stallssync.activity.ReportOfPurchaserDetailActivity;
import com.tortarel.JustErp.app.stallssync.adpter.ReportAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.Ui;
import com.tortarel.JustErp.app.stallssync.model.SaleFlowModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /** 账单 of the More tab, its range set to May 2024 through the date selector. */
    private static ReportActivity bills(AppHost host, Activity main) {
        Taps.more(main, "账单");
        ReportActivity report = host.next();
        AppHost.waitForReplies(); // the first load: the range's would be dropped as a repeat
        AppHost.click(report, R.id.layout_date_selector);
        Taps.pick("2024-05-01");
        Taps.pick("2024-04-30");
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        Taps.pick("2024-05-31");
        AppHost.waitForReplies(); // the range's chart and list (the list's size does not tell them from the first ones)
        return report;
    }

    // The supplier's bills of a range: totals, the daily chart, sales per client and per clerk, a client's detail (its header and list agree).
    @Test
    public void supplierBillsByClientAndClerk() throws Exception {
        AppHost host = new AppHost();
        host.server.find("orders", "o_id", "1001").put("status", "Sent");
        Ui.copy(host, "orders", "o_id", "1002", "{\"o_id\":\"1006\",\"status\":\"Delivering\"}"); // the bills ask for sent orders only
        ReportActivity report = bills(host, host.login("13800000001", "123456"));
        RecyclerView rv = (RecyclerView) report.findViewById(R.id.recyclerView);
        ReportAdapter adapter = (ReportAdapter) rv.getAdapter();
        AppHost.waitFor(() -> adapter.getData().size() == 2);
        assertEquals("张记服饰", adapter.getData().get(0).drp_co_name);
        assertEquals("¥522.00", ((TextView) report.findViewById(R.id.tv_amount_sale)).getText().toString());
        assertEquals("49.2300 %", ((TextView) report.findViewById(R.id.tv_profitrat)).getText().toString());
        List<BarEntry> bars = ((BarChart) report.findViewById(R.id.barChart)).getData().getDataSet().getValues();
        assertEquals(31, bars.size());
        assertEquals(236f, bars.get(19).getY(), 0.01);
        assertEquals(286f, bars.get(20).getY(), 0.01);

        AppHost.click(report, R.id.btn_seller);
        AppHost.waitFor(() -> adapter.getData().size() == 2 && "小李".equals(adapter.getData().get(1).creator_name));
        AppHost.click(report, R.id.btn_dis);
        AppHost.waitFor(() -> adapter.getData().size() == 2 && adapter.getData().get(0).drp_co_name != null);
        Taps.row(rv, 2);
        ReportDetailActivity detail = host.next();
        AppHost.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_count_order_sale)).getText().toString().equals("1"));
        assertEquals("李家小铺", ((TextView) detail.findViewById(R.id.top_title)).getText().toString());
        RecyclerView orders = (RecyclerView) detail.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) orders.getAdapter()).getData().size() == 1);
        host.stop();
    }

    // Rules: a buyer's bills list the suppliers bought from (one with returns alone is left out); a row opens that supplier's purchases.
    @Test
    public void buyerBillsBySupplier() throws Exception {
        AppHost host = new AppHost();
        host.sp.addJustSetting("billType", "buyer"); // the role the main screen keeps from the last use
        ReportActivity report = bills(host, host.login("13800000001", "123456"));
        RecyclerView rv = (RecyclerView) report.findViewById(R.id.recyclerView);
        ReportAdapter adapter = (ReportAdapter) rv.getAdapter();
        AppHost.waitFor(() -> adapter.getData().size() == 1 && "杭州成衣厂".equals(adapter.getData().get(0).salename));
        Taps.row(rv, 1);
        ReportOfPurchaserDetailActivity detail = host.next();
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
        assertEquals("杭州成衣厂", ((TextView) detail.findViewById(R.id.top_title)).getText().toString());
        host.stop();
    }
}
