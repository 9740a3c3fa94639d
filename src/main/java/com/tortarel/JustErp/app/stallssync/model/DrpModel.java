package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;

/**
 * A picked customer (distributor) or supplier: value is its id, text its name, flag its debt
 * (shown as 欠款 when above 0).
 */
public class DrpModel implements Serializable {
    public String value;
    public String text;
    public String flag;

    /**
     * For fastjson, which parses pickers' results into this class.
     */
    public DrpModel() {
    }

    public DrpModel(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public DrpModel(String value, String text, String flag) {
        this.value = value;
        this.text = text;
        this.flag = flag;
    }
}
