/*
 * Holds the filter and paging values for a return-order list query. A new instance already has
 * status "confirmed", page 1 with 20 rows, and a preset date range.
 */
package com.tortarel.JustErp.app.stallssync.model;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.io.Serializable;

/**
 * 退货单列表请求Model
 */

public class ReturnOrderListRequestModel implements Serializable {
    public String begin_date;
    public String end_date;

    public String drp_id;
    public String as_id;
    public String o_id;
    public String receiver_name;
    public String i_id;
    public String sku_id;
    public String status = "confirmed";
    public String creator;
    public String shop_id;
    public int page_size = 20;
    public int page_index = 1;

    //分销商
    public String drp_name;

    public boolean only_drp;

    //初始化起始和结束日期
    public ReturnOrderListRequestModel() {
        super();
        // Both dates come from DateUtil.getNextDay in the YMD format, with offset -6 for the start
        // and 0 for the end.
        begin_date = DateUtil.getNextDay(DateUtil.YMD, -6);
        end_date = DateUtil.getNextDay(DateUtil.YMD, 0);
    }

}
