/*
 * Holds a list of warehouses, picks the one with the lowest id, and turns the list into a JSON
 * array string of objects with text, index and wh_id for display.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;

import java.util.ArrayList;
import java.util.List;

public class WarehouseUtil {
	
	public List<WarehouseInfo> WhList;
	
	public WarehouseUtil()
	{
		WhList=new ArrayList<WarehouseInfo>();
	}
	
	public WarehouseInfo GetFirstWh()
	{
		WarehouseInfo _wh=null;
		
		// An empty list gives null. Among equal lowest ids the earliest in the list wins, since
		// only a strictly smaller id replaces the pick.
		if(WhList.size()==0) return null;
		
		for(WarehouseInfo wh:WhList)
		{
			if(_wh==null) 
			{
				_wh=wh;
			}
			else
			{
				if(_wh.Wh_id > wh.Wh_id) _wh=wh;
			}
			   
		}
		
		return _wh;
		
	}
	
	 public String GetToViewListStr()
	 {
		 // An empty list gives null rather than an empty array string.
		 if(WhList.size()==0) return null;
		
		   JSONArray arr=new JSONArray();
		   for(WarehouseInfo wh:WhList)
		   {
		       JSONObject type=new JSONObject();
		       type.put("text", wh.Name);
		       type.put("index", wh.Index);
		       type.put("wh_id", wh.Wh_id);
		       arr.add(type);
		   }
		   return arr.toJSONString();
	 }


}
