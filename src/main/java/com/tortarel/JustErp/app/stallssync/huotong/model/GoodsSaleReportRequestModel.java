/*
 * Filter for a goods sales report request: an i_id, distributor ids, a date range and which date
 * the range applies to.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsSaleReportRequestModel implements Serializable {
    public String i_id;
    public ArrayList<String> drp_co_ids;
    public String drpTextArray;
    /**
     * Both dates are computed once, when the object is constructed, so a long-lived instance keeps
     * the dates of its creation day.
     */
    public String begin_date = DateUtil.getNextDay("yyyy-MM-dd", -7);
    public String end_date = DateUtil.getNextDay("yyyy-MM-dd", -1);
    public String time_type = "send_date";//order_date		按下单日期 send_date		按发货日期 consign_date	按出库日期
}
