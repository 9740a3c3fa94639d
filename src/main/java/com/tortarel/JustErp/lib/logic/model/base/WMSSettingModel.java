/*
 * Groups warehouse and WMS configuration flags, counts, text settings and lists as public fields
 * with no behaviour, plus three small nested beans for shop, owner and SKU substring entries.
 * Callers read and write the fields directly. Primitive fields default to false or 0 when never
 * assigned. Wrapper, String, List and map fields stay null until assigned, so they need null
 * checks before use.
 */
package com.tortarel.JustErp.lib.logic.model.base;

import java.util.HashMap;
import java.util.List;

public class WMSSettingModel {
    /**
     * 多仓库或WMS
     */
    public boolean MultipleWarehouseOrWMS;
    /**
     * 启用批次效期中的生产批号
     */
    public boolean EnableProducedBatch;
    /**
     * 只差异检查唯一码
     */
    public boolean CheckOnlyLid;
    /**
     * 激活序列号功能
     */
    public boolean SkuSnActivated;
    /**
     * 采购入库必须扫描SN
     */
    public boolean PurchaseInMustScanSN;
    public boolean StartNewMenuFlag;
    public boolean IsOpenMo;
    public boolean HasByEachMenu;
    public int Order2Count;
    public boolean IsPos;
    /**
     * SKU中含有*
     */
    public boolean SkuContrainAsterisk;
    /**
     * 是否为WMS用户
     */
    public boolean IsWmsUser;
    public boolean isAllowReturnValue;
    public boolean ShopStock;
    /**
     * 启用播种
     */
    public boolean PickSeed;
    public boolean PurchaseinAutoin;
    /**
     * 多层播种墙层数
     */
    public int SeedLayerCount;
    /**
     * 播种是否需要按数量
     */
    public boolean SeedQty;
    public boolean PickSeedCheck;
    /**
     * 播种明细显示方式
     */
    public String PickSeedShowType;
    /**
     * 播种墙层数
     */
    public int LayerCount;
    public int PickGuide;
    public int PickType;
    public boolean SkuOnlyOneBin;
    /**
     * 是否允许一个Bin存储多个商品
     */
    public boolean BinMultipleSku;
    /**
     * Four numbered flags kept beside BinMultipleSku; nothing in this class links their values to
     * it or to each other.
     */
    public boolean BinMultipleSku1;
    public boolean BinMultipleSku2;
    public boolean BinMultipleSku3;
    public boolean BinMultipleSku4;
    /**
     * 允许混放
     */
    public boolean AllowMixed;
    /**
     * 多品混放时，预装箱比较的高度
     */
    public int MixHeight;
    public boolean BuildonShelveTask;
    /**
     * 唯一码是否启用
     */
    public boolean ScanLid;
    public boolean CheckQty;
    public String BatchPattern;
    public String CheckLidType;
    public boolean PickSplit;
    public boolean PickLoss;
    /**
     * 启用先揽件后拣货
     */
    public boolean P2DEnable;
    /**
     * 拣货必须扫描SN
     */
    public boolean PickMustScanSN;
    public boolean SingeWavePick;
    public boolean SingleWaveBindOrder;
    public boolean ProducedBatchSkuPack;
    /**
     * 启用WMS V3
     */
    public boolean Warehouse3Enabled = false;
    public boolean WmsClosePackToBin = false;
    public boolean WmsDefaultPickSku;
    /**
     * 是否开启赠品检验
     */
    public boolean GifeCheckout;
    public boolean PackActivated;
    public boolean WmsCheckoutAfterSend;
    /**
     * 大订单自动出库
     */
    public boolean BigOrderAutoOut;
    /**
     * 是否按件进出
     */
    public boolean ByEach;
    public boolean OtherDoorPrint;
    public boolean ExpressSetterKey;
    public boolean PrintOrderReplaceExpress;
    public boolean WmsPickNew;
    public boolean WmsCheckoutByPack;
    public boolean PrintOrder;
    public boolean OrderCode;

    public boolean WmsSimplifyPack;

    /**
     * 是否启用调拨同步
     */
    public boolean AllocateSyncConfirm;

    /**
     * 指定快递公司
     */
    public HashMap<String, String> LogisticsCompanys;
    public int SkuTypeMax;
    public int WMS_POST_DELAY_TIME;
    /**
     * 前缀处理
     */
    public boolean PrefixCode = false;
    /**
     * 多店铺
     */
    public List<PosShopsBean> PosShops;
    public String verInSetting;
    public String OverInSetting;
    public String CompanyName;//公司名称
    public int CompanyId;//公司id
    public int OwnerCoid;
    /**
     * Owners and Partners share OwnersBean, whose CoId is a String while CompanyId and OwnerCoid
     * above are ints, so matching them needs a conversion.
     */
    public List<OwnersBean> Owners;
    public List<OwnersBean> Partners;
    public int MaxPackIdLength;
    /**
     * sku截取设置
     */
    public List<SkuSubstringSettingBean> SkuSubstringSetting;
    /**
     * sn序列号位数
     */
    public Integer NumSkuSNLength;

    /**
     * Every field is a wrapper or String, so any of them may be null; testing enabled in a
     * condition, or using the Integer fields in arithmetic, unboxes them and throws on null.
     */
    public static class SkuSubstringSettingBean {
        public Integer start_position;
        public Integer sub_len;
        public Integer sku_len;
        public Integer sort;
        public String sku_first;
        public Boolean enabled;
    }

    public static class PosShopsBean {
        public int shop_id;
        public String shop_name;
    }

    public static class OwnersBean {
        public String CoId;
        public String CoName;
    }
}
