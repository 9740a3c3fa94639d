/*
 * Maps one key/value row of the "sys" table for xUtils; key is the primary key and is supplied by
 * the caller.
 */
package com.tortarel.JustErp.lib.logic.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Row of the local system settings table (SysConfigDb), keyed like Hash.
 */
@Table(name = "sys")
public class Sys {
    /**
     * autoGen is false, so the key must be set before the row is saved.
     */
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
