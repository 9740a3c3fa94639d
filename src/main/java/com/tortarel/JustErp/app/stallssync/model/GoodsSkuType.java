package com.tortarel.JustErp.app.stallssync.model;

/**
 * Covers all of a product's SKUs together: all sale, all return, or a mix.
 */
public enum GoodsSkuType {
    ALL_SALE, // 商品 sku 全部是销售品
    ALL_RETURN, // 商品 sku 全部是退货品
    SALE_AND_RETURN, // 商品 sku 中有销售品有退货品
}
