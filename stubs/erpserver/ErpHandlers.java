// Part of the stand-in ERP server (see ErpServer): log-in, menus, staff and settings; registers the other handler files.
package erpserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

final class ErpHandlers {
    private static final Random RANDOM = new Random();

    private ErpHandlers() {
    }

    static void register(final ErpServer s) {
        // Log in: the SMS code sent to a user's mobile (the code is kept as the text message the user would read).
        s.on("/login.aspx#", c -> {
            if (s.find("users", "mobile", c.query.get("mobile")) == null) {
                throw new ErpServer.Fail("该手机号未注册");
            }
            sendCode(s, c.query.get("mobile"));
            c.message = "验证码已发送";
            return null;
        });
        // The session of the main screen's re-login with the saved account.
        s.on("/app/user/login.aspx#Login", c -> {
            JSONObject user = s.find("users", "login_id", c.arg(0));
            if (user == null || !user.getString("password").equals(c.arg(1))) {
                throw new ErpServer.Fail("账号或密码错误");
            }
            if (Boolean.FALSE.equals(user.get("enabled"))) {
                throw new ErpServer.Fail("账号已停用");
            }
            return session(user);
        });
        // Menu rights: every menu, on where the role asked for has it (role_menus: role id → menu ids), then the user's own open/closed menus.
        s.on("LoadScRoleMenu", c -> {
            JSONArray on = s.data.getJSONObject("role_menus").getJSONArray(c.arg(0));
            if (on == null) {
                throw new ErpServer.Fail("角色不存在：" + c.arg(0));
            }
            JSONArray out = new JSONArray();
            s.table("menus").forEach(m -> out.add(ErpServer.obj("has", on.contains(((JSONObject) m).get("menu_id"))).fluentPutAll((JSONObject) m)));
            return out;
        });
        s.on("SaveRoleMenu", c -> {
            String role = c.json(0).keySet().iterator().next();
            s.data.getJSONObject("role_menus").put(role, c.json(0).getJSONArray(role));
            c.message = "保存成功";
            return null;
        });
        s.on("LoadUserMenu", c -> staff(s, c.arg(0)).getJSONObject("menus"));
        s.on("SaveUserMenu", c -> {
            JSONObject menus = new JSONObject();
            menus.put("open", c.json(0).getJSONArray("open"));
            menus.put("close", c.json(0).getJSONArray("close"));
            staff(s, c.json(0).getString("u_id")).put("menus", menus);
            c.message = "保存成功";
            return null;
        });
        // Staff accounts of the logged-in user's company; roles, stored comma-joined as sent, answered as a JSON array
        // (left out for an account without them).
        s.on("GetUsers", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject u : s.rows("users", u -> u.get("co_id").equals(s.user(c).get("co_id")))) {
                JSONObject row = u.clone();
                row.remove("password");
                row.remove("menus");
                row.put("roles", u.containsKey("roles") ? JSON.toJSONString(u.getString("roles").split(",")) : null);
                out.add(row);
            }
            return out;
        });
        s.on("SaveUser", c -> saveUser(s, c));
        s.on("RemoveScUser", c -> {
            if (String.valueOf(s.user(c).get("u_id")).equals(c.arg(0))) {
                throw new ErpServer.Fail("不能删除当前登录的账号");
            }
            s.remove("users", "u_id", staff(s, c.arg(0)).get("u_id"));
            return null;
        });
        s.on("GetAllowViewCostPrice", c -> String.valueOf(staff(s, c.arg(0)).getBooleanValue("allow_cost_price")));
        s.on("SetAllowViewCostPrice", c -> {
            staff(s, c.json(0).getString("id")).put("allow_cost_price", c.json(0).getBooleanValue("isAllow"));
            return null;
        });
        s.on("/app/user/password.aspx#Confirm", c -> {
            JSONObject user = s.user(c);
            if (!user.getString("password").equals(c.form.get("old_password"))) {
                throw new ErpServer.Fail("原密码错误");
            }
            if (!String.valueOf(c.form.get("new_password1")).equals(c.form.get("new_password2"))) {
                throw new ErpServer.Fail("两次输入的新密码不一致");
            }
            user.put("password", c.form.get("new_password1"));
            user.put("pwd_valid", 1);
            return null;
        });
        // Settings kept in data.settings: each read answers the stored value, each save replaces it.
        s.on("GetAppConfig", c -> s.settings().get("app_config"));
        setting(s, "LoadItemRule", "SaveItemRule", "item_rule");
        setting(s, "LoadPriceRule", "SavePriceRule", "price_rule");
        setting(s, "GetAllowSplitOrder", "SetSplitOrder", "split_order");
        setting(s, "LoadSkuIdRule", "SkuIdRule", "sku_id_rule");
        setting(s, "LoadDrpItemRule", "SaveDrpItemRule", "drp_item_rule");
        setting(s, "SearchPrintTmp", "SavePrintTmp", "print_tmp");
        s.on("GetReviseType", c -> s.settings().getString("revise_type"));
        s.on("SetReviseType", c -> {
            s.settings().put("revise_type", c.arg(0));
            return null;
        });
        s.on("GetPackActivated", c -> String.valueOf(s.settings().getBooleanValue("pack_activated")));

        ErpClients.register(s);
        ErpGoods.register(s);
        ErpOrders.register(s);
        ErpBilling.register(s);
        ErpReports.register(s);
        ErpMisc.register(s);
    }

    /** The login's ReturnValue (sent back as u__): the user id and the role ids ("u_r", comma separated). */
    static String session(JSONObject user) {
        JSONObject value = new JSONObject();
        value.put("u_id", user.get("u_id"));
        value.put("u_r", user.getString("roles"));
        return value.toJSONString();
    }

    /** A read and a save of one settings entry; a save answers the stored value (the split setting reads its JSON from arg 1). */
    private static void setting(ErpServer s, String load, String save, String key) {
        s.on(load, c -> s.settings().get(key));
        s.on(save, c -> {
            JSONObject value = c.json(c.json(0).isEmpty() ? 1 : 0);
            s.settings().getJSONObject(key).putAll(value);
            return s.settings().get(key);
        });
    }

    private static JSONObject staff(ErpServer s, String uId) {
        JSONObject user = s.find("users", "u_id", uId);
        if (user == null) {
            throw new ErpServer.Fail("员工不存在");
        }
        return user;
    }

    /** SaveUser(u_id, UserModel): u_id "0" adds an account to the caller's company, another updates it. */
    private static Object saveUser(ErpServer s, ErpServer.Call c) {
        JSONObject in = c.json(1);
        JSONObject user = "0".equals(c.arg(0)) ? new JSONObject() : staff(s, c.arg(0));
        String loginId = in.getString("login_id") != null ? in.getString("login_id") : in.getString("mobile");
        JSONObject same = s.find("users", "login_id", loginId);
        if (same != null && same != user) {
            throw new ErpServer.Fail("该账号已存在");
        }
        if (user.isEmpty()) {
            user.put("u_id", s.nextId("u_id"));
            user.put("co_id", s.user(c).get("co_id"));
            user.put("co_name", s.user(c).get("co_name"));
            user.put("created", ErpServer.now());
            user.put("password", "");
            user.put("menus", JSON.parseObject("{\"open\":[],\"close\":[]}"));
            s.table("users").add(user);
        }
        user.put("login_id", loginId);
        user.put("name", in.getString("name"));
        user.put("mobile", in.getString("mobile"));
        user.put("enabled", in.getBooleanValue("enabled"));
        user.put("roles", in.getString("roles"));
        if (in.getString("password") != null && !in.getString("password").isEmpty()) {
            user.put("password", in.getString("password"));
        }
        if (in.getString("isAllow") != null) {
            user.put("allow_cost_price", in.getBooleanValue("isAllow"));
        }
        return user.get("u_id");
    }

    /** /mobile/api.aspx?method=user.*: register and reset password, answered as {err_code, err_message, succeed}. */
    static JSONObject account(ErpServer s, ErpServer.Call c) {
        JSONObject res = new JSONObject();
        String loginId = c.form.get("login_id");
        JSONObject user = s.find("users", "login_id", loginId);
        String method = c.query.get("method");
        String error = null;
        if ("user.sendCode".equals(method)) {
            if ("reset".equals(c.form.get("type")) == (user == null)) {
                error = user == null ? "该手机号未注册" : "该手机号已注册";
            } else {
                res.put("succeed", 1);
                sendCode(s, loginId);
            }
        } else if (!String.valueOf(c.form.get("verify_code")).equals(s.data.getJSONObject("sms_codes").getString(loginId))) {
            error = "验证码错误";
        } else if ("user.register".equals(method)) {
            // A new company and its user; bound as a supplier (type bindingSupplier), company coid's supplier of that mobile
            // (else of that name) gets the new company as its supplier_co_id.
            boolean binding = "bindingSupplier".equals(c.form.get("type"));
            if (user != null) {
                error = "该手机号已注册";
            } else if (binding && s.find("companies", "co_id", c.form.get("coid")) == null) {
                error = "绑定的公司不存在";
            } else {
                JSONObject co = ErpServer.obj("co_id", s.nextId("co_id"), "co_name", c.form.get("company_name"));
                s.table("companies").add(co);
                JSONObject sup = binding ? s.find("suppliers", "mobile", loginId) : null;
                if (binding && sup == null) {
                    sup = s.find("suppliers", "name", c.form.get("company_name"));
                }
                if (sup != null) {
                    sup.put("supplier_co_id", String.valueOf(co.get("co_id")));
                }
                user = new JSONObject();
                user.put("u_id", s.nextId("u_id"));
                user.put("login_id", loginId);
                user.put("mobile", loginId);
                user.put("name", c.form.get("user_nick"));
                user.put("password", c.form.get("password"));
                user.put("co_id", co.get("co_id"));
                user.putAll(ErpServer.obj("co_name", co.get("co_name"), "enabled", true, "roles", "11", "allow_cost_price", true, "created", ErpServer.now()));
                user.put("menus", new JSONObject());
                user.put("pwd_valid", 1);
                s.table("users").add(user);
            }
        } else if ("user.resetPwd".equals(method)) {
            if (user == null) {
                error = "该手机号未注册";
            } else {
                user.put("password", c.form.get("password"));
                user.put("pwd_valid", 1);
            }
        }
        res.put("err_code", error == null ? 0 : 1);
        res.put("err_message", error == null ? "" : error);
        return res;
    }

    private static void sendCode(ErpServer s, String mobile) {
        // The code is only stored in sms_codes under that mobile number, as a random six-digit
        // value from 100000 to 999999 that replaces any earlier code for the number; this stub
        // never sends a text message, although the real service delivers the code by SMS.
        s.data.getJSONObject("sms_codes").put(mobile, String.valueOf(100000 + RANDOM.nextInt(900000)));
    }
}
