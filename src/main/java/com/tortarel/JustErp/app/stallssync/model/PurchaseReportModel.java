/*
 * Purchase report row with string figures; sub_type is an untyped Object, so its runtime type must
 * be checked before use.
 */
package com.tortarel.JustErp.app.stallssync.model;

public class PurchaseReportModel {
    public String po_id;
    public String co_id;
    public Object sub_type;
    public String seller;
    public String po_date;
    public String amount;
    public String created;
    public String qty;
    public String sale_amount;
    public String sale_qty;
    public String seller_id;
}
