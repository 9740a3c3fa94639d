package com.tortarel.JustErp.app.stallssync.model;

import java.util.ArrayList;

/**
 * Return list row with its SKU lines; qty starts at 0 and the selection flags isChoice and
 * isDeleteChecked start false, while items starts null rather than empty.
 */
public class ReturnListItemModel {
    public String o_id; //订单号
    public String as_id; //返回单号
    public String drp_co_name; //零售商名称
    public String status;
    public String status_text;
    public String amount; //金额
    public String order_date; //订单日期
    public String as_date;
    public int qty = 0;
    public boolean is_print;
    public boolean is_split;
    public ArrayList<ItemSkuModel> items;
    public boolean isChoice = false;
    public boolean isDeleteChecked = false;
}
