/*
 * Static helpers that turn scanned product, pack or warehouse input into server calls and report
 * each outcome to a Handler supplied by the caller. skuScanInfoParse first splits scanned text
 * into SkuId, Qty and Bin. calcScanSkuId then derives the lookup key, and the JSON parser
 * getSkuInfo builds a SkuInfo, which the async methods decorate with the scan details. The SKU
 * lookups share a local SkuCache: a cached reply is reused when it parses, removed when it fails,
 * and a fresh server reply is written back before the Handler is told. Label printing fetches
 * style data, then asks the server for printer commands per pack and sends them to a Bluetooth or
 * network printer.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.model.TblSku;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.SkuCache;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.wequick.small.Small;

/**
 * Stateless; every member is static, and every asynchronous result is delivered by sending a new
 * Message to the Handler the caller passes in.
 */
public class  CommonRequest {
	/**
	 * Convenience form that always takes the cache-then-Combine path, never the OutCount lookup.
	 */
	public static void getSkuInfo(final String scanSkuId, final BaseActivity mBaseActivity, final Handler dealHandle) {
		getSkuInfo(scanSkuId,mBaseActivity, false, dealHandle);
	}
	/**
	 * Validates and parses the scan, then either asks the OutCount page directly (isHasSUp) or
	 * serves from SkuCache and falls back to the Combine page. Empty or unparseable input shows a
	 * toast and sends no Message, so the Handler only hears back once a lookup has been attempted.
	 */
	public static void getSkuInfo(final String scanSkuId, final BaseActivity mBaseActivity,boolean isHasSUp, final Handler dealHandle) {
		if (StringUtil.isEmpty(scanSkuId)) {
			DialogJst.showError(mBaseActivity, "商品编码不能为空!", ErrorInfoUtil.LEVEL_TOAST);
        	return;
        }
		// Splits decorations such as a leading bin or a trailing quantity off the scan; with the
		// shown parser this returns null only for empty input.
		JSONObject skuobj = skuScanInfoParse(scanSkuId);
    	if (skuobj == null) {
    		DialogJst.showError(mBaseActivity, "解析商品编码失败!", ErrorInfoUtil.LEVEL_TOAST);
    		return;
    	}
    	// The parsed SkuId is final because the anonymous callbacks below capture it.
    	final String scanSku_Id = skuobj.getString("SkuId");
		// Parameter order matters to the server: first the key from calcScanSkuId, computed from
		// the full scanned text including any bin or quantity decoration, then the parsed SkuId.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(calcScanSkuId(scanSkuId));
		paramList.add(scanSku_Id);

		// The isHasSUp path neither reads nor writes SkuCache; each call goes to the server.
		if (isHasSUp){
			JustRequestUtil.post(mBaseActivity, "/app/wms/OutCount/OutCount.aspx", "LoadSkuInfo", paramList,  new RequestCallBack() {
				@Override
				public void onSuccess(Object o, String msg) {
					// A fresh Message carries an AjaxInfo in obj; callers read IsSuccess, Obj,
					// ErrorMsg and SrcReturnValue from it.
					Message _msg = new Message();
					AjaxInfo ajaxinfo = new AjaxInfo();
					_msg.obj = ajaxinfo;
					ajaxinfo.IsSuccess = true;
					// SrcReturnValue is set before parsing, so a parse failure still hands the raw
					// reply text to the Handler, with IsSuccess false and no Obj.
					ajaxinfo.SrcReturnValue = o.toString();
					SkuInfo skuinfo;
					try {
						// The three-argument parser with isSup true also fills SupplierId and
						// SupplierName from the reply.
						skuinfo = getSkuInfo(ajaxinfo.SrcReturnValue, scanSku_Id, true);
					} catch (Exception e) {
						e.printStackTrace();
						ajaxinfo.IsSuccess = false;
						dealHandle.sendMessage(_msg);
						return;
					}
					// The quantity and bin come from the scan, not from the server; for a scan
					// "SKU1*3" this sets scanQty to 3 and scanBin to "".
					skuinfo.srcScanTxt = scanSkuId;
					skuinfo.scanQty = StringUtil.getIntValue(skuobj, "Qty", 0);
					skuinfo.scanBin = StringUtil.getString(skuobj, "Bin", "");
					ajaxinfo.Obj = skuinfo;
					dealHandle.sendMessage(_msg);
				}
				public void onFailure(int code, String msg) {
					Message _msg = new Message();
					AjaxInfo ajaxinfo = new AjaxInfo();
					_msg.obj = ajaxinfo;
					ajaxinfo.IsSuccess = false;
					ajaxinfo.ErrorMsg = msg;
					ajaxinfo.SrcReturnValue = "";
					dealHandle.sendMessage(_msg);
				}
			});
			return;
		}

    	// SkuCache is looked up with the raw scanned text, so the same code scanned with and
    	// without a quantity suffix are separate lookups.
    	SkuCache skuCache = new SkuCache(mBaseActivity);
    	TblSku tblSku = skuCache.getSkuInfo(scanSkuId);
    	if (tblSku != null) {
    		// Any exception while rebuilding from the cached JSON drops the entry and falls
    		// through to the network request, so a corrupt row heals itself on the next reply.
    		try {
    			String jsonStr = tblSku.getJsonStr();
    			SkuInfo skuinfo = getSkuInfo(jsonStr, scanSku_Id, true);
        		skuinfo.srcScanTxt = scanSkuId;
        		skuinfo.scanQty = skuobj.getIntValue("Qty");
        		skuinfo.scanBin = skuobj.getString("Bin");
        		AjaxInfo ajax = new AjaxInfo();
        		ajax.IsSuccess = true;
        		ajax.SrcReturnValue = jsonStr;
        		ajax.Obj = skuinfo;
        		if (StringUtil.isEmpty(jsonStr)) {
        			
        		}else{
        			Message _msg = new Message();
        			_msg.obj = ajax;
        			dealHandle.sendMessage(_msg);
        			return;
        		}
    		} catch (Exception e1) {
    			// Removing by the raw scan text matches the key used for the lookup above.
    			skuCache.remove(scanSkuId);
    		}
    		
		}
		//Combine
		JustRequestUtil.post(mBaseActivity, "/app/wms/Combine.aspx", "AutoLoadSkuInfo", paramList, new RequestCallBack() {
			// Success path: parse the reply, attach the scan details, store the reply in SkuCache,
			// then notify. The cache write comes first, so a Handler that triggers another lookup
			// for the same code already finds it cached.
			public void onSuccess(Object o, String msg) {
				String returnValue= o.toString();
				Log.e("getSkuInfo", returnValue);
				AjaxInfo ajaxInfo = new AjaxInfo();
				ajaxInfo.IsSuccess = true;
				ajaxInfo.SrcReturnValue = o.toString();
				Message _msg = new Message();
				_msg.obj = ajaxInfo;
				
				SkuInfo skuinfo;
				try {
					skuinfo = getSkuInfo(returnValue, scanSku_Id, true);
				} catch (Exception e) {
					e.printStackTrace();
					ajaxInfo.IsSuccess = false;
					dealHandle.sendMessage(_msg);
					return;
				}
				skuinfo.srcScanTxt = scanSkuId;
				skuinfo.scanQty = StringUtil.getIntValue(skuobj, "Qty", 0);
				skuinfo.scanBin = StringUtil.getString(skuobj, "Bin", "");
				ajaxInfo.Obj = skuinfo;
				
				// The stored row holds the whole reply in JsonStr; the cache-hit branch above
				// rebuilds SkuInfo from that text alone.
				SkuCache skuCache = new SkuCache(mBaseActivity);
				TblSku tblSku = new TblSku();
				tblSku.setIId(skuinfo.IId);
				tblSku.setPic(skuinfo.pic);
				tblSku.setNumSkuId(skuinfo.NumSkuId);
				tblSku.setPropertiesValue(skuinfo.PropertiesValue);
				tblSku.setSkuCode(skuinfo.SkuCode);
				tblSku.setSkuId(skuinfo.SkuId);
				// UnSkuId is the scanned text in upper case; for "abc123*2" it is "ABC123*2",
				// including the quantity suffix.
				tblSku.setUnSkuId(scanSkuId.toUpperCase());
				tblSku.setJsonStr(returnValue);
				tblSku.setEnabled(skuinfo.enabled);
				tblSku.setEnableString(skuinfo.EnableString);
				skuCache.set(tblSku);
				
				dealHandle.sendMessage(_msg);
			};
			@Override
			public void onFailure(int code, String msg) {				
				// Transport failures carry the callback message in ErrorMsg and an empty
				// SrcReturnValue, unlike parse failures, which keep the raw reply.
				Message _msg = new Message();
				AjaxInfo ajaxInfo = new AjaxInfo();
				ajaxInfo.IsSuccess = false;
				ajaxInfo.ErrorMsg = msg;
				ajaxInfo.SrcReturnValue = "";
				_msg.obj = ajaxInfo;
				dealHandle.sendMessage(_msg);
			}
		});      	
	}
	/**
	 * Cache-only lookup with no network request. A miss sends IsSuccess false with an empty
	 * SrcReturnValue, and a hit whose JSON fails to parse only removes the entry.
	 */
	public static void getSkuInfoCache(final String scanSkuId, final BaseActivity mBaseActivity, final Handler dealHandle) {
		
		if (StringUtil.isEmpty(scanSkuId)) {
			DialogJst.showError(mBaseActivity, "商品编码不能为空!", ErrorInfoUtil.LEVEL_TOAST);
        	return;
        }
    	JSONObject skuobj = skuScanInfoParse(scanSkuId);
    	
    	if (skuobj == null) {
    		DialogJst.showError(mBaseActivity, "解析商品编码失败!", ErrorInfoUtil.LEVEL_TOAST);
    		return;
    	}
    	final String scanSku_Id = skuobj.getString("SkuId");
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(calcScanSkuId(scanSkuId));
		paramList.add(scanSku_Id);       	
    	// Built the same way as in getSkuInfo; paramList is not sent anywhere by this method.
    	SkuCache skuCache = new SkuCache(mBaseActivity);
    	TblSku tblSku = skuCache.getSkuInfo(scanSkuId);
    	if (tblSku != null) {
    		try {
    			String jsonStr = tblSku.getJsonStr();
    			SkuInfo skuinfo = getSkuInfo(jsonStr, scanSku_Id, true);
        		skuinfo.srcScanTxt = scanSkuId;
        		skuinfo.scanQty = skuobj.getIntValue("Qty");
        		skuinfo.scanBin = skuobj.getString("Bin");
        		AjaxInfo ajax = new AjaxInfo();
        		ajax.IsSuccess = true;
        		ajax.SrcReturnValue = jsonStr;
        		ajax.Obj = skuinfo;
        		if (StringUtil.isEmpty(jsonStr)) {

        		}else{
        			Message _msg = new Message();
        			_msg.obj = ajax;
        			dealHandle.sendMessage(_msg);
        		}
    		} catch (Exception e) {
    			skuCache.remove(scanSkuId);
    		}
    		
		}else {
			// A cache miss is reported as a plain failure with no ErrorMsg.
			Message _msg = new Message();
			AjaxInfo ajaxInfo = new AjaxInfo();
			ajaxInfo.IsSuccess = false;
			ajaxInfo.SrcReturnValue = "";
			_msg.obj = ajaxInfo;
			dealHandle.sendMessage(_msg);
		}
	}
	/**
	 * Same cache-then-Combine flow as getSkuInfo, but it uses the extended post overload and
	 * parses fresh replies with isInCount true, so Enabled and EnableString are read only on that
	 * path. Cached hits still go through the three-argument parser.
	 */
	public static void getSkuInfoFromInCount(final String scanSkuId, final BaseActivity mBaseActivity, final Handler dealHandle) {
		
		if (StringUtil.isEmpty(scanSkuId)) {
			DialogJst.showError(mBaseActivity, "商品编码不能为空!", ErrorInfoUtil.LEVEL_TOAST);
        	return;
        }
    	JSONObject skuobj = skuScanInfoParse(scanSkuId);
    	
    	if (skuobj == null) {
    		DialogJst.showError(mBaseActivity, "解析商品编码失败!", ErrorInfoUtil.LEVEL_TOAST);
    		return;
    	}
    	final String scanSku_Id = skuobj.getString("SkuId");
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(calcScanSkuId(scanSkuId));
		paramList.add(scanSku_Id);       	
    	SkuCache skuCache = new SkuCache(mBaseActivity);
    	TblSku tblSku = skuCache.getSkuInfo(scanSkuId);
    	if (tblSku != null) {
    		try {
    			String jsonStr = tblSku.getJsonStr();
				SkuInfo skuinfo = getSkuInfo(jsonStr, scanSku_Id, true);
        		skuinfo.srcScanTxt = scanSkuId;
        		skuinfo.scanQty = skuobj.getIntValue("Qty");
        		skuinfo.scanBin = skuobj.getString("Bin");
        		AjaxInfo ajax = new AjaxInfo();
        		ajax.IsSuccess = true;
        		ajax.SrcReturnValue = jsonStr;
        		ajax.Obj = skuinfo;
        		if (StringUtil.isEmpty(jsonStr)) {
        			
        		}else{
        			Message _msg = new Message();
        			_msg.obj = ajax;
        			dealHandle.sendMessage(_msg);
        			return;
        		}
    		} catch (Exception e1) {
    			skuCache.remove(scanSkuId);
    		}
    		
		}
		//Combine
		JustRequestUtil.post(mBaseActivity, "/app/wms/Combine.aspx", "AutoLoadSkuInfo", paramList,null ,false,new RequestCallBack() {
			public void onSuccess(Object o, String msg) {
				String returnValue= o.toString();
				Log.e("getSkuInfo", returnValue);
				AjaxInfo ajaxInfo = new AjaxInfo();
				ajaxInfo.IsSuccess = true;
				ajaxInfo.SrcReturnValue = o.toString();
				Message _msg = new Message();
				_msg.obj = ajaxInfo;
				
				SkuInfo skuinfo;
				try {
					// The four-argument parser does not fill name, so a SkuInfo from a fresh reply
					// here has no name, while a cache hit does.
					skuinfo = getSkuInfo(returnValue, scanSku_Id, true, true);
				} catch (Exception e) {
					e.printStackTrace();
					ajaxInfo.IsSuccess = false;
					dealHandle.sendMessage(_msg);
					return;
				}
				skuinfo.srcScanTxt = scanSkuId;
				skuinfo.scanQty = StringUtil.getIntValue(skuobj, "Qty", 0);
				skuinfo.scanBin = StringUtil.getString(skuobj, "Bin", "");
				ajaxInfo.Obj = skuinfo;
				
				// The row is written exactly as in getSkuInfo, so the two methods share cache
				// entries.
				SkuCache skuCache = new SkuCache(mBaseActivity);
				TblSku tblSku = new TblSku();
				tblSku.setIId(skuinfo.IId);
				tblSku.setPic(skuinfo.pic);
				tblSku.setNumSkuId(skuinfo.NumSkuId);
				tblSku.setPropertiesValue(skuinfo.PropertiesValue);
				tblSku.setSkuCode(skuinfo.SkuCode);
				tblSku.setSkuId(skuinfo.SkuId);
				tblSku.setUnSkuId(scanSkuId.toUpperCase());
				tblSku.setJsonStr(returnValue);
				tblSku.setEnabled(skuinfo.enabled);
				tblSku.setEnableString(skuinfo.EnableString);
				skuCache.set(tblSku);
				
				dealHandle.sendMessage(_msg);
			};
			@Override
			public void onFailure(int code, String msg) {				
				Message _msg = new Message();
				AjaxInfo ajaxInfo = new AjaxInfo();
				ajaxInfo.IsSuccess = false;
				ajaxInfo.ErrorMsg = msg;
				ajaxInfo.SrcReturnValue = "";
				_msg.obj = ajaxInfo;
				dealHandle.sendMessage(_msg);
			}
		},false);      	
	}
	//获取SKU图片
	public static void getSkuImg(final String scanSkuId, final Activity mBaseActivity, final Handler dealHandle){
		// Looks a SKU up for its picture, serving from SkuCache when possible and otherwise asking
		// the Combine page. It accepts a plain Activity. Empty input makes skuScanInfoParse return
		// null, which shows the parse-failure toast.
		JSONObject skuobj = skuScanInfoParse(scanSkuId);
		Log.e("getSkuImg", scanSkuId);
		if (skuobj == null) {
    		DialogJst.showError(mBaseActivity, "解析商品编码失败!", ErrorInfoUtil.LEVEL_TOAST);
    		return;
    	}
    	final String scanSku_Id = skuobj.getString("SkuId");
		SkuCache skuCache = new SkuCache(mBaseActivity);
    	// Unlike getSkuInfo, the cache is keyed here by the parsed SkuId, so for "|A-01|SKU1" the
    	// lookup uses "SKU1".
    	TblSku tblSku = skuCache.getSkuInfo(scanSku_Id);
    	if (tblSku != null) {
			String jsonStr = tblSku.getJsonStr();
    		// The cached JSON is parsed outside any try block, so a malformed row here throws to
    		// the caller instead of being removed.
    		SkuInfo skuinfo = getSkuInfo(jsonStr, scanSkuId, true);
    		skuinfo.srcScanTxt = scanSkuId;
    		AjaxInfo ajax = new AjaxInfo();
    		ajax.IsSuccess = true;
    		ajax.SrcReturnValue = jsonStr;
    		ajax.Obj = skuinfo;
    		Message _msg = new Message();
			_msg.obj = ajax;
			dealHandle.sendMessage(_msg);
    	}else {
    		// The server key is derived from the parsed SkuId rather than the full scanned text.
    		List<Object> paramList = new ArrayList<Object>();
    		paramList.add(calcScanSkuId(scanSku_Id));
    		paramList.add(scanSku_Id);
    		// The trailing false and the null, false pair are passed straight to the post
    		// overload.
    		JustRequestUtil.post(mBaseActivity, "/app/wms/Combine.aspx", "AutoLoadSkuInfo", paramList, null, false, new RequestCallBack() {
    			@Override
    			public void onSuccess(Object o, String msg) {
    				AjaxInfo ajaxinfo = new AjaxInfo();
    				Message _msg = new Message();
    				try {
    					SkuInfo skuinfo = getSkuInfo(o.toString(), scanSkuId, true);
        				skuinfo.srcScanTxt = scanSkuId;
        				ajaxinfo.IsSuccess = true;
        				ajaxinfo.SrcReturnValue = o.toString();
        				ajaxinfo.Obj = skuinfo;
        				SkuCache skuCache = new SkuCache(mBaseActivity);
        				// This cache row omits Enabled and EnableString, so later readers of this
        				// entry see the TblSku defaults for those fields.
        				TblSku tblSku = new TblSku();
        				tblSku.setIId(skuinfo.IId);
        				tblSku.setPic(skuinfo.pic);
        				tblSku.setNumSkuId(skuinfo.NumSkuId);
        				tblSku.setPropertiesValue(skuinfo.PropertiesValue);
        				tblSku.setSkuCode(skuinfo.SkuCode);
        				tblSku.setSkuId(skuinfo.SkuId);
        				tblSku.setUnSkuId(scanSkuId.toUpperCase());
        				tblSku.setJsonStr(ajaxinfo.SrcReturnValue);
        				skuCache.set(tblSku);
        				_msg.obj = ajaxinfo;
        				dealHandle.sendMessage(_msg);
    				} catch (Exception e) {
    					e.printStackTrace();
    					if (ajaxinfo ==null) ajaxinfo = new AjaxInfo();
    					ajaxinfo.IsSuccess = false;
    					_msg.obj = ajaxinfo;
    					dealHandle.sendMessage(_msg);
    				}
    			}
    			
    			@Override
    			public void onFailure(int code, String msg) {
    				AjaxInfo ajaxinfo = new AjaxInfo();
    				Message _msg = new Message();
    				ajaxinfo.IsSuccess = false;
					_msg.obj = ajaxinfo;
					dealHandle.sendMessage(_msg);
    			}
    		}, false);    		
    	}		
	}

