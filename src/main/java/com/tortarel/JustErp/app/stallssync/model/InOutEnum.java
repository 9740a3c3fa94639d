package com.tortarel.JustErp.app.stallssync.model;

/**
 * Direction of a stock movement: IN receives, OUT issues.
 */
public enum InOutEnum {
    IN, // 表示 入库
    OUT,// 表示 出库
}
