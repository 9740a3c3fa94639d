/*
 * Drives the goods picker for a stock-in against the AppHost's seeded server, from a commit with
 * nothing picked to a result that carries the picked SKUs and their counts. The test launches the
 * app, then builds the picker directly with an empty wms_id extra. It waits for the list to fill,
 * checks the entry count as a style opens, closes and opens again, and reads the result code and
 * intent the picker sets.
 */
package com.tortarel.JustErp.app.stallssync.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingKit.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChooseGoodsJobsTest {
    /**
     * Set by the test itself and stopped in stop, which runs after the test even when an assertion
     * fails.
     */
    AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    // Pick goods by style for a stock-in (GoodsInActivity's 选择商品): nothing picked, then a style's rows open,
    // close and open again under the tapped style, two SKUs are counted and returned.
    @Test
    public void chooseGoods() throws Exception {
        host = new AppHost();
        host.launch();
        // The wms_id extra is present but empty, so the test chooses no warehouse.
        Intent intent = new Intent(host.app, ChooseGoodsActivity.class).putExtra("wms_id", "");
        ChooseGoodsActivity goods = Robolectric.buildActivity(ChooseGoodsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) goods.findViewById(R.id.rv_product_list);
        // The list fills from the server after setup, and the rows tapped below need at least
        // three entries.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() >= 3);
        // Committing with nothing picked only shows the toast 请选择商品.
        click(goods.getWindow().getDecorView(), R.id.btn_commit);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        row(list, 1).performClick();
        // Tapping row 1 opens its style, and the wait ends once position 2 has no tv_name view,
        // which is how the test tells that the style's rows are in place.
        AppHost.waitFor(() -> row(list, 2).findViewById(R.id.tv_name) == null);
        // The count with the style open is kept, so that closing and reopening can be measured
        // against it.
        int open = list.getAdapter().getItemCount();
        row(list, 1).performClick();
        // Closing removes exactly two entries, so the style has two rows; for example, an open
        // count of 5 drops to 3.
        assertEquals(open - 2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        assertEquals(open, list.getAdapter().getItemCount());
        // One add on position 2 and two on position 3 give the checked quantities 1 and 2.
        click(row(list, 2), R.id.btn_add);
        click(row(list, 3), R.id.btn_add);
        click(row(list, 3), R.id.btn_add);
        click(goods.getWindow().getDecorView(), R.id.btn_commit);
        // The picks come back as an ArrayList of SkuItemModel under the skuModels extra.
        ArrayList<SkuItemModel> picked = (ArrayList<SkuItemModel>) Shadows.shadowOf(goods).getResultIntent().getSerializableExtra("skuModels");
        // Code, size and each pick's sku_id:checked_qty are joined into one string so that one
        // assertion shows them all; RESULT_OK is -1, so the expected text starts with -1.
        assertEquals(Activity.RESULT_OK + " 2 B002-01:1 B002-02:2", Shadows.shadowOf(goods).getResultCode() + " " + picked.size() + " "
                + picked.get(0).sku_id + ":" + picked.get(0).checked_qty + " " + picked.get(1).sku_id + ":" + picked.get(1).checked_qty);
    }
}
