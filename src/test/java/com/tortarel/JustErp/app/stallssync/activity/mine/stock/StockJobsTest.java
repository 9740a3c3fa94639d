/*
 * Checks the stock inquiry screens against the AppHost's server data. Three static helpers let the
 * tests act and check from outside: pullDown fakes a refresh gesture, footer builds the list's
 * last row, and lastFilter reads the filter of the newest GetInventoryList call.
 * fullPagesAndRefresh copies SKUs so that paging and pull-to-refresh have more than one page.
 * stockInquiry walks the style and SKU views, their searches and range filter, the detail screens
 * and the older SKU list. Each test builds, logs in and stops its own host.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.OrderUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StockJobsTest {

    /** Pulls a list down from its top, as a finger does to refresh it. */
    static void pullDown(android.view.View layout) {
        // Every event shares one down time t, since MotionEvent.obtain takes the gesture's start
        // time on each event.
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes from y 10 to 700, a pull of 690 pixels, and the second move and the lift
        // both sit at 700, so the release happens where the pull ended.
        float[] ys = {10, 200, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Event i is stamped t + i*50 ms, so the lift comes at t+150; x stays at 50, and the
            // last argument is the meta state.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
    }

    /** The list's footer ("no more") view. */
    static android.view.View footer(ListView list) {
        // The last adapter item is built fresh with no recycled view, so its visibility reflects
        // the list's state at the moment of the call.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /**
     * Scans the received calls from newest to oldest and returns the filter from the first JSON
     * argument of the newest GetInventoryList call; at least one such call must exist, or the
     * index drops below zero and get throws.
     */
    static JSONObject lastFilter(AppHost host) {
        for (int i = host.server.received.size() - 1; ; i--) {
            if ("GetInventoryList".equals(host.server.received.get(i).method)) {
                return host.server.received.get(i).json(0).getJSONObject("filter");
            }
        }
    }

    // A full page of 20 leaves load-more open; the style detail's pull-to-refresh drops its quick search before reloading.
    @Test
    public void fullPagesAndRefresh() throws Exception {
        AppHost host = new AppHost();
        // Seventeen copies, A001-10 to A001-26, are made before login so the data already holds
        // them; with the 8 SKUs seen in SKU view in stockInquiry that makes 25, which is one page
        // of 20 and a page of 5.
        for (int i = 10; i < 27; i++) {
            OrderUi.copy(host, "skus", "sku_id", "A001-01", "A001-" + i);
        }
        host.login("13800000001", "123456");
        // MoreFragment's 查看库存 intent
        StockListNewActivity stock = Robolectric.buildActivity(StockListNewActivity.class, new Intent(host.app, StockListNewActivity.class)).setup().get();
        AppHost.waitFor(() -> stock.beanList.size() == 3);
        stock.findViewById(R.id.btn_sku).performClick();
        // The SKU view loads one full page of 20 out of the 25.
        AppHost.waitFor(() -> stock.beanList.size() == 20);
        ListView rows = (ListView) stock.findViewById(R.id.listview);
        // After a full page the footer stays invisible, as more rows may follow; after the short
        // page of 5 it shows.
        assertEquals(android.view.View.INVISIBLE, footer(rows).getVisibility());
        // Called directly with null rather than reached through a scroll gesture.
        stock.onLoadMore(null);
        AppHost.waitFor(() -> stock.beanList.size() == 25);
        assertEquals(android.view.View.VISIBLE, footer(rows).getVisibility());

        StockKuanDetailActivity style = Robolectric.buildActivity(StockKuanDetailActivity.class, new Intent(host.app, StockKuanDetailActivity.class)
                .putExtra("id", "A001").putExtra("model", stock.beanList.get(0))).setup().get();
        // With the copies, style A001 now fills a first page of 20.
        AppHost.waitFor(() -> style.beanList.size() == 20);
        OrderUi.click(style.getWindow().getDecorView(), "快捷查询");
        Shadows.shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_oversold).performClick();
        AppHost.waitFor(() -> style.beanList.isEmpty()); // none oversold
        // The quick search's oversold button sends IsOversold as the string "true" in the filter.
        assertEquals("true", lastFilter(host).getString("IsOversold"));
        pullDown(style.findViewById(R.id.refresh_view));
        AppHost.waitFor(() -> style.beanList.size() == 20);
        // After the pull, the label is back to 快捷查询 and a full page is shown again.
        assertEquals("快捷查询", ((TextView) style.findViewById(R.id.tv_quick_search)).getText().toString());
        host.stop();
    }

    // More → 查看库存: stock by style and by SKU, searches by name and SKU code (one with no match), a stock range, the style and SKU details; the old SKU list.
    @Test
    public void stockInquiry() throws Exception {
        AppHost host = new AppHost();
        host.server.find("skus", "sku_id", "A001-01").put("cost_price", "30.01"); // 20 pieces: 600.20
        FragmentActivity main = host.login("13800000001", "123456");
        OrderUi.more(main, "查看库存");
        StockListNewActivity stock = host.next();
        AppHost.waitFor(() -> stock.beanList.size() == 3);
        // Style A001 holds 50 pieces in all.
        assertEquals("A001 50", stock.beanList.get(0).i_id + " " + stock.beanList.get(0).qty);

        ListView rows = (ListView) stock.findViewById(R.id.listview);
        TextView amount = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_amount_stock);
        // The stock amount is 1500.20, of which 600.20 comes from A001-01, so the other SKUs of
        // A001 add 900.00.
        assertEquals("库存金额：1500.20", amount.getText().toString());
        rows.performItemClick(null, 0, 0);
        StockKuanDetailActivity style = host.next();
        AppHost.waitFor(() -> style.beanList.size() == 4);
        ((ListView) style.findViewById(R.id.listview)).performItemClick(null, 4, 4);
        StockSkuDetailActivity last = host.next();
        assertEquals("A001-04", ((TextView) last.findViewById(R.id.tv_code_sku)).getText().toString());

        stock.findViewById(R.id.btn_sku).performClick();
        // The SKU view lists eight SKUs.
        AppHost.waitFor(() -> stock.beanList.size() == 8);
        EditText input = (EditText) stock.findViewById(R.id.ed_input);
        OrderUi.enter(input, "ZZZ");
        // A search with no match only shows a toast.
        AppHost.waitFor(() -> ShadowToast.showedToast("未找到相关数据"));
        OrderUi.enter(input, "牛仔"); // a name
        AppHost.waitFor(() -> stock.beanList.size() == 2);
        rows.performItemClick(null, 1, 1);
        StockSkuDetailActivity sku = host.next();
        // The second of the two name matches is B002-02, with 8 in stock.
        assertEquals("B002-02 8", ((TextView) sku.findViewById(R.id.tv_code_sku)).getText() + " " + ((TextView) sku.findViewById(R.id.ed_stock_in)).getText());
        OrderUi.enter(input, "A001-0"); // SKU codes
        // The code prefix matches four SKUs.
        AppHost.waitFor(() -> stock.beanList.size() == 4);
        ((EditText) stock.findViewById(R.id.ed_actual_min)).setText("10"); // the drawer's 实际库存 10 to 15
        ((EditText) stock.findViewById(R.id.ed_actual_max)).setText("15");
        stock.findViewById(R.id.btn_commit).performClick();
        // The range of 10 to 15 keeps two of the four, A001-02 and A001-03, in that order.
        AppHost.waitFor(() -> stock.beanList.size() == 2);
        assertEquals("A001-02 A001-03", stock.beanList.get(0).sku_id + " " + stock.beanList.get(1).sku_id);
        OrderUi.enter(input, "A001"); // a new search drops the drawer's range, the 款 switch the search
        AppHost.waitFor(() -> stock.beanList.size() == 4);
        stock.findViewById(R.id.btn_kuan).performClick();
        AppHost.waitFor(() -> stock.beanList.size() == 3);

        // The older SKU list loads all eight SKUs, and setting C003 in its popup's style field
        // narrows it to two.
        StockListActivity old = Robolectric.buildActivity(StockListActivity.class, new Intent(host.app, StockListActivity.class)).setup().get();
        ListView oldRows = (ListView) old.findViewById(R.id.sku_list_listview);
        AppHost.waitFor(() -> oldRows.getAdapter().getCount() == 8);
        old.findViewById(R.id.sku_list_open).performClick();
        android.view.View popup = Shadows.shadowOf(host.app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.skulist_input_kuangid)).setText("C003");
        popup.findViewById(R.id.skulist_sure).performClick();
        AppHost.waitFor(() -> oldRows.getAdapter().getCount() == 2);
        host.stop();
    }
}
