/*
 * Plain holder pairing a SKU with a bin, a count n and a company id.
 */
package com.tortarel.JustErp.app.stallssync.model;

public class GoodsBinModel {
    public String i_id;
    public String pic;
    public String sku_id;
    public String properties_value;
    public String bin;
    public int n;
    public String co_id;
}
