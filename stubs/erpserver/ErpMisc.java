// Part of the stand-in ERP server (see ErpServer): print templates and jobs, messages, log upload, web pages and the PDF statement.
package erpserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class ErpMisc {
    private ErpMisc() {
    }

    static void register(final ErpServer s) {
        // Print templates (PrintMachineModel) and the template classes and printers they are made from.
        s.on("LoadPrintTemplates", c -> s.table("print_templates"));
        s.on("LoadAdminTemplates", c -> s.table("admin_templates"));
        s.on("GetPrinters", c -> s.table("printers"));
        s.on("SaveToNewTemplate", c -> {
            JSONObject in = c.json(0);
            JSONObject t = s.find("print_templates", "id", in.get("id"));
            boolean created = t == null;
            if (created) {
                t = ErpServer.obj("id", s.nextId("template"), "sub_type", "");
                s.table("print_templates").add(t);
            }
            t.putAll(ErpServer.obj("ptid", in.getIntValue("ptid"), "type", templateType(s, in.getIntValue("ptid")), "name", in.getString("name"),
                    "ip", in.getString("ip") == null ? "" : in.getString("ip"), "printer", in.getString("printer"), "jht_custom_info", in.getString("jht_custom_info")));
            return String.valueOf(created);
        });
        s.on("EditTemplate", c -> {
            template(s, c.json(0).getString("autoid")).put("jht_custom_info", c.json(0).getString("jht_custom_info"));
            return "true";
        });
        s.on("DelTemplate", c -> String.valueOf(s.remove("print_templates", "id", template(s, c.json(0).getString("auto_id")).get("id"))));
        // A print job: LoadPrintData renders it for the LAN print agent; SubmitPrintTask queues it for a cloud printer.
        s.on("LoadPrintData", c -> {
            JSONArray bodies = new JSONArray();
            JSONObject job = c.json(0);
            for (int i = 0; i < Math.max(job.getIntValue("copies"), 1); i++) {
                bodies.add(ErpServer.obj("cmd", "print", "printer", template(s, job.getString("auto_id")).get("printer"), "data", document(s, job)).toJSONString());
            }
            return ErpServer.obj("status", "success", "requestBodys", bodies);
        });
        s.on("SubmitPrintTask", c -> {
            JSONObject job = c.json(0);
            // The task is only appended to the print_tasks table with its rendered text; this stub
            // never contacts a printer, so nothing is printed.
            s.table("print_tasks").add(ErpServer.obj("type", job.get("type"), "printer", template(s, job.getString("auto_id")).get("printer"),
                    "copies", job.get("copies"), "text", document(s, job), "time", ErpServer.now()));
            return ErpServer.obj("status", "success");
        });
        // The statement's print (PDFActivity: its dates are yy-MM-dd).
        s.on("/app/scm/SC/checkpay/newcheckpay.aspx#", c -> {
            s.table("print_tasks").add(ErpServer.obj("type", "checkpay", "printer", c.query.get("printer"), "copies", c.query.get("copies"),
                    "text", String.join("\n", statement(s, c.query.get("drpid"), "20" + c.query.get("startTime"), "20" + c.query.get("endTime"))), "time", ErpServer.now()));
            return "true";
        });
        // Messages newer than the app's last message time.
        s.on("GetMsg", c -> ErpServer.obj("msg", s.rows("messages", m -> m.getString("time").compareTo(c.arg(0)) > 0)));
        // Log upload (LogArg): the rows are kept, and their local ids acknowledged.
        s.on("addAppLogs", c -> {
            JSONArray ids = new JSONArray();
            for (String kind : new String[]{"loginLogs", "crashLogs", "requestLogs", "trackingLogs"}) {
                JSONArray logs = c.json(0).getJSONArray(kind);
                for (Object log : logs == null ? new JSONArray() : logs) {
                    ((JSONObject) log).put("kind", kind);
                    s.table("app_logs").add(log);
                    ids.add(((JSONObject) log).get("id"));
                }
            }
            return ids;
        });
    }

    /** A GET: the statement PDF, the WMS settings JSON, or a small page naming what it is. */
    static Object web(ErpServer s, ErpServer.Call c) {
        String path = c.page.toLowerCase();
        if (path.endsWith("/newcheckpay.aspx")) {
            return pdf(statement(s, c.query.get("drpId"), c.query.get("startTime"), c.query.get("endTime")));
        }
        if (path.endsWith("/mobile/service/base/setting.aspx")) {
            return s.settings().getJSONObject("app_config").toJSONString();
        }
        List<String> lines = new ArrayList<>();
        String title = "页面";
        if (path.endsWith("/salelist.aspx")) {
            title = "往来流水";
            s.rows("orders", o -> o.getString("drp_co_id").equals(c.query.get("drp_co_id"))).forEach(o -> lines.add(o.get("o_id") + " " + o.get("order_date") + " " + o.get("amount")));
        } else if (path.endsWith("/purchasecheck.aspx")) {
            title = "采购对账单";
            s.rows("inouts", io -> io.getString("seller_id").equals(c.query.get("supplierId"))).forEach(io -> lines.add(io.get("io_id") + " " + io.get("io_date") + " " + ErpBilling.slip(io).get("amount")));
        } else if (path.endsWith("/share/order.aspx")) {
            title = "订单分享";
            lines.add(ErpOrders.order(s, c.query.get("o_id")).getString("drp_co_name") + " " + ErpOrders.order(s, c.query.get("o_id")).get("amount"));
        } else if (path.endsWith("/supplier2.aspx")) {
            title = "绑定供应商";
            // ud (GetUd): "co_id:supplier_id"; the page's cookie tells the app to register as that supplier of that company
            String[] ud = new String(Base64.getUrlDecoder().decode(c.query.get("ud")), StandardCharsets.UTF_8).split(":");
            JSONObject sup = ErpClients.partner(s, "suppliers", ud[1]);
            c.cookies.add("Banding_Supplier=" + JSON.toJSONString(ErpServer.obj("type", "bindingSupplier", "coid", ud[0], "name", sup.get("name"), "phone", sup.get("mobile")),
                    SerializerFeature.BrowserCompatible) + "; path=/");
            lines.add("<a href=\"/register.aspx\">注册并绑定</a>");
        } else if (path.endsWith("/index.html")) {
            title = "供应链";
        } else if (path.endsWith("/transpayrec.html")) {
            title = "交易记录";
            s.table("pays").forEach(p -> lines.add(((JSONObject) p).get("pay_date") + " " + ((JSONObject) p).get("payment") + " " + ((JSONObject) p).get("amount")));
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title).append("</title></head><body><h3>").append(title).append("</h3><ul>");
        lines.forEach(l -> html.append("<li>").append(l).append("</li>"));
        return html.append("</ul><p>").append(c.page).append("</p></body></html>").toString();
    }

    private static JSONObject template(ErpServer s, String id) {
        JSONObject t = s.find("print_templates", "id", id);
        if (t == null) {
            throw new ErpServer.Fail("打印模板不存在");
        }
        return t;
    }

    private static String templateType(ErpServer s, int ptid) {
        for (Object cls : s.table("admin_templates")) {
            for (Object t : ((JSONObject) cls).getJSONArray("templates")) {
                if (((JSONObject) t).getIntValue("ptid") == ptid) {
                    return ((JSONObject) t).getString("type");
                }
            }
        }
        throw new ErpServer.Fail("请选择打印模版");
    }

    /** The text a print job prints: orders, after-sales or slips by ids, a receipt by pay_id, SKU tags, or a client's flow. */
    private static String document(ErpServer s, JSONObject job) {
        StringBuilder text = new StringBuilder();
        String type = String.valueOf(job.getString("type"));
        if (job.getString("ids") != null) {
            for (String id : job.getString("ids").split(",")) {
                if (type.equals("aftersalein")) {
                    text.append(ErpOrders.receipt(s, ErpOrders.afterSale(s, id)));
                } else if (type.startsWith("purchase")) {
                    JSONObject io = ErpBilling.io(s, id);
                    text.append(io.get("io_id")).append(' ').append(io.get("receiver_name_en")).append(' ').append(ErpBilling.slip(io).get("amount")).append('\n');
                } else {
                    JSONObject o = ErpOrders.order(s, id);
                    o.put("is_print", true);
                    text.append(ErpOrders.receipt(s, o));
                }
            }
        } else if (job.getString("pay_id") != null) {
            JSONObject p = s.find("pays", "pay_id", job.get("pay_id"));
            text.append("收款单 ").append(p.get("pay_id")).append(' ').append(p.get("payment")).append(' ').append(p.get("amount")).append('\n');
        } else if (job.getString("skus") != null) {
            for (Object k : job.getJSONArray("skus")) {
                JSONObject sku = ErpGoods.known(s, ((JSONObject) k).getString("sku_id"));
                text.append(sku.get("name")).append(' ').append(sku.get("properties_value")).append(' ').append(sku.get("sale_price")).append(" x").append(((JSONObject) k).get("qty")).append('\n');
            }
        } else {
            statement(s, job.getString("drp_coid"), job.getString("start_date"), job.getString("end_date")).forEach(l -> text.append(l).append('\n'));
        }
        return text.toString();
    }

    /** A client's statement of a period: its orders and returns, then the total (ASCII, as the PDF prints it). */
    private static List<String> statement(ErpServer s, String drpId, String begin, String end) {
        List<String> lines = new ArrayList<>();
        lines.add("Statement of client " + drpId + ", " + begin + " to " + end);
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject o : s.rows("orders", o -> o.getString("drp_co_id").equals(drpId) && !"Cancelled".equals(o.getString("status")) && ErpServer.within(o.getString("order_date"), begin, end))) {
            lines.add("Order " + o.get("o_id") + "  " + o.get("order_date") + "  " + o.get("amount"));
            total = total.add(ErpServer.dec(o.get("amount")));
        }
        for (JSONObject a : s.rows("aftersales", a -> a.getString("drp_co_id").equals(drpId) && !"Cancelled".equals(a.getString("status")) && ErpServer.within(a.getString("as_date"), begin, end))) {
            lines.add("Return " + a.get("as_id") + "  " + a.get("as_date") + "  -" + a.get("amount"));
            total = total.subtract(ErpServer.dec(a.get("amount")));
        }
        lines.add("Total: " + ErpServer.money(total));
        return lines;
    }

    /** A one-page PDF of ASCII lines (Helvetica). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 16 TL");
        lines.forEach(l -> text.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '"));
        text.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
