/*
 * Holds one stock record as received, with every quantity kept as a string. The list adapter
 * formats the general figures and prints the warehouse figures raw. Serializable lets a record
 * travel in an Intent or Bundle.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import java.io.Serializable;

public class StockResultModel implements Serializable {
    public String i_id;
    public String sku_id;
    public String name;
    public String properties_value;
    public String qty;
    public String order_able_setting;//一可用数
    public String order_able;
    public String purchase_qty;//采购在途
    public String order_lock;//订单占有
    public String pick_lock;
    public String amount;//库存金额
    public String min_qty;//安全下限（安全库存）
    public int rn;
    public String pic;

    public String return_qty;//销退仓库存
    public String in_qty;//进货仓库存
    public String defective_qty;//次品库存
    public String max_qty;//备货库存
    public String virtual_qty;
}
