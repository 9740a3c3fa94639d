package com.tortarel.JustErp.app.stallssync;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jpeng.jptabbar.JPTabItem;
import com.noober.menu.FloatMenu;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.AppLoginActivity;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.MoreFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import erpserver.ErpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The main screen, its 7 tab slots, long-press menus, role switch, badge, re-login, back and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    private static List<String> shownTabs(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < main.mTabbar.getChildCount(); i++) {
            JPTabItem tab = (JPTabItem) main.mTabbar.getChildAt(i);
            if (tab.getVisibility() == View.VISIBLE) out.add(i + tab.getTitle());
        }
        return out;
    }

    /** Long-presses the tab and picks the item of the menu that opens. */
    private static void menu(MainActivity main, int tab, String item) {
        main.mTabbar.getChildAt(tab).performLongClick();
        for (FloatMenu m : main.floatMenus) {
            if (!m.isShowing()) continue;
            ViewGroup list = (ViewGroup) m.getContentView();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i)).getText().toString().equals(item)) list.getChildAt(i).performClick();
            }
        }
    }

    private static Fragment page(MainActivity main, int i) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
    }

    private static int moreCells(MainActivity main) {
        return ((RecyclerView) page(main, 6).getView().findViewById(R.id.recyclerView_more)).getAdapter().getItemCount();
    }

    private ErpServer.Call call(String method) {
        for (ErpServer.Call c : new ArrayList<>(host.server.received)) {
            if (method.equals(c.method)) return c;
        }
        return null;
    }

    // A supplier's tabs, the re-login with the saved account, the waiting-orders badge, the long-press menus,
    // every page's fragment, and back twice to exit.
    @Test
    public void supplierTabsMenusBadgeAndBackTwice() throws Exception {
        host = new AppHost();
        MainActivity main = host.login("13800000001", "123456");
        assertEquals("[0选款, 2开单, 3配单, 6更多]", shownTabs(main).toString());
        assertNotNull(page(main, 0).getView());
        AppHost.waitFor(() -> call("LoadUserMenu") != null && call("SearchOrder") != null);
        assertEquals("[\"13800000001\",\"123456\"]", call("Login").args.toJSONString());
        assertTrue(host.sp.getJustSetting("ReturnValue").contains("\"u_id\":1"));
        assertEquals(Boolean.FALSE, call("SearchOrder").json(0).getBoolean("loaditem"));
        TextView badge = (TextView) ((ViewGroup) main.mTabbar.getChildAt(3)).getChildAt(1);
        AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        menu(main, 0, "扫描开单");
        assertEquals(1, main.mPager.getCurrentItem());
        assertEquals("[1选款, 2开单, 3配单, 6更多]", shownTabs(main).toString());
        menu(main, 3, "业务单据");
        assertEquals(4, main.mPager.getCurrentItem());
        assertEquals("[1选款, 2开单, 4业务单据, 6更多]", shownTabs(main).toString());
        for (int i : new int[]{1, 2, 4, 6}) {
            main.mTabbar.getChildAt(i).performClick();
            AppHost.waitFor(() -> page(main, i).getView() != null);
        }
        assertEquals(21, moreCells(main));
        menu(main, 4, "配单");
        assertEquals("[1选款, 2开单, 3配单, 6更多]", shownTabs(main).toString());
        assertNotNull(page(main, 3).getView());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.waitFor(() -> ShadowToast.showedToast("再按一次退出聚货通!"));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    // The role switch on the 更多 tab makes the boss a buyer: purchase tab, buyer cells, its own menu.
    @Test
    public void switchToBuyer() throws Exception {
        host = new AppHost();
        MainActivity main = host.login("13800000001", "123456");
        main.mTabbar.getChildAt(6).performClick();
        AppHost.waitFor(() -> page(main, 6) != null && page(main, 6).getView() != null);
        menu(main, 6, "采购商");
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("buyer", host.sp.getJustSetting("billType"));
        assertEquals("[0选款, 2开单, 5采购单, 6更多]", shownTabs(main).toString());
        assertEquals(4, moreCells(main));
        main.mTabbar.getChildAt(5).performClick();
        AppHost.waitFor(() -> page(main, 5) != null && page(main, 5).getView() != null);
        menu(main, 5, "采购建议");
        assertEquals("采购建议", ((JPTabItem) main.mTabbar.getChildAt(5)).getTitle());
    }

    // A main screen restored by the system takes back all 7 pages (else the 更多 page is lost,
    // and a role switch no longer reaches the page on screen).
    @Test
    public void restoredScreenKeepsItsMorePage() throws Exception {
        host = new AppHost();
        MainActivity first = host.login("13800000001", "123456");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        c.get().mTabbar.getChildAt(6).performClick();
        AppHost.waitFor(() -> page(c.get(), 6) != null && page(c.get(), 6).getView() != null);
        c.recreate();
        MainActivity main = c.get();
        AppHost.waitFor(() -> page(main, 6) != null && page(main, 6).getView() != null);
        menu(main, 6, "采购商");
        assertTrue(page(main, 6) instanceof MoreFragment);
        assertEquals(4, moreCells(main));
    }

    // While the user's right to see cost prices can't be read, the main screen keeps cost prices hidden.
    @Test
    public void costPricesHiddenWhileRightUnread() throws Exception {
        host = new AppHost();
        host.server.on("GetAllowViewCostPrice", c -> {
            throw new ErpServer.Fail("服务暂不可用");
        });
        BillingDataManager.getInstance().showCostPrice = true;
        host.login("13800000001", "123456");
        AppHost.waitFor(() -> host.server.received.stream().anyMatch(c -> "GetAllowViewCostPrice".equals(c.method)));
        AppHost.waitForReplies();
        assertFalse(BillingDataManager.getInstance().showCostPrice);
    }

    // When the saved account no longer logs in (here: disabled), the main screen logs out and goes back to the login screen.
    @Test
    public void failedReloginLogsOutToLogin() throws Exception {
        host = new AppHost();
        host.login("13800000001", "123456");
        AppHost.waitForReplies(); // the first main screen's own Login → LoadUserMenu: the app drops a repeat of a call still out
        host.server.find("users", "login_id", "13800000001").put("enabled", false);
        host.launch();
        assertTrue(host.next() instanceof MainActivity);
        assertTrue(host.next() instanceof AppLoginActivity);
        assertEquals("获取登陆信息失败，重新登陆！", ShadowToast.getTextOfLatestToast());
        assertFalse(host.sp.isLogin());
    }
}
