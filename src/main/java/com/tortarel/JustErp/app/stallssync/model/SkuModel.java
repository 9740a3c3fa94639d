/*
 * Holds one SKU row with its ids, prices, quantities and stock figures, mostly as strings. equals
 * treats two rows as the same only when both have a non-null, equal sku_id and the same dealType,
 * and it ignores all other fields.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;

/**
 * sku组件列表与详情Model
 * 抽离出公用的
 * <p>
 * 盘点,流转,转入,转出，退货(-1),采购退货，采购共用Sku
 */
public class SkuModel implements Serializable {

    public String sku_id;
    public String id;
    public String i_id;
    public String scanSkuId;//扫描 或搜索的skudi，可能是J001，也可能是主sku
    public String cost_price;
    public String price;//价格
    public String drp_price; // 分销价
    public String name;
    public String sale_price;//吊牌价
    public String qty;
    public String base_price;//进货价、成本价、调拨价、分销价
    public String co_id;
    public String c_id;
    public String pic;
    public String list_status;
    public String sku_remark;
    public String category;

    /**
     * r_qty and dealType are ints that default to 0, unlike the string qty.
     */
    public int r_qty;//扫描的时候，入库和出库专用
    public String stock_qty;

    public String properties_value;
    public String color;
    public String size;
    public boolean hasSize;
    public String stock_status;
    public String sku_type;
    public String cost_amount;
    public String sale_amount;
    public String checked_qty;//验货过的sku数量
    public String checked_return_qty;// 成本单报多少，合格多少，返回多少，总计返回 也就是要退多少商品  返回
    public String sellingPrice;

    public String ioi_id;//单据中的 商品的明细号 相同商品 在同一张单据里相当于批次
    public boolean isSelected=false;//默认选择为false
    //移库专用
    public String bin;
    public int dealType;//处理的方式：待处理 1，已处理-2，
    public String autoid;//货品ID


    public String stock;
    public boolean delete;



    public String stock_actualqty;//行业可售库存
    public String stock_availableqty;//专业版可售库存


    public String osku_id;//原sku 商品



    public SkuModel() {
    }

    /**
     * For example, sku_id "A" with dealType 1 and "A" with dealType 2 differ, while two "A" rows
     * with dealType 1 match even if their qty differs. A row whose sku_id is null matches nothing,
     * so list lookups such as contains or indexOf won't find it.
     */
    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof SkuModel) {
            SkuModel skuModel = (SkuModel) obj;
            if (skuModel.sku_id != null && sku_id != null && skuModel.sku_id.equals(sku_id)&&skuModel.dealType == dealType) {
                return true;
            }
            return false;
        }
        return false;
    }
}
