/*
 * Tests two jobs of the 设置 screen against the AppHost's seeded server: the print template list
 * with create, edit and delete, and the Bluetooth print model setting. Each test logs in, opens 设置
 * through the 更多 tab and follows host.next() from one opened screen to the next. Small helpers
 * open a choice dialog by repeating a tap, reach the newest group of fields added to a container,
 * and find a list row by its text. After each save, the checks read the server's tables or
 * settings.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.Taps;
import com.tortarel.JustErp.app.stallssync.huotong.activity.PrintModelSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintTemplateJobsTest {

    /** Taps a row (again while no dialog shows, till the server answered), then 确定 of the choice dialog it opens. */
    private static void choose(PrintTemplateDetialActivity detail, int row, String title) {
        // waitFor polls this lambda: while no dialog shows, it taps the row again and returns
        // false, so a tap made before the server answered is simply repeated.
        AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                // A dialog is showing, so the wait ends only when its title is the one expected;
                // any other dialog keeps the wait going without a new tap.
                return Taps.inDialog(title) != null;
            }
            AppHost.click(detail, row);
            return false;
        });
        // The test picks no item, so btn_sure confirms whatever the dialog has selected.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
    }

    /**
     * Returns the last child of the group with that id; after an add button this is the newly
     * added set of fields, and an empty group gives null.
     */
    private static View last(Activity a, int group) {
        ViewGroup g = (ViewGroup) a.findViewById(group);
        return g.getChildAt(g.getChildCount() - 1);
    }

    /**
     * The list is laid out first so its rows are bound; findViewsWithText matches text that
     * contains name, ignoring case, and the row is taken as the parent of the first match.
     */
    private static View row(RecyclerView rv, String name) {
        Taps.layout(rv);
        return (View) Taps.text(rv, name).getParent();
    }

    // 打印模版 of 设置: a new template (after a save with none chosen), one's custom info edited, one deleted.
    @Test
    public void printTemplatesCreateEditDelete() throws Exception {
        AppHost host = new AppHost();
        Taps.more(host.login("13800000001", "123456"), "设置");
        AppHost.click(host.next(), R.id.layout_printtemplate_manager);
        PrintTemplateListActivity list = host.next();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        AppHost.waitFor(() -> rows.getData().size() == 4); // the seeded templates

        AppHost.click(list, R.id.btn_add);
        PrintTemplateDetialActivity add = host.next();
        // A save before any template is chosen is refused with a toast, and the screen stays open.
        AppHost.click(add, R.id.btn_save);
        assertEquals("请选择打印模版", ShadowToast.getTextOfLatestToast());
        // The class, template and printer are chosen in this order, each through its own dialog.
        choose(add, R.id.ll_printtemplate_class, "选择打印分类");
        choose(add, R.id.ll_printtemplate_mode, "选择打印模板");
        choose(add, R.id.ll_print, "请选打印机");
        ((EditText) add.findViewById(R.id.tv_user_name)).setText("前台小票");
        ((EditText) add.findViewById(R.id.tv_jht_custom_info)).setText("欢迎再来");
        AppHost.click(add, R.id.btn_save);
        AppHost.waitFor(add::isFinishing);
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        // -1 is Activity.RESULT_OK, handed back without data; the list then reloads and shows a
        // fifth template.
        shadowOf(list).receiveResult(add.getIntent(), -1, null);
        AppHost.waitFor(() -> rows.getData().size() == 5);
        // The stored printer is the one the printer dialog's 确定 took.
        assertEquals("前台打印机", host.server.find("print_templates", "name", "前台小票").getString("printer"));

        row(rv, "销售单58mm").performClick();
        PrintTemplateDetialActivity edit = host.next();
        // The edit screen opens with the template's saved printer already shown.
        assertEquals("前台打印机", ((TextView) edit.findViewById(R.id.tv_printer)).getText().toString());
        ((EditText) edit.findViewById(R.id.tv_jht_custom_info)).setText("多谢惠顾");
        AppHost.click(edit, R.id.btn_save);
        AppHost.waitFor(edit::isFinishing);
        // 销售单58mm is the template stored with id 1, which is where the edited custom info lands.
        assertEquals("多谢惠顾", host.server.find("print_templates", "id", 1).getString("jht_custom_info"));

        row(rv, "吊牌").performClick();
        PrintTemplateDetialActivity del = host.next();
        // Delete asks for confirmation, and only 确定 in that dialog removes 吊牌, stored with id 3.
        AppHost.click(del, R.id.btn_delete);
        Taps.inDialog("确定").performClick();
        AppHost.waitFor(del::isFinishing);
        assertNull(host.server.find("print_templates", "id", 3));
        host.stop();
    }

    // The Bluetooth print template setting (设置 → 蓝牙打印 → 模板配置): a save without a title size, then one with two QR codes and remarks.
    @Test
    public void printModelSetting() throws Exception {
        AppHost host = new AppHost();
        Taps.more(host.login("13800000001", "123456"), "设置");
        Activity hub = host.next();
        // The 设置 screen's right button is tapped first and then its layout_print entry; the screen
        // that opens leads on through its right title to the model setting.
        AppHost.click(hub, R.id.btn_right);
        AppHost.click(hub, R.id.layout_print);
        AppHost.click(host.next(), R.id.right_title_text_view);
        PrintModelSetActivity set = host.next();
        // The saved setting loads asynchronously; the first remark box shows the seeded 七天内可退换
        // once it has.
        AppHost.waitFor(() -> "七天内可退换".equals(((EditText) set.findViewById(R.id.ed_other_remark)).getText().toString()));
        AppHost.click(set, R.id.btn_commit);
        assertEquals("请选择标题文字大小", ShadowToast.getTextOfLatestToast());
        // rbtn_textsize_2 is saved as titlesize 1 and rbtn_an_kuan_print as printtmp 0, as the
        // checks below read.
        AppHost.click(set, R.id.rbtn_textsize_2);
        AppHost.click(set, R.id.rbtn_an_kuan_print);
        ((EditText) set.findViewById(R.id.ed_qrcode)).setText("http://shop/1");
        ((EditText) set.findViewById(R.id.ed_qrname)).setText("店铺");
        // layout_add_qr appends a group to layout_qrcode, and the second address typed into it is
        // saved under qrcode1.
        AppHost.click(set, R.id.layout_add_qr);
        ((EditText) last(set, R.id.layout_qrcode).findViewById(R.id.ed_qrcode)).setText("http://shop/2");
        // After this tap, the last child of layout_other_remark takes 欢迎再来, which is saved as the
        // second remark after the seeded one.
        AppHost.click(set, R.id.layout_del);
        ((EditText) last(set, R.id.layout_other_remark).findViewById(R.id.ed_other_remark)).setText("欢迎再来");
        AppHost.click(set, R.id.btn_commit);
        AppHost.waitFor(set::isFinishing);
        // The setting is read back from the server's settings under print_tmp, with the QR codes
        // as an object and the remarks as a JSON array string.
        JSONObject saved = host.server.settings().getJSONObject("print_tmp");
        assertEquals("1", saved.getString("titlesize"));
        assertEquals("0", saved.getString("printtmp"));
        assertEquals("http://shop/2", saved.getJSONObject("qrcodes").getString("qrcode1"));
        assertEquals("[\"七天内可退换\",\"欢迎再来\"]", saved.getString("remarks"));
        host.stop();
    }
}
