/*
 * Search popup with SKU id, SKU name and kuang id fields, a scan button and confirm, cancel and
 * close controls. Confirm passes the three texts to the registered OnGoodSearchCommitListener and
 * dismisses. Scan only notifies the listener and leaves the popup open, while cancel and close
 * just dismiss. The fields are wiped each time the popup is shown as a drop-down.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

public class GoodSearchPopuWindow extends MPopWindow implements View.OnClickListener {

    public GoodSearchPopuWindow(View view, Activity ctt) {
        super(view, ctt);

        // Views must be found before listeners are attached, since initListener calls methods on
        // them.
        initComponse(view);
        initListener();
    }

    private EditText mSkuId;
    private EditText mSkuName;
    private EditText mKuangId;
    private TextView mSure;
    private TextView mCancle;
    private ImageView mClose;
    private ImageView mScan;

    private void initComponse(View view) {
        mScan = (ImageView) view.findViewById(R.id.skulist_scan);
        mClose = (ImageView) view.findViewById(R.id.sku_list_close);
        mSkuId = (EditText) view.findViewById(R.id.skulist_input_skuid);
        mSkuName = (EditText) view.findViewById(R.id.skulist_input_skuname);
        mKuangId = (EditText) view.findViewById(R.id.skulist_input_kuangid);
        mSure = (TextView) view.findViewById(R.id.skulist_sure);
        mCancle = (TextView) view.findViewById(R.id.skulist_cancle);
    }

    private void initListener() {
        mSure.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mScan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mScan) {
            if (onGoodSearchCommitListener != null) {
                onGoodSearchCommitListener.onScan();
            }
        } else if (v == mSure) {
            String skuid = mSkuId.getText().toString();
            String skuname = mSkuName.getText().toString();
            String kuangid = mKuangId.getText().toString();
            if (onGoodSearchCommitListener != null) {
                // Arguments go in the order name, kuang id, sku id, which differs from the order
                // the fields are read above.
                onGoodSearchCommitListener.onGoodSearchCommit(skuname, kuangid, skuid);
            }
            this.dismiss();
        } else {
            this.dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // Clearing runs after showing, so text set with setSkuId before this call is lost; set it
        // after showing to keep it.
        clear();
    }

    public void clear() {
        mSkuId.setText("");
        mSkuName.setText("");
        mKuangId.setText("");
    }

    public interface OnGoodSearchCommitListener {
        void onGoodSearchCommit(String skuName, String kuangId, String skuId);

        void onScan();
    }

    public void setSkuId(String skuid){
        mSkuId.setText(skuid);
    }
    /**
     * Null until set; each callback use checks for null first.
     */
    OnGoodSearchCommitListener onGoodSearchCommitListener;

    public void setOnGoodSearchCommitListener(OnGoodSearchCommitListener onGoodSearchCommitListener) {
        this.onGoodSearchCommitListener = onGoodSearchCommitListener;
    }
}
