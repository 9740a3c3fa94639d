/*
 * GoodsModel plus a color, a picked quantity starting at zero and a bill type defaulting to SALE.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model.iid;

import com.tortarel.JustErp.app.stallssync.model.BillType;

public class ColorSkusModel extends GoodsModel {
    public int checkQty = 0;//选取数量
    public BillType billType = BillType.SALE;
    public String color;


}
