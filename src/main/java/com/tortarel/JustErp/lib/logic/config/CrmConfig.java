/*
 * Stores CRM settings as fastjson strings in JustSP under fixed keys and reads them back. Each
 * save serializes the model or list, and each getter parses the stored string, so a getter returns
 * null until the matching save has run.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModel;
import com.tortarel.JustErp.lib.logic.model.crm.LoseClientTypeModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class CrmConfig {

    JustSP justSP = new JustSP();

    public void saveCrmPowerModel(CrmPowerModel model) {
        justSP.addJustSetting("CrmPowerModel", JSON.toJSONString(model));
    }

    public CrmPowerModel getCrmPowerModel() {
        String crmPowerModelString = justSP.getJustSetting("CrmPowerModel");
        CrmPowerModel model = null;
        // An absent or empty setting gives null rather than an empty model, so callers must
        // null-check the result.
        if (StringUtil.isEmpty(crmPowerModelString)) {
            return model;
        } else {
            model = JSONObject.parseObject(crmPowerModelString, CrmPowerModel.class);
        }
        return model;
    }

    public void saveLoseClientTypeModelList(List<LoseClientTypeModel> list) {
        justSP.addJustSetting("LoseClientTypeModelList", JSON.toJSONString(list));
    }

    public List<LoseClientTypeModel> getLoseClientTypeModelList() {
        // This key must match the one in saveLoseClientTypeModelList exactly, or the getter always
        // finds nothing and returns null.
        String listStr = justSP.getJustSetting("LoseClientTypeModelList");
        List<LoseClientTypeModel> list = null;
        if (StringUtil.isEmpty(listStr)) {
            return list;
        } else {
            list = JSONObject.parseArray(listStr, LoseClientTypeModel.class);
        }
        return list;
    }


}
