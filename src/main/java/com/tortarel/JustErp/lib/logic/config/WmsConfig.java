/*
 * Stores and loads one WMSSettingModel as a JSON string under the shared-preference key
 * "WMSSettingModel". getInstance creates the object on its first call and returns the same one
 * afterwards. Both save overloads write that same key, so the last save wins. The String overload
 * writes the text as given, without parsing it.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

public   class    WmsConfig {

    JustSP  justSP         = new JustSP();
    private  static WmsConfig wmsConfig;
    public  static   WmsConfig getInstance(){
        if(wmsConfig==null){
            wmsConfig = new  WmsConfig();
        }
        return wmsConfig;
    }

    public void save(WMSSettingModel wmsSettingModel){
        justSP.addJustSetting("WMSSettingModel", JSON.toJSONString(wmsSettingModel));
    }

    public void save(String  json){
        justSP.addJustSetting("WMSSettingModel", json);
    }


    /**
     * An empty or missing stored value yields a fresh default WMSSettingModel rather than null.
     * Otherwise the stored JSON is parsed with fastjson.
     */
    public WMSSettingModel getConfig(){
        String json =  justSP.getJustSetting("WMSSettingModel");
        if(StringUtil.isEmpty(json)){
            return new WMSSettingModel();
        }else {
            return JSON.parseObject(json, WMSSettingModel.class);
        }
    }

}
