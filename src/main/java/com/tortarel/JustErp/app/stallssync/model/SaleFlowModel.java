package com.tortarel.JustErp.app.stallssync.model;

public class SaleFlowModel {

    /**
     * Every figure is a String, the Decimal amounts included; parse before adding, since + on
     * strings joins them instead of summing.
     */
    public String purchase_amount;//Decimal	采购金额
    public String purchase_qty;//采购数量
    public String refund_amount;//Decimal	退货金额
    public String refund_num;//退货单数
    public String refund_qty;//退货数量
    public String sale_amount;//Decimal	销售金额
    public String sale_num;//销售单数
    public String sale_qty;//销售数量
    public String amount;//Decimal	账目流水合计
    public String cashamount;//Decimal	收现金流水小计
    public String creator;//String	录单人id
    public String creator_name;//String	录单人名次
    public String creditamount;//Decimal	收欠款流水小计
    public String drp_co_id;//分销商id
    public String drp_co_name;//分销商名次
    public String salename;//业务员名字
    public String salename_id;//业务员id

}
