/*
 * A serializable SKU line that mixes public fields with private fields reachable only through
 * accessors. pic, ChangeScanSkuId and ChangePropertiesValue are private. Everything else can be
 * set directly. skusns starts as an empty list, strings start null, numbers 0 and booleans false.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExpressSku
        implements Serializable {
    public      String      scan_sku_id;
    public      String      type;
    public      String      sku_id;
    /**
     * amount is a String, while Qty and r_qty are separate ints. No method here links these three
     * values.
     */
    public      String      amount;
    public      long        o_id;
    public      String      name;
    public      String      i_id;
    private     String      pic;
    public      String      pic_big;
    public      String      sku_name;
    public      String      shop_name;
    public      String      spec;
    public      String      id1;
    public      String      supplier_name;
    public      int         enabled;
    public      String      so_id;
    /**
     * is_sku_sn and Is_sku_sn below are two distinct fields that differ only in case. The
     * isIs_sku_sn/setIs_sku_sn accessors touch only this lowercase one.
     */
    public      boolean     is_sku_sn;

    public      String      order_remark;
    public      boolean     is_sku_sn_indb;
    public      boolean     is_sku_sn_intemp;
    /**
     * This field has no accessor and nothing here keeps it in step with is_sku_sn, so it must be
     * set directly.
     */
    public      boolean     Is_sku_sn;

    public      int         stock;
    public      int         register_qty;
    public      String      bins;
    /**
     * The list is created with each object, so callers can add to it without a null check.
     */
    public      List<String>skusns = new ArrayList<String>();

    public      String      quesiton_type;
    private     String      ChangeScanSkuId;
    private     String      ChangePropertiesValue;
    /**
     * Qty is also exposed through getQty/setQty. Writing the field directly or through setQty has
     * the same effect.
     */
    public      int         Qty;
    public      int         r_qty;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getScan_sku_id() {
        return scan_sku_id;
    }
    public void setScan_sku_id(String scan_sku_id) {
        this.scan_sku_id = scan_sku_id;
    }
    public String getI_id() {
        return i_id;
    }
    public void setI_id(String i_id) {
        this.i_id = i_id;
    }
    public String getId1() {
        return id1;
    }
    public void setId1(String id1) {
        this.id1 = id1;
    }
    public String getSupplier_name() {
        return supplier_name;
    }
    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }
    public boolean isIs_sku_sn() {
        return is_sku_sn;
    }
    public void setIs_sku_sn(boolean is_sku_sn) {
        this.is_sku_sn = is_sku_sn;
    }
    public String getSpec() {
        return spec;
    }
    public void setSpec(String spec) {
        this.spec = spec;
    }
    public String getSku_id() {
        return sku_id;
    }
    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }
    public String getBins() {
        return bins;
    }
    public void setBins(String bins) {
        this.bins = bins;
    }
    public String getQuesiton_type() {
        return quesiton_type;
    }
    public void setQuesiton_type(String quesiton_type) {
        this.quesiton_type = quesiton_type;
    }

    public String getChangeScanSkuId() {
        return ChangeScanSkuId;
    }
    public void setChangeScanSkuId(String changeScanSkuId) {
        ChangeScanSkuId = changeScanSkuId;
    }
    public String getChangePropertiesValue() {
        return ChangePropertiesValue;
    }
    public void setChangePropertiesValue(String changePropertiesValue) {
        ChangePropertiesValue = changePropertiesValue;
    }
    public int getQty() {
        return Qty;
    }
    public void setQty(int qty) {
        Qty = qty;
    }
    public String getPic() {
        return pic;
    }
    public void setPic(String pic) {
        this.pic = pic;
    }

}
