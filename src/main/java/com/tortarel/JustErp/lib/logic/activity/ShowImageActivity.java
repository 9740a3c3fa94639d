/*
 * Loads the url once in onCreate and closes on a tap on the image.
 */
package com.tortarel.JustErp.lib.logic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

/**
 * Shows the image at extra "imgurl" on its own; with no url, the default picture. A tap closes it.
 */
public class ShowImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        ImageView imageView = (ImageView) findViewById(R.id.iv_show_image);
        ImageLoaderManager.loadImage(this, getIntent().getStringExtra("imgurl"), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish, so the zoom animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });
    }
}
