// Part of the stand-in ERP server (see ErpServer): styles, SKUs, stock, categories, colours/sizes and bins.
package erpserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class ErpGoods {
    private ErpGoods() {
    }

    static void register(final ErpServer s) {
        // Style lists: args (page, size, filter, ""); filter keys jx/sku_id/i_id (search text), c_id, supplier_id, labels.
        s.on("SearchItemPageAppNoDrp", c -> search(s, c, ""));
        s.on("SearchItemPageApp", c -> search(s, c, c.json(2).getString("drp_id")));
        s.on("SearchItemPage", c -> search(s, c, ""));
        // The SKUs of one style: a product with its skus, or a bare list priced for a client.
        s.on("LoadSkusByIid", c -> product(s, c.arg(0), ""));
        s.on("LoadSkusStockByIid", c -> product(s, c.arg(0), ""));
        s.on("LoadSkuFavorite", c -> {
            List<JSONObject> skus = skus(s, c.arg(1), k -> k.getString("i_id").equalsIgnoreCase(c.arg(0)) || k.getString("sku_id").equalsIgnoreCase(c.arg(0)));
            skus.forEach(ErpGoods::billed);
            return skus;
        });
        s.on("/app/storefront/drpbill/sale_new.aspx#LoadSkus", c -> skus(s, "", k -> k.getString("i_id").equalsIgnoreCase(c.arg(0))));
        s.on("/app/scm/SC/StoreSc.aspx#LoadSkus", c -> {
            List<String> ids = Arrays.asList(c.json(0).getString("sku_id").split(","));
            return skus(s, c.json(0).getString("drp_co_id"), k -> ids.contains(k.getString("sku_id")));
        });
        // One SKU by its code: {sku} ({} when unknown; priced for the client as LoadSkuFavorite), or a page {datas, dataCount}.
        // The callers read qty as the line's quantity (DistributeOrderInfoActivity: what was checked), so the stock goes only
        // under the stock fields.
        s.on("LoadSkuInfo", c -> {
            JSONObject sku = s.find("skus", "sku_id", c.arg(0));
            JSONObject out = new JSONObject();
            if (sku != null) {
                out.put("sku", billed(sku(s, sku, c.page.contains("drpbill") ? "" : c.arg(1))).fluentRemove("qty"));
            }
            return out;
        });
        s.on("SearchSkuPage", c -> {
            JSONObject f = c.json(2);
            List<JSONObject> rows = skus(s, "", k -> f.getBooleanValue("isfuzzy") ? ErpServer.like(k.get("sku_id"), f.getString("sku_id"))
                    : k.getString("sku_id").equalsIgnoreCase(f.getString("sku_id")));
            return paged(rows, c.num(0), c.num(1));
        });
        s.on("LoadSkuByIIds", c -> {
            JSONArray out = new JSONArray();
            for (String iId : c.arg(0).split(",")) {
                out.add(ErpServer.obj("iid", iId, "sku", ids(s.rows("skus", k -> k.getString("i_id").equals(iId)), "sku_id")));
            }
            return out;
        });
        // Add or edit a style with its SKU grid; delete a style.
        s.on("SaveItemForDoucang", c -> saveItem(s, c.json(0)));
        s.on("DelItem", c -> {
            if (!s.remove("items", "i_id", c.arg(0))) {
                throw new ErpServer.Fail("商品不存在");
            }
            s.remove("skus", "i_id", c.arg(0));
            return c.arg(0);
        });
        // Labels (hot 红色标, recommend 绿色标): [{set_type add|remove, skuids, labels}] or one such object.
        s.on("/app/scm/SC/StoreSc.aspx#SetLabels", c -> {
            c.jsonArray(0).forEach(o -> setLabels(s, (JSONObject) o));
            return null;
        });
        s.on("/app/item/itemsku/itemsku.aspx#SetLabels", c -> {
            setLabels(s, c.json(0));
            return "true";
        });
        s.on("ItemsBindSupplier", c -> {
            for (Object iId : c.json(0).getJSONArray("idds")) {
                JSONObject item = s.find("items", "i_id", iId);
                item.put("supplier_id", c.json(0).getString("supplier_id"));
                item.put("supplier_name", c.json(0).getString("supplier_name"));
            }
            return null;
        });
        s.on("ItemTotal", c -> ErpServer.obj("itemcount", s.table("items").size(),
                "itemqty", s.table("skus").stream().mapToInt(k -> ((JSONObject) k).getIntValue("stock_qty")).sum()));
        // An upload token as Qiniu's SDK reads it: access key, signature, url-safe base64 of the policy {scope, deadline}.
        s.on("GetQiNiuToken", c -> "erp-stand-in:" + UUID.randomUUID() + ":" + Base64.getUrlEncoder().encodeToString(
                ErpServer.obj("scope", "erp-pics", "deadline", System.currentTimeMillis() / 1000 + 3600).toJSONString().getBytes(StandardCharsets.UTF_8)));
        // Categories: children of a category ("0" or "" is the root), and the ones bound to an own name.
        s.on("LoadCategorys", c -> children(s, c.json(0).getString("c_id")));
        s.on("SearchCategory", c -> children(s, c.arg(0)));
        s.on("SearchBindCategory", c -> s.rows("categories", k -> !k.getString("bind_name").isEmpty()));
        s.on("SaveCategory", c -> {
            category(s, c.json(0).getString("c_id")).put("bind_name", c.json(0).getString("name"));
            return "true";
        });
        s.on("RemoveCategory", c -> {
            category(s, c.arg(0)).put("bind_name", "");
            return "true";
        });
        // Default colours and sizes: args (json {color, size}, isSave).
        s.on("DefaulProperties", c -> {
            if ("true".equals(c.arg(1))) {
                s.data.put("properties", c.json(0));
            }
            return s.data.get("properties");
        });
        // Bins of SKUs.
        s.on("LoadItemBin", c -> paged(s.rows("skus", k -> !k.getString("bin").isEmpty()), c.num(0), c.num(1)));
        s.on("GetSkuBoundBin", c -> ErpServer.obj("Bin", known(s, c.arg(0)).getString("bin")));
        s.on("SetSkuBinding", c -> {
            known(s, c.arg(1)).put("bin", c.arg(0).toUpperCase());
            return "true";
        });
        // Stock inquiry by style or by SKU ({filter:{Type, IId, OrderFld, OrderType}, page:{pageIndex, pageSize}}).
        s.on("GetInventoryList", c -> inventory(s, c));
        s.on("GetWMSInventoryList", c -> inventory(s, c));
        s.on("GetStockList", c -> {
            JSONObject f = c.json(0);
            JSONArray out = new JSONArray();
            for (JSONObject k : skus(s, "", k -> ErpServer.like(k.get("name"), f.getString("sku_name")) && ErpServer.like(k.get("sku_id"), f.getString("sku_id"))
                    && ErpServer.like(k.get("i_id"), f.getString("i_id")))) {
                out.add(ErpServer.obj("sku_iid", k.get("i_id"), "sku_name", k.get("name"), "sku_pic", k.get("pic"), "SkuId", k.get("sku_id"), "Pv", k.get("properties_value"),
                        "Qty", k.get("qty"), "OrderLock", k.get("order_lock"), "Orderable", k.get("stock_availableqty"), "PurchaseQty", 0, "MinQty", 0));
            }
            return ErpServer.page(out, f.getIntValue("PageIndex"), f.getIntValue("PageSize"));
        });
    }

    /** The form upload of a picture: a live token of GetQiNiuToken and a new key keep the file; answers {key, hash} or {error, code}. */
    static JSONObject upload(ErpServer s, ErpServer.Call c, String boundary, byte[] body) {
        c.method = "upload";
        s.received.add(c);
        byte[] file = null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (name.group(1).equals("file")) {
                    file = value;
                } else {
                    c.form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        }
        String[] token = String.valueOf(c.form.get("token")).split(":");
        // The middle part of the token and the policy's scope are never read here; only the
        // prefix, the count of three parts and the deadline are checked. Qiniu itself verifies
        // that middle part as a url-safe base64 HMAC-SHA1 signature of the encoded policy under
        // the secret key, checks the bucket named in scope, and answers 401 when the token fails.
        JSONObject policy = token.length == 3 && token[0].equals("erp-stand-in") ? JSON.parseObject(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8)) : null;
        String key = c.form.get("key");
        if (policy == null || policy.getLongValue("deadline") < System.currentTimeMillis() / 1000 || file == null) {
            return ErpServer.obj("error", "bad token", "code", 401);
        }
        if (s.find("uploads", "key", key) != null) {
            return ErpServer.obj("error", "file exists", "code", 614);
        }
        s.table("uploads").add(ErpServer.obj("key", key, "size", file.length));
        // The hash here is the hex of Arrays.hashCode over the file's bytes. Qiniu instead answers
        // the file's etag, a url-safe base64 digest built on SHA-1, so the same bytes give a
        // different hash here.
        return ErpServer.obj("key", key, "hash", Integer.toHexString(Arrays.hashCode(file)));
    }

    /** A SKU as the screens read it: the stored row, its style's fields, stock less what open orders hold, and a client's price. */
    static JSONObject sku(ErpServer s, JSONObject row, String drpId) {
        JSONObject item = s.find("items", "i_id", row.get("i_id"));
        JSONObject out = row.clone();
        int lock = ErpOrders.locked(s, row.getString("sku_id"));
        String price = ErpServer.money(price(s, row, drpId));
        out.put("pic", row.getString("pic").isEmpty() ? item.getString("pic") : row.getString("pic"));
        out.put("supplier_id", item.get("supplier_id"));
        out.put("supplier_name", item.get("supplier_name"));
        out.put("drp_price", price);
        out.put("price", price);
        out.put("base_price", row.get("sale_price"));
        out.put("qty", row.getIntValue("stock_qty"));
        out.put("order_lock", lock);
        out.put("stock_availableqty", row.getIntValue("stock_qty") - lock);
        out.put("osku_id", row.get("sku_id"));
        return out;
    }

    /** A client's price of a SKU: the price rule kept for that client, else the sale price times the rate of the client's level. */
    static BigDecimal price(ErpServer s, JSONObject sku, String drpId) {
        for (JSONObject rule : s.rows("price_rules", r -> r.getString("drp_co_id").equals(drpId) && r.getString("sku_id").equals(sku.getString("sku_id")))) {
            return ErpServer.dec(rule.get("price"));
        }
        JSONObject drp = s.find("drps", "id", drpId);
        String rate = drp == null ? "1" : s.settings().getJSONObject("level_rates").getString(drp.getString("level"));
        return ErpServer.dec(sku.get("sale_price")).multiply(rate == null ? BigDecimal.ONE : ErpServer.dec(rate));
    }

    /** A SKU with the client's price (drp_price) as its sale_price, which the cart bills. */
    private static JSONObject billed(JSONObject sku) {
        sku.put("sale_price", sku.get("drp_price"));
        return sku;
    }

    static List<JSONObject> skus(ErpServer s, String drpId, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        s.rows("skus", keep).forEach(k -> out.add(sku(s, k, drpId)));
        return out;
    }

    static JSONObject known(ErpServer s, String skuId) {
        JSONObject sku = s.find("skus", "sku_id", skuId);
        if (sku == null) {
            throw new ErpServer.Fail("商品编码不存在：" + skuId);
        }
        return sku;
    }

    /** A style with its SKUs, colours and sizes (ProductModel). */
    static JSONObject product(ErpServer s, String iId, String drpId) {
        JSONObject item = s.find("items", "i_id", iId);
        if (item == null) {
            throw new ErpServer.Fail("款号不存在：" + iId);
        }
        JSONObject out = row(s, item, drpId);
        List<JSONObject> skus = skus(s, drpId, k -> k.getString("i_id").equals(iId));
        out.put("skus", skus);
        out.put("colorList", ids(skus, "color"));
        out.put("sizeList", ids(skus, "size"));
        return out;
    }

    /** A style as a list row: its stock and its price for the client. */
    private static JSONObject row(ErpServer s, JSONObject item, String drpId) {
        JSONObject out = item.clone();
        List<JSONObject> skus = s.rows("skus", k -> k.getString("i_id").equals(item.getString("i_id")));
        out.put("qty", skus.stream().mapToInt(k -> k.getIntValue("stock_qty")).sum());
        out.put("price", skus.isEmpty() ? item.get("sale_price") : ErpServer.money(price(s, skus.get(0), drpId)));
        out.put("category", item.get("c_name"));
        out.put("autoid", item.get("i_id"));
        return out;
    }

    private static JSONObject search(ErpServer s, ErpServer.Call c, String drpId) {
        JSONObject f = c.json(2);
        Set<String> texts = new LinkedHashSet<>();
        for (String key : new String[]{"jx", "sku_id", "i_id", "name"}) {
            if (f.getString(key) != null && !f.getString(key).isEmpty()) {
                texts.add(f.getString(key));
            }
        }
        boolean exact = "false".equals(f.getString("isfuzzy"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : s.rows("items", i -> ErpServer.like(i.get("c_id"), f.getString("c_id")) && ErpServer.like(i.get("supplier_id"), f.getString("supplier_id"))
                && ErpServer.like(i.get("labels"), f.getString("containsLables"))
                && (f.getString("noContainsLables") == null || f.getString("noContainsLables").isEmpty() || !i.getString("labels").contains(f.getString("noContainsLables"))))) {
            if (texts.isEmpty() || texts.stream().anyMatch(t -> matches(s, item, t, exact))) {
                rows.add(row(s, item, drpId));
            }
        }
        String sort = f.getString("orderByStr");
        if (sort != null && !sort.isEmpty()) {
            rows.sort(Comparator.comparing((JSONObject r) -> r.getString(sort)));
            if ("desc".equals(f.getString("sortType"))) {
                Collections.reverse(rows);
            }
        }
        return ErpServer.obj("datas", ErpServer.page(rows, c.num(0), c.num(1)), "isnext", String.valueOf(c.num(1) > 0 && rows.size() > c.num(0) * c.num(1)));
    }

    private static boolean matches(ErpServer s, JSONObject item, String text, boolean exact) {
        String iId = item.getString("i_id");
        if (exact) {
            return iId.equalsIgnoreCase(text) || !s.rows("skus", k -> k.getString("i_id").equals(iId) && k.getString("sku_id").equalsIgnoreCase(text)).isEmpty();
        }
        return ErpServer.like(item.get("name"), text) || ErpServer.like(iId, text)
                || !s.rows("skus", k -> k.getString("i_id").equals(iId) && ErpServer.like(k.get("sku_id"), text)).isEmpty();
    }

    /** SaveItemForDoucang: the style, then its skus; a sku without sku_id is new, or removed when its colour;size already exists. */
    private static Object saveItem(ErpServer s, JSONObject in) {
        String iId = in.getString("i_id") == null || in.getString("i_id").isEmpty() // none given: the next K code not in use
                ? Stream.generate(() -> "K" + (1000 + s.nextId("item"))).filter(k -> s.find("items", "i_id", k) == null).findFirst().get() : in.getString("i_id");
        JSONObject item = s.find("items", "i_id", iId);
        if (item != null && in.getBooleanValue("isnew")) { // a new style may not take a code in use
            throw new ErpServer.Fail("款号已存在");
        }
        if (item == null) {
            item = JSON.parseObject("{\"labels\":\"\",\"pic\":\"\"}");
            item.put("i_id", iId);
            item.put("created", ErpServer.now());
            s.table("items").add(item);
        }
        for (String key : new String[]{"name", "pic", "supplier_id", "supplier_name", "c_id", "c_name"}) {
            item.put(key, in.getString(key) == null ? "" : in.getString(key));
        }
        JSONObject rule = s.settings().getJSONObject("sku_id_rule");
        for (Object o : in.getJSONArray("skus")) {
            JSONObject line = (JSONObject) o;
            JSONObject sku = s.find("skus", "sku_id", line.getString("sku_id"));
            if (sku == null) {
                List<JSONObject> same = s.rows("skus", k -> k.getString("i_id").equals(iId) && k.getString("properties_value").equals(line.getString("properties_value")));
                if (!same.isEmpty()) {
                    s.table("skus").remove(same.get(0));
                    continue;
                }
                sku = JSON.parseObject("{\"stock_qty\":0,\"bin\":\"\",\"lables\":\"\"}");
                String skuId;
                do { // the next serial whose code is not in use yet
                    skuId = rule.getString("prefix") + iId + rule.getString("separator") + String.format("%0" + Math.max(rule.getIntValue("serial_number"), 1) + "d", s.nextId("sku"));
                } while (s.find("skus", "sku_id", skuId) != null);
                sku.put("sku_id", skuId);
                sku.put("i_id", iId);
                s.table("skus").add(sku);
            }
            String[] pv = (line.getString("properties_value") + ";").split(";", -1);
            sku.put("name", item.get("name"));
            sku.put("properties_value", line.getString("properties_value"));
            sku.put("color", pv[0]);
            sku.put("size", pv[1]);
            sku.put("pic", line.getString("pic") == null ? "" : line.getString("pic"));
            sku.put("sale_price", ErpServer.money(ErpServer.dec(line.get("price"))));
            sku.put("cost_price", ErpServer.money(ErpServer.dec(line.get("c_price"))));
            if (line.getString("qty") != null && !line.getString("qty").isEmpty()) {
                sku.put("stock_qty", line.getIntValue("qty"));
            }
        }
        List<JSONObject> skus = s.rows("skus", k -> k.getString("i_id").equals(iId));
        item.put("sale_price", skus.isEmpty() ? "0.00" : skus.get(0).get("sale_price"));
        item.put("cost_price", skus.isEmpty() ? "0.00" : skus.get(0).get("cost_price"));
        return iId;
    }

    /** Labels go one per SKU when the two lists are as long, else every label to every SKU. */
    private static void setLabels(ErpServer s, JSONObject set) {
        List<String> skuIds = Arrays.asList(String.valueOf(set.getString("skuids")).split(","));
        List<String> labels = Arrays.asList(String.valueOf(set.getString("labels")).split(","));
        boolean add = "add".equals(set.getString("set_type"));
        for (int i = 0; i < skuIds.size() && !skuIds.get(i).isEmpty(); i++) {
            JSONObject sku = known(s, skuIds.get(i));
            JSONObject item = s.find("items", "i_id", sku.get("i_id"));
            for (String label : labels.size() == skuIds.size() ? labels.subList(i, i + 1) : labels) {
                sku.put("lables", relabel(sku.getString("lables"), label, add));
                item.put("labels", relabel(item.getString("labels"), label, add));
            }
        }
    }

    private static String relabel(String labels, String label, boolean add) {
        Set<String> set = new LinkedHashSet<>(Arrays.asList(labels.isEmpty() ? new String[0] : labels.split(",")));
        if (add) {
            set.add(label);
        } else {
            set.remove(label);
        }
        return String.join(",", set);
    }

    private static List<JSONObject> children(ErpServer s, String cId) {
        String parent = cId == null || cId.isEmpty() ? "0" : cId;
        return s.rows("categories", k -> k.getString("parent_cid").equals(parent));
    }

    private static JSONObject category(ErpServer s, String cId) {
        JSONObject category = s.find("categories", "cid", cId);
        if (category == null) {
            throw new ErpServer.Fail("类目不存在");
        }
        return category;
    }

    private static Object inventory(ErpServer s, ErpServer.Call c) {
        JSONObject f = c.json(0).getJSONObject("filter");
        JSONObject p = c.json(0).getJSONObject("page");
        List<JSONObject> rows = new ArrayList<>();
        boolean byItem = "item".equals(f.getString("Type"));
        // The search box offers style code, SKU code or name; a style's own SKU list (iid_sku) asks by style code.
        String text = f.getString("IId");
        for (JSONObject k : skus(s, "", k -> ErpServer.like(k.get("i_id"), text)
                || !"iid_sku".equals(f.getString("Type")) && (ErpServer.like(k.get("sku_id"), text) || ErpServer.like(k.get("name"), text)))) {
            JSONObject row = byItem ? rows.stream().filter(r -> r.get("i_id").equals(k.get("i_id"))).findFirst().orElse(null) : null;
            if (row == null) {
                row = ErpServer.obj("i_id", k.get("i_id"), "sku_id", byItem ? "" : k.get("sku_id"), "name", k.get("name"), "properties_value", byItem ? "" : k.get("properties_value"),
                        "pic", k.get("pic"), "qty", 0, "order_lock", 0, "order_able", 0, "amount", "0", "purchase_qty", 0, "min_qty", 0, "pick_lock", 0);
                rows.add(row);
            }
            row.put("qty", row.getIntValue("qty") + k.getIntValue("qty"));
            row.put("order_lock", row.getIntValue("order_lock") + k.getIntValue("order_lock"));
            row.put("order_able", row.getIntValue("order_able") + k.getIntValue("stock_availableqty"));
            row.put("order_able_setting", row.get("order_able"));
            row.put("amount", ErpServer.money(ErpServer.dec(row.get("amount")).add(ErpServer.dec(k.get("cost_price")).multiply(BigDecimal.valueOf(k.getIntValue("qty"))))));
        }
        rows.removeIf(r -> "true".equals(f.getString("IsOversold")) && r.getIntValue("order_able") >= 0 || "false".equals(f.getString("IsSafe")) && r.getIntValue("qty") > 0);
        // The drawer's ranges: Qty1..Qty2 bounds qty, OrderAble1..OrderAble2 order_able, and so on; an empty bound is open.
        for (String key : f.keySet()) {
            if (key.matches("[A-Za-z]+[12]") && f.getString(key).matches("-?\\d+(\\.\\d+)?")) {
                String field = key.substring(0, key.length() - 1).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
                rows.removeIf(r -> ErpServer.dec(r.get(field)).compareTo(ErpServer.dec(f.get(key))) * (key.endsWith("1") ? 1 : -1) < 0);
            }
        }
        if (f.getString("OrderFld") != null && !f.getString("OrderFld").isEmpty() && !"".equals(f.getString("OrderType"))) {
            rows.sort(Comparator.comparing((JSONObject r) -> ErpServer.dec(r.get(f.getString("OrderFld")))));
            if ("desc".equals(f.getString("OrderType"))) {
                Collections.reverse(rows);
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rn", i + 1);
        }
        return ErpServer.obj("viewCostPrice", String.valueOf(s.user(c).getBooleanValue("allow_cost_price")),
                "data", ErpServer.page(rows, p.getIntValue("pageIndex"), p.getIntValue("pageSize")));
    }

    static JSONObject paged(List<?> rows, int index, int size) {
        return ErpServer.obj("datas", ErpServer.page(rows, index, size), "dataCount", rows.size());
    }

    /** The distinct values of a field, in order. */
    static List<String> ids(List<JSONObject> rows, String field) {
        Set<String> out = new LinkedHashSet<>();
        rows.forEach(r -> out.add(r.getString(field)));
        return new ArrayList<>(out);
    }
}
