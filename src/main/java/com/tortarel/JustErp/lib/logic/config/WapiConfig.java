/*
 * Holds string constants of two kinds: relative paths that start with a slash and name .aspx
 * pages, followed by bare names such as Save or LoadWave that carry no path. The class has only
 * public static final String fields and no methods, so it keeps no state and needs no call order.
 * Each field is a compile-time constant, and Java copies such values into every class that reads
 * them, so after changing a value those callers must be rebuilt too. Several names share one
 * value, so editing one of them leaves its twin unchanged.
 */
package com.tortarel.JustErp.lib.logic.config;

/**
 * No constructor is declared, so Java supplies a public no-argument one. Every member is static,
 * so callers read the fields through the class name, and an instance adds nothing.
 */
public class WapiConfig {

    /**
     * The login page path. It is separate from M_Login further down, which holds the bare name
     * Login rather than a path.
     */
    public static final String APP_USER_LOGIN = "/app/user/login.aspx";

    // region mobile
    public static final String MOBILE_SERVICE_BASE_COMMON = "/mobile/service/base/common.aspx";
    /**
     * Like its neighbours in this region, this path sits under /mobile/service/ rather than /app/.
     * The segment after service (base, sku, crm, fms, scm, wms) decides the folder, and
     * MOBILE_SERVICE_BASE_COMMON above shares the base folder.
     */
    public static final String MOBILE_SERVICE_BASE_CONFIG = "/mobile/service/base/config.aspx";
    public static final String MOBILE_SERVICE_SKU_SKU = "/mobile/service/sku/sku.aspx";
    public static final String MOBILE_SERVICE_CRM_CUSTOMER = "/mobile/service/crm/customer.aspx";
    public static final String MOBILE_SERVICE_CRM_AGENT = "/mobile/service/crm/agent.aspx";
    /**
     * The field name stops at FMS, but the value names the push page inside that folder. When
     * tracing its use, search by the value rather than by the name.
     */
    public static final String MOBILE_SERVICE_FMS = "/mobile/service/fms/push.aspx";
    public static final String MOBILE_SERVICE_SCM_PURCHASE = "/mobile/service/scm/purchase.aspx";
    public static final String MOBILE_SERVICE_WMS_WAVE = "/mobile/service/wms/wave.aspx";
    /**
     * The name has no SERVICE part, yet the path lies in the same /mobile/service/crm/ folder as
     * the customer and agent constants above.
     */
    public static final String MOBILE_CRM_PRESALELIST = "/mobile/service/crm/presale.aspx";
    // endregion

    public static final String APP_STOREFRONT_BILL_SALE_NEW = "/app/storefront/bill/sale_new.aspx";
    /**
     * The "#isAllowReturnValue=true" suffix is, under standard URL syntax, a fragment and not a
     * query. A query string appended to this value would land after the '#' and become part of the
     * fragment. The next constant, from the same folder, has no such suffix.
     */
    public static final String APP_WMS_AFTERSALE_SCAN = "/app/wms/aftersale/scan.aspx#isAllowReturnValue=true";
    public static final String APP_WMS_AFTERSALE_SCANING = "/app/wms/aftersale/scaning.aspx";
    public static final String APP_WMS_WEIGH_WEIGH = "/app/wms/weigh/weigh.aspx";
    public static final String APP_WMS_COMBINE = "/app/wms/Combine.aspx";
    /**
     * Carries the same fragment suffix as the after-sale scan path above.
     * APP_WMS_STOCKTASK_STOCKTASKLIST, APP_WMS_OUTCHECK_CHECKOUTWAVE and APP_WMS_PACK_ITEM_COUNT
     * carry it too, while every other path in this class ends at .aspx.
     */
    public static final String APP_WMS_SEND_SEND = "/app/wms/send/send.aspx#isAllowReturnValue=true";
    public static final String APP_WMS_STOCKTASK_STOCKTASKLIST = "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true";
    public static final String APP_WMS_PACK_OPENPACK = "/app/wms/Pack/OpenPack.aspx";
    /**
     * The folder is lower case here but InCount in APP_WMS_INCOUNT_INCOUNT further down. Each
     * value is kept exactly as written, and Java string equality is case-sensitive.
     */
    public static final String APP_WMS_INCOUNT_QCCOUNT = "/app/wms/incount/QcCount.aspx";

