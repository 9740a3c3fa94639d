/*
 * Activity that only inflates the activity_ht_main layout when created; it keeps no state and has
 * no other behavior.
 */
package com.tortarel.JustErp.app.stallssync.huotong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tortarel.JustErp.app.stallssync.R;

public class HtMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ht_main);
    }

}
