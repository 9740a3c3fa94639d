package com.tortarel.JustErp.app.stallssync.activity.mine.skulist;

import java.util.List;

public class SkuListRequestBean {


    public String i_id;
    public String sort;   //排序 ASC  顺序   DESC 倒序
    public List<String> sku_ids;     //传入sku可多选我
    public String sku_id;      //商品编码
    public String sku_name;   //商品名称
    public String properties_value;   //规格
    /**
     * These are plain ints, so a request that never sets them sends 0 for both.
     */
    public int PageIndex;
    public int PageSize;

    public String supplier_id;  // 供应商编号
    public int seller_id;   // 卖家id
}
