/*
 * Two distribution tests in a Robolectric run, each with a fresh host built before and stopped
 * after. The first selects a supplier order, opens its binding screen and binds both lines by
 * typed code and by scan. It then checks what the bound order leaves in the shared cart. The
 * second copies purchase slips dated now and lists them. It has the filter refuse a start date
 * after the end, then widens the status filter and checks the list and the request sent.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.Ui;
import com.tortarel.JustErp.app.stallssync.huotong.activity.DistributeOrderInfoActivity;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.MoreFragment;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.PeidanOfSupplierFragment;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.PurchaseInFragment;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Distribution jobs: batch scan-binding, the purchase order list with its filter. */
@RunWith(RobolectricTestRunner.class)
public class ScanBindAndPurchaseJobsTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Hands the result the finished screen set to the screen that started it. */
    private static void back(Activity caller, Activity done) {
        // Ui.result is given the finished screen's class, result code and intent, so done must
        // have finished before this is called.
        Ui.result(caller, done.getClass(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    // 开单 on an order whose two lines carry the buyer's own codes opens the binding page; 批量扫描绑定 walks both
    // lines (a typed unknown code is refused), and the bound order goes to the cart to be paid, keeping its so_id
    @Test
    public void batchScanBindsEachUnboundLine() throws Exception {
        Ui.order1003(host, true);
        MainActivity main = host.login("13800000001", "123456");
        PeidanOfSupplierFragment peidan = Ui.tab(main, 3, PeidanOfSupplierFragment.class);
        RecyclerView list = peidan.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> Ui.data(list).size() == 2);
        // The box_name click on row 0 comes before commit, which then opens the order's info
        // screen.
        Ui.rowClick(list, 0, R.id.box_name);
        peidan.findViewById(R.id.btn_commit).performClick();
        DistributeOrderInfoActivity info = host.next();
        AppHost.click(info, R.id.btn_bind_scan_lots);
        ScanBindSkuActivity scan = host.next();
        EditText code = scan.findViewById(R.id.ed_search);
        code.setText("ZZZ");
        // An ENTER key-down submits the typed code; the unknown one gets a toast and leaves the
        // counter label unchanged.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.waitFor(() -> ShadowToast.showedToast("没查询到相关商品"));
        assertEquals("D-0", ((TextView) scan.findViewById(R.id.tv_sku_id)).getText().toString());
        code.setText("A001-01");
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.waitFor(() -> "D-1".equals(((TextView) scan.findViewById(R.id.tv_sku_id)).getText().toString()));
        AppHost.click(scan, R.id.iv_scan);
        // The second line is bound through the scan icon; with both lines bound the screen
        // finishes, which the next line waits for.
        AppHost.scan(scan, "B002-01");
        AppHost.waitFor(scan::isFinishing);
        // Results go back in order: the scan screen's to the info screen, then the info screen's
        // to the main screen.
        back(info, scan);
        back(main, info);

        BillingDataManager cart = BillingDataManager.getInstance();
        // BillingDataManager is a singleton, so the cart is read after the screens are gone; three
        // fields are joined into one string to compare at once.
        assertEquals("1003 SO1003 PEIHUO_PAY", cart.order_id + " " + cart.so_id + " " + cart.saleOrderTypeEnum);
        // Sorting makes the check independent of binding order; reduce joins the ids with spaces,
        // and get would throw on an empty cart.
        assertEquals("A001-01 B002-01", cart.allSkuArray.stream().map(k -> ((SkuCheckModel) k).sku_id).sorted().reduce((a, b) -> a + " " + b).get());
    }

    // More → 进货单 lists the goods-in slips of the last week; its filter refuses a start after the end, then adds the waiting slips
    @Test
    public void purchaseOrderListAndFilter() throws Exception {
        String now = erpserver.ErpServer.now();
        // Both copies take row 5001 with the given fields and the current io_date, so they fall
        // inside the default range; 5005 also gets WaitConfirm.
        Ui.copy(host, "inouts", "io_id", "5001", "{\"io_id\":\"5004\",\"io_date\":\"" + now + "\"}");
        Ui.copy(host, "inouts", "io_id", "5001", "{\"io_id\":\"5005\",\"status\":\"WaitConfirm\",\"io_date\":\"" + now + "\"}");
        MainActivity main = host.login("13800000001", "123456");
        MoreFragment more = Ui.tab(main, 6, MoreFragment.class);
        Ui.tap(more.findViewById(R.id.recyclerView_more), "进货单");
        PurchaseListActivity purchases = host.next();
        PurchaseInFragment in = Ui.shown(purchases, PurchaseInFragment.class);
        RecyclerView list = in.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> Ui.data(list).size() == 1); // 5004, confirmed

        AppHost.click(purchases, R.id.iv_menu);
        PurchaseOrderFilterActivity filter = host.next();
        AppHost.click(filter, R.id.tv_date_begin);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.MONTH counts from 0, as DatePicker.updateDate expects, so the fields pass
        // straight through and the start lands after the end.
        Ui.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        Ui.dialog("确定");
        AppHost.click(filter, R.id.btn_commit);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // The refused filter stays open, so no result is returned.
        assertFalse(filter.isFinishing());

        // Reset clears the refused start date before the waiting status is added.
        AppHost.click(filter, R.id.btn_reset);
        AppHost.click(filter, R.id.btn_wait_confirm);
        AppHost.click(filter, R.id.btn_commit);
        back(purchases, filter);
        AppHost.waitFor(() -> Ui.data(list).size() == 2);
        // Ui.lastArg reads the first argument of the latest SearchOtherIn request; both statuses
        // are sent as one comma-joined value.
        assertEquals("Confirmed,WaitConfirm", Ui.lastArg(host, "SearchOtherIn", 0).getString("status"));
    }
}
