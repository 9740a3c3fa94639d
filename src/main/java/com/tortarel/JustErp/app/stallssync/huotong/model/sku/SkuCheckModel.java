/*
 * SkuModel plus per-line checking state: a selection flag, a checked quantity starting at zero and
 * a bill type defaulting to SALE.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model.sku;

import com.alibaba.fastjson.annotation.JSONField;
import com.tortarel.JustErp.app.stallssync.model.BillType;

public class SkuCheckModel extends SkuModel {
    public boolean isSelected;//是否选中复选框
    public String tempPrice;
    public int checked_qty = 0; //验货数量
    public String bin = ""; //箱数
    public String amount = ""; //吊牌价
    public BillType billType = BillType.SALE;
    public String exists; // 采购验货后重点标记显示 0-3种状态
    /**
     * Lets fastjson fill lables from a "labels" key as well as from its own name.
     */
    @JSONField(alternateNames = "labels")
    public String lables;
}
