/*
 * Drives the picker that the 选货 button of 扫描开单 opens, from a commit with nothing picked to the
 * sale and return quantities handed back to billing. The test logs in, picks 扫描开单 from tab 0's
 * menu and waits for BillingDataManager's drp model. It then opens the picker, adds two sizes as
 * sold and one as returned, and passes the picker's result back to the main screen before reading
 * the toast and the quantities.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.ScanBillingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingKit.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChooseNhkdGoodsTest {
    AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    // Pick goods for a sale or return bill from 扫描开单's 选货: nothing picked, then sizes sold and one returned.
    @Test
    public void chooseForBill() throws Exception {
        host = new AppHost();
        MainActivity main = login(host);
        menu(main, 0, "扫描开单");
        ScanBillingFragment scan = fragment(main, ScanBillingFragment.class);
        // The drp model is set asynchronously after 扫描开单 opens, so 选货 is tapped only once it is
        // there.
        AppHost.waitFor(() -> BillingDataManager.getInstance().getDrpModel() != null);
        click(scan.getView(), R.id.btn_choosegoods);
        ChooseNhkdGoodsActivity goods = open(main, ChooseNhkdGoodsActivity.class);
        View v = goods.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) goods.findViewById(R.id.rv_product_list);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() >= 3);
        click(v, R.id.btn_commit);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        // Row 0 is a style; tapping its content opens its sizes, and the wait ends when row 1
        // shows an add button.
        click(row(list, 0), R.id.layout_content);
        AppHost.waitFor(() -> row(list, 1).findViewById(R.id.btn_add) != null);
        click(row(list, 1), R.id.btn_add);
        click(row(list, 2), R.id.btn_add);
        // btn_return switches what later adds count as: the two adds before it are sales and the
        // one after it is a return.
        click(v, R.id.btn_return);
        click(row(list, 3), R.id.btn_add);
        // The bottom bar counts sales and returns separately; two adds and one return read 售：2
        // 退：1.
        assertEquals("售：2   退：1", text(goods.findViewById(R.id.layout_bottom), R.id.tv_count_selected));
        click(v, R.id.btn_commit);
        // The main screen receives the picker's result here, and only then are the toast and the
        // quantities set.
        back(main, goods);
        // returnQty holds the return as a negative number, so two sold and one returned give 2 and
        // -1.
        assertEquals("添加成功 2 -1", ShadowToast.getTextOfLatestToast() + " " + BillingDataManager.getInstance().saleQty + " "
                + BillingDataManager.getInstance().returnQty);
    }
}