	/**
	 * Loads the warehouse list from the OutCount page and delivers a WarehouseUtil in AjaxInfo.Obj
	 * on success.
	 */
	public static void getWarehouse(final BaseActivity mBaseActivity, final Handler dealHandle) {		
		JustRequestUtil.post(mBaseActivity, "/app/wms/OutCount/OutCount.aspx", "LoadWarehouse", new RequestCallBack() {		
			@Override
			public void onSuccess(Object o, String msg) {
				AjaxInfo ajaxinfo = new AjaxInfo();
				Message _msg = new Message();
				WarehouseUtil whutil = new WarehouseUtil();
				try {
					// The reply is expected to be a JSON object mapping each warehouse name to its
					// numeric id, for example {"Main":1,"Annex":2}.
					JSONObject whs = JSONObject.parseObject(o.toString());
					if (whs == null || whs.size() == 0) {
						ajaxinfo.IsSuccess = false;
						ajaxinfo.ErrorCode = "001";
						ajaxinfo.ErrorMsg = "返回数据为空";
					}else {
						// One WarehouseInfo is added per key, in the key-set order of the parsed
						// object; Wh_id and Index both get the mapped value, so "Main":1 yields
						// Wh_id 1 and Index 1.
						Set<String> keys = whs.keySet();
						for (String key:keys) {
							WarehouseInfo wh = new WarehouseInfo();
							wh.Name = key;
							wh.Wh_id = whs.getIntValue(key);
							wh.Index = whs.getIntValue(key);
							whutil.WhList.add(wh);
						}
						ajaxinfo.IsSuccess = true;
						ajaxinfo.Obj = whutil;
					}
					_msg.obj = ajaxinfo;
					dealHandle.sendMessage(_msg);
				} catch (Exception e) {
					e.printStackTrace();
					if (ajaxinfo == null) ajaxinfo = new AjaxInfo();
					ajaxinfo.IsSuccess = false;
					_msg.obj = ajaxinfo;
					dealHandle.sendMessage(_msg);
				}
			}
			@Override
			public void onFailure(int code, String msg) {
				// Transport failures carry no ErrorMsg; only IsSuccess false reaches the Handler.
				AjaxInfo ajaxinfo = new AjaxInfo();
				Message _msg = new Message();
				ajaxinfo.IsSuccess = false;
				_msg.obj = ajaxinfo;
				dealHandle.sendMessage(_msg);
			}
		});
	}
	
