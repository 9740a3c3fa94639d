/*
 * Serializable SKU record in which every text field, prices and quantities included, starts as an
 * empty string, so numeric use must parse text that may be empty.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model.sku;

import java.io.Serializable;

public class SkuModel implements Serializable {
    public String i_id = "";
    public String oi_id = "";
    public String sku_id = "";
    public String name = "";// 商品名称
    public String properties_value = "";
    public String color = "";
    public String size = "";
    public String pic = "";// 商品图片链接
    public String sale_price = "";
    public String cost_price = "";
    public String drp_price = "";
    public String price = "";
    public String stock_qty = "";  // 库存
    public String stock_availableqty = ""; // 可售
    public String order_lock = "" ;  // 未发数
    public String qty = "";// 商品数量
    public String supplier_name = "";
    public String supplier_i_id = "";
    public String base_price = "";
    /**
     * Starts true and becomes false only when set explicitly.
     */
    public boolean hasSize = true;
}
