/*
 * Builds the fixed option lists that the warehouse screens use, each as a fastjson JSONArray of
 * JSONObject entries with a Chinese "text" label and one or more identifying fields such as key,
 * id, flag, index, wh_id or pack_type. Every method creates and fills a new array on each call, so
 * callers can change the result without affecting later calls. Three methods take input that
 * controls their last entries: two read a WMSSettingModel flag and one reads a boolean. The other
 * builders return the same contents every time. Only the two on-shelves builders are instance
 * methods; the rest are static.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;

/**
 * Holds no instance state, so any instance gives the same results from the two instance methods.
 */
public class ContansConfig {
    /**
     * < 通用暂存位
     * < 进货暂存位;
     * < 次品暂存位
     * < 销退暂存位
     */
    public JSONArray getOnShelvesTypeArr() {
        // The result has four entries in a fixed order. Each "key" matches the "pack_type" of the
        // warehouse with the same wh_id in getWareHousesArr. For example, "in" goes with wh_id 3
        // and "return" with wh_id 2. So index (0 to 3) follows array position, but wh_id does not.
        JSONArray typeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "通用暂存位");
        object0.put("key", "default");
        object0.put("wh_id", 1);
        object0.put("index", 0);
        // isShowValue is false on all four entries.
        object0.put("isShowValue", false);
        typeArr.add(object0);
        JSONObject object1 = new JSONObject();
        object1.put("text", "进货暂存位");
        object1.put("key", "in");
        object1.put("index", 1);
        object1.put("wh_id", 3);
        object1.put("isShowValue", false);
        typeArr.add(object1);
        JSONObject object2 = new JSONObject();
        object2.put("text", "次品暂存位");
        object2.put("key", "defective");
        object2.put("index", 2);
        object2.put("wh_id", 4);
        object2.put("isShowValue", false);
        typeArr.add(object2);

        JSONObject object3 = new JSONObject();
        object3.put("text", "销退暂存位");
        object3.put("key", "return");
        object3.put("index", 3);
        object3.put("wh_id", 2);
        object3.put("isShowValue", false);
        typeArr.add(object3);

