package com.tortarel.JustErp.lib.logic.config;

import android.content.Intent;

import java.util.HashMap;

/**
 * Process-wide configuration: the key/value map (mirrored in the local Hash table) and the flags
 * that screens pass to each other.
 */
public class AppConfig {
    public static HashMap<String, Object> map = new HashMap<>();
    /**
     * True once the Hash table has been copied into map.
     */
    public static boolean DB2Map = false;

    /**
     * 1 normal; 2 asks MainActivity to exit to a new login.
     */
    public static int AT_MAIN_MSG = 1;
    /**
     * 89101 nothing pending; 89102 close the page; 89103 close all; 89104 close and open FINISH_OPEN_URL.
     */
    public static int FINISH_NOW = 89101;
    public static String FINISH_OPEN_URL = "";
    public static Intent data;

    public static boolean SHOW_DEBUG = false;
    public static boolean VOICE_TYPE = false;
    public static String Ver = "";
    public static int wms_POST_DELAY_TIME = 4000;

    // Supplier binding read from the Banding_Supplier cookie (CookieUtil) for the register screen.
    public static String r_type = "";
    public static String r_coid = "";
    public static String r_name = "";
    public static String r_phone = "";

    /**
     * Returns "" for a missing key, never null.
     */
    public static String getMapVal(String key) {
        Object val = map.get(key);
        return val == null ? "" : val.toString();
    }

    public static void setMapVal(String key, String val) {
        map.put(key, val);
    }
}
