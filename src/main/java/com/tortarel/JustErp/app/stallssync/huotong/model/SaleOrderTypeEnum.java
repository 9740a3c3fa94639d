package com.tortarel.JustErp.app.stallssync.huotong.model;

/**
 * The trailing comma after the last constant is legal in Java enums.
 */
public enum SaleOrderTypeEnum {
    PFKD,//批发
    PEIHUO_COMPLETE,   // 代销配货
    PEIHUO_PAY, //已付款待发货
}
