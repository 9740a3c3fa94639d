/*
 * Plain data holder for one outbound order in a seeding wave, with its item lines, SKU serial
 * records, order codes and seeded progress. It carries fetched data alongside page state, which
 * isSeed and seeding_item hold.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 分泡订单
 */
public class InoutModel {
    public long io_id;
    public List<InoutItemModel> items;
    public int qty;
    public List<SkuSnModel> skusns;
    public boolean finished;
    /**
     * Counted against qty above; nothing in this class keeps the two in step.
     */
    public int seeded_qty;
    public JSONObject order_codes;
    public String status;
    public List<String> skusn_status;
    public int idx;
    public boolean isSeed;//出库订单本地属性
    public int bin_id;
    public String lc_id;
    public InoutItemModel seeding_item; //brush到一个货品, 分泡页面切换该货品
    public String p2dStatus;
}
