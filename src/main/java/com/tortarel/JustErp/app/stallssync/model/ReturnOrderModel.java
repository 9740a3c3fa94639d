/*
 * Carries one return order, with its header fields kept as strings and its lines held as
 * SkuItemModel entries in items.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.util.ArrayList;

/**
 * 退货单Model
 */
public class ReturnOrderModel {
    public String o_id;
    public String created;
    public String status;
    public String warehouse;
    public String type;
    public String creator_name;
    public String wh_id;
    public String link_wh_id;
    public String wms_co_id;
    public String link_co_id;
    public String link_warehouse;
    public String seller_id;
    public String io_id;
    public String node;
    public String receiver_name_en;
    public String qty;
    public String amount;
    /**
     * Starts null, since nothing here creates the list, so a reader must check it before
     * iterating.
     */
    public ArrayList<SkuItemModel> items;
    public int n;
}
