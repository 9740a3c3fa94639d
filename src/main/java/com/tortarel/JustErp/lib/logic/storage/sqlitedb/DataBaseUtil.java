/*
 * Counts and marks messages in the Msg table through the xUtils DbManager returned by
 * DbHelper.getDb(); the constructor takes a Context but keeps nothing.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.utils.DbHelper;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class DataBaseUtil {
	public DataBaseUtil(Context context) {
	}

	public long getMsgCount() {
		try {
			DbManager db = DbHelper.getDb();
			Selector<Msg> selector = db.selector(Msg.class);
			// Unread messages have read = 0; updateMsgCount sets read to 1 on every message with a
			// given gid, which lowers this count.
			selector.where("read", "=", 0);
			return selector.count();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Reached only when the query throws, so a failure reads as zero unread.
		return 0;
	}

	public void updateMsgCount(String gid){
		try {
			DbHelper.getDb().update(Msg.class, WhereBuilder.b("gid", "=", gid), new KeyValue("read", 1));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
