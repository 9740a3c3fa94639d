package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingFragment;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillingScreensTest {
    AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    // The order-submitted screen as 结算 opens it (PaySsyncActivity.createSupplierOrder): summary, print, share, next.
    @Test
    public void orderSubmitted() throws Exception {
        host = new AppHost();
        MainActivity main = login(host);
        tab(main, 2, BillingFragment.class);
        // The payment screen is built only after the billing tab has loaded its distributor model.
        AppHost.waitFor(() -> BillingDataManager.getInstance().getDrpModel() != null);
        // fastjson accepts the unquoted keys and single-quoted values. The 286.00 total is paid as
        // 200.00 in 现金 plus 86.00 in 微信, for 3 pieces.
        PayRequestModel m = JSON.parseObject("{drp_co_id:'30002',drp_co_name:'李家小铺',totalQty:'3',payinfo:{amount:'286.00',pay_amount:'200.00',"
                + "payment:'现金',payment2:'微信',pay_amount2:'86.00'}}", PayRequestModel.class);
        // The extra keys are the ones PaySuccessActivity reads; "1002" is the order id shown and
        // printed.
        Intent intent = new Intent(host.app, PaySuccessActivity.class).putExtra("payRequestModel", m).putExtra("imageUrl", "")
                .putExtra("id", "1002").putExtra("printTypeEnum", PrintTypeEnum.SALE);
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        android.view.View v = done.getWindow().getDecorView();
        // Reads the other texts only once tv_l_id shows the id passed in.
        AppHost.waitFor(() -> "1002".equals(text(v, R.id.tv_l_id)));
        // The amount shown is the total 286.00, not pay_amount 200.00. The two payment names are
        // separated by three spaces, and 3 comes from totalQty.
        assertEquals("1002 李家小铺 ¥286.00 现金   微信 3", text(v, R.id.tv_orderid) + " " + text(v, R.id.tv_buyer) + " " + text(v, R.id.tv_amount)
                + " " + text(v, R.id.tv_payment) + " " + text(v, R.id.tv_qty));
        click(v, R.id.btn_print);
        AppHost.waitFor(() -> host.server.received.stream().anyMatch(c -> c.method.matches("LoadPrintData|SubmitPrintTask") && c.args.toString().contains("1002")));
        click(v, R.id.iv_share);
        // The test environment has no WeChat app, so sharing ends in this toast.
        AppHost.waitFor(() -> ShadowToast.showedToast("您还没有安装微信"));
        click(v, R.id.btn_next);
        assertTrue(done.isFinishing());
    }

    // Pick one SKU for an order line (DistributeOrderInfoActivity's 选择商品): a style that is not there, then a size.
    @Test
    public void chooseSku() throws Exception {
        host = new AppHost();
        login(host);
        // exists is 'false' and the line's SKU A001-09 (红色;XL) differs from the one expected back.
        DrpSkusModel.SkusBean line = JSON.parseObject("{i_id:'A001',sku_id:'A001-09',properties_value:'红色;XL',exists:'false'}", DrpSkusModel.SkusBean.class);
        Intent intent = new Intent(host.app, ChooseSkuActivity.class).putExtra("sku", line).putExtra("iId", "A001").putExtra("drpId", "30001");
        ChooseSkuActivity pickSku = Robolectric.buildActivity(ChooseSkuActivity.class, intent).setup().get();
        EditText ed = (EditText) pickSku.findViewById(R.id.ed_search);
        RecyclerView styles = (RecyclerView) pickSku.findViewById(R.id.recyclerView);
        ed.setText("无此款");
        // A style code that matches nothing empties the styles list.
        assertEquals(0, ((BaseQuickAdapter) styles.getAdapter()).getData().size());
        ed.setText("A001");
        // After filtering by A001, the first style row is opened to load its colours.
        click(row(styles, 0), R.id.layout_i_id);
        RecyclerView colours = (RecyclerView) pickSku.findViewById(R.id.recyclerView_skus);
        AppHost.waitFor(() -> ((BaseQuickAdapter) colours.getAdapter()).getData().size() == 2);
        // The second colour row's size grid.
        GridView sizes = (GridView) row(colours, 1).findViewById(R.id.gridview);
        // getView with a null convertView builds a fresh cell for the second size, whose
        // layout_size click picks the SKU.
        sizes.getAdapter().getView(1, null, sizes).findViewById(R.id.layout_size).performClick();
        SkuCheckModel sku = (SkuCheckModel) Shadows.shadowOf(pickSku).getResultIntent().getSerializableExtra("sku");
        // The result is RESULT_OK with the picked A001-04 白色;L, replacing the A001-09 line that
        // was passed in.
        assertEquals(Activity.RESULT_OK + " A001-04 白色;L", Shadows.shadowOf(pickSku).getResultCode() + " " + sku.sku_id + " " + sku.properties_value);
    }
}
