/*
 * Holds an inbound order's detail, with its header fields as strings and its lines as SkuModel
 * entries.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 入库单详情 Model
 */
public class RukuOrderDetailModel implements Serializable {
    /**
     * Starts as an empty string rather than null, so it can be compared without a null check.
     */
    public String status = "";
    public String io_id;//单号
    public String io_date;//时间
    public String warehouse;
    public String wh_id;
    public String receiver_name_en;//创建人
    public String wms_co_id;
    public String link_wh_id;//目标仓库id
    public String link_warehouse;//目标仓库
    public String seller_id;//商家
    public ArrayList<SkuModel> items;

}
