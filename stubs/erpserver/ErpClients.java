// Part of the stand-in ERP server (see ErpServer): clients (distributors), suppliers, their money, and bind codes.
package erpserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class ErpClients {
    private ErpClients() {
    }

    static void register(final ErpServer s) {
        // Partners: {guest_co_id, partner_a: clients, partner_b: bound supplier companies, supplier: suppliers}; unpay is what is owed.
        s.on("CustomerList", c -> {
            String status = c.json(0).getString("status");
            JSONObject out = ErpServer.obj("guest_co_id", s.settings().get("guest_co_id"));
            for (String type : String.valueOf(c.json(0).getString("type")).split(",")) {
                String table = "partner_a".equals(type) ? "drps" : "suppliers";
                out.put(type, unpay(s.rows(table, r -> !r.getBooleanValue("guest") && ErpServer.like(r.get("status"), status)
                        && (!"partner_b".equals(type) || !r.getString("supplier_co_id").isEmpty()))));
            }
            return out;
        });
        s.on("DrpList", c -> unpay(s.rows("drps", r -> !r.getBooleanValue("guest"))));
        s.on("GetDrpList", c -> {
            JSONArray data = new JSONArray();
            s.rows("drps", r -> "Confirmed".equals(r.getString("status"))).forEach(r -> data.add(ErpServer.obj("text", r.get("name"), "value", r.get("id"))));
            return ErpServer.obj("data", data);
        });
        s.on("GetDrpListWithFlag", c -> {
            JSONArray data = new JSONArray();
            for (String flag : ErpGoods.ids(s.rows("drps", r -> !r.getBooleanValue("guest")), "flag")) {
                JSONArray v = new JSONArray();
                s.rows("drps", r -> !r.getBooleanValue("guest") && flag.equals(r.getString("flag"))).forEach(r -> v.add(ErpServer.obj("id", r.get("id"), "name", r.get("name"))));
                data.add(ErpServer.obj("flag", flag, "v", v));
            }
            return ErpServer.obj("guest", s.settings().get("guest_co_id"), "data", data);
        });
        // Add and edit clients (two pages take a SaveDrp/EditDrp).
        s.on("/app/storefront/bill/sale_new.aspx#SaveDrp", c -> {
            if (same(s, c.json(0)) != null) {
                throw new ErpServer.Fail("该手机号或名称已被注册");
            }
            addDrp(s, c.json(0));
            return "1";
        });
        s.on("/app/storefront/user/user.aspx#SaveDrp", c -> {
            JSONObject same = same(s, c.json(0));
            if (same != null && !c.json(0).getBooleanValue("hasbind")) {
                c.message = same.getString("mobile").equals(c.json(0).getString("mobile")) ? "手机号已经存在，是否绑定该客户？" : "已存在相同名称的公司，是否绑定？";
                return "0";
            }
            JSONObject drp = same != null ? same : addDrp(s, c.json(0));
            drp.putAll(ErpServer.obj("status", "Confirmed", "enabled", "true", "remark", c.json(0).getString("remark"), "alias", c.json(0).getString("alias")));
            return "1";
        });
        s.on("EditDrp", c -> {
            JSONObject drp = partner(s, "drps", c.json(0).getString("drp_co_id"));
            for (String key : new String[]{"level", "remark", "status", "mobile", "enabled", "alias", "co_name"}) {
                if (c.json(0).getString(key) != null) {
                    drp.put(key, c.json(0).getString(key));
                }
            }
            drp.put("name", drp.get("co_name"));
            return "1";
        });
        s.on("CheckBindLoginId", c -> {
            JSONObject user = s.find("users", "mobile", c.arg(0));
            return user == null ? new JSONObject() : ErpServer.obj("co_name", s.find("companies", "co_id", user.get("co_id")).get("co_name"));
        });
        // Money: balances of a client or a supplier, receipts, payments and credit grants.
        s.on("GetDrpAmount", c -> amounts(partner(s, "drps", c.arg(0))));
        s.on("SupplieAmount", c -> amounts(partner(s, "suppliers", c.arg(0))));
        s.on("SuppliePartnerAmount", c -> amounts(partner(s, "suppliers", c.arg(0))));
        s.on("SaveDrpPay", c -> pay(s, c, c.json(0)));
        // The payments with a client (drp_co_id) or a supplier ("-" + its id in drp_co_id, or supplier_co_id), each with ds, its status text.
        s.on("SearchPay", c -> {
            JSONObject f = c.json(0);
            String drp = f.getString("drp_co_id") == null ? "" : f.getString("drp_co_id");
            boolean bySupplier = drp.isEmpty() || drp.startsWith("-");
            JSONObject sup = bySupplier ? supplier(s, drp.isEmpty() ? f.getString("supplier_co_id") : drp.substring(1)) : null;
            List<JSONObject> rows = new ArrayList<>();
            s.rows("pays", p -> (bySupplier ? sup != null && sup.getString("id").equals(p.getString("supplier_co_id")) : drp.equals(p.getString("drp_co_id")))
                    && ErpServer.within(p.getString("pay_date"), f.getString("begin_date"), f.getString("end_date")))
                    .forEach(p -> rows.add(ErpServer.obj("ds", ErpOrders.statusText(p.getString("status"))).fluentPutAll(p)));
            BigDecimal sum = rows.stream().map(p -> ErpServer.dec(p.get("amount"))).reduce(BigDecimal.ZERO, BigDecimal::add);
            return ErpServer.obj("datas", ErpServer.page(rows, f.getIntValue("page_index"), f.getIntValue("page_size")), "count", rows.size(),
                    "amount", ErpServer.money(sum), "paid_amount", ErpServer.money(sum));
        });
        s.on("SearchInout", c -> trades(s, c.json(0)));
        // Suppliers: the partner form (user.aspx) and the supplier form (supplier.aspx).
        s.on("/app/storefront/user/user.aspx#SaveSupplier", c -> {
            JSONObject in = c.json(0);
            JSONObject sup = in.getString("supplier_id") == null ? addSupplier(s, in.getString("co_name")) : partner(s, "suppliers", in.getString("supplier_id"));
            sup.putAll(ErpServer.obj("name", in.getString("co_name"), "co_name", in.getString("co_name"), "mobile", in.getString("mobile"), "remark", in.getString("remark")));
            if (in.getString("enabled") != null) {
                sup.put("enabled", in.getString("enabled"));
            }
            return sup.get("id");
        });
        s.on("EditSupplier", c -> {
            JSONObject sup = partner(s, "suppliers", c.json(0).getString("supplier_id"));
            for (String key : new String[]{"status", "enabled", "remark"}) {
                sup.put(key, c.json(0).getString(key));
            }
            return null;
        });
        s.on("GetSupplierDetail", c -> {
            JSONObject out = partner(s, "suppliers", c.arg(0)).clone();
            out.put("isBind", !out.getString("supplier_co_id").isEmpty());
            return out;
        });
        s.on("/mobile/service/scm/supplier.aspx#SaveSupplier", c -> {
            JSONObject in = c.json(0);
            JSONObject sup = in.getString("supplier_id") == null || in.getString("supplier_id").isEmpty() ? addSupplier(s, in.getString("name")) : partner(s, "suppliers", in.getString("supplier_id"));
            for (String key : new String[]{"name", "supplier_code", "mobile", "phone", "address", "mnemonic", "enabled", "contacts", "remark", "remark2", "remark3"}) {
                sup.put(key, in.getString(key) == null ? "" : in.getString(key));
            }
            sup.put("co_name", sup.get("name"));
            return sup;
        });
        s.on("DelSupplier", c -> {
            if (!s.rows("items", i -> c.arg(0).equals(i.getString("supplier_id"))).isEmpty()) {
                throw new ErpServer.Fail("该供应商下还有商品，不能删除");
            }
            JSONObject sup = partner(s, "suppliers", c.arg(0));
            s.remove("suppliers", "id", sup.get("id"));
            return sup;
        });
        s.on("RemoveSupplierBind", c -> {
            JSONObject sup = partner(s, "suppliers", c.arg(0));
            sup.put("supplier_co_id", "");
            return sup;
        });
        s.on("GetUd", c -> ErpServer.obj("Ud", Base64.getUrlEncoder().encodeToString((s.user(c).get("co_id") + ":" + c.json(0).getString("supplier_id")).getBytes(StandardCharsets.UTF_8))));
        // QR codes: InitCode keeps what the code stands for and answers the QR text; ScanCode applies a scanned code.
        s.on("InitCode", c -> {
            JSONObject me = s.user(c);
            JSONObject code = ErpServer.obj("code", "jst" + s.nextId("code"), "co_id", me.get("co_id"), "co_name", me.get("co_name"));
            code.putAll(c.json(0));
            s.table("codes").add(code);
            JSONObject qr = code.clone();
            qr.remove("skus");
            return qr.toJSONString();
        });
        s.on("ScanCode", c -> scan(s, c));
    }

    /** Adds {@code amount} to what a client (or we, to a supplier) owe on credit; what goes below zero becomes prepaid. */
    static void owe(ErpServer s, String table, String id, BigDecimal amount) {
        JSONObject row = s.find(table, "id", id);
        if (row != null) {
            BigDecimal owed = ErpServer.dec(row.get("usedcredit_amount")).add(amount);
            row.put("usedcredit_amount", ErpServer.money(owed.max(BigDecimal.ZERO)));
            row.put("nocredit_amount", ErpServer.money(ErpServer.dec(row.get("nocredit_amount")).subtract(owed.min(BigDecimal.ZERO))));
        }
    }

    /** Copies of the partner rows with unpay, what is owed on credit. */
    private static JSONArray unpay(List<JSONObject> rows) {
        JSONArray out = new JSONArray();
        rows.forEach(r -> out.add(ErpServer.obj("unpay", r.get("usedcredit_amount")).fluentPutAll(r)));
        return out;
    }

    /** The supplier row of an id the app sends (the row's own, or its bound company's), or null (none, as for an unbound one's ""). */
    private static JSONObject supplier(ErpServer s, String id) {
        List<JSONObject> rows = s.rows("suppliers", r -> id != null && !id.isEmpty() && (id.equals(r.getString("id")) || id.equals(r.getString("supplier_co_id"))));
        return rows.isEmpty() ? null : rows.get(0);
    }

    static JSONObject partner(ErpServer s, String table, String id) {
        JSONObject row = s.find(table, "id", id);
        row = row != null ? row : s.find(table, "supplier_co_id", id);
        if (row == null) {
            throw new ErpServer.Fail(("drps".equals(table) ? "客户" : "供应商") + "不存在：" + id);
        }
        return row;
    }

    /** {drp_amount: usable = prepaid + credit line - owed, nocredit_amount, credit_amount, usedcredit_amount}. */
    private static JSONObject amounts(JSONObject row) {
        BigDecimal usable = ErpServer.dec(row.get("nocredit_amount")).add(ErpServer.dec(row.get("credit_amount"))).subtract(ErpServer.dec(row.get("usedcredit_amount")));
        return ErpServer.obj("drp_amount", ErpServer.money(usable), "nocredit_amount", row.get("nocredit_amount"), "credit_amount", row.get("credit_amount"),
                "usedcredit_amount", row.get("usedcredit_amount"));
    }

    /** A receipt from a client or a payment to a supplier: pays the debt first, the rest is prepaid; 授信额度 sets the credit line. */
    private static Object pay(ErpServer s, ErpServer.Call c, JSONObject in) {
        boolean supplier = in.getString("supplier_co_id") != null && !in.getString("supplier_co_id").isEmpty();
        JSONObject row = partner(s, supplier ? "suppliers" : "drps", supplier ? in.getString("supplier_co_id") : in.getString("drp_co_id"));
        BigDecimal amount = ErpServer.dec(in.get("amount"));
        if ("授信额度".equals(in.getString("payment"))) {
            row.put("credit_amount", ErpServer.money(amount));
            return ErpServer.obj("credit_amount", row.get("credit_amount"));
        }
        if (amount.signum() <= 0) {
            throw new ErpServer.Fail("金额必须大于0");
        }
        owe(s, supplier ? "suppliers" : "drps", row.getString("id"), amount.add(ErpServer.dec(in.get("pamount"))).negate());
        String date = in.getString("pay_date");
        JSONObject p = ErpServer.obj("pay_id", s.nextId("pay_id"), "so_id", "", "o_id", "", "drp_co_id", supplier ? "" : row.get("id"), "supplier_co_id", supplier ? row.get("id") : "",
                "payment", in.getString("payment"), "amount", ErpServer.money(amount), "pay_date", date == null || date.isEmpty() ? ErpServer.now() : date, "status", "Confirmed",
                "creator_name", s.user(c).get("name"), "remark", in.getString("remark"), "outer_pay_id", in.getString("outer_pay_id"), "buyer_account", in.getString("buyer_account"));
        s.table("pays").add(p);
        return ErpServer.obj("pay_id", p.get("pay_id"), "so_id", "PAY" + p.get("pay_id"));
    }

    /** The trades with a client (its orders and after-sales) or with a supplier (its goods-in and return slips): TradeModel. */
    private static Object trades(ErpServer s, JSONObject f) {
        String drp = f.getString("drp_co_id");
        JSONObject sup = supplier(s, f.getString("supplier_id") != null ? f.getString("supplier_id") : f.getString("supplier_co_id"));
        List<JSONObject> rows = new ArrayList<>();
        if (drp != null && !drp.isEmpty()) {
            s.rows("orders", o -> drp.equals(o.getString("drp_co_id"))).forEach(o -> rows.add(trade(o, o.getString("order_date"), false, "销售")));
            s.rows("aftersales", a -> drp.equals(a.getString("drp_co_id"))).forEach(a -> rows.add(trade(a, a.getString("as_date"), true, "退货")));
        } else if (sup != null) {
            s.rows("inouts", io -> io.getString("seller_id").equals(sup.getString("id")))
                    .forEach(io -> rows.add(trade(ErpBilling.slip(io), io.getString("io_date"), "out".equals(io.getString("type")), ErpBilling.slip(io).getString("type"))));
        }
        rows.removeIf(r -> !ErpServer.within(r.getString("order_date"), f.getString("begin_date"), f.getString("end_date")));
        rows.sort((a, b) -> b.getString("order_date").compareTo(a.getString("order_date")));
        BigDecimal sum = rows.stream().map(r -> ErpServer.dec(r.get("amount"))).reduce(BigDecimal.ZERO, BigDecimal::add);
        return ErpServer.obj("count", String.valueOf(rows.size()), "amount", ErpServer.money(sum), "datas", ErpServer.page(rows, f.getIntValue("page_index"), f.getIntValue("page_size")));
    }

    /** A trade row (TradeDataModel): dated, typed, and negative when goods came back. */
    private static JSONObject trade(JSONObject row, String date, boolean back, String type) {
        JSONObject out = row.clone();
        out.putAll(ErpServer.obj("order_date", date, "io_date", date, "pay_date", date, "type", type, "status", ErpOrders.statusText(row.getString("status")),
                "amount", ErpServer.money(ErpServer.dec(row.get("amount")).multiply(BigDecimal.valueOf(back ? -1 : 1)))));
        out.put("so_id", row.getString("so_id") != null ? row.get("so_id") : row.getString("as_id") != null ? row.get("as_id") : row.get("io_id"));
        return out;
    }

    /** A client with the same mobile or name, or null. */
    private static JSONObject same(ErpServer s, JSONObject in) {
        String mobile = in.getString("mobile");
        List<JSONObject> rows = s.rows("drps", r -> mobile != null && !mobile.isEmpty() && mobile.equals(r.getString("mobile")) || r.getString("name").equals(in.getString("co_name")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JSONObject addDrp(ErpServer s, JSONObject in) {
        JSONObject drp = ErpServer.obj("id", String.valueOf(s.nextId("drp")), "name", in.getString("co_name"), "co_name", in.getString("co_name"), "alias", "",
                "mobile", in.getString("mobile"), "level", in.getString("level") == null || in.getString("level").isEmpty() ? "1" : in.getString("level"), "flag", "#",
                "status", "Confirmed", "enabled", "true", "remark", "", "mnemonic", "", "type", "drp", "credit_amount", "0", "usedcredit_amount", "0", "nocredit_amount", "0");
        s.table("drps").add(drp);
        return drp;
    }

    private static JSONObject addSupplier(ErpServer s, String name) {
        String id = String.valueOf(s.nextId("supplier"));
        JSONObject sup = ErpServer.obj("id", id, "supplier_id", id, "name", name, "co_name", name, "group", "", "flag", "#", "status", "Confirmed", "enabled", "true",
                "supplier_co_id", "", "credit_amount", "0", "usedcredit_amount", "0", "nocredit_amount", "0");
        s.table("suppliers").add(sup);
        return sup;
    }

    /**
     * ScanCode: a bind code makes its company a partner supplier (bound company); a client's sale or return code answers
     * its goods as a bill (DrpSkusModel) of the client of that company's name (else the walk-in client); an unknown code is refused.
     */
    private static Object scan(ErpServer s, ErpServer.Call c) {
        String text = c.arg(0);
        JSONObject qr = text.startsWith("{") ? JSON.parseObject(text) : ErpServer.obj("code", text);
        JSONObject code = s.find("codes", "code", qr.get("code"));
        if (code == null) {
            throw new ErpServer.Fail("无效的二维码");
        }
        if ("bind".equals(code.getString("type"))) {
            if (!"partner".equals(qr.getString("sub_type"))) { // the profile's scan: the user moves to the code's company
                s.user(c).putAll(ErpServer.obj("co_id", code.get("co_id"), "co_name", code.get("co_name")));
            } else if (s.find("suppliers", "supplier_co_id", code.get("co_id")) == null) {
                addSupplier(s, code.getString("co_name")).put("supplier_co_id", code.getString("co_id"));
            }
            return null;
        }
        JSONArray skus = new JSONArray();
        for (Object o : code.getJSONArray("skus") == null ? new JSONArray() : code.getJSONArray("skus")) {
            JSONObject k = ((JSONObject) o).clone();
            k.put("qty", k.get("purchase_qty"));
            skus.add(k);
        }
        JSONObject drp = s.find("drps", "name", code.get("co_name"));
        drp = drp != null ? drp : s.find("drps", "id", s.settings().get("guest_co_id"));
        return ErpServer.obj("type", code.get("type"), "from", code.get("from"), "drp_co_id", drp.get("id"), "drp_co_name", drp.get("name"),
                "purchaseids", code.get("purchaseids"), "remark", "", "skus", skus);
    }
}
