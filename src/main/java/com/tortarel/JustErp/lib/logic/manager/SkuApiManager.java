/*
 * Sends SKU lookups to two server endpoints through JustRequestUtil.post. Both request methods
 * first pass the scanned code through calcScanSkuId. They then build a positional argument list
 * and forward the caller's callback results unchanged. calcScanSkuId reads the "WMSSetting" JSON
 * from AppConfig. When serial-number mode is on, it cuts a fixed-length serial suffix off the
 * scanned code, so the server receives the SKU part only.
 */
package com.tortarel.JustErp.lib.logic.manager;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.model.SkuWareHouseModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public      class       SkuApiManager {
    public static void  loadSkuInfo(Activity activity,String scanSkuId  , final RequestCallBack<SkuItem> callBack){
        scanSkuId = calcScanSkuId(scanSkuId);
        List<Object>   list = new ArrayList<Object>();
        // The argument list has a single element: the normalised scan code.
        list.add(scanSkuId);
        JustRequestUtil.post(activity,"/app/wms/Combine.aspx","AutoLoadSkuInfo" , list,false,  new RequestCallBack<SkuItem>() {
            @Override
            public void onSuccess(SkuItem skuItem,String message) {
                callBack.onSuccess(skuItem,message);
            }

            @Override
            public void onFailure(int statusCode, String errString) {
                callBack.onFailure(statusCode,errString);
            }
        });

    }

    public static void  getSkuBinInfo(Activity activity,String skuScanId,String orderId, final RequestCallBack<SkuWareHouseModel> callBack){
        skuScanId = calcScanSkuId(skuScanId);
        List<Object> list =  new ArrayList<Object>();
        // The arguments go as a positional list: false, the normalised scan code, an empty string,
        // orderId, then false. Keep that count and order when editing.
        list.add(false);
        list.add(skuScanId);
        list.add("");
        list.add(orderId);
        list.add(false);

        JustRequestUtil.post(activity,"/app/wms/ToPack/ToBin.aspx","GetSkuBinInfoJson" , list,false,
                new RequestCallBack<SkuWareHouseModel>() {
                    @Override
                    public void onSuccess(SkuWareHouseModel skuItem,String message) {
                        callBack.onSuccess(skuItem,message);
                    }

                    @Override
                    public void onFailure(int statusCode, String errString) {
                        callBack.onFailure(statusCode,errString);
                    }
                });
    }

    /**
     * An empty or null code returns "" before the settings are parsed. When SkuSnActivated is
     * true, the last NumSkuSNLength characters are removed (6 if the setting is absent). For
     * example, "ABC123456789" (12 chars) with length 6 gives begin 6, so the result is "ABC123". A
     * code of 6 chars or fewer gives begin ≤ 0 and is returned unchanged.
     */
    public static   String   calcScanSkuId(String scanSkuId){
        String  wmsSetting       = AppConfig.getMapVal("WMSSetting");
        if(StringUtil.isEmpty(scanSkuId)) return "";
        //计算规则
        JSONObject  setting      = JSONObject.parseObject(wmsSetting);
        boolean     skuSnactivate= StringUtil.getBooleanValue(setting,"SkuSnActivated",false);

        if(skuSnactivate){
            int    length  = StringUtil.getIntValue(setting,"NumSkuSNLength",6);
            int    begin   = scanSkuId.length()-length;
            if(begin>0)
                scanSkuId = scanSkuId.substring(0,begin);
        }
        return scanSkuId;
    }
}
