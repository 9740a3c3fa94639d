/*
 * Carries a sales report in three nested levels: overall totals, one KuanSaleReportModel per i_id
 * in rows, and each of those holding its SkuSaleReportModel entries in skus. Every figure,
 * including quantities and ratios, is kept as a string.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsSaleReportModel implements Serializable {
    public String profit_amount;
    public String profit_ratio;
    public String sale_amount;
    public String sale_qty;
    public List<KuanSaleReportModel> rows;


    public static class KuanSaleReportModel implements Serializable {
        public String i_id;
        public String pic;
        public String profit_amount;
        public String profit_ratio;
        public String sale_qty;
        public String sale_amount;
        /**
         * Starts as an empty string rather than null, so it reads as empty text when never set.
         */
        public String order_able = "";
        public ArrayList<SkuSaleReportModel> skus;
    }

    public static class SkuSaleReportModel implements Serializable {
        public String sku_id;
        public String i_id;
        public String pic;
        public String order_able = "";
        public String profit_amount;
        public String profit_ratio;
        public String properties_value;
        public String sale_amount;
        public String sale_qty;
    }
}
