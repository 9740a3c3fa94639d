/*
 * Drives the goods-in screens under Robolectric and checks both what they show and what
 * host.server's tables hold afterwards. Each test logs in on a fresh AppHost and builds or follows
 * activities, taking each newly started screen from host.next(). It waits on asynchronous replies
 * with AppHost.waitFor and stops the host at the end. The helpers read a list's adapter data,
 * enter a code as a scanner would, and open a slip detail by io_id. One test edits a confirmed
 * slip and cancels a return slip; the other builds a slip from scanned SKUs, saves it and confirms
 * it from the slip list.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.OrderUi;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.SupplierListActivity;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SlipJobsTest {

    /**
     * Returns the list the adapter is bound to, so tests can count rows by data; the cast throws
     * ClassCastException if the adapter is not a BaseQuickAdapter.
     */
    static List<?> rows(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    /** Types a code into a search box the way a scanner does (all at once, then enter). */
    static void scan(EditText box, String code) {
        // The whole code goes in with one setText call, and only the DONE action afterwards starts
        // the box's search, just as a scanner ending with enter would.
        box.setText(code);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The slip detail as the slip list opens it (RukuOrderListActivity's intent). */
    static StockOrderDetialActivity detail(AppHost host, String ioId, InOutEnum type) {
        // setup() takes the activity through create, start and resume, but the slip still loads
        // asynchronously, so callers wait on tv_statu before pressing anything.
        return Robolectric.buildActivity(StockOrderDetialActivity.class, new Intent(host.app, StockOrderDetialActivity.class)
                .putExtra("io_id", ioId).putExtra("inOutType", type)).setup().get();
    }

    // Editing a confirmed slip un-confirms it, and saving confirms it again with the new lines; a return slip is cancelled.
    @Test
    public void editAndCancelSlips() throws Exception {
        AppHost host = new AppHost();
        host.login("13800000001", "123456");
        StockOrderDetialActivity confirmed = detail(host, "5001", InOutEnum.IN);
        // Waiting for the confirmed status makes sure the slip has loaded before its edit button
        // is pressed.
        AppHost.waitFor(() -> "已入库".equals(((TextView) confirmed.findViewById(R.id.tv_statu)).getText().toString()));
        confirmed.findViewById(R.id.btn_splite).performClick();
        OrderUi.dialog("确定");
        StockDetialUpdateActivity edit = host.next();
        // Confirming the edit has already reversed the slip's stock, so A001-01 reads 0 before any
        // line is changed.
        assertEquals(0, host.server.find("skus", "sku_id", "A001-01").getIntValue("stock_qty"));
        RecyclerView lines = (RecyclerView) edit.findViewById(R.id.recyclerView);
        OrderUi.row(lines, 0).findViewById(R.id.btn_add).performClick();
        // One press of add on the first line brings the button total to 36; after saving, that
        // line's qty is 21 and stock_qty is 21, so the re-confirm books the whole new quantity.
        assertEquals("保存并入库(36)", ((TextView) edit.findViewById(R.id.btn_commit)).getText().toString());
        edit.findViewById(R.id.btn_commit).performClick();
        JSONObject slip = host.server.find("inouts", "io_id", "5001");
        // The wait polls the slip object fetched once above until its status is Confirmed again.
        AppHost.waitFor(() -> "Confirmed".equals(slip.getString("status")));
        assertEquals("21", slip.getJSONArray("items").getJSONObject(0).getString("qty"));
        assertEquals(21, host.server.find("skus", "sku_id", "A001-01").getIntValue("stock_qty"));

        // Slip 5002 is opened as an OUT slip, which shows the 待退货 status; cancelling it after the
        // 确定 dialog sets the server row to Cancelled.
        StockOrderDetialActivity back = detail(host, "5002", InOutEnum.OUT);
        AppHost.waitFor(() -> "待退货".equals(((TextView) back.findViewById(R.id.tv_statu)).getText().toString()));
        back.findViewById(R.id.btn_cancel).performClick();
        OrderUi.dialog("确定");
        AppHost.waitFor(() -> "Cancelled".equals(host.server.find("inouts", "io_id", "5002").getString("status")));
        host.stop();
    }

    // Goods in (MeFragment's 商品入库 intent): supplier, two scanned SKUs, one quantity typed, save; the slip list (goods-in labels); confirm it.
    @Test
    public void goodsIn() throws Exception {
        AppHost host = new AppHost();
        host.login("13800000001", "123456");
        GoodsInActivity in = Robolectric.buildActivity(GoodsInActivity.class,
                new Intent(host.app, GoodsInActivity.class).putExtra("inOutType", InOutEnum.IN)).setup().get();
        RecyclerView lines = (RecyclerView) in.findViewById(R.id.recyclerView);
        OrderUi.layout(lines);
        // Saving with no lines only shows the 请选择商品 toast.
        in.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        in.findViewById(R.id.tv_supplier_name).performClick();
        SupplierListActivity suppliers = host.next();
        RecyclerView rv = (RecyclerView) suppliers.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> rows(rv).size() == 3);
        // Row 1 of the three suppliers is picked; OrderUi.back returns to the goods-in screen,
        // which then shows 杭州成衣厂.
        OrderUi.row(rv, 1).performClick();
        OrderUi.back(in, suppliers);
        assertEquals("杭州成衣厂", ((TextView) in.findViewById(R.id.tv_supplier_name)).getText().toString());
        scan((EditText) in.findViewById(R.id.ed_search), "A001-01");
        // Each scan adds one line once the lookup replies, so the test waits for the row count
        // after each code.
        AppHost.waitFor(() -> rows(lines).size() == 1);
        scan((EditText) in.findViewById(R.id.ed_search), "A001-02");
        AppHost.waitFor(() -> rows(lines).size() == 2);
        // Two scanned lines at one unit each give the total 2.
        assertEquals("保存(2)", ((TextView) in.findViewById(R.id.btn_commit)).getText().toString());
        OrderUi.row(lines, 1).findViewById(R.id.btn_price).performClick();
        OrderUi.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("35");
        OrderUi.dialog("确定");
        // The field is focused before the text is set, as a user typing would do; the total then
        // moves from 2 to 13 (1 + 12).
        EditText typed = (EditText) OrderUi.row(lines, 1).findViewById(R.id.ed_qty);
        typed.requestFocus();
        typed.setText("12");
        assertEquals("保存(13)", ((TextView) in.findViewById(R.id.btn_commit)).getText().toString());
        in.findViewById(R.id.btn_commit).performClick();
        AppHost.waitFor(() -> host.server.find("inouts", "io_id", "5004") != null);
        JSONObject slip = host.server.find("inouts", "io_id", "5004");
        // seller_id 40002 is the supplier picked above, and the new slip waits for confirmation
        // with both lines.
        assertEquals("40002 WaitConfirm 2", slip.get("seller_id") + " " + slip.get("status") + " " + slip.getJSONArray("items").size());
        JSONObject first = slip.getJSONArray("items").getJSONObject(0);
        // The line edited at row 1 (A001-02) is the slip's first item, with the price 35 stored as
        // 35.00 and qty 12.
        assertEquals("A001-02 35.00 12", first.getString("sku_id") + " " + first.getString("cost_price") + " " + first.getString("qty"));
        // The save clears the supplier, so the next slip's first scan asks for one and is then looked up.
        AppHost.waitForReplies();
        // With no supplier set, the scan first opens the supplier list; once a supplier is picked,
        // the code is looked up and becomes the only line, total 1.
        scan((EditText) in.findViewById(R.id.ed_search), "B002-01");
        SupplierListActivity next = host.next();
        RecyclerView rv2 = (RecyclerView) next.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> rows(rv2).size() == 3);
        OrderUi.row(rv2, 1).performClick();
        OrderUi.back(in, next);
        AppHost.waitFor(() -> rows(lines).size() == 1);
        assertEquals("保存(1)", ((TextView) in.findViewById(R.id.btn_commit)).getText().toString());

        in.findViewById(R.id.btn_orders).performClick();
        RukuOrderListActivity list = host.next();
        RecyclerView slips = (RecyclerView) list.findViewById(R.id.recyclerView);
        // Only slip 5004 has been saved, so the list shows one slip, still 待入库.
        AppHost.waitFor(() -> rows(slips).size() == 1);
        assertEquals("待入库", ((TextView) OrderUi.row(slips, 0).findViewById(R.id.tv_statu)).getText().toString());
        OrderUi.row(slips, 0).performClick();
        StockOrderDetialActivity detail = host.next();
        AppHost.waitFor(() -> "待入库".equals(((TextView) detail.findViewById(R.id.tv_statu)).getText().toString()));
        // Confirming closes the detail and sets the slip to Confirmed, which brings A001-01's
        // stock_qty to 21.
        OrderUi.click(detail.getWindow().getDecorView(), "确认入库");
        AppHost.waitFor(() -> detail.isFinishing());
        assertEquals("Confirmed", slip.getString("status"));
        assertEquals(21, host.server.find("skus", "sku_id", "A001-01").getIntValue("stock_qty"));
        OrderUi.back(list, detail);
        // Back on the list, the confirmed slip is gone, leaving zero rows.
        assertEquals(0, rows(slips).size());
        host.stop();
    }
}
