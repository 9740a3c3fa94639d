package com.tortarel.JustErp.app.stallssync.model;

/**
 * SALE_ORDER and ALL_ORDER are separate values, although both are sales order lists.
 */
public enum OrderListType {
    SALE_ORDER, // 销售订单（默认全部）
    PURCHASE_ORDER, // 采购发货单
    ALL_ORDER, // 销售订单
}
