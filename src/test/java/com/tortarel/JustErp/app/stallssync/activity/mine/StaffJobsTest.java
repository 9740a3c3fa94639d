package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffJobsTest {

    /** The row (layout_content) of a staff member. */
    private static View row(RecyclerView rv, String name) {
        Ui.layout(rv);
        return (View) Ui.text(rv, name).getParent();
    }

    private static String roleOf(RecyclerView rv, String name) {
        return ((TextView) row(rv, name).findViewById(R.id.tv_roles)).getText().toString();
    }

    // A1: 员工管理 lists the staff; a new admin account (after a save without a name), then a clerk disabled and deleted.
    @Test
    public void staffCreateDisableDelete() throws Exception {
        AppHost host = new AppHost();
        Ui.more(host.login("13800000001", "123456"), "员工管理");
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

        row(rv, "小李").performClick();
        UserSetActivity set = host.next();
        AppHost.click(set, R.id.switch_enble);
        AppHost.waitFor(() -> !host.server.find("users", "u_id", "2").getBooleanValue("enabled"));
        AppHost.click(set, R.id.iv_account_del);
        Ui.inDialog("确定").performClick();
        AppHost.waitFor(set::isFinishing);
        assertNull(host.server.find("users", "u_id", "2"));
        assertFalse(host.server.received.stream().anyMatch(c -> "RemoveScUser".equals(c.method) && !"2".equals(c.arg(0))));
        host.stop();
    }
}
