/*
 * Serializable purchase order whose lines are SkuCheckModel items. status, sub_type, remark,
 * labels, order_date and the two delivering fields start as empty strings and is_print as false,
 * while ids, qty, amount and the supplier fields start null.
 */
package com.tortarel.JustErp.app.stallssync.model;

import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;

import java.io.Serializable;
import java.util.List;

public class POrderModel implements Serializable {
    public String po_id;
    public String co_id;

    public List<SkuCheckModel> items;
    public String status = "";
    public String o_id;
    public String qty;
    public String so_id;
    public String sub_type = "";
    public String remark = "";
    public String seller;
    public String seller_id;
    public String po_date;
    public String amount;
    public String labels = "";
    public boolean is_print = false;
    public String order_date = "";
    public String delivering_name = "";
    public String delivering_id = "";
    public String drp_co_id; //供应商
    public String drp_co_name; //供应商
    public String l_id;//物流编码
    public String u_id;
    public String u_name;
}
