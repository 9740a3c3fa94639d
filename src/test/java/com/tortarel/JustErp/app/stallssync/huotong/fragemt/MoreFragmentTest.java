package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jpeng.jptabbar.JPTabBar;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.AppLoginActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.Taps;
import com.tortarel.JustErp.app.stallssync.activity.mine.ReportActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.SelfMsgActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.UserListActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    // The More tab opens its cells and the profile, and shows the app's version; as a buyer it shows the buyer's cells; logout goes to the login screen.
    @Test
    public void moreMenuByRoleAndLogout() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.login("13800000001", "123456");
        Taps.more(main, "员工管理");
        assertTrue(host.next() instanceof UserListActivity);
        assertEquals("版本号：1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        AppHost.click(main, R.id.iv_user_info);
        assertTrue(host.next() instanceof SelfMsgActivity);

        // The main screen's role menu (long press on a tab): 采购商.
        ((JPTabBar) main.findViewById(R.id.tabbar)).getChildAt(6).performLongClick();
        ((ViewGroup) Shadows.shadowOf(host.app).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.recyclerView_more);
        Taps.layout(rv);
        assertEquals(4, rv.getAdapter().getItemCount());
        Taps.more(main, "账单");
        assertTrue(host.next() instanceof ReportActivity);

        AppHost.click(main, R.id.btn_logout);
        Taps.inDialog("确定").performClick();
        assertTrue(host.next() instanceof AppLoginActivity);
        assertTrue(main.isFinishing());
        host.stop();
    }

    // A clerk whose right to 员工管理 is closed gets the refusal, and no screen opens.
    @Test
    public void closedCellIsRefused() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.login("13800000002", "654321");
        // The main screen loads the rights again (role menus, then the user's): wait for the user's.
        AppHost.waitFor(() -> host.server.received.stream().filter(c -> "LoadUserMenu".equals(c.method)).count() == 2
                && !((BaseActivity) main).mSp.isShow("@更多-员工管理"));
        Taps.more(main, "员工管理");
        assertNotNull(Taps.inDialog("您无访问该页面权限"));
        host.stop();
    }
}
