/*
 * Extends SkuInfo with bill-specific fields and fills itself from a snake_case JSON object. clone
 * delegates to super.clone and returns null if CloneNotSupportedException is thrown. FillWithData
 * copies only the keys that are present. Absent keys leave the current values alone, so repeated
 * calls merge data.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

public class BillSkuInfo extends SkuInfo implements Cloneable{
    @Override
    public BillSkuInfo clone()                  {
        BillSkuInfo bsi = null;
        try{
            bsi = (BillSkuInfo) super.clone();
        }catch(CloneNotSupportedException e)    {
            e.printStackTrace();
        }
        return bsi;
    }

    public String short_name;
    public float weight;
    public float sale_price;
    public int checked_qty;
    public int stock_qty;
    /**
     * isSale starts true, and weight is never set by FillWithData. Both keep their values unless a
     * caller assigns them.
     */
    public boolean isSale=true;

    public BillSkuInfo() {
        super();
    }

    /**
     * A null skuData changes nothing. Key mapping: i_id→IId, sku_id→SkuId, name→Name,
     * sku_code→SkuCode and properties_value→PropertiesValue, which are inherited fields. Other
     * keys map to fields of the same name. A key present with a null value gives null for strings
     * but 0 for sale_price, checked_qty and stock_qty, because fastjson's getFloatValue and
     * getIntValue return 0 for null.
     */
    public void FillWithData(JSONObject skuData) {
        if(skuData!=null) {
            if (skuData.containsKey("i_id")) {
                this.IId = skuData.getString("i_id");
            }
            if (skuData.containsKey("sku_id")) {
                this.SkuId = skuData.getString("sku_id");
            }
            if (skuData.containsKey("name")) {
                this.Name = skuData.getString("name");
            }
            if (skuData.containsKey("short_name")) {
                this.short_name = skuData.getString("short_name");
            }
            if (skuData.containsKey("sale_price")) {
                this.sale_price = skuData.getFloatValue("sale_price");
            }
            if (skuData.containsKey("pic")) {
                this.pic = skuData.getString("pic");
            }
            if (skuData.containsKey("sku_type")) {
                this.sku_type = skuData.getString("sku_type");
            }
            if (skuData.containsKey("sku_code")) {
                this.SkuCode = skuData.getString("sku_code");
            }
            if (skuData.containsKey("properties_value")) {
                this.PropertiesValue = skuData.getString("properties_value");
            }
            if (skuData.containsKey("checked_qty")) {
                this.checked_qty = skuData.getIntValue("checked_qty");
            }
            if (skuData.containsKey("stock_qty")) {
                this.stock_qty = skuData.getIntValue("stock_qty");
            }
        }
    }
}
