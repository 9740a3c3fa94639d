/*
 * Exercises checkout in PaySsyncActivity: ways to pay, round-off, credit, client payment methods
 * and printing. Each test checks the orders, price rules, client credit and print tasks the server
 * records. checkout goes from the main screen's cart; the other tests start the pay screen
 * directly from a request built by pay, the way the cart's commit would. Each test creates its own
 * AppHost in host, and @After stops it. Print switches the app saves carry over to the next
 * checkout in the same test.
 */
package com.tortarel.JustErp.app.stallssync;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.OrderDetialActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.OrderJobsTest;
import com.tortarel.JustErp.app.stallssync.huotong.activity.PaySuccessActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseDrpActivity;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingFragment;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import erpserver.ErpServer;

import static com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {
    /**
     * Created at the start of each test and stopped after it.
     */
    AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    // 结算 of the cart: no way to pay chosen, then a round-off in the popup, credit and cash, submit; the red
    // colour's changed price kept as the client's price (only its lines), the credit part added to the client's debt;
    // 打印订单 (两份) prints the order; its detail shows what is to be paid and what was paid.
    @Test
    public void checkout() throws Exception {
        host = new AppHost();
        MainActivity main = login(host);
        pick(main, "A001", R.id.btn_pay, 2, 1);
        click(fragment(main, BillingFragment.class).getView(), R.id.tv_drp);
        // Answers the client chooser with RESULT_OK and client 30001 as the chosen DrpModel, as
        // the chooser itself would return it.
        reply(main, ChooseDrpActivity.class, Activity.RESULT_OK, new Intent().putExtra("drpModel", new DrpModel("30001", "张记服饰")));
        AppHost.waitFor(() -> "张记服饰".equals(text(fragment(main, BillingFragment.class).getView(), R.id.tv_drp)));
        // Row 1's price button takes 50 as the new price for that line.
        click(row((RecyclerView) fragment(main, BillingFragment.class).getView().findViewById(R.id.recyclerView), 1), R.id.btn_price);
        answer("50", "确定");
        click(fragment(main, BillingFragment.class).getView(), R.id.btn_pay);
        PaySsyncActivity pay = open(main, PaySsyncActivity.class);
        // The credit box shows the client's credit limit only once it has loaded from the server.
        AppHost.waitFor(() -> text(pay.getWindow().getDecorView(), R.id.box_balance).equals("赊账(5000.00)"));
        // After this tap no way to pay is left, so commit is refused with a toast; the next tap
        // chooses credit again.
        click(pay.getWindow().getDecorView(), R.id.box_balance);
        click(pay.getWindow().getDecorView(), R.id.btn_commit);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(pay.getWindow().getDecorView(), R.id.box_balance);
        // Opens the round-off popup and confirms its cb_num4 option.
        click(pay.getWindow().getDecorView(), R.id.layout_moling);
        click(popup().getContentView(), R.id.cb_num4);
        click(popup().getContentView(), R.id.btn_sure);
        click(pay.getWindow().getDecorView(), R.id.tv_amount_cash);
        answer("30", "确定");
        // Worked numbers: the 318.00 total less the 8.00 cut is 310.00, cash takes 30.00, credit
        // takes the other 280.00, and no change is due.
        assertEquals("-8.00 280.00 0.00", text(pay.getWindow().getDecorView(), R.id.tv_moling) + " "
                + text(pay.getWindow().getDecorView(), R.id.tv_amount_balance) + " " + text(pay.getWindow().getDecorView(), R.id.ed_exchange));
        click(pay.getWindow().getDecorView(), R.id.switch_print);
        ((RadioGroup) pay.findViewById(R.id.layout_print_count)).getChildAt(1).performClick(); // 两份
        click(pay.getWindow().getDecorView(), R.id.btn_commit);
        answer(null, "确定"); // 已修改商品价格，该分销商以后使用此价格开单
        AppHost.waitFor(pay::isFinishing);
        JSONObject order = host.server.find("orders", "o_id", "1003");
        // Order 1003 keeps its full 318.00 total, and it has two pays: 280.00 on balance and 30.00
        // in cash.
        assertEquals("Sent 318.00 [{\"payment\":\"余额支付\",\"amount\":\"280.00\"},{\"payment\":\"现金支付\",\"amount\":\"30.00\"}]",
                order.get("status") + " " + order.get("amount") + " " + order.getJSONArray("pays"));
        // The client's price rules now include the A001 lines at 50.00 next to the B002 rule, and
        // its used credit is the 280.00 paid on credit.
        assertEquals("[B002-01 118.00, A001-01 50.00, A001-02 50.00] 280.00", host.server.rows("price_rules", r -> r.getString("drp_co_id").equals("30001")).stream()
                .map(r -> r.get("sku_id") + " " + r.get("price")).collect(Collectors.toList()) + " " + host.server.find("drps", "id", "30001").get("usedcredit_amount"));
        next(PaySuccessActivity.class);
        AppHost.waitFor(() -> ShadowToast.showedToast("打印完毕，请关闭！"));
        // The first print task is the order printout with 2 copies, and its text carries the order
        // number.
        JSONObject task = host.server.table("print_tasks").getJSONObject(0);
        assertEquals("order_order 2", task.getString("type") + " " + task.getString("copies"));
        assertTrue(task.getString("text"), task.getString("text").contains("销售单：1003"));
        OrderDetialActivity detail = OrderJobsTest.sale(host, main, 0); // the cut kept off what is to be paid, credit off what is paid
        AppHost.waitFor(() -> OrderJobsTest.text(detail, R.id.tv_statu).equals("已发货"));
        // 318.00 ordered, 310.00 to pay after the 8.00 cut, and 30.00 actually paid, since the
        // credit part does not count as paid.
        assertEquals("¥318.00 ¥310.00 ¥30.00", OrderJobsTest.text(detail, R.id.tv_order_amount) + " " + OrderJobsTest.text(detail, R.id.tv_pay_amount)
                + " " + OrderJobsTest.text(detail, R.id.tv_actual_pay_amount));
    }

    // 打印拣码 with 两份, its template chosen on the row: the order's lines print as tags on the 拣码 template.
    @Test
    public void printJianma() throws Exception {
        host = new AppHost();
        host.launch();
        PaySsyncActivity pay = pay("236.00");
        AppHost.waitFor(() -> text(pay.getWindow().getDecorView(), R.id.box_balance).startsWith("赊账("));
        // Turns on the 拣码 print and picks two copies.
        click(pay.getWindow().getDecorView(), R.id.switch_print_jianma);
        ((RadioGroup) pay.findViewById(R.id.layout_print_jianma_count)).getChildAt(1).performClick(); // 两份
        click(pay.getWindow().getDecorView(), R.id.layout_print_model);
        AppHost.waitFor(() -> popup() != null && popup().isShowing());
        // The template popup shows 打印两份 checked, which matches the count chosen on the row.
        assertTrue(((RadioButton) find(popup().getContentView(), RadioButton.class, "打印两份")).isChecked());
        click(popup().getContentView(), R.id.btn_sure);
        click(pay.getWindow().getDecorView(), R.id.btn_commit);
        AppHost.waitFor(pay::isFinishing);
        next(PaySuccessActivity.class);
        AppHost.waitFor(() -> ShadowToast.showedToast("打印完毕，请关闭！"));
        JSONObject task = host.server.table("print_tasks").getJSONObject(0);
        // One tags task goes to the warehouse printer with 2 copies, with one text line per order
        // line.
        assertEquals("tags 仓库打印机 2", task.getString("type") + " " + task.getString("printer") + " " + task.getString("copies"));
        assertEquals("纯棉T恤 红色;M 59.00 x8\n", task.getString("text"));
        PaySsyncActivity again = pay("59.00"); // the next checkout starts with the switches as they were left
        // The 拣码 switch stays on, the order print stays off, and the count row is visible, since 0
        // is View.VISIBLE.
        assertEquals("true false 0", ((SlideSwitch) again.findViewById(R.id.switch_print_jianma)).getState() + " " + ((SlideSwitch) again.findViewById(R.id.switch_print)).getState()
                + " " + ((View) again.findViewById(R.id.layout_print_jianma_count).getParent()).getVisibility());
    }

    /** 结算 started as the cart's 确认开单 starts it (BillingFragment.doCommit), for 张记服饰 and this amount. */
    PaySsyncActivity pay(String amount) {
        // One line of 4 at 59.00 makes 236.00. The given amount fills both amount and pay_amount,
        // with cash as the payment.
        PayRequestModel m = JSON.parseObject("{drp_co_id:'30001',drp_co_name:'张记服饰',totalQty:'4',payinfo:{amount:'" + amount + "',pay_amount:'" + amount
                + "',payment:'现金支付'},iteminfo:[{i_id:'A001',sku_id:'A001-01',checked_qty:'4',sale_price:'59.00',tempPrice:'59.00'}]}", PayRequestModel.class);
        // Opens the pay screen for a sale with this request, without going through the cart.
        Intent intent = new Intent(host.app, PaySsyncActivity.class).putExtra("billType", BillType.SALE).putExtra("requestModel", m);
        return Robolectric.buildActivity(PaySsyncActivity.class, intent).setup().get();
    }

    // At checkout: a client with its payment methods set (支付宝, 现金) is offered only those, the first taking the amount.
    @Test
    public void clientPaymentMethods() throws Exception {
        host = new AppHost();
        host.launch();
        // Payment methods are saved per client id as a JSON map from the id to a list of names.
        host.sp.addJustSetting("drpPayments", "{\"30001\":[\"支付宝\",\"现金\"]}");
        PaySsyncActivity pay = pay("236.00");
        // Expands the payment list so that every row's visibility reflects the client's methods.
        click(pay.getWindow().getDecorView(), R.id.iv_arrow_expand);
        StringBuilder shown = new StringBuilder();
        // Collects the text of each payment box whose parent row is visible, each followed by a
        // space.
        for (int id : new int[]{R.id.box_balance, R.id.box_zfb, R.id.box_wechart, R.id.box_cash, R.id.box_bank}) {
            shown.append(((View) pay.findViewById(id).getParent()).getVisibility() == View.VISIBLE ? text(pay.getWindow().getDecorView(), id) + " " : "");
        }
        // Only 支付宝 and 现金 show, and 支付宝, the first of them, takes the full 236.00.
        assertEquals("支付宝 现金 236.00", shown + text(pay.getWindow().getDecorView(), R.id.tv_amount_zfb));
        click(pay.getWindow().getDecorView(), R.id.btn_commit);
        AppHost.waitFor(pay::isFinishing);
        // The order is saved with one pay, all of it by 支付宝.
        assertEquals("[{\"payment\":\"支付宝\",\"amount\":\"236.00\"}]", host.server.find("orders", "o_id", "1003").getString("pays"));
    }

    // PaySsyncActivity and MoneyPopu: a saved round-up leaves a whole amount as it is; a cut is checked against the
    // largest allowed one, loaded again on submit when the first load failed.
    @Test
    public void roundOff() throws Exception {
        host = new AppHost();
        host.launch();
        // A one-element array lets the lambda count LoadPriceRule calls. The third call fails with
        // 网络繁忙; every other call returns the saved price_rule setting.
        int[] calls = {0};
        host.server.on("LoadPriceRule", c -> {
            if (++calls[0] == 3) {
                throw new ErpServer.Fail("网络繁忙");
            }
            return host.server.settings().get("price_rule");
        });
        // Automatic round-off with type 1 and index 5: 236.00 is already whole and stays as it is.
        host.sp.addJustSettingBoolean(MoneyPopu.AUTO_CUT, true);
        host.sp.addJustSetting(MoneyPopu.CUT_TYPE, "1");
        host.sp.addJustSetting(MoneyPopu.CUT_INDEX, "5");
        assertEquals("236.00", text(pay("236.00").getWindow().getDecorView(), R.id.tv_end_amount));
        AppHost.waitForReplies(); // JustRequestUtil drops the same call again while it is out
        // Under the same setting, 236.40 rounds up to 237.00.
        assertEquals("237.00", text(pay("236.40").getWindow().getDecorView(), R.id.tv_end_amount));
        AppHost.waitForReplies();
        // Cut type 0 with index 4, and a largest allowed cut of 5.
        host.sp.addJustSetting(MoneyPopu.CUT_TYPE, "0");
        host.sp.addJustSetting(MoneyPopu.CUT_INDEX, "4");
        host.server.settings().getJSONObject("price_rule").put("maxamount", "5");
        PaySsyncActivity pay = pay("236.00");
        // This checkout's rule load is the third call, so it fails, and the test answers the error
        // dialog.
        answer(null, "网络繁忙");
        AppHost.waitFor(() -> text(pay.getWindow().getDecorView(), R.id.box_balance).startsWith("赊账("));
        // 236.00 gets a 6.00 cut, which is more than the 5 allowed.
        assertEquals("-6.00", text(pay.getWindow().getDecorView(), R.id.tv_moling));
        // Submit checks the cut against the rule loaded again and refuses it, so no
        // CreateSupplierOrder call is sent.
        click(pay.getWindow().getDecorView(), R.id.btn_commit);
        AppHost.waitFor(() -> ShadowToast.showedToast("抹零金额不能超过最大抹零金额"));
        assertEquals(0, host.server.received.stream().filter(c -> "CreateSupplierOrder".equals(c.method)).count());
        AppHost.waitForReplies();
        PaySsyncActivity large = pay("100456.78"); // the cut takes the ones off the last eight characters only
        // Worked: only 6.78 comes off 100456.78, leaving 100450.00.
        assertEquals("-6.78 100450.00", text(large.getWindow().getDecorView(), R.id.tv_moling) + " " + text(large.getWindow().getDecorView(), R.id.tv_end_amount));
    }
}
