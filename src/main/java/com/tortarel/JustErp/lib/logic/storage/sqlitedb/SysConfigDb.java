/*
 * Holds string settings by key in the Sys table through the xUtils DbManager from
 * DbHelper.getDb(), with named accessors for the msgUpTime and testIP keys. getVal returns an
 * empty string for a missing key or a failed query, and setVal hands a fresh Sys carrying only key
 * and val to saveOrUpdate. Errors are logged through DebugLog and never thrown.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.Sys;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;

//系统配置表
public class SysConfigDb {
    private Context context;
    private String msgUpTime = "1999-09-09 09:09:09.999";

    /**
     * 构造函数
     *
     * @param ctx
     */
    public SysConfigDb(Context ctx) {
        context = ctx;
    }

    /**
     * 获取
     *
     * @param key
     * @return
     */
    public String getVal(String key) {
        String result = "";
        try {

            Sys vo = DbHelper.getDb().selector(Sys.class).where("key", "=", key).findFirst();
            if (vo != null) {
                result = vo.getVal();
            }
        } catch (Exception e) {
            DebugLog.e(e.toString());
        }
        return result;
    }

    /**
     * 设置
     *
     * @param key
     * @param val
     */
    public void setVal(String key, String val) {
        Sys vo = new Sys();
        vo.setKey(key);
        vo.setVal(val);

        try {

            DbHelper.getDb().saveOrUpdate(vo);
        } catch (Exception e) {
            DebugLog.e(e.toString());
        }
    }

    //获取消息更新的最后时间
    public String getMsgUpTime() {
        // Reads the stored row only; an empty string means no time has been saved yet.
        return getVal("msgUpTime");

    }

    //设置消息更新的最后时间
    public void setMsgUpTime(String time) {
        setVal("msgUpTime", time);
    }

    //获取设置测试IP
    public String getTestIP() {
        // Lower-cases on read only; setTestIP stores the value exactly as given.
        return getVal("testIP").toLowerCase();
    }

    //设置测试IP
    public void setTestIP(String IP) {
        setVal("testIP", IP);
    }

}
