/*
 * Single-method callback taking a StockRequestModel.SearchCound condition.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

public interface OnCommitListener {
    public void onCommit(StockRequestModel.SearchCound cound);
}
