package com.tortarel.JustErp.app.stallssync.model;

/**
 * 仓库items类型
 *
 */
public enum Type {
    /**
     * ordinal() follows declaration order: SUPPLIER is 0 and BUYER is 1.
     */
    SUPPLIER,//供应商
    BUYER//采购员
}
