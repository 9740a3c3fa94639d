/*
 * Singleton enum that writes, pages through and prunes AppLog rows through the xUtils DbManager
 * from DbHelper.getDb(). Init keeps the first Context it receives and stores a start time in the
 * JustSP setting applog; on a later startup it wipes the whole AppLog table once that time is more
 * than three days old or the table holds over 3000 rows, then restarts the clock. The other
 * methods report failure by returning false, 0 or an empty list instead of throwing.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;

import org.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public enum LogDb {
	INSTANCE;
	private Context mContext;


	public boolean Init(Context context) {
		try {
			// Only the first call does the pruning below; any later call returns true at once,
			// whatever Context it passes.
			if (mContext == null) {
				mContext = context;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		try {
			JustSP justmDb = new JustSP(context);

			String start = justmDb.getJustSetting("applog");

			if (StringUtil.isEmpty(start)) {
				justmDb.addJustSetting("applog", System.currentTimeMillis() + "");
			} else {
				// A stored value that does not parse throws here and is caught below, so Init
				// still returns true and nothing is pruned. The limit is 3 * 24 * 60 * 60 * 1000 =
				// 259,200,000 ms, which fits in an int.
				Long startlong = Long.parseLong(start);

				// 超过三天或超过3000条时清空日志
				if (System.currentTimeMillis() - startlong > 3 * 24 * 60 * 60 * 1000 || DbHelper.getDb().selector(AppLog.class).count() > 3000) {
					// The new start time is written before the delete, so the next three-day
					// window begins now even if the delete fails.
					justmDb.addJustSetting("applog", System.currentTimeMillis() + "");
					DbHelper.getDb().delete(AppLog.class);
				}
			}


		} catch (Exception e) {

		}
		return true;
	}

	public boolean insertLog(AppLog alog) {
		boolean ok;
		try {
			//替换操作
			DbHelper.getDb().saveOrUpdate(alog);
			ok = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			ok = false;
		}
		return ok;
	}

	public boolean deleteLog(int id) {
		boolean ok;
		try {
			DbHelper.getDb().delete(AppLog.class, WhereBuilder.b("id", "=", id));
			ok = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			ok = false;
		}
		return ok;
	}

	public List<AppLog> findLog(int startId, int pageSize) {
		List<AppLog> list;
		try {
			// Returns rows with id above startId, highest id first, at most pageSize of them; e.g.
			// startId 0 and pageSize 50 give the 50 highest ids.
			list = DbHelper.getDb().selector(AppLog.class).where("id", ">", startId).orderBy("id", false).limit(pageSize).findAll();
		} catch (Exception ex) {
			ex.printStackTrace();
			list = new ArrayList<AppLog>();
		}
		return list;
	}

	public long getCount(int startId) {
		long count;
		try {
			count = DbHelper.getDb().selector(AppLog.class).where("id", ">", startId).count();
		} catch (Exception ex) {
			ex.printStackTrace();
			count = 0;
		}

		return count;
	}

	public long getDelCount(int endId) {
		long count;
		try {
			// Counts ids up to and including endId, the complement of getCount(endId).
			count = DbHelper.getDb().selector(AppLog.class).where("id", "<=", endId).count();
		} catch (Exception ex) {
			ex.printStackTrace();
			count = 0;
		}

		return count;
	}

}
