/*
 * Plain field holder for one line item of an outbound order, with its SKU ids, quantities, price,
 * gift flag and code lists; fastjson is used only for the JSONArray type of other_skuids.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class CheckoutOrderItemModel {
    public String combine_sku_id;
    public String sku_id;
    public String name;
    public String properties_value;
    public int qty;
    public int checked_qty;
    /**
     * Nothing in this class computes left_qty from qty and checked_qty; any relation between them
     * is kept by the code that fills them.
     */
    public int left_qty;
    public double price;
    public boolean is_gift;
    public String sku_code;
    public String pic;
    public String i_id;
    public String num_sku_id;
    public List<String> sku_sn;
    public List<SrcInfoModel> srcInfoModels;
    public List<String> perCodes;
    public JSONArray other_skuids;
}
