/*
 * Wraps TradeDataModel records with count and amount kept as strings.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model;

import java.util.List;

public class TradeModel {

    public String count;
    public String amount;
    public List<TradeDataModel> datas;
}
