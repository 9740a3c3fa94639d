/*
 * Serializable report query whose defaults ask for page 1 of size 20 with supplier_confirm set to
 * WaitReceive; supplier and date fields start null.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;

public class PurchaseReportRequestModel implements Serializable {
    public String supplier;
    public String supplierName;
    public String supplier_confirm = "WaitReceive"; // WaitReceive全部;Confirmed 已确认 WaitConfirm 待确认;Rejected 	已拒绝;
    public String begin_date;
    public String end_date;
    public int page_index = 1;
    public int page_size = 20;
}
