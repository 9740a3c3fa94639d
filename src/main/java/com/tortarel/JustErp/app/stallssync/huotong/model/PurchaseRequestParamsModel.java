/*
 * Serializable purchase query filter; the io date range and the Confirmed status get defaults at
 * construction, so callers set only what differs.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.io.Serializable;

public class PurchaseRequestParamsModel implements Serializable {
    public String receiver_name_en;
    public String begin_io_date = DateUtil.getNextDay(DateUtil.YMD, -6);
    public String end_io_date = DateUtil.getNextDay(DateUtil.YMD, 0);
    public String i_id;
    public String sku_id;
    public String io_id;
    public String status = "Confirmed";
}
