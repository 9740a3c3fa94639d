/*
 * Maps one row of the tbl_sku table to a Java object through xUtils database annotations, so each
 * annotated field is read from and written to the named column. The accessors only read or assign
 * fields and add no checks. The id column is the generated key, so the database assigns it and new
 * records can leave it unset.
 */
package com.tortarel.JustErp.lib.logic.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "tbl_sku")
public class TblSku {
    /**
     * The only field marked isId, so xUtils identifies rows by this value when updating or
     * deleting; autoGen leaves its numbering to the database.
     */
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int id;
    @Column(name = "sku_id")
    private String SkuId; //商品id
    @Column(name = "sku_code")
    private String SkuCode; //商家系统编码
    @Column(name = "i_id")
    private String IId;
    @Column(name = "properties_value")
    private String PropertiesValue;
    /**
     * Stored as an int next to its text form EnableString; the two are set separately and nothing
     * in this class keeps them in step.
     */
    @Column(name = "Enabled")
    private int Enabled;//启用状态
    @Column(name = "EnableString")
    private String EnableString;//启用状态文本
    @Column(name = "pic")
    private String pic;
    @Column(name = "num_sku_Id")
    private String numSkuId;
    /**
     * Kept as an opaque string column; this class never parses or builds it.
     */
    @Column(name = "json_str")
    private String jsonStr;
    @Column(name = "un_sku_id")
    private String unSkuId;

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getUnSkuId() {
        return unSkuId;
    }

    public void setUnSkuId(String unSkuId) {
        this.unSkuId = unSkuId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNumSkuId() {
        return numSkuId;
    }

    public void setNumSkuId(String numSkuId) {
        this.numSkuId = numSkuId;
    }

    public String getSkuId() {
        return SkuId;
    }

    public void setSkuId(String skuId) {
        SkuId = skuId;
    }

    public String getSkuCode() {
        return SkuCode;
    }

    public void setSkuCode(String skuCode) {
        SkuCode = skuCode;
    }

    public String getIId() {
        return IId;
    }

    public void setIId(String IId) {
        this.IId = IId;
    }

    public String getPropertiesValue() {
        return PropertiesValue;
    }

    public void setPropertiesValue(String propertiesValue) {
        PropertiesValue = propertiesValue;
    }

    public int getEnabled() {
        return Enabled;
    }

    public void setEnabled(int enabled) {
        Enabled = enabled;
    }

    public String getEnableString() {
        return EnableString;
    }

    /**
     * The parameter is named enabled but is assigned to the text field EnableString, not to the
     * int Enabled.
     */
    public void setEnableString(String enabled) {
        EnableString = enabled;
    }
}