    public static final String APP_WMS_WAVE_PICKRETURN = "/app/wms/wave/pickReturn.aspx";
    public static final String APP_SCM_PURCHASEWAVE_CANCELSKUSN = "/app/scm/PurchaseWave/CancelSkuSn.aspx";

    public static final String APP_WMS_OTHERINOUT_OTHERINCOUNT = "/app/wms/OtherInOut/OtherInCount.aspx";
    public static final String APP_WMS_OTHERINOUT_OTHEROUTCOUNT = "/app/wms/OtherInOut/OtherOutCount.aspx";
    public static final String APP_WMS_OTHEROUT_SETOUTTYPEANDUSER = "/app/wms/otherOut/SetOutTypeAndUser.aspx";
    public static final String APP_WMS_OUTCHECK_CHECKOUTGROUP = "/app/wms/outcheck/CheckoutGroup.aspx";
    public static final String APP_WMS_OUTCHECK_CHECKOUTWAVE = "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true";
    public static final String APP_WMS_OUTCHECK_PACKAGEENTRIES = "/app/wms/outcheck/packageEntries.aspx";
    public static final String APP_WMS_TOBIN_SCATTEREDTOBIN = "/app/wms/ToBin/ScatteredToBin.aspx";
    public static final String APP_WMS_PACK_MOVEPACK = "/app/wms/Pack/MovePack.aspx";
    public static final String APP_WMS_PRINT_EXPRESSPRINT = "/app/wms/print/ExpressPrint.aspx";
    /**
     * Lacks the APP_ prefix of its neighbours, yet its value still begins with /app/. The same
     * holds for WMS_PACK_BOXCOUNT and the other WMS_ and STOREFRONT_ fields below.
     */
    public static final String WMS_PRINT_CHANGEEXPRESS = "/app/wms/print/changeExpress.aspx";
    public static final String APP_WMS_INCOUNT_INCOUNT = "/app/wms/InCount/InCount.aspx";
    public static final String APP_WMS_OUTCOUNT_OUTCOUNT = "/app/wms/OutCount/OutCount.aspx";
    /**
     * Uses a lower-case pack folder, unlike the capitalised Pack folder in the OpenPack, MovePack,
     * PackCount, BoxCount and ItemCount paths.
     */
    public static final String APP_WMS_PACK_ALLOCATE = "/app/wms/pack/Allocate.aspx";
    public static final String APP_WMS_TOPACK_TOBIN = "/app/wms/ToPack/ToBin.aspx";
    public static final String APP_WMS_TOPACK_TOPACK = "/app/wms/ToPack/ToPack.aspx";
    public static final String APP_WMS_P2D_CREATECHECKOUT = "/app/wms/P2D/CreateCheckout.aspx";
    /**
     * Holds exactly the same path as APP_WMS_P2D_CREATECHECKOUT on the line above, so both names
     * lead to one page. Editing either value alone makes them diverge.
     */
    public static final String APP_WMS_QUICK_SALE_WAVE = "/app/wms/P2D/CreateCheckout.aspx"; // 快销波次
    public static final String APP_STOREFRONT_BILL_PAY = "/app/storefront/bill/Pay.aspx";
    /**
     * The second field with the storefront sale_new path, identical to
     * APP_STOREFRONT_BILL_SALE_NEW. Only the underscore in the name differs.
     */
    public static final String APP_STOREFRONT_BILL_SALENEW = "/app/storefront/bill/sale_new.aspx";
    public static final String APP_WIKI_UPDATEINFO = "/app/wiki/UpdateInfo.aspx";
    public static final String APP_WMS_PACK_PACKCOUNT = "/app/wms/Pack/PackCount.aspx";
    public static final String WMS_PACK_BOXCOUNT = "/app/wms/Pack/BoxCount.aspx";
    public static final String APP_WMS_PACK_ITEM_COUNT = "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true";
    public static final String APP_WMS_TOPACK_SHIPPINGPACK = "/app/wms/ToPack/ShippingPack.aspx";
    /**
     * The Wave folder is capitalised here but lower case in the seedwave and pickwave paths below
     * and in the pickReturn path above.
     */
    public static final String APP_WMS_WAVE_BIGWAVE_BIGWAVE = "/app/wms/Wave/BigWave/BigWave.aspx";
    public static final String APP_WMS_WAVE_SEEDWAVE = "/app/wms/wave/seedwave.aspx";
    public static final String APP_WMS_WAVE_PICKWAVE = "/app/wms/wave/pickwave.aspx";
    /**
     * Uses the same sale_new page name as the storefront bill paths, but under drpbill instead of
     * bill. The _NEW variant on the next line points to Pay.aspx in drpbill, in the same way
     * APP_STOREFRONT_BILL_PAY does under bill.
     */
    public static final String STOREFRONT_SUPPLIER_BILL_DISTRI_URL = "/app/storefront/drpbill/sale_new.aspx";
    public static final String STOREFRONT_SUPPLIER_BILL_DISTRI_URL_NEW = "/app/storefront/drpbill/Pay.aspx";
    /**
     * Points to the plain bill folder, not drpbill. Its value therefore equals the two storefront
     * sale_new constants above, not the drpbill one just before it.
     */
    public static final String STOREFRONT_SUPPLIER_BILL_URL = "/app/storefront/bill/sale_new.aspx";
    public static final String WMS_AFTERSALE_BIGSCAN = "/app/wms/aftersale/bigscan.aspx";
    public static final String WMS_OTHEROUT_WORKSERVICE = "/app/wms/otherOut/workservice.aspx";
    public static final String WMS_AFTERSALE_EXPRESSSCAN = "/app/wms/aftersale/expressScan.aspx";

