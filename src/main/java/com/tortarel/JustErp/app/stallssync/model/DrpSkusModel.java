/*
 * Serializable sale or return bill: header fields that identify the bill and its parties, plus a
 * list of SkusBean lines, each with ids, quantities and several price strings. getDefault builds a
 * new bill with an empty line list, source "supplier", and type text derived from the BillType it
 * is given.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DrpSkusModel implements Serializable {

    public String as_id;
    public String ioid;
    public String u_id;
    public String u_name;
    public String drp_co_id;
    public String drp_co_name;
    public String drp_id;
    public String drp_name;
    public String so_id;
    public String order_id;
    public String type = "";//销售：sale；退货：return
    public String from = "";//来源 [P:采购；supplier:销售；dis:分销；empty:其它]
    public String purchaseids; //采购单号
    public String remark = "";
    public ArrayList<SkusBean> skus;
    
    /**
     * Static nested class that is itself Serializable, so a bill holding these lines can be
     * serialized with them.
     */
    public static class SkusBean implements Serializable {
        public String i_id;//店铺款式编码
        public String sku_id;//店铺sku id
        public String pic;
        public String name;//商品名称
        public String properties_value;//店铺属性前可能带有i_id
        public String oi_id;
        public String qty;
        public String sale_price;//价格 手工填写
        public String base_price;// 吊牌价
        public String cost_price;
        public String drp_i_id;
        public String drp_sku_id;
        public String drp_price;
        public String purchase_qty;//采购单数量
        public String checked_qty;//验货调增数量
        public String bin;
        public String price;
        public String initQty;//原始数量
        public String updateQty;//修改后数量
        public String tempPrice;//临时价格
        public boolean isSelected = false; //判断选中
        public boolean isFromOrder = false;//是否来自前台订单列表
        public BillType billType = BillType.SALE;// 销售sale 退货return 区分计算方法
        public String exists = "true";//标记商品是否存在，不存在只能查看不能修改
    }

    /**
     * Maps the enum to the type text: SALE gives "sale", and any other value, including RETURN or
     * null, gives "return".
     */
    public static DrpSkusModel getDefault(BillType billType) {
        DrpSkusModel drpSkusModel = new DrpSkusModel();
        // Starts with an empty list so lines can be added without a null check; every other header
        // field keeps its initializer.
        drpSkusModel.skus = new ArrayList<>();
        drpSkusModel.from = "supplier";
        drpSkusModel.type = billType == BillType.SALE ? "sale" : "return";
        return drpSkusModel;
    }
}
