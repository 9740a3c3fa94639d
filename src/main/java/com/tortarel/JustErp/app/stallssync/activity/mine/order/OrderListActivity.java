/*
 * Screen that only inflates the activity_order_list2 layout on top of MainBaseActivity, with no
 * logic of its own.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.order;

import android.os.Bundle;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;

public class OrderListActivity extends MainBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list2);
    }
}
