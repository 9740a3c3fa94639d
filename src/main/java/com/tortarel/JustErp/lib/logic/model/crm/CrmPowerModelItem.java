package com.tortarel.JustErp.lib.logic.model.crm;

/**
 * One CRM right, found by its PowerCode.
 */
public class CrmPowerModelItem {
    public String PowerCode;
}
