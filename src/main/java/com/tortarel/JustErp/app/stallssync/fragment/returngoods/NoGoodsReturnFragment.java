/*
 * Shows a QR code for a return that has no purchased goods, built from a string the server
 * returns. onCreateView inflates the layout once, wires the views in initView and then calls
 * markQr. markQr posts an InitCode request carrying one placeholder SKU. On success the returned
 * string is drawn as a QR image; on failure an error dialog appears. Pull-to-refresh repeats the
 * same request.
 */
package com.tortarel.JustErp.app.stallssync.fragment.returngoods;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.fragment.CommonFragment;
import com.tortarel.JustErp.app.stallssync.model.SkuParamReqestModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.zxing.encoding.EncodingHandler;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 无商品退货
 */

public class NoGoodsReturnFragment extends CommonFragment {
    /**
     * Cached across view recreations so the inflate, initView and markQr steps run only on the
     * first onCreateView of this fragment instance.
     */
    private View rootView;
    private ImageView qrImg;
    SmartRefreshLayout refreshLayout;

    /**
     * Holds the last string returned by InitCode; it is the same text that is encoded into the
     * image.
     */
    private String qrStr;

    @Override
    public
    @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_nogoods, container, false);
            // Must run before markQr, because the request callbacks use refreshLayout and qrImg.
            initView();
            markQr();
        } else {
            // A reused view may still be attached to its old container, and Android throws if a
            // view with a parent is added again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void initView() {
        qrImg = rootView.findViewById(R.id.iv_qr);

        refreshLayout = rootView.findViewById(R.id.refreshlayout);

        // Each pull sends a fresh InitCode request; both callbacks call finishRefresh, so the
        // spinner stops whether the request succeeds or fails.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                markQr();
            }
        });
    }

    @Override
    public int getlayout() {
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * 查询无采购单退货的
     */
    private void getData() {
        // The activity is the request context, so nothing is sent while the fragment is detached.
        if (null != getActivity()) {
            List<Object> parmList = new ArrayList<Object>();
            // 查询第几页
            parmList.add(1);
            // 每页多少条
            parmList.add(500);
            parmList.add("");//单号
            parmList.add("");//日期查询

            JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "ReturnWithNoPruchase", parmList, new RequestCallBack() {
                @Override
                public void onSuccess(Object result, String description) {
                }

                @Override
                public void onFailure(int code, String err_msg) {
                }
            });
        }
    }

    private void markQr() {
        //构建二维码
        ArrayList<SkuParamReqestModel> initSkuFromPra = new ArrayList<>();
        // One placeholder line with quantity 1 and cost 0, using the same fixed text for id, name,
        // property and sku.
        SkuParamReqestModel tmpRequestModel = new SkuParamReqestModel();
        tmpRequestModel.cost_price = "0";
        tmpRequestModel.i_id = "无商品退货";
        tmpRequestModel.name = "无商品退货";
        tmpRequestModel.properties_value = "无商品退货";
        tmpRequestModel.purchase_qty = "1";
        tmpRequestModel.sku_id = "无商品退货";
        initSkuFromPra.add(tmpRequestModel);
        //不传采购单号生成结构
        JSONObject prarteamJo = new JSONObject();
        // An empty purchaseids means no purchase order is attached; type and from mark this as a
        // return from drp.
        prarteamJo.put("purchaseids", "");
        prarteamJo.put("type", "return");
        prarteamJo.put("from", "drp");
        prarteamJo.put("skus", initSkuFromPra);
        List<Object> parm = new ArrayList<>();
        // The whole JSON object goes as a single serialized string parameter.
        parm.add(prarteamJo.toJSONString());
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "InitCode", parm, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String description) {
                try {
                    // Runs before encoding, so the spinner stops even if QR generation throws.
                    refreshLayout.finishRefresh();
                    qrStr = (String) result;
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // Despite its name, this holds the screen width in pixels. The QR side is half
                    // of it, so a 1080 px wide screen gives a 540 px square.
                    float densityDpi = metrics.widthPixels;
                    //指定二维码的大小
                    Bitmap baseBit = EncodingHandler.createQRCode((String) result, (int) (densityDpi / 2));
                    qrImg.setImageBitmap(baseBit);
                } catch (WriterException e) {
                    // An encoding failure is only logged, and the image keeps whatever bitmap it
                    // had before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String err_msg) {
                refreshLayout.finishRefresh();
                DialogWinow.showError(getActivity(), err_msg);
            }
        });
    }
}
