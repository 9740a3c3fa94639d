package com.tortarel.JustErp.lib.logic.model.erp;

/**
 * A SKU serial number of an in/out order (InoutModel.skusns); no field is read by the code.
 */
public class SkuSnModel {
}
