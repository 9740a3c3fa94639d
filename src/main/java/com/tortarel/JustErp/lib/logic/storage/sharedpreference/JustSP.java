/*
 * Keeps user session, device and printing settings on top of AbstractSP, each under a fixed key
 * string. Menu visibility comes from MenuModels, which is loaded lazily from JSON stored under
 * MENUMODELS and kept on the instance. A user counts as logged in when a non-empty "login" value
 * is present, and the four user identity fields are written in one commit. clearLastUserCache
 * blanks the warehouse, the printer and every print template key, and resets each print count to
 * "1".
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

import net.wequick.small.Small;

/**
 * 保存和user相关的key
 */
public class JustSP extends AbstractSP {

    public static boolean isExist=false;
    /**
     * In-memory menu list; once it is non-null this instance never reloads it, so later writes to
     * MENUMODELS are not seen here.
     */
    public List<MenuModel> MenuModels;
    public static String MENUMODELS="menuModels";

    public JustSP(Context context) {
        super(context);
    }
    public JustSP() {
        // Uses the Small framework's global context, so Small must be set up before this
        // constructor runs.
        super(Small.getContext());
    }

    /**
     * Returns the matching entry's has flag and otherwise true, including when nothing is stored;
     * for example with [{name:"A",has:false}], isShow("A") is false and isShow("B") is true.
     */
    public boolean isShow(String menu)
    {
        if(MenuModels!=null)
        {
            for(MenuModel menuModel:MenuModels)
            {
                if(menuModel.name.equals(menu))
                {
                    return menuModel.has;
                }
            }
            return true;

        }
        else {
            String modelsStr = getJustSetting(MENUMODELS);
            if (!StringUtil.isEmpty(modelsStr)) {
                // The parsed list is cached in MenuModels so later calls skip the JSON parse.
                MenuModels = JSON.parseArray(modelsStr, MenuModel.class);
                if (MenuModels != null) {
                    for(MenuModel menuModel:MenuModels)
                    {
                        if(menuModel.name.equals(menu))
                        {
                            return menuModel.has;
                        }
                    }
                    return true;
                }
            }
        }
        return true;
    }

    public boolean isLogin() {
        String result=getJustSetting("login");
        // Any non-empty stored value counts as logged in; updateLoginFlag writes one and loginOut
        // removes it.
        return !StringUtil.isEmpty(result);
    }

