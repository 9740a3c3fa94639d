/*
 * Shows the activity_order_list2 layout inside the shared MainBaseActivity frame, with no logic of
 * its own.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.os.Bundle;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;

public class PurchaseListActivity extends MainBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list2);
    }
}
