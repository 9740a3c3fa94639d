/*
 * Extends IIdModel with SkuCheckModel lines and size and color lists; none of the three lists is
 * created here, so each starts null.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model.iid;

import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;

import java.util.ArrayList;

public class GoodsModel extends IIdModel {
    public ArrayList<SkuCheckModel> skus;
    //验货时需要的数据
    public ArrayList<String> sizeList;
    public ArrayList<String> colorList;
}
