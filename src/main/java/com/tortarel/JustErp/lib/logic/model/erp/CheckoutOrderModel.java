/*
 * Plain data holder for one outbound order during checkout, grouping ids, logistics fields, item
 * and gift lines, per-SKU source info and buyer and wave remarks. It has no logic, so callers set
 * and read the public fields directly.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public class CheckoutOrderModel {
    public boolean is_checkout;
    public long o_id;
    public long io_id; // 出库单Id
    public long wave_id;
    public long bin_id;
    public int co_id;
    public String lc_name;
    public String lc_id;
    public String l_id;
    public String status;
    public boolean PrintExpress;
    public JSONObject OrderCodes;
    public List<CheckoutOrderItemModel> Items;
    public List<String> SeedSkuSns;//分单货品扫描
    public List<CheckoutOrderItemModel> Gifts;
    /**
     * Each key maps to its own list of source-info records; nothing here builds or checks the
     * keys.
     */
    public Map<String, List<SrcInfoModel>> SrcSkuItems;
    public String BuyerMessage;
    public String Remark;
    public String WaveRemark;
}
