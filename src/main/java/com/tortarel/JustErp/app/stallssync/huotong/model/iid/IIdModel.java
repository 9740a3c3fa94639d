/*
 * Base item data for GoodsModel; every field starts as an empty string.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model.iid;

public class IIdModel {
    public String i_id = "";
    public String name = "";
    public String pic = "";
    public String sale_price = "";
    public String cost_price = "";
}
