/*
 * Holds purchase, return and overall totals for a report, each kept as a string.
 */
package com.tortarel.JustErp.app.stallssync.model;

public class SaleFlowOfPurchaseModel {


    public String qty;
    public String amount;
    public String purchaseamount;
    public String returnamount;
    public String num;
    public String purchaseqty;
    public String returnqty;
    public String purchasenum;
    public String returnnum;
}
