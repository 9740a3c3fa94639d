package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.Ui;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.Distribute.DistributeOrderListFragment;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.POrderModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/** Distribution jobs: the supplier's 配单 tab, the buyer's 采购单 and 采购建议 pages. */
@RunWith(RobolectricTestRunner.class)
public class DistributionJobsTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Logged in as the boss, switched to the buyer role by a long press on 更多. */
    private MainActivity buyer() {
        MainActivity main = host.login("13800000001", "123456");
        main.onTabLongSelect(6);
        Ui.popup("采购商");
        return main;
    }

    private int calls(String method) {
        return (int) host.server.received.stream().filter(c -> method.equals(c.method)).count();
    }

    // The 配单 tab lists the waiting orders, sorted as asked; 开单 with none chosen is refused, as is a scanned unknown order number; the chosen
    // one goes to the cart to be paid; a scanned order number claims that order
    @Test
    public void allocationListLoadsAnOrderIntoTheCart() throws Exception {
        Ui.order1003(host, false);
        Ui.copy(host, "orders", "o_id", "1002", "{\"o_id\":\"1010\",\"so_id\":\"SO1010\",\"status\":\"WaitConfirm\",\"as_id\":\"\"}");
        MainActivity main = host.login("13800000001", "123456");
        PeidanOfSupplierFragment peidan = Ui.tab(main, 3, PeidanOfSupplierFragment.class);
        RecyclerView list = peidan.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> Ui.data(list).size() == 3);
        assertEquals("1003 1010 1001", ids(list)); // newest first
        peidan.findViewById(R.id.iv_sort).performClick();
        Ui.popup("订单金额");
        AppHost.waitFor(() -> "1001 1003 1010".equals(ids(list))); // 236.00, 236.00, 286.00
        peidan.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择订单", ShadowToast.getTextOfLatestToast());
        AppHost.waitForReplies();
        peidan.findViewById(R.id.iv_menu).performClick();
        Ui.popup("扫描订单号");
        AppHost.scan(main, "SO9999");
        AppHost.waitFor(() -> ShadowToast.showedToast("未查询到相关订单"));
        assertEquals("SO9999", Ui.lastArg(host, "SearchOrder", 0).getString("order_id"));

        Ui.rowClick(list, 0, R.id.box_name);
        peidan.findViewById(R.id.btn_commit).performClick();
        BillingDataManager cart = BillingDataManager.getInstance();
        assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("1001 SO1001 30001 PEIHUO_PAY", cart.order_id + " " + cart.so_id + " " + cart.getDrpModel().value + " " + cart.saleOrderTypeEnum);
        assertEquals(2, cart.goodsArray.size()); // styles A001 and B002

        peidan.findViewById(R.id.iv_menu).performClick();
        Ui.popup("扫描订单号");
        AppHost.scan(main, "1010");
        AppHost.waitFor(() -> "王老板".equals(host.server.find("orders", "o_id", "1010").get("delivering_name")));
    }

    private static String ids(RecyclerView list) {
        return Ui.data(list).stream().map(g -> ((POrderModel) ((GroupItem) g).getData()).o_id).collect(Collectors.joining(" "));
    }

    // The buyer's 采购单 lists two waiting purchase orders; pushing with none chosen is refused; one is pushed to its supplier, the other gets a pick-up QR
    @Test
    public void purchaseOrdersArePushedOrGetAPickUpCode() throws Exception {
        Ui.copy(host, "purchases", "po_id", "3001", "{\"po_id\":\"3003\",\"remark\":\"周五前到\"}");
        DistributeOrderListFragment orders = Ui.tab(buyer(), 5, DistributeOrderListFragment.class);
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> Ui.data(list).size() == 2);
        orders.findViewById(R.id.btn_send).performClick();
        assertEquals("请选择订单", ShadowToast.getTextOfLatestToast());

        Ui.rowClick(list, 1, R.id.cb_name); // 3003
        orders.findViewById(R.id.btn_send).performClick();
        Ui.dialog("确定");
        AppHost.waitFor(() -> Ui.dialogShows("推送成功"));
        assertEquals("WaitDeliver", host.server.find("purchases", "po_id", "3003").getString("supplier_confirm"));
        assertEquals("周五前到", Ui.lastArg(host, "CreateSupplierOrder", 0).getString("remark"));
        AppHost.waitFor(() -> Ui.data(list).size() == 1);

        Ui.rowClick(list, 0, R.id.cb_name); // 3001
        orders.findViewById(R.id.btn_distribute).performClick();
        ImageView qr = orders.findViewById(R.id.iv_qr);
        AppHost.waitFor(() -> qr.getDrawable() != null);
        JSONObject code = host.server.find("codes", "purchaseids", "3001");
        assertEquals("3001 sale 2", code.get("purchaseids") + " " + code.get("type") + " " + code.getJSONArray("skus").size());
    }

    // Rules: in 退货单 mode load-more pages the returns and the QR request carries each line's sku_id; back on 采购单, 自主开单 is offered again and bills each size of a colour
    @Test
    public void returnModeAndSelfBill() throws Exception {
        for (int i = 0; i < 20; i++) {
            Ui.copy(host, "purchases", "po_id", "3002", "{\"po_id\":\"" + (3100 + i) + "\"}");
        }
        host.server.find("purchases", "po_id", "3001").getJSONArray("items").add(JSON.parseObject("{\"sku_id\":\"A001-03\",\"i_id\":\"A001\","
                + "\"name\":\"纯棉T恤\",\"properties_value\":\"白色;M\",\"pic\":\"\",\"qty\":\"4\",\"cost_price\":\"30.00\",\"price\":\"30.00\",\"sale_price\":\"59.00\"}"));
        DistributeOrderListFragment orders = Ui.tab(buyer(), 5, DistributeOrderListFragment.class);
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> Ui.data(list).size() == 1);
        View title = orders.getParentFragment().getView().findViewById(R.id.layout_title);
        title.performClick();
        Ui.popup("退货单");
        AppHost.waitFor(() -> calls("ReturnWithPruchase") == 1 && Ui.data(list).size() == 20);
        Ui.laidOut(list); // shows the list's end, which asks for the next page
        AppHost.waitFor(() -> Ui.data(list).size() == 21);
        assertEquals(2, calls("ReturnWithPruchase"));
        assertEquals(1, calls("LoadPurchaseData"));

        Ui.rowClick(list, 0, R.id.cb_name);
        orders.findViewById(R.id.btn_distribute).performClick();
        AppHost.waitFor(() -> calls("InitCode") == 1);
        JSONObject qr = Ui.lastArg(host, "InitCode", 0);
        assertEquals("5002 return C003-01", qr.get("purchaseids") + " " + qr.get("type") + " " + qr.getJSONArray("skus").getJSONObject(0).get("sku_id"));

        orders.findViewById(R.id.btn_back).performClick();
        title.performClick();
        Ui.popup("采购单");
        AppHost.waitFor(() -> calls("LoadPurchaseData") == 2 && Ui.data(list).size() == 1);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.btn_self_bill).getVisibility());
        Ui.rowClick(list, 0, R.id.cb_name);
        orders.findViewById(R.id.btn_self_bill).performClick();
        Ui.dialog("确定");
        AppHost.waitFor(() -> calls("LoadPurchaseData") == 3); // 自主开单成功, and the list reloads
        JSONObject po = host.server.find("purchases", "po_id", "3001");
        assertEquals("Confirmed", po.getString("supplier_confirm"));
        assertEquals("[\"10\",\"5\",\"4\"]", JSON.toJSONString(po.getJSONArray("items").stream().map(l -> ((JSONObject) l).getString("checked_qty")).toArray()));
    }

    // 采购建议 lists the suppliers of goods running short; committing with nothing chosen is refused; a supplier's goods are loaded, chosen and counted (加 and a typed quantity), and committing shows the pick-up QR
    @Test
    public void purchaseSuggestionsMakeAPickUpCode() throws Exception {
        MainActivity main = buyer();
        Ui.tab(main, 5, DistributeFragment.class);
        main.onTabLongSelect(5);
        Ui.popup("采购建议");
        BuhuoFragment suggestions = Ui.tab(main, 5, BuhuoFragment.class);
        RecyclerView list = suggestions.getView().findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> Ui.data(list).size() == 2); // 杭州成衣厂, 广州面料厂
        TextView commit = suggestions.getView().findViewById(R.id.btn_commit);
        commit.performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        Ui.rowClick(list, 0, R.id.arrow);
        AppHost.waitFor(() -> Ui.data(list).size() == 4);
        Ui.rowClick(list, 0, R.id.box_name);
        assertEquals("拿货(9)", commit.getText().toString()); // A001-04 short of 7, B002-02 short of 2
        assertEquals("340.00", ((TextView) suggestions.getView().findViewById(R.id.tv_amount_total)).getText().toString());
        Ui.rowClick(list, 1, R.id.btn_add); // A001-04: 8
        EditText typed = Ui.laidOut(list).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ed_qty);
        typed.requestFocus();
        typed.setText("5"); // B002-02: 5
        assertEquals("拿货(13)", commit.getText().toString());
        assertEquals("565.00", ((TextView) suggestions.getView().findViewById(R.id.tv_amount_total)).getText().toString());
        commit.performClick();
        ImageView qr = suggestions.getView().findViewById(R.id.iv_qr);
        AppHost.waitFor(() -> qr.getDrawable() != null);
        assertEquals("[\"8\",\"5\"]", JSON.toJSONString(host.server.find("codes", "purchaseids", "").getJSONArray("skus").stream().map(l -> ((JSONObject) l).getString("purchase_qty")).toArray()));
    }
}
