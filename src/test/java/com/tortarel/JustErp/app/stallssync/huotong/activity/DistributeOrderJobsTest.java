package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.Ui;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.PeidanOfSupplierFragment;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.POrderModel;
import com.tortarel.JustErp.lib.logic.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Distribution jobs: finishing a distribution order, a customer's order history, batch printing. */
@RunWith(RobolectricTestRunner.class)
public class DistributeOrderJobsTest {
    /**
     * A new host per test, so server records changed by one test do not leak into the next.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The supplier's 配单 tab with its orders loaded. */
    private PeidanOfSupplierFragment peidan(MainActivity main, int orders) {
        // Tab index 3 must be a PeidanOfSupplierFragment. Callers pass the order count they
        // expect: 2 after Ui.order1003, 1 otherwise.
        PeidanOfSupplierFragment peidan = Ui.tab(main, 3, PeidanOfSupplierFragment.class);
        RecyclerView list = peidan.findViewById(R.id.recyclerView);
        // Returns only once the list holds exactly that many rows, so a wrong count hangs here
        // rather than failing later.
        AppHost.waitFor(() -> Ui.data(list).size() == orders);
        return peidan;
    }

    // 配货 claims the order; both lines the buyer named by their own codes are bound by scanning; one line is marked short (a remark is asked for first), the other marked done and hidden; finishing sends the allocation, the shortage and the hidden line
    @Test
    public void distributionOrderIsBoundMarkedAndFinished() throws Exception {
        Ui.order1003(host, true);
        MainActivity main = host.login("13800000001", "123456");
        PeidanOfSupplierFragment peidan = peidan(main, 2);
        // Selecting the first order's box before pressing 配货 is what lets btn_peihuo act on it.
        Ui.rowClick(peidan.findViewById(R.id.recyclerView), 0, R.id.box_name);
        peidan.findViewById(R.id.btn_peihuo).performClick();
        DistributeOrderInfoActivity info = host.next();
        RecyclerView rows = info.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Claiming the order writes the claimer's name 王老板 into delivering_name of order 1003.
        assertEquals("王老板", host.server.find("orders", "o_id", "1003").get("delivering_name"));
        Ui.rowClick(rows, 0, R.id.btn_bind_scan);
        AppHost.scan(info, "A001-01");
        AppHost.waitFor(() -> Ui.withText(Ui.laidOut(rows), "A001-01") != null);
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_mark_bind).getVisibility()); // bound, not yet checked
        Ui.rowClick(rows, 1, R.id.btn_bind_scan);
        AppHost.scan(info, "B002-01");
        // The finish button is awaited only after both rows are bound; one bound row is not
        // enough.
        AppHost.waitFor(() -> info.findViewById(R.id.btn_distribute_finish).getVisibility() == View.VISIBLE);

        Ui.rowClick(rows, 0, R.id.btn_less_goods);
        View shortage = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shortage.findViewById(R.id.btn_sure).performClick();
        // Confirming a shortage with no arrival remark chosen is refused with this toast.
        assertEquals("请选择到货备注", ShadowToast.getTextOfLatestToast());
        // 明天 is chosen as the remark, which later shows up as tomorrow's date in mark_remark.
        shortage.findViewById(R.id.rbtn_tomorrow).performClick();
        ((EditText) shortage.findViewById(R.id.ed_qty)).setText("1");
        shortage.findViewById(R.id.btn_sure).performClick();
        AppHost.waitFor(() -> ShadowToast.showedToast("已添加标记"));
        com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout done = (com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout) Ui.laidOut(rows).findViewHolderForAdapterPosition(1).itemView;
        // A zero duration, followed by computeScroll, opens the left swipe menu at once so its
        // buttons can be tapped.
        done.smoothOpenLeftMenu(0);
        done.computeScroll();
        Ui.tap(done.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_left), "标记\n已配");
        // The count drops from 2 to 1 because the line marked 已配 is hidden.
        assertEquals(1, rows.getAdapter().getItemCount()); // B002-01 is hidden as finished
        AppHost.click(info, R.id.btn_distribute_finish);
        // The success dialog appears only after the allocation has been sent.
        AppHost.waitFor(() -> Ui.dialogShows("配货成功，现在去结算?"));
        JSONObject order = host.server.find("orders", "o_id", "1003");
        assertEquals("Delivering", order.getString("status"));
        JSONObject line = order.getJSONArray("items").getJSONObject(0);
        // The first line reads sku A001-01, qty 1 and short_qty 1, with a remark of today plus one
        // day formatted yyyy-MM-dd, e.g. 2024-05-26 for a run on 2024-05-25.
        assertEquals("A001-01 1 1 " + DateUtil.getNextDay("yyyy-MM-dd", 1), line.get("sku_id") + " " + line.get("qty") + " " + line.get("short_qty") + " " + line.get("mark_remark"));
        // The hidden line still goes to the server with its qty of 1.
        assertEquals("B002-01 1", order.getJSONArray("items").getJSONObject(1).get("sku_id") + " " + order.getJSONArray("items").getJSONObject(1).get("qty"));
    }

    // Rules: with 验货 on, a scanned code is counted and finishing warns of the lines not fully counted; a row's
    // swipe menu offers 缺货; the settings screen cancels the order and the order screen closes
    @Test
    public void verifySwipeMenuAndCancel() throws Exception {
        MainActivity main = host.login("13800000001", "123456");
        // Without Ui.order1003 only order 1001 is waiting.
        PeidanOfSupplierFragment peidan = peidan(main, 1);
        Ui.rowClick(peidan.findViewById(R.id.recyclerView), 0, R.id.box_name);
        peidan.findViewById(R.id.btn_peihuo).performClick();
        DistributeOrderInfoActivity info = host.next();
        RecyclerView rows = info.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        AppHost.click(info, R.id.view_menu);
        YanhuoSetActivity settings = host.next();
        AppHost.click(settings, R.id.switch_yanhuo);
        // The order screen gets a canceled result with no data; the later warning shows 验货 is in
        // effect anyway.
        Ui.result(info, YanhuoSetActivity.class, Activity.RESULT_CANCELED, null);
        AppHost.click(info, R.id.iv_scan);
        AppHost.scan(info, "A001-01");
        // 2 is the count entered for A001-01, so only B002-01 stays uncounted.
        Ui.dialogInput("2");
        AppHost.click(info, R.id.btn_distribute_finish);
        assertTrue(Ui.dialogShows("B002-01验货数量与需求数量不一致，确定完成配货？"));
        // Declining the warning keeps the order open for the swipe-menu steps that follow.
        Ui.dialog("取消");

        com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout row = (com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout) Ui.laidOut(rows).getChildAt(0);
        row.smoothOpenRightMenu(0);
        row.computeScroll();
        Ui.tap(row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right), "缺货");
        PopupWindow shortage = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shortage.isShowing());
        // Cancelling the popup closes it without marking the row.
        shortage.getContentView().findViewById(R.id.btn_cancel).performClick();

        AppHost.click(info, R.id.view_menu);
        settings = host.next();
        AppHost.click(settings, R.id.btn_cancel);
        Ui.dialog("确定");
        AppHost.waitFor(settings::isFinishing);
        // Cancelling in the settings screen sets order 1001 to Cancelled on the server.
        assertEquals("Cancelled", host.server.find("orders", "o_id", "1001").get("status"));
        Ui.result(info, YanhuoSetActivity.class, shadowOf(settings).getResultCode(), null);
        // Handing back the settings screen's own result code is what makes the order screen
        // finish.
        assertTrue(info.isFinishing());
    }

    // A customer's order history of the last 30 days (two orders; an older one stays out), narrowed in the search screen to those being delivered
    @Test
    public void customerOrderHistoryWithSearch() throws Exception {
        String now = erpserver.ErpServer.now();
        // Copies of 1001 dated now, so they fall inside the 30-day window; one is Delivering and
        // one Sent, for the search filter to split.
        Ui.copy(host, "orders", "o_id", "1001", "{\"o_id\":\"1004\",\"status\":\"Delivering\",\"order_date\":\"" + now + "\"}");
        Ui.copy(host, "orders", "o_id", "1001", "{\"o_id\":\"1005\",\"status\":\"Sent\",\"order_date\":\"" + now + "\"}");
        host.login("13800000001", "123456");
        AppHost.waitForReplies(); // the main screen's own SearchOrder: the screen's would be dropped as a repeat
        // The Intent that BillingFragment's menu item 历史拿货 builds for the customer of the bill
        DrpOrderListActivity history = Robolectric.buildActivity(DrpOrderListActivity.class,
                new Intent(host.app, DrpOrderListActivity.class).putExtra("drpId", "30001")).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> Ui.data(list).size() == 2); // 1004, 1005
        // end_date equals the first ten characters of the server's now, its date part.
        assertEquals(now.substring(0, 10), Ui.lastArg(host, "SearchOrder", 0).getString("end_date"));

        AppHost.click(history, R.id.iv_search);
        DrpOrderSearchActivity search = host.next();
        AppHost.click(search, R.id.box_sent);
        AppHost.click(search, R.id.btn_commit);
        // The search screen's result code and Intent are passed back to the history screen, which
        // reloads with the filter.
        Ui.result(history, DrpOrderSearchActivity.class, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppHost.waitFor(() -> Ui.data(list).size() == 1);
        // box_sent sends the status pair waitconfirm,delivering, so 1004 (Delivering) stays and
        // 1005 (Sent) drops.
        assertEquals("waitconfirm,delivering", Ui.lastArg(host, "SearchOrder", 0).getString("status"));
        // Each row's data is a GroupItem wrapping the POrderModel.
        assertEquals("1004", ((POrderModel) ((GroupItem) Ui.data(list).get(0)).getData()).o_id);
    }

    // 配单's menu 批量打印配货单: printing with nothing chosen is refused; 全选 prints the delivery notes of both waiting orders
    @Test
    public void batchPrintDeliveryNotes() throws Exception {
        Ui.order1003(host, false);
        MainActivity main = host.login("13800000001", "123456");
        peidan(main, 2).findViewById(R.id.iv_menu).performClick();
        Ui.popup("批量打印配货单");
        LotsPrintOrderActivity print = host.next();
        RecyclerView list = print.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> Ui.data(list).size() == 2);
        AppHost.click(print, R.id.btn_print);
        // Printing with no order ticked only shows this toast.
        assertEquals("请至少选择一个订单", ShadowToast.getTextOfLatestToast());

        AppHost.click(print, R.id.box_all);
        AppHost.click(print, R.id.btn_print);
        AppHost.waitFor(() -> Ui.lastArg(host, "LoadPrintData", 0) != null);
        // After 全选, both waiting orders go in one LoadPrintData call, their ids comma-joined in
        // list order (1003 then 1001), with type order_order.
        assertEquals("1003,1001 order_order", Ui.lastArg(host, "LoadPrintData", 0).get("ids") + " " + Ui.lastArg(host, "LoadPrintData", 0).get("type"));
    }
}
