/*
 * Order list query parameters, where each factory creates an instance and overrides some defaults.
 * The field initializers already set key type "o_id", order id "0", page 1 of size 40, date type
 * "order_date", a date window from getNextDay, and empty status, shop and question lists.
 */
package com.tortarel.JustErp.app.stallssync.model;

import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderListRequestModel implements Serializable {

    public String KeyTypeName;
    public String KeyType = "o_id";
    public String OrderId = "0";
    public int PageIndex = 1;
    public int PageSize = 40;
    public String sku_id = "";
    public String i_id = "";

    public String SearchType;
    public List<String> Status = new ArrayList<>();
    public ArrayList<String> ShopId = new ArrayList<>();
    public ArrayList<String> QuestionType = new ArrayList<>();
    public String DateType = "order_date";
    /**
     * Evaluated once per instance at construction, so a long-lived request keeps the dates
     * computed on the day it was created.
     */
    public String Date_begin = DateUtil.getNextDay(DateUtil.YMD, -6);
    public String Date_end = DateUtil.getNextDay(DateUtil.YMD, 0);
    public int type = 0; // 0：销售订单（默认）；1：待审核
    public String DateTypeName = "按订单时间筛选";
    public boolean NoLoadItem = false;
    public String ShopNames;
    public String OrderFrom = "";
    public String Receiver;
    public String DrpName = "";
    public String DrpCoId = "";
    public String SendSearch = "";
    public String SoId;
    public String creator = "";

    public static OrderListRequestModel getDefault() {
        OrderListRequestModel requsetModel = new OrderListRequestModel();
        // Re-sets key type to its initializer value and adds three statuses to a list that starts
        // empty, so the filter holds exactly sent, delivering and waitconfirm.
        requsetModel.KeyType = "o_id";
        requsetModel.Status.add("sent");
        requsetModel.Status.add("delivering");
        requsetModel.Status.add("waitconfirm");
        requsetModel.NoLoadItem = false;
        return requsetModel;
    }

    public static OrderListRequestModel getDefault2() {
        OrderListRequestModel requsetModel = new OrderListRequestModel();
        // Clears key type, order id and date type to empty strings, leaving the status list empty
        // and the date window at its defaults.
        requsetModel.KeyType = "";
        requsetModel.OrderFrom = "";//来源
        requsetModel.OrderId = "";
        requsetModel.DateType = "";
        requsetModel.NoLoadItem = false;
        return requsetModel;
    }

    public static OrderListRequestModel getDefault3() {
        OrderListRequestModel requsetModel = new OrderListRequestModel();
        requsetModel.KeyType = "o_id";
        // Same as getDefault but filters on the single status sent.
        requsetModel.Status.add("sent");
        requsetModel.NoLoadItem = false;
        return requsetModel;
    }

    public static OrderListRequestModel getWaitPay() {
        OrderListRequestModel requsetModel = new OrderListRequestModel();
        requsetModel.KeyType = "o_id";
        // Filters only on waitpay; NoLoadItem keeps its false initializer.
        requsetModel.Status.add("waitpay");
        requsetModel.OrderFrom = "";
        return requsetModel;
    }
}
