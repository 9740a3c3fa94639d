/*
 * Builds a sale or return bill by scanning or typing a code: the code is looked up on the server,
 * the returned SKU is shown with its price and quantity, and it is pushed into the shared
 * BillingDataManager cart. billIndex cycles through three scan modes. In the smart mode the
 * current SKU is held in lastSkuCheckModel and only reaches the cart through addLastSkuToCart, on
 * the next search, a mode or bill-type switch, or an order button. Results from the capture,
 * supplier and goods-chooser screens come back through onActivityResult under request codes 10,
 * 20, 30 and 100. onDataChangeListener tells the host when the cart has changed.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.ChooseNhkdGoodsActivity;
import com.tortarel.JustErp.app.stallssync.fragment.RequestManager;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.DBManager;
import com.tortarel.JustErp.app.stallssync.huotong.activity.JstSearchListNewActivity;
import com.tortarel.JustErp.app.stallssync.huotong.model.OnDataChangeListener;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * View fields are bound once in initView; lastSkuCheckModel and curSkuCheckModel carry SKU state
 * between a server lookup and bindData, and clear() resets both.
 */
public class ScanBillingFragment extends BaseFragment implements View.OnClickListener {

  private ImageView scanImg;
  private ImageView scanImg2;
  private ImageView goodsImg;
  private EditText inputEdit;
  TextView skuInfoText;
  TextView qtyText;
  TextView priceText;
  private View scanLayout;
  private View contentLayout;

  private RadioGroup saleTypeGroup;

  /**
   * Quantities follow this sign: return lines are stored negative, sale lines positive.
   */
  private BillType billType = BillType.SALE;
  private TextView zhuCheckBox;
  /**
   * The SKU shown most recently; in smart mode it is the pending SKU not yet in the cart, and
   * bindData compares against it to merge repeated scans.
   */
  private SkuCheckModel lastSkuCheckModel;
  /**
   * Set by each lookup callback or the goods chooser path and reset to null by clear().
   */
  private SkuCheckModel curSkuCheckModel;
  private View zhiNengOrderBtn;
  private View scanOrderBtn;

  @Override public int getLayoutId() {
    return R.layout.fragment_scan;
  }

  @Override @RequiresApi(api = Build.VERSION_CODES.KITKAT) public void initView() {
    scanImg = (ImageView) findViewById(R.id.iv_scan);
    scanImg2 = (ImageView) findViewById(R.id.iv_scan_2);
    goodsImg = (ImageView) findViewById(R.id.iv_goods);
    inputEdit = (EditText) findViewById(R.id.ed_input);
    skuInfoText = (TextView) findViewById(R.id.tv_sku);
    qtyText = (TextView) findViewById(R.id.tv_qty);
    priceText = (TextView) findViewById(R.id.tv_price);
    scanLayout = findViewById(R.id.layout_scan);
    contentLayout = findViewById(R.id.layout_content);
    saleTypeGroup = (RadioGroup) findViewById(R.id.group);
    zhuCheckBox = (TextView) findViewById(R.id.check_zhu);
    scanOrderBtn = findViewById(R.id.btn_scan_order);
    zhiNengOrderBtn = findViewById(R.id.btn_order_zhineng);
    // Stays hidden here, but its click still routes through onClick with request code 30.
    scanOrderBtn.setVisibility(View.GONE);
  }

