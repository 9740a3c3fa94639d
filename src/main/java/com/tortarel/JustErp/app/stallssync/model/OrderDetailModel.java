/*
 * Serializable full order record. It holds header fields for status, shop, dates, amounts,
 * receiver, logistics, invoice and distributor data, plus lists of payments (PaysBean), action log
 * entries (ActionsBean) and order lines (OrderSkuItem). Nearly every value, including amounts,
 * flags and counts, is a String; only a few fields are booleans, ints or integer lists. Only
 * status starts non-null, as an empty string; the other outer fields start null or false.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailModel implements Serializable {
    /**
     * Starts as an empty string, unlike the other header fields, so reading it yields null only
     * after it is set to null.
     */
    public String status = "";
    public String shop_id;
    public String shop_name;
    public String order_date;//三月十三日 08:05（AM） 订购
    public String pay_date;//三月十三日 08:05（AM） 付款
    public String shop_site; // B2C
    public String order_from;
    /**
     * Money values here, such as pay_amount, paid_amount and amount, are strings, so any
     * arithmetic must parse them first and deal with null.
     */
    public String pay_amount; //实际付款
    public String labels;
    /**
     * Integer list, while tag and labels are strings; it is declared as the List interface, so
     * Java serialization of the order works only if the concrete list is serializable.
     */
    public List<Integer> ts;
    public String tag;
    public String so_id; //订单号
    public String o_id; //淘宝订单号
    public String paid_amount;
    public String amount; //应收款
    public String merge_so_id;
    public String seller_flag;
    /**
     * The nested PaysBean type is itself Serializable, which the outer Serializable contract needs
     * for each element.
     */
    public List<PaysBean> pays;

    public String item_amount;
    public String modifier;
    public String status_text;
    /**
     * One of the few real booleans; most yes/no fields here, such as is_paid and is_split, are
     * strings.
     */
    public boolean is_cod;
    public String modifier_name;
    public String modified;
    public String all_item_amount;
    public String payment;
    public String shipment;
    public String item_cancelled_amount;
    public String is_split;
    public String cancel_desc;
    public String all_item_qty;
    public String buyer_message;
    public String remark;
    public String plan_delivery_date;
    public String co_id;
    public String is_merge;
    public String all_amount;
    public String refund; //多支付
    public String as_date;
    public String _is_owner;
    public String receiver_state;
    public String as_id;//订单号
    /**
     * ActionsBean uses int ids, whereas co_id on this header is a String.
     */
    public ArrayList<ActionsBean> actions;
    public String receiver_country;
    public String presend_status;
    public String drp_co_id; //分销商会员id
    public String sender_address;
    public String outer_pay_id;
    public String drp_co_name; //分销商会员名称
    public String buyer_tax_no;
    public String free_amount;
    public String drp_amount;
    public String calc_time;
    public String currency;
    public String all_free_amount;
    public String freight;
    public String is_paid;
    public String drp_type;
    public String invoice_title;
    public String citys;
    public String status_color;

    public String big_to;
    public String lc_id;
    public String discount_rate;
    public String l_status;
    public String cancel_type;
    public String invoice_type;
    public String receiver_city;
    public String receiver_district;
    public String link_o_id;
    public String weight;
    public String receiver_mobile;
    public String drp_co_id_from;
    public String seller_can_rate;
    public String districts;
    public String question_desc;
    /**
     * is_presend and is_up_send are booleans, while presend_status is a string.
     */
    public boolean is_presend;
    public String logistics_company;
    public boolean is_up_send;
    public String receiver_idcard_type;
    public String shop_status;
    public String buyer_rate;
    /**
     * Plain text, separate from items, which holds the structured order lines.
     */
    public String skus;
    public String is_invoice;
    public String receiver_mobile_en;
    public String split_id;
    public String pay_confirmed;
    public String drp_co_id_to;
    public String created;
    public String seller_rate;
    public String receiver_zip;
    public String deliver_able;
    public String receiver_name_en;
    public String is_question;
    /**
     * Each OrderSkuItem carries its own quantity, price and status fields.
     */
    public ArrayList<OrderSkuItem> items;
    public String l_id;
    public String is_print_express;
    public String is_print;
    public String shop_buyer_id_en;
    public String full_address;
    public String f_freight;
    public String shop_buyer_id;
    public String reiceiver_idcard;
    public String sc_payment;
    public String creator;
    public String l_date;
    public String creator_name;
    public String send_date;
    public String order_from_text;
    public String save_hashcode;
    public String receiver_phone_en;
    public String buyer_id;
    public String f_weight;
    public String lc_code;
    public String receiver_name;
    public String receiver_address;
    public String receiver_phone;
    public String l_id_type;
    public String node;
    public String question_type;
    public String end_time;
    public String io_id;
    public String type;
    public String wms_co_id;

    /**
     * Payment record for the order, with its own ids, amounts, accounts and audit fields, all
     * strings except the is_order_pay boolean.
     */
    public static class PaysBean implements Serializable {
        public String o_id;
        public String so_id;
        public String as_id;
        public String split_id;
        public String shop_buyer_id;
        public String shop_buyer_id_en;
        public String pay_type;
        public String outer_pay_id;
        public String shop_id;
        public String payment;
        public String amount;
        public String pay_date;
        public String seller_account;
        public String buyer_account;
        public String buyer_account_name;
        public String buyer_opening_bank;
        public String status;
        public String remark;
        public String buyer_id;
        public String drp_co_id;
        public String drp_co_name;
        public String pay_id;
        public String co_id;
        public String link_o_id;
        public String link_pay_id;
        public String confirmer;
        public boolean is_order_pay;
        public String final_pay_date;
        public String modified;
        public String tmp_drp_co_id;
        public String created;
        public String creator;
        public String creator_name;
        public String modifier;
        public String modifier_name;
        public String confirm_date;
    }

    /**
     * Action log entry whose co_id, o_id, creator and oa_id are ints, so any data mapped into them
     * must be numeric.
     */
    public static class ActionsBean implements Serializable {
        public int co_id;
        public int o_id;
        public int creator;
        public String name;
        public String remark;
        public String created;
        public int oa_id;
        public String creator_name;
    }

    /**
     * Order line: qty is an int, while price, amount and the other quantities such as refund_qty
     * stay strings.
     */
    public static class OrderSkuItem implements Serializable {
        public String o_id;
        public String oi_id;
        public String i_id;
        public String refund_qty;
        public String refund_id;
        public String pic;
        public String name;
        public String price;
        public int qty;
        public String amount;
        public String properties_value;
        public String creator;
        public String modifier;
        public String refund_status; //退货状态 
        public String item_status;//订单子状态
        public String base_price; //零售价
        public String discount_rate;//会员折扣
        public String total_weight;
        public String weight;
        public String sku_id;
        public boolean is_gift;
        public String full_name;
        public String created;
        public String modified;
        public String remark;
        public String buyer_rate;
        public String seller_rate;
        public String sku_type;
        public String il_id;
        public String presale_date;
        public String is_presale;
        public String co_id;
        public String img_60;
        public String monitor_price;
        public String bin;
        public String outer_oi_id;
        public String partCount;
        public String item_l_id;
        public String item_lc_name;
        public String item_send_date;
        /**
         * Integer list, like ts on the order header.
         */
        public List<Integer> ts;
        public String sku_tag;
        public String item_pay_amount;
        public String item_sign;
        public String shop_sku_id;
        public String raw_so_id;
        public String drp_co_id_to;
        /**
         * Defaults to an empty string here, whereas DrpSkusModel.SkusBean.exists defaults to the
         * text "true".
         */
        public String exists = "";//标记商品是否存在，不存在只能查看不能修改
        /**
         * Starts false, like is_gift, the other boolean line flag.
         */
        public boolean partSendStatu = false;
    }
}
