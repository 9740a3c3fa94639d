/*
 * Bottom popup for editing one sku line: show binds a DrpSkusModel.SkusBean into the fields, and
 * the user can change the sku code, by typing and pressing Enter or by scanning, and the price.
 * Enter in the sku field calls LoadSkuInfo, which fetches the typed sku from the server and
 * rebinds the popup. Commit either writes the new price into the bound bean and reports it, or,
 * when the sku code no longer matches that bean, fetches the new sku and reports that bean
 * instead. Results go to the OnSkuEditCommitListener. Scanning opens CaptureActivity with request
 * code 10, so the scan result lands in the caller's onActivityResult and not here. skuModel and
 * drp_co_id are shared state, set by show and bindView.
 */
package com.tortarel.JustErp.app.stallssync;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class EditGoodsPopu implements View.OnClickListener {

    ImageView btnClose;
    ImageView ivGoods;
    TextView tvName;
    TextView tvSpec;
    TextView tvIId;
    EditText edSku;
    ImageView btnScan;
    EditText edPrice;
    MButton btnCancel;
    MButton btnCommit;

    private BaseActivity activity;
    private EasyPopup mEasyPopup;
    private String drp_co_id;
    DrpSkusModel.SkusBean skuModel;
    OnSkuEditCommitListener onSkuEditCommitListener;
    private Fragment fragment;

    /**
     * The popup is built at once, so the activity must already be able to inflate layouts.
     */
    public EditGoodsPopu(BaseActivity activity) {
        this.activity = activity;
        init();
    }

    /**
     * If the popup lives in a fragment, set this before scanning so the scan result reaches that
     * fragment.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private void init() {
        // Built once per instance: it fills the width, slides in from the bottom and dims the
        // window behind it with black at 0.4.
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.anim_bottom_enter_exit)
                .setContentView(activity, R.layout.popu_edit_goods)
                .apply();
        // initView needs the content view that apply has just set.
        initView();
    }

    public void show(DrpSkusModel.SkusBean sku,String drp_co_id) {
        // drp_co_id is stored here before any lookup, because LoadSkuInfo sends it as its second
        // parameter.
        mEasyPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        this.drp_co_id = drp_co_id;
        bindView(sku);
    }

    private void initView() {
        btnClose = mEasyPopup.findViewById(R.id.btn_close);
        ivGoods = mEasyPopup.findViewById(R.id.iv_goods);
        tvName = mEasyPopup.findViewById(R.id.tv_name);
        tvSpec = mEasyPopup.findViewById(R.id.tv_spec);
        tvIId = mEasyPopup.findViewById(R.id.tv_i_id);
        edSku = mEasyPopup.findViewById(R.id.ed_sku);
        btnScan = mEasyPopup.findViewById(R.id.btn_scan);
        edPrice = mEasyPopup.findViewById(R.id.ed_price);
        btnCancel = mEasyPopup.findViewById(R.id.btn_cancel);
        btnCommit = mEasyPopup.findViewById(R.id.btn_commit);

        btnClose.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        edSku.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only an Enter action, as judged by activity.isKeyEnter, loads the sku and
                // consumes the event; other actions return false so default handling still runs.
                if (activity.isKeyEnter(actionId, event)) {
                    // dismiss=false rebinds the popup with the fetched sku instead of committing
                    // it.
                    LoadSkuInfo(edSku.getText().toString(),false);
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * Replaces skuModel, so a later commit edits this bean and compares against its sku_id.
     */
    public void bindView(DrpSkusModel.SkusBean sku) {
        this.skuModel = sku;
        activity.gotoShowImgActUrl(sku.pic, ivGoods);
        tvName.setText(sku.name);
        // The spec label shows purchase_qty.
        tvSpec.setText(sku.purchase_qty);
        tvIId.setText(sku.i_id);
        edSku.setText(sku.sku_id);
        // The price passes through CurrencyUtil.div with "1" and 2; LoadSkuInfo rebuilds the same
        // expression to tell whether the user has changed the price.
        edPrice.setText(CurrencyUtil.div(sku.cost_price, "1", 2));
    }

    public boolean isSkowing() {
        return mEasyPopup.isShowing();
    }

    @Override
    public void onClick(View v) {
        if (v == btnScan) {
            Intent intent1 = new Intent(activity, CaptureActivity.class);
            intent1.putExtra("from", "js");
            intent1.putExtra("jsFun", "");
            // With a fragment set, the result goes to that fragment's onActivityResult; otherwise
            // it goes to the activity's.
            if (fragment != null)
                fragment.startActivityForResult(intent1, 10);
            else
                activity.startActivityForResult(intent1, 10);
            activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else {
            if (v == btnCommit) {
                // A changed sku code sends the commit through a server lookup; the popup stays
                // open until that lookup succeeds. This needs show to have bound skuModel first.
                if (!skuModel.sku_id.equals(edSku.getText().toString())) {
                    LoadSkuInfo(edSku.getText().toString(),true);
                    return;
                }
                String price = edPrice.getText().toString();
                // An empty price blocks the commit and keeps the popup open.
                if (StringUtil.isEmpty(price)) {
                    Toast.makeText(activity,"请输入价格",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The price text is written straight into the bound bean, so anyone holding that
                // same bean sees the new value.
                skuModel.cost_price = price;
                if (onSkuEditCommitListener != null)
                    onSkuEditCommitListener.onSkuEditCommit(skuModel);
            }
            mEasyPopup.dismiss();
        }
    }

    public void setOnSkuEditCommitListener(OnSkuEditCommitListener onSkuEditCommitListener) {
        this.onSkuEditCommitListener = onSkuEditCommitListener;
    }

    public void LoadSkuInfo(String skuid,boolean dismiss) {
        // Server arguments in order: sku code, drp_co_id, 0.
        List<Object> objects = new ArrayList<>();
        objects.add(skuid);
        objects.add(drp_co_id);
        objects.add(0);


        // Posts to the sale page with LoadSkuInfo as the method name; the callback expects a JSON
        // string as the response.
        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true","LoadSkuInfo", objects, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String type) {
                String info = (String) response;
                JSONObject json = JSON.parseObject(info);
                if (json.containsKey("sku")) {
                    DrpSkusModel.SkusBean sb = JSON.parseObject(json.getString("sku"),DrpSkusModel.SkusBean.class);
                    // A fetched sku takes drp_price as its cost, a quantity of 1 and the selected
                    // flag.
                    sb.cost_price = sb.drp_price;
                    sb.purchase_qty = "1";
                    sb.isSelected = true;
                    if (dismiss) {
                        String price = edPrice.getText().toString();
                        // If the price box still holds exactly what bindView put there, the new
                        // sku keeps its drp_price; if the user typed some other non-empty price,
                        // that typed price replaces it.
                        if (!StringUtil.isEmpty(price) && !price.equals(CurrencyUtil.div(skuModel.cost_price, "1", 2)))
                            sb.cost_price = price;
                        if (onSkuEditCommitListener != null)
                            onSkuEditCommitListener.onSkuEditCommit(sb);
                        // Only the commit path closes the popup; on failure or an unknown sku it
                        // stays open.
                        mEasyPopup.dismiss();
                    } else
                        bindView(sb);
                } else
                    Toast.makeText(activity,"没查询到相关商品",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int status, String msg) {
                // On failure an error dialog is shown, and the popup and its fields stay as they
                // were.
                DialogWinow.showError(activity, msg);
            }

        });
    }

    /**
     * Receives either the bound bean edited in place or a freshly fetched bean after the sku code
     * was changed.
     */
    public interface OnSkuEditCommitListener {
        void onSkuEditCommit(DrpSkusModel.SkusBean model);
    }

}
