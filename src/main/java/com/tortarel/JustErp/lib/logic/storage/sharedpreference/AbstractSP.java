/*
 * Wraps one private SharedPreferences file and offers string and boolean get, put and remove by
 * key, while subclasses may use the protected sharedPreferences field directly. The public
 * constants are key names shared with callers. Each write made through these helpers commits at
 * once, on the calling thread.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class AbstractSP {

    public static final String KEY_PAYTYPE = "payType";
    public static String KEY_ECHO_SNS = "key_echo_sns";
    public static final String KEY_STALL_PRINT = "key_stall_print";
    public static final String KEY_STALL_PRINT_COUNT = "key_stall_print_count";
    public static final String KEY_STALL_MENU = "key_stall_menu";
    public static final String KEY_STALL_NOPRINT_JIANMA = "key_stall_print_jianma";//摊位集合销售扫码生成出库单不打印小票
    public static final String KEY_LOCK_MOVE_BOX = "moveBoxLock";
    public static final String PRINTER_NAME = "printer_name";
    public static final String KEY_PURCHASE_SEARCH_MODEL = "purchaseSearchModle";
    public static final String KEY_BILLING_DEFAULT = "key_billing_default";
    public static final String KEY_PFKD_PRODUCTS_INDEX = "key_pfkd_products_index";
    public static final String KEY_SCAN_EMS = "scanEms" ;
    public static String KEY_END_SOUND_INDEX = "key_end_sound_index";
    public static String KEY_SEED_END_SOUND_INDEX = "key_seed_end_sound_index";
    public static String KEY_SEED_NUM_SOUND_INDEX = "key_seed_num_sound_index";
    public static String KEY_END_SYSTEM_SOUND_INDEX = "key_end_system_sound_index";
    public static final String MIN_MODIFIED = "min_modified";//选择登录的仓库
    /**
     * Every instance, subclasses included, opens the same file name, so they all read and write
     * one shared store.
     */
    private String JUST_SYSTEM_CONFIG = "JUST_SYSTEM_CONFIG";
    protected Context context;
    protected SharedPreferences sharedPreferences;

    public AbstractSP(Context context) {
        // The application context is kept because it outlives the context the caller passes in.
        this.context = context.getApplicationContext();
        sharedPreferences = context.getSharedPreferences(JUST_SYSTEM_CONFIG, Context.MODE_PRIVATE);
    }


    /**
     * 添加Key与Value
     *
     * @param key
     * @param value
     */
    public void addJustSetting(String key, String value) {
        SharedPreferences.Editor mEditor = sharedPreferences.edit();

        mEditor.putString(key, value);
        // commit() writes synchronously, and its boolean result is ignored.
        mEditor.commit();
    }

    /**
     * 获取Key对应的Value
     *
     * @param key
     */
    public String getJustSetting(String key) {
        // A missing key gives "" rather than null, which lets callers such as JustSP call equals
        // on the result without a null check.
        String lang = sharedPreferences.getString(key, "");

        return lang;
    }

    public String getJustSetting(String key, String defValue) {
        String lang = sharedPreferences.getString(key, defValue);

        return lang;
    }

    public boolean getJustSettingBoolean(String key, boolean b) {
        // If the key holds a non-boolean value, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return sharedPreferences.getBoolean(key, b);
    }

    /**
     * 添加Key与Value
     *
     * @param key
     * @param value
     */
    public void addJustSettingBoolean(String key, boolean value) {

        SharedPreferences.Editor mEditor = sharedPreferences.edit();

        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    /**
     * 移除某个Key值已经对应的值
     *
     * @param key
     */
    public void removeJustSetting(String key) {
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        // Removing a key that is absent still commits and changes nothing.
        mEditor.remove(key);
        mEditor.commit();
    }
}
