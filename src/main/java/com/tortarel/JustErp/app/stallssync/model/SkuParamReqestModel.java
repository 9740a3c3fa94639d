/*
 * Carries one SKU's ids, name, quantities, prices and picture as plain strings, all null until
 * set.
 */
package com.tortarel.JustErp.app.stallssync.model;

/**
 * 店铺sku详情传递参数Model
 * 根据名字相应取值本类用来存储
 */
public class SkuParamReqestModel {


    public String sku_id;
    public String i_id;
    public String name;
    public String purchase_qty;
    public String cost_price;
    public String checked_qty;
    public String price;
    public String sale_price;
    public String pic;
    public String properties_value;

}
