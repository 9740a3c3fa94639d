/*
 * Groups ColorSkusModel entries under one i_id and name; colorSortModels starts as an empty list,
 * so adding needs no null check.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model.iid;

import com.tortarel.JustErp.app.stallssync.model.BillType;

import java.util.ArrayList;

public class GoodsColorSortModel {
    public String name = "";
    public String i_id = "";
    public String amount = "";
    public int checkQty = 0;// 选取数量
    public BillType billType = BillType.SALE;
    public ArrayList<ColorSkusModel> colorSortModels = new ArrayList<ColorSkusModel>();
}
