/*
 * Describes one SKU record through private fields reached by getter and setter pairs. Because the
 * class extends fastjson's JSON, the inherited toJSONString and toString turn an instance into
 * JSON by reading those getters. Prices, weight and ids such as co_id and supplier_id are ints, so
 * they hold only whole numbers, while codes, names and dates are strings. No accessor checks its
 * input.
 */
package com.tortarel.JustErp.app.stallssync.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * sku实体类
 */
public class SkuInfoModel extends JSON {

    private String i_id;
    private int stock_disabled;
    private int stock_status;
    private String sku_id;
    private String name;
    private String sku_code;
    private String pic;
    /**
     * co_id, c_id, creator, modifier and supplier_id are ints, so an id that is too large for int
     * or that contains letters cannot be stored.
     */
    private int co_id;
    private String modified;
    private int autoid;
    private String category;
    /**
     * sale_price and cost_price are whole ints here, while SkuModel and SkuItemModel keep prices
     * as strings, so moving a value between them needs parsing or formatting.
     */
    private int sale_price;
    private String supplier_i_id;
    private int cost_price;
    private int supplier_id;
    private String item_type;
    private int list_status;
    private String sku_type;
    private String properties_value;
    private String brand;
    private String created;

    private String properties_id;
    /**
     * weight is an int too, so a fractional weight cannot be held.
     */
    private int weight;
    private int creator;
    private int c_id;
    private int is_area_sale;
    private int modifier;
    private List<Integer> ts;

    /**
     * supplier_name is stored apart from supplier_id, and setting one does not touch the other.
     */
    private String supplier_name;


    /**
     * 是否启用，0:否，1:是
     */
    private int enabled;
    /**
     * 是否同步到天猫直流，0:否，1：是
     */
    private int is_tm_direct;

    public String getSku_code() {
        return sku_code;
    }

    /**
     * Stores the code as given and accepts null or an empty string.
     */
    public void setSku_code(String sku_code) {
        this.sku_code = sku_code;
    }


    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public int getStock_status() {
        return stock_status;
    }

    public void setStock_status(int stock_status) {
        this.stock_status = stock_status;
    }


    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }


    /**
     * Returns the whole-number price, which is 0 when never set because int fields default to 0.
     */
    public int getCost_price() {
        return cost_price;
    }

    public void setCost_price(int cost_price) {
        this.cost_price = cost_price;
    }

    public String getProperties_id() {
        return properties_id;
    }

    public void setProperties_id(String properties_id) {
        this.properties_id = properties_id;
    }

    /**
     * Unset int ids read as 0 rather than null, so 0 cannot be told apart from a missing value.
     */
    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public int getC_id() {
        return c_id;
    }

    public void setC_id(int c_id) {
        this.c_id = c_id;
    }

    public int getIs_area_sale() {
        return is_area_sale;
    }

    public void setIs_area_sale(int is_area_sale) {
        this.is_area_sale = is_area_sale;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }


    /**
     * Unset String fields such as name read as null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProperties_value() {
        return properties_value;
    }

    public void setProperties_value(String properties_value) {
        this.properties_value = properties_value;
    }


    public int getEnabled() {
        return enabled;
    }

    /**
     * Accepts any int, so values other than 0 and 1 are stored unchanged.
     */
    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getAutoid() {
        return autoid;
    }

    public void setAutoid(int autoid) {
        this.autoid = autoid;
    }


    public int getIs_tm_direct() {
        return is_tm_direct;
    }

    /**
     * Like setEnabled, this takes any int without checking it against 0 and 1.
     */
    public void setIs_tm_direct(int is_tm_direct) {
        this.is_tm_direct = is_tm_direct;
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getI_id() {
        return i_id;
    }

    public void setI_id(String i_id) {
        this.i_id = i_id;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }


    public String getSku_type() {
        return sku_type;
    }

    public void setSku_type(String sku_type) {
        this.sku_type = sku_type;
    }


    public int getSupplier_id() {
        return supplier_id;
    }

    /**
     * Changing supplier_id leaves supplier_name and supplier_i_id as they were, so callers must
     * keep them in step.
     */
    public void setSupplier_id(int supplier_id) {
        this.supplier_id = supplier_id;
    }


    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }


    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }


    public String getSupplier_i_id() {
        return supplier_i_id;
    }

    public void setSupplier_i_id(String supplier_i_id) {
        this.supplier_i_id = supplier_i_id;
    }


    /**
     * list_status, like the other int flags, reads 0 when never set.
     */
    public int getList_status() {
        return list_status;
    }

    public void setList_status(int list_status) {
        this.list_status = list_status;
    }


    public int getStock_disabled() {
        return stock_disabled;
    }

    public void setStock_disabled(int stock_disabled) {
        this.stock_disabled = stock_disabled;
    }


    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }


    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }


    public int getSale_price() {
        return sale_price;
    }

    public void setSale_price(int sale_price) {
        this.sale_price = sale_price;
    }


    public int getCo_id() {
        return co_id;
    }

    public void setCo_id(int co_id) {
        this.co_id = co_id;
    }


    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Returns the stored list itself, which is null until setTs is called.
     */
    public List<Integer> getTs() {
        return ts;
    }

    /**
     * Keeps the passed reference, so later changes by the caller show through getTs.
     */
    public void setTs(List<Integer> ts) {
        this.ts = ts;
    }
}
