/*
 * Holds a checked wave's id, status, remark, remaining count and its outbound orders in ios.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import java.util.List;

public class CheckWaveModel {
    public long wave_id;
    public String status;
    public String remark;
    public int left_count;
    public List<CheckoutOrderModel> ios;
}
