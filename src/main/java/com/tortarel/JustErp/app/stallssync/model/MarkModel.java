/*
 * Per-SKU remark with short and real quantities, all held as strings.
 */
package com.tortarel.JustErp.app.stallssync.model;

public class MarkModel {
    public String SkuId;
    public String Remark;
    public String ShortQty;
    public String RealQty;
}
