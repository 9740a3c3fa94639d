/*
 * Holds one SKU line on a document, with most values as strings. Many fields start as empty
 * strings, but qty, pic, the price and amount fields and most ids start null, so readers must
 * handle both cases. billType starts as SALE, skuCheckList as an empty list, and isPick as the
 * string "false" rather than a boolean.
 */
package com.tortarel.JustErp.app.stallssync.model;

import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点单批次商品返回 Model
 */
public class SkuItemModel implements Serializable {
    public String sku_id = "";
    public String name = "";
    public String po_id = "";
    public String cost_price = "";
    public String drp_price = "";// 分销价
    public String properties_value = "";
    //商品编码
    public String i_id = "";
    public String stock_qty = "";
    public String qty;//入库，出库，销售，退货,批次商品数量
    public String qty_type;//0代表否,1代表是
    public String purchaseId = "";
    public String price = "";
    public String delete = "";
    public String color = "";
    public String size = "";
    public String pv = "";
    public String pic;
    public boolean hasSize = false;
    public String sale_price;
    public String sale_base_price;
    public String base_price;
    public String cost_amount;
    public String pay_amount;
    public String sale_amount;

    public String r_qty;//批次数量
    public String bin;
    public String modified;
    public String oi_id;
    public String created;
    public String io_id;//单号
    public String co_id;
    public String is_gift;//是否赠品，0是1否
    public String remark;
    public String ioi_id;
    public String il_id;//明细ID
    public String pack_id;
    public String purchase_qty;
    public String combine_sku_id;
    public String unit;  // 商品单位
    /**
     * Every new line defaults to the SALE bill type until a caller sets another.
     */
    public BillType billType = BillType.SALE;
    public String raw_so_id;//打开单据的单号
    public String checked_qty;//入库，出库，销售 等的该商品已验货数量
    public String batch_id;//采购单上显示
    /**
     * Created empty for each instance, so items can be added without a null check.
     */
    public List<SkuCheckModel> skuCheckList = new ArrayList<>();

    /**
     * Held as a string, so a check must compare text such as "false" rather than a boolean.
     */
    public String isPick = "false";

    public String skus_del;//出库单上显示，需要配置
    public String invoiced_qty_del;//出库单上显示 缺货数量 = 配货数量 - 已拣货数量（拣货单上）

    //批次扫码角色
    public ColorSkusModel colorSkusModel;

}
