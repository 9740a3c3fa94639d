/*
 * Plain data holder for a seeding wave: its outbound orders, seed records, SKU map, serial
 * statuses and total and seeded quantities.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SeedWaveModel {
    public int wave_id;
    public String wave_bin; //波次logcode
    public int qty;
    public int seed_qty;
    public List<InoutModel> Inouts;
    public List<SeedModel> Seeds;
    public JSONObject SkuMaps;
    public List<String> SkusnStatus;
    public boolean finished;
    public int seed_begin;
}
