package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.Ui;
import com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn.StockOrderDetialActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.ReturnGoodsFragment;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.SaleOrderFragment;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.StockOrderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderListFragmentTest {

    /** The rows of a page once it is shown (none before). */
    private static List<?> rows(FragmentActivity main, Class<? extends Fragment> page) {
        Fragment f = Ui.fragment(main, page);
        return f == null || f.getView() == null ? java.util.Collections.emptyList()
                : ((BaseQuickAdapter<?, ?>) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    // O1: tab 业务单据 (on the 配单 tab, long press it): sale, return, purchase-in and purchase-out lists; a slip opens its detail.
    @Test
    public void businessDocuments() throws Exception {
        AppHost host = new AppHost();
        Ui.recent(host);
        Ui.copy(host, "inouts", "io_id", "5001", "5009");
        FragmentActivity main = host.login("13800000001", "123456");
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(3).performClick();
        Ui.pause(); // the 配单 page's list is answered
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(3).performLongClick();
        Ui.popup("业务单据");
        OrderListFragment docs = Ui.fragment(main, OrderListFragment.class);
        AppHost.waitFor(() -> rows(main, SaleOrderFragment.class).size() == 2);
        assertEquals("1001", ((GroupItem) rows(main, SaleOrderFragment.class).get(0)).getO2());

        docs.getView().findViewById(R.id.btn_right_sale).performClick();
        AppHost.waitFor(() -> rows(main, ReturnGoodsFragment.class).size() == 1);
        assertEquals("2001", ((GroupItem) rows(main, ReturnGoodsFragment.class).get(0)).getO2());

        docs.getView().findViewById(R.id.lbl_center_title).performClick();
        Ui.popup("进货单");
        assertEquals(2, ((ViewPager) docs.getView().findViewById(R.id.viewpager_peidan)).getCurrentItem());
        AppHost.waitFor(() -> rows(main, PurchaseInFragment.class).size() == 2);
        PurchaseInFragment in = Ui.fragment(main, PurchaseInFragment.class);
        Ui.row((RecyclerView) in.getView().findViewById(R.id.recyclerView), 0).performClick();
        StockOrderDetialActivity slip = host.next();
        AppHost.waitFor(() -> "已入库".equals(((TextView) slip.findViewById(R.id.tv_statu)).getText().toString()));
        assertEquals("入库单号：5001", ((TextView) slip.findViewById(R.id.tv_order_id)).getText().toString());

        docs.getView().findViewById(R.id.btn_right_purchase).performClick();
        assertEquals(3, ((ViewPager) docs.getView().findViewById(R.id.viewpager_peidan)).getCurrentItem());
        host.stop();
    }
}
