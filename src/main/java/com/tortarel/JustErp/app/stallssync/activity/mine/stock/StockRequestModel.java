/*
 * Holds the body of a stock query: a filter of search conditions and a page position, both built
 * by init. The filter pairs suffixed 1 and 2 hold lower and upper bounds as strings, alongside
 * sort field, sort type and warehouse code.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

public class StockRequestModel {
    public SearchCound filter;
    public Page page;

    public StockRequestModel() {
        init();
    }

    /**
     * init replaces both objects rather than clearing them, so any view still holding the old
     * filter (for example via StockSearchHandleView.setModel) keeps writing to the discarded one.
     */
    public void init() {
        page = new Page();
        filter = new SearchCound();
    }

    /**
     * Range bounds are null until set. StockSearchHandleView writes empty strings for empty
     * inputs.
     */
    public class SearchCound {

        public String Type = "item";
        public String IId;
        public String OrderAble1;//可用数:范围条件前
        public String OrderAble2; //可用数:范围条件后
        public String Qty1;//实际库存:范围条件前
        public String Qty2;//实际库存:范围条件后
        public String Amount1;//库存金额:范围条件前
        public String Amount2;  //库存金额:范围条件后
        public String OrderLock1; //订单占有:范围条件前
        public String OrderLock2; //订单占有:范围条件后
        public String PurchaseQty1; //采购在途:范围条件前
        public String PurchaseQty2;  //采购在途:范围条件后
        public String MinQty1;  //安全下限:范围条件前
        public String MinQty2;  //安全下限:范围条件后
        public String IsSafe; //缺货类型
        public String IsOversold;
        public String OrderFld; //排序字段
        public String OrderType; //排序类型
        public String WmsCoid;            //仓库编码
        public String ReturnQty1;      //销退仓库存:范围条件前
        public String ReturnQty2;     //销退仓库存:范围条件后
        public String InQty1;       //进货仓库存:范围条件前
        public String InQty2;        //进货仓库存:范围条件后
        public String DefectiveQty1;       //次品库存:范围条件前
        public String DefectiveQty2;      //次品库存:范围条件后

    }

    /**
     * Paging starts at page 1 with 20 rows.
     */
    public class Page {
        public int pageIndex = 1;
        public int pageSize = 20;
    }
}
