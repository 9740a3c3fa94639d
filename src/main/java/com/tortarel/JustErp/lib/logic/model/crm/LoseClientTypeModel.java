package com.tortarel.JustErp.lib.logic.model.crm;

/**
 * A lost-client type of the CRM config list; no field is read by the code.
 */
public class LoseClientTypeModel {
}
