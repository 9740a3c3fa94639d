/*
 * Plain data holder for one item line of an outbound order, with its ordered and seeded
 * quantities.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

public class InoutItemModel {
    public long ioi_id;
    public String sku_id;
    public String properties_value;
    public String name;
    public int qty;
    public int seed_qty;
}
