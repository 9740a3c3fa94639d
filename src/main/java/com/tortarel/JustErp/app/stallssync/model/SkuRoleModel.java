/*
 * Holds the parts of a SKU-code rule as strings, all null until set.
 */
package com.tortarel.JustErp.app.stallssync.model;

/**
 * sku生成规则
 */
public class SkuRoleModel {
    public String prefix;
    public String separator;
    public String serial_number;
}
