/*
 * Serializable purchase order with SkuItemModel lines. Header ids, qty and amount are strings, and
 * sub_type, status, remark, receiver_name_en and io_id start empty instead of null.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;
import java.util.List;

public class PurchaseOrderModel implements Serializable {
    public String po_id;
    public String co_id;
    public String o_id;
    public String so_id;
    public List<SkuItemModel> items;
    public String qty;
    public String seller;
    public String seller_id;
    public String po_date;
    public String amount;
    public String sub_type = ""; // 仓库信息
    public String status = "";
    public String remark = ""; // 采购交货单备注
    public String receiver_name_en = ""; // 采购交货单物流单号
    public String io_id = ""; // 采购交货单代码
    public String drp_co_id; //供应商
    public String drp_co_name; //供应商
    public String u_id;
    public String u_name;
}