    public static boolean isEmpty(String s) {
        // The literal text "null" also counts as empty.
        if (s == null || s.length() == 0 || s.equals("null")) {
            return true;
        }
        String trimmed = s.trim();
        // After trim the loop still catches whitespace that trim keeps; for example a string made
        // only of U+2003 em spaces passes trim but is found empty here.
        for (int i = 0, len = trimmed.length(); i < len; ++i) {
            if (!Character.isWhitespace(trimmed.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    /**
     * 登录回转
     */
    public void updateLoginFlag() {
        addJustSetting("login","login");
    }

    /**
     * 保存是否为测试环境
     */
    public void updateIsTest(boolean isTest) {
        sharedPreferences.edit().putBoolean("isTest", isTest).commit();
    }

    /**
     * 是否为测试环境
     */
    public boolean getIsTest() {
        return sharedPreferences.getBoolean("isTest", false);
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        removeJustSetting("ReturnValue");
        // Only the login flag and ReturnValue are removed, so the stored user name and ids remain
        // after logging out.
        sharedPreferences.edit().remove("login").commit();
    }

    /**
     * 登录回调，保存用户相关信息
     *
     * @param ulid
     * @param uid
     * @param uconame
     * @param uname
     */
    public void updateUserInfo(String ulid, String uid, String uconame, String uname) {
        Log.i("justerp", String.format("updateUserInfo ulid=%s,uid=%s,uconame=%s,uname=%s",
                ulid, uid, uconame, uname));
        // All four values go into one editor, so a single commit stores them together.
        sharedPreferences.edit().putString("ulid", ulid).putString("uid", uid).putString("uconame",
                uconame).putString("uname", uname).commit();
    }

    public String getUserName() {
        return sharedPreferences.getString("uname", "");
    }

    public String getMsgLastTime() {
        // This default is returned until setMsgLastTime stores a value.
        return sharedPreferences.getString("msglasttime", "2019-01-01 00:00:00.999");
    }

    public void setMsgLastTime(String time) {
        sharedPreferences.edit().putString("msglasttime", time).commit();
    }

    public String getUserCoName() {
        return sharedPreferences.getString("uconame", "");
    }

    public String getUserLid() {
        return sharedPreferences.getString("ulid", "");
    }

    public String getUserID() {
        return sharedPreferences.getString("uid", "");
    }

    public String getUserCoID() {
        // "ucoid" is not written by updateUserInfo, so this returns "" unless some other caller
        // stores it.
        return sharedPreferences.getString("ucoid", "");
    }

    public void cleanUser() {
    }

    public boolean isPdaDevice() {
        // On by default: a missing key gives "", which is not "false", so the result is true; only
        // the exact string "false" turns it off.
        return !getJustSetting("isPdaDevice").equals("false");
    }

    //是否是花瞳模式
    public boolean isHuotongMode(){
        String isPdaDevice = getJustSetting("isHuotong");
        // Off by default: only the exact stored string "true" enables it.
        return isPdaDevice != null && isPdaDevice.equals("true");
    }
    public void setSelectDevice(String str) {
        addJustSetting("isPdaDevice", str);
    }

    public boolean isInputType() {
        // Same default-on rule as isPdaDevice: only "false" disables it.
        return !getJustSetting("SYSTEM_isInputType").equals("false");
    }
    public void setInputType(String str) {
        addJustSetting("SYSTEM_isInputType", str);
    }

    public boolean isPrintSetting() {
        // Default off: only the exact string "true" enables it.
        return getJustSetting("SYSTEM_isPrintSetting").equals("true");
    }
    public void setPrintingSetting(String str) {
        addJustSetting("SYSTEM_isPrintSetting", str);
    }

    public void setDeviceSoundType(String str) {
        addJustSetting("DeviceSoundType", str);
    }

    public boolean getDeviceSoundType() {
        return getJustSetting("DeviceSoundType").equals("true");
    }

    public void clearLastUserCache(){
        // Fields are cleared by storing "" rather than removing the key, so getJustSetting returns
        // "" either way.
        addJustSetting(MIN_MODIFIED,"");//仓库
        addJustSetting(PRINTER_NAME,"");//打印机
        clearPrintModel();//清除打印模板
    }

    private void clearPrintModel()
    {
        // 打印模板比较多清空时需要所有订单一起清空
        addJustSetting("printSaleModel", "");//销售出库
        addJustSetting("printSalePeidanModel", "");//销售配单
        addJustSetting("printReturnModel", "");//销售退货
        addJustSetting("printJianmaModel", "");//实时销售
        addJustSetting("printPurchaseInModel", "");//采购入库
        addJustSetting("printPurchaseOutModel", "");//采购退货
        addJustSetting("printPurchaseTrasaction", "");//采购出入库

        addJustSetting("printSaleTrasaction", "");//销售出入库
        addJustSetting("printPick", "");//拣货单
        addJustSetting("printTags", "");//标签打印单
        addJustSetting("getMoney", "");//收款单打印模板
        //清除掉打印模板后重置打印份数

        addJustSetting("ssyncPrintCount", "1");//集合打印份数
        addJustSetting("printSaleModel_count", "1");//销售出库
        addJustSetting("printSalePeidanModel_count", "1");//销售配单
        addJustSetting("printReturnModel_count", "1");//销售退货
        addJustSetting("printJianmaModel_count", "1");//实时销售
        addJustSetting("printPurchaseInModel_count", "1");//采购入库
        addJustSetting("printPurchaseOutModel_count", "1");//采购退货
        addJustSetting("printPurchaseTrasaction_count", "1");//采购出入库
        addJustSetting("printSaleTrasaction_count", "1");//销售出入库
        addJustSetting("printPick_count", "1");//拣货单
        addJustSetting("printTags_count", "1");//标签打印单
        addJustSetting("getMoney_count", "1");//收款单打印模板
    }
}
