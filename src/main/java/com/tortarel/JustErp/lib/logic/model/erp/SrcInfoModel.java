package com.tortarel.JustErp.lib.logic.model.erp;

/**
 * Source information of a checkout order item; no field is read by the code.
 */
public class SrcInfoModel {
}
