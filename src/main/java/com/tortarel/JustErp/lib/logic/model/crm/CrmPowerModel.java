/*
 * Holds the CRM permission entries for the customer and public-customer groups and finds one entry
 * by its power code. The static save and getCacheCrmPowerModel each create a new CrmConfig to
 * store or reload the whole model. WorkManager fetches the model from the server and saves it,
 * after which the cached copy can be read back here.
 */
package com.tortarel.JustErp.lib.logic.model.crm;

import com.tortarel.JustErp.lib.logic.config.CrmConfig;

import java.util.List;

public class CrmPowerModel {
    public List<CrmPowerModelItem> Customer;
    public List<CrmPowerModelItem> PubCustomer;

    public CrmPowerModelItem getCustomerAddPower() {
        return getCustomerPower("CustomerAdd");
    }

    public CrmPowerModelItem getCustomerLosePower() {
        return getCustomerPower("CustomerLose");
    }

    /**
     * Scans linearly and returns the first item whose PowerCode equals powerCode, or null when the
     * list is null, empty or has no match. Calling equals on item.PowerCode throws
     * NullPointerException for an item with a null code, while a null powerCode simply never
     * matches.
     */
    public CrmPowerModelItem getCustomerPower(String powerCode) {
        CrmPowerModelItem customerPower = null;
        if (Customer != null && Customer.size() != 0) {
            for (CrmPowerModelItem item : Customer) {
                if (item.PowerCode.equals(powerCode)) {
                    customerPower = item;
                    break;
                }

            }
        }

        return customerPower;
    }

    public CrmPowerModelItem getPubCustomerGetPower() {
        return getPubCustomerPower("PubCustomerGet");
    }

    /**
     * Same first-match lookup as getCustomerPower, but over PubCustomer.
     */
    public CrmPowerModelItem getPubCustomerPower(String powerCode) {
        CrmPowerModelItem customerPower = null;
        if (PubCustomer != null && PubCustomer.size() != 0) {
            for (CrmPowerModelItem item : PubCustomer) {
                if (item.PowerCode.equals(powerCode)) {
                    customerPower = item;
                    break;
                }

            }
        }

        return customerPower;
    }

    /**
     * Nothing is held in this class between save and read; whether the model survives depends
     * entirely on CrmConfig.
     */
    public static void save(CrmPowerModel crmPowerModel) {
        CrmConfig crmConfig = new CrmConfig();
        crmConfig.saveCrmPowerModel(crmPowerModel);
    }

    public static CrmPowerModel getCacheCrmPowerModel() {

        CrmConfig crmConfig = new CrmConfig();
        return crmConfig.getCrmPowerModel();
    }
}
