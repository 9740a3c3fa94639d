/*
 * Steps through the caller's SKU list one unbound entry at a time and lets the user scan or type a
 * code to look up a SKU to bind it to. onCreate collects the entries whose exists flag is "false"
 * into unbindSkus and shows the first. Each lookup through RequestManager.LoadSkuInfo reaches
 * notifySku, which either merges quantities into another entry with the same sku_id or swaps the
 * fetched SKU into the list in place. bindNext then moves on, and after the last unbound entry the
 * edited skus list is returned with RESULT_OK.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.fragment.RequestManager;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

/**
 * 扫码为未绑定的商品匹配SKU
 */
public class ScanBindSkuActivity extends MainBaseActivity
{
    /**
     * Full list from the "skus" extra; it is edited in place and returned as the result.
     */
    private ArrayList<DrpSkusModel.SkusBean> skus;
    /**
     * Entries of skus whose exists is "false", in list order; it is not changed after onCreate, so
     * it keeps the walk order while skus changes.
     */
    private ArrayList<DrpSkusModel.SkusBean> unbindSkus;
    ImageView goodImg;
    private String drpId;
    /**
     * The unbound entry on screen; notifySku finds it by identity in both lists.
     */
    private DrpSkusModel.SkusBean curDrpSku;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_sku);
        initView();
        initListener();
        // initView runs before this, so drpId and searchEdit are set before any lookup can start.
        skus = (ArrayList<DrpSkusModel.SkusBean>) getIntent().getSerializableExtra("skus");
        if (skus != null)
        {
            unbindSkus=getUnbinSkus();
            if (unbindSkus.size()>0)
            {
                DrpSkusModel.SkusBean skusBean = unbindSkus.get(0);
                bindSku(skusBean);
            }
        }
    }

    private void bindSku(DrpSkusModel.SkusBean skusBean)
    {
        curDrpSku = skusBean;
        setText(R.id.tv_i_id, skusBean.i_id);
        setText(R.id.tv_sku_id, skusBean.sku_id);
        setText(R.id.tv_spec, skusBean.properties_value);
        if (goodImg == null)
            goodImg = (ImageView) findViewById(R.id.iv_goods);
        gotoShowImgActUrl(skusBean.pic, goodImg);
    }

    private ArrayList<DrpSkusModel.SkusBean> getUnbinSkus()
    {
        ArrayList<DrpSkusModel.SkusBean> unbindSkus = new ArrayList<>();
        for(DrpSkusModel.SkusBean sku:skus)
        {
            // Only the text "false", in any letter case, marks an entry as unbound.
            if (sku.exists.equalsIgnoreCase("false"))
                unbindSkus.add(sku);
        }
        return  unbindSkus;
    }

    private void initView()
    {
        initTitleLayout("选择商品");
        drpId = getIntent().getStringExtra("drpId");
        searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int keycode, KeyEvent event)
            {
                // A search runs only for an Enter key-down delivered as IME_NULL; returning false
                // lets the editor's default handling go on.
                if (keycode == EditorInfo.IME_NULL)
                { // 当等于0时是回车
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        LoadSkuInfo(searchEdit.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    public void initListener()
    {
        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ScanBindSkuActivity.this, CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                // Request code 40 pairs with onActivityResult, which acts only on
                // CaptureActivity.RESULT_CODE_SCAN.
                startActivityForResult(intent, 40);
            }
        });
    }

    //准备切换到下一个SKU
    private void notifySku(DrpSkusModel.SkusBean sku)
    {
        // The index is taken before skus changes; unbindSkus is not edited, so the index stays
        // valid for bindNext.
        final int index = unbindSkus.indexOf(curDrpSku);

        if(sku!=null) {
            //拉到数据
            if (!StringUtil.isEmpty(sku.sku_id))
            {
                final int position = skus.indexOf(curDrpSku);
                // 如果存在相同的sku,要合并
                final DrpSkusModel.SkusBean sameSku = getSameSku(sku);
                if (sameSku != null)
                {

                    // Only the second listener merges; the first has an empty body and leaves the
                    // current entry in place without advancing.
                    DialogWinow.showConfirm(this, "配货单中存在相同商品，是否合并？", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    }, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (position > -1)
                            {
                                // Quantities are added as integers, e.g. 3 on the matching entry
                                // plus 2 on the current entry gives "5"; the current entry is then
                                // dropped from skus.
                                sameSku.checked_qty = (StringUtil.toInt(sameSku.checked_qty) + StringUtil.toInt(curDrpSku.checked_qty)) +"";
                                skus.remove(position);
                                bindNext(index);
                            }
                            playEnd();
                        }
                    });

                }
                else
                {
                    // With no duplicate, the fetched SKU takes over the current entry's
                    // quantities, bill type and order-origin flag, and keeps a link to the entry
                    // it replaces.
                    sku.isFromOrder = curDrpSku.isFromOrder;//是否来源于订单
                    sku.checked_qty = curDrpSku.checked_qty;
                    sku.initQty = curDrpSku.initQty;
                    sku.updateQty = curDrpSku.updateQty;
                    sku.billType = curDrpSku.billType;
                    // An existing drp_sku_id on the current entry is carried over; otherwise the
                    // current entry's own sku_id and i_id become the link.
                    if(!StringUtil.isEmpty(curDrpSku.drp_sku_id)) {
                        sku.drp_sku_id = curDrpSku.drp_sku_id;
                        sku.drp_i_id = curDrpSku.drp_i_id;
                    }else {
                        sku.drp_sku_id = curDrpSku.sku_id;
                        sku.drp_i_id = curDrpSku.i_id;
                    }
                    if (position > -1)
                    {
                        // The replacement keeps the list position, e.g. the entry at index 2 is
                        // removed and the fetched SKU is inserted at index 2.
                        skus.remove(position);
                        skus.add(position, sku);
                    }
                    playEnd();
                    bindNext(index);
                }
            }
        }
    }

    private void bindNext(int index)
    {
        // Advances while a later unbound entry exists; with 3 unbound entries, index 2 finishes
        // and returns skus with RESULT_OK.
        if(index < unbindSkus.size()-1)
        {
            bindSku(unbindSkus.get(index+1));
        }
        else
        {
            Intent intent2 = new Intent();
            intent2.putExtra("skus", skus);
            setResult(RESULT_OK, intent2);
            finish();
        }
    }

    private DrpSkusModel.SkusBean getSameSku(DrpSkusModel.SkusBean sku)
    {
        for (DrpSkusModel.SkusBean sb : skus)
        {
            //查找当前商品以外sku_id相同的商品
            if (sb.sku_id.equalsIgnoreCase(sku.sku_id) && sb != curDrpSku)
            {
                return sb;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40 && resultCode == CaptureActivity.RESULT_CODE_SCAN)
        {
            // The scanned text is used as the code for the lookup.
            String skuid = data.getStringExtra("text");
            LoadSkuInfo(skuid);
        }
    }

    public void LoadSkuInfo(String skuId)
    {
        searchEdit.setText("");
        RequestManager.LoadSkuInfo(this,searchEdit, skuId, drpId, new RequestManager.OnLoadSuccessListener()
        {
            @Override
            public void onLoadSuccess(Object object)
            {
                DrpSkusModel.SkusBean sku = (DrpSkusModel.SkusBean) object;
                // The fetched SKU's sale price and temporary price both take its drp_price before
                // it is matched.
                sku.sale_price = sku.drp_price;
                sku.tempPrice = sku.sale_price;
                notifySku(sku);
            }
        });
    }
}
