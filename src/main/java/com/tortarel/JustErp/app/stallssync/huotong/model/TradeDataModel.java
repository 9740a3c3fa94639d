/*
 * Describes one trade record with its receiver, logistics, supplier and shop details plus its item
 * lines in items. Most text fields start as empty strings, while amount, as_id, o_id, io_id, type,
 * io_date and bill_id start null. Money types are mixed: amount and freight are strings,
 * pay_amount is a double, and paid_amount and free_amount are ints, so totals must be converted
 * before they are combined.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model;

import java.util.List;

public class TradeDataModel {
    public String so_id = "";   // 订单号
    public String creator_name = "";
    public String status = "";
    public String drp_co_name = "";
    public String receiver_mobile = "";
    public String receiver_name = "";
    public String receiver_district = "";
    public String receiver_country = "";
    public String receiver_city = "";
    public String receiver_address = "";
    public String receiver_state = "";
    public String l_id = "";  // 物流单号
    public String lc_id = "";
    public String logistics_company = "";
    public String freight = "";    // 物流费用
    public String buyer_message = "";   // 买家留言
    public String shop_status = "";
    public String question_type = "";   // 异常标记
    public String order_date = "";   //  下单时间
    public String pay_date = "";  // 支付时间
    public String supplier_id = "";  //供应商编号
    public String supplier_name = "";   // 供应商名称
    public String shop_site = "";
    public String shop_name = ""; // 平台名称
    public String is_merge = "";
    public String is_split = "";
    public String labels = "";
    public String send_date = "";
    public String remark = "";// 备注
    public String amount; // 总金额
    public String as_id; // 原始单号
    public String o_id; // 外部单号
    public List<ItemsBean> items;
    public double pay_amount;
    public String io_id;
    public String type;
    public String io_date;
    public int paid_amount;
    public int free_amount;
    public String bill_id;

    /**
     * One item line of the trade: quantity is an int and unit price a double, but the line amount
     * is a string; is_gift starts false.
     */
    public static class ItemsBean {
        public int qty;
        public String pic = "";
        public String name = "";
        public String i_id = "";      // 品牌编码
        public String sku_id = "";    // 商品编码
        public String amount = "";   // 金额
        public double price;
        public String properties_value = "";
        public boolean is_gift = false;
        public String sku_type = "";
    }
}
