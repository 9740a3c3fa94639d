/*
 * A serializable package record with getters and setters, plus a list of ExpressSku lines. The
 * list is created empty with the object and has no setter. Callers fill it through getSkuList,
 * which returns the live list itself.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public          class    ExpressPackage
        implements Serializable {
    private String  l_id;
    private String  logistics_company;
    private String  remark;
    private String  AfterSaleType;
    /**
     * These two fields are public and also have accessors, so code may reach them either way.
     */
    public  boolean is_big_scan;
    public  int     sum_qty;

    public String getL_id() {
        return l_id;
    }

    public void setL_id(String l_id) {
        this.l_id = l_id;
    }
    public String getLogistics_company() {
        return logistics_company;
    }
    public void setLogistics_company(String logistics_company) {
        this.logistics_company = logistics_company;
    }


    /**
     * This field is never null for a constructed object, and an ArrayList of Serializable
     * ExpressSku items keeps the whole package serializable.
     */
    private List<ExpressSku> SkuList = new ArrayList<ExpressSku>();


    public List<ExpressSku> getSkuList() {
        return SkuList;
    }
    public String getAfterSaleType() {
        return AfterSaleType;
    }
    public void setAfterSaleType(String afterSaleType) {
        AfterSaleType = afterSaleType;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public boolean isIs_big_scan() {
        return is_big_scan;
    }
    public void setIs_big_scan(boolean is_big_scan) {
        this.is_big_scan = is_big_scan;
    }
    public int getSum_qty() {
        return sum_qty;
    }
    public void setSum_qty(int sum_qty) {
        this.sum_qty = sum_qty;
    }


}
