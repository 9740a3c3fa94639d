/*
 * An xUtils database entity for the table "cookiedomain", holding one string value per row under
 * an integer key.
 */
package com.tortarel.JustErp.lib.logic.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "cookiedomain")
public class CookieDomain {
    /**
     * gid is generated by the database on insert, so a new unsaved object holds 0.
     */
    @Column(name = "gid", isId = true, autoGen = true, property = "NOT NULL")
    private int gid;
    @Column(name = "value")
    private String value;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "CookieDomain{" +
                "gid=" + gid +
                ", value='" + value + '\'' +
                '}';
    }
}