    /**
     * From here on the constants hold names with no path and no .aspx. For most of them the value
     * is the field name minus the M_ prefix, so a value can usually be found by searching for the
     * name. M_CreateCheckoutWave and the PURCHASE_BACK_ fields are exceptions.
     */
    public static final String M_LoadWeightRule = "LoadWeightRule";
    public static final String M_Save = "Save";
    public static final String M_SetScanLid = "SetScanLid";
    public static final String M_NewWave = "NewWave";
    public static final String M_LoadLogisticsCompanies = "LoadLogisticsCompanies";
    public static final String M_LoadWave = "LoadWave";
    public static final String M_LoadPick = "LoadPick";
    public static final String M_PickToNext = "PickToNext";
    public static final String M_LoadOrderPick = "LoadOrderPick";
    public static final String M_SkipPickBin = "SkipPickBin";
    public static final String M_PickNextFromPack = "PickNextFromPack";
    public static final String M_Skip = "Skip";
    public static final String M_LoadConfig = "LoadConfig";
    public static final String M_LoadPackOrSkuInfo = "LoadPackOrSkuInfo";
    public static final String M_GetGroupWave = "GetGroupWave";
    public static final String M_GetGroupWaveBySkusn = "GetGroupWaveBySkusn";
    public static final String M_LoadLcWeightRule = "LoadLcWeightRule";
    public static final String M_GetWaveByCarryCode = "GetWaveByCarryCode";
    public static final String M_LoadWaveByCarryCode = "LoadWaveByCarryCode";
    public static final String M_SetCarryCode = "SetCarryCode";
    public static final String M_FinishWave = "FinishWave";
    public static final String M_LoadWaveBins = "LoadWaveBins";
    public static final String M_LoadSkuInfo = "LoadSkuInfo";
    public static final String M_NewSkip = "NewSkip";
    public static final String M_PickReturn = "PickReturn";
    public static final String M_MoveToBin = "MoveToBin";
    public static final String M_Checkout = "Checkout";
    /**
     * A separate value from M_Checkout; the two differ only by the trailing digit, in the same way
     * as M_FindOrder and M_FindOrder1 further down.
     */
    public static final String M_Checkout1 = "Checkout1";
    public static final String M_CheckBinSku = "CheckBinSku";
    public static final String M_AutoLoadSkuInfo = "AutoLoadSkuInfo";
    public static final String M_ConfirmByPicking = "ConfirmByPicking";
    public static final String M_PickAndReturnNext = "PickAndReturnNext";
    public static final String M_ShippingPack = "ShippingPack";
    public static final String M_AddPurchaseRecord = "AddPurchaseRecord";
    public static final String M_LoadPurchase = "LoadPurchase";
    public static final String M_RegisterSkusn = "RegisterSkusn";
    public static final String M_CreatePurchaseOut = "CreatePurchaseOut";
    /**
     * Suffixed variants sit next to their plain forms as distinct strings, as do QcReturn and
     * NewAndPackPurchaseOut later. The suffix is Json here but JSON in names such as
     * M_NewOtherInJSON, and that case must be kept exactly.
     */
    public static final String M_CreatePurchaseOutJson = "CreatePurchaseOutJson";
    public static final String M_FindOrder = "FindOrder";
    public static final String M_CheckCarryCode = "CheckCarryCode";
    public static final String M_TakeStockNoPackJSON = "TakeStockNoPackJSON";
    public static final String M_WeighByTypePda = "WeighByTypePda";
    /**
     * Spelt Weight rather than Weigh, unlike M_WeighByTypePda above and M_WeighSkuByPda later. The
     * value matches this field's own spelling and also adds the V2 suffix.
     */
    public static final String M_WeightByTypePdaV2 = "WeightByTypePdaV2";
    public static final String M_WaveCheckout = "WaveCheckout";
    public static final String M_ResetSeed = "ResetSeed";
    public static final String M_Look = "Look";
    public static final String M_LoadPickSeed = "LoadPickSeed";
    public static final String M_PickSeedToNextV2 = "PickSeedToNextV2";
    public static final String M_SkipPickSeed = "SkipPickSeed";
    public static final String M_RecordStartTime = "RecordStartTime";
    public static final String M_SingleSkuTakeStock = "SingleSkuTakeStock";
    /**
     * The field name and the value differ: the value is CreateBatch. Searching the code for
     * CreateCheckoutWave as a string finds nothing beyond this field.
     */
    public static final String M_CreateCheckoutWave = "CreateBatch";
    public static final String M_SaveData = "SaveData";
    public static final String M_GetDefaultSetting = "GetDefaultSetting";
    public static final String M_GetPackPrintCmdList = "GetPackPrintCmdList";
    public static final String M_FinishGroup = "FinishGroup";
    public static final String M_UnPickGoodsList = "UnPickGoodsList";
    public static final String M_SetPickSrc = "SetPickSrc";
    public static final String M_LoadWaves = "LoadWaves";
    public static final String M_LoadWarehouse = "LoadWarehouse";
    public static final String M_GetSysAfterSaleQuestion = "GetSysAfterSaleQuestion";
    public static final String M_SearchArticle = "SearchArticle";
    public static final String M_SetCheckPrinter = "SetCheckPrinter";
    public static final String M_GetPrinterSet = "GetPrinterSet";
    public static final String M_SetPrinter = "SetPrinter";
    public static final String M_GetPackMarkCmdByPrinterType = "GetPackMarkCmdByPrinterType";
    public static final String M_CheckIOId = "CheckIOId";
    public static final String M_CheckQC = "CheckQC";
    public static final String M_FastToBin = "FastToBin";
    public static final String M_BatchFastToBin = "BatchFastToBin";
    public static final String M_LoadByPlatePackId = "LoadByPlatePackId";
    /**
     * Has the same value as PURCHASE_BACK_PACK_CHECKPACK_METHOD further down. The two are
     * independent fields that happen to hold one string.
     */
    public static final String M_CheckPack = "CheckPack";
    public static final String M_SetWavePrinter = "SetWavePrinter";
    public static final String M_ScoreURL = "ScoreURL";
    public static final String M_Break = "Break";
    public static final String M_LoadNoWaitConfirm = "LoadNoWaitConfirm";
    public static final String M_LoadPickByCarryCode = "LoadPickByCarryCode";
    public static final String M_NewOtherInJSON = "NewOtherInJSON";
    public static final String M_NewOtherOutJSON = "NewOtherOutJSON";
    public static final String M_NewOtherOutByBin = "NewOtherOutByBin";
    public static final String M_ChangeExpress = "ChangeExpress"; // 更改物流
    public static final String M_LoadSeedWaveBySkuSn = "LoadSeedWaveBySkuSn";
    public static final String M_CheckBin = "CheckBin"; // 检测货位是否存在
    public static final String M_Search = "Search";

