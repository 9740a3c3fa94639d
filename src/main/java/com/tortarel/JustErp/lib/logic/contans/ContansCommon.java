/*
 * Maps courier codes to Chinese display names through a static HashMap. The map is filled lazily
 * on the first call to either lookup method. getExpressId normalises raw input to a key that
 * exists in the map. getExpressName then reads the name for that key.
 */
package com.tortarel.JustErp.lib.logic.contans;

import java.util.HashMap;

public   class      ContansCommon {

    private static HashMap<String,String> expressMap;

    private static void initExPress(){

        expressMap = new HashMap<>();
        //快递公司
        expressMap.put("EMS","EMS");
        expressMap.put("SF","顺丰");
        expressMap.put("YTO","圆通");
        expressMap.put("STO","申通");
        expressMap.put("JD","京东");
        expressMap.put("YUNDA","韵达");
        expressMap.put("DBKD","德邦");
        expressMap.put("ZTO","中通");
        expressMap.put("TTKDEX","天天");
        expressMap.put("HTKY","汇通");
        expressMap.put("UC","优速");
        expressMap.put("OTHER","其它");
        expressMap.put("POSTB","邮政包裹");
        expressMap.put("PACK","箱唛");


    }

    /**
     * Null becomes "", then falls through to "OTHER". "eyb" in any case becomes "EMS". Any key
     * starting with upper-case "SF" becomes "SF": for example, "SF_EXPRESS" gives "SF". Other keys
     * match case-sensitively, so "sf" or "yto" end as "OTHER".
     */
    public static  String  getExpressId(String key){
        if(expressMap==null) initExPress();

        if(key==null) key = "";
        if(key.equalsIgnoreCase("EYB")){
            key = "EMS";
        }else if(key.startsWith("SF")){
            key = "SF";
        }
        if(!expressMap.containsKey(key)){
            key = "OTHER";
        }
        return key;
    }

    /**
     * getExpressId only returns keys present in the map, so this lookup always finds one. For
     * example, "SF_EXPRESS" returns "顺丰" and null returns "其它".
     */
    public static   String  getExpressName(String key){
        if(expressMap==null) initExPress();

        String name  ="";
        key = getExpressId(key);
        if(expressMap.containsKey(key)){
            name = expressMap.get(key);
        }
        return name;
    }


}
