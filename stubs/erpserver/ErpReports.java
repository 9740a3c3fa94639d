// Part of the stand-in ERP server (see ErpServer): reports summed from the orders, after-sales and purchases it keeps.
package erpserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

final class ErpReports {
    private ErpReports() {
    }

    static void register(final ErpServer s) {
        // Sales by client or by clerk (SaleReportModel), purchases by supplier or by purchaser.
        s.on("SaleReport", c -> sales(s, c.json(0), "drp_co_id", "drp_co_name"));
        s.on("SalesmanReport", c -> sales(s, c.json(0), "creator", "creator_name"));
        s.on("PurchaseReport", c -> purchases(s, c.json(0), "purchaser_name".equals(c.arg(1)) ? "u_id" : "seller_id", "purchaser_name".equals(c.arg(1)) ? "u_name" : "seller"));
        s.on("LoadPurchase", c -> purchaseRows(s, c.json(0), "purchase"));
        s.on("LoadPurchaseOut", c -> purchaseRows(s, c.json(0), "return"));
        // The dashboard chart of a date range: per day and per month (ChartModel); LoadRpt names the sale statuses (statuss).
        s.on("LoadRpt", c -> chart(s, c.json(0)));
        s.on("LoadPurchaseRpt", c -> chart(s, c.json(0)));
        // Goods sales by style and SKU, with profit (GoodsSaleReportModel).
        s.on("GoodSaleReport", c -> goods(s, c.json(0)));
    }

    /** Sold goods of a period (optionally of some clients or one style), per style and SKU, with profit and stock. */
    private static JSONObject goods(ErpServer s, JSONObject f) {
        JSONObject total = new JSONObject();
        TreeMap<String, JSONObject> styles = new TreeMap<>();
        for (JSONObject o : sold(s, f.getString("begin_date"), f.getString("end_date"), null)) {
            if (f.getJSONArray("drp_co_ids") != null && !f.getJSONArray("drp_co_ids").isEmpty() && !f.getJSONArray("drp_co_ids").contains(o.getString("drp_co_id"))) {
                continue;
            }
            for (Object item : o.getJSONArray("items")) {
                JSONObject l = (JSONObject) item;
                if (!ErpServer.like(l.get("i_id"), f.getString("i_id"))) {
                    continue;
                }
                JSONObject style = styles.computeIfAbsent(l.getString("i_id"), k -> ErpServer.obj("i_id", k, "pic", l.get("pic"), "skus", new JSONArray()));
                JSONObject sku = style.getJSONArray("skus").stream().map(k -> (JSONObject) k).filter(k -> k.get("sku_id").equals(l.get("sku_id"))).findFirst().orElse(null);
                if (sku == null) {
                    sku = ErpServer.obj("sku_id", l.get("sku_id"), "i_id", l.get("i_id"), "pic", l.get("pic"), "properties_value", l.get("properties_value"));
                    style.getJSONArray("skus").add(sku);
                }
                BigDecimal profit = ErpServer.dec(l.get("amount")).subtract(ErpServer.dec(l.get("cost_price")).multiply(ErpServer.dec(l.get("qty"))));
                for (JSONObject row : new JSONObject[]{total, style, sku}) {
                    add(row, "sale_qty", l.get("qty"));
                    add(row, "sale_amount", l.get("amount"));
                    add(row, "profit_amount", profit);
                }
            }
        }
        List<JSONObject> rows = new ArrayList<>(styles.values());
        rows.forEach(style -> {
            ratio(style);
            style.put("order_able", stock(s, style.getString("i_id"), null));
            style.getJSONArray("skus").forEach(k -> ratio((JSONObject) k).put("order_able", stock(s, null, ((JSONObject) k).getString("sku_id"))));
        });
        ratio(total).put("rows", rows);
        return total;
    }

    /** The sale orders of a date range in the statuses asked for (by default those not waiting, not cancelled). */
    private static List<JSONObject> sold(ErpServer s, String begin, String end, JSONArray status) {
        return s.rows("orders", o -> ErpOrders.inStatus(o, statuses(status, "sent,delivering")) && ErpServer.within(o.getString("order_date"), begin, end));
    }

    /** A report's list of statuses as the order lists take them ("sent,delivering"), or the default when it names none. */
    private static String statuses(JSONArray asked, String otherwise) {
        return asked == null || asked.isEmpty() ? otherwise : String.join(",", asked.toJavaList(String.class));
    }

