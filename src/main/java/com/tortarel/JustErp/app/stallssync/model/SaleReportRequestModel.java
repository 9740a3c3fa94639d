/*
 * Builds the request for the shop and salesperson statistics report. The two static factories
 * differ only in status: getDefault filters on "sent" and "delivering", while getDefault2 filters
 * on "sent" alone. Both set aftersale_status to "Confirmed" and pass the same day offset of 0 for
 * begin and end.
 */
package com.tortarel.JustErp.app.stallssync.model;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺与业务员统计报表请求
 */
public class SaleReportRequestModel implements Serializable {
    public String begin_date;
    public String end_date;
    public String shop_id;

    public String creator = "";
    public String creator_name = "";
    /**
     * The list fields start empty, so the factories and callers can add to them directly. An
     * instance made with new has empty lists but null dates.
     */
    public ArrayList<String> shop_ids = new ArrayList<>();
    public String drp_co_id;
    public ArrayList<String> status = new ArrayList<>();
    public ArrayList<String> aftersale_status = new ArrayList<>();


    //初始化状态以及起始和结束日期
    public static SaleReportRequestModel getDefault() {
        SaleReportRequestModel model = new SaleReportRequestModel();
        model.status.add("sent");
        model.status.add("delivering");
        model.aftersale_status.add("Confirmed");
        model.begin_date = DateUtil.getNextDay("yyyy-MM-dd", 0);
        model.end_date = DateUtil.getNextDay("yyyy-MM-dd", 0);
        return model;
    }

    public static SaleReportRequestModel getDefault2() {
        SaleReportRequestModel model = new SaleReportRequestModel();
        model.status.add("sent");
        model.aftersale_status.add("Confirmed");
        model.begin_date = DateUtil.getNextDay("yyyy-MM-dd", 0);
        model.end_date = DateUtil.getNextDay("yyyy-MM-dd", 0);
        return model;
    }
}
