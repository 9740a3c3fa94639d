/*
 * Flat request body for saving one supplier record; every field, including enabled, is a string
 * and starts null.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model;

public class SupplierSavaRequestBean {
    public String supplier_id;
    public String supplier_code;
    public String name;
    public String mobile;
    public String phone;
    public String address;
    public String mnemonic;
    public String enabled;
    public String contacts;
    public String remark;
    public String remark2;
    public String remark3;
}
