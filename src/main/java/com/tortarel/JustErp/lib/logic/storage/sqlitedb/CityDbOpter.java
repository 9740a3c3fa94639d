/*
 * Reads a region hierarchy from the tbl_area table of a SQLite database obtained through
 * AssetsDatabaseManager, where each row has an id, a name and a parent_id. getList returns one
 * level of that tree as maps with id, name and parentId keys, and getParentId moves one level up,
 * so callers can walk down or back up. Calling close on any instance closes the database for every
 * instance, and the query methods need a new constructor call after that.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityDbOpter {

    /**
     * db and manager are static, so every instance shares one open database. The constructor opens
     * it when none is open.
     */
    private static SQLiteDatabase db;
    private static AssetsDatabaseManager manager = null;

    private static final String TableName = "tbl_area";

    private static final String Col_Id = "id";
    private static final String Col_Name = "name";
    private static final String Col_ParentId = "parent_id";


    /**
     * initManager runs only while manager is null, so only the Context from the first construction
     * is ever passed to it.
     */
    public CityDbOpter(Context context) {

        if (db == null) {
            if (manager == null) {
                AssetsDatabaseManager.initManager(context);
                manager = AssetsDatabaseManager.getManager();
            }

            db = manager.getDatabase("citydb20190304.sqlite");
        }
    }

    public void close() {
        db.close();
        // Clearing db lets the next constructor reopen the database; until then getList and
        // getParentId have no database to query.
        db = null;
    }

    public List<Map<String, String>> getList(String parentId) {
        List<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();

        Cursor cursor = null;
        try {
            // The parent id is bound as a query argument; a parent with no children yields an
            // empty list.
            cursor = db.rawQuery("SELECT * FROM " + TableName + " WHERE " + Col_ParentId + " = ? ", new String[]{parentId});
            while (cursor.moveToNext()) {
                Map<String, String> item = new HashMap<String, String>();
                String id = cursor.getString(cursor.getColumnIndex(Col_Id));
                item.put("id", id);
                String name = cursor.getString(cursor.getColumnIndex(Col_Name));
                item.put("name", name);

                // parentId is taken from the argument, not the row, because every matched row has
                // that parent_id.
                item.put("parentId", parentId);

                arrayList.add(item);
            }
        } catch (Exception ex) {
            // Any failure is only printed, and the rows gathered before it are still returned.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return arrayList;
    }

    public String getParentId(String tId){
        // Stays empty when no row has the given id.
        String id = "";
        Cursor cursor = db.rawQuery("SELECT * FROM " + TableName + " WHERE " + Col_Id + " = ? ", new String[]{tId});
        if (cursor.moveToNext()) {
             id = cursor.getString(cursor.getColumnIndex(Col_ParentId));
        }
        cursor.close();
        return id;
    }

}
