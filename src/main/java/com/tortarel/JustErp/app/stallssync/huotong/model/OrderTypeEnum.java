/*
 * Enumerates three order kinds, one per stock-moving document type noted beside each constant.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model;

public enum OrderTypeEnum {
    SALE_ORDER,// 销售出库
    PURCHASE_IN_ORDER, // 采购入库
    PANDIAN_ORDER // 盘点入库
}
