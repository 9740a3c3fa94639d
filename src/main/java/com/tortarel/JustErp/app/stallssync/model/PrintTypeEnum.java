package com.tortarel.JustErp.app.stallssync.model;

/**
 * One value for each printable document kind, from bills to labels.
 */
public enum PrintTypeEnum {
    SALE, // 销售单
    SALE_PEIDAN, // 销售配单
    RETURN, // 退货单
    PURCHASE_IN, // 采购入库单
    PURCAASE_OUT, // 采购出库单
    JIANMA, // 扫码退货
    PURCASE_TRASACTION, // 采购流水
    SALE_TRASACTION, // 销售流水
    PICK, // 拣货单
    TAGS, // 标签打印
    GET_MONEY, // 收款单
}
