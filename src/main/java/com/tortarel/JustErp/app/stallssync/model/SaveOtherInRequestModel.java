/*
 * Holds a save request for an other-inbound order, made of one Param1 header and a list of Param2
 * lines.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.util.ArrayList;

public class SaveOtherInRequestModel {
    public Param1 param1;
    /**
     * Starts null, so the caller must create the list before adding lines.
     */
    public ArrayList<Param2> param2s;

    public static class Param1 {
        public String io_id;
        public String warehouse;
        public String wh_id;
        public String link_warehouse;//调入仓库
        public String link_wh_id;//调入仓库
        public String shop_id;//指定业务员id
        public String seller;//指定业务员
        public String seller_id;//指定业务员id
        public String status;
        public String shop_name;

    }

    public static class Param2 {
        public String sku_id;
        public String qty;
        public String ioi_id;
        public String r_qty;
        public String cost_price;
        public String sale_price;
        public boolean isdelete;
        /**
         * Each new line defaults to 1, which the field's own note reads as yes, with 0 meaning no.
         */
        public int qty_type = 1;  //0代表否,1代表是
    }
}