    private static JSONObject sales(ErpServer s, JSONObject f, String by, String name) {
        JSONObject total = new JSONObject();
        TreeMap<String, JSONObject> groups = new TreeMap<>();
        for (JSONObject o : sold(s, f.getString("begin_date"), f.getString("end_date"), f.getJSONArray("status"))) {
            if (ErpServer.like(o.get("drp_co_id"), f.getString("drp_co_id")) && ErpServer.like(o.get("creator"), f.getString("creator"))) {
                BigDecimal credit = ErpServer.dec(ErpOrders.credit(o));
                BigDecimal profit = o.getJSONArray("items").stream().map(l -> ErpServer.dec(((JSONObject) l).get("amount"))
                        .subtract(ErpServer.dec(((JSONObject) l).get("cost_price")).multiply(ErpServer.dec(((JSONObject) l).get("qty"))))).reduce(BigDecimal.ZERO, BigDecimal::add);
                for (JSONObject row : new JSONObject[]{total, group(groups, o, by, name)}) {
                    count(row, "sale", o, 1);
                    add(row, "creditamount", credit);
                    add(row, "cashamount", ErpServer.dec(o.get("amount")).subtract(ErpServer.dec(o.get("free_amount"))).subtract(credit));
                    add(row, "profitamount", profit);
                }
            }
        }
        for (JSONObject a : s.rows("aftersales", a -> ErpOrders.inStatus(a, statuses(f.getJSONArray("aftersale_status"), "confirmed")) && ErpServer.within(a.getString("as_date"), f.getString("begin_date"), f.getString("end_date"))
                && ErpServer.like(a.get("drp_co_id"), f.getString("drp_co_id")) && ErpServer.like(a.get("creator"), f.getString("creator")))) {
            for (JSONObject row : new JSONObject[]{total, group(groups, a, by, name)}) {
                count(row, "refund", a, -1);
            }
        }
        for (JSONObject row : groups.values()) {
            row.putAll(ErpServer.obj("drp_co_name", row.get("drp_co_name"), "salename", row.get("creator_name"), "salename_id", row.get("creator"),
                    "sale_amount", row.get("saleamount"), "sale_qty", row.get("saleqty"), "sale_num", row.get("salenum"), "refund_amount", row.get("refundamount"),
                    "refund_qty", row.get("refundqty"), "refund_num", row.get("refundnum")));
        }
        BigDecimal sale = ErpServer.dec(total.get("saleamount"));
        total.put("profitrate", sale.signum() == 0 ? "0" : ErpServer.dec(total.get("profitamount")).divide(sale, 4, RoundingMode.HALF_UP).toPlainString());
        total.put("datas", new ArrayList<>(groups.values()));
        return total;
    }

    private static JSONObject purchases(ErpServer s, JSONObject f, String by, String name) {
        JSONObject total = new JSONObject();
        TreeMap<String, JSONObject> groups = new TreeMap<>();
        for (JSONObject p : s.rows("purchases", p -> ErpServer.within(p.getString("po_date"), f.getString("begin_date"), f.getString("end_date")))) {
            boolean in = "purchase".equals(p.getString("type"));
            for (JSONObject row : new JSONObject[]{total, group(groups, p, by, name)}) {
                count(row, in ? "purchase" : "return", p, in ? 1 : -1);
                add(row, in ? "purchase_amount" : "refund_amount", p.get("amount"));
                add(row, in ? "purchase_qty" : "refund_qty", p.get("qty"));
                add(row, in ? "purchase_num" : "refund_num", 1);
            }
        }
        groups.values().forEach(row -> row.putAll(ErpServer.obj("drp_co_id", row.get(by), "drp_co_name", row.get(name), "salename", row.get(name), "salename_id", row.get(by))));
        total.put("datas", new ArrayList<>(groups.values()));
        return total;
    }

