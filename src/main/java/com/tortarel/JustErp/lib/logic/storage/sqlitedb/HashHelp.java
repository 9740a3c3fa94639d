/*
 * Stores string values by key in the Hash table through the xUtils DbManager from
 * DbHelper.getDb(). Every database error is logged through DebugLog and swallowed, so get returns
 * an empty string for both a missing key and a failed query, and getAll returns an empty list on
 * failure. set passes a fresh Hash carrying only key and val to saveOrUpdate.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.Hash;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;

public class HashHelp {
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 */
	public HashHelp(Context ctx) {
		context = ctx;
	}

	/**
	 * 获取
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		String result = "";
		try {

			// findFirst returns one row, so if several rows share a key only one of their values
			// is seen.
			Hash vo = DbHelper.getDb().selector(Hash.class).where("key", "=", key)
					.findFirst();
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
	public void set(String key, String val) {
		Hash vo = new Hash();
		vo.setKey(key);
		vo.setVal(val);

		try {

			DbHelper.getDb().saveOrUpdate(vo);
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
	}

	/**
	 * 移除
	 * 
	 * @param key
	 */
	public void remove(String key) {
		try {
			DbHelper.getDb().delete(Hash.class, WhereBuilder.b("key", "=", key));
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
	}

	/**
	 * 清空
	 */
	public void removeAll() {
		try {
			// Without a condition the delete removes every Hash row.
			DbHelper.getDb().delete(Hash.class);
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
	}

	/**
	 * 获取全部
	 * 
	 * @return
	 */
	public List<Hash> getAll() {
		List<Hash> list = new ArrayList<Hash>();

		try {
			// On failure the empty list created above is returned, and the error is logged at info
			// level rather than error level.
			list = DbHelper.getDb().findAll(Hash.class);
		} catch (Exception e) {
			DebugLog.i(e.toString());
		}

		return list;
	}
}
