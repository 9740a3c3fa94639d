/*
 * Groups totals by supplier, with quantity and amount kept as strings.
 */
package com.tortarel.JustErp.app.stallssync.model;

public class SupplierGroupModel {
    public String supplier_id;
    public String supplier;
    public String qty;//总数量
    public String amount;//总金额
}
