package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jpeng.jptabbar.JPTabBar;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.OrderUi;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.Taps;
import com.tortarel.JustErp.app.stallssync.activity.PurchaseOrderOfSupplierSelfActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.DrpDetialActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.DrpEditActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.DrpListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.MoneyManageActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn.GoodsInActivity;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.activity.JstSearchListNewActivity;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.app.webinfo.WebInterface;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import erpserver.ErpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Partner jobs: partner pickers, clients, funds, receipts, flows and statements, suppliers. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {
    private AppHost host;
    private final Map<Activity, Intent> requests = new HashMap<>();

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        BillingDataManager.getInstance().clear();
        host.stop();
    }

    // The billing tab's customer picker (pinyin search), its supplier picker (进货单), and as a buyer the partner
    // picker: a wrong QR, a bind QR, then a pick; the picked partner's goods are downloaded.
    @Test
    public void pickers() {
        Activity main = host.login("13800000001", "123456");
        ((JPTabBar) main.findViewById(R.id.tabbar)).getChildAt(2).performClick();
        AppHost.waitForReplies(); // the tab's own CustomerList (散客): the picker's would be dropped as a repeat
        AppHost.click(main, R.id.tv_drp);
        ChooseDrpActivity drp = open(main);
        RecyclerView rv = drp.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals("散客 散客 Z 张记服饰 L 李家小铺 (欠款 86.00) ", texts(rv));
        type(drp, R.id.ed_search, "lj");
        assertEquals("李家小铺 (欠款 86.00) ", texts(rv));
        rowClick(rv, 0, R.id.tv_value);
        back(main, drp);
        assertEquals("李家小铺", text(main, R.id.tv_drp));

        AppHost.click(main, R.id.layout_order_type);
        tap(popup(), "进货单");
        ChooseSupplierActivity sup = open(main);
        RecyclerView srv = sup.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> srv.getAdapter().getItemCount() > 0);
        assertEquals("G 广州面料厂 H 杭州成衣厂 S 深圳辅料行 ", texts(srv));
        rowClick(srv, 3, R.id.tv_value);
        back(main, sup);
        assertEquals("杭州成衣厂", text(main, R.id.tv_drp));

        ((JPTabBar) main.findViewById(R.id.tabbar)).getChildAt(6).performLongClick();
        tap(popup(), "采购商");
        AppHost.click(main, R.id.tv_drp);
        JstSearchListNewActivity partners = open(main);
        ListView list = partners.findViewById(R.id.phone_menu_list);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        scan(partners, "6901234567890");
        assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());
        scan(partners, "{\"type\":\"bind\",\"code\":\"jst900\"}");
        AppHost.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        type(partners, R.id.search_keywords_text, "c");
        type(partners, R.id.search_keywords_text, "cs");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        back(main, partners);
        assertEquals("常熟童装厂", text(main, R.id.tv_drp));
        assertEquals("40004", last("SearchItemPage").json(2).getString("supplier_id"));
    }

    // More → 客户管理: the list of clients and suppliers, a new client (first without its bill name), then an edit.
    @Test
    public void clients() {
        ClientManageActivity list = clientList();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertEquals("[张记服饰, 李家小铺, 广州面料厂, 杭州成衣厂, 深圳辅料行]", rows(rv).toString());

        AppHost.click(list, R.id.iv_add_client);
        ClientDetailActivity add = open(list);
        AppHost.click(add, R.id.right_title_text_view);
        assertTrue(texts(dialog()).contains("开单名称不能为空"));
        type(add, R.id.et_phone, "13900000009");
        type(add, R.id.et_bill_name, "陈记童装");
        AppHost.click(add, R.id.cb_3);
        AppHost.click(add, R.id.right_title_text_view);
        back(list, add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> rows(rv).size() == 6);
        assertEquals("3", host.server.find("drps", "name", "陈记童装").get("level"));

        rowClick(rv, 0, 0);
        ClientDetailActivity view = open(list);
        assertEquals("13900000001", text(view, R.id.et_phone));
        assertEquals("生效", text(view, R.id.tv_status));
        AppHost.click(view, R.id.tv_edit);
        AppHost.click(view, R.id.cb_2);
        AppHost.click(view, R.id.right_title_text_view);
        back(list, view);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", host.server.find("drps", "id", "30001").get("level"));
    }

    // A client's funds (欠我 in 客户管理): balances and the credit line (first left empty); a distributor's funds: a
    // top-up (first with no payment method) that pays the debt first.
    @Test
    public void funds() {
        ClientManageActivity list = clientList();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        rowClick(rv, 1, R.id.tv_qian_wo);
        ClientMoneyManageActivity money = open(list);
        AppHost.waitFor(() -> text(money, R.id.tv_qk_money).equals("86.00"));
        assertEquals("李家小铺 1114.00 200.00 1000.00", text(money, R.id.tv_name) + " " + text(money, R.id.tv_ky_money) + " "
                + text(money, R.id.tv_ck_money) + " " + text(money, R.id.tv_xy_money));
        AppHost.click(money, R.id.iv_edit_money);
        input("");
        assertEquals("请输入信用额度！", ShadowToast.getTextOfLatestToast());
        AppHost.click(money, R.id.iv_edit_money);
        input("3000");
        AppHost.waitFor(() -> text(money, R.id.tv_ky_money).equals("3114.00"));
        assertEquals("3000.00", host.server.find("drps", "id", "30002").get("credit_amount"));

        // The Intent DrpListActivity builds for a row's 资金管理 button.
        MoneyManageActivity drp = start(new Intent(host.app, MoneyManageActivity.class).putExtra("id", "30002"));
        AppHost.waitFor(() -> text(drp, R.id.tv_credit_amount_freeze).equals("¥86.00"));
        type(drp, R.id.ed_pay_amount, "100");
        AppHost.click(drp, R.id.btn_commit);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        AppHost.click(drp, R.id.layout_pay_style);
        tap(popup(), "微信支付");
        type(drp, R.id.ed_pay_no, "WX0525");
        type(drp, R.id.ed_pay_account, "lijia@wx");
        ((TextView) drp.findViewById(R.id.tv_pay_date)).setText("2024-05-25"); // as its date picker sets it
        AppHost.click(drp, R.id.btn_commit);
        AppHost.waitFor(() -> text(drp, R.id.tv_credit_amount_freeze).equals("¥0.00"));
        assertEquals("支付成功 ¥214.00", ShadowToast.getTextOfLatestToast() + " " + text(drp, R.id.tv_credit_amount_exclude));
        JSONObject paid = host.server.find("pays", "pay_id", 3);
        assertEquals("2024-05-25 WX0525 lijia@wx", paid.get("pay_date") + " " + paid.get("outer_pay_id") + " " + paid.get("buyer_account"));
    }

    // A receipt from a client (收款, first with no payment method; bank then cash), its printed receipt, and the
    // payment methods allowed for that client (first none).
    @Test
    public void receipts() {
        ClientManageActivity list = clientList();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        rowClick(rv, 1, R.id.tv_qian_wo);
        ClientMoneyManageActivity money = open(list);
        AppHost.waitFor(() -> text(money, R.id.tv_qk_money).equals("86.00"));
        AppHost.click(money, R.id.btn_pay);
        ClientPayActivity pay = open(money);
        AppHost.waitFor(() -> text(pay, R.id.tv_end_amount).equals("86.00"));
        AppHost.click(pay, R.id.btn_commit);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        AppHost.click(pay, R.id.box_bank);
        AppHost.click(pay, R.id.box_cash);
        assertEquals("0.00 86.00", text(pay, R.id.tv_amount_bank) + " " + text(pay, R.id.tv_amount_cash));
        type(pay, R.id.ed_remark, "月结");
        AppHost.click(pay, R.id.btn_commit);
        ShoukuanPrintActivity receipt = host.next();
        back(money, pay);
        AppHost.waitFor(() -> text(money, R.id.tv_qk_money).equals("0.00"));
        assertEquals("李家小铺 ¥86.00 现金", text(receipt, R.id.tv_buyer) + " " + text(receipt, R.id.tv_amount) + " " + text(receipt, R.id.tv_payment));
        AppHost.click(receipt, R.id.btn_print);
        AppHost.waitFor(() -> host.server.table("print_tasks").size() == 1);
        assertEquals("收款单 3 现金支付 86.00\n", host.server.table("print_tasks").getJSONObject(0).get("text"));

        rowClick(rv, 1, 0);
        ClientDetailActivity detail = open(list);
        AppHost.click(detail, R.id.layout_payment_set);
        PaymentSetActivity set = host.next();
        AppHost.click(set, R.id.right_title_text_view);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        AppHost.click(set, R.id.box_zfb);
        AppHost.click(set, R.id.box_cash);
        AppHost.click(set, R.id.right_title_text_view);
        assertEquals("{\"30002\":[\"支付宝\",\"现金\"]}", host.sp.getJustSetting("drpPayments"));
    }

    // A client's trades and payments over a chosen period (first an end before the start), a payment's detail,
    // and the statement PDF downloaded from the stand-in and shown (and a failed download told).
    @Test
    public void flows() throws Exception {
        ClientManageActivity list = clientList();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        FlowActivity flow = flows(list, rv, 1);
        AppHost.click(flow, R.id.tv_date_start);
        date("2024-05-01");
        date("2024-04-30");
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        date("2024-05-31");
        RecyclerView trades = flow.findViewById(R.id.recyclerView_trade);
        AppHost.waitFor(() -> rows(trades).size() == 2);
        assertEquals("2 227.00", text(flow, R.id.tv_qty) + " " + text(flow, R.id.tv_money));
        AppHost.click(flow, R.id.tv_flow);
        RecyclerView pays = flow.findViewById(R.id.recyclerView_flow);
        AppHost.waitFor(() -> rows(pays).size() == 2);
        assertEquals("2 400.00", text(flow, R.id.tv_qty) + " " + text(flow, R.id.tv_money_get));
        rowClick(pays, 1, 0);
        FlowWaterDetialActivity water = host.next();
        assertEquals("支付单号：2 收款金额：¥200.00 支付方式：微信支付", text(water, R.id.tv_no) + " " + text(water, R.id.tv_amount) + " " + text(water, R.id.tv_payment));

        AppHost.click(flow, R.id.right_title_text_view);
        PDFActivity pdf = host.next();
        File file = new File(pdf.getIntent().getStringExtra("url"));
        String statement = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(statement, statement.startsWith("%PDF") && statement.contains("(Order 1002  2024-05-21 15:30:00  286.00) '"));
        assertEquals("李家小铺的对账单(20240501-20240531).pdf 24-05-01 30002", file.getName()
                + " " + pdf.getIntent().getStringExtra("begin_date") + " " + pdf.getIntent().getStringExtra("drpId"));
        AppHost.click(pdf, R.id.btn_menu);
        tap(popup(), "打印");
        AppHost.waitFor(() -> find(dialog(), RecyclerView.class) != null && rows((RecyclerView) find(dialog(), RecyclerView.class)).size() == 2);
        rowClick((RecyclerView) find(dialog(), RecyclerView.class), 1, R.id.radiobtn);
        dialog().findViewById(R.id.btn_sure).performClick();
        AppHost.waitFor(() -> host.server.table("print_tasks").size() == 1);
        JSONObject task = host.server.table("print_tasks").getJSONObject(0);
        assertTrue(task.toJSONString(), task.get("printer").equals("仓库打印机") && task.getString("text").contains("Order 1002"));

        MapiConfig.URL_ROOT = "http://127.0.0.1:1"; // the statement again, with the server out of reach
        AppHost.click(flow, R.id.right_title_text_view);
        AppHost.waitFor(() -> Taps.text(dialog(), "对账单下载失败") != null);
    }

    // 设置 → 分销商管理: the distributors, a level filter and a search, a new one (first under a taken name), an
    // edit, and a row's 往来流水 page.
    @Test
    public void distributors() {
        Activity main = host.login("13800000001", "123456");
        Activity setting = more(main, "设置");
        AppHost.click(setting, R.id.layout_drp_manager);
        DrpListActivity list = host.next();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> rows(rv).size() == 3);
        AppHost.click(list, R.id.iv_menu);
        ((RadioGroup) list.findViewById(R.id.group_level)).getChildAt(1).performClick();
        AppHost.click(list, R.id.btn_commit);
        assertEquals("[李家小铺]", rows(rv).toString());
        AppHost.click(list, R.id.btn_reset);
        type(list, R.id.ed_search, "王");
        assertEquals("[王氏批发]", rows(rv).toString());
        type(list, R.id.ed_search, "");

        AppHost.click(list, R.id.btn_add);
        DrpDetialActivity add = open(list);
        type(add, R.id.ed_drp_name, "张记服饰");
        AppHost.click(add, R.id.btn_save);
        AppHost.waitFor(() -> texts(dialog()).contains("该手机号或名称已被注册"));
        type(add, R.id.ed_drp_name, "周记童装");
        type(add, R.id.ed_phone, "13900000008");
        ((RadioGroup) add.findViewById(R.id.group_level)).getChildAt(3).performClick();
        AppHost.click(add, R.id.btn_save);
        back(list, add);
        AppHost.waitFor(() -> rows(rv).size() == 4);
        assertEquals("4", host.server.find("drps", "name", "周记童装").get("level"));

        rowClick(rv, 1, R.id.btn_edit);
        DrpEditActivity edit = open(list);
        ((RadioGroup) edit.findViewById(R.id.group_level)).getChildAt(4).performClick();
        type(edit, R.id.ed_remark, "重点客户");
        AppHost.click(edit, R.id.btn_save);
        back(list, edit);
        JSONObject drp = host.server.find("drps", "id", "30002");
        assertEquals("5 重点客户 Confirmed", drp.get("level") + " " + drp.get("remark") + " " + drp.get("status"));

        rowClick(rv, 0, R.id.btn_liushui);
        Intent web = shadowOf(host.app).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").endsWith("/mobile/h5/pos/storefront/report/salelist.aspx?drp_co_id=30001"));
    }

    // The supplier list goods-in opens: a new supplier from its title bar, a supplier's form by a long-press (changed
    // and saved; deleted, refused while it still has goods), each reloading the list; then its search and pick.
    @Test
    public void suppliers() {
        host.login("13800000001", "123456");
        GoodsInActivity in = start(new Intent(host.app, GoodsInActivity.class).putExtra("inOutType", InOutEnum.IN));
        AppHost.click(in, R.id.tv_supplier_name);
        SupplierListActivity list = open(in);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> rows(rv).size() == 3);
        AppHost.click(list, R.id.top_right_btn1);
        SupplierSaveActivity add = open(list);
        assertEquals(View.GONE, add.findViewById(R.id.top_right_btn1).getVisibility());
        type(add, R.id.ed_name_supplier, "温州鞋厂");
        type(add, R.id.ed_phone, "13700000009");
        assertEquals("WZXC", text(add, R.id.tv_name_sub));
        AppHost.click(add, R.id.btn_commit);
        back(list, add);
        JSONObject made = host.server.find("suppliers", "name", "温州鞋厂");
        assertEquals("添加成功 13700000009 WZXC true", ShadowToast.getTextOfLatestToast() + " " + made.get("mobile") + " " + made.get("mnemonic") + " " + made.get("enabled"));
        AppHost.waitFor(() -> rows(rv).size() == 4);

        longPress(rv, 0);
        SupplierSaveActivity view = open(list);
        AppHost.waitFor(() -> text(view, R.id.ed_name_supplier).equals("广州面料厂"));
        assertEquals("供应商详情 已绑定 陈经理 解除绑定", text(view, R.id.top_title) + " " + text(view, R.id.tv_statu_bind) + " "
                + text(view, R.id.ed_manager) + " " + text(view, R.id.tv_bind));
        type(view, R.id.ed_remark_0, "月结30天");
        AppHost.click(view, R.id.btn_commit);
        back(list, view);
        JSONObject sup = host.server.find("suppliers", "id", "40001");
        assertEquals("广州面料厂 陈经理 月结30天", sup.get("name") + " " + sup.get("contacts") + " " + sup.get("remark"));

        longPress(rv, 0);
        SupplierSaveActivity withGoods = open(list);
        AppHost.click(withGoods, R.id.top_right_btn1);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(dialog()).contains("该供应商下还有商品，不能删除"));
        longPress(rv, 3);
        SupplierSaveActivity del = open(list);
        AppHost.waitFor(() -> text(del, R.id.ed_name_supplier).equals("温州鞋厂"));
        AppHost.click(del, R.id.top_right_btn1);
        back(list, del);
        AppHost.waitFor(() -> rows(rv).size() == 3 && host.server.find("suppliers", "name", "温州鞋厂") == null);

        type(list, R.id.ed_search, "深圳");
        assertEquals("深圳辅料行 ", texts(rv));
        rowClick(rv, 0, 0);
        assertEquals("40003", ((SupplierModel) shadowOf(list).getResultIntent().getSerializableExtra("supplierModel")).supplier_id);
    }

    /** Long-presses a row of a laid-out list. */
    public static void longPress(RecyclerView rv, int row) {
        texts(rv);
        rv.findViewHolderForAdapterPosition(row).itemView.performLongClick();
    }

    // The partner picker as the older supplier-self purchase screen opens it (by its class name), and a full name
    // entered in one step, as a scanner does: the pick comes back as the JSON text every caller reads.
    @Test
    public void pickerByNameAndScannedName() {
        host.login("13800000001", "123456");
        Activity orders = start(new Intent(host.app, PurchaseOrderOfSupplierSelfActivity.class));
        AppHost.click(orders, R.id.layout_drp);
        JstSearchListNewActivity picker = open(orders);
        type(picker, R.id.search_keywords_text, "张记服饰");
        back(orders, picker);
        assertEquals("张记服饰", text(orders, R.id.tv_drp_name));
    }

    // A payment opened from the 交易流水 web page (jht://pay with the payment's JSON) shows its detail.
    @Test
    public void paymentFromWebPage() {
        Activity main = host.login("13800000001", "123456");
        Activity web = more(main, "交易流水");
        Object js = shadowOf((WebView) find(web.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("android");
        ((WebInterface) js).openDataGet("jht://pay", "", "{\"pay_id\":2,\"amount\":\"200.00\",\"payment\":\"微信支付\",\"creator_name\":\"王老板\"}", "");
        FlowWaterDetialActivity detail = host.next();
        assertEquals("操作人：王老板 支付单号：2 收款金额：¥200.00", text(detail, R.id.tv_name) + " " + text(detail, R.id.tv_no) + " " + text(detail, R.id.tv_amount));
    }

    // A client's round-off (抹零) is taken off the amount received and off the debt; a payment to a supplier (付款) goes
    // to the supplier payment page and closes its funds screen, and shows in the supplier's flows.
    @Test
    public void roundOffAndSupplierPayment() {
        ClientManageActivity list = clientList();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        rowClick(rv, 1, R.id.tv_qian_wo);
        ClientMoneyManageActivity money = open(list);
        AppHost.waitForReplies(); // the funds screen's calls: the payment screen sends the same
        AppHost.click(money, R.id.btn_pay);
        ClientPayActivity pay = open(money);
        AppHost.waitFor(() -> text(pay, R.id.tv_end_amount).equals("86.00"));
        AppHost.click(pay, R.id.box_cash);
        AppHost.click(pay, R.id.layout_moling);
        popup().findViewById(R.id.btn_edit).performClick();
        input("6");
        assertEquals("-6 80.00", text(pay, R.id.tv_moling) + " " + text(pay, R.id.tv_amount_cash));
        AppHost.click(pay, R.id.btn_commit);
        host.next();
        back(money, pay);
        AppHost.waitFor(() -> text(money, R.id.tv_qk_money).equals("0.00"));

        rowClick(rv, 3, R.id.tv_wo_qian);
        ClientMoneyManageActivity owed = open(list);
        assertEquals("杭州成衣厂 1050.00", text(owed, R.id.tv_name) + " " + text(owed, R.id.tv_qk_money));
        AppHost.click(owed, R.id.btn_pay);
        ClientPayActivity payOut = open(owed);
        AppHost.click(payOut, R.id.box_bank);
        AppHost.click(payOut, R.id.btn_commit);
        back(owed, payOut);
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        assertTrue(owed.isFinishing());
        JSONObject paid = last("SaveDrpPay").json(0);
        assertEquals("/app/scm/SC/Pay.aspx 20002 银行转账 1050.00", last("SaveDrpPay").page + " " + paid.get("supplier_co_id") + " " + paid.get("payment") + " " + paid.get("amount"));
        assertEquals("0.00", host.server.find("suppliers", "id", "40002").get("usedcredit_amount"));

        // The bound supplier's 交易 and 流水 (the app sends its company's id, 20002): its goods-in since May, today's payment.
        FlowActivity flow = flows(list, rv, 3);
        AppHost.click(flow, R.id.tv_date_start);
        date("2024-05-01");
        date(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        AppHost.waitFor(() -> rows(flow.findViewById(R.id.recyclerView_trade)).size() == 1);
        AppHost.click(flow, R.id.tv_flow);
        AppHost.waitFor(() -> rows(flow.findViewById(R.id.recyclerView_flow)).size() == 1);
        assertTrue(texts(flow.findViewById(R.id.recyclerView_flow)), texts(flow.findViewById(R.id.recyclerView_flow)).startsWith("1050.00 4  已确认 "));
        // An unbound supplier (深圳辅料行) has none.
        FlowActivity none = flows(list, rv, 4);
        AppHost.click(none, R.id.tv_flow);
        AppHost.waitForReplies();
        assertEquals("0 0", rows(none.findViewById(R.id.recyclerView_trade)).size() + " " + rows(none.findViewById(R.id.recyclerView_flow)).size());
    }

    // A new client whose mobile is taken is offered for binding; confirmed, it is bound. The list's drawer filters by
    // type and level, and so does the older client list (nothing opens it: started as it is).
    @Test
    public void clientBindingAndFilters() {
        ClientManageActivity list = clientList();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        AppHost.click(list, R.id.iv_add_client);
        ClientDetailActivity add = open(list);
        type(add, R.id.et_phone, "13900000003");
        type(add, R.id.et_bill_name, "王氏");
        AppHost.click(add, R.id.right_title_text_view);
        AppHost.waitFor(() -> texts(dialog()).contains("手机号已经存在"));
        tap(dialog(), "确定");
        back(list, add);
        JSONObject bound = host.server.find("drps", "id", "30003");
        assertEquals("true Confirmed true", last("SaveDrp").json(0).get("hasbind") + " " + bound.get("status") + " " + bound.get("enabled"));
        AppHost.waitFor(() -> rows(rv).toString().contains("王氏批发"));
        AppHost.click(list, R.id.iv_select);
        AppHost.click(list, R.id.cb_1);
        AppHost.click(list, R.id.cb_level_3);
        AppHost.click(list, R.id.btn_commit);
        assertEquals("[王氏批发]", rows(rv).toString());

        ClientListActivity old = start(new Intent(host.app, ClientListActivity.class));
        RecyclerView orv = old.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> rows(orv).size() == 3);
        ((RadioGroup) old.findViewById(R.id.group_level)).getChildAt(1).performClick();
        AppHost.click(old, R.id.btn_commit);
        assertEquals("[李家小铺]", rows(orv).toString());
    }

    /** Types into the latest input dialog and confirms it. */
    static void input(String value) {
        View d = dialog();
        ((EditText) find(d, EditText.class)).setText(value);
        tap(d, "确定");
    }

    /** Picks the day in the open date dialog and confirms it. */
    static void date(String ymd) {
        View d = dialog();
        String[] p = ymd.split("-");
        ((DatePicker) find(d, DatePicker.class)).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        tap(d, "确定");
    }

    static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), cls);
            if (f != null) return f;
        }
        return null;
    }

    /** 更多 → 客户管理, its list loaded. */
    private ClientManageActivity clientList() {
        ClientManageActivity list = more(host.login("13800000001", "123456"), "客户管理");
        AppHost.waitFor(() -> rows(list.findViewById(R.id.recyclerView)).size() > 0);
        return list;
    }

    /** A screen started by the host with this Intent. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The screen a cell of the 更多 tab opens. */
    private <T extends Activity> T more(Activity main, String cell) {
        ((JPTabBar) main.findViewById(R.id.tabbar)).getChildAt(6).performClick();
        AppHost.waitFor(() -> !texts(main.findViewById(R.id.recyclerView_more)).isEmpty());
        tap(main.findViewById(R.id.recyclerView_more), cell);
        return open(main);
    }

    static List<?> rows(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    /** The last call of this method the stand-in received. */
    private ErpServer.Call last(String method) {
        return host.server.received.stream().filter(c -> method.equals(c.method)).reduce((a, b) -> b).get();
    }

    /** The screen the caller started, created by the host; its request is kept for {@link #back}. */
    /** The 交易/流水 screen of the client or supplier in that row of the list, once its first SearchInout is answered. */
    private FlowActivity flows(ClientManageActivity list, RecyclerView rv, int row) {
        rowClick(rv, row, 0);
        ClientDetailActivity detail = open(list);
        AppHost.click(detail, R.id.layout_flow);
        FlowActivity flow = open(detail);
        AppHost.waitForReplies(); // a picked range sends the same call
        return flow;
    }

    private <T extends Activity> T open(Activity caller) {
        T screen = host.next();
        requests.put(screen, request(caller, screen.getClass().getName()));
        return screen;
    }

    private static Intent request(Activity caller, String cls) {
        ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(caller).getNextStartedActivityForResult();
        } while (r != null && !r.intent.getComponent().getClassName().equals(cls));
        return r == null ? null : r.intent;
    }

    /** The scan button opens the scanner (CaptureActivity), which reads the code from the camera. */
    private void scan(Activity screen, String text) {
        AppHost.click(screen, R.id.btn_scan);
        AppHost.scan(screen, text);
    }

    /** Hands the finished screen's result back to its caller. */
    private void back(Activity caller, Activity screen) {
        AppHost.waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(requests.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of a laid-out list's rows, each followed by a space. */
    static String texts(View v) {
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 20000);
        }
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Clicks a row of a laid-out list (id 0), or the child of that row with the id. */
    static void rowClick(RecyclerView rv, int pos, int id) {
        texts(rv);
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** Clicks the view showing (or tagged with) the text, through its nearest clickable ancestor. */
    static boolean tap(View v, String text) {
        if (text.equals(v.getTag()) || v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
