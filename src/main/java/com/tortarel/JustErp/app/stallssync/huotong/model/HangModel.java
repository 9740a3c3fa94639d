/*
 * Plain data holder that groups supplier, wms, distributor and user ids and names with a list of
 * SkuCheckModel lines; unlike most models here it is not Serializable and all its fields start
 * null.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model;

import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;

import java.util.List;

public class HangModel {
    public String key;
    public String supplier_name;
    public String supplier_id;
    public String wms_name;
    public String wms_id;
    public String ioid;
    public String date;
    public String order_id;
    public String remark;
    public String drp_id;
    public String drp_name;
    public String as_id;
    public String isreturn;
    public String purchaseids;
    public String user_id;
    public String user_name;
    public List<SkuCheckModel> skus;
}
