/*
 * Entry screen opened from a link: when started with ACTION_VIEW and a data URI, it copies the
 * uname and upwd query parameters into settings through mSp.addJustSetting, starts
 * AppLoginActivity and finishes itself. Before that, init starts the Tencent MTA statistics
 * service and requests a device mid, which is only logged.
 */
package com.tortarel.JustErp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tortarel.Jht.R;
import com.tencent.mid.api.MidCallback;
import com.tencent.mid.api.MidEntity;
import com.tencent.mid.api.MidService;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;

/*
小程序启动，根据传进来的参数，信息，自动登录进系统
* */
public class WebStartActivity extends MainBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_start);

        init();

        String action = getIntent().getAction();
        String uname=null,upwd=null;
        // Only a VIEW intent that carries data triggers the hand-off; any other launch just shows
        // activity_web_start and stores nothing.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                // getQueryParameter returns null for a missing parameter, and that null is passed
                // on to the settings as is.
                uname = uri.getQueryParameter("uname");
                upwd = uri.getQueryParameter("upwd");
                mSp.addJustSetting("UNAME",uname);
                mSp.addJustSetting("UPWD",upwd);
                Intent intent = new Intent(this, AppLoginActivity.class);
                startActivity(intent);
                finish();
            }
        }

        // Runs even after finish(); uname is null when no link arrived, and the password is never
        // logged, only a row of stars.
        Log.d("WebStartActivity",uname+",******");
    }

    private void init(){

        // The catch covers MtaSDkException; if the service fails to start, the mid request below
        // is skipped.
        try {
            StatService.startStatService(this.getApplicationContext(),
                    "YOUR_MTA_APP_KEY", "3.4.7");
            // The mid arrives asynchronously in onSuccess; onFail drops the error code and
            // message.
            MidService.requestMid(this, new MidCallback() {
                @Override
                public void onSuccess(Object mid) {
                    if (null != mid) {//把用户生成的mid信息打印到log中，用于后续如何从logcat中过滤出自己需要的数据
                        MidEntity entity = MidEntity.parse(mid.toString());
                        Log.d(getLocalClassName(), "success to get mid:" + entity.getMid());

                    }
                }

                @Override
                public void onFail(int code, String msg) {

                }
            });

            Log.d("MTA","MTA初始化成功");
        }catch (MtaSDkException e){
            Log.d("MTA","MTA初始化失败"+e);
        }
    }

}