  @Override public void initListener() {
    scanOrderBtn.setOnClickListener(this);
    scanImg.setOnClickListener(this);
    scanImg2.setOnClickListener(this);
    // isKeyEnterNew decides what counts as Enter; the typed text is searched, the field emptied,
    // and returning true consumes the action.
    inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean result = false;

        if (((MainBaseActivity) getActivity()).isKeyEnterNew(i, keyEvent)) {
          doSearch(inputEdit.getText().toString());
          inputEdit.setText("");
          result = true;
        }
        return result;
      }
    });
    // The pending smart-mode SKU is flushed after billType changes, but it keeps the bill type
    // bindData stamped on it earlier, so it is still added as the old type.
    saleTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        billType = i == R.id.btn_sale ? BillType.SALE : BillType.RETURN;
        addLastSkuToCart();
        clear();
        ((BaseActivity) getActivity()).playEnd();
      }
    });
    // Does nothing until a drp model exists; the chosen goods come back under request code 100.
    findViewById(R.id.btn_choosegoods).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (BillingDataManager.getInstance().getDrpModel() != null) {
          Intent i = new Intent(getActivity(), ChooseNhkdGoodsActivity.class);
          i.putExtra("drpId", BillingDataManager.getInstance().getDrpModel().value);
          i.putExtra("billType", billType);
          i.putExtra("key", "");
          i.putExtra("wms_id", ((MainBaseActivity) getActivity()).mSp.getJustSetting("ucoid"));
          startActivityForResult(i, 100);
        }
      }
    });
    // Flushes any pending SKU first so it counts toward the emptiness check; with no listener the
    // flag is not set and nothing else happens.
    findViewById(R.id.btn_order).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        addLastSkuToCart();
        if (BillingDataManager.getInstance().getSelectedSkus().isEmpty()) {
          showToast("请现选择商品");
        } else if (onDataChangeListener != null) {
          BillingDataManager.getInstance().fromScanRightOrder = true;
          onDataChangeListener.onDataChanged();
        }
      }
    });
    // Each click advances billIndex, cycling the mode 0 → 1 → 2 → 0. Returning to 0 leaves smart
    // mode, so the held SKU is added before the display clears; entering 2 clears the display and
    // frames qtyText to show it is editable.
    zhuCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        billIndex++;
        if (billIndex % 3 == 0) {
          if (lastSkuCheckModel != null) {
            addSkuToShopcart(lastSkuCheckModel);
          }
          zhuCheckBox.setText("逐件扫描");
          qtyText.setBackgroundColor(Color.parseColor("#ffffff"));
          clear();
        } else if (billIndex % 3 == 1) {
          zhuCheckBox.setText("非逐件扫描");
          qtyText.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (billIndex % 3 == 2) {
          zhuCheckBox.setText("智能扫描");
          qtyText.setBackgroundResource(R.drawable.shape_roundconer_frame_gray_2px);
          clear();
        }
        zhiNengOrderBtn.setVisibility(billIndex % 3 == 2 ? View.VISIBLE : View.GONE);
        ((BaseActivity) getActivity()).playMul();
      }
    });
    // Only in smart mode: the dialog hint is the SKU's properties_value, and a non-empty entry
    // replaces checked_qty rather than adding to it. In return mode, entering 3 stores -3. An
    // empty entry leaves the quantity unchanged.
    qtyText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (billIndex % 3 == 2) {
          DialogWinow.showInput(getActivity(), "数量", curSkuCheckModel.properties_value,
              new DialogWinow.OnInputCommitListener() {
                @Override public void onInputCommit(String inputText) {
                  if (!StringUtil.isEmpty(inputText)) {
                    if (billType == BillType.RETURN) {
                      inputText = "-" + inputText;
                    }
                    curSkuCheckModel.checked_qty = StringUtil.toInt(inputText);
                    qtyText.setText(inputText);
                    ((BaseActivity) getActivity()).playEnd();
                  }
                }
              });
        }
      }
    });
    // Unlike btn_order, this skips the empty-cart check and does not set fromScanRightOrder.
    zhiNengOrderBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        addLastSkuToCart();
        if (onDataChangeListener != null) {
          onDataChangeListener.onDataChanged();
        }
      }
    });
  }

  /**
   * Shared handler for both scan images and scanOrderBtn; the order button scans under code 30
   * (order code), the images under code 10 (SKU code).
   */
  @Override public void onClick(View view) {
    Intent i = new Intent(getActivity(), CaptureActivity.class);
    i.putExtra("from", "js");
    i.putExtra("jsFun", "");
    startActivityForResult(i, view == scanOrderBtn ? 30 : 10);
    getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
  }



  /**
   * Wraps one SKU in a ColorSkusModel with a one-element list for addGoods. The list entry is a
   * JSON round-trip copy taken before tempPrice is assigned, so edits made later to skuCheckModel,
   * including the tempPrice line and quantity merges in bindData, do not reach the cart entry.
   */
  private void addSkuToShopcart(SkuCheckModel skuCheckModel) {
    BillingDataManager.getInstance().setSkuColorAndSize(skuCheckModel);
    ColorSkusModel colorSkusModel = new ColorSkusModel();
    colorSkusModel.color = skuCheckModel.color;
    colorSkusModel.billType = skuCheckModel.billType;
    colorSkusModel.i_id = skuCheckModel.i_id;
    colorSkusModel.name = skuCheckModel.name;
    colorSkusModel.pic = skuCheckModel.pic;
    colorSkusModel.skus = new ArrayList<SkuCheckModel>();
    colorSkusModel.skus.add(
        JSON.parseObject(JSON.toJSONString(skuCheckModel), SkuCheckModel.class));
    skuCheckModel.tempPrice = skuCheckModel.sale_price;
    ArrayList<ColorSkusModel> colorSkusModels = new ArrayList<ColorSkusModel>();
    colorSkusModels.add(colorSkusModel);
    BillingDataManager.getInstance().addGoods(colorSkusModels);
  }

  // scan mode by billIndex % 3: 0 one piece per scan, 1 ask for quantity, 2 smart (quantity editable, added on next scan)
  private int billIndex = 0;

  /**
   * Runs in two passes. A fresh lookup has checked_qty 0, so the first pass sets the quantity by
   * mode and calls itself again. The second pass, with a non-zero quantity, takes the display
   * branch. Mode 0 adds ±1 at once; mode 2 holds ±1 as pending; mode 1 asks for a number first.
   */
  private void bindData() {
    // Stamped at bind time; the merge test below and addSkuToShopcart both read it.
    curSkuCheckModel.billType = billType;
    BillingDataManager.getInstance().setSkuColorAndSize(curSkuCheckModel);
    if (curSkuCheckModel.checked_qty == 0) {
      if (billIndex % 3 == 0) {
        curSkuCheckModel.checked_qty = billType == BillType.SALE ? 1 : -1;
        addSkuToShopcart(curSkuCheckModel);
        bindData();
      } else if (billIndex % 3 == 2) {
        curSkuCheckModel.checked_qty = billType == BillType.SALE ? 1 : -1;
        lastSkuCheckModel = curSkuCheckModel;
        bindData();
      } else {
        // An empty entry falls back to ±1; otherwise the sign follows billType, so "4" on a return
        // becomes -4. The SKU is added before the display pass.
        DialogWinow.showInput(getActivity(), "数量", "请输入数量",
            new DialogWinow.OnInputCommitListener() {
              @Override public void onInputCommit(String inputText) {
                if (StringUtil.isEmpty(inputText)) {
                  curSkuCheckModel.checked_qty = billType == BillType.SALE ? 1 : -1;
                } else {
                  curSkuCheckModel.checked_qty =
                      billType == BillType.SALE ? StringUtil.toInt(inputText)
                          : -StringUtil.toInt(inputText);
                }
                addSkuToShopcart(curSkuCheckModel);
                bindData();
              }
            });
      }
    } else {
      // The first SKU shown swaps the scan placeholder for the content panel.
      if (scanLayout.getVisibility() == View.VISIBLE) {
        scanLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
      }
      ((BaseActivity) getActivity()).gotoShowRoundImgActUrl(curSkuCheckModel.pic, goodsImg, 10);
      skuInfoText.setText(curSkuCheckModel.i_id + "\t\t" + curSkuCheckModel.properties_value);
      // Consecutive lookups of the same sku_id and bill type accumulate the displayed count. For
      // example, in mode 0, scanning A twice adds two cart lines of 1, and the display shows 1 and
      // then 2. The identity check stops smart mode doubling: its first pass already made last
      // equal to cur.
      if (lastSkuCheckModel != null
          && lastSkuCheckModel.sku_id.equals(curSkuCheckModel.sku_id)
          && lastSkuCheckModel.billType == curSkuCheckModel.billType
          && lastSkuCheckModel != curSkuCheckModel) {
        curSkuCheckModel.checked_qty += lastSkuCheckModel.checked_qty;
      }
      // Sale price is the default; purchase-in orders show cost_price, or asterisks when
      // showCostPrice is off.
      String price = CurrencyUtil.getCurrencyFormat(curSkuCheckModel.sale_price);
      if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
        if (BillingDataManager.getInstance().showCostPrice) {
          price = CurrencyUtil.getCurrencyFormat(curSkuCheckModel.cost_price);
        } else {
          price = "***";
        }
      }
      priceText.setText(price);
      qtyText.setText(curSkuCheckModel.checked_qty + "");
      // Kept for the next merge and, in smart mode, for the later flush.
      lastSkuCheckModel = curSkuCheckModel;
      ((BaseActivity) getActivity()).playEnd();
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A scanned SKU code is handled exactly like typed input.
    if (requestCode == 10 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
      //获取扫描内容
      String text = data.getStringExtra("text");
      doSearch(text);
    }
    // The chooser returns JSON whose "text" becomes the supplier name and "value" the supplier_id.
    // The search that triggered chooseSupplier is then rerun from mKey.
    if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
      String value = data.getStringExtra("value");
      JSONObject searchModel = JSON.parseObject(value);
      SupplierModel supplierModel = new SupplierModel();
      BillingDataManager.getInstance().supplierModel = supplierModel;
      supplierModel.name = searchModel.getString("text");
      supplierModel.supplier_id = searchModel.getString("value");
      doSearch(mKey);
    }

    // Strips the "jstcode|" prefix so only the order codes reach the server.
    if (requestCode == 30 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
      loadSkusFromDrp(data.getStringExtra("text").replace("jstcode|",""));
    }

    // Flushes the pending SKU, then adds each chosen item as its own cart line. In return mode a
    // quantity without a minus gets one, so "2" becomes "-2"; a null quantity is left alone.
    if(requestCode == 100 && resultCode == Activity.RESULT_OK){
      addLastSkuToCart();
      ArrayList<SkuItemModel> skuItemModels =
          (ArrayList<SkuItemModel>) data.getSerializableExtra("skuModels");
      for (SkuItemModel skuItemModel : skuItemModels) {
        if(skuItemModel.billType == BillType.RETURN&& skuItemModel.checked_qty!=null &&!skuItemModel.checked_qty.contains("-")){
          skuItemModel.checked_qty = "-"+skuItemModel.checked_qty;
        }
        addSkuToShopcart(JSONObject.parseObject(JSON.toJSONString(skuItemModel),SkuCheckModel.class));
      }
      showToast("添加成功");
    }
  }

  /**
   * The last order loaded by loadSkusFromDrp, read by initDrpSkuData.
   */
  DrpSkusModel drpSkusModel;

  /**
   * A null model or null sku list in the reply is ignored without any message.
   */
  public void loadSkusFromDrp(String codes) {
    RequestManager.loadSkusFromDrp(getActivity(), codes,
        new RequestManager.OnLoadSuccessListener() {
          @Override public void onLoadSuccess(Object data) {
            drpSkusModel = (DrpSkusModel) data;
            if (drpSkusModel != null && drpSkusModel.skus != null) {
              initDrpSkuData(true);
            }
          }
        });
  }

  /**
   * Marks every SKU selected and copies purchase_qty into checked_qty when present. With
   * isFromOrder, price becomes sale_price and an empty purchase_qty falls back to qty; for
   * example, qty "5" gives purchase_qty and checked_qty "5". tempPrice takes the final sale_price.
   * The whole model then goes to parseHangOrder as JSON.
   */
  private void initDrpSkuData(boolean isFromOrder){
    if (drpSkusModel.skus != null) {
      for (DrpSkusModel.SkusBean skus : drpSkusModel.skus) {
        if (!StringUtil.isEmpty(skus.purchase_qty)) {
          skus.checked_qty = skus.purchase_qty;
        }
        skus.isSelected = true;
        skus.isFromOrder = isFromOrder;
        if(isFromOrder){
          skus.sale_price = skus.price;
          if(StringUtil.isEmpty(skus.purchase_qty)){
            skus.purchase_qty = skus.qty;
          }
          skus.checked_qty = skus.purchase_qty;
        }
        skus.tempPrice = skus.sale_price;
      }
    }
    BillingDataManager.getInstance().parseHangOrder("", JSON.toJSONString(drpSkusModel));
    if (onDataChangeListener != null) {
      onDataChangeListener.onDataChanged();
    }
  }

  /**
   * Set by the host; while null, order buttons and order loads only update BillingDataManager.
   */
  OnDataChangeListener onDataChangeListener;

  public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
    this.onDataChangeListener = onDataChangeListener;
  }

  /**
   * Acts only in smart mode with a pending SKU; the other modes add SKUs to the cart as they are
   * scanned, so nothing is held back.
   */
  private void addLastSkuToCart() {
    if (lastSkuCheckModel != null && billIndex % 3 == 2) {
      addSkuToShopcart(lastSkuCheckModel);
      clear();
    }
  }

  String mKey;

  /**
   * Flushes first because the new lookup replaces curSkuCheckModel. mKey lets the search rerun
   * after a supplier is picked. For SUPPLIER, only sale and purchase-in orders trigger a lookup.
   * BUYER needs a supplier, and the chooser is opened when none is set.
   */
  private void doSearch(String key) {
    addLastSkuToCart();
    mKey = key;
    switch (MainActivity.type) {
      case SUPPLIER:
        if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
          LoadSkuInfo(key);
        } else if (
            BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
          LoadSkuInfoNodrp(key);
        }
        break;
      case BUYER:
        if(BillingDataManager.getInstance().supplierModel != null){
          LoadSupplierSkuInfo(key, BillingDataManager.getInstance().supplierModel.supplier_id);
        }else{
          chooseSupplier();
        }
        break;
    }
  }

  /**
   * The selection returns under request code 20.
   */
  private void chooseSupplier() {
    Intent intent = new Intent();
    intent.setClass(getActivity(), JstSearchListNewActivity.class);
    intent.putExtra("from", "stallssync");
    intent.putExtra("title", "选择供应商");
    startActivityForResult(intent, 20);
    getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
  }

  /**
   * Refocuses the input for the next scan; for SUPPLIER the main panel shows only when both isShow
   * checks pass, otherwise the no-info panel.
   */
  @Override public void onResume() {
    super.onResume();
    inputEdit.requestFocus();
    switch (MainActivity.type) {
      case SUPPLIER:
        if (((MainBaseActivity) getActivity()).mSp.isShow("@选款-扫描开单") && ((MainBaseActivity) getActivity()).mSp
            .isShow("@选款")) {
          findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
          findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
        } else {
          findViewById(R.id.ll_main).setVisibility(View.GONE);
          findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
        }
        break;
      default:
        break;
    }
  }

  /**
   * The null guard makes calls before initView a no-op. Nulling both SKU references stops bindData
   * merging into the old SKU. billIndex and the cart are untouched.
   */
  public void clear() {
    if (scanLayout != null) {
      lastSkuCheckModel = null;
      curSkuCheckModel = null;
      scanLayout.setVisibility(View.VISIBLE);
      contentLayout.setVisibility(View.GONE);
      skuInfoText.setText("");
      priceText.setText("");
      qtyText.setText("");
    }
  }

  /**
   * Applies the same visibility gate as onResume. It also consumes the one-shot
   * clearScanSearchData flag, and clears when both sale and return counts are zero except in smart
   * mode, so a pending SKU survives. BUYER checks a single isShow key.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      if (getActivity() != null) {
        switch (MainActivity.type) {
          case SUPPLIER:
            if (((MainBaseActivity) getActivity()).mSp.isShow("@选款-扫描开单") && ((MainBaseActivity) getActivity())
                .mSp.isShow("@选款")) {
              findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
              findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
            } else {
              findViewById(R.id.ll_main).setVisibility(View.GONE);
              findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
            }
            if (BillingDataManager.getInstance().clearScanSearchData) {
              BillingDataManager.getInstance().clearScanSearchData = false;
              clear();
            }
            if ((BillingDataManager.getInstance().returnQty == 0
                && BillingDataManager.getInstance().saleQty == 0)) {
              if(billIndex%3!=2){
                clear();
              }
            }
            break;
          case BUYER:
            if (((MainBaseActivity) getActivity()).mSp.isShow("选款")) {
              findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
              findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
            } else {
              findViewById(R.id.ll_main).setVisibility(View.GONE);
              findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
            }
            break;
        }
      }
    }
  }

  /**
   * Without a drp model it loads one via initSankeDrp and retries on success; on failure the
   * lookup is dropped. The reply must contain "sku", otherwise a not-found toast and playAir.
   */
  public void LoadSkuInfo(final String skuid) {
    if (BillingDataManager.getInstance().getDrpModel() == null) {
      BillingDataManager.getInstance().initSankeDrp(getActivity(),
          new DBManager.OnDBLoadSuccessListener() {
            @Override public void onSuccess() {
              LoadSkuInfo(skuid);
            }

            @Override public void onFailed() {
            }
          });
    } else {
      List<Object> ls = new ArrayList<Object>();
      ls.add(skuid);
      ls.add(BillingDataManager.getInstance().getDrpModel().value);
      ls.add(0);
      JustRequestUtil.post(getActivity(), "/app/storefront/bill/sale_new.aspx", "LoadSkuInfo", ls,
          new RequestCallBack() {
            @Override public void onSuccess(Object resultModel, String requestUrlName) {
              String s = (String) resultModel;
              JSON.parseObject(s);
              JSONObject jso = JSONObject.parseObject(s);
              if (jso != null && jso.containsKey("sku")) {
                curSkuCheckModel = JSONObject.parseObject(jso.getString("sku"), SkuCheckModel.class);
                bindData();
              } else {
                Toast.makeText(getActivity(), "没查询到相关商品", Toast.LENGTH_SHORT).show();
                ((BaseActivity) getActivity()).playAir();
              }
              // Focus returns to the input 300 ms later on both success and failure, so the next
              // scan lands in the field.
              inputEdit.postDelayed(new Runnable() {
                @Override public void run() {
                  inputEdit.requestFocus();
                }
              }, 300);
            }

            @Override public void onFailure(int errorCode, String errorDesc) {
              DialogWinow.showError(getActivity(), errorDesc);
              inputEdit.postDelayed(new Runnable() {
                @Override public void run() {
                  inputEdit.requestFocus();
                }
              }, 300);
            }
          });
    }
  }

  /**
   * Searches by exact sku_id (isfuzzy false) and binds the first entry of "datas"; an empty array
   * or missing key gives the not-found toast.
   */
  public void LoadSkuInfoNodrp(String skuid) {
    List<Object> list = new ArrayList<Object>();
    list.add(1);
    list.add(1);
    JSONObject filter = new JSONObject();
    filter.put("sku_id", skuid);
    filter.put("isfuzzy", false);
    list.add(filter.toJSONString());
    list.add("");
    JustRequestUtil.post(getActivity(), "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true",
        "SearchSkuPage", list, new RequestCallBack() {
          @Override public void onSuccess(Object resultModel, String requestUrlName) {
            String s = (String) resultModel;
            JSONObject jso = JSON.parseObject(s);
            if (jso.containsKey("datas")) {
              JSONArray array = jso.getJSONArray("datas");
              if (array.size() > 0) {
                curSkuCheckModel = JSON.parseObject(array.getString(0), SkuCheckModel.class);
                bindData();
              } else {
                Toast.makeText(getActivity(), "没查询到相关商品", Toast.LENGTH_SHORT).show();
                ((BaseActivity) getActivity()).playAir();
              }
            } else {
              Toast.makeText(getActivity(), "没查询到相关商品", Toast.LENGTH_SHORT).show();
              ((BaseActivity) getActivity()).playAir();
            }

            inputEdit.postDelayed(new Runnable() {
              @Override public void run() {
                inputEdit.requestFocus();
              }
            }, 300);
          }

          @Override public void onFailure(int errorCode, String errorDesc) {
            DialogWinow.showError(getActivity(), errorDesc);
            inputEdit.postDelayed(new Runnable() {
              @Override public void run() {
                inputEdit.requestFocus();
              }
            }, 300);
          }
        });
  }

  /**
   * Posts to the drpbill endpoint with the supplier id in place of the drp value. Failures show
   * the not-found toast instead of an error dialog, with no sound or refocus.
   */
  public void LoadSupplierSkuInfo(String skuid, String supplier_id) {
    List<Object> ls = new ArrayList<Object>();
    ls.add(skuid);
    ls.add(supplier_id);
    ls.add(0);
    JustRequestUtil.post(getActivity(), "/app/storefront/drpbill/sale_new.aspx", "LoadSkuInfo", ls,
        new RequestCallBack() {
          @Override public void onSuccess(Object resultModel, String requestUrlName) {
            String s = (String) resultModel;
            JSONObject jso = JSON.parseObject(s);
            if (jso.containsKey("sku")) {
              curSkuCheckModel = JSON.parseObject(jso.getString("sku"), SkuCheckModel.class);
              bindData();
            } else {
              showToast("没查询到相关商品");
            }
          }

          @Override public void onFailure(int errorCode, String errorDesc) {
            showToast("没查询到相关商品");
          }
        });
  }
}
