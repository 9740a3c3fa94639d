package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BarcodeFormat;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.AppLoginActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.Taps;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffJobsTest {

    /** The row (layout_content) of a staff member. */
    private static View row(RecyclerView rv, String name) {
        Taps.layout(rv);
        return (View) Taps.text(rv, name).getParent();
    }

    private static String roleOf(RecyclerView rv, String name) {
        return ((TextView) row(rv, name).findViewById(R.id.tv_roles)).getText().toString();
    }

    /** The next screen, its intent's extras copied through a Parcel as Android does between screens. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T parcelled(AppHost host) throws Exception {
        Intent[] started = new Intent[1];
        AppHost.waitFor(() -> (started[0] = shadowOf(host.app).getNextStartedActivity()) != null);
        Parcel p = Parcel.obtain();
        started[0].writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return Robolectric.buildActivity((Class<T>) Class.forName(copy.getComponent().getClassName()), copy).setup().get();
    }

    // 员工管理 lists the staff; a new admin account (after a save without a name); a clerk disabled, shown cost prices, renamed, made admin, deleted.
    @Test
    public void staffCreateEditDelete() throws Exception {
        AppHost host = new AppHost();
        host.server.find("users", "u_id", "2").put("roles", "13,5"); // role ids as the app sends them, comma-joined
        Taps.more(host.login("13800000001", "123456"), "员工管理");
        UserListActivity list = host.next();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 3); // two staff and the footer
        assertEquals("开单员", roleOf(rv, "小李"));

        AppHost.click(list, R.id.btn_add);
        UserDetialActivity add = host.next();
        AppHost.click(add, R.id.btn_save);
        assertEquals("请输入用户名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.tv_user_name)).setText("小张");
        ((EditText) add.findViewById(R.id.tv_phone)).setText("13800000003");
        ((EditText) add.findViewById(R.id.ed_pwd)).setText("333333");
        AppHost.click(add, R.id.rb_admin);
        AppHost.click(add, R.id.btn_save);
        AppHost.waitFor(add::isFinishing);
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("管理员", roleOf(rv, "小张"));
        assertEquals("11", host.server.find("users", "login_id", "13800000003").getString("roles"));

        row(rv, "小李").performClick();
        UserSetActivity set = parcelled(host);
        AppHost.click(set, R.id.switch_enble);
        // the reply too: a second SaveUser before it, within 200 ms, is dropped by the app's repeat-call throttle
        AppHost.waitFor(() -> !host.server.find("users", "u_id", "2").getBooleanValue("enabled") && ShadowToast.showedToast("修改成功"));
        AppHost.click(set, R.id.switch_enble_cost_price);
        AppHost.waitFor(() -> host.server.find("users", "u_id", "2").getBooleanValue("allow_cost_price"));
        AppHost.click(set, R.id.layout_update);
        UserDetialActivity edit = parcelled(host);
        ((EditText) edit.findViewById(R.id.tv_user_name)).setText("李小二");
        AppHost.click(edit, R.id.rb_admin);
        AppHost.click(edit, R.id.btn_save);
        AppHost.waitFor(edit::isFinishing);
        shadowOf(set).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        assertEquals("李小二", host.server.find("users", "u_id", "2").getString("name"));
        assertEquals("11,5", host.server.find("users", "u_id", "2").getString("roles"));
        assertTrue(set.isFinishing()); // its copy of the account is stale after the edit
        shadowOf(list).receiveResult(set.getIntent(), Activity.RESULT_OK, null);
        AppHost.waitForReplies();
        assertEquals("管理员", roleOf(rv, "李小二"));
        row(rv, "李小二").performClick();
        set = parcelled(host);
        AppHost.click(set, R.id.iv_account_del);
        Taps.inDialog("确定").performClick();
        AppHost.waitFor(set::isFinishing);
        assertNull(host.server.find("users", "u_id", "2"));
        assertFalse(host.server.received.stream().anyMatch(c -> "RemoveScUser".equals(c.method) && !"2".equals(c.arg(0))));
        host.stop();
    }

    /** 员工管理 → a staff member's row → its settings screen. */
    private static UserSetActivity staff(AppHost host, String name) {
        UserListActivity list = host.next();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        row(rv, name).performClick();
        return host.next();
    }

    /** The rows of a permission screen, laid out, once loaded. */
    private static RecyclerView menus(Activity screen) {
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() > 3);
        Taps.layout(rv);
        return rv;
    }

    // A clerk's own menu rights (one more closed; the account has no roles, and a switch still saves) and the
    // role's default rights (one turned off).
    @Test
    public void menuRightsByUserAndRole() throws Exception {
        AppHost host = new AppHost();
        host.server.find("users", "u_id", "2").remove("roles");
        Taps.more(host.login("13800000001", "123456"), "员工管理");
        UserSetActivity set = staff(host, "小李");
        AppHost.click(set, R.id.switch_enble);
        AppHost.waitFor(() -> ShadowToast.showedToast("修改成功"));
        AppHost.click(set, R.id.ll_account);
        PermissionAllocationActivity user = host.next();
        assertEquals("小李-开单员", ((TextView) user.findViewById(R.id.top_title)).getText().toString());
        Taps.text(menus(user), "按款搜").performClick();
        AppHost.click(user, R.id.right_title_text_view);
        AppHost.waitFor(user::isFinishing);
        assertEquals("[5,18]", host.server.find("users", "u_id", "2").getJSONObject("menus").getString("close"));

        // Role defaults: the screen no code opens, started as its code reads (no extras).
        UserPermissonActivity roles = Robolectric.buildActivity(UserPermissonActivity.class).setup().get();
        AppHost.click(roles, R.id.ll_coommon_user);
        PermissionAllocationActivity role = host.next();
        Taps.text(menus(role), "扫描开单").performClick();
        AppHost.click(role, R.id.right_title_text_view);
        AppHost.waitFor(role::isFinishing);
        JSONArray kept = host.server.data.getJSONObject("role_menus").getJSONArray("0");
        assertTrue(kept.contains(5) && !kept.contains(6));
        host.stop();
    }

    // Rules: as a buyer the rights screen lists the buyer's menus only; a save sends every menu, open or closed.
    @Test
    public void buyerMenuRights() throws Exception {
        AppHost host = new AppHost();
        host.sp.addJustSetting("billType", "buyer"); // the role the main screen keeps from the last use
        Taps.more(host.login("13800000001", "123456"), "员工管理");
        AppHost.click(staff(host, "小李"), R.id.ll_account);
        BuyerUserPerSetActivity buyer = host.next();
        RecyclerView rv = menus(buyer);
        assertEquals(4, ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size());
        ((View) Taps.text(rv, "缺货清单").getParent()).findViewById(R.id.swich).performClick();
        AppHost.click(buyer, R.id.right_title_text_view);
        AppHost.waitFor(buyer::isFinishing);
        assertEquals("[18,32]", host.server.find("users", "u_id", "2").getJSONObject("menus").getString("close"));
        host.stop();
    }

    // The profile: names, a new password (after a save without the old one), the company's bind QR, and a scan that moves to another company.
    @Test
    public void profilePasswordQrAndSwitchCompany() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.login("13800000001", "123456");
        Taps.moreTab(main);
        AppHost.click(main, R.id.iv_user_info);
        SelfMsgActivity self = host.next();
        assertEquals("样板档口", ((TextView) self.findViewById(R.id.tv_company)).getText().toString());
        assertEquals("王老板", ((TextView) self.findViewById(R.id.tv_user_name)).getText().toString());

        AppHost.click(self, R.id.iv_update_pwd);
        Dialog pwd = ShadowDialog.getLatestDialog();
        pwd.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.ed_old)).setText("123456");
        ((EditText) pwd.findViewById(R.id.ed_new)).setText("888888");
        ((EditText) pwd.findViewById(R.id.ed_new_again)).setText("888888");
        pwd.findViewById(R.id.btn_sure).performClick();
        AppHost.waitFor(() -> "888888".equals(host.server.find("users", "u_id", "1").getString("password")));

        AppHost.click(self, R.id.layout_company);
        AppHost.waitFor(() -> self.findViewById(R.id.layout_qr).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) self.findViewById(R.id.img_qr)).getDrawable());

        // Another company's bind QR, scanned through the scanner screen the profile opens.
        host.server.table("companies").add(ErpServer.obj("co_id", 10002, "co_name", "新档口"));
        host.server.table("codes").add(ErpServer.obj("code", "jst9", "type", "bind", "from", "supplier", "co_id", 10002, "co_name", "新档口"));
        AppHost.click(self, R.id.layout_scan);
        CaptureActivity refused = AppHost.scanner(self, false); // the camera refused: the scanner says why and closes
        assertEquals(self.getString(R.string.rationale_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        AppHost.click(self, R.id.layout_scan);
        CaptureActivity scanner = AppHost.scanner(self);
        AppHost.frame(scanner, null, BarcodeFormat.QR_CODE); // a frame without a code: the scanner waits for the next
        assertFalse(scanner.isFinishing());
        AppHost.frame(scanner, "{\"code\":\"jst9\",\"type\":\"bind\",\"co_name\":\"新档口\"}", BarcodeFormat.QR_CODE);
        shadowOf(self).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertNotNull(Taps.inDialog("新档口"));
        Taps.inDialog("确定").performClick();
        assertTrue(host.next() instanceof AppLoginActivity);
        assertEquals(10002, host.server.find("users", "u_id", "1").getIntValue("co_id"));
        host.stop();
    }
}
