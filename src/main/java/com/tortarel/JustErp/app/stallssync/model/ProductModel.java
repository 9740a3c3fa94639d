package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "product")
public class ProductModel implements Serializable {
    /**
     * Declared unique with ON CONFLICT REPLACE, so saving another row with the same i_id makes
     * SQLite delete the earlier row before inserting, and the table keeps one row per i_id even
     * though sku_id is also a column.
     */
    @Column(name = "i_id", property = "NOT NULL UNIQUE ON CONFLICT REPLACE")
    public String i_id;
    @Column(name = "market_price")
    public String market_price;
    @Column(name = "sku_type")
    public String sku_type;
    @Column(name = "sale_price")
    public String sale_price;
    @Column(name = "price")
    public String price;
    @Column(name = "supplier_id")
    public String supplier_id;
    @Column(name = "cost_price")
    public String cost_price;
    @Column(name = "autoid")
    public String autoid;
    @Column(name = "qty")
    public String qty;//总库存
    @Column(name = "short_name")
    public String short_name;//简称
    @Column(name = "weight")
    public String weight;
    @Column(name = "c_name")
    public String c_name;
    @Column(name = "properties_value")
    public String properties_value;
    @Column(name = "category")
    public String category;
    @Column(name = "name")
    public String name;
    @Column(name = "pic")
    public String pic;
    @Column(name = "supplier_name")
    public String supplier_name;
    @Column(name = "sku_id")
    public String sku_id;
    @Column(name = "c_id")
    public String c_id;
    @Column(name = "created")
    public String created;
    /**
     * Private primary key filled in by the database on insert.
     */
    @Column(name = "gid", isId = true, autoGen = true, property = "NOT NULL")
    private int gid;

    public boolean isSelected;
    public ArrayList<SkuModel> skus; //多sku 对象
    public ArrayList<String> sizeList;
    public ArrayList<String> colorList;
    public String labels; //商品标签
    public String n;
}
