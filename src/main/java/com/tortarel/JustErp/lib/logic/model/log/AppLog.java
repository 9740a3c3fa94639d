package com.tortarel.JustErp.lib.logic.model.log;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A stored log record waiting for upload: its kind (AsyncLogUtil.LogType) and the record as JSON.
 */
@Table(name = "app_log")
public class AppLog {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "type")
    private int type;
    @Column(name = "data")
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
