/*
 * Row model for a pick log list whose natural order is the plain String order of its s2 text.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

/**
 * 页面列表Model
 */

public class PickLogModel implements Comparable<PickLogModel> {
    public String name;
    public String sku_id;
    public String properties_value;
    //s1 用于排序或查找  s2用于搜索
    public String s1;
    public String s2;
    public String type;
    public String pack_id;
    public String bin;
    public String qty;
    public String id1;
    public String id2;
    public String i_id;
    public String owner_co_id;
    public String creator_name;
    public String created;
    public String remark;

    public int hj;//校验合计等于前边三项的和，本地校验用
    public int flag = 0;//修改后数值修改标志

    public PickLogModel() {

    }

    @Override
    public String toString() {
        // The label reads SkuLocationModel and prints s2 under the key name, so log lines show
        // those rather than this class's name or name field.
        return "SkuLocationModel{" +
                "name='" + s2 + '\'' +
                ", bin='" + bin + '\'' +
                ", qty='" + qty + '\'' +
                '}';
    }

    @Override
    public int compareTo(PickLogModel o) {
        // Reduces the String comparison of s2 to -1, 0 or 1, e.g. "A1" against "B2" gives -1; it
        // is lexicographic, so "10" sorts before "9", and a null s2 on either side throws
        // NullPointerException.
        return s2.compareTo(o.s2) > 0 ? 1 : (s2.compareTo(o.s2) < 0 ? -1 : 0);
    }
}
