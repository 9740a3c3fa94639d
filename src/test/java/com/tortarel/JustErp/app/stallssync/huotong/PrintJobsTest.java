/*
 * Covers each printing path end to end: Bluetooth receipt printers found through the platform
 * adapter, a label queue written over an RFCOMM socket by ServicesBlueThPrint, a LAN print agent
 * used by the printer finder and the batch delivery-note print, and the server's print queue.
 * pairPrinters sets up two bonded printers, and orderDetail opens a sale order's detail screen the
 * way the order list does. The tests read what was sent from each end's record, such as
 * zpBluetoothPrinter.PRINTED, the socket's output sink, the agent's received commands or the
 * server's print_tasks table. Each test assigns host, which the @After method stops.
 */
package com.tortarel.JustErp.app.stallssync.huotong;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.OrderDetialActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.LotsPrintOrderActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.PrintFindMachineActivity;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.posprinter.service.PosprinterService;

import devices.PrintAgent;
import zpSDK.zpSDK.zpBluetoothPrinter;

import static com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodsJobsTest.more;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Printing jobs: Bluetooth receipt printers, server print and the LAN print agent. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {
    /**
     * The MAC addresses of the two paired printers; tests choose and look them up by these.
     */
    static final String MAC_A = "00:11:22:33:44:55", MAC_B = "66:77:88:99:AA:BB";
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    /** Bluetooth on, with two paired receipt printers. */
    static void pairPrinters(AppHost host) {
        // Granted so the app's Bluetooth calls run as they would for a user who allowed them.
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(bt).setEnabled(true);
        BluetoothDevice a = bt.getRemoteDevice(MAC_A), b = bt.getRemoteDevice(MAC_B);
        Shadows.shadowOf(a).setName("前台小票机");
        Shadows.shadowOf(b).setName("仓库小票机");
        // Only bonded devices are set, so the chooser later lists exactly these two.
        Shadows.shadowOf(bt).setBondedDevices(new HashSet<>(Arrays.asList(a, b)));
    }

    /** The sale order's detail screen, with the extras SaleOrderFragment puts. */
    static OrderDetialActivity orderDetail(String oId, String client) {
        // Uses the application from RuntimeEnvironment, so it needs no host argument.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderDetialActivity.class);
        intent.putExtra("saleOrderId", oId);
        intent.putExtra("drp_co_name", client);
        intent.putExtra("fromOrderListActivity", true);
        return Robolectric.buildActivity(OrderDetialActivity.class, intent).setup().get();
    }

    /**
     * Lets available() be called inside a waitFor lambda, which cannot throw the checked
     * IOException; a failure turns into an AssertionError that fails the test.
     */
    static int available(InputStream in) {
        try {
            return in.available();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The row of the list whose name is this. */
    static int row(ListView list, String name) {
        // Counts up from 0 with no upper bound, so the name must be in the list, or getView is
        // asked for a row past the end.
        for (int i = 0; ; i++) {
            // Each row view is built fresh by the adapter so its menu_item_name text can be read.
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.menu_item_name)).getText().toString().equals(name)) {
                return i;
            }
        }
    }

    // Bluetooth printing switched on in the settings, a paired printer chosen, a sale order printed on it.
    @Test
    public void bluetoothReceiptPrinter() throws Exception {
        host = new AppHost();
        pairPrinters(host);
        Activity settings = more(host, "设置");
        ((RadioGroup) settings.findViewById(R.id.group_print)).check(R.id.btn_right);
        // Opened after the print mode is switched to Bluetooth, so its print button takes the
        // Bluetooth path.
        OrderDetialActivity order = orderDetail("1002", "李家小铺");
        AppHost.waitForReplies(); // the order's detail
        // no printer chosen yet
        order.findViewById(R.id.btn_print).performClick();
        // With Bluetooth printing on but no printer address stored, the print tap fails to
        // connect.
        AppHost.waitFor(() -> ShadowToast.showedToast("蓝牙连接失败"));

        settings.findViewById(R.id.layout_print).performClick();
        Activity chooser = host.next();
        ListView list = chooser.findViewById(R.id.phone_menu_list);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        // The row is found by name because the bonded devices come from a HashSet, which has no
        // fixed order.
        int b = row(list, "仓库小票机");
        Shadows.shadowOf(list).performItemClick(b);
        assertEquals(View.VISIBLE, list.getAdapter().getView(b, null, list).findViewById(R.id.floor_right_select_img).getVisibility());
        // Choosing the row marks it and stores MAC_B under BLUETH_PRINTER_MAC_ADDRESS.
        assertEquals(MAC_B, host.sp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS"));

        order.findViewById(R.id.btn_print).performClick();
        AppHost.waitFor(() -> zpBluetoothPrinter.PRINTED.containsKey(MAC_B));
        // PRINTED maps a MAC address to the byte arrays sent to it, and the last one is this
        // receipt.
        List<byte[]> sent = zpBluetoothPrinter.PRINTED.get(MAC_B);
        String receipt = new String(sent.get(sent.size() - 1), Charset.forName("GBK"));
        // Passes the decoded receipt as the message, so a failure shows what was printed; 286.00
        // is the order's total.
        assertTrue(receipt, receipt.startsWith("样板档口\n销售单：1002\n客户：李家小铺\n") && receipt.contains("合计：286.00"));
    }

    // The label queue prints over a Bluetooth serial link (TSCJActivity) in order; it refuses without a printer; a
    // receipt through the posprinter service asks for the service to be bound first (no screen binds it).
    @Test
    public void labelQueueAndReceiptService() throws Exception {
        host = new AppHost();
        pairPrinters(host);
        Activity main = host.login("13800000001", "123456");
        Shadows.shadowOf(host.app).clearStartedServices(); // the main screen's message service
        // A single command string is refused with a toast while no printer address is stored, and
        // no service is started.
        ServicesBlueThPrint.startPrint(main, "SIZE 40 mm,30 mm\r\nPRINT 1\r\n");
        AppHost.waitFor(() -> ShadowToast.showedToast("没有绑定蓝牙打印机，不能打印"));
        assertNull(Shadows.shadowOf(host.app).getNextStartedService());

        host.sp.addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", MAC_A);
        ServicesBlueThPrint.startPrint(main, new ArrayList<>(Arrays.asList("TEXT 10,10,\"TSS24.BF2\",0,1,1,\"纯棉T恤\"\r\n", "TEXT 10,10,\"TSS24.BF2\",0,1,1,\"牛仔裤\"\r\n")));
        // The started intent is run through an IntentService controller, since Robolectric does
        // not run started services on its own.
        Robolectric.buildIntentService(ServicesBlueThPrint.class, Shadows.shadowOf(host.app).getNextStartedService()).create().handleIntent();
        // Reads back what the service wrote to MAC_A's RFCOMM socket for that UUID, through the
        // shadow's output sink.
        InputStream printer = Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC_A)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        // Each queued command is followed by CLS, in queue order and GBK-encoded, giving TEXT…CLS
        // TEXT…CLS for the two labels.
        byte[] expected = "TEXT 10,10,\"TSS24.BF2\",0,1,1,\"纯棉T恤\"\r\nCLS\r\nTEXT 10,10,\"TSS24.BF2\",0,1,1,\"牛仔裤\"\r\nCLS\r\n".getBytes("GBK");
        // The bytes are read only once the sink holds exactly the expected count.
        AppHost.waitFor(() -> available(printer) == expected.length);
        byte[] got = new byte[expected.length];
        printer.read(got);
        assertArrayEquals(expected, got);

        OrderDetialActivity order = orderDetail("1001", "张记服饰");
        // With no posprinter service bound, PrintOrders only shows a toast, and nothing reaches
        // PosprinterService.PRINTED for MAC_A.
        order.PrintOrders("1001");
        AppHost.waitFor(() -> ShadowToast.showedToast("请先绑定service"));
        assertFalse(PosprinterService.PRINTED.containsKey(MAC_A));
    }

    // A printer found on the LAN print agent (the template editor's search), then delivery notes batch-printed
    // through the agent that the delivery-note template names.
    @Test
    public void lanPrintAgent() throws Exception {
        host = new AppHost();
        // The agent serves these two printer names; it is started before login and stopped in
        // finally, so a failing assertion does not leave it running.
        PrintAgent agent = new PrintAgent("前台打印机", "仓库打印机").begin();
        try {
            host.login("13800000001", "123456");
            // the address typed in PrintTemplateDetialActivity, as its printer row passes it
            Intent find = new Intent(host.app, PrintFindMachineActivity.class).putExtra("ip", "127.0.0.1");
            PrintFindMachineActivity finder = Robolectric.buildActivity(PrintFindMachineActivity.class, find).setup().get();
            RecyclerView printers = finder.findViewById(R.id.recyclerView);
            AppHost.waitFor(() -> printers.getAdapter().getItemCount() == 3); // two printers and the footer
            // A RecyclerView has no child views until it is measured and laid out, so getChildAt
            // below needs this step.
            printers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            printers.layout(0, 0, 1080, 2000);
            // Child 1 is the second printer, shown as its name followed by the address in
            // brackets.
            assertEquals("仓库打印机(127.0.0.1)", ((TextView) printers.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
            printers.getChildAt(1).findViewById(R.id.layout_content).performClick();
            Intent picked = Shadows.shadowOf(finder).getResultIntent();
            // The chosen printer and its address come back as two separate extras.
            assertEquals("仓库打印机 127.0.0.1", picked.getStringExtra("printer") + " " + picked.getStringExtra("ip"));

            AppHost.waitForReplies(); // the main screen's own SearchOrder: the screen's would be dropped as a repeat
            // with the extras PeidanOfSupplierFragment puts for 批量打印配货单
            Intent lots = new Intent(host.app, LotsPrintOrderActivity.class).putExtra("statu", "WaitConfirm")
                    .putExtra("orderByStr", "").putExtra("sortType", "").putExtra("drp_id", "");
            LotsPrintOrderActivity batch = Robolectric.buildActivity(LotsPrintOrderActivity.class, lots).setup().get();
            // tv_count is reached through the print button's parent, since it is the button's
            // sibling.
            TextView count = ((View) batch.findViewById(R.id.btn_print).getParent()).findViewById(R.id.tv_count);
            RecyclerView orders = batch.findViewById(R.id.recyclerView);
            AppHost.waitFor(() -> orders.getAdapter().getItemCount() > 0);
            batch.findViewById(R.id.btn_print).performClick();
            // With nothing selected, the print tap is refused at once with a toast.
            assertEquals("请至少选择一个订单", ShadowToast.getTextOfLatestToast());
            batch.findViewById(R.id.box_all).performClick();
            // Select-all counts one waiting order.
            assertEquals("合计：1", count.getText().toString());
            batch.findViewById(R.id.btn_print).performClick();
            AppHost.waitFor(() -> ShadowToast.showedToast("打印完毕，请关闭！"));
            // The agent's first command lists the printers; the second is the print job, sent to
            // the printer the delivery-note template names.
            assertEquals("getPrinters", agent.received.get(0).getString("cmd"));
            JSONObject job = agent.received.get(1);
            assertEquals("print 仓库打印机", job.getString("cmd") + " " + job.getString("printer"));
            assertTrue(job.getString("data"), job.getString("data").contains("销售单：1001"));
        } finally {
            agent.stop();
        }
    }

    // With Bluetooth printing off, a sale order goes to the server's print queue with its only sale template.
    @Test
    public void serverPrint() throws Exception {
        host = new AppHost();
        host.login("13800000001", "123456");
        OrderDetialActivity order = orderDetail("1001", "张记服饰");
        AppHost.waitForReplies(); // the order's detail
        order.findViewById(R.id.btn_print).performClick();
        AppHost.waitFor(() -> ShadowToast.showedToast("打印完毕，请关闭！"));
        JSONObject task = host.server.table("print_tasks").getJSONObject(0);
        // With Bluetooth printing off, one print task is queued as order_order on 前台打印机, with 1
        // copy.
        assertEquals("order_order 前台打印机 1", task.getString("type") + " " + task.getString("printer") + " " + task.getString("copies"));
        // The task text carries the order number and client, and on failure it is shown as the
        // message.
        assertTrue(task.getString("text"), task.getString("text").contains("销售单：1001\n客户：张记服饰"));
    }
}
