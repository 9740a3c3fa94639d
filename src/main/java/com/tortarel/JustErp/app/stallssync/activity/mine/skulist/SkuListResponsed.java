package com.tortarel.JustErp.app.stallssync.activity.mine.skulist;

public class SkuListResponsed {
        /**
         * enabled_name : 启用
         * name : 纯色特大号浴巾
         * pic :
         * pic_big :
         * properties_value : gf 322
         * sale_price : 22.5000
         * sku_id : gf322
         * sku_qty : 1
         */
        public String enabled_name;
        public String name;
        public String pic;
        public String pic_big;
        public String properties_value;
        /**
         * The price stays a string as received, so "22.5000" keeps its four decimals until parsed.
         */
        public String sale_price;
        public String sku_id;
        public int sku_qty;
}
