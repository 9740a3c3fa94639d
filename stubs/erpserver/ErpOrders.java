// Part of the stand-in ERP server (see ErpServer): sale and after-sale orders, their lists, details and actions.
package erpserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class ErpOrders {
    private static final List<String> OPEN = Arrays.asList("waitconfirm", "delivering");

    private ErpOrders() {
    }

    static void register(final ErpServer s) {
        // Order lists: {orders, count}; an array of order JSON texts; an array of after-sales.
        s.on("SearchOrder", c -> {
            JSONObject f = c.json(0);
            List<JSONObject> rows = s.rows("orders", o -> inStatus(o, f.getString("status")) && ErpServer.like(o.get("drp_co_id"), f.getString("drp_id"))
                    && (ErpServer.like(o.get("o_id"), f.getString("order_id")) || ErpServer.like(o.get("l_id"), f.getString("order_id")))
                    && hasSku(o, f.getString("i_id"), f.getString("sku_id")) && ErpServer.within(o.getString("order_date"), f.getString("begin_date"), f.getString("end_date")));
            rows.sort("asc".equals(f.getString("sortType")) ? sort(f.getString("orderByStr")) : sort(f.getString("orderByStr")).reversed());
            JSONArray orders = new JSONArray();
            // A sale row carries no as_id: the order lists tell after-sale rows by it.
            ErpServer.page(rows, f.getIntValue("page_index"), f.getIntValue("page_size")).forEach(o -> orders.add(row(s, (JSONObject) o, !Boolean.FALSE.equals(f.getBoolean("loaditem"))).fluentRemove("as_id")));
            return ErpServer.obj("orders", orders, "count", rows.size());
        });
        s.on("GetOrderList", c -> {
            JSONObject f = c.json(0);
            List<JSONObject> rows = s.rows("orders", o -> inStatus(o, f.getJSONArray("Status") == null ? "" : String.join(",", f.getJSONArray("Status").toJavaList(String.class)))
                    && ErpServer.like(o.get("drp_co_id"), f.getString("DrpCoId")) && ErpServer.like(o.get("creator"), f.getString("creator"))
                    && ErpServer.within(o.getString("order_date"), f.getString("Date_begin"), f.getString("Date_end")));
            JSONArray out = new JSONArray();
            ErpServer.page(rows, f.getIntValue("PageIndex"), f.getIntValue("PageSize")).forEach(o -> out.add(row(s, (JSONObject) o, true)));
            return out;
        });
        s.on("SearchAfterSale", c -> {
            JSONObject f = c.json(0);
            List<JSONObject> rows = s.rows("aftersales", a -> inStatus(a, f.getString("status")) && ErpServer.like(a.get("drp_co_id"), f.getString("drp_id"))
                    && ErpServer.like(a.get("as_id"), f.getString("as_id")) && ErpServer.like(a.get("o_id"), f.getString("o_id")) && ErpServer.like(a.get("creator"), f.getString("creator"))
                    && hasSku(a, f.getString("i_id"), f.getString("sku_id")) && ErpServer.within(a.getString("as_date"), f.getString("begin_date"), f.getString("end_date")));
            JSONArray out = new JSONArray();
            ErpServer.page(rows, f.getIntValue("page_index"), f.getIntValue("page_size")).forEach(a -> out.add(row(s, (JSONObject) a, true)));
            return out;
        });
        // Details (OrderDetailModel).
        s.on("GetScOrderDetail", c -> detail(s, order(s, c.arg(0))));
        // A sale with a linked after-sale is edited together with it: the after-sale's lines come with negative quantities.
        s.on("GetOrderDetail", c -> {
            JSONObject o = order(s, c.arg(0));
            JSONObject out = detail(s, o);
            JSONObject a = s.find("aftersales", "as_id", o.get("as_id"));
            if (a != null) {
                JSONArray items = new JSONArray(new ArrayList<>(o.getJSONArray("items")));
                a.getJSONArray("items").forEach(l -> items.add(((JSONObject) l).clone().fluentPut("qty", -((JSONObject) l).getIntValue("qty"))
                        .fluentPut("amount", ErpServer.money(ErpServer.dec(((JSONObject) l).get("amount")).negate()))));
                out.put("items", items);
            }
            return out;
        });
        s.on("LoadAfterSale", c -> detail(s, afterSale(s, c.arg(0))));
        // Actions on a sale order.
        s.on("CancelOrder", c -> {
            JSONObject o = order(s, c.arg(0));
            if ("Cancelled".equals(o.getString("status"))) {
                throw new ErpServer.Fail("订单已取消");
            }
            if ("Sent".equals(o.getString("status"))) {
                stock(s, o.getJSONArray("items"), 1);
                ErpClients.owe(s, "drps", o.getString("drp_co_id"), ErpServer.dec(credit(o)).negate());
            }
            o.put("status", "Cancelled");
            log(s, c, o, "取消订单", "");
            JSONObject a = s.find("aftersales", "as_id", o.get("as_id"));
            if (a != null) {
                cancel(s, c, a);
            }
            return null;
        });
        s.on("CancelAfterSale", c -> {
            cancel(s, c, afterSale(s, c.arg(0)));
            return null;
        });
        s.on("UnSend", c -> {
            JSONObject o = order(s, c.arg(0));
            if (!"Sent".equals(o.getString("status"))) {
                throw new ErpServer.Fail("订单未发货，无需取消发货");
            }
            stock(s, o.getJSONArray("items"), 1);
            ErpClients.owe(s, "drps", o.getString("drp_co_id"), ErpServer.dec(credit(o)).negate());
            o.put("status", "WaitConfirm");
            log(s, c, o, "取消发货", "");
            return null;
        });
        s.on("SplitOrder", c -> {
            JSONArray ids = (JSONArray) split(s, order(s, c.arg(0)), c.num(1));
            log(s, c, order(s, c.arg(0)), "拆分订单", "拆成" + c.arg(1) + "单");
            return String.join(",", ids.toJavaList(String.class));
        });
        s.on("JhtSplit", c -> {
            String oId = c.json(0).keySet().iterator().next();
            return split(s, order(s, oId), c.json(0).getJSONObject(oId));
        });
        s.on("AddOrder", c -> {
            JSONObject in = c.json(0);
            JSONObject o = order(s, in.getString("o_id"));
            for (String key : new String[]{"remark", "freight", "receiver_name", "receiver_mobile", "receiver_state", "receiver_city", "receiver_district", "receiver_address", "buyer_message"}) {
                o.put(key, in.get(key));
            }
            log(s, c, o, "修改订单信息", in.getString("remark"));
            return null;
        });
        s.on("SaveOrderExt", c -> {
            JSONObject o = order(s, c.json(0).getString("order_id"));
            JSONObject me = s.user(c);
            if (c.json(0).getBooleanValue("add") && !o.getString("delivering_id").isEmpty() && !o.getString("delivering_id").equals(me.getString("u_id"))) {
                throw new ErpServer.Fail("该订单已被" + o.getString("delivering_name") + "领取");
            }
            o.put("delivering_id", c.json(0).getBooleanValue("add") ? me.getString("u_id") : "");
            o.put("delivering_name", c.json(0).getBooleanValue("add") ? me.getString("name") : "");
            return null;
        });
        s.on("ModifyAllocatedQty", c -> {
            line(s, c.json(0).getString("oi_id")).put("allocated_qty", c.json(0).getIntValue("allocated_qty"));
            return "true";
        });
        s.on("MarkOutOfStockJson", c -> {
            for (Object m : c.jsonArray(1)) {
                for (Object l : order(s, c.arg(0)).getJSONArray("items")) {
                    if (((JSONObject) l).getString("sku_id").equals(((JSONObject) m).getString("SkuId"))) {
                        ((JSONObject) l).putAll(ErpServer.obj("short_qty", ((JSONObject) m).get("ShortQty"), "real_qty", ((JSONObject) m).get("RealQty"), "mark_remark", ((JSONObject) m).get("Remark")));
                    }
                }
            }
            return "true";
        });
        s.on("GetShareUrl", c -> ErpServer.obj("data", "http://" + s.hostPort() + "/mobile/h5/share/order.aspx?o_id=" + order(s, c.json(0).getString("oId")).get("o_id")
                + "&drp_co_id=" + c.json(0).getString("drpCoId")));
        // Print codes for the Bluetooth receipt printer: the receipt text of one or more orders.
        s.on("getPrintCode", c -> ErpServer.obj("printCode", receipt(s, order(s, c.arg(0)))));
        s.on("getPrintCodes", c -> {
            StringBuilder text = new StringBuilder();
            for (String oId : c.arg(0).split(",")) {
                text.append(receipt(s, order(s, oId)));
            }
            return ErpServer.obj("printCode", text.toString());
        });
        s.on("getPrintCodeReturn", c -> ErpServer.obj("printCode", receipt(s, afterSale(s, c.arg(0)))));
        // Out-of-stock report: what open orders ask for beyond the stock; restocking adds to the stock.
        s.on("LoadOutOfStockOrderItem", c -> shortage(s, c.arg(0)));
        s.on("UpdateOrderItemRealQty", c -> {
            for (Object o : c.jsonArray(0)) {
                JSONObject sku = ErpGoods.known(s, ((JSONObject) o).getString("SkuId"));
                sku.put("stock_qty", sku.getIntValue("stock_qty") + ((JSONObject) o).getIntValue("Qty"));
            }
            return "true";
        });
    }

    /** The SKUs (matching a search text) that open orders ask for beyond the stock (OutOfStockOrderModel). */
    private static List<JSONObject> shortage(ErpServer s, String search) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject k : ErpGoods.skus(s, "", k -> true)) {
            int asked = k.getIntValue("order_lock");
            if (asked > k.getIntValue("qty") && (ErpServer.like(k.get("sku_id"), search) || ErpServer.like(k.get("i_id"), search) || ErpServer.like(k.get("supplier_name"), search))) {
                out.add(ErpServer.obj("i_id", k.get("i_id"), "sku_id", k.get("sku_id"), "properties_value", k.get("properties_value"), "supplier_name", k.get("supplier_name"),
                        "qty", asked, "short_qty", asked - k.getIntValue("qty"), "qty1", asked, "qty2", k.getIntValue("qty"), "r_qty", 0));
            }
        }
        return out;
    }

    /** Cancels an after-sale: its goods leave the stock again. */
    private static void cancel(ErpServer s, ErpServer.Call c, JSONObject a) {
        if (!"Cancelled".equals(a.getString("status"))) {
            stock(s, a.getJSONArray("items"), -1);
            a.put("status", "Cancelled");
            log(s, c, a, "取消售后单", "");
        }
    }

    /** Notes an action in the log of an order or after-sale (the detail's actions). */
    private static void log(ErpServer s, ErpServer.Call c, JSONObject o, String name, String remark) {
        o.putIfAbsent("actions", new JSONArray());
        o.getJSONArray("actions").add(ErpServer.obj("creator_name", s.user(c).get("name"), "created", ErpServer.now(), "name", name, "remark", remark));
    }

    static String statusText(String status) {
        switch (String.valueOf(status).toLowerCase()) {
            case "waitconfirm":
                return "待审核";
            case "delivering":
                return "发货中";
            case "sent":
                return "已发货";
            case "confirmed":
                return "已确认";
            case "cancelled":
                return "已取消";
            default:
                return status;
        }
    }

    /** The quantity of a SKU held by open orders (waiting or being allocated). */
    static int locked(ErpServer s, String skuId) {
        int qty = 0;
        for (JSONObject o : s.rows("orders", o -> OPEN.contains(o.getString("status").toLowerCase()))) {
            for (Object l : o.getJSONArray("items")) {
                qty += skuId.equals(((JSONObject) l).getString("sku_id")) ? ((JSONObject) l).getIntValue("qty") : 0;
            }
        }
        return qty;
    }

    /** Adds sign × the quantity of each line to its SKU's stock. */
    static void stock(ErpServer s, JSONArray lines, int sign) {
        for (Object l : lines) {
            JSONObject sku = s.find("skus", "sku_id", ((JSONObject) l).get("sku_id"));
            if (sku != null) {
                sku.put("stock_qty", sku.getIntValue("stock_qty") + sign * ((JSONObject) l).getIntValue("qty"));
            }
        }
    }

    static JSONObject order(ErpServer s, String oId) {
        JSONObject o = s.find("orders", "o_id", oId);
        if (o == null) {
            throw new ErpServer.Fail("订单不存在：" + oId);
        }
        return o;
    }

    static JSONObject afterSale(ErpServer s, String id) {
        JSONObject a = s.find("aftersales", "as_id", id);
        a = a != null ? a : s.find("aftersales", "io_id", id);
        if (a == null) {
            throw new ErpServer.Fail("售后单不存在：" + id);
        }
        return a;
    }

    /** The part of an order paid on credit, booked on the client's balance (赊账, or 余额支付 as the checkout sends it). */
    static String credit(JSONObject o) {
        return ErpServer.money(o.getJSONArray("pays").stream().filter(p -> Arrays.asList("赊账", "余额支付").contains(((JSONObject) p).getString("payment")))
                .map(p -> ErpServer.dec(((JSONObject) p).get("amount"))).reduce(BigDecimal.ZERO, BigDecimal::add));
    }

    /** The order lists' sort (orderByStr): created, qty, sumAmount or drp_co_name, ascending; by date when none is given. */
    private static Comparator<JSONObject> sort(String by) {
        switch (String.valueOf(by)) {
            case "qty":
                return Comparator.comparingInt(ErpOrders::qty);
            case "sumAmount":
                return Comparator.comparing(o -> ErpServer.dec(o.get("amount")));
            case "drp_co_name":
                return Comparator.comparing(o -> o.getString("drp_co_name"));
            default:
                return Comparator.comparing(o -> o.getString("order_date"));
        }
    }

    private static int qty(JSONObject o) {
        return o.getJSONArray("items").stream().mapToInt(l -> ((JSONObject) l).getIntValue("qty")).sum();
    }

    static boolean inStatus(JSONObject o, String statuses) {
        return statuses == null || statuses.isEmpty() || Arrays.asList(statuses.toLowerCase().split(",")).contains(o.getString("status").toLowerCase());
    }

    private static boolean hasSku(JSONObject o, String iId, String skuId) {
        return o.getJSONArray("items").stream().anyMatch(l -> ErpServer.like(((JSONObject) l).get("i_id"), iId) && ErpServer.like(((JSONObject) l).get("sku_id"), skuId));
    }

    /** A list row of an order or after-sale: the stored row with its status text (and without its lines unless asked). */
    private static JSONObject row(ErpServer s, JSONObject o, boolean items) {
        JSONObject out = o.clone();
        out.put("status_text", statusText(o.getString("status")));
        out.put("seller", o.get("creator_name"));
        out.put("po_date", o.get("order_date"));
        if (!items) {
            out.remove("items");
        }
        return out;
    }

    static JSONObject detail(ErpServer s, JSONObject o) {
        JSONObject out = row(s, o, true);
        out.put("all_item_qty", qty(o));
        out.putIfAbsent("actions", new JSONArray());
        out.put("o_id", o.getString("o_id") == null || o.getString("o_id").isEmpty() ? "0" : o.get("o_id"));
        out.put("sc_payment", o.get("payment"));
        return out;
    }

    private static JSONObject line(ErpServer s, String oiId) {
        for (Object o : s.table("orders")) {
            for (Object l : ((JSONObject) o).getJSONArray("items")) {
                if (((JSONObject) l).getString("oi_id").equals(oiId)) {
                    return (JSONObject) l;
                }
            }
        }
        throw new ErpServer.Fail("订单明细不存在：" + oiId);
    }

    /** Splits the units of an order into {@code parts} orders, dealt out in turn; the new order ids. */
    private static Object split(ErpServer s, JSONObject o, int parts) {
        List<JSONObject> moves = new ArrayList<>();
        for (int k = 1; k < parts; k++) {
            moves.add(new JSONObject());
        }
        int unit = 0;
        for (Object l : o.getJSONArray("items")) {
            for (int i = 0; i < ((JSONObject) l).getIntValue("qty"); i++, unit++) {
                if (unit % parts > 0) {
                    JSONObject move = moves.get(unit % parts - 1);
                    move.put(((JSONObject) l).getString("oi_id"), move.getIntValue(((JSONObject) l).getString("oi_id")) + 1);
                }
            }
        }
        JSONArray ids = new JSONArray();
        moves.forEach(move -> ids.add(split(s, o, move)));
        return ids;
    }

    /** Moves the given quantity of each line (by oi_id) into a new order; the new order id. */
    private static Object split(ErpServer s, JSONObject o, JSONObject moved) {
        JSONObject copy = JSON.parseObject(o.toJSONString());
        copy.put("o_id", String.valueOf(s.nextId("o_id")));
        copy.put("so_id", "SO" + copy.get("o_id"));
        copy.put("l_id", copy.get("o_id"));
        copy.put("pays", new JSONArray());
        copy.getJSONArray("items").clear();
        for (Object item : o.getJSONArray("items")) {
            JSONObject l = (JSONObject) item;
            int move = Math.min(moved.getIntValue(l.getString("oi_id")), l.getIntValue("qty"));
            if (move > 0) {
                JSONObject part = l.clone();
                part.put("oi_id", s.nextId("oi_id"));
                part.put("qty", move);
                part.put("amount", ErpServer.money(ErpServer.dec(l.get("price")).multiply(BigDecimal.valueOf(move))));
                copy.getJSONArray("items").add(part);
                l.put("qty", l.getIntValue("qty") - move);
                l.put("amount", ErpServer.money(ErpServer.dec(l.get("price")).multiply(BigDecimal.valueOf(l.getIntValue("qty")))));
            }
        }
        o.getJSONArray("items").removeIf(l -> ((JSONObject) l).getIntValue("qty") == 0);
        if (copy.getJSONArray("items").isEmpty()) {
            throw new ErpServer.Fail("没有可拆分的商品");
        }
        ErpBilling.total(o);
        ErpBilling.total(copy);
        s.table("orders").add(copy);
        return copy.get("o_id");
    }

    /** The receipt text of an order or after-sale, as the receipt printer prints it. */
    static String receipt(ErpServer s, JSONObject o) {
        StringBuilder text = new StringBuilder(s.table("companies").getJSONObject(0).getString("co_name")).append('\n');
        text.append(o.containsKey("as_id") && !o.containsKey("so_id") ? "退货单：" + o.get("as_id") : "销售单：" + o.get("o_id")).append('\n');
        text.append("客户：").append(o.get("drp_co_name")).append('\n');
        for (Object item : o.getJSONArray("items")) {
            JSONObject l = (JSONObject) item;
            text.append(l.get("name")).append(' ').append(l.get("properties_value")).append(" x").append(l.get("qty")).append(' ').append(l.get("amount")).append('\n');
        }
        return text.append("合计：").append(o.get("amount")).append("\n\n").toString();
    }
}
