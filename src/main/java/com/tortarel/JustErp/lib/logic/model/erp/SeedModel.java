package com.tortarel.JustErp.lib.logic.model.erp;

/**
 * A seed (sowing) entry of a wave (SeedWaveModel.Seeds); no field is read by the code.
 */
public class SeedModel {
}
