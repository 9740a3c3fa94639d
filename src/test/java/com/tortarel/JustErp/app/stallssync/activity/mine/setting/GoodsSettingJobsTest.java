/*
 * Drives the goods settings screens end to end under Robolectric, entering each time through the
 * shared more helper's 设置 entry and then checking what the AppHost's server stored. saleLimit
 * waits for the login's goods to land in the local database, then opens the sale-limit screen,
 * edits it through SelectProductsActivity and saves it. bindBin looks SKUs up by code, binds and
 * clears their bins, and then opens the list of bound SKUs. Each test builds its own host, and the
 * @After method stops it.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.setting;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.SelectProductsActivity;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.lib.utils.DbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodsJobsTest.back;
import static com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodsJobsTest.more;
import static com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodsJobsTest.row;
import static org.junit.Assert.assertEquals;

/** Goods jobs of the settings, reached from More → 设置. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSettingJobsTest {
    /**
     * Assigned at the start of each test and shut down by stop() after it.
     */
    private AppHost host;

    /**
     * Runs after every test, whether it passes or fails, so a failed assertion still stops the
     * host.
     */
    @After
    public void stop() {
        host.stop();
    }

    // The sale-limit rule: a drp level and a style picked from the local goods added, then saved.
    @Test
    public void saleLimit() throws Exception {
        host = new AppHost();
        UserSettingActivity settings = more(host, "设置");
        // The product picker reads the local database, so the test waits until all three products
        // are stored; any exception from the query counts as not ready yet.
        AppHost.waitFor(() -> { // the goods the login downloads into the local database
            try {
                return DbHelper.getDb().selector(ProductModel.class).count() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        settings.findViewById(R.id.ll_goods_sale_limit).performClick();
        GoodsSaleLimitActivity limit = host.next();
        // The adapter is read once and its data list is polled, so the wait ends when the saved
        // rule's single style has loaded.
        BaseQuickAdapter<?, ?> styles = (BaseQuickAdapter<?, ?>) ((RecyclerView) limit.findViewById(R.id.recyclerView)).getAdapter();
        AppHost.waitFor(() -> styles.getData().size() == 1);
        TextView edit = limit.findViewById(R.id.right_title_text_view);
        // The first tap turns on editing, which the add-goods button needs; the second tap, after
        // the picks, saves.
        edit.performClick();
        limit.findViewById(R.id.btn_add_goods).performClick();
        SelectProductsActivity select = host.next();
        RecyclerView rows = select.findViewById(R.id.recyclerView);
        // All three locally stored products are offered in the picker.
        assertEquals(3, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        row(rows, 2).performClick(); // C003, picked before: now none is picked
        select.findViewById(R.id.btn_commit).performClick();
        assertEquals("您未选择任何商品", ShadowToast.getTextOfLatestToast());
        // Tapping C003 again picks it back first, so the saved list puts it ahead of A001, as the
        // i_id_list assertion expects.
        row(rows, 2).performClick();
        row(rows, 0).performClick(); // A001
        select.findViewById(R.id.btn_commit).performClick();
        // The picks must reach the limit screen before saving, because the saved i_id_list is
        // checked below.
        back(limit, select);
        ((CheckBox) ((GridLayout) limit.findViewById(R.id.grid_drp)).getChildAt(2)).setChecked(true);
        edit.performClick();
        // The title reads 编辑 again once saving is done, and only then are the server's settings
        // read.
        AppHost.waitFor(() -> "编辑".equals(edit.getText().toString()));
        // With the third box of the drp grid checked, the saved levels read 1,2,3.
        assertEquals("1,2,3", host.server.settings().getJSONObject("drp_item_rule").getString("drp_level_list"));
        assertEquals("C003,A001", host.server.settings().getJSONObject("drp_item_rule").getString("i_id_list"));
    }

    // A SKU found by its code bound to a bin, another SKU's bin cleared, and the list of bound SKUs.
    @Test
    public void bindBin() throws Exception {
        host = new AppHost();
        UserSettingActivity settings = more(host, "设置");
        settings.findViewById(R.id.ll_goods_bind_bin).performClick();
        BindBinActivity bind = host.next();
        EditText code = bind.findViewById(R.id.ed_search);
        EditText bin = bind.findViewById(R.id.ed_bin);
        // An empty code is refused with a toast before any lookup.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入商品编码", ShadowToast.getTextOfLatestToast());
        code.setText("a001-02");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The code was typed as a001-02 but is shown as A001-02, so the search finds the SKU
        // whatever the case.
        AppHost.waitFor(() -> "A001-02".equals(((TextView) bind.findViewById(R.id.tv_sku)).getText().toString()));
        AppHost.waitForReplies(); // the SKU's bin as it was (GetSkuBoundBin), shown when its reply comes
        bin.setText("c-03");
        bin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waiting for the toast makes sure the assertions below see the bin after binding.
        AppHost.waitFor(() -> ShadowToast.showedToast("绑定成功"));
        // The bin typed as c-03 ends up upper-cased, both on screen and in the server row.
        assertEquals("C-03", ((TextView) bind.findViewById(R.id.tv_bin)).getText().toString());
        assertEquals("C-03", host.server.find("skus", "sku_id", "A001-02").getString("bin"));
        code.setText("B002-01");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // B002-01 already has bin B-02, so waiting for that label also makes sure its lookup
        // finished before clear is tapped.
        AppHost.waitFor(() -> "B-02".equals(((TextView) bind.findViewById(R.id.tv_bin)).getText().toString()));
        bind.findViewById(R.id.btn_clear).performClick();
        AppHost.waitFor(() -> ShadowToast.showedToast("清除成功"));
        // Clearing leaves an empty string in the row's bin field rather than a missing field,
        // since a missing field would read back as null.
        assertEquals("", host.server.find("skus", "sku_id", "B002-01").getString("bin"));
        // The title's right text on the bind screen opens the list of bound SKUs.
        bind.findViewById(R.id.right_title_text_view).performClick();
        GoodsBinListActivity list = host.next();
        BaseQuickAdapter<?, ?> bound = (BaseQuickAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        AppHost.waitFor(() -> bound.getData().size() == 2); // A001-01 at A-01, A001-02 at C-03
    }
}
