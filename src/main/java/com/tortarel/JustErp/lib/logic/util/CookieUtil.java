/*
 * Moves cookie data between strings, storage and HTTP clients. get rebuilds an Apache CookieStore
 * from the cookie rows saved in the xUtils database. Cookie2SP copies login fields into JustSP
 * when a login cookie is present, and Cookie2Reg parses a JSON cookie value into static AppConfig
 * fields. These parsing methods read name=value pairs through filterValue.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.xutils.ex.DbException;

public class CookieUtil {
    public static CookieStore get(Context context, String url) {
        url = url.toLowerCase().replace("http://","").replace("https://","").split("/")[0];// 域名
        BasicCookieStore cookieStore = new BasicCookieStore();
        try {
            // Every stored row is used regardless of its own domain, and each cookie is reassigned
            // to the requested host. A database error leaves the store empty.
            List<CookieDomain> domains = DbHelper.getDb().findAll(CookieDomain.class);
            if (domains != null) {
                for (CookieDomain cookieDomain : domains) {
                    String[] cookies = cookieDomain.getValue().split(";");
                    for (String c : cookies) {
                        if (c.indexOf("=") >= 0) {
                            String[] cookieValue = c.split("=");
                            // The names domain, expires and path are matched exactly, without
                            // trimming. split("=") keeps only the text up to a second '=', so
                            // "k=a=b" stores the value "a".
                            if(cookieValue.length >= 2 && (!cookieValue[0].equals("domain")) && (!cookieValue[0].equals("expires")) && (!cookieValue[0].equals("path"))) {
                                BasicClientCookie cookie = new BasicClientCookie(cookieValue[0], cookieValue[1]);
                                cookie.setDomain(url);
                                cookieStore.addCookie(cookie);
                            }
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cookieStore;
    }

    public static void Cookie2SP(String cookie, JustSP mSp) {
        // Acts only when u_cid has a non-empty value. The two name fields are URL-decoded before
        // they replace the stored account info.
        if (cookie != null && !cookie.isEmpty()) {
            // 验证是否登录
            String logincookie = filterValue(cookie, "u_cid");
            if (!logincookie.isEmpty()) {
                String u_lid = filterValue(cookie, "u_lid");
                String u_id = filterValue(cookie, "u_id");
                String u_co_name = urlDeocde(filterValue(cookie, "u_co_name"));
                String u_name = urlDeocde(filterValue(cookie, "u_name"));

                // 更新登录标示
                mSp.updateLoginFlag();
                // 更新账户信息
                mSp.updateUserInfo(u_lid, u_id, u_co_name, u_name);
            }
        }
    }

    /**
     * A parse failure is swallowed and leaves AppConfig's previous values. A JSON value that
     * contains ';' or '=' cannot be read back whole, so either nothing is found or the parse
     * fails.
     */
    public static void Cookie2Reg(String cookie) {
        String val = getVal(cookie, "Banding_Supplier");
        if (val != null && !val.isEmpty()) {
            try {
                JSONObject result = JSONObject.parseObject(val);
                AppConfig.r_type = result.getString("type");
                AppConfig.r_coid = result.getString("coid");
                AppConfig.r_name = result.getString("name");
                AppConfig.r_phone = result.getString("phone");
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Returns "" for a null or empty cookie; otherwise it returns whatever filterValue finds.
     */
    public static String getVal(String cookie, String valKey) {
        if (cookie != null && !cookie.isEmpty()) {
            return filterValue(cookie, valKey);
        }
        return "";

    }

    /**
     * The contains check is only a quick rejection on the raw text. The loop then requires an
     * exact trimmed name with exactly one '=' in the pair and returns the first match's trimmed
     * value, so " u_id = 42 ;x=1" with key u_id gives "42".
     */
    private static String filterValue(String cookie, String valKey) {
        String[] cookies = cookie.split(";");
        if (cookies.length != 0) {
            if (!cookie.contains(valKey)) {
                return "";
            }
        } else {
            return "";
        }
        for (String s : cookies) {
            String[] item = s.split("=");
            if (item.length == 2 && item[0].trim().equals(valKey)) {
                return item[1].trim();
            }
        }
        return "";
    }

    /**
     * Decodes %XX escapes as UTF-8 and turns '+' into a space. UTF-8 is always supported, so the
     * catch does not run, but a malformed escape throws IllegalArgumentException to the caller.
     */
    public static String urlDeocde(String value) {
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return value;
    }
}
