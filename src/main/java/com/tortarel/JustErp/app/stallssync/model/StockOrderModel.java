/*
 * Holds one row of a stock-order list. Every field is a string, so dates and status are compared
 * as text.
 */
package com.tortarel.JustErp.app.stallssync.model;

/**
 * 采购列表 Model
 */

public class StockOrderModel {
    public String o_id;
    public String created;//时间
    public String status;//状态
    public String warehouse;
    public String type;
    public String creator_name;
    public String wh_id;
    public String link_wh_id;
    public String link_warehouse;
    public String io_id;//单号
    public String io_date;//时间
    public String link_co_id;
    public String receiver_name_en;//创建人

}