    private static Object purchaseRows(ErpServer s, JSONObject f, String type) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : s.rows("purchases", p -> type.equals(p.getString("type")) && ErpServer.like(p.get("seller_id"), f.getString("supplier"))
                && ("WaitReceive".equals(f.getString("supplier_confirm")) || ErpServer.like(p.get("supplier_confirm"), f.getString("supplier_confirm"))) && ErpServer.within(p.getString("po_date"), f.getString("begin_date"), f.getString("end_date")))) {
            rows.add(ErpServer.obj("po_id", p.get("po_id"), "co_id", s.table("companies").getJSONObject(0).get("co_id"), "sub_type", p.get("sub_type"), "seller", p.get("seller"),
                    "seller_id", p.get("seller_id"), "po_date", p.get("po_date"), "created", p.get("po_date"), "amount", p.get("amount"), "qty", p.get("qty"),
                    "sale_amount", p.get("amount"), "sale_qty", p.get("qty")));
        }
        return ErpServer.page(rows, f.getIntValue("page_index"), f.getIntValue("page_size"));
    }

    private static JSONObject chart(ErpServer s, JSONObject f) {
        TreeMap<String, JSONObject> days = new TreeMap<>();
        TreeMap<String, JSONObject> months = new TreeMap<>();
        for (JSONObject o : sold(s, f.getString("begin_date"), f.getString("end_date"), f.getJSONArray("statuss"))) {
            bucket(days, months, o.getString("order_date"), "sale", o.getJSONArray("items"), o.get("amount"));
        }
        for (JSONObject a : s.rows("aftersales", a -> !"Cancelled".equals(a.getString("status")) && ErpServer.within(a.getString("as_date"), f.getString("begin_date"), f.getString("end_date")))) {
            bucket(days, months, a.getString("as_date"), "return", a.getJSONArray("items"), a.get("amount"));
        }
        for (JSONObject p : s.rows("purchases", p -> "purchase".equals(p.getString("type")) && ErpServer.within(p.getString("po_date"), f.getString("begin_date"), f.getString("end_date")))) {
            bucket(days, months, p.getString("po_date"), "purchase", p.getJSONArray("items"), p.get("amount"));
        }
        return ErpServer.obj("days_data", new ArrayList<>(days.values()), "months_data", new ArrayList<>(months.values()));
    }

    private static void bucket(TreeMap<String, JSONObject> days, TreeMap<String, JSONObject> months, String date, String kind, JSONArray lines, Object amount) {
        for (JSONObject row : new JSONObject[]{days.computeIfAbsent(date.substring(0, 10), d -> ErpServer.obj("dt", d)), months.computeIfAbsent(date.substring(0, 7), d -> ErpServer.obj("dt", d))}) {
            add(row, kind + "_amount", amount);
            add(row, "purchase".equals(kind) ? "purchase_num" : kind + "_cnt", 1);
            if ("return".equals(kind)) {
                add(row, "return_num", 1);
            }
            lines.forEach(l -> add(row, kind + "_qty", ((JSONObject) l).get("qty")));
        }
    }

    /** The row of a group (created with its key and name on first use). */
    private static JSONObject group(TreeMap<String, JSONObject> groups, JSONObject o, String by, String name) {
        return groups.computeIfAbsent(o.getString(by), k -> ErpServer.obj(by, k, name, o.get(name)));
    }

    /** Adds one order to a row's totals of a kind (sale, refund, purchase, return): amount, qty, num, and to the net amount/qty/num. */
    private static void count(JSONObject row, String kind, JSONObject o, int sign) {
        int qty = o.getJSONArray("items").stream().mapToInt(l -> ((JSONObject) l).getIntValue("qty")).sum();
        add(row, kind + "amount", o.get("amount"));
        add(row, kind + "qty", qty);
        add(row, kind + "num", 1);
        add(row, "amount", ErpServer.dec(o.get("amount")).multiply(BigDecimal.valueOf(sign)));
        add(row, "qty", qty * sign);
        add(row, "num", 1);
    }

    private static void add(JSONObject row, String key, Object value) {
        row.put(key, ErpServer.dec(row.get(key)).add(ErpServer.dec(value)));
    }

    private static JSONObject ratio(JSONObject row) {
        BigDecimal amount = ErpServer.dec(row.get("sale_amount"));
        row.put("profit_ratio", amount.signum() == 0 ? "0" : ErpServer.dec(row.get("profit_amount")).divide(amount, 4, RoundingMode.HALF_UP).toPlainString());
        return row;
    }

    private static int stock(ErpServer s, String iId, String skuId) {
        return s.rows("skus", k -> iId != null ? k.getString("i_id").equals(iId) : k.getString("sku_id").equals(skuId)).stream().mapToInt(k -> k.getIntValue("stock_qty")).sum();
    }
}
