/*
 * Binds a product SKU to a storage bin on the server and clears such bindings. A SKU is loaded in
 * one of two ways: typing its code into searchEdit runs the SearchSkuPage lookup and takes the
 * first match, or the user picks one in ChooseSkuActivity under request code 10. Both routes end
 * in bindSku, which fills the goods card, copies the SKU id into searchEdit and asks
 * GetSkuBoundBin for the current bin. Pressing enter in binEdit then sends SetSkuBinding with
 * searchEdit's text as the SKU id, while the clear button sends the SKU shown on the card with an
 * empty bin.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.activity.ChooseSkuActivity;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BindBinActivity extends MainBaseActivity implements View.OnClickListener {

    private TextView chooseSkuBtn;
    private EditText searchEdit;
    private EditText binEdit;
    /**
     * Made visible by bindSku and hidden by reset; the clear button reads its visibility as the
     * sign that a SKU is loaded.
     */
    private View goodsLayout;
    private ImageView goodsImg;
    private TextView iIdText;
    private TextView skuText;
    private TextView specText;
    private TextView binText;
    private TextView checkText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bin);
        initView();
        inputIsUseFlag =true;
        addEditChangTextListener(searchEdit);
        addEditChangTextListener(binEdit);
        setFocus(searchEdit);

    }

    private void initView() {
        initTitleLayout("仓位商品绑定");
        chooseSkuBtn = findViewById(R.id.btn_choose_sku);
        searchEdit = findViewById(R.id.ed_search);
        binEdit = findViewById(R.id.ed_bin);
        goodsLayout = findViewById(R.id.layout_goods);
        goodsImg = findViewById(R.id.iv_goods);
        iIdText = findViewById(R.id.tv_i_id);
        skuText = findViewById(R.id.tv_sku);
        specText = findViewById(R.id.tv_spec);
        binText = findViewById(R.id.tv_bin);
        chooseSkuBtn.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // An empty code stops here with a prompt instead of a server call.
                    if(!StringUtil.isEmpty(searchEdit.getText().toString())){
                        LoadSkuInfoNodrp(searchEdit.getText().toString());
                    }else{
                        showToast("请输入商品编码");
                    }
                }
                // Both editor listeners return true for every action, so the keyboard action is
                // consumed even when it is not an enter key.
                return true;
            }
        });

        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (isKeyEnter(actionId, keyEvent)) {
                    if(StringUtil.isEmpty(binEdit.getText().toString())){
                        showToast("请输入仓位");
                    }else {
                        hideIme();
                        // The SKU id comes from searchEdit, not from the goods card, so it is
                        // whatever was typed or filled in by bindSku. A successful bind clears
                        // both fields, so binding again needs a fresh SKU lookup.
                        setSkuBinding(searchEdit.getText().toString(),binEdit.getText().toString());
                    }
                }
                return true;
            }
        });

        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(goodsLayout.getVisibility() == View.VISIBLE){
                    // Clearing reuses SetSkuBinding with an empty bin and the SKU shown on the
                    // card, so the success branch reports a clear rather than a bind.
                    setSkuBinding(skuText.getText().toString(),"");
                }else{
                    showToast("请先选择商品");
                }
            }
        });

        checkText = findViewById(R.id.right_title_text_view);
        checkText.setText("查看");
        checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BindBinActivity.this, GoodsBinListActivity.class);
                startActivityAni(intent);
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset only wipes the inputs and hides the card; binText and the other card
                // fields keep their old values until the next bindSku overwrites them.
                setFocusAndSetText(searchEdit,"");
                binEdit.setText("");
                goodsLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == chooseSkuBtn) {
            Intent intent = new Intent(this, ChooseSkuActivity.class);
            intent.putExtra("onlyChooseKuan", true);
            // The picked model comes back to onActivityResult in the "sku" extra, matched by
            // request code 10.
            startActivityForResultAni(intent, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored; the "sku" extra is expected to hold
        // a SkuCheckModel.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            SkuCheckModel model = (SkuCheckModel) data.getSerializableExtra("sku");
            bindSku(model);
        }
    }

    private void bindSku(SkuCheckModel model){
        if(goodsLayout.getVisibility() == View.GONE){
            goodsLayout.setVisibility(View.VISIBLE);
        }
        gotoShowRoundImgActUrl(model.pic,goodsImg,3);
        iIdText.setText(model.i_id);
        skuText.setText(model.sku_id);
        specText.setText(model.properties_value);
        // Copying the SKU id into searchEdit is what tells the bin field's enter handler which SKU
        // to bind.
        searchEdit.setText(model.sku_id);
        // The bin lookup runs as a server call, and focus moves to binEdit so the next input goes
        // to the bin.
        getSkuBin(model.sku_id);
        setFocus(binEdit);
        // binText is blanked so the previous SKU's bin does not linger; getSkuBin's reply fills it
        // if the server returns a Bin key.
        binText.setText("");
    }

    private void getSkuBin(String skuId) {

        List<Object> list = new ArrayList<>();
        list.add(skuId);
        // The argument list holds just the SKU id; a reply without a Bin key leaves binText
        // unchanged.
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "GetSkuBoundBin", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                if(result != null){
                    JSONObject object = JSONObject.parseObject((String) result);
                    if(object != null && object.containsKey("Bin")){
                        binText.setText(object.getString("Bin"));
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(BindBinActivity.this,msg);
            }
        });
    }

    public void LoadSkuInfoNodrp(String skuid) {
        List<Object> list = new ArrayList<>();
        // Arguments are positional: two leading 1s, then the query JSON with sku_id and isfuzzy
        // false, then an empty string.
        list.add(1);
        list.add(1);
        JSONObject object = new JSONObject();
        object.put("sku_id", skuid);
        object.put("isfuzzy", false);
        list.add(object.toJSONString());
        list.add("");
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true", "SearchSkuPage", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                String str=(String) result;
                JSONObject jsonObject= (JSONObject) JSON.parseObject(str);
                // A missing datas key and an empty datas array both end in the same not-found
                // error; otherwise only the first match is used, even if several SKUs come back.
                if(jsonObject.containsKey("datas")){
                    JSONArray array=jsonObject.getJSONArray("datas");
                    if(array.size()>0){
                        SkuCheckModel sku=JSON.parseObject(array.getString(0),SkuCheckModel.class);
                        bindSku(sku);
                        playEnd();
                    }else {
                        DialogWinow.showError(BindBinActivity.this,"没查询到相关商品");
                    }
                }else {
                    DialogWinow.showError(BindBinActivity.this,"没查询到相关商品");
                }
            }
            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(BindBinActivity.this,msg);
            }
        });
    }

    private void setSkuBinding(String skuId, final String bin) {
        List<Object> list = new ArrayList<>();
        // The server arguments go bin first, then SKU id; for example, setSkuBinding("ABC", "a01")
        // sends ["a01", "ABC"].
        list.add(bin);
        list.add(skuId);
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "SetSkuBinding", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                // Only a reply equal to true, ignoring case, counts as success; any other reply
                // leaves the form as it is with no message. On success binText shows the bin
                // upper-cased, so "a01" becomes "A01", and an empty bin means the binding was
                // cleared.
                if(((String) result).equalsIgnoreCase("true")){
                    binText.setText(bin.toUpperCase());
                    if(!StringUtil.isEmpty(bin)) {
                        showToast("绑定成功");
                    }else{
                        showToast("清除成功");
                    }
                    setFocusAndSetText(searchEdit,"");
                    binEdit.setText("");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(BindBinActivity.this,msg);
                // A failed call wipes the typed bin but keeps the SKU in searchEdit, so the user
                // can retry with another bin.
                binEdit.setText("");
            }
        });
    }
}
