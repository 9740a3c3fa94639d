package com.tortarel.JustErp.lib.logic.model;

/**
 * Reply of GetSkuBinInfoJson (a SKU's bin information); no field is read by the code.
 */
public class SkuWareHouseModel {
}
