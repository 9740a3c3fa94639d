/*
 * Checks the shortage report reached from the 更多 tab and the restock screen it opens. The stock of
 * two seeded SKUs is set to zero before login, and the report then lists exactly two rows. Both
 * rows are ticked and restocked, and the first gets a quantity typed in that must survive a
 * redraw. After confirming, the test checks the UpdateOrderItemRealQty payload and the stored
 * stock. It then hands the restock's result back to the report and waits for the report to empty.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.OrderUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OutOfStockTest {

    // More → 缺货报表: two SKUs short for open orders, ticked and restocked, the first with a quantity typed in, which it still shows when drawn again.
    @Test
    public void outOfStockAndRestock() throws Exception {
        AppHost host = new AppHost();
        // The stock is zeroed on the server's table before login, so the report's first load
        // already sees both shortages.
        host.server.find("skus", "sku_id", "A001-01").put("stock_qty", 0);
        host.server.find("skus", "sku_id", "B002-01").put("stock_qty", 0);
        FragmentActivity main = host.login("13800000001", "123456");
        OrderUi.more(main, "缺货报表");
        OutOfStockListActivity report = host.next();
        RecyclerView rv = (RecyclerView) report.findViewById(R.id.recyclerView);
        // The report loads asynchronously; the wait ends when exactly the two zeroed SKUs are
        // listed.
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 2);
        OrderUi.row(rv, 0).findViewById(R.id.cb_sku).performClick();
        OrderUi.row(rv, 1).findViewById(R.id.cb_sku).performClick();
        // btn_buhuo opens the restock screen for the ticked rows, which host.next() returns.
        report.findViewById(R.id.btn_buhuo).performClick();

        OutOfStockActionListActivity restock = host.next();
        RecyclerView rows = (RecyclerView) restock.findViewById(R.id.recyclerView);
        ((EditText) OrderUi.row(rows, 0).findViewById(R.id.tv_qty)).setText("5");
        rows.getAdapter().notifyDataSetChanged(); // the rows are drawn again, as a scroll does
        assertEquals("5", ((EditText) OrderUi.row(rows, 0).findViewById(R.id.tv_qty)).getText().toString());
        restock.findViewById(R.id.btn_distribute).performClick();
        OrderUi.dialog("确定");
        // The restock screen finishes once the confirmed call is answered, so the payload is
        // checked only after that.
        AppHost.waitFor(() -> restock.isFinishing());
        // The first row carries the typed 5 and the second keeps its untouched quantity of 1, in
        // row order.
        assertEquals("[{\"Qty\":5,\"SkuId\":\"A001-01\"},{\"Qty\":1,\"SkuId\":\"B002-01\"}]", host.server.received.stream()
                .filter(c -> "UpdateOrderItemRealQty".equals(c.method)).findFirst().get().arg(0));
        // The stored stock of A001-01 goes from the zero set above to the 5 that was sent.
        assertEquals(5, host.server.find("skus", "sku_id", "A001-01").getIntValue("stock_qty"));
        OrderUi.back(report, restock);
        // With the restock's result back, the report lists no short SKUs.
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().isEmpty());
        host.stop();
    }
}
