/*
 * Caches TblSku rows in the local database through the xUtils DbManager from DbHelper.getDb().
 * Lookups and deletes compare un_sku_id with the upper-cased sku id, while set stores the row as
 * given, so a row is found only if its un_sku_id is stored in upper case. Database errors are
 * logged and swallowed: getSkuInfo then returns null and getAll an empty list.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.TblSku;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * sku缓存
 */
public class SkuCache {
    private Context context;

    public SkuCache(Context ctx) {
        context = ctx;
    }

    public TblSku getSkuInfo(String skuId) {
        TblSku sku = null;
        try {
            // skuId must not be null: toUpperCase would throw a NullPointerException, which the
            // DbException catch does not handle, so it reaches the caller.
            sku = DbHelper.getDb().selector(TblSku.class).where("un_sku_id", "=", skuId.toUpperCase()).findFirst();
        } catch (DbException e) {
            DebugLog.e(e.toString());
        }
        return sku;
    }

    public void set(TblSku sku) {
        try {
            // This method catches any Exception, unlike the DbException-only catches in the other
            // methods.
            DbHelper.getDb().saveOrUpdate(sku);
        } catch (Exception e) {
            DebugLog.e(e.toString());
        }
    }

    public void remove(String skuId) {
        try {
            // A null skuId throws to the caller here as well.
            DbHelper.getDb().delete(TblSku.class, WhereBuilder.b("un_sku_id", "=", skuId.toUpperCase()));
        } catch (DbException e) {
            DebugLog.e(e.toString());
        }
    }

    public void removeAll() {
        try {
            DbHelper.getDb().delete(TblSku.class);
        } catch (DbException e) {
            DebugLog.e(e.toString());
        }
    }

    public List<TblSku> getAll() {
        List<TblSku> list = new ArrayList<>();

        try {
            // On a DbException the empty list created above is returned.
            list = DbHelper.getDb().selector(TblSku.class).findAll();
        } catch (DbException e) {
            DebugLog.i(e.toString());
        }

        return list;
    }
}
