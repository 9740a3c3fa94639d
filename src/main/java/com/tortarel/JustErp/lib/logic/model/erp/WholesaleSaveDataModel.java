/*
 * Plain data holder for a wholesale record to be saved; every one of its ten fields, including
 * skucount and mDate, is a String.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

public class WholesaleSaveDataModel {

    public String mDrp_name;
    public String mDrp_id;
    public String supplier_id;
    public String supplier_name;
    public String user_name;
    public String skucount;
    public String mKey;
    public String mDate;
    public String mRemark;
    public String mSkuSmg;
}