	/**
	 * 公共请求
	 */
	public static void getCommonRequest(String url,String method,List<Object> paramList,final BaseActivity mBaseActivity, final Handler dealHandle){
		// Generic call to any page and method; the result travels in the Message's Bundle, not in
		// obj.
		JustRequestUtil.post(mBaseActivity, url, method, paramList, new RequestCallBack() {		
			@Override
			public void onSuccess(Object obj, String msg) {
				String returnValue = obj.toString();
				Message message = new Message();
				// On success the Bundle holds IsSuccess true and returnValue, the reply's
				// toString().
				Bundle bd = new Bundle();
				bd.putBoolean("IsSuccess", true);
				bd.putString("returnValue", returnValue);
				message.setData(bd);
				dealHandle.sendMessage(message);
			}
			
			@Override
			public void onFailure(int code, String msg) {
				// On failure the Bundle holds IsSuccess false, errorMsg and a null returnValue, so
				// callers should test IsSuccess before reading the text.
				Message message = new Message();
				Bundle bd = new Bundle();
				bd.putBoolean("IsSuccess", false);
				bd.putString("errorMsg", msg);
				bd.putString("returnValue", null);
				message.setData(bd);
				dealHandle.sendMessage(message);
			}		
		});
	}
	/**
	 * Asks the MovePack page for pack details of one SKU and relays the reply object to
	 * dealHandle.
	 */
	public static void getSkuPackInfo(final String skuInfo,final BaseActivity mBaseActivity, final Handler dealHandle){
		// The loading indicator is started here; this method does not stop it.
		DialogJst.startLoading(mBaseActivity);
		List<Object> paramList = new ArrayList<Object>();
        paramList.add(skuInfo);		
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the UI thread.
		WMSHttpUtil.postObject("/app/wms/Pack/MovePack.aspx", "GetSkuPackInfo", paramList,mBaseActivity,new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A new Message is built because Android recycles a delivered Message after
				// handleMessage returns; resending msg itself would fail as already in use.
				Message _msg = new Message();
				_msg.obj = msg.obj;
				dealHandle.sendMessage(_msg);
				
			}
        	
        });	
	}
	/**
	 * Decides whether checkId looks like a serial-numbered SKU. It requires serial tracking to be
	 * switched on in the stored WMSSetting, a numeric tail of NumSkuSNLength characters and, when
	 * a prefix is given, a head equal to that prefix ignoring case.
	 */
	public static boolean isSkuSN(String checkId, String checkSnPrefix) {
        boolean ret = false;
        if (StringUtil.isEmpty(checkId)) return false;
        // A null prefix is treated as empty, which skips the prefix comparison below.
        if (checkSnPrefix == null) checkSnPrefix = "";
        // The id is trimmed and normalised with Utility.formatSkuSn before any length is measured.
        checkId = Utility.formatSkuSn(checkId.trim());
        checkSnPrefix = checkSnPrefix.trim();
        
        // Settings are re-read from AppConfig on every call; a missing or unparseable setting
        // leaves the result false.
        String wmsSetting = AppConfig.getMapVal("WMSSetting");
    	JSONObject wmsSet = JSONObject.parseObject(wmsSetting);
    	if (wmsSet != null) {
    		String skuSnActivated = wmsSet.getString("SkuSnActivated");
    		// Boolean.parseBoolean accepts only "true" in any case; any other value disables the
    		// check.
    		boolean activated = Boolean.parseBoolean(skuSnActivated);
    		if (activated) {
    			// getIntValue yields 0 when NumSkuSNLength is absent.
    			int snLength = wmsSet.getIntValue("NumSkuSNLength");
    			// The id must be strictly longer than the serial part, so at least one character
    			// remains for the code before it.
    			if (checkId.length() > snLength) {
    				int subLength = checkId.length() - snLength;
    				String subStr = checkId.substring(subLength);
    				// Example with snLength 6: "ABC000123" gives the tail "000123", which must
    				// pass StringUtil.isInteger.
    				if (StringUtil.isInteger(subStr)) {
                        if (checkSnPrefix.length() == 0) {
                            ret = true;
                        }
                        else {
                            // With prefix "abc" and snLength 6, only a 9-character id qualifies,
                            // and its first 3 characters must match "abc" ignoring case.
                            if (checkId.length() == (checkSnPrefix.length()+snLength)) {
                                String comPStr = checkId.substring(0, checkId.length() - snLength);
                                ret = comPStr.equalsIgnoreCase(checkSnPrefix);
                            }
                        }
                    
                    }
    			}
    		}
    	}
    	return ret;
    }
	/**
	 * Splits a scan into a JSON object with SkuId, Qty (0 when not given) and Bin ("" when not
	 * given). Text containing "|" is handled only as a bin scan, even if it also contains "*".
	 */
	public static JSONObject skuScanInfoParse(String scanSkuId) {
		JSONObject reObj = null;
		if (StringUtil.isEmpty(scanSkuId)) return null;
		scanSkuId = scanSkuId.trim();
		String skuId = scanSkuId;
		int qty = 0;
		String bin = "";
		WMSSettingModel config = WmsConfig.getInstance().getConfig();
		//|库位编码|商品编码
		if (scanSkuId.indexOf("|") != -1){
			// Only a leading "|" on text longer than 3 characters counts; "|AB" is kept whole as
			// the SkuId, and so is text with "|" elsewhere.
			if (scanSkuId.substring(0, 1) .equals("|") && scanSkuId.length() > 3){
				scanSkuId= scanSkuId.substring(1);
				int splIndex = scanSkuId.indexOf("|");
				// Example "|A-01-02|SKU1": after dropping the first "|", splIndex is 7, giving Bin
				// "A-01-02" and SkuId "SKU1". An empty bin or an empty code leaves the whole text
				// as SkuId.
				if (splIndex > 0 && scanSkuId.length() > splIndex + 1){
					bin = scanSkuId.substring(0, splIndex);
					skuId = scanSkuId.substring(splIndex + 1);
				}
			}
		}
		else if (scanSkuId.indexOf("*") != -1 && !config.SkuContrainAsterisk)
		{
			// This branch runs only when the WMS config says codes cannot contain "*", so a "*"
			// can be read as a quantity separator.
			int splIndex = scanSkuId.indexOf("*");
			// The "*" must have text on both sides; "SKU1*" and "*3" stay whole as the SkuId.
			if (splIndex > 0 && splIndex < scanSkuId.length() - 1){
				String id1 = scanSkuId.substring(0, splIndex);
				String id2 = scanSkuId.substring(splIndex + 1);
				// Example "SKU1*3" gives SkuId "SKU1" and Qty 3; a non-integer tail such as
				// "SKU1*A" keeps the whole text as the SkuId with Qty 0.
				if (StringUtil.isInteger(id2)){
					qty = StringUtil.toInt(id2);
					skuId = id1;
				}
			}
		}
		  // The object is always built once the input is non-empty.
		  reObj = new JSONObject();
		  reObj.put("SkuId", skuId);
		  reObj.put("Qty", qty);
		  reObj.put("Bin", bin);
		return reObj;
	}
	/**
	 * Parses purchase-in scans of the form code,qty[,supplier[,batch]], and returns null for empty
	 * text or any invalid part. Text without an ASCII comma goes through skuScanInfoParse instead.
	 */
	public static JSONObject parsePurchaseInSkuScanInfo(String scanText){
		JSONObject object = null; 
		JSONObject skuScanInfo=new JSONObject();
		 if(!StringUtil.isEmpty(scanText)){
			 int qty;
			 // Only an ASCII comma selects this branch; inside it, full-width commas are also
			 // treated as separators.
			 if(scanText.indexOf(",") != -1){
				 String args[]=scanText.replace("，", ",").split(",");
				 // String.split drops trailing empty parts, so "SKU1," yields one part and returns
				 // null.
				 if (args.length < 2) 
		                return object;

		            skuScanInfo.put("SkuId",args[0]);
		            // The quantity must be an integer from 1 to BaseActivity._MaxInputCount
		            // inclusive; for example "SKU1,0" returns null.
		            if (!StringUtil.isInteger(args[1]))
		                return object;
		            qty = StringUtil.toInt(args[1]);
		            if (qty <= 0 || qty > BaseActivity._MaxInputCount)
		                return object;
		            skuScanInfo.put("Qty",qty);
		            // An empty supplier part such as in "SKU1,5,,B7" is skipped, while a
		            // non-numeric one rejects the whole scan.
		            if (args.length >= 3) {
		            	String arg3 = args[2];
		                if (!StringUtil.isEmpty(arg3)) {
		                    if (!StringUtil.isInteger(arg3)) 
		                        return object;
                         skuScanInfo.put("SupplierId",StringUtil.toInt(arg3));
		                }
		            }
		            // BatchId is read only with exactly four parts; a fifth part leaves BatchId
		            // unset rather than failing. Example "SKU1,5,12,B7" gives SkuId SKU1, Qty 5,
		            // SupplierId 12 and BatchId B7.
		            if (args.length == 4) {
		                skuScanInfo.put("BatchId",args[3]);
		            }

			 }else{
				 skuScanInfo = skuScanInfoParse(scanText);
			 }
			 object = skuScanInfo;
		 }
		 return object;
	}
	/**
	 * Derives the server lookup key by cutting the serial-number tail off a scan. The cut applies
	 * only when serial tracking is on and batch packs are off; otherwise the input is returned
	 * unchanged.
	 */
	public static String calcScanSkuId(String scanSkuId) {
		if (StringUtil.isEmpty(scanSkuId))
            return "";
        WMSSettingModel settingModel = WmsConfig.getInstance().getConfig();
        if (!settingModel.ProducedBatchSkuPack && settingModel.SkuSnActivated){
            // NumSkuSNLength is nullable and falls back to 6.
            int i = (settingModel.NumSkuSNLength == null ? 6 : settingModel.NumSkuSNLength);
            int subLength = scanSkuId.length() - i;
            // Example with length 6: "ABC123456789" becomes "ABC123". Input no longer than the
            // serial length is returned as given.
            if (subLength > 0){
            	scanSkuId = scanSkuId.substring(0, subLength);
            }
        }
      return scanSkuId;
	}
	/**
	 * Same rule as calcScanSkuId, but the text is first normalised with Utility.formatSkuSn. It
	 * returns the normalised, shortened form when a cut happens, and the untouched input
	 * otherwise.
	 */
	public static String CalcScanSkuId(String scanSkuId) {
		if (StringUtil.isEmpty(scanSkuId))
            return "";
        WMSSettingModel settingModel = WmsConfig.getInstance().getConfig();
        if (!settingModel.ProducedBatchSkuPack && settingModel.SkuSnActivated){
        	// The length is measured after formatting, so it can differ from what calcScanSkuId
        	// would cut for the same input.
        	String formattedSkuId = Utility.formatSkuSn(scanSkuId);
            int i = (settingModel.NumSkuSNLength == null ? 6 : settingModel.NumSkuSNLength);
            int subLength = formattedSkuId.length() - i;
            if (subLength > 0){
            	scanSkuId = formattedSkuId.substring(0, subLength);
            }
        }
      return scanSkuId;
	}
	/**
	 * Treats text with more than two dash-separated segments as a bin name.
	 */
	public static Boolean isBin(String binName){
		if (binName == null || binName.isEmpty()){
				return false;
			}

		// "A-01-02" gives 3 segments and true, "A-01" gives 2 and false; split drops trailing
		// empty segments, so "A--" counts as 1.
		int count = binName.split("-").length;
		return count > 2 ? true : false;
	}
	/**
	 * 格式化SKu序列号
	 * @param skuSN
	 * @return
	 */
    public static String formatSkuSN(String skuSN){
    	
		// skuSN must not be null; the empty check comes before trimming, so "  " is trimmed to ""
		// and returned.
		if (skuSN.isEmpty()){
			return "";
		}

		skuSN = skuSN.trim();
		// Only one leading zero is removed, so "0012" becomes "012".
		if (skuSN.indexOf("0") == 0){
			skuSN = skuSN.substring(1);
		}
		return skuSN;
	}
    /**
	 * 获取商品信息，标签打印用
	 * @param packIds
     * @param skuId
     * @param qty
     * @param multiSku
     * @param mBaseActivity
     */
    public static void boxMarkPrint(final String[] packIds, final String skuId, final  int qty, final String multiSku, final BaseActivity mBaseActivity){
		// With a SKU, its style id and colour or spec are fetched first and then printed; without
		// one, the packs are printed with empty style data.
		if (!StringUtil.isEmpty(skuId)){
			List<Object> paramList = new ArrayList<Object>();
			paramList.add(skuId);
			// A failed GetSku request shows an error and prints nothing.
			JustRequestUtil.post(mBaseActivity, "/app/wms/Combine.aspx", "GetSku", paramList,new RequestCallBack() {
				@Override
				public void onSuccess(Object o, String msg) {
					String returnValueStr= o.toString();
					// The reply uses snake_case keys i_id and properties_value, unlike the SKU
					// lookup replies.
					JSONObject data = JSONObject.parseObject(returnValueStr);
					String print_i_id = data.getString("i_id");
					String pring_color_spec = data.getString("properties_value");
					printMultixPack(packIds,skuId, qty,multiSku,mBaseActivity,print_i_id,pring_color_spec);
				}
				@Override
				public void onFailure(int code, String msg) {			
					DialogJst.showError(mBaseActivity, "打印出错:"+msg,  ErrorInfoUtil.LEVEL_ERROR);
				}
			});
		} else {
			printMultixPack(packIds,skuId, qty,multiSku,mBaseActivity,"","");
		}
	}
    /**
     * 获取打印箱唛
     * @param packIds
     * @param skuId
     * @param qty
     * @param multiSku
     * @param mBaseActivity
     * @param styleId 商品编号
     * @param properties 颜色或者规格
     */
    public static void printMultixPack(final String[] packIds, final String skuId,final int qty,final String multiSku,final BaseActivity mBaseActivity, String styleId,String properties) {
	    //start Gprint 蓝牙
		final String bthPrint = mBaseActivity.mSp.getJustSetting("INCOUNT_USE_BLUETOOTH_PRINT");
		boolean isUseBthPrinter=false;
        if (!StringUtil.isEmpty(bthPrint)) {
             isUseBthPrinter = true;
            String macAddr = mBaseActivity.mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");
            if(StringUtil.isEmpty(macAddr)){
                // Without a stored printer MAC nothing is printed; the dialog's handler opens the
                // about/bthprint page so one can be chosen, after which printing must be started
                // again.
                DialogJst.sendConfrimMessage(mBaseActivity, "未指定蓝牙打印机，是否现在指定打印机？", new Handler(){
                	@Override
                	public void handleMessage(Message msg) {
                		String from = "about/bthprint";
                        Small.openUri(from, mBaseActivity);}
                });
                return;
            }
        }
        //end
        for (String packId : packIds) {
        	List<Object> paramList = new ArrayList<Object>();
        	// The first parameter names the printer command language wanted: Gprint for Bluetooth,
        	// Zprint for network.
        	if (isUseBthPrinter) paramList.add("Gprint");
        	else  paramList.add("Zprint");
        	paramList.add(packId);
        	paramList.add(styleId);
        	paramList.add(properties);
        	// The server expects exactly nine parameters in this order: type, packId, styleId,
        	// properties, an empty string, qty, multiSku, skuId and "0".
        	paramList.add("");
			paramList.add(qty);
			paramList.add(multiSku);
			paramList.add(skuId);
			paramList.add("0");
			JustRequestUtil.post(mBaseActivity, "/app/wms/print/ExpressPrint.aspx", "GetPackMarkCmdByPrinterType", paramList, new RequestCallBack() {			
				@Override
				public void onSuccess(Object obj, String msg) {
					String printData = obj.toString();
					// An empty command string from the server is silently ignored.
					if(!StringUtil.isEmpty(printData)){
						if(!StringUtil.isEmpty(bthPrint)){
                            ServicesBlueThPrint.startPrint(mBaseActivity,printData);

						}else{
							// PrinterSetting is read when each reply arrives, so a change to it
							// affects packs still in flight.
							String printSettingStr = AppConfig.getMapVal("PrinterSetting");
					   		JSONObject setting = JSONObject.parseObject(printSettingStr);
					   		if(setting!=null && setting.size()>0){	
					   		System.out.println("-------打印成功！！！");
					   		try {
								// Only the PACK entry is used; it must supply ip and port, with a
								// missing port read as 0 by getIntValue.
								if(setting.containsKey("PACK")){
									JSONObject set = setting.getJSONObject("PACK");
									TaskPrint tp=new TaskPrint();
									tp.ip=set.getString("ip");
									tp.printCode = printData;
									tp.port = set.getIntValue("port");
									ServicesPrint.startPrint(mBaseActivity, tp);
								}else{
					   				DialogJst.showError(mBaseActivity,"打印机未设置", ErrorInfoUtil.LEVEL_ERROR);
					   			}
							} catch (Exception e) {
								MyLog.i("dd", e.getMessage());
								DialogJst.showError(mBaseActivity, e, ErrorInfoUtil.LEVEL_FATAL);						
							}
					   		}else{
					   			DialogJst.showError(mBaseActivity,"打印机未设置", ErrorInfoUtil.LEVEL_ERROR);
					   		}
						}
					}
				}			
				@Override
				public void onFailure(int code, String msg) {	
					DialogJst.showError(mBaseActivity, "打印出错:"+msg,ErrorInfoUtil.LEVEL_ERROR);
				}
			});
		}	
	}
	/**
	 * Normalises the scanned pack id through BaseActivity.formatPackId and loads the pack from the
	 * Combine page, relaying the reply object to dealHandle.
	 */
	public static void getPackInfo(String packId, final BaseActivity mBaseActivity, final Handler dealHandle) {
		String s = mBaseActivity.formatPackId(packId);		
		// An id that formats to empty is answered at once with a failed AjaxInfo and no request is
		// made.
		if (StringUtil.isEmpty(s)){
			AjaxInfo info = new AjaxInfo();
			info.IsSuccess = false;
			info.ErrorMsg ="箱号扫描错误";
			Message _msg = new Message();
			_msg.obj = info;
			dealHandle.sendMessage(_msg);
		}else {
			List<Object> paramList = new ArrayList<Object>();
			paramList.add(s);
			// Same relay pattern as getSkuPackInfo: the reply's obj is copied into a new Message
			// because a delivered Message is recycled.
			WMSHttpUtil.postObject("/app/wms/Combine.aspx", "LoadPackInfo", paramList, mBaseActivity, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Message _msg = new Message();
					_msg.obj = msg.obj;
					dealHandle.sendMessage(_msg);						
				}									
			});
		}
	}

	/**
	 * Parses without supplier fields.
	 */
	public static SkuInfo getSkuInfo(String skuReturnValue, String scanskuid) {
		return getSkuInfo(skuReturnValue, scanskuid,false);
	}
	/**
	 * Builds a SkuInfo from a JSON reply, whether fresh or cached, filling absent fields with
	 * defaults. Parse errors propagate, so the async callers above catch them and report IsSuccess
	 * false.
	 */
	public static SkuInfo getSkuInfo(String skuReturnValue, String scanskuid, boolean isSup) {
		try {
			JSONObject data = JSONObject.parseObject(skuReturnValue);
			SkuInfo skuinfo = new SkuInfo();
            skuinfo.ScanSkuId = scanskuid;
            // The server's ScanSkuId field is stored as NumSkuId, while ScanSkuId on the result
            // keeps the caller's scanned id.
            skuinfo.NumSkuId = StringUtil.getString(data, "ScanSkuId", "");
            skuinfo.SkuId = StringUtil.getString(data, "SkuId", "");
            skuinfo.SkuCode = StringUtil.getString(data, "SkuCode", "");
            skuinfo.PropertiesValue = StringUtil.getString(data, "PropertiesValue", "");
            skuinfo.IId = StringUtil.getString(data, "IId", "");
            skuinfo.pic = StringUtil.getString(data, "pic", "");
            // Enabled defaults to 1 and EnableString to "1", so a reply without them reads as
            // enabled.
            skuinfo.enabled = StringUtil.getIntValue(data, "Enabled",1);
            skuinfo.EnableString = StringUtil.getString(data, "EnableString", "1");
            skuinfo.name = StringUtil.getString(data, "name", "");
            skuinfo.bin = StringUtil.getString(data, "bin", "");
            // NumSkuId serves as the serial prefix; for a scan "ABC000123" with NumSkuId "ABC" and
            // a serial length of 6, IsSkuSN is true.
            skuinfo.IsSkuSN = isSkuSN(scanskuid, skuinfo.NumSkuId);
            skuinfo.sku_type = StringUtil.getString(data, "SkuType", "");
            skuinfo.Qty = StringUtil.getIntValue(data, "Qty", 0);
            // Supplier fields are set only on request; otherwise they keep the SkuInfo defaults.
            if(isSup){
				skuinfo.SupplierId = StringUtil.getIntValue(data, "SupplierId", 0);
				skuinfo.SupplierName = StringUtil.getString(data, "SupplierName", "");
			}
			skuinfo.SubPackQty = StringUtil.getIntValue(data, "SubPackQty", 0);
            // Sub-SKUs come from "items" with snake_case keys. items stays unset when the array is
            // absent and becomes an empty list when it is present but empty.
            JSONArray items = data.getJSONArray("items");
            if (items != null){
            	skuinfo.items = new ArrayList<SkuInfo>();
                for (int i = 0; i < items.size(); i++) {
                	JSONObject item = items.getJSONObject(i);
                    SkuInfo subSkuinfo = new SkuInfo();
                    subSkuinfo.SkuId = StringUtil.getString(item, "sku_id", "");
                    subSkuinfo.PropertiesValue = StringUtil.getString(item, "properties_value", "");
                    subSkuinfo.src_qty = StringUtil.getIntValue(item, "src_qty", 0);
                    subSkuinfo.pic = StringUtil.getString(item, "pic", "");
                    skuinfo.items.add(subSkuinfo);
                }
            }
            return skuinfo;
		} catch (Exception ex) {
			throw ex;
		}
	}
	/**
	 * Variant used for in-count replies. It reads the same fields as the three-argument parser
	 * except name, and reads Enabled and EnableString only when isInCount is true.
	 */
	public static SkuInfo getSkuInfo(String skuReturnValue, String scanskuid, boolean isSup, boolean isInCount) {
		try {
			JSONObject data = JSONObject.parseObject(skuReturnValue);
			SkuInfo skuinfo = new SkuInfo();
			skuinfo.ScanSkuId = scanskuid;
			skuinfo.NumSkuId = StringUtil.getString(data, "ScanSkuId", "");
			skuinfo.SkuId = StringUtil.getString(data, "SkuId", "");
			skuinfo.SkuCode = StringUtil.getString(data, "SkuCode", "");
			skuinfo.PropertiesValue = StringUtil.getString(data, "PropertiesValue", "");
			skuinfo.IId = StringUtil.getString(data, "IId", "");
			skuinfo.pic = StringUtil.getString(data, "pic", "");
			skuinfo.bin = StringUtil.getString(data, "bin", "");
			// When isInCount is false, enabled and EnableString keep the SkuInfo defaults instead
			// of the reply's 1 and "1" fallbacks.
			if(isInCount){
				skuinfo.enabled = StringUtil.getIntValue(data, "Enabled",1);
			}

			if(isInCount){
				skuinfo.EnableString = StringUtil.getString(data, "EnableString", "1");
			}
			skuinfo.SubPackQty = StringUtil.getIntValue(data, "SubPackQty", 0);
			skuinfo.IsSkuSN = isSkuSN(scanskuid, skuinfo.NumSkuId);
			skuinfo.Qty = StringUtil.getIntValue(data, "Qty", 0);

			skuinfo.sku_type = StringUtil.getString(data, "SkuType", "");
			if(isSup){
				skuinfo.SupplierId = StringUtil.getIntValue(data, "SupplierId", 0);
				skuinfo.SupplierName = StringUtil.getString(data, "SupplierName", "");
			}
			JSONArray items = data.getJSONArray("items");
			if (items != null){
				skuinfo.items = new ArrayList<SkuInfo>();
				for (int i = 0; i < items.size(); i++) {
					JSONObject item = items.getJSONObject(i);
					SkuInfo subSkuinfo = new SkuInfo();
					subSkuinfo.SkuId = StringUtil.getString(item, "sku_id", "");
					subSkuinfo.PropertiesValue = StringUtil.getString(item, "properties_value", "");
					subSkuinfo.src_qty = StringUtil.getIntValue(item, "src_qty", 0);
					subSkuinfo.pic = StringUtil.getString(item, "pic", "");
					skuinfo.items.add(subSkuinfo);
				}
			}
			return skuinfo;
		} catch (Exception ex) {
			throw ex;
		}
	}
}
