/*
 * Serializable out-of-stock line per SKU with integer quantities; toString returns only
 * supplier_name, which is null unless set since it has no initializer.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;

public class OutOfStockOrderModel implements Serializable {
    public boolean checked;
    public String i_id;
    public String sku_id;
    public String properties_value;
    public String supplier_name;
    public int qty;
    public int short_qty;
    public int qty1;//供货数
    public int qty2;// -：负库存
    public int r_qty;

    @Override
    public String toString() {
        return supplier_name;
    }
}
