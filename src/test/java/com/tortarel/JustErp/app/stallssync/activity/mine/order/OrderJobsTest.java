/*
 * Exercises the sale-order screens reached from More → 销售单 under Robolectric: an order's detail
 * menu (split, note, cancel, edit, action log), combined printing, and the sale and after-sale
 * list filters. Each test seeds host.server through OrderUi.recent, copies and direct table edits
 * before login, then drives clicks, popups and dialogs and waits for the asynchronous results.
 * Results are checked on screen and in host.server, both in its tables and in its received list of
 * calls, which last() searches to read the parameters a screen actually sent. Every test ends with
 * host.stop().
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.order;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.OrderUi;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingFragment;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingKit;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseDrpActivity;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import erpserver.ErpServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    static String id(List<?> rows, int i) {
        // Each list row is a GroupItem whose getO2() holds the order id as a String; a row of
        // another type throws ClassCastException.
        return (String) ((GroupItem) rows.get(i)).getO2();
    }

    /** The last call of a method the stand-in received. */
    static ErpServer.Call last(AppHost host, String method) {
        // Walks received from the end, so the most recent matching call wins when a screen has
        // sent the same method more than once; returns null when the method was never called, and
        // a caller's json(0) then throws NullPointerException.
        for (int i = host.server.received.size() - 1; i >= 0; i--) {
            if (method.equals(host.server.received.get(i).method)) {
                return host.server.received.get(i);
            }
        }
        return null;
    }

    /** Picks a date in the filter's date dialog. */
    static void pickDate(android.app.Activity filter, int id, int year, int month, int day) {
        filter.findViewById(id).performClick();
        // DatePicker months are zero-based, so a call with month 1 sets January.
        OrderUi.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
        OrderUi.dialog("确定");
    }

    /** Types into the latest input dialog and commits it. */
    static void input(String text) {
        // Fills the first EditText found in the latest dialog, then presses its 确定 button.
        OrderUi.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
        OrderUi.dialog("确定");
    }

    public static String text(android.app.Activity a, int id) {
        // The first RecyclerView under the window's decor view goes through OrderUi.layout before
        // the text is read.
        OrderUi.layout(OrderUi.find(a.getWindow().getDecorView(), RecyclerView.class));
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The detail of row {@code row} of the sale list (More → 销售单), once the list shows its orders. */
    public static OrderDetialActivity sale(AppHost host, FragmentActivity main, int row) {
        OrderUi.more(main, "销售单");
        OrderListActivity list = host.next();
        // Waits until the list holds more than row orders, so the index exists; row 1 needs at
        // least two orders.
        AppHost.waitFor(() -> OrderUi.rows(list, SaleOrderFragment.class).size() > row);
        OrderUi.row((RecyclerView) OrderUi.fragment(list, SaleOrderFragment.class).getView().findViewById(R.id.recyclerView), row).performClick();
        return host.next();
    }

    // A sale order's detail (More → 销售单 → row): split, note, cancel, then its action log, by a clerk without the edit right.
    @Test
    public void orderDetailAndActions() throws Exception {
        AppHost host = new AppHost();
        OrderUi.recent(host);
        // Closing menu id 11 on user 1 before login takes that right away from this clerk for the
        // whole test.
        host.server.find("users", "u_id", 1).getJSONObject("menus").getJSONArray("close").add("11"); // 修改订单
        FragmentActivity main = host.login("13800000001", "123456");
        OrderDetialActivity detail = sale(host, main, 0);
        AppHost.waitFor(() -> text(detail, R.id.tv_statu).equals("待配货"));
        assertEquals("订单号：1001(取件码:1001)", text(detail, R.id.tv_order_id));
        // Order 1001 starts with quantity 3 and amount ¥236.00.
        assertEquals("张记服饰 3 ¥236.00", text(detail, R.id.tv_drp_name) + " " + text(detail, R.id.tv_qty) + " " + text(detail, R.id.tv_order_amount));

        detail.findViewById(R.id.iv_menu).performClick();
        OrderUi.popup("拆分订单");
        // A split into 1 is refused with a toast; the menu is then opened again before each later
        // action.
        input("1");
        assertEquals("数量不能小于2", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.iv_menu).performClick();
        OrderUi.popup("拆分订单");
        input("2");
        // Splitting off 2 drops the detail's quantity from 3 to 2, and the new order 1003 holds
        // one item line.
        AppHost.waitFor(() -> text(detail, R.id.tv_qty).equals("2"));
        assertEquals(1, host.server.find("orders", "o_id", "1003").getJSONArray("items").size());

        detail.findViewById(R.id.iv_menu).performClick();
        OrderUi.popup("修改备注");
        input("加急");
        AppHost.waitFor(() -> "加急".equals(host.server.find("orders", "o_id", "1001").getString("remark")));

        detail.findViewById(R.id.iv_menu).performClick();
        OrderUi.popup("取消");
        OrderUi.dialog("确定");
        // Cancelling after the 确定 dialog sets the detail's status to 已取消.
        AppHost.waitFor(() -> text(detail, R.id.tv_statu).equals("已取消"));
        detail.findViewById(R.id.iv_menu).performClick();
        OrderUi.popup("操作日志");
        OrderNotesActivity notes = host.next();
        RecyclerView log = (RecyclerView) notes.findViewById(R.id.recyclerView);
        // Row 0 holds the split and row 2 the cancel, so the log lists actions in the order they
        // were made.
        assertEquals("拆分订单", ((TextView) OrderUi.row(log, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("取消订单", ((TextView) OrderUi.row(log, 2).findViewById(R.id.tv_name)).getText().toString());
        host.stop();
    }

    // Rules: a shipped sale with a linked after-sale is edited together with it (un-sent first; the returned lines come negative), and cancelled with it.
    @Test
    public void linkedAfterSaleIsEditedAndCancelledWithItsSale() throws Exception {
        AppHost host = new AppHost();
        OrderUi.recent(host);
        MainActivity main = host.login("13800000001", "123456");
        // Row 1 of the sale list is the shipped order 1002, which has after-sale 2001 linked to
        // it.
        OrderDetialActivity detail = sale(host, main, 1);
        AppHost.waitFor(() -> text(detail, R.id.tv_statu).equals("已发货"));
        detail.findViewById(R.id.iv_menu).performClick();
        OrderUi.popup("修改订单");
        // The edit warning names after-sale 2001 and says the shipment is undone first; confirming
        // it closes the detail.
        AppHost.waitFor(() -> OrderUi.dialogShows("对应的退货单(2001)将一起编辑,且已发货订单，修改订单会先取消发货"));
        OrderUi.dialog("确定");
        AppHost.waitFor(detail::isFinishing);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back on the main screen, which takes the order to 开单
        View bill = BillingKit.fragment(main, BillingFragment.class).getView();
        // The billing screen loads the sale's quantity 3 and the returned quantity as -1, because
        // returned lines come negative.
        AppHost.waitFor(() -> "3 -1".equals(BillingKit.text(bill, R.id.tv_sale_qty) + " " + BillingKit.text(bill, R.id.tv_return_qty)));
        AppHost.waitForReplies();
        // BillingDataManager keeps both ids, sale 1002 and after-sale 2001.
        assertEquals("1002 2001", BillingDataManager.getInstance().order_id + " " + BillingDataManager.getInstance().as_id);

        // Opening the detail again from the same intent shows the order back at 待配货, since the
        // edit undid the shipment.
        OrderDetialActivity again = Robolectric.buildActivity(OrderDetialActivity.class, detail.getIntent()).setup().get();
        AppHost.waitFor(() -> text(again, R.id.tv_statu).equals("待配货"));
        again.findViewById(R.id.iv_menu).performClick();
        OrderUi.popup("取消");
        OrderUi.dialog("确定"); // 对应的退货单(2001)将一起取消
        AppHost.waitFor(() -> text(again, R.id.tv_statu).equals("已取消"));
        // Cancelling the sale also cancels after-sale 2001 in the aftersales table.
        assertEquals("Cancelled", host.server.find("aftersales", "as_id", "2001").get("status"));
        host.stop();
    }

    // The sale list's print icon: pick shipped orders, print them together on the pick template.
    @Test
    public void combinedPrint() throws Exception {
        AppHost host = new AppHost();
        OrderUi.recent(host);
        // Copying order 1002 as 1009 gives two orders the print list can show.
        OrderUi.copy(host, "orders", "o_id", "1002", "1009");
        // Adds a pick-type template named 拣货单, which the combined print sends its task with.
        host.server.table("print_templates").add(ErpServer.obj("id", 90, "ptid", 81, "name", "拣货单", "type", "pick", "sub_type", "", "ip", "",
                "printer", "仓库打印机", "jht_custom_info", ""));
        FragmentActivity main = host.login("13800000001", "123456");
        OrderUi.more(main, "销售单");
        OrderListActivity list = host.next();
        AppHost.waitForReplies(); // the list's SearchOrder: the print screen's would be dropped as a repeat
        list.findViewById(R.id.iv_print).performClick();
        LotsPrintSaleOrderActivity print = host.next();
        RecyclerView rv = (RecyclerView) print.findViewById(R.id.recyclerView);
        // The print screen lists both orders, 1002 and 1009.
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 2);
        // Its SearchOrder asks for status sent and carries an end_date.
        assertEquals("sent", last(host, "SearchOrder").json(0).getString("status"));
        assertEquals(true, last(host, "SearchOrder").json(0).containsKey("end_date"));

        print.findViewById(R.id.btn_print).performClick();
        // Printing with no order picked shows the 请选择！ dialog and sends nothing.
        assertEquals(true, OrderUi.dialogShows("请选择！"));
        OrderUi.row(rv, 0).findViewById(R.id.btn_left).performClick();
        OrderUi.row(rv, 1).findViewById(R.id.btn_left).performClick();
        // Picking both rows with btn_left brings the count to 2.
        assertEquals("合计：2", ((TextView) print.findViewById(R.id.tv_count)).getText().toString());
        print.findViewById(R.id.btn_print).performClick();
        AppHost.waitFor(() -> host.server.table("print_tasks").size() == 1);
        // One print task is created, with the picked ids joined by commas in row order.
        assertEquals("1002,1009", last(host, "SubmitPrintTask").json(0).getString("ids"));
        host.stop();
    }

    // More → 销售单: sale and after-sale lists, filtered by client and status.
    @Test
    public void saleAndReturnLists() throws Exception {
        AppHost host = new AppHost();
        OrderUi.recent(host);
        FragmentActivity main = host.login("13800000001", "123456");
        OrderUi.more(main, "销售单");
        OrderListActivity list = host.next();
        // Without a filter the sale list shows two orders.
        AppHost.waitFor(() -> OrderUi.rows(list, SaleOrderFragment.class).size() == 2);

        list.findViewById(R.id.iv_menu).performClick();
        OrderSearchFiltrateActivity filter = host.next();
        filter.findViewById(R.id.layout_choose_dis).performClick();
        ChooseDrpActivity choose = host.next();
        RecyclerView drps = (RecyclerView) choose.findViewById(R.id.recyclerView);
        // The client list is waited on until it holds more than three rows.
        AppHost.waitFor(() -> drps.getAdapter().getItemCount() > 3);
        List<GroupItem> items = ((BaseQuickAdapter<GroupItem, ?>) drps.getAdapter()).getData();
        // The rows mix GroupItems of several kinds, so only a DrpModel named 张记服饰 is clicked, on
        // its tv_value.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getData() instanceof DrpModel && "张记服饰".equals(((DrpModel) items.get(i).getData()).text)) {
                OrderUi.row(drps, i).findViewById(R.id.tv_value).performClick();
            }
        }
        OrderUi.back(filter, choose);
        ((EditText) filter.findViewById(R.id.ed_dis_num)).setText("100");
        // The 100 typed into ed_dis_num goes out as order_id; an end date earlier than the start
        // is refused with a toast, so a later end date is picked next.
        pickDate(filter, R.id.tv_date_start, 2024, 1, 1);
        pickDate(filter, R.id.tv_date_end, 2023, 1, 1);
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        pickDate(filter, R.id.tv_date_end, 2099, 1, 1);
        filter.findViewById(R.id.tv_confirm).performClick();
        OrderUi.back(list, filter);
        // The filter leaves only order 1001, and the call sent drp_id 30001 with both dates as
        // yyyy-MM-dd.
        AppHost.waitFor(() -> OrderUi.rows(list, SaleOrderFragment.class).size() == 1);
        assertEquals("1001", id(OrderUi.rows(list, SaleOrderFragment.class), 0));
        JSONObject sent = last(host, "SearchOrder").json(0);
        assertEquals("30001 100 2024-01-01 2099-01-01", sent.getString("drp_id") + " " + sent.getString("order_id") + " "
                + sent.getString("begin_date") + " " + sent.getString("end_date"));

        list.findViewById(R.id.btn_right_sale).performClick();
        // btn_right_sale switches the page to the after-sale list, which shows one row.
        AppHost.waitFor(() -> OrderUi.rows(list, ReturnGoodsFragment.class).size() == 1);
        AppHost.waitForReplies(); // the page's other SearchAfterSale: the filter sends the same call
        list.findViewById(R.id.iv_menu).performClick();
        ReturnOrderSearchFiltrateActivity back = host.next();
        // Ticking box_cancel adds cancelled to the status filter, so the last SearchAfterSale
        // carries confirmed,cancelled.
        back.findViewById(R.id.box_cancel).performClick();
        back.findViewById(R.id.tv_confirm).performClick();
        OrderUi.back(list, back);
        AppHost.waitFor(() -> last(host, "SearchAfterSale").json(0).getString("status").equals("confirmed,cancelled"));
        host.stop();
    }
}
