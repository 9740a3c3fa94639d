/*
 * Single no-argument callback: implementers learn only that something changed, not what.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model;

public interface OnDataChangeListener {
    void onDataChanged();
}
