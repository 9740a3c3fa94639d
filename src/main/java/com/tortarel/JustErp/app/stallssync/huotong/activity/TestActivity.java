package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;

/**
 * Price log of the billing screen: the last price request sent (extra "requestStr") and the reply
 * (extra "msgStr"), as text.
 */
public class TestActivity extends MainBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        isShowInputBtn = false;
        initTitleLayout("价格日志");
        ((TextView) findViewById(R.id.tv_request)).setText(getIntent().getStringExtra("requestStr"));
        ((TextView) findViewById(R.id.tv_msg)).setText(getIntent().getStringExtra("msgStr"));
    }
}
