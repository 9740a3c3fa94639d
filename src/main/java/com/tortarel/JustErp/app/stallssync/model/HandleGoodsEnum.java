package com.tortarel.JustErp.app.stallssync.model;

/**
 * Actions on goods: one print action and three edit targets.
 */
public enum HandleGoodsEnum {
    RPINT, // 打印 销售单
    RECOMMEND_SET, // 编辑 引导导购
    HOT_SET, // 编辑 热销商品
    SUPPLIER_SET, // 编辑 供应商
}
