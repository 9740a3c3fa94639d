package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A scanned SKU as the WMS lookups return it (CommonRequest.getSkuInfo): ids, codes, stock
 * figures, the scan that found it, and for a combined SKU its items.
 */
public class SkuInfo {
    public String ScanSkuId;
    public String NumSkuId;
    public String SkuId;
    public String SkuCode;
    public String PropertiesValue;
    public String IId;
    public String pic;
    public String name;
    public String Name;
    public String bin;
    public String sku_type;
    public int enabled;
    public String EnableString;
    public boolean IsSkuSN;
    public int Qty;
    public int SupplierId;
    public String SupplierName;
    public int SubPackQty;
    public int src_qty;
    public List<SkuInfo> items;

    /**
     * The text that was scanned, with the quantity and bin the scan carried.
     */
    public String srcScanTxt;
    public int scanQty;
    public String scanBin;

    /**
     * Serial numbers scanned for this SKU (SkuScanUtil).
     */
    public List<String> skuSnsList = new ArrayList<>();

    public SkuInfo() {
    }
}