        return typeArr;

    }

    /**
     * Passing a null setting throws a NullPointerException at the SkuOnlyOneBin read, because the
     * field is dereferenced directly.
     */
    public JSONArray getOnShelvesType4ZuArr(WMSSettingModel setting) {
        // Gives two entries, or three when setting.SkuOnlyOneBin is true. The key/wh_id pairs
        // (default/1, in/3) match getOnShelvesTypeArr.
        JSONArray typeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "普通上架");
        object0.put("key", "default");
        object0.put("wh_id", 1);
        object0.put("index", 0);
        // "type" is stored as the string "1", not a number, on every entry this method adds.
        object0.put("type", "1");
        object0.put("isShowValue", false);

        typeArr.add(object0);
        JSONObject object1 = new JSONObject();
        object1.put("text", "进仓上架");
        object1.put("key", "in");
        object1.put("index", 1);
        object1.put("wh_id", 3);
        object1.put("type", "1");
        object1.put("isShowValue", false);

        typeArr.add(object1);
        // The bin entry is added only when SkuOnlyOneBin is set. Index 2 is therefore present only
        // in that case, and array size is 2 or 3.
        if (setting.SkuOnlyOneBin) {
            JSONObject object2 = new JSONObject();
            object2.put("text", "仓位上架");
            object2.put("key", "bin");
            object2.put("index", 2);
            object2.put("wh_id", 4);
            object2.put("type", "1");
            object2.put("isShowValue", false);
            typeArr.add(object2);
        }

        return typeArr;
    }

    /**
     * Two entries whose index equals their array position: 0 for normal scan and 1 for large-order
     * scan.
     */
    public static JSONArray getScanTypeTypeArr() {
        JSONArray typeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "普通扫描");
        object0.put("index", 0);
        typeArr.add(object0);

        JSONObject object1 = new JSONObject();
        object1.put("text", "大单扫描");
        object1.put("index", 1);
        typeArr.add(object1);

        return typeArr;
    }

    public static JSONArray getCheckTypeArr() {
        // Three review choices keyed by string id. The ids and indexes are the same as in
        // getCheckLidTypeArr, and only the labels here are longer. A stored id resolves in either
        // list.
        JSONArray typeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "复核已打印最后一张快递单号，余单自动补打");
        object0.put("id", "check_print");
        object0.put("index", 0);
        typeArr.add(object0);

        JSONObject object1 = new JSONObject();
        object1.put("text", "复核已打印最后一张快递单号，余单人工选择补打");
        object1.put("id", "only_check");
        object1.put("index", 1);
        typeArr.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "不复核，人工处理未实际打印风险");
        object2.put("id", "disable_check");
        object2.put("index", 2);
        typeArr.add(object2);
        return typeArr;
    }

    public static JSONArray getWaveTypeArr() {
        // The wave ids are non-contiguous numeric strings. Array order, "index" and "id" are
        // separate, so look entries up by "id", not by position. For example, the fourth entry
        // added has id "10" and index 10, and the seventh entry has index 6.
        JSONArray typeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "所有类型");
        object0.put("id", "0");
        object0.put("index", 0);
        typeArr.add(object0);

        JSONObject object1 = new JSONObject();
        object1.put("text", "一单一货");
        object1.put("id", "1");
        object1.put("index", 1);
        typeArr.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "一单多货");
        object2.put("id", "2");
        object2.put("index", 2);
        typeArr.add(object2);

        JSONObject object3 = new JSONObject();
        // Stored after the two order-shape entries even though its index is 10, so its array
        // position is 3 while its index reads 10.
        object3.put("text", "多件二次分拣");
        object3.put("id", "10");
        object3.put("index", 10);
        typeArr.add(object3);

        JSONObject object4 = new JSONObject();
        object4.put("text", "现场取货或大单");
        object4.put("id", "6");
        object4.put("index", 3);
        typeArr.add(object4);

        JSONObject object5 = new JSONObject();
        object5.put("text", "整箱拣货");
        object5.put("id", "7");
        object5.put("index", 4);
        typeArr.add(object5);

        JSONObject object8 = new JSONObject();
        // Added before the replenishment entry although its index (6) is higher than that entry's
        // (5).
        object8.put("text", "组团拣货");
        object8.put("id", "9");
        object8.put("index", 6);
        typeArr.add(object8);

        JSONObject object6 = new JSONObject();
        // Id "8" here labels replenishment. getTaskWaveTypeArr uses "90" for the same label, so
        // the two id sets are not interchangeable.
        object6.put("text", "补货");
        object6.put("id", "8");
        object6.put("index", 5);
        typeArr.add(object6);

        JSONObject object7 = new JSONObject();
        object7.put("text", "采购退货");
        object7.put("id", "5");
        object7.put("index", 7);
        typeArr.add(object7);

        JSONObject object9 = new JSONObject();
        object9.put("text", "自由拣");
        object9.put("id", "99");
        object9.put("index", 8);
        typeArr.add(object9);

        JSONObject object10 = new JSONObject();
        object10.put("text", "订单拣");
        object10.put("id", "101");
        object10.put("index", 9);
        typeArr.add(object10);

        JSONObject object11 = new JSONObject();
        object11.put("text", "下架任务");
        object11.put("id", "12");
        object11.put("index", 10);
        typeArr.add(object11);

        JSONObject object12 = new JSONObject();
        object12.put("text", "快销批次");
        object12.put("id", "13");
        object12.put("index", 11);
        typeArr.add(object12);

        JSONObject object13 = new JSONObject();
        object13.put("text", "A+N批次");
        object13.put("id", "15");
        object13.put("index", 12);
        typeArr.add(object13);

        JSONObject object14 = new JSONObject();
        object14.put("text", "组装");
        object14.put("id", "11");
        object14.put("index", 13);
        typeArr.add(object14);

        return typeArr;
    }

    public static JSONArray getWareHousesArr() {
        // In this list, index equals wh_id (1 to 4), and pack_type names each warehouse kind with
        // the same strings used as "key" in getOnShelvesTypeArr.
        JSONArray typeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "主仓");
        object0.put("index", 1);
        object0.put("wh_id", 1);
        object0.put("pack_type", "default");
        typeArr.add(object0);


        JSONObject object1 = new JSONObject();
        object1.put("text", "销退仓");
        object1.put("index", 2);
        object1.put("wh_id", 2);
        object1.put("pack_type", "return");
        typeArr.add(object1);


        JSONObject object2 = new JSONObject();
        object2.put("text", "进货仓");
        object2.put("index", 3);
        object2.put("wh_id", 3);
        object2.put("pack_type", "in");
        typeArr.add(object2);


        JSONObject object3 = new JSONObject();
        object3.put("text", "次品仓");
        object3.put("index", 4);
        object3.put("wh_id", 4);
        object3.put("pack_type", "defective");
        typeArr.add(object3);

        return typeArr;
    }

    public static JSONArray getToPackTypesArr() {
        // Same four warehouses as getWareHousesArr plus a "pick" entry inserted second that reuses
        // wh_id 1. Index is shifted by one from there on, so index no longer equals wh_id. For
        // example, the return warehouse has index 3 but wh_id 2.
        JSONArray typeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "主仓");
        object0.put("index", 1);
        object0.put("wh_id", 1);
        object0.put("pack_type", "default");
        typeArr.add(object0);

        JSONObject object1 = new JSONObject();
        object1.put("text", "拣货");
        object1.put("index", 2);
        object1.put("wh_id", 1);
        // Shares wh_id 1 with the main-warehouse entry, so wh_id alone cannot tell these two
        // apart. pack_type does.
        object1.put("pack_type", "pick");
        typeArr.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "销退仓");
        object2.put("index", 3);
        object2.put("wh_id", 2);
        object2.put("pack_type", "return");
        typeArr.add(object2);


        JSONObject object3 = new JSONObject();
        object3.put("text", "进货仓");
        object3.put("index", 4);
        object3.put("wh_id", 3);
        object3.put("pack_type", "in");
        typeArr.add(object3);


        JSONObject object4 = new JSONObject();
        object4.put("text", "次品仓");
        object4.put("index", 5);
        object4.put("wh_id", 4);
        object4.put("pack_type", "defective");
        typeArr.add(object4);

        return typeArr;
    }

    public static JSONArray getCheckLidTypeArr() {
        // Short-label version of getCheckTypeArr with the same ids (check_print, only_check,
        // disable_check) and indexes 0 to 2.
        JSONArray typeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "复核并打印余单");
        object0.put("id", "check_print");
        object0.put("index", 0);
        typeArr.add(object0);

        JSONObject object1 = new JSONObject();
        object1.put("text", "仅复核提示");
        object1.put("id", "only_check");
        object1.put("index", 1);
        typeArr.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "不复核");
        object2.put("id", "disable_check");
        object2.put("index", 2);
        typeArr.add(object2);

        return typeArr;
    }


    /**
     * Returns five entries when skusnActived is true, and three otherwise.
     */
    public static JSONArray getCheckout2Operate(boolean skusnActived) {
        JSONArray operateArr = new JSONArray();
        // The two scan-tracking-number-first toggles are added only when skusnActived is true.
        // They carry indexes 0 and 1.
        if (skusnActived) {
            JSONObject object0 = new JSONObject();
            object0.put("text", "开启先扫描快递单号");
            object0.put("id", "open_scan_lid");
            object0.put("index", 0);
            operateArr.add(object0);

            JSONObject object1 = new JSONObject();
            object1.put("text", "关闭先扫描快递单号");
            object1.put("id", "close_scan_lid");
            object1.put("index", 1);
            operateArr.add(object1);
        }

        // The remaining entries keep fixed indexes 2, 3 and 4 whatever the flag. When skusnActived
        // is false, the array starts at index 2. The first element then has index 2, so code must
        // use "index" or "id", not array position.
        JSONObject object2 = new JSONObject();
        object2.put("text", "挂起");
        // Ids are the operation names that callers compare against, for example "HangCheckout" to
        // suspend and "LoadHang" to resume a suspended check.
        object2.put("id", "HangCheckout");
        object2.put("index", 2);
        operateArr.add(object2);


        JSONObject object3 = new JSONObject();
        object3.put("text", "加载挂起");
        object3.put("id", "LoadHang");
        object3.put("index", 3);
        operateArr.add(object3);


        JSONObject object4 = new JSONObject();
        object4.put("text", "放弃验货， 并重新开始");
        object4.put("id", "GiveUpCheckout");
        object4.put("index", 4);
        operateArr.add(object4);

        return operateArr;

    }


    /**
     * Each constant's value is the same as its name. These strings are what getEachScanTypeArr
     * stores under "flag".
     */
    public static final String IN_COUNT_EACH = "IN_COUNT_EACH"; // 入库逐件扫描
    public static final String OUT_COUNT_EACH = "OUT_COUNT_EACH";//出库逐件扫描
    public static final String ON_SHELVES_EACH = "ON_SHELVES_EACH";//上架逐件扫描
    public static final String OFF_SHELVES_EACH = "OFF_SHELVES_EACH";//下架逐件扫描
    public static final String IN_BOX_EACH = "IN_BOX_EACH";//装箱逐件扫描
    public static final String PICK_RETURN_EACH = "PICK_RETURN_EACH";//拣货归还逐件扫描
    public static final String INVENTORY_EACH = "INVENTORY_EACH";//盘点逐件扫描
    public static final String MOVE_GOODS_EACH = "MOVE_GOODS_EACH";//移货逐件扫描
    public static final String PURCHASE_OUT_EACH = "PURCHASE_OUT_EACH";//采购退货逐件扫描
    public static final String SHIPPING_PACK_EACH = "SHIPPING_PACK_EACH";//发货装箱逐件扫描

    /**
     * Per-item scan flags for picking steps. They are stored in the same "flag" field as the flags
     * above.
     */
    public static final String PICK_EACH = "PICK_EACH";//拣货逐件扫描
    public static final String FREE_PICK_EACH = "FREE_PICK_EACH";//自由拣货逐件扫描
    public static final String CHECKOUT_PICK_EACH = "CHECKOUT_PICK_EACH";//验货出库逐件扫描
    /**
     * Its value follows the same name-equals-value rule as the other flags, with no label comment.
     */
    public static final String AFTER_SCAN_EACH = "AFTER_SCAN_EACH";

    /**
     * Passing a null wmsSettingModel throws a NullPointerException at the CheckQty read. Entries
     * have only "text" and "flag", with no index. The list order is the order of the add calls.
     */
    public static JSONArray getEachScanTypeArr(WMSSettingModel wmsSettingModel) {
        // Twelve entries are added unconditionally, from inbound through free picking, each
        // pairing a label with the matching constant.
        JSONArray typeArr = new JSONArray();
        JSONObject object00 = new JSONObject();
        object00.put("text", "入库逐件扫描");
        object00.put("flag", IN_COUNT_EACH);
        typeArr.add(object00);

        JSONObject object01 = new JSONObject();
        object01.put("text", "出库逐件扫描");
        object01.put("flag", OUT_COUNT_EACH);
        typeArr.add(object01);

        JSONObject object02 = new JSONObject();
        object02.put("text", "上架逐件扫描");
        object02.put("flag", ON_SHELVES_EACH);
        typeArr.add(object02);

        JSONObject object03 = new JSONObject();
        object03.put("text", "下架逐件扫描");
        object03.put("flag", OFF_SHELVES_EACH);
        typeArr.add(object03);

        JSONObject object04 = new JSONObject();
        object04.put("text", "装箱逐件扫描");
        object04.put("flag", IN_BOX_EACH);
        typeArr.add(object04);

        JSONObject object05 = new JSONObject();
        object05.put("text", "拣货归还逐件扫描");
        object05.put("flag", PICK_RETURN_EACH);
        typeArr.add(object05);

        JSONObject object06 = new JSONObject();
        object06.put("text", "盘点逐件扫描");
        object06.put("flag", INVENTORY_EACH);
        typeArr.add(object06);

        JSONObject object07 = new JSONObject();
        object07.put("text", "移货逐件扫描");
        object07.put("flag", MOVE_GOODS_EACH);
        typeArr.add(object07);

        JSONObject object08 = new JSONObject();
        object08.put("text", "采购退货逐件扫描");
        object08.put("flag", PURCHASE_OUT_EACH);
        typeArr.add(object08);

        JSONObject object09 = new JSONObject();
        object09.put("text", "发货装箱逐件扫描");
        object09.put("flag", SHIPPING_PACK_EACH);
        typeArr.add(object09);

        JSONObject object10 = new JSONObject();
        object10.put("text", "拣货逐件扫描");
        object10.put("flag", PICK_EACH);
        typeArr.add(object10);

        JSONObject object11 = new JSONObject();
        object11.put("text", "自由拣货逐件扫描");
        object11.put("flag", FREE_PICK_EACH);
        typeArr.add(object11);

        // The checkout per-item scan entry is appended last, and only when CheckQty is true,
        // giving 13 entries instead of 12.
        if (wmsSettingModel.CheckQty) {
            JSONObject object12 = new JSONObject();
            object12.put("text", "验货出库逐件扫描");
            object12.put("flag", CHECKOUT_PICK_EACH);
            typeArr.add(object12);
        }
        return typeArr;
    }

    public static JSONArray getCheckWeightTypeArr() {
        // Six weighing modes with ids "0" to "5" as strings and no index field. For these entries,
        // array position equals the numeric value of id.
        JSONArray checkWeightTypeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "验货后称重");
        // Id "0" means weigh after checking. The ids up to "5" cover weighing with or without
        // shipping, weighing after shipping, and automatic decision.
        object0.put("id", "0");
        checkWeightTypeArr.add(object0);
        JSONObject object1 = new JSONObject();
        object1.put("text", "验货后称重并发货");
        object1.put("id", "1");
        checkWeightTypeArr.add(object1);
        JSONObject object2 = new JSONObject();
        object2.put("text", "无须验货称重");
        object2.put("id", "2");
        checkWeightTypeArr.add(object2);
        JSONObject object3 = new JSONObject();
        object3.put("text", "无须验货称重并发货");
        object3.put("id", "3");
        checkWeightTypeArr.add(object3);
        JSONObject object4 = new JSONObject();
        object4.put("text", "发货后称重");
        object4.put("id", "4");
        checkWeightTypeArr.add(object4);
        JSONObject object5 = new JSONObject();
        object5.put("text", "自动判断称重并发货");
        object5.put("id", "5");
        checkWeightTypeArr.add(object5);
        return checkWeightTypeArr;
    }

    public static JSONArray getAddOnShelvesType() {
        // Two shelving modes. Each entry has an empty "value", a label and an "href" page key,
        // with no index or id.
        JSONArray typeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("value", "");
        object0.put("text", "普通上架");
        // The href strings are romanized forms of the labels and are used as the identifiers for
        // these entries.
        object0.put("href", "putongshangjia");
        typeArr.add(object0);
        JSONObject object1 = new JSONObject();
        object1.put("value", "");
        object1.put("text", "按箱上架");
        object1.put("href", "anxiangshangjia");
        typeArr.add(object1);
        return typeArr;
    }

    public static JSONArray getQuickSaleType() {
        // Three picking modes in the same value/text/href shape as getAddOnShelvesType. The value
        // field starts empty on each entry.
        JSONArray typeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("value", "");
        object0.put("text", "整单拣选");
        object0.put("href", "zhengdanjianxuan");
        typeArr.add(object0);
        JSONObject object1 = new JSONObject();
        object1.put("value", "");
        object1.put("text", "拆单拣选");
        object1.put("href", "chaidanjianxuan");
        typeArr.add(object1);
        JSONObject object2 = new JSONObject();
        object2.put("value", "");
        object2.put("text", "废单拣选");
        object2.put("href", "feidanjianxuan");
        typeArr.add(object2);
        return typeArr;
    }


    /**
     * < 不限
     * < 付款超48小时;
     * < 付款超72小时
     */
    public static JSONArray getOrderRangeArr() {
        // "key" holds the hour threshold as a string: "0" is labelled as no limit, and "48" and
        // "72" as paid more than that many hours ago. Callers parsing it get 0, 48 or 72.
        JSONArray orderRangeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "不限");
        object0.put("key", "0");
        // The wh_id values in this list (1, 3, 4) follow the same pattern as getOnShelvesTypeArr's
        // first three entries.
        object0.put("wh_id", 1);
        object0.put("index", 0);
        object0.put("isShowValue", false);
        orderRangeArr.add(object0);
        JSONObject object1 = new JSONObject();
        object1.put("text", "付款超48小时");
        object1.put("key", "48");
        object1.put("index", 1);
        object1.put("wh_id", 3);
        object1.put("isShowValue", false);
        orderRangeArr.add(object1);
        JSONObject object2 = new JSONObject();
        object2.put("text", "付款超72小时");
        object2.put("key", "72");
        object2.put("index", 2);
        object2.put("wh_id", 4);
        object2.put("isShowValue", false);
        orderRangeArr.add(object2);
        return orderRangeArr;
    }


    /**
     * < 不限
     * < 最低到货率;
     * < 最低到货金额
     */
    public static JSONArray getSpliteRangeArr() {
        // Three split criteria keyed by "all", "qty" and "amount". Index runs 0 to 2 in array
        // order.
        JSONArray spliteRangeArr = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "不限");
        object1.put("key", "all");
        object1.put("wh_id", 1);
        object1.put("index", 0);
        object1.put("isShowValue", false);
        spliteRangeArr.add(object1);
        JSONObject object2 = new JSONObject();
        object2.put("text", "最低到货率");
        object2.put("key", "qty");
        // Both the first and second entries carry wh_id 1, so wh_id does not identify an entry
        // here.
        object2.put("wh_id", 1);
        object2.put("index", 1);
        object2.put("isShowValue", false);
        spliteRangeArr.add(object2);
        JSONObject object3 = new JSONObject();
        object3.put("text", "最低到货金额");
        object3.put("key", "amount");
        object3.put("index", 2);
        object3.put("wh_id", 3);
        object3.put("isShowValue", false);
        spliteRangeArr.add(object3);

        return spliteRangeArr;
    }

    /**
     * < 到货
     * < 缺货;
     */
    public static JSONArray getSnScanRangeArr() {
        // Unlike the other keyed lists, "key" here is a Boolean, not a string: true is labelled
        // arrived and false out of stock. A caller comparing against the string "true" will not
        // match.
        JSONArray snScanRangeArr = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "到货");
        // Stored as a Boolean value, so fastjson serializes it as a JSON true or false, not a
        // quoted string.
        object0.put("key", true);
        object0.put("wh_id", 1);
        object0.put("index", 0);
        object0.put("isShowValue", false);
        snScanRangeArr.add(object0);
        JSONObject object1 = new JSONObject();
        object1.put("text", "缺货");
        object1.put("key", false);
        object1.put("index", 1);
        object1.put("wh_id", 3);
        object1.put("isShowValue", false);
        snScanRangeArr.add(object1);
        return snScanRangeArr;
    }


    public static JSONArray getTaskWaveTypeArr() {
        // Four task-wave types with contiguous indexes 0 to 3. The string ids "0", "88", "89" and
        // "90" form a separate set from getWaveTypeArr except for the shared "0" all-types entry.
        JSONArray typeArr = new JSONArray();

        JSONObject object0 = new JSONObject();
        object0.put("text", "所有类型");
        object0.put("id", "0");
        object0.put("index", 0);
        typeArr.add(object0);

        JSONObject object1 = new JSONObject();
        // Id "88" labels bulk goods and "89" labels inbound. These values appear only in this
        // list.
        object1.put("text", "散货");
        object1.put("id", "88");
        object1.put("index", 1);
        typeArr.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "进仓");
        object2.put("id", "89");
        object2.put("index", 2);
        typeArr.add(object2);


        JSONObject object3 = new JSONObject();
        object3.put("text", "补货");
        object3.put("id", "90");
        object3.put("index", 3);
        typeArr.add(object3);

        return typeArr;
    }




}
