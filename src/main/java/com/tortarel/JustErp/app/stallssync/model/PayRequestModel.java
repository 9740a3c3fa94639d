package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;
import java.util.List;

public class PayRequestModel implements Serializable {
    public String as_id; //销售单号，更新销售单参数必填
    public String so_id; //销售单号，createdId>0 可为空
    public String order_id; //订单号
    public String copy_orderid;
    public String ioid; // ioid  REQUIRED: true
    public String drp_co_id; //零售商编号
    public String drp_co_name; //零售商名称
    public boolean sentpurchase; //是否补发采购，false/true 
    public String purchaseids; //采购单号 
    public String type;//销售：sale；退货：return
    public String remark;
    public String drp_price;
    public String totalQty; //总数量
    /**
     * Separate from PayInfo.nopay. The two fields are not linked.
     */
    public boolean nopay; //默认false
    public boolean isautosaverule;
    public PayInfo payinfo; //付款信息
    /**
     * Reuses the bill line type, so each entry carries its own billType.
     */
    public List<DrpSkusModel.SkusBean> iteminfo;
    
    public static class PayInfo implements Serializable {
        public boolean nopay; //默认false
        public String payment;// 支付方式名称 
        public String amount; //付款金额 
        public String pamount; // 积分抵现现金;
        public String pay_amount; //积分 
        /**
         * Only the second payment pair defaults to empty strings. The first pair starts as null.
         */
        public String payment2 = "";// 支付方式名称 
        public String pay_amount2 = ""; //付款金额 
    }
}
