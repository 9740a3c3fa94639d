/*
 * A map whose lookups ignore case. Every key is stored upper-cased, and an entry keeps the first
 * spelling it was set with. For example, set("skuId",1) then set("SKUID",2) gives get("skuid") =
 * 2, and getSrcKey returns {"skuId"}. A null key throws NullPointerException from toUpperCase.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 不区分大小写的MAP类
 */
public class CommonMap {
    public CommonMap(){ cMap  = new HashMap<String, KeySet>(); }
    private Map<String, KeySet> cMap;

    /**
     * For an existing key only value changes, so srcKey keeps the spelling from the first set.
     */
    public void set(String key, Object value){
        String newKey = key.toUpperCase();
        KeySet ks     = new KeySet();
        if(cMap.containsKey(newKey)){
            ks  = cMap.get(newKey);
            ks.value = value;
        }else {
            ks.newKey = newKey;
            ks.srcKey = key;
            ks.value  = value;
        }
        cMap.put(newKey, ks);
    }

    public Object get(String  key)    {
        String newKey = key.toUpperCase();
        Object      value  = null;
        if(cMap.containsKey(newKey)){
            KeySet ks = cMap.get(newKey);
            value     = ks.value;
        }
        return value;
    }

    /**
     * A missing key gives "". A stored value that is not a String throws ClassCastException.
     */
    public String  getString(String key) {
        String newKey = key.toUpperCase();
        String      value  ="";
        if(cMap.containsKey(newKey)){
            KeySet ks = cMap.get(newKey);
            value     = (String)ks.value;
        }
        return value;
    }

    /**
     * A missing key gives 0. A stored non-Integer throws ClassCastException, and a stored null
     * throws NullPointerException on unboxing. getBoolean behaves the same way with a false
     * default.
     */
    public int     getInt(String key) {
        String newKey = key.toUpperCase();
        int        value  = 0;
        if(cMap.containsKey(newKey)){
            KeySet ks = cMap.get(newKey);
            value     = (Integer)ks.value;
        }
        return value;
    }

    public boolean getBoolean(String key) {
        String  newKey = key.toUpperCase();
        boolean value  = false;
        if(cMap.containsKey(newKey)){
            KeySet ks = cMap.get(newKey);
            value     = (Boolean)ks.value;
        }
        return value;
    }


    public  boolean containsKey(String key){
        String newKey = key.toUpperCase();
        return  cMap.containsKey(newKey);
    }

    /**
     * Builds a new set of original spellings on each call, so changes to it do not affect the map.
     */
    public Set<String> getSrcKey() {
        Set<String> set = new HashSet<String>();
        Set<String> st  = cMap.keySet();
        for(String  Key:st){
            KeySet  ks  = cMap.get(Key);
            set.add(ks.srcKey);
        }
        return set;
    }

    class KeySet{
        public String  newKey;
        public String  srcKey;
        public Object  value;
    }
}
