/*
 * SKU line whose price, quantity, return quantity and amount are all strings; i_id and
 * properties_value start empty rather than null.
 */
package com.tortarel.JustErp.app.stallssync.model;

public class ItemSkuModel {
    public String pic;

    public String i_id = ""; //商品i_id
    public String properties_value = "";
    public String name;
    public String u_i_id;

    public String price;
    public String qty;//数量
    public String r_qty;//退货数量
    public String amount;

    public String sku_id;
    public String type;
}
