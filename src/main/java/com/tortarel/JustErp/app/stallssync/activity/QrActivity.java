/*
 * Shows a binding QR code for the user's role. The screen title from the intent selects the role
 * sent to the BindCode request and the hint text, and the code string returned by the server is
 * drawn as a square half the screen width.
 */
package com.tortarel.JustErp.app.stallssync.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.List;

public class QrActivity extends MainBaseActivity {
    private ImageView qrImg;
    private String typeStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        typeStr=getIntent().getStringExtra("typeStr");
        initTitleLayout(typeStr);
        qrImg=(ImageView)findViewById(R.id.iv_qr);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCodeStr();
        TextView textView=(TextView)findViewById(R.id.tip);
        // Any title other than "我是采购商" gets the distributor hint.
        if(typeStr.equals("我是采购商")){
            textView.setText("请向供应商展示当前二维码");
        }else{
            textView.setText("请向分销商展示当前二维码");
        }
    }

    private void getCodeStr() {
        List<Object> list = new ArrayList<>();
        // Only the exact title "我是供应商" sends "supplier"; every other title sends "drp".
        list.add(typeStr.equals("我是供应商")?"supplier":"drp");
        JustRequestUtil.post(QrActivity.this, "/app/scm/SC/StoreSc.aspx", "BindCode", list, new RequestCallBack<String>() {


            @Override
            public void onSuccess(String t, String msg) {
                try {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    int widthPixels = displayMetrics.widthPixels;
                    // The QR side is half the screen width in pixels, for example 540 on a
                    // 1080-pixel-wide display.
                    Bitmap qrCodeBitmap = EncodingHandler.createQRCode(t, (int)(widthPixels/2f));
                    qrImg.setImageBitmap(qrCodeBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the server message is shown, and the image stays empty.
                DialogJst.sendShowMessage(QrActivity.this, msg, null);
            }
        });
    }
}
