/*
 * Serializable supplier record. name, enabled, remark, level, status and supplier_co_id default to
 * empty strings and type defaults to "supplier", while id, unpay, mobile and the other text fields
 * start null.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;

public class DistributorModel implements Serializable {
    public String id;
    public String name = "";
    public String enabled = "";//是否启用
    public String flag;
    public String alias;
    public String remark = "";
    public String unpay;//欠款
    public String mnemonic;//助记符
    public String mobile;//手机号
    public String level = "";//级别
    public String levelStr;//级别str
    public String status = "";//供应商状态
    public String statusStr;//供应商状态str
    public String type = "supplier";//类型
    public String co_name;//会员名称
    public String supplier_co_id = "";//会员id
    public boolean isEditStatu;//是编辑状态
    public boolean ishasfit;//是否ishasfit

    @Override
    public String toString() {
        return name;
    }
}
