/*
 * Collects the SKU entries of one scan session, folding repeated scans of a SkuId into one entry
 * and keeping serial-number and plain scans apart. appandSkuInfo fills an ordered list and a
 * SkuId-keyed map that point to the same SkuInfo objects, so a quantity changed through one is
 * seen through the other. The first appended entry fixes the session's serial-number mode, which
 * verifyEnable and getSnSku then rely on. buildAllIn adds counts from SkuListMap into the same
 * structures, and the getters read totals, per-SKU quantities or serial-to-SKU pairs from them.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuScanUtil {
    /**
     * Holds the rejection message set when appandSkuInfo refuses an entry; a later successful
     * append does not clear it.
     */
    public String Msg = null;
    public int SupplierId = 0;
    public int wh_id = -9000;
    public String Bin = null;
    public String UserString1 = null;
    public String UserString2 = null;
    public int UserInt1 = 0;
    public SkuInfo activeSkuInfo = null;

    /**
     * Entries in order of first appearance, one per SkuId; removeSkuInfo addresses them by this
     * position.
     */
    private List<SkuInfo> skuInfos = new ArrayList<SkuInfo>();
    private Map<String, SkuInfo> mSkuInfoMap = new HashMap<>();
    public List<String> SkuList = new ArrayList<String>();
    public Map<String, Integer> SkuListMap = new HashMap<String, Integer>();
    public boolean isSkuSn ;

    /**
     * In serial-number mode, rejects a scan whose ScanSkuId exactly matches (case-sensitive) one
     * already listed or a serial already recorded. In normal mode it always allows the scan.
     */
    public boolean verifyEnable(String scanskuid) {
        boolean result = true;
        if (isSkuSn) {
            for (int i = 0; i < skuInfos.size(); i++) {
                SkuInfo skuinfo = skuInfos.get(i);
                if (skuinfo.ScanSkuId.equals(scanskuid)
                        || (skuinfo.skuSnsList != null && skuinfo.skuSnsList.contains(scanskuid))) {
                    return false;
                }
            }
        } else return result;
        return result;
    }

    public int getSumQty() {
        int sumQty = 0;
        for (int i = 0; i < skuInfos.size(); i++) {
            SkuInfo skuinfo = skuInfos.get(i);
            sumQty += skuinfo.Qty;
        }
        return sumQty;
    }

    public List<SkuInfo> getSkuInfos() {
        return skuInfos;
    }

    /**
     * Position must be below the list size; the entry leaves both the list and the map so the two
     * stay in step.
     */
    public boolean removeSkuInfo(int position) {
        if (skuInfos != null && skuInfos.size() > position) {
            SkuInfo skuInfo = skuInfos.get(position);
            skuInfos.remove(position);
            mSkuInfoMap.remove(skuInfo.SkuId);
            return true;
        }
        return false;
    }

    public boolean appandSkuInfo(SkuInfo skuinfo) {
        if (skuInfos.size() == 0) {
            isSkuSn = skuinfo.IsSkuSN;
        } else {
            if (isSkuSn != skuinfo.IsSkuSN) {
                Msg = "唯一码和非唯一码不能混合扫，请确认!";
                return false;
            }
        }
        // A later entry with a known SkuId only adds its Qty to the stored one and is not kept
        // itself; e.g. SkuId A with Qty 1 and then Qty 2 leaves one entry with Qty 3.
        if (mSkuInfoMap.containsKey(skuinfo.SkuId)) {
            mSkuInfoMap.get(skuinfo.SkuId).Qty += skuinfo.Qty;
        } else {
            mSkuInfoMap.put(skuinfo.SkuId, skuinfo);
            skuInfos.add(skuinfo);
        }
        // Each serial scan records its ScanSkuId on the stored entry, which lets getSnSku map
        // serials back to their SkuId.
        if (skuinfo.IsSkuSN) {
            mSkuInfoMap.get(skuinfo.SkuId).skuSnsList.add(skuinfo.ScanSkuId);
        }
        return true;
    }
    public int getQty(String skuId){
        return mSkuInfoMap.containsKey(skuId) ? mSkuInfoMap.get(skuId).Qty : 0;
    }
    public HashMap<String, String> getSnSku() {
        HashMap<String, String> snSkus = new HashMap<String, String>();
        // Returns null, not an empty map, when the session is not in serial-number mode.
        if(!isSkuSn){
            return null;
        }
        for (Map.Entry<String, SkuInfo> entry : mSkuInfoMap.entrySet()) {
            if (entry.getValue().skuSnsList != null && entry.getValue().skuSnsList.size() != 0) {
                for (String sn : entry.getValue().skuSnsList) {
                    snSkus.put(sn, entry.getKey());
                }
            }
        }

        return snSkus;
    }

    public HashMap<String, Integer> getSkuQty() {
        HashMap<String, Integer> snSkus = new HashMap<String, Integer>();
        for (Map.Entry<String, SkuInfo> entry : mSkuInfoMap.entrySet()) {
            snSkus.put(entry.getKey(), entry.getValue().Qty);
        }
        return snSkus;
    }

    public SkuInfo getSkuInfoFirst(String scanskuid) {
        Object o = getSkuInfo(scanskuid, true);
        return o == null ? null: ((SkuInfo) o);
    }

    /**
     * With bfirst true it returns the first entry whose ScanSkuId matches ignoring case, or null;
     * otherwise it returns a list of all matches, possibly empty. Blank input returns null in both
     * modes.
     */
    private Object getSkuInfo(String scanskuid, boolean bfirst) {
        if (StringUtil.isEmpty(scanskuid)) return null;
        List<SkuInfo> rskuList = null;
        if (!bfirst)
            rskuList = new ArrayList<SkuInfo>();
        for (SkuInfo o: skuInfos) {
            if (StringUtil.isEmpty(o.ScanSkuId))
                continue;
            if (o.ScanSkuId.equalsIgnoreCase(scanskuid)) {
                if (!bfirst) {
                    rskuList.add(o);
                } else {
                    return o;
                }
            }
        }
        return rskuList;
    }

    /**
     * Adds each nonzero count in SkuListMap to the entry whose SkuId matches ignoring case,
     * creating and listing a new entry when none matches; e.g. a count of 2 for an entry with Qty
     * 1 gives Qty 3. Serial-number mode is not checked here.
     */
    public void buildAllIn() {
        for (Map.Entry<String, Integer> sku : SkuListMap.entrySet()) {
            if(sku.getValue()!= 0) {
                SkuInfo skuInfo = null;
                for (SkuInfo si : skuInfos) {
                    if (si.SkuId.equalsIgnoreCase(sku.getKey())) {
                        skuInfo = si;
                        break;
                    }
                }
                if (skuInfo == null) {
                    skuInfo = new SkuInfo();
                    skuInfos.add(skuInfo);
                    skuInfo.SkuId = sku.getKey();
                }
                int i = skuInfo.Qty;

                skuInfo.Qty = i + sku.getValue();
                mSkuInfoMap.put(skuInfo.SkuId, skuInfo);
            }
        }
    }
}
