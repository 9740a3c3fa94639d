package com.tortarel.JustErp.lib.logic.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Row of the local key/value table behind AppConfig.map (HashHelp). The key is the primary key, so
 * saveOrUpdate replaces the value of an existing key.
 */
@Table(name = "hash")
public class Hash {
    @Column(name = "key", isId = true, autoGen = false)
    private String key;
    @Column(name = "val")
    private String val;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
