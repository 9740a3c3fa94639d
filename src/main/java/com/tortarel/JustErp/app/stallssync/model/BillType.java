package com.tortarel.JustErp.app.stallssync.model;

/**
 * Sale or return. DrpSkusModel.getDefault turns these into the strings "sale" and "return".
 */
public enum BillType {
    SALE, // 销售
    RETURN, // 退货
}