    public static final String M_CheckFirstPack = "CheckFirstPack"; // 核对第一个包装
    public static final String M_LoadPackInfo = "LoadPackInfo"; // 加载包装详情
    public static final String M_MoveToBinPlus = "MoveToBinPlus"; // 移货到新货位
    public static final String M_GetInventory = "GetInventory";
    public static final String M_LoadByPlateAsId = "LoadByPlateAsId";
    public static final String M_LoadCreatorNames = "LoadCreatorNames";
    public static final String M_GetExpress = "GetExpress";
    public static final String M_GetWarehouse = "GetWarehouse";
    public static final String M_NumSkuToBin = "NumSkuToBin";
    public static final String M_TakePosShopStock = "TakePosShopStock";
    public static final String M_BinInouts = "BinInouts";
    public static final String M_GetPosShops = "GetPosShops";
    public static final String M_LoadWaveInfo = "LoadWaveInfo";
    public static final String M_GetPosShopInventory = "GetPosShopInventory";
    public static final String M_LoadHang = "LoadHang";
    public static final String M_GetSkipPickPackInfo = "GetSkipPickPackInfo";
    public static final String M_CheckSkuIdPDA = "CheckSkuIdPDA";
    public static final String M_HangCheckout = "HangCheckout";
    public static final String M_PdaSend = "PdaSend";
    /**
     * Has the same value as PURCHASE_BACK_PACK_CHECKSUPPLIER_METHOD further down, so both names
     * yield the identical string.
     */
    public static final String M_CheckSupplier = "CheckSupplier";
    public static final String M_CheckSupplierCode = "CheckSupplierCode";
    public static final String M_CreatePurchaseOutFromBinWithSupplierJSON = "CreatePurchaseOutFromBinWithSupplierJSON";
    public static final String M_LoadPurchaseByPoType = "LoadPurchaseByPoType";
    public static final String M_GetPickSkuInfo = "GetPickSkuInfo";
    public static final String M_LoadShops = "LoadShops";
    public static final String M_GetPurchaseList = "GetPurchaseList";
    public static final String M_GetPurchaseSumList = "GetPurchaseSumList";
    public static final String M_NewPack = "NewPack";
    public static final String M_SkipPickPack = "SkipPickPack";
    /**
     * Both the name and the value start with a lower-case letter, unlike the surrounding names,
     * and the value keeps that case. M_getPrintCodeReturn on the next line follows the same
     * pattern.
     */
    public static final String M_getPrintCode = "getPrintCode";
    public static final String M_getPrintCodeReturn = "getPrintCodeReturn";
    public static final String M_MoveSkuWithNew = "MoveSkuWithNew";
    public static final String M_DistrictList = "DistrictList";
    public static final String M_GetGridItems = "GetGridItems";
    public static final String M_CheckOtherPack = "CheckOtherPack";
    public static final String M_LoadPackByNumSkuOrPackId = "LoadPackByNumSkuOrPackId";
    public static final String M_LoatStockTasks = "LoatStockTasks";
    public static final String M_MoveAllSkuInBinNew = "MoveAllSkuInBinNew";
    public static final String M_SaveJSON = "SaveJSON";
    public static final String M_WaveFinish = "WaveFinish";
    public static final String M_GetLogisticsCompany2 = "GetLogisticsCompany2";
    public static final String M_GetSkusByIId = "GetSkusByIId";
    public static final String M_OpenPackPickSeedToNextV2 = "OpenPackPickSeedToNextV2";
    public static final String M_ScanOrderCode = "ScanOrderCode";
    public static final String M_CreatePurchaseOutFromBinJSON = "CreatePurchaseOutFromBinJSON";
    public static final String M_GetBinBySkus = "GetBinBySkus";

