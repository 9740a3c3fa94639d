// Part of the stand-in ERP server (see ErpServer): billing (orders from the cart), held bills, goods-in/out slips, purchases.
package erpserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class ErpBilling {
    private ErpBilling() {
    }

    static void register(final ErpServer s) {
        // The cart's order (PayRequestModel): a sale (and after-sale for return lines), an allocation, or a buyer's push.
        s.on("CreateSupplierOrder", c -> createOrder(s, c, c.json(0)));
        s.on("PosCheckout", c -> {
            JSONObject sup = ErpClients.partner(s, "suppliers", c.json(2).getString("supplier_id"));
            JSONObject po = ErpServer.obj("po_id", String.valueOf(s.nextId("po_id")), "type", "purchase", "seller_id", sup.get("id"), "seller", sup.get("name"),
                    "supplier_group", sup.get("group"), "supplier_confirm", "WaitConfirm", "status", "Confirmed", "po_date", ErpServer.now(), "sub_type", "选货开单",
                    "u_id", s.user(c).get("u_id"), "u_name", s.user(c).get("name"), "remark", "", "items", lines(s, c.jsonArray(0), false));
            total(po);
            s.table("purchases").add(po);
            ErpClients.owe(s, "suppliers", sup.getString("id"), ErpServer.dec(po.get("amount")));
            return po.get("po_id");
        });
        // Held bills, kept per page (seller's bill page or buyer's drpbill page).
        s.on("HangCheckout", c -> {
            JSONObject hang = c.json(1);
            String key = hang.getString("key") == null || hang.getString("key").isEmpty() ? "H" + s.nextId("hang") : hang.getString("key");
            s.remove("hangs", "key", key);
            JSONArray skus = c.jsonArray(0);
            hang.putAll(ErpServer.obj("key", key, "page", c.page, "skus", skus, "date", ErpServer.now(), "user_name", s.user(c).get("name"),
                    "skucount", String.valueOf(skus.stream().mapToInt(k -> ((JSONObject) k).getIntValue("checked_qty")).sum()),
                    "skumsg", String.join(",", ErpGoods.ids(skus.toJavaList(JSONObject.class), "name"))));
            s.table("hangs").add(hang);
            return "true";
        });
        s.on("LoadHang", c -> s.rows("hangs", h -> h.getString("page").equals(c.page)));
        s.on("SelHang", c -> hang(s, c.arg(0)));
        s.on("DeleteHang", c -> {
            s.remove("hangs", "key", hang(s, c.arg(0)).get("key"));
            return c.arg(0);
        });
        // Goods-in and return-out slips: (header, lines); confirming moves the stock.
        s.on("SaveOtherIn", c -> saveSlip(s, c, "in"));
        s.on("SaveOtherOut", c -> saveSlip(s, c, "out"));
        s.on("SearchOtherIn", c -> slips(s, c.json(0), "in"));
        s.on("SearchOtherOut", c -> slips(s, c.json(0), "out"));
        s.on("LoadInOutDetail", c -> slip(io(s, c.arg(0))));
        s.on("ConfirmInOut", c -> {
            JSONObject io = io(s, c.arg(0));
            if (!"WaitConfirm".equals(io.getString("status"))) {
                throw new ErpServer.Fail("单据状态不是待确认");
            }
            confirm(s, io, 1);
            return io.get("io_id");
        });
        s.on("CancelInOut", c -> {
            JSONObject io = io(s, c.arg(0));
            if ("Confirmed".equals(io.getString("status"))) {
                confirm(s, io, -1);
            }
            io.put("status", "Cancelled");
            return io.get("io_id");
        });
        s.on("EditScPurchaseIn", c -> {
            JSONObject io = io(s, c.arg(0));
            if ("Confirmed".equals(io.getString("status"))) {
                confirm(s, io, -1);
            }
            return io.get("io_id");
        });
        // Buyer purchases: the orders sent to suppliers, returns, restock suggestions, and the supplier groups.
        s.on("LoadPurchaseData", c -> "nopurchase".equals(c.arg(4)) ? suggestions(s, c.json(2)) : purchases(s, c, "purchase"));
        s.on("ReturnWithPruchase", c -> purchases(s, c, "return"));
        s.on("LoadNoPurchaseSupplier", c -> suggestedSuppliers(s, c.json(0)));
        s.on("ChangeDrpPurchaseData", c -> {
            JSONObject po = purchase(s, c.arg(1));
            for (Object o : c.jsonArray(0)) {
                po.getJSONArray("items").stream().map(l -> (JSONObject) l).filter(l -> l.getString("sku_id").equals(((JSONObject) o).getString("sku_id")))
                        .forEach(l -> l.put("checked_qty", ((JSONObject) o).getString("checked_qty")));
            }
            po.put("supplier_confirm", "Confirmed");
            return null;
        });
        s.on("LoadSuppliers", c -> {
            JSONObject list = new JSONObject();
            s.rows("suppliers", r -> true).forEach(r -> list.put(r.getString("id"), ErpServer.obj("supplier_id", r.get("id"), "name", r.get("name"), "group", r.get("group"))));
            List<String> groups = ErpGoods.ids(s.rows("suppliers", r -> !r.getString("group").isEmpty()), "group");
            return ErpServer.obj("supplier_type", groups, "supplier_list", list);
        });
    }

    /** Sets amount, pay_amount (less the cut, free_amount), paid_amount and qty of an order or purchase from its lines and pays. */
    static void total(JSONObject o) {
        BigDecimal amount = BigDecimal.ZERO;
        int qty = 0;
        for (Object l : o.getJSONArray("items")) {
            amount = amount.add(ErpServer.dec(((JSONObject) l).get("amount")));
            qty += ((JSONObject) l).getIntValue("qty");
        }
        o.put("amount", ErpServer.money(amount));
        if (o.containsKey("pays")) {
            BigDecimal pay = amount.subtract(ErpServer.dec(o.get("free_amount")));
            o.put("pay_amount", ErpServer.money(pay));
            o.put("paid_amount", ErpServer.money(pay.subtract(ErpServer.dec(ErpOrders.credit(o)))));
        }
        if (o.containsKey("po_id")) {
            o.put("qty", String.valueOf(qty));
        }
    }

    /** Order lines from the cart's SKUs: the sale lines (positive, not RETURN) or the return lines. */
    static JSONArray lines(ErpServer s, JSONArray skus, boolean returns) {
        JSONArray out = new JSONArray();
        for (Object o : skus) {
            JSONObject k = (JSONObject) o;
            int signed = k.getIntValue("checked_qty") != 0 ? k.getIntValue("checked_qty") : k.getIntValue("purchase_qty") != 0 ? k.getIntValue("purchase_qty") : k.getIntValue("qty");
            boolean isReturn = "RETURN".equals(k.getString("billType")) || signed < 0;
            if (isReturn == returns && signed != 0) {
                JSONObject sku = ErpGoods.known(s, k.getString("sku_id"));
                String price = k.getString("sale_price") != null && !k.getString("sale_price").isEmpty() ? k.getString("sale_price") : ErpServer.money(ErpServer.dec(k.get("price")));
                out.add(ErpServer.obj("oi_id", s.nextId("oi_id"), "sku_id", sku.get("sku_id"), "i_id", sku.get("i_id"), "name", sku.get("name"),
                        "properties_value", sku.get("properties_value"), "pic", sku.get("pic"), "price", ErpServer.money(ErpServer.dec(price)), "qty", Math.abs(signed),
                        "amount", ErpServer.money(ErpServer.dec(price).multiply(BigDecimal.valueOf(Math.abs(signed)))), "cost_price", sku.get("cost_price"),
                        "base_price", sku.get("sale_price"), "exists", "true"));
            }
        }
        return out;
    }

    /**
     * CreateSupplierOrder: a buyer's push marks its purchases sent; else the sale lines make or update the order
     * (type WaitConfirm: waiting, confirm: allocated, none: paid and sent, taking the stock) and the return lines an after-sale.
     */
    private static Object createOrder(ErpServer s, ErpServer.Call c, JSONObject m) {
        if (m.getBooleanValue("sentpurchase") && m.getString("supplier_id") != null) {
            for (String poId : String.valueOf(m.getString("purchaseids")).split(",")) {
                purchase(s, poId).put("supplier_confirm", "WaitDeliver");
            }
            return ErpServer.obj("order_id", m.getString("purchaseids"));
        }
        JSONArray items = m.getJSONArray("iteminfo") == null ? new JSONArray() : m.getJSONArray("iteminfo");
        JSONArray sale = lines(s, items, false);
        JSONArray back = lines(s, items, true);
        String type = m.getString("type") == null ? "" : m.getString("type");
        boolean paid = !"confirm".equals(type) && !"WaitConfirm".equals(type);
        List<String> outstock = paid ? outstock(s, sale) : new ArrayList<>();
        if (!outstock.isEmpty() && s.settings().getJSONObject("item_rule").getBooleanValue("inventorysetting")) {
            return ErpServer.obj("outstock", outstock);
        }
        JSONObject order = m.getString("order_id") == null || m.getString("order_id").isEmpty() ? null : ErpOrders.order(s, m.getString("order_id"));
        JSONObject out = ErpServer.obj("printTemplate", 1, "printAfterTemplate", 1, "copies", 1);
        if (!sale.isEmpty() || order != null) {
            order = sell(s, c, m, order, sale, paid ? "Sent" : "confirm".equals(type) ? "Delivering" : "WaitConfirm");
            out.put("order_id", order.get("o_id"));
        }
        if (!back.isEmpty()) {
            JSONObject as = takeBack(s, c, m, back);
            as.put("o_id", order == null ? "" : order.get("o_id"));
            if (order != null) {
                order.put("as_id", as.get("as_id"));
            }
            out.putAll(ErpServer.obj("as_id", as.get("as_id"), "io_id", as.get("io_id")));
        }
        if (sale.isEmpty() && back.isEmpty()) {
            throw new ErpServer.Fail("请选择商品");
        }
        return out;
    }

    /** The lines the stock cannot cover, as "i_id(colour;size)库存n". */
    private static List<String> outstock(ErpServer s, JSONArray sale) {
        List<String> out = new ArrayList<>();
        for (Object l : sale) {
            JSONObject sku = s.find("skus", "sku_id", ((JSONObject) l).get("sku_id"));
            if (sku.getIntValue("stock_qty") < ((JSONObject) l).getIntValue("qty")) {
                out.add(sku.getString("i_id") + "(" + sku.getString("properties_value") + ")库存" + sku.getIntValue("stock_qty"));
            }
        }
        return out;
    }

    /** Makes or updates the order with the sale lines in the given status; a sent order takes its stock and its credit. */
    private static JSONObject sell(ErpServer s, ErpServer.Call c, JSONObject m, JSONObject order, JSONArray sale, String status) {
        if (order == null) {
            order = newOrder(s, c, m);
        } else if ("Sent".equals(order.getString("status")) || "Cancelled".equals(order.getString("status"))) {
            throw new ErpServer.Fail("订单" + ErpOrders.statusText(order.getString("status")) + "，不能修改");
        }
        order.putAll(ErpServer.obj("items", sale, "status", status, "remark", m.getString("remark") == null ? order.get("remark") : m.get("remark")));
        if ("Sent".equals(status)) {
            order.put("pay_date", ErpServer.now());
            order.put("pays", pays(m.getJSONObject("payinfo")));
            order.put("free_amount", ErpServer.money(ErpServer.dec(m.getJSONObject("payinfo") == null ? null : m.getJSONObject("payinfo").get("pamount"))));
            ErpOrders.stock(s, sale, -1);
        }
        total(order);
        if ("Sent".equals(status)) {
            ErpClients.owe(s, "drps", order.getString("drp_co_id"), ErpServer.dec(ErpOrders.credit(order)));
        }
        for (Object l : m.getBooleanValue("isautosaverule") ? sale : new JSONArray()) { // kept as the client's price: the lines whose price was changed
            String drp = order.getString("drp_co_id");
            String sku = ((JSONObject) l).getString("sku_id");
            if (ErpServer.dec(((JSONObject) l).get("price")).compareTo(ErpGoods.price(s, ErpGoods.known(s, sku), drp)) == 0) {
                continue;
            }
            s.table("price_rules").removeIf(r -> ((JSONObject) r).getString("drp_co_id").equals(drp) && ((JSONObject) r).getString("sku_id").equals(sku));
            s.table("price_rules").add(ErpServer.obj("drp_co_id", drp, "sku_id", sku, "price", ((JSONObject) l).get("price")));
        }
        return order;
    }

    /** The return lines as an after-sale (the bill's as_id when editing one), put back into stock. */
    private static JSONObject takeBack(ErpServer s, ErpServer.Call c, JSONObject m, JSONArray back) {
        JSONObject as = m.getString("as_id") == null || m.getString("as_id").isEmpty() ? null : ErpOrders.afterSale(s, m.getString("as_id"));
        if (as == null) {
            JSONObject drp = ErpClients.partner(s, "drps", m.getString("drp_co_id"));
            as = ErpServer.obj("as_id", String.valueOf(s.nextId("as_id")), "io_id", String.valueOf(s.nextId("io_id")), "drp_co_id", drp.get("id"), "drp_co_name", drp.get("name"),
                    "status", "Confirmed", "as_date", ErpServer.now(), "creator", s.user(c).get("u_id"), "creator_name", s.user(c).get("name"), "items", new JSONArray());
            s.table("aftersales").add(as);
        } else if (!"Cancelled".equals(as.getString("status"))) {
            ErpOrders.stock(s, as.getJSONArray("items"), -1);
        }
        as.putAll(ErpServer.obj("status", "Confirmed", "items", back, "remark", m.getString("remark"),
                "payment", m.getJSONObject("payinfo") == null ? "" : m.getJSONObject("payinfo").getString("payment")));
        total(as);
        as.put("refund", as.get("amount"));
        ErpOrders.stock(s, back, 1);
        return as;
    }

    private static JSONObject newOrder(ErpServer s, ErpServer.Call c, JSONObject m) {
        JSONObject drp = ErpClients.partner(s, "drps", m.getString("drp_co_id"));
        String oId = String.valueOf(s.nextId("o_id"));
        JSONObject order = ErpServer.obj("o_id", oId, "so_id", "SO" + oId, "drp_co_id", drp.get("id"), "drp_co_name", drp.get("name"), "status", "WaitConfirm",
                "order_date", ErpServer.now(), "pay_date", "", "remark", "", "l_id", oId, "creator", s.user(c).get("u_id"), "creator_name", s.user(c).get("name"),
                "is_print", false, "labels", "", "delivering_id", "", "delivering_name", "", "as_id", "", "type", "sale", "receiver_name", drp.get("name"),
                "buyer_message", "", "items", new JSONArray(), "pays", new JSONArray());
        s.table("orders").add(order);
        s.table("messages").add(ErpServer.obj("gid", String.valueOf(s.nextId("msg")), "type", "order", "title", "新订单", "body", drp.get("name") + "下了新订单" + oId,
                "url", "", "time", ErpServer.now() + ".000"));
        return order;
    }

    private static JSONArray pays(JSONObject info) {
        JSONArray pays = new JSONArray();
        if (info != null) {
            pays.add(ErpServer.obj("payment", info.getString("payment"), "amount", ErpServer.money(ErpServer.dec(info.getString("pay_amount") != null ? info.get("pay_amount") : info.get("amount")))));
            if (info.getString("payment2") != null && !info.getString("payment2").isEmpty()) {
                pays.add(ErpServer.obj("payment", info.getString("payment2"), "amount", ErpServer.money(ErpServer.dec(info.get("pay_amount2")))));
            }
        }
        return pays;
    }

    private static JSONObject hang(ErpServer s, String key) {
        JSONObject hang = s.find("hangs", "key", key);
        if (hang == null) {
            throw new ErpServer.Fail("挂单不存在");
        }
        return hang;
    }

    static JSONObject io(ErpServer s, String ioId) {
        JSONObject io = s.find("inouts", "io_id", ioId);
        if (io == null) {
            throw new ErpServer.Fail("单据不存在：" + ioId);
        }
        return io;
    }

    /** A slip as the screens read it: the stored row with its amount (and type text). */
    static JSONObject slip(JSONObject io) {
        JSONObject out = io.clone();
        out.put("amount", ErpServer.money(io.getJSONArray("items").stream().map(l -> ErpServer.dec(((JSONObject) l).get("cost_price")).multiply(ErpServer.dec(((JSONObject) l).get("qty"))))
                .reduce(BigDecimal.ZERO, BigDecimal::add)));
        out.put("o_id", "");
        out.put("type", "in".equals(io.getString("type")) ? "进货入库" : "进货退货");
        return out;
    }

    /** Confirms a slip (sign 1: goods in add to stock, goods out take from it; we owe the supplier) or undoes that (sign -1). */
    private static void confirm(ErpServer s, JSONObject io, int sign) {
        int dir = "in".equals(io.getString("type")) ? sign : -sign;
        ErpOrders.stock(s, io.getJSONArray("items"), dir);
        ErpClients.owe(s, "suppliers", io.getString("seller_id"), ErpServer.dec(slip(io).get("amount")).multiply(BigDecimal.valueOf(dir)));
        io.put("status", sign > 0 ? "Confirmed" : "WaitConfirm");
    }

    private static Object saveSlip(ErpServer s, ErpServer.Call c, String type) {
        JSONObject head = c.json(0);
        JSONObject io = head.getString("io_id") == null || head.getString("io_id").isEmpty() ? null : io(s, head.getString("io_id"));
        if (io == null) {
            io = ErpServer.obj("io_id", String.valueOf(s.nextId("io_id")), "type", type, "status", "WaitConfirm", "io_date", ErpServer.now(), "created", ErpServer.now(),
                    "warehouse", "主仓", "wh_id", "1", "seller_id", "", "receiver_name_en", "", "creator_name", s.user(c).get("name"), "items", new JSONArray());
            s.table("inouts").add(io);
        } else if (!"WaitConfirm".equals(io.getString("status"))) {
            throw new ErpServer.Fail("单据" + ErpOrders.statusText(io.getString("status")) + "，不能修改");
        }
        if (head.getString("seller_id") != null && !head.getString("seller_id").isEmpty()) {
            io.put("seller_id", head.getString("seller_id"));
            io.put("receiver_name_en", head.getString("seller"));
        }
        JSONArray items = io.getJSONArray("items");
        for (Object o : c.jsonArray(1)) {
            JSONObject in = (JSONObject) o;
            JSONObject line = in.getString("ioi_id") == null ? null : items.stream().map(l -> (JSONObject) l).filter(l -> l.getString("ioi_id").equals(in.getString("ioi_id"))).findFirst().orElse(null);
            if (in.getBooleanValue("isdelete")) {
                items.remove(line);
                continue;
            }
            if (line == null) {
                JSONObject sku = ErpGoods.known(s, in.getString("sku_id"));
                line = ErpServer.obj("ioi_id", s.nextId("ioi_id"), "sku_id", sku.get("sku_id"), "i_id", sku.get("i_id"), "name", sku.get("name"),
                        "properties_value", sku.get("properties_value"), "pic", sku.get("pic"));
                items.add(line);
            }
            line.putAll(ErpServer.obj("qty", String.valueOf(Math.abs(in.getIntValue("qty"))), "cost_price", ErpServer.money(ErpServer.dec(in.get("cost_price"))),
                    "sale_price", ErpServer.money(ErpServer.dec(in.get("sale_price")))));
        }
        if (items.isEmpty()) {
            s.remove("inouts", "io_id", io.get("io_id"));
        } else if ("Confirmed".equals(head.getString("status"))) {
            confirm(s, io, 1);
        }
        return io.get("io_id");
    }

    private static Object slips(ErpServer s, JSONObject f, String type) {
        String begin = f.getString("begin_io_date") != null ? f.getString("begin_io_date") : f.getString("begin_date");
        String end = f.getString("end_io_date") != null ? f.getString("end_io_date") : f.getString("end_date");
        List<JSONObject> rows = new ArrayList<>();
        s.rows("inouts", io -> type.equals(io.getString("type")) && ErpOrders.inStatus(io, f.getString("status")) && ErpServer.like(io.get("io_id"), f.getString("io_id"))
                && ErpServer.like(io.get("receiver_name_en"), f.getString("receiver_name_en")) && ErpServer.within(io.getString("io_date"), begin, end)
                && io.getJSONArray("items").stream().anyMatch(l -> ErpServer.like(((JSONObject) l).get("sku_id"), f.getString("sku_id")) && ErpServer.like(((JSONObject) l).get("i_id"), f.getString("i_id"))))
                .forEach(io -> rows.add(slip(io)));
        rows.sort((a, b) -> b.getString("io_date").compareTo(a.getString("io_date")));
        return ErpServer.page(rows, f.getIntValue("page_index"), f.getIntValue("page_size"));
    }

    private static JSONObject purchase(ErpServer s, String poId) {
        JSONObject po = s.find("purchases", "po_id", poId);
        if (po == null) {
            throw new ErpServer.Fail("采购单不存在：" + poId);
        }
        return po;
    }

    private static Object purchases(ErpServer s, ErpServer.Call c, String type) {
        JSONObject f = c.json(2);
        return ErpServer.page(s.rows("purchases", p -> type.equals(p.getString("type")) && ErpServer.like(p.get("supplier_confirm"), f.getString("supplier_confirm"))
                && ErpServer.like(p.get("seller_id"), f.getString("supplier")) && ErpServer.like(p.get("supplier_group"), f.getString("supplier_group"))), c.num(0), c.num(1));
    }

    /** The suppliers with restock suggestions: {supplier_id: {supplier_id, supplier, qty, amount}}. */
    private static JSONObject suggestedSuppliers(ErpServer s, JSONObject f) {
        JSONObject out = new JSONObject();
        for (Object o : suggestions(s, f).values()) {
            for (Object k : (JSONArray) o) {
                JSONObject sku = (JSONObject) k;
                JSONObject group = out.getJSONObject(sku.getString("supplier_id"));
                if (group == null) {
                    group = ErpServer.obj("supplier_id", sku.get("supplier_id"), "supplier", sku.get("supplier_name"), "qty", "0", "amount", "0.00");
                    out.put(sku.getString("supplier_id"), group);
                }
                group.put("qty", String.valueOf(group.getIntValue("qty") + sku.getIntValue("qty")));
                group.put("amount", ErpServer.money(ErpServer.dec(group.get("amount")).add(ErpServer.dec(sku.get("cost_price")).multiply(ErpServer.dec(sku.get("qty"))))));
            }
        }
        return out;
    }

    /** Restock suggestions by style: the SKUs of a supplier (or group) whose stock is below settings.restock_below. */
    private static JSONObject suggestions(ErpServer s, JSONObject f) {
        int below = s.settings().getIntValue("restock_below");
        List<String> suppliers = ErpGoods.ids(s.rows("suppliers", r -> ErpServer.like(r.get("id"), f.getString("supplier_id")) && ErpServer.like(r.get("group"), f.getString("supplier_group"))), "id");
        JSONObject out = new JSONObject();
        for (JSONObject k : ErpGoods.skus(s, "", k -> k.getIntValue("stock_qty") < below)) {
            if (suppliers.contains(k.getString("supplier_id"))) {
                k.put("qty", String.valueOf(below - k.getIntValue("stock_qty")));
                k.put("purchase_qty", k.get("qty"));
                k.put("stock_qty", String.valueOf(k.getIntValue("stock_qty")));
                if (!out.containsKey(k.getString("i_id"))) {
                    out.put(k.getString("i_id"), new JSONArray());
                }
                out.getJSONArray(k.getString("i_id")).add(k);
            }
        }
        return out;
    }
}
