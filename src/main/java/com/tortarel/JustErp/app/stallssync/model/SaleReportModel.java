/*
 * Holds the totals of a shop and salesperson statistics report, with one SaleFlowModel per row in
 * datas.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.util.List;

/**
 * 店铺与业务员统计报表返回
 */
public class SaleReportModel {
    /**
     * The sale, refund and profit totals default to empty strings, while the purchase, cash,
     * credit and return totals stay null until set.
     */
    public String num = "";
    public String amount = "";
    public String qty = "";
    public String salenum = "";
    public String saleamount = "";//销售金额
    public String saleqty = "";
    public String refundnum = "";
    public String refundamount = ""; // 退货金额
    public String refundqty = "";
    public String profitamount = "";
    public String profitrate = "";
    public String purchasenum;//采购单数
    public String purchaseamount;//采购金额
    public String purchaseqty;//采购数量
    public String cashamount;//现金
    public String creditamount; //欠款
    public String returnamount;//退货金额
    public String returnqty;//退货数量
    public String returnnum;//退货单数
    public List<SaleFlowModel> datas;

}