    public static final String M_CreateReplenishWave = "CreateReplenishWave"; // 创建补货波次
    public static final String M_GetPlanByBin = "GetPlanByBin"; // 获取计划
    public static final String M_LoadSkuBins = "LoadSkuBins"; // 加载商品货位
    public static final String M_CloseScatteredToBinTask = "CloseScatteredToBinTask"; // 关闭散货入库任务
    public static final String M_GetNumSkuBinInfo = "GetNumSkuBinInfo"; // 获取货位信息（按编码）
    public static final String M_ScatteredToBinTaskList = "ScatteredToBinTaskList"; // 获取散货入库任务列表
    public static final String M_GetSkuBinInfo = "GetSkuBinInfo"; // 获取货位信息(按商品货位)
    public static final String M_CalcToBinPDA = "CalcToBinPDA";
    public static final String M_LoadSplitPick = "LoadSplitPick"; // 加载拆分拣货信息
    public static final String M_CheckFinishWave = "CheckFinishWave"; // 检测波次完结
    /**
     * Shares its stem with M_CreatePurchaseOutFromBinJSON and
     * M_CreatePurchaseOutFromBinWithSupplierJSON earlier. Each is its own string, so the choice of
     * field fixes the exact value.
     */
    public static final String M_CreatePurchaseOutFromBin= "CreatePurchaseOutFromBin"; // 退货出库
    public static final String M_CheckPoId = "CheckPoId";
    public static final String M_CheckBinNew = "CheckBinNew";
    public static final String M_CheckBatchId = "CheckBatchId";
    public static final String M_CheckPurchaseSku = "CheckPurchaseSku";
    public static final String M_GetUnLockQty = "GetUnLockQty";
    public static final String M_SaveAftersaleScanInfo = "SaveAftersaleScanInfo";  // 售后
    public static final String M_SaveScanInfo = "SaveScanInfo";
    public static final String M_CheckInout = "CheckInout"; // 查询出入库明细
    public static final String M_SetSkuBinding = "SetSkuBinding"; // 设置商品绑定货位
    /**
     * The PURCHASE_BACK_ fields break the M_ pattern: each value is a short name unrelated to the
     * long field name, such as LoadQcPurchase here. To find the code that matches them, search by
     * value.
     */
    public static final String PURCHASE_BACK_UNQUALIFIED_LOADPURCHASE_METHOD = "LoadQcPurchase"; //采退质检--读取采购单
    public static final String PURCHASE_BACK_UNQUALIFIED_QCRETURN_METHOD = "QcReturn"; //采退质检--提交
    public static final String PURCHASE_BACK_UNQUALIFIED_QCRETURN_METHOD_JSON = "QcReturnJson"; //采退质检--提交
    /**
     * Duplicates the value of M_CheckSupplier. PURCHASE_BACK_PACK_CHECKPACK_METHOD two lines down
     * likewise duplicates M_CheckPack.
     */
    public static final String PURCHASE_BACK_PACK_CHECKSUPPLIER_METHOD = "CheckSupplier"; //采退出库--入口
    public static final String M_CheckPackByType= "CheckPackByType"; // 采退出库
    public static final String PURCHASE_BACK_PACK_CHECKPACK_METHOD = "CheckPack"; //采退出库--读取采购单
    public static final String PURCHASE_BACK_PACK_NEWANDPACK_METHOD = "NewAndPackPurchaseOut"; //采退出库--提交
    /**
     * The Json suffix is in mixed case, as in QcReturnJson above, whereas names such as
     * M_NewOtherOutJSON use upper case.
     */
    public static final String PURCHASE_BACK_PACK_NEWANDPACK_METHOD_JSON = "NewAndPackPurchaseOutJson"; //采退出库--提交
    public static final String M_PurchaseAutoInAndToBinPlus = "PurchaseAutoInAndToBinPlus";
    public static final String M_GetSku = "GetSku"; // 商品详情
    public static final String M_GetSkuInfoWithQty = "GetSkuInfoWithQty"; // 商品详情，带数量
    public static final String M_GetAfterSaleQuestionDesc = "GetAfterSaleQuestionDesc";
    public static final String M_GetAfterSaleQuestionDescJSON = "GetAfterSaleQuestionDescJSON";
    public static final String M_GetPrintPackItemsCommand = "GetPrintPackItemsCommand";
    public static final String M_WeighSkuByPda = "WeighSkuByPda";
    public static final String M_WeighItemByPda = "WeighItemByPda";
    public static final String M_GetWeightTypeArea = "GetWeightTypeArea";
    public static final String M_SeedQty = "SeedQty";
    public static final String M_GetSkuBoundBin = "GetSkuBoundBin";
    public static final String M_OrderVerify = "OrderVerify";
    public static final String M_GetSkuDefectiveBin = "GetSkuDefectiveBin";
    public static final String M_NewPacksAndGetEmptyPackCmd = "NewPacksAndGetEmptyPackCmd";
    public static final String M_GetWaveItem = "GetWaveItem";
    public static final String M_ReceiveSkuSN = "ReceiveSkuSN";
    public static final String M_SearchAftersaleSku = "SearchAftersaleSku";
    public static final String M_SearchCategory = "SearchCategory";
    public static final String M_GetPackItemInfoPrintBySendPack = "GetPackItemInfoPrintBySendPack";
    public static final String M_GetPackBoxPrintCmdBySendPack = "GetPackBoxPrintCmdBySendPack";
    public static final String M_GetPackBoxPrintCmdBySendPackWithType = "GetPackBoxPrintCmdBySendPackWithType";
    public static final String M_LoadWavesForPage = "LoadWavesForPage";
    public static final String M_PurchaseInCount = "PurchaseInCount";
    /**
     * A New-suffixed variant of M_LoadWavesForPage two lines up, with its own value. M_CheckBinNew
     * and M_MoveAllSkuInBinNew pair with their plain forms in the same way.
     */
    public static final String M_LoadWavesForPageNew = "LoadWavesForPageNew";
    public static final String M_GetSkuPackInfo = "GetSkuPackInfo";
    public static final String M_GroupCheckout = "GroupCheckout";
    public static final String M_PurchaseInCountByNoPackActived = "PurchaseInCountByNoPackActived";
    /**
     * Holds the bare name Login, distinct from the login page path in APP_USER_LOGIN at the top.
     */
    public static final String M_Login = "Login";
    public static final String M_PackageEntiresByLid = "PackageEntiresByLid";
    public static final String M_PackageEntiresByOId = "PackageEntiresByOId";
    public static final String M_PackageEntiresByWaveId = "PackageEntiresByWaveId";
    public static final String M_SaveAllQty = "SaveAllQty";
    public static final String M_SaveQty = "SaveQty";
    public static final String M_SaveQcCount = "SaveQcCount";
    public static final String M_OpenPack = "OpenPack";
    public static final String M_GetPrintIp = "GetPrintIp";
    public static final String M_CheckCrmPagePowers = "CheckCrmPagePowers";
    public static final String M_GetAppConfig = "GetAppConfig";
    public static final String M_GetExpressPrintCmdByType = "GetExpressPrintCmdByType";
    public static final String M_CollectPrintOptions = "CollectPrintOptions";
    public static final String M_SaveAfterSaleScanInfoByJson = "SaveAfterSaleScanInfoByJson";
    public static final String M_LoadCombineSkusAndBin = "LoadCombineSkusAndBin";
    public static final String M_CheckWaveId = "CheckWaveId";
    public static final String M_CheckWavePackageRight = "CheckWavePackageRight";
    public static final String M_NewLook = "NewLook";
    public static final String M_LoadOrderByLid = "LoadOrderByLid";
    public static final String M_LoadOrderByOrderCode = "LoadOrderByOrderCode";
    public static final String M_LoadOrderBySkusn = "LoadOrderBySkusn";
    public static final String M_LoadSkuInfoInDefaultPack = "LoadSkuInfoInDefaultPack";
    /**
     * A numbered variant of M_FindOrder earlier and a separate string, like the pair M_Checkout
     * and M_Checkout1.
     */
    public static final String M_FindOrder1 = "FindOrder1";
    public static final String M_ApplyAgent = "ApplyAgent";
    public static final String M_CheckAndCalcPurchaseIn = "CheckAndCalcPurchaseIn";
    public static final String M_CheckoutByPack = "CheckoutByPack";
    public static final String M_CheckoutSeed = "CheckoutSeed";
    public static final String M_ClearStockPlan = "ClearStockPlan";
    public static final String M_ConfirmAllocateByPickWave = "ConfirmAllocateByPickWave";
    public static final String M_FindGroupOrders = "FindGroupOrders";
    public static final String M_GetBatchIdInfoList = "GetBatchIdInfoList";
    public static final String M_GetExpressPrintCmd5WithRemarkByAndroid = "GetExpressPrintCmd5WithRemarkByAndroid";
    public static final String M_GetNextPlan = "GetNextPlan";
    public static final String M_GetPackInfo = "GetPackInfo";
    public static final String M_GetPlanDetailByBin = "GetPlanDetailByBin";
    public static final String M_GetSkuBinInfoJson = "GetSkuBinInfoJson";
    public static final String M_GetSkuList = "GetSkuList";
    public static final String M_GiveUpCheckout = "GiveUpCheckout";
    public static final String M_InCount = "InCount";
    public static final String M_LoadBinInfo = "LoadBinInfo";
    public static final String M_LoadNoOrderSkuInfo = "LoadNoOrderSkuInfo";
    public static final String M_LoadOwnerInfo = "LoadOwnerInfo";
    public static final String M_LoadPickLog = "LoadPickLog";
    public static final String M_LoadSeedWaveByCarryCode = "LoadSeedWaveByCarryCode";
    public static final String M_LoadSkuInfoByWhID = "LoadSkuInfoByWhID";
    public static final String M_NewOutByPackJSON = "NewOutByPackJSON";
    public static final String M_OpenPackPickAndToNext = "OpenPackPickAndToNext";
    public static final String M_OpenPackPickSeedToNext = "OpenPackPickSeedToNext";
    public static final String M_OpenPackPickToNext = "OpenPackPickToNext";
    public static final String M_ScatteredToBinTaskListJSON = "ScatteredToBinTaskListJSON";
    public static final String M_Send3 = "Send3";
    public static final String M_ToBin = "ToBin";
    /**
     * The JSON variant of M_ToBin on the line above. It follows the same pairing as
     * M_ScatteredToBinTaskListJSON and M_ScatteredToBinTaskList earlier.
     */
    public static final String M_ToBinJSON = "ToBinJSON";

}
