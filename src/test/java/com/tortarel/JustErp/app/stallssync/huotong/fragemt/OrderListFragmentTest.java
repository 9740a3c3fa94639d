/*
 * A Robolectric test that reaches the 业务单据 page through the 配单 tab and checks its four lists
 * against server data set up through OrderUi. It logs in, clicks the tab, long-presses it, and
 * picks the page from the popup. Rows arrive asynchronously, so each list is read only after
 * AppHost.waitFor sees the expected count. The title popup and the right-hand buttons switch the
 * page's ViewPager. Tapping a purchase-in row starts its detail screen, which host.next() returns.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.OrderUi;
import com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn.StockOrderDetialActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.ReturnGoodsFragment;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.SaleOrderFragment;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderListFragmentTest {

    // Tab 业务单据 (on the 配单 tab, long press it): sale, return, purchase-in and purchase-out lists; a slip opens its detail.
    @Test
    public void businessDocuments() throws Exception {
        AppHost host = new AppHost();
        OrderUi.recent(host);
        OrderUi.copy(host, "inouts", "io_id", "5001", "5009");
        FragmentActivity main = host.login("13800000001", "123456");
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(3).performClick();
        AppHost.waitForReplies(); // the 配单 page's list
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(3).performLongClick();
        OrderUi.popup("业务单据");
        OrderListFragment docs = OrderUi.fragment(main, OrderListFragment.class);
        // Each list is read again inside the wait rather than held, because it is only filled once
        // the reply arrives.
        AppHost.waitFor(() -> OrderUi.rows(main, SaleOrderFragment.class).size() == 2);
        assertEquals("1001", ((GroupItem) OrderUi.rows(main, SaleOrderFragment.class).get(0)).getO2());

        docs.getView().findViewById(R.id.btn_right_sale).performClick();
        AppHost.waitFor(() -> OrderUi.rows(main, ReturnGoodsFragment.class).size() == 1);
        assertEquals("2001", ((GroupItem) OrderUi.rows(main, ReturnGoodsFragment.class).get(0)).getO2());

        docs.getView().findViewById(R.id.lbl_center_title).performClick();
        OrderUi.popup("进货单");
        // The pager's pages run sale 0, return 1, purchase-in 2 and purchase-out 3, so 进货单 lands
        // on index 2 and the purchase button further down lands on 3.
        assertEquals(2, ((ViewPager) docs.getView().findViewById(R.id.viewpager_peidan)).getCurrentItem());
        AppHost.waitFor(() -> OrderUi.rows(main, PurchaseInFragment.class).size() == 2);
        PurchaseInFragment in = OrderUi.fragment(main, PurchaseInFragment.class);
        assertTrue(((RadioButton) in.getView().findViewById(R.id.btn_confirmed)).isChecked()); // the slips shown are 已入库
        OrderUi.row((RecyclerView) in.getView().findViewById(R.id.recyclerView), 0).performClick();
        StockOrderDetialActivity slip = host.next();
        // The detail screen fills in its status after its own request, so the check waits on that
        // text before reading the slip number.
        AppHost.waitFor(() -> "已入库".equals(((TextView) slip.findViewById(R.id.tv_statu)).getText().toString()));
        assertEquals("入库单号：5001", ((TextView) slip.findViewById(R.id.tv_order_id)).getText().toString());

        docs.getView().findViewById(R.id.btn_right_purchase).performClick();
        assertEquals(3, ((ViewPager) docs.getView().findViewById(R.id.viewpager_peidan)).getCurrentItem());
        host.stop();
    }
}
