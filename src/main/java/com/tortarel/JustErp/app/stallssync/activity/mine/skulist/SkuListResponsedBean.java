/*
 * Holds one row of a SKU list reply: item-level fields plus an items list of per-SKU pictures, as
 * in the sample above.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.skulist;

import java.util.ArrayList;

public class SkuListResponsedBean {

    /**
     * i_id : 155965c2420f
     * name : PS默认模板
     * pic :
     * pic_big :
     * sale_price : 0.0000
     * sku_id : 155965c2420f
     * sku_qty : 0
     * enabled_name :
     * properties_value :
     * bin :
     * items : [{"sku_id":"10103","pic":"","pic_big":""}]
     **/

    public String i_id;
    public String name;
    public String pic;
    public String pic_big;
    public String sale_price;
    public String sku_id;
    public int sku_qty;
    public String enabled_name;
    public String properties_value;
    public String bin;
    public ArrayList<ItemModel> items;

    /**
     * Non-static inner class, so each ItemModel needs an enclosing SkuListResponsedBean instance
     * when created.
     */
    public class ItemModel {
        public String sku_id;
        public String pic;
        public String pic_big;

    }
}
