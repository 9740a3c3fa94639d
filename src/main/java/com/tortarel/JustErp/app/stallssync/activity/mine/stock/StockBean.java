/*
 * Plain data holder for one stock row: SKU identity, name and picture plus quantity and order
 * fields, all held as Strings.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

public class StockBean {

    public String sku_iid;
    public String sku_name;
    public String sku_pic;
    public String Qty;
    public String MinQty;
    public String PurchaseQty;
    public String SkuId;
    public String Pv;
    public String OrderLock;
    public String Orderable;
}
