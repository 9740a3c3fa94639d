/*
 * A full-screen portrait splash shows an advert image from a JSON config passed in the launch URI,
 * with a countdown label. initData parses the config, decodes the base64 image and schedules a
 * one-second tick. scaleTime counts down and calls goToInfo at the end, while tapping the label
 * cancels the tick and leaves at once. goToInfo opens the main screen, loaded by class name, when
 * logged in and the login screen otherwise, then finishes. onDestroy removes any pending tick.
 */
package com.tortarel.JustErp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.Jht.R;
import com.tortarel.JustErp.advert.AdvConfigModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;

import java.util.Calendar;

import net.wequick.small.Small;

/**
 * 广告页
 */
public class AdvertActivity extends Activity {

    private ImageView imageView;
    private Handler mHandle = new Handler();
    private TextView gotoHomeTxt;
    private long lastTime;
    public JustSP mSp;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_adv_layout);
        gotoHomeTxt = (TextView) findViewById(R.id.goto_home);
        imageView = (ImageView) findViewById(R.id.imageView);
        // mSp is read only in goToInfo, to choose the next screen.
        mSp = new JustSP(this);
        initData();
    }

    public AdvConfigModel advConfigModel;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initData() {
        Uri u = Small.getUri(this);
        // Without a URI nothing is shown and no countdown starts, so the activity stays open until
        // closed.
        if (u != null) {

            // The query value is JSON for AdvConfigModel; its imgBase field holds the
            // base64-encoded image bytes.
            String s = u.getQueryParameter("AdvConfigModel");
            advConfigModel = JSON.parseObject(s, AdvConfigModel.class);

            byte[] buf = Base64.decode(advConfigModel.imgBase, Base64.DEFAULT);
            Bitmap bmpout = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            Drawable d = new BitmapDrawable(bmpout);
            // setBackground exists only from API 16, so older versions use the older setter.
            if (Build.VERSION.SDK_INT < 16) {
                imageView.setBackgroundDrawable(d);
            } else {
                imageView.setBackground(d);
            }
            // showTime is in milliseconds and is cut to whole seconds. 3500 gives 3, shows "跳出 3",
            // ticks to 2 and then 1, and leaves on the third tick at about 3 s. Any value under
            // 2000 leaves on the first tick.
            lastTime = advConfigModel.showTime / 1000;
            gotoHomeTxt.setText("跳出 " + lastTime);
            gotoHomeTxt.setVisibility(View.VISIBLE);
            mHandle.postDelayed(scaleTime, 1000);
            gotoHomeTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the pending tick keeps the countdown from calling goToInfo a second
                    // time.
                    mHandle.removeCallbacks(scaleTime);
                    goToInfo();
                }
            });
        }
    }


    Runnable scaleTime = new Runnable() {
        @Override
        public void run() {
            if (lastTime <= 1) {
                gotoHomeTxt.setText("跳出 0");
                goToInfo();
            } else {
                lastTime--;
                gotoHomeTxt.setText("跳出 " + lastTime);
                mHandle.postDelayed(this, 1000);
            }
        }
    };

    private int getDifferenceDaysBySingleDay() {
        Calendar oldCal = DateUtil.getNowTimeCalendar(this);
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so 10 is the eleventh month; hours and minutes keep the
        // current time because only year, month and day are set.
        cal.set(2017, 10, 11);//2017.11.11
        return DateUtil.getDifferenceDayNum(oldCal, cal);
    }

    private void goToInfo() {
        Intent intent = new Intent();
        if (mSp.isLogin()) {
            try {
                // The main screen is found by name at runtime; on failure the trace is printed and
                // the intent has no target class.
                intent.setClass(this, Class.forName("com.tortarel.JustErp.app.stallssync.MainActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            intent.setClass(this, AppLoginActivity.class);
        }
        startActivity(intent);
        // Finishing keeps Back from returning to the advert.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A tick still pending would otherwise fire after destruction and start another activity.
        mHandle.removeCallbacks(scaleTime);
        super.onDestroy();
    }
}
