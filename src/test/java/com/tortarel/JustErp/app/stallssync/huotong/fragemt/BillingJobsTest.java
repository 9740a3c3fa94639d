/*
 * Drives the main screen's billing flows on a Robolectric host through the BillingKit steps. Each
 * test logs in, puts goods from the 选款 tab into the shared BillingDataManager cart, and ends at a
 * screen started for a result: the pay screen, or the client or supplier picker. The test then
 * checks that screen's request Intent or the host's server tables. One tap on a colour row counts
 * one of each of its sizes, as purchaseOrder's slips show for B002 and C003, and the cart totals
 * below follow from that.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.OrderUi;
import com.tortarel.JustErp.app.stallssync.PaySsyncActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseSupplierActivity;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.app.stallssync.huotong.activity.JstSearchListNewActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.PaySuccessActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseDrpActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ErpWholeSaleSaveDataActivity;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;

import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    /**
     * Set by login(), which every test calls first, so stop() always has a host to shut down.
     */
    AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    MainActivity login() throws Exception {
        // The host is assigned before BillingKit.login runs, so it is still stopped after each
        // test even when the login wait fails.
        host = new AppHost();
        return BillingKit.login(host);
    }

    // The cart from the 开单 tab: nothing chosen, then a client, goods from 选款 at its prices (sold and returned;
    // 张记服饰 has 118 for B002-01), submit.
    @Test
    public void billingCart() throws Exception {
        MainActivity main = login();
        BillingFragment billing = tab(main, 2, BillingFragment.class);
        // Paying with an empty cart is refused with a toast before any client is chosen.
        click(billing.getView(), R.id.btn_pay);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        AppHost.waitForReplies(); // the tab's own client (散客) is in before the pick
        click(billing.getView(), R.id.tv_drp);
        // Answers the client picker as if 张记服饰 (30001) were chosen, so the cart is priced for that
        // client.
        reply(main, ChooseDrpActivity.class, Activity.RESULT_OK, new Intent().putExtra("drpModel", new DrpModel("30001", "张记服饰")));
        AppHost.waitFor(() -> "张记服饰".equals(text(billing.getView(), R.id.tv_drp)));
        // A001: row 0 +2 and row 1 −1; B002: row 0 +1. With two sizes per colour this gives 4+2 =
        // 6 sold and −2 returned, 4 pieces in total.
        pick(main, "A001", R.id.btn_pay, 2, -1);
        pick(main, "B002", R.id.btn_pay, 1);
        View v = fragment(main, BillingFragment.class).getView();
        assertEquals("6 -2 4件 ¥365.00", text(v, R.id.tv_sale_qty) + " " + text(v, R.id.tv_return_qty) + " " + text(v, R.id.tv_total_qty) + " " + text(v, R.id.tv_amount));
        // Child 2 of the tab bar is the 开单 tab, and its child 1 is the badge, which shows the
        // cart's total quantity.
        ViewGroup badge = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(2);
        assertEquals("4", ((TextView) badge.getChildAt(1)).getText().toString());
        click(v, R.id.btn_pay);
        // Answering RESULT_CANCELED still returns the Intent that started the pay screen, so the
        // request model can be read without running that screen.
        Intent pay = reply(main, PaySsyncActivity.class, Activity.RESULT_CANCELED, null);
        PayRequestModel m = (PayRequestModel) pay.getSerializableExtra("requestModel");
        assertEquals(PaySsyncActivity.class.getName(), pay.getComponent().getClassName());
        // drp_co_id is the chosen client, totalQty the net 4, and iteminfo holds 6 lines.
        assertEquals("30001 4 365.00 6", m.drp_co_id + " " + m.totalQty + " " + m.payinfo.amount + " " + m.iteminfo.size());
    }

    // 选款 by name; a style that is not there offers 新增商品; sizes set in the colour/size editor go to the cart.
    @Test
    public void searchByStyle() throws Exception {
        MainActivity main = login();
        SearchFragment search = tab(main, 0, SearchFragment.class);
        EditText ed = (EditText) search.getView().findViewById(R.id.ed_search);
        RecyclerView list = (RecyclerView) search.getView().findViewById(R.id.recyclerView);
        ed.requestFocus();
        ed.setText("无此款");
        // A search with no match fills row 0 with the 新增商品 button instead of a style.
        assertNotNull(row(list, 0).findViewById(R.id.btn_addgoods));
        ed.setText("牛仔");
        click(row(list, 0), R.id.layout_i_id);
        RecyclerView skus = (RecyclerView) search.getView().findViewById(R.id.recyclerView_skus);
        // Tapping the style loads its colours; 牛仔 has exactly one colour row.
        AppHost.waitFor(() -> skus.getAdapter().getItemCount() == 1);
        click(row(skus, 0), R.id.recyclerView_item);
        PopupWindow popu = popup();
        RecyclerView sizes = (RecyclerView) popu.getContentView().findViewById(R.id.recyclerView);
        // In the size popup, row 0 is raised by two taps and row 1 gets a typed 3, so 5 pieces
        // come to ¥645.00 in the popup.
        click(row(sizes, 0), R.id.btn_add);
        click(row(sizes, 0), R.id.btn_add);
        click(row(sizes, 1), R.id.layout_content);
        answer("3", "确定");
        assertEquals("¥645.00", text(popu.getContentView(), R.id.tv_amount));
        popu.dismiss();
        click(search.getView(), R.id.btn_go_on_choosegoods);
        BillingDataManager cart = BillingDataManager.getInstance();
        // Continuing to pick moves the sizes into the cart (5 sold, 645.00, 2 SKUs) and empties
        // the search box.
        assertEquals("5 645.00 2", cart.saleQty + " " + cart.totalAmount + " " + cart.getSelectedSkus().size());
        assertEquals("", ed.getText().toString());
        // A colour both sold and returned by size (+1, -1) goes in as a sale and a return; its sizes then start from zero.
        ed.setText("牛仔");
        click(row(list, 0), R.id.layout_i_id);
        AppHost.waitForReplies(); // the style's sizes, loaded again
        click(row(skus, 0), R.id.recyclerView_item);
        click(row(sizes, 0), R.id.btn_add);
        // Second pass: row 0 +1 and row 1 −1 in the same colour; paying then splits it into a sale
        // and a return.
        click(row(sizes, 1), R.id.btn_minus);
        popu.dismiss();
        click(search.getView(), R.id.btn_pay);
        click(row(skus, 0), R.id.recyclerView_item);
        click(row(sizes, 0), R.id.btn_add);
        popu.dismiss();
        click(search.getView(), R.id.btn_pay);
        // The cart is 5 + 1 + 1 = 7 sold against the one returned size.
        assertEquals("7 -1", cart.saleQty + " " + cart.returnQty);
    }

    // The goods cache is downloaded again when the role goes back to supplier, and 选款 then finds a new style offline.
    @Test
    public void localGoodsCache() throws Exception {
        MainActivity main = login();
        // The style is added to the server after login has already filled the goods cache, so only
        // a fresh download can find it.
        host.server.table("items").add(JSON.parseObject("{\"i_id\":\"D004\",\"name\":\"羊毛开衫\",\"pic\":\"\",\"sale_price\":\"199.00\",\"c_id\":\"1001\",\"labels\":\"\",\"supplier_id\":\"40002\"}"));
        menu(main, 6, "采购商");
        menu(main, 6, "供应商");
        // Waits on MainActivity's static role, which only changes once the switch back to supplier
        // has been handled.
        AppHost.waitFor(() -> MainActivity.type == Type.SUPPLIER);
        SearchFragment search = tab(main, 0, SearchFragment.class);
        EditText ed = (EditText) search.getView().findViewById(R.id.ed_search);
        ed.requestFocus();
        // The search is answered from the local cache; finding D004 proves the cache was
        // downloaded again.
        ed.setText("开衫");
        RecyclerView list = (RecyclerView) search.getView().findViewById(R.id.recyclerView);
        assertEquals("D004", text(row(list, 0), R.id.tv_i_id));
    }

    // SearchFragment: a buyer's supplier change drops the typed text; the same supplier again keeps it.
    @Test
    public void buyerSupplierChange() throws Exception {
        MainActivity main = login();
        menu(main, 6, "采购商");
        SearchFragment search = tab(main, 0, SearchFragment.class);
        EditText ed = (EditText) search.getView().findViewById(R.id.ed_search);
        String a = "{\"text\":\"杭州成衣厂\",\"value\":\"40002\"}";
        ed.requestFocus();
        ed.setText("T恤");
        // No tap comes before this reply: the supplier picker is already waiting, started after
        // the switch to buyer. Choosing 40002 here keeps the typed text.
        reply(main, JstSearchListNewActivity.class, Activity.RESULT_OK, new Intent().putExtra("value", a));
        assertEquals("T恤", ed.getText().toString());
        click(search.getView(), R.id.lbl_center_title);
        // Picking the same supplier 40002 again must not clear the text.
        reply(main, JstSearchListNewActivity.class, Activity.RESULT_OK, new Intent().putExtra("value", a));
        assertEquals("T恤", ed.getText().toString());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the tab's clear(), put off 100 ms by the app
        assertEquals("T恤", ed.getText().toString());
        click(search.getView(), R.id.lbl_center_title);
        // A different supplier (40001) clears the typed text at once.
        reply(main, JstSearchListNewActivity.class, Activity.RESULT_OK, new Intent().putExtra("value", "{\"text\":\"广州面料厂\",\"value\":\"40001\"}"));
        assertEquals("", ed.getText().toString());
    }

    // 扫描开单 from the 选款 tab's menu: the camera reads each code, then one is typed into the box and ended with Enter
    // (as a PDA's scanner does); 下单 asks for the client, reloads its prices and submits.
    @Test
    public void scanBilling() throws Exception {
        MainActivity main = login();
        menu(main, 0, "扫描开单");
        ScanBillingFragment scanTab = fragment(main, ScanBillingFragment.class);
        AppHost.waitFor(() -> BillingDataManager.getInstance().getDrpModel() != null); // 散客, loaded by the 开单 tab
        click(scanTab.getView(), R.id.btn_order);
        // Ordering before anything is scanned is refused with a toast.
        assertEquals("请现选择商品", ShadowToast.getTextOfLatestToast());
        // Pairs of scanned code and the expected "sku qty" line. A001-01 twice counts 1 then 2,
        // and B002-01 counts 1. The unknown X999 leaves the B002 line unchanged and only shows a
        // toast.
        String[] shows = {"A001-01", "A001\t\t红色;M 1", "A001-01", "A001\t\t红色;M 2", "B002-01", "B002\t\t蓝色;30 1", "X999", "B002\t\t蓝色;30 1"};
        // Steps by two over the pairs, so the array length must stay even.
        for (int i = 0; i < shows.length; i += 2) {
            click(scanTab.getView(), R.id.iv_scan);
            AppHost.scan(main, shows[i]);
            String show = shows[i + 1];
            AppHost.waitFor(() -> show.equals(text(scanTab.getView(), R.id.tv_sku) + " " + text(scanTab.getView(), R.id.tv_qty)));
        }
        AppHost.waitFor(() -> ShadowToast.showedToast("没查询到相关商品"));
        // The typed code ends with Enter and counts like a camera scan, raising B002-01 to 2.
        OrderUi.enter((EditText) scanTab.getView().findViewById(R.id.ed_input), "B002-01");
        AppHost.waitFor(() -> "B002\t\t蓝色;30 2".equals(text(scanTab.getView(), R.id.tv_sku) + " " + text(scanTab.getView(), R.id.tv_qty)));
        click(scanTab.getView(), R.id.btn_order);
        reply(main, ChooseDrpActivity.class, Activity.RESULT_OK, new Intent().putExtra("drpModel", new DrpModel("30001", "张记服饰")));
        PayRequestModel m = (PayRequestModel) reply(main, PaySsyncActivity.class, Activity.RESULT_CANCELED, null).getSerializableExtra("requestModel");
        // Totals are 2 A001 + 2 B002 = 4 pieces, billed to the client chosen at 下单.
        assertEquals("30001 4 354.00", m.drp_co_id + " " + m.totalQty + " " + m.payinfo.amount);
    }

    // Hang the cart (once with nothing in it), then resume it from the held bills; paying it deletes the held bill.
    @Test
    public void hangAndResume() throws Exception {
        MainActivity main = login();
        BillingFragment billing = tab(main, 2, BillingFragment.class);
        click(billing.getView(), R.id.btn_menu);
        billing.menuWindow.getItemLayout("挂起当前").performClick();
        // Hanging an empty cart is refused before the confirm dialog.
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
        pick(main, "A001", R.id.btn_pay, 2, -1);
        click(billing.getView(), R.id.btn_menu);
        billing.menuWindow.getItemLayout("挂起当前").performClick();
        answer(null, "确定");
        // One held bill is now on the server, and the cart is emptied by the hang.
        assertEquals("1 0", host.server.table("hangs").size() + " " + BillingDataManager.getInstance().getSelectedSkus().size());
        AppHost.waitForReplies(); // the held bills' count: the menu shows the badge as it is when opened
        click(billing.getView(), R.id.btn_menu);
        AppHost.waitFor(() -> billing.menuWindow.getItemText("加载挂起").getText().toString().equals("加载挂起 1"));
        billing.menuWindow.getItemLayout("加载挂起").performClick();
        // The held-bills screen is started for a result; open builds it, and back passes its
        // answer to the main screen.
        ErpWholeSaleSaveDataActivity held = open(main, ErpWholeSaleSaveDataActivity.class);
        ListView list = (ListView) held.findViewById(R.id.activity_erp_savedata_list);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        back(main, held);
        View v = billing.getView();
        // The resumed cart matches what was hung: A001 at +2/−1 is 4 sold, −2 returned and 2 in
        // total.
        assertEquals("4 -2 2件", text(v, R.id.tv_sale_qty) + " " + text(v, R.id.tv_return_qty) + " " + text(v, R.id.tv_total_qty));
        click(v, R.id.btn_pay);
        // Paying with RESULT_OK removes the held bill that the cart came from, which the wait on
        // the hangs table shows.
        reply(main, PaySsyncActivity.class, Activity.RESULT_OK, null);
        AppHost.waitFor(() -> host.server.table("hangs").isEmpty());
    }

    // A price change asks for the price password: a wrong one is refused, the right one opens the price and is kept.
    @Test
    public void pricePassword() throws Exception {
        MainActivity main = login();
        // Turns the server's price rule on, so any price change needs the password.
        host.server.settings().getJSONObject("price_rule").put("enabled", true);
        pick(main, "A001", R.id.btn_pay, 1);
        RecyclerView cart = (RecyclerView) fragment(main, BillingFragment.class).getView().findViewById(R.id.recyclerView);
        click(row(cart, 0), R.id.tv_amount);
        // A wrong password shows a toast and leaves the price closed.
        answer("1234", "确定");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        click(row(cart, 0), R.id.tv_amount);
        answer("8888", "确定");
        AppHost.waitFor(() -> find(dialog(), TextView.class, "售价") != null);
        answer("50", "确定");
        // A001 +1 is two sizes at the new price 50, so the total is 100.
        assertEquals("100", BillingDataManager.getInstance().totalAmount);
        // Counts the server calls so far; the second price change must open without a new password
        // check.
        int asked = host.server.received.size();
        click(row(cart, 0), R.id.tv_amount);
        AppHost.waitFor(() -> find(dialog(), TextView.class, "售价") != null && ShadowDialog.getLatestDialog().isShowing());
        // No new call reached the server, so the accepted password is kept for later changes.
        assertEquals(asked, host.server.received.size());
    }

    // BillingFragment: a hang the server does not take keeps the cart and shows its message.
    @Test
    public void hangRefusedKeepsCart() throws Exception {
        MainActivity main = login();
        // The hang handler sets the refusal message and returns "false", so the server does not
        // take the hang.
        host.server.on("HangCheckout", c -> {
            c.message = "挂单数已满";
            return "false";
        });
        pick(main, "B002", R.id.btn_pay, 1);
        BillingFragment billing = fragment(main, BillingFragment.class);
        click(billing.getView(), R.id.btn_menu);
        billing.menuWindow.getItemLayout("挂起当前").performClick();
        // Waits for a dialog that shows the server's message and taps that text.
        answer(null, "挂单数已满");
        // The cart still holds B002's two sizes (+1 on one colour row).
        assertEquals("2", BillingDataManager.getInstance().saleQty + "");
    }

    // BillingFragment: a purchase order (进货单) from a supplier: lines bought go in, lines sent back go out; the
    // goods-in screen shows its own copy count.
    @Test
    public void purchaseOrder() throws Exception {
        MainActivity main = login();
        // Sets the goods-in printer and copy count that the success screen reports as "仓库打印机/2份".
        host.sp.addJustSetting(PrintHelper.PRINT_PURCHASE_IN_MODEL, "{\"name\":\"仓库打印机\"}");
        host.sp.addJustSetting(PrintHelper.PRINT_PURCHASE_IN_MODEL_COUNT, "2");
        click(tab(main, 2, BillingFragment.class).getView(), R.id.layout_order_type);
        ((View) find(popup().getContentView(), TextView.class, "进货单").getParent()).performClick();
        SupplierModel supplier = JSON.parseObject("{supplier_id:'40002',name:'杭州成衣厂'}", SupplierModel.class);
        reply(main, ChooseSupplierActivity.class, Activity.RESULT_OK, new Intent().putExtra("supplierModel", supplier));
        // B002 +2 stays in the search tab (go-on), then C003 −1 and pay.
        pick(main, "B002", R.id.btn_go_on_choosegoods, 2);
        pick(main, "C003", R.id.btn_pay, -1);
        click(fragment(main, BillingFragment.class).getView(), R.id.btn_pay);
        // The order writes its slips into inouts; the wait ends when the table holds 4 rows.
        AppHost.waitFor(() -> host.server.table("inouts").size() == 4);
        // The bought B002 sizes go in as Confirmed for seller 40002, and the returned C003 sizes
        // go out.
        assertEquals("in 40002 Confirmed [B002-01:2, B002-02:2] out [C003-01:1, C003-02:1]", slip("in") + " " + slip("out"));
        View done = next(PaySuccessActivity.class).getWindow().getDecorView();
        assertEquals("进货入库单提交成功 4 ¥260.00 目前 仓库打印机/2份   *注：长按重新设置打印机", text(done, R.id.tv_order_title) + " "
                + text(done, R.id.tv_qty) + " " + text(done, R.id.tv_amount) + " " + text(done, R.id.tv_tip));
    }

    /**
     * Formats the first inouts row of that type with io_id above 5003. An "in" slip adds its
     * seller and status, followed by each line as sku_id:qty. get(0) throws if no such row exists.
     */
    String slip(String type) {
        JSONObject io = host.server.rows("inouts", r -> type.equals(r.getString("type")) && r.getIntValue("io_id") > 5003).get(0);
        return io.getString("type") + ("in".equals(io.getString("type")) ? " " + io.get("seller_id") + " " + io.get("status") : "") + " "
                + io.getJSONArray("items").stream().map(l -> ((JSONObject) l).get("sku_id") + ":" + ((JSONObject) l).get("qty")).collect(Collectors.toList());
    }

    // BillingFragment: a buyer's order to the chosen supplier, on credit (选货开单).
    @Test
    public void buyerOrder() throws Exception {
        MainActivity main = login();
        // Switches to the buyer role through the 更多 tab's long-press menu.
        menu(main, 6, "采购商");
        click(tab(main, 0, SearchFragment.class).getView(), R.id.lbl_center_title);
        reply(main, JstSearchListNewActivity.class, Activity.RESULT_OK, new Intent().putExtra("value", "{\"text\":\"杭州成衣厂\",\"value\":\"40002\"}"));
        // Lets the supplier's replies land before picking, so the goods are priced for 40002.
        AppHost.waitForReplies();
        // Both A001 colour rows +1, which is 4 pieces across two sizes each.
        pick(main, "A001", R.id.btn_pay, 1, 1);
        click(fragment(main, BillingFragment.class).getView(), R.id.btn_pay);
        AppHost.waitFor(() -> ShadowToast.showedToast("选货开单成功"));
        // The new purchase is looked up as po_id 3003 and must carry supplier 40002, 4 pieces and
        // 236.00.
        JSONObject po = host.server.find("purchases", "po_id", "3003");
        assertEquals("40002 4 236.00", po.get("seller_id") + " " + po.get("qty") + " " + po.get("amount"));
    }

    // BillingFragment: a scanned order for the client already set (张记服饰, on the 开单 tab: the scan shows its price)
    // still goes on to 结算.
    @Test
    public void scanOrderSameClient() throws Exception {
        MainActivity main = login();
        BillingFragment billing = tab(main, 2, BillingFragment.class);
        AppHost.waitForReplies(); // the tab's own client (散客) is in before the pick
        click(billing.getView(), R.id.tv_drp);
        reply(main, ChooseDrpActivity.class, Activity.RESULT_OK, new Intent().putExtra("drpModel", new DrpModel("30001", "张记服饰")));
        AppHost.waitFor(() -> "张记服饰".equals(text(billing.getView(), R.id.tv_drp)));
        menu(main, 0, "扫描开单");
        ScanBillingFragment scanTab = fragment(main, ScanBillingFragment.class);
        click(scanTab.getView(), R.id.iv_scan);
        AppHost.scan(main, "B002-01");
        AppHost.waitFor(() -> text(scanTab.getView(), R.id.tv_qty).equals("1"));
        // The scan tab shows the chosen client's price for B002-01, not a default one.
        assertEquals("¥118.00", text(scanTab.getView(), R.id.tv_price));
        click(scanTab.getView(), R.id.btn_order);
        reply(main, ChooseDrpActivity.class, Activity.RESULT_OK, new Intent().putExtra("drpModel", new DrpModel("30001", "张记服饰")));
        PayRequestModel m = (PayRequestModel) reply(main, PaySsyncActivity.class, Activity.RESULT_CANCELED, null).getSerializableExtra("requestModel");
        assertEquals("30001 1 118.00", m.drp_co_id + " " + m.totalQty + " " + m.payinfo.amount);
        // After the order goes through, the cart's fromScanRightOrder flag is back to false.
        assertEquals(false, BillingDataManager.getInstance().fromScanRightOrder);
    }
}
