/*
 * Builds a sale or return bill for one chosen distributor. Goods rows live in the NhkdAdapter list
 * and can come from a barcode scan, a keyword goods picker, a style-number lookup with a typed
 * quantity, a scanned order code, a chosen purchase order or a parked bill. Every change to rows
 * or selection goes through notifyCheckQtyChanged, which rebuilds the selected list, total
 * quantity and amount that doCommit turns into a PayRequestModel. doCommit then opens the pay
 * screen, or for an allocation order (isPeihuo) posts a supplier order. Actions that need a
 * distributor record their origin in chooseDrpIndex, open the distributor picker and resume from
 * onActivityResult.
 */
package com.tortarel.JustErp.app.stallssync.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.PaySsyncActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.ChooseGoodsActivity;
import com.tortarel.JustErp.app.stallssync.activity.PurchaseOrderOfSupplierSelfActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.ChooseNhkdGoodsActivity;
import com.tortarel.JustErp.app.stallssync.adpter.NhkdAdapter;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NhkdFragment extends CommonFragment implements View.OnClickListener {
    /**
     * Chooses between a sale and a return bill. getTitle derives the title and the button label
     * from this value, and the sign logic in doCommit, hangCheckout and the REQUEST_GUAQI branch
     * depends on it.
     */
    public void setBillType(BillType billType) {
        this.billType = billType;
    }

    /**
     * SALE by default. RETURN makes every committed quantity and the paid amount negative.
     */
    BillType billType = BillType.SALE;

    @Override
    public int getlayout() {
        return R.layout.fragment_nhkd;
    }

    private RecyclerView mRecyclerView;
    private NhkdAdapter mAdapter;

    private CheckBox allBox;
    private TextView drpNameText;
    private TextView amountText;
    private EditText searchEdit;
    private EditText qtyEdit;
    private Button commitBtn;
    private CheckBox ankuanCheckBox;
    /**
     * Mirrors the style-number checkbox. When it is true, a keyboard search goes to searchSkuPage
     * (look up one style and ask for a quantity) instead of opening a goods picker.
     */
    private boolean isAnkuanKaidan = false;
    /**
     * Label prefix for the commit button, which always shows the selected quantity in parentheses
     * after it. Only getTitle fills it, and initView already reads it.
     */
    private String btnStr = "";
    private View scanImg;

    @Override
    public String getTitle() {
        // Sets btnStr as a side effect. For RETURN it also hides the purchase-order button, so
        // rootView must already be inflated when this runs.
        String titleStr = "";
        switch (billType) {
            case SALE:
                btnStr = "结算";
                titleStr = "拿货开单";
                break;
            case RETURN:
                btnStr = "退货";
                titleStr = "退货开单";
                rootView.findViewById(R.id.btn_purchase).setVisibility(View.GONE);
                break;
        }
        return titleStr;
    }

    /**
     * Request codes that pick the branch taken in onActivityResult, one per screen this fragment
     * starts.
     */
    public static final int REQUEST_SCAN_SKU = 9;
    public static final int REQUEST_SCAN_ORDER = 10;
    public static final int REQUEST_DRP = 11;
    public static final int REQUEST_GUAQI = 12;
    public static final int REQUEST_PAY = 13;
    public static final int REQUEST_PURCHASE_ORDER = 14;
    public static final int REQUEST_CHOOSE_GOODSES = 15;
    View headerView;
    private ImageView menuBtnImg;
    /**
     * The price view last tapped. After an asynchronous password check succeeds, callOnClick on it
     * fires the same click again, so the price flow reruns under the updated status.
     */
    private View curClickPriceEdit;

    @Override
    public void initView() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new NhkdAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The search field, quantity field and distributor name sit in an adapter header, so
        // adapter positions are offset by the header count (see showFixPriceWindow).
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_nhkd, null);
        mAdapter.addHeaderView(headerView);
        searchEdit = (EditText) headerView.findViewById(R.id.ed_search);
        ((MainBaseActivity) getActivity()).addEditChangTextListener(searchEdit);
        searchEdit.setTag(R.id.no_clear_focus, "no_clear_focus");
        qtyEdit = (EditText) headerView.findViewById(R.id.ed_qty);
        drpNameText = (TextView) headerView.findViewById(R.id.tv_drp_name);
        amountText = (TextView) rootView.findViewById(R.id.tv_amount_total);
        commitBtn = (Button) rootView.findViewById(R.id.btn_commit);
        allBox = (CheckBox) rootView.findViewById(R.id.box_all);
        ViewUtil.setLeftBtnImg(allBox, 18);
        ankuanCheckBox = (CheckBox) rootView.findViewById(R.id.check_ankuan);
        menuBtnImg = (ImageView) rootView.findViewById(R.id.btn_right_two);
        // Shows the starting label with a count of zero before any rows exist.
        commitBtn.setText(btnStr + "(0)");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainBaseActivity) getActivity()).setInputMethod();
    }

    @Override
    public void onPause() {
        super.onPause();
        searchEdit.clearFocus();
    }

    @Override
    public void initListener() {
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
        rootView.findViewById(R.id.btn_purchase).setOnClickListener(this);
        rootView.findViewById(R.id.btn_scan).setOnClickListener(this);
        mAdapter.setOnItemChildClickListener(listener);

        // A row's quantity field holds its SkusBean as tag. Text is copied into purchase_qty only
        // while the field is focused, so text set by code during binding is ignored. Totals are
        // recomputed only for selected rows, because unselected rows never count.
        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText et, String before, String after) {
                if (et.isFocused()) {
                    DrpSkusModel.SkusBean childItem = (DrpSkusModel.SkusBean) et.getTag();
                    if (childItem != null) {
                        childItem.purchase_qty = et.getText().toString();
                        if (childItem.isSelected)
                            notifyCheckQtyChanged();
                    }
                }

            }
        });
        scanImg = headerView.findViewById(R.id.iv_scan);
        scanImg.setOnClickListener(this);
        headerView.findViewById(R.id.layout_drp).setOnClickListener(this);

        // Enter with no distributor set stores chooseDrpIndex 1 and opens the picker, loading the
        // list first if none is cached. The REQUEST_DRP branch later restores the typed text and
        // runs doKeySearch. Returning true consumes the key.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (((MainBaseActivity) getActivity()).isKeyEnterNew(actionId, event)) {
                    if (drpSkusModel == null || StringUtil.isEmpty(drpSkusModel.drp_co_id)) {
                        chooseDrpIndex = 1;
                        if (drpModels == null || drpModels.isEmpty())
                            getDrpList();
                        else
                            chooseDrp();
                    } else {
                        doKeySearch();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String text = arg0.toString();

                // Guesses whether the text came from a scanner. A change that adds or removes
                // exactly one character, with one string containing the other, counts as typing;
                // anything else counts as scan input. Example: "AB12" to "AB123" is typing, while
                // "" to "6901234567890" in one change is a scan. Text of two characters or fewer
                // never counts as a scan.
                isScanInput = true;
                if (lastEditStr.length() == text.length() + 1
                        && lastEditStr.contains(text)) {
                    isScanInput = false;
                }

                if (lastEditStr.length() == text.length() - 1
                        && text.contains(lastEditStr)) {
                    isScanInput = false;
                }


                if (searchEdit.getText().toString().length() <= 2) {
                    isScanInput = false;
                }
                // Kept as the baseline that the next change is compared against.
                lastEditStr = text;


                if (text.length() <= 2) {
                    isScanInput = false;
                }
            }

        });
        allBox.setOnClickListener(this);
        ankuanCheckBox.setOnClickListener(this);
        // The quantity field appears only after searchSkuPage finds a style. Enter writes the
        // typed quantity into curSearchSku, adds it through notifySku, then hides and empties the
        // field. Returning false leaves the event unconsumed.
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((MainBaseActivity) getActivity()).isKeyEnterNew(actionId, event)) {
                    String qtyStr = qtyEdit.getText().toString();
                    if (StringUtil.isEmpty(qtyStr)) {
                        DialogJst.showToast(getActivity(), "请输入数量", Toast.LENGTH_LONG);
                    } else {
                        curSearchSku.purchase_qty = qtyStr;
                        notifySku(curSearchSku);
                        qtyEdit.setVisibility(View.GONE);
                        qtyEdit.setText("");
                        ((MainBaseActivity) getActivity()).hideInputSoft(qtyEdit);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Callers have already ensured drpSkusModel has a distributor id. Scan input goes to an exact
     * code lookup. Typed input opens a goods picker (ChooseNhkdGoodsActivity for sale,
     * ChooseGoodsActivity for return), whose result arrives as REQUEST_CHOOSE_GOODSES. In
     * style-number mode, typed input goes to searchSkuPage instead.
     */
    private void doKeySearch() {
        if (isScanInput) {
            LoadSkuInfo(searchEdit.getText().toString());
        } else {
            if (!isAnkuanKaidan) {
                Intent intent = new Intent(getActivity(), billType == BillType.SALE ? ChooseNhkdGoodsActivity.class : ChooseGoodsActivity.class);
                intent.putExtra("drpId", drpSkusModel.drp_co_id);
                intent.putExtra("key", searchEdit.getText().toString());
                intent.putExtra("wms_id", ((MainBaseActivity) getActivity()).mSp.getJustSetting("ucoid"));
                startActivityForResult(intent, REQUEST_CHOOSE_GOODSES);
            } else {
                searchSkuPage(searchEdit.getText().toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click empties the search field first. The text watcher then sees two characters or
        // fewer and resets isScanInput to false.
        searchEdit.setText("");
        if (id == R.id.iv_scan) {
            // The scan icon with no distributor stores chooseDrpIndex 2. After a pick, the
            // REQUEST_DRP branch clicks this icon again, which now reaches the camera branch.
            if (drpSkusModel == null || StringUtil.isEmpty(drpSkusModel.drp_co_id)) {
                chooseDrpIndex = 2;
                if (drpModels == null || drpModels.isEmpty())
                    getDrpList();
                else
                    chooseDrp();
            } else {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, REQUEST_SCAN_SKU);
                getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        } else if (id == R.id.btn_purchase) {
            Intent intent = new Intent(getActivity(), PurchaseOrderOfSupplierSelfActivity.class);
            startActivityForResult(intent, REQUEST_PURCHASE_ORDER);
            getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (id == R.id.btn_scan) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            intent.putExtra("from", "js");
            intent.putExtra("jsFun", "");
            startActivityForResult(intent, REQUEST_SCAN_ORDER);
            getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (id == R.id.layout_drp) {
            chooseDrpIndex = 0;
            if (drpModels == null || drpModels.isEmpty())
                getDrpList();
            else
                chooseDrp();
        } else if (id == R.id.box_all) {
            List<DrpSkusModel.SkusBean> skuBeans = mAdapter.getData();
            if (skuBeans != null && !skuBeans.isEmpty()) {
                for (DrpSkusModel.SkusBean skusBean : skuBeans) {
                    skusBean.isSelected = allBox.isChecked();
                }
            }
            mAdapter.notifyDataSetChanged();
            notifyCheckQtyChanged();
        } else if (id == R.id.check_ankuan) {
            //清空所有商品列表
            clear();
            // clear() runs before the mode flips, so switching modes always starts with no
            // distributor and no rows.
            isAnkuanKaidan = ankuanCheckBox.isChecked();
            searchEdit.setHint(isAnkuanKaidan ? "请输入款号" : "请输入款号或扫描编码");
        }
    }

    /**
     * Uses selectedSkuModels from the last notifyCheckQtyChanged and the distributor and order ids
     * from drpSkusModel. It writes a signed checked_qty onto the shared row beans; the next
     * notifyCheckQtyChanged overwrites it again with the unsigned purchase_qty.
     */
    private void doCommit() {
        if (selectedSkuModels == null || selectedSkuModels.isEmpty()) {
            Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_LONG).show();
        } else {
            final PayRequestModel payRequestModel = new PayRequestModel();
            payRequestModel.drp_co_id = drpSkusModel.drp_co_id;
            payRequestModel.purchaseids = drpSkusModel.purchaseids;
            payRequestModel.drp_co_name = drpSkusModel.drp_co_name;
            payRequestModel.order_id = drpSkusModel.order_id;
            payRequestModel.so_id = drpSkusModel.so_id;
            payRequestModel.iteminfo = selectedSkuModels;
            if (isPeihuo)
                payRequestModel.type = "confirm";
            // Signs each quantity. On a sale bill only RETURN rows become negative (purchase_qty
            // "3" gives checked_qty "-3"); on a return bill every row does.
            for (DrpSkusModel.SkusBean skusBean : payRequestModel.iteminfo) {
                switch (billType) {
                    case SALE:
                        if (skusBean.billType == BillType.RETURN)
                            skusBean.checked_qty = "-" + skusBean.purchase_qty;
                        else
                            skusBean.checked_qty = skusBean.purchase_qty;
                        break;
                    case RETURN:
                        skusBean.checked_qty = "-" + skusBean.purchase_qty;
                        break;
                }
            }
            payRequestModel.payinfo = new PayRequestModel.PayInfo();
            // amountText already nets return rows against sale rows, so only a return bill adds a
            // leading minus here.
            payRequestModel.payinfo.amount = billType == BillType.SALE ? amountText.getText().toString() : ("-" + amountText.getText().toString());
            payRequestModel.payinfo.pay_amount = payRequestModel.payinfo.amount;
            // An allocation order is booked on credit; any other order uses cash payment.
            payRequestModel.payinfo.payment = isPeihuo ? "赊账" : "现金支付";
            payRequestModel.totalQty = "" + totalQty;
            // A normal bill goes to the pay screen, whose OK result is handled in REQUEST_PAY. An
            // allocation order is posted directly as a supplier order.
            if (!isPeihuo) {
                Intent intent = new Intent(getActivity(), PaySsyncActivity.class);
                intent.putExtra("billType", billType);
                intent.putExtra("requestModel", payRequestModel);
                startActivityForResult(intent, REQUEST_PAY);
            } else {
                sendOrderToSupplier(payRequestModel);
            }
        }
    }

    //发送订单给供应商
    private void sendOrderToSupplier(final PayRequestModel payRequestModel) {
        List<Object> params = new ArrayList<>();
        // The whole request model is sent as a single JSON string parameter.
        params.add(JSON.toJSONString(payRequestModel));
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "CreateSupplierOrder", params, new RequestCallBack() {

            @Override
            public void onSuccess(Object data, String msg) {
                // One dialog button only clears the screen. The other turns the same request into
                // a cash sale for the pay screen, then clears at once; hangKey is therefore empty
                // when REQUEST_PAY returns.
                DialogWinow.showConfirm(getActivity(), "配货成功，现在去结算?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clear();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payRequestModel.type = null;
                        payRequestModel.payinfo.payment = "现金支付";
                        Intent intent = new Intent(getActivity(), PaySsyncActivity.class);
                        intent.putExtra("requestModel", payRequestModel);
                        startActivityForResult(intent, REQUEST_PAY);
                        clear();
                    }
                });
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                DialogWinow.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Each row's child views carry the row bean as their tag. The add and subtract buttons also
     * carry their quantity field under the R.id.ed_qty key.
     */
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {

            DrpSkusModel.SkusBean skusBean = (DrpSkusModel.SkusBean) view.getTag();
            // Toggles one row, recomputes totals, then ticks select-all only if no row is left
            // unselected. An empty list also counts as all selected.
            if (view.getId() == R.id.layout) {
                skusBean.isSelected = !skusBean.isSelected;
                view.setSelected(skusBean.isSelected);
                notifyCheckQtyChanged();
                List<DrpSkusModel.SkusBean> skuBeans = mAdapter.getData();
                boolean isAll = true;
                if (skuBeans != null && !skuBeans.isEmpty()) {
                    for (DrpSkusModel.SkusBean skusBean1 : skuBeans) {
                        if (!skusBean1.isSelected) {
                            isAll = false;
                            break;
                        }
                    }
                }
                allBox.setChecked(isAll);
            } else if (view.getId() == R.id.btn_del) {
                //数量减1
                if (skusBean != null) {
                    // Subtracting never goes below 1. Example: "1" becomes 0, which fails num > 0,
                    // so the quantity stays "1".
                    int num = StringUtil.toInt(skusBean.purchase_qty);
                    num--;
                    if (num > 0) {
                        skusBean.purchase_qty = "" + num;
                        EditText tQty = (EditText) view.getTag(R.id.ed_qty);
                        tQty.setText(skusBean.purchase_qty);
                    }
                }
                if (skusBean.isSelected) {
                    notifyCheckQtyChanged();
                }
            } else if (view.getId() == R.id.btn_add) {
                if (skusBean != null) {
                    int num = StringUtil.toInt(skusBean.purchase_qty);
                    num++;
                    skusBean.purchase_qty = "" + num;
                    EditText tQty = (EditText) view.getTag(R.id.ed_qty);
                    tQty.setText(skusBean.purchase_qty);
                }
                if (skusBean.isSelected) {
                    notifyCheckQtyChanged();
                }

            } else if (view.getId() == R.id.btn_edit) {
                // Replaces this row by scanning another code. isPickingSku makes notifySku swap
                // the scanned item in at this row's index. A cancelled scan clears the flag in the
                // REQUEST_SCAN_SKU branch.
                curPickSku = (DrpSkusModel.SkusBean) view.getTag();
                isPickingSku = true;
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("from", "js");
                intent.putExtra("jsFun", "");
                startActivityForResult(intent, REQUEST_SCAN_SKU);
            } else if (view.getId() == R.id.btn_delete) {
                DialogWinow dialogWinow = new DialogWinow((BaseActivity) getActivity()).setContent("确认删除？").
                        setOnSureClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAdapter.remove(position);
                                notifyCheckQtyChanged();
                            }
                        });
                dialogWinow.show();
            } else if (view.getId() == R.id.tv_price) {
                // The cached password status decides what a price tap does: open the price dialog,
                // ask for the password, show the set-up error, or query the server first. Both
                // asynchronous paths end by re-clicking curClickPriceEdit.
                curClickPriceEdit = view;
                switch (needCheckPwdStatuEnum) {
                    case hasCheckedPricePwdIsOk:
                    case noNeedCheckPwd:
                        showFixPriceWindow(view, position);
                        break;
                    case needCheckPwd:
                        showCheckPwd();
                        break;
                    case gotoPcAndSetPwd:
                        DialogWinow.showError(getActivity(), "请去电脑端配置改价密码");
                        break;
                    case noCheck:
                        checkNeedPricePwd();
                        break;
                }
            }
        }
    };

    /**
     * State of the price-password gate for this fragment instance. It starts at noCheck.
     * checkNeedPricePwd moves it to noNeedCheckPwd, needCheckPwd or gotoPcAndSetPwd, and a passed
     * password moves it to hasCheckedPricePwdIsOk. After that, price taps no longer ask for the
     * password; needCheckPwd prompts on every tap until a password passes.
     */
    public enum NeedCheckPwdStatuEnum {
        //是否需要判断
        hasCheckedPricePwdIsOk,//密码判断过 OK
        noNeedCheckPwd,//不需要再次判断
        needCheckPwd,//判断密码
        gotoPcAndSetPwd,//还未配置密码
        noCheck;//未判断过
    }

    NeedCheckPwdStatuEnum needCheckPwdStatuEnum = NeedCheckPwdStatuEnum.noCheck;

    /**
     * The second title-bar button opens the clear, park and load-parked menu.
     */
    @Override
    public void clickTwo(View v) {
        super.clickTwo(v);
        showMenu(v);
    }

    /**
     * Maintained by the search field's text watcher and read by doKeySearch to choose an exact
     * code lookup over a keyword search.
     */
    boolean isScanInput = false;
    String lastEditStr = "";

    /**
     * Records which action asked for a distributor: 0 the distributor row, 1 a keyboard search, 2
     * the scan icon. REQUEST_DRP reads it to resume that action.
     */
    private int chooseDrpIndex = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result code 106 carries a parked bill. Switching off style-number mode through
            // callOnClick also runs clear(). The saved drp_name and drp_id are copied into the
            // drp_co fields the rest of the code reads. Each row's checked_qty becomes
            // purchase_qty, and a minus sign marks a return row.
            case REQUEST_GUAQI:
                if (resultCode == 106) {
                    if (ankuanCheckBox.isChecked()) {
                        ankuanCheckBox.setChecked(false);
                        ankuanCheckBox.callOnClick();
                    }
                    clear();
                    String json = data.getStringExtra("SAVEDATA");
                    hangKey = data.getStringExtra("key");
                    drpSkusModel = JSON.parseObject(json, DrpSkusModel.class);
                    drpSkusModel.drp_co_name = drpSkusModel.drp_name;
                    drpSkusModel.drp_co_id = drpSkusModel.drp_id;
                    boolean hasSaleOrder = false;
                    for (DrpSkusModel.SkusBean skusBean : drpSkusModel.skus) {
                        // A row with no minus in checked_qty is a sale line, so a return bill
                        // rejects the whole parked bill and clears it.
                        if (!skusBean.checked_qty.contains("-")) {
                            hasSaleOrder = true;
                        }
                        skusBean.purchase_qty = skusBean.checked_qty;
                    }
                    if (billType == BillType.RETURN && hasSaleOrder) {
                        ((BaseActivity) getActivity()).showToast("不是退货单");
                        clear();
                        return;
                    }
                    // false keeps the parked sale prices rather than replacing them with order
                    // prices.
                    initDrpSkuData(false);
                }
                break;

            case REQUEST_PURCHASE_ORDER:
                if (resultCode == Activity.RESULT_OK) {
                    if (ankuanCheckBox.isChecked()) {
                        ankuanCheckBox.setChecked(false);
                        ankuanCheckBox.callOnClick();
                    }
                    // A purchase order is never tied to a parked record, so hangKey is emptied.
                    // isPeihuo from the result decides whether this is an allocation order.
                    drpSkusModel = (DrpSkusModel) data.getSerializableExtra("drpSkusModel");
                    hangKey = "";
                    isPeihuo = data.getBooleanExtra("isPeihuo", false);
                    initDrpSkuData(true);
                }
                break;

            case REQUEST_SCAN_ORDER:
                if (resultCode == CaptureActivity.RESULT_CODE_SCAN) {
                    if (ankuanCheckBox.isChecked()) {
                        ankuanCheckBox.setChecked(false);
                        ankuanCheckBox.callOnClick();
                    }
                    clear();
                    isPeihuo = false;
                    // Removes the literal prefix and treats the rest of the scanned text as the
                    // order reference to load.
                    loadSkusFromDrp(data.getStringExtra("text").replace("jstcode|", ""));
                }
                break;

            case REQUEST_DRP:
                if (resultCode == Activity.RESULT_OK) {
                    isPeihuo = false;
                    String drpInfo = data.getStringExtra("value");
                    DrpModel drpModel = JSON.parseObject(drpInfo, DrpModel.class);
                    // A blank choice keeps the current distributor and rows; the parked action
                    // still runs, a keyboard search only once a distributor is set.
                    if (drpModel != null && !StringUtil.isEmpty(drpModel.text)) {
                        // The typed keyword and scan flag are saved because clear() empties the
                        // search field, and the text watcher would then reset isScanInput. Both
                        // are restored only for a keyboard-search resume.
                        String parkedKey = searchEdit.getText().toString();
                        boolean parkedScan = isScanInput;
                        clear();
                        // Starts a fresh model for the current bill type that holds only the
                        // chosen distributor.
                        drpSkusModel = DrpSkusModel.getDefault(billType);
                        drpSkusModel.drp_co_id = drpModel.value;
                        drpSkusModel.drp_co_name = drpModel.text;
                        drpNameText.setText(drpModel.text);
                        if (chooseDrpIndex == 1) {
                            searchEdit.setText(parkedKey);
                            isScanInput = parkedScan;
                        }
                    }
                    // Resumes the action that opened the picker. A keyboard search resumes only if
                    // a distributor is now set.
                    if (chooseDrpIndex == 1 && drpSkusModel != null && !StringUtil.isEmpty(drpSkusModel.drp_co_id)) {
                        doKeySearch();
                    } else if (chooseDrpIndex == 2) {
                        scanImg.callOnClick();
                    }
                }
                break;
            case REQUEST_PAY:
                if (resultCode == Activity.RESULT_OK) {
                    // A bill loaded from a parked record has its parked copy deleted once payment
                    // succeeds.
                    if (!StringUtil.isEmpty(hangKey)) {
                        deleteSaveData(hangKey);
                    }
                    clear();
                }
                break;
            case REQUEST_SCAN_SKU:
                if (resultCode == CaptureActivity.RESULT_CODE_SCAN) {
                    String code = data.getStringExtra("text");
                    LoadSkuInfo(code);
                } else {
                    isPickingSku = false;
                }
                break;
            case REQUEST_CHOOSE_GOODSES:
                if (resultCode == Activity.RESULT_OK) {
                    // Picker items are converted to rows and merged with matching existing rows
                    // before being shown at the top.
                    ArrayList<SkuItemModel> purchaseOrderModels = (ArrayList<SkuItemModel>) data.getSerializableExtra("skuModels");
                    ArrayList<DrpSkusModel.SkusBean> skusBeen = toDrpSkuModels(purchaseOrderModels);
                    notifySkuBeans(skusBeen);
                    searchEdit.setText("");
                    notifyCheckQtyChanged();
                }
                break;
        }
        // Runs after every result and hides the menu while an allocation order is open.
        menuBtnImg.setVisibility(isPeihuo ? View.GONE : View.VISIBLE);
    }

    /**
     * Merges each incoming item with an existing row that getSameSku matches: the quantities are
     * summed, the old row's price is kept and the old row is removed. All incoming items are then
     * inserted at the top. Example: an existing row with qty "2" at price 10 and an incoming qty
     * "3" give one top row with qty "5" at price 10.
     */
    private void notifySkuBeans(ArrayList<DrpSkusModel.SkusBean> skusBeen) {
        for (DrpSkusModel.SkusBean skusBean : skusBeen) {
            DrpSkusModel.SkusBean oldSku = getSameSku(skusBean);
            if (oldSku != null) {
                int num = StringUtil.toInt(skusBean.purchase_qty);
                num += StringUtil.toInt(oldSku.purchase_qty);
                skusBean.purchase_qty = "" + num;
                skusBean.sale_price = oldSku.sale_price;
                mAdapter.remove(mAdapter.getData().indexOf(oldSku));
            }
        }
        mAdapter.addData(0, skusBeen);
    }

    /**
     * Maps picker items to rows. Quantity comes from checked_qty, the bill price from drp_price,
     * and tempPrice keeps the item's sale_price. Every row starts selected.
     */
    private ArrayList<DrpSkusModel.SkusBean> toDrpSkuModels(ArrayList<SkuItemModel> purchaseOrderModels) {
        ArrayList<DrpSkusModel.SkusBean> skusBeans = new ArrayList<>();
        for (SkuItemModel skuItemModel : purchaseOrderModels) {
            DrpSkusModel.SkusBean sku = new DrpSkusModel.SkusBean();
            sku.purchase_qty = skuItemModel.checked_qty;
            sku.sku_id = skuItemModel.sku_id;
            sku.pic = skuItemModel.pic;
            sku.name = skuItemModel.name;
            sku.properties_value = skuItemModel.properties_value;
            sku.i_id = skuItemModel.i_id;
            sku.sale_price = skuItemModel.drp_price;
            sku.cost_price = skuItemModel.cost_price;
            sku.isSelected = true;
            sku.tempPrice = skuItemModel.sale_price;
            sku.billType = skuItemModel.billType;
            skusBeans.add(sku);
        }
        return skusBeans;
    }

    /**
     * Set when a purchase order comes back as an allocation order. Commit then posts a supplier
     * order, rows cannot be selected, select-all is hidden and parking is refused.
     */
    private boolean isPeihuo = false;
    RightSelectWindow rightSelectWindow;
    /**
     * Pick mode: the row chosen for replacement and whether the next scanned item should replace
     * it.
     */
    private DrpSkusModel.SkusBean curPickSku = null;
    private boolean isPickingSku = false;

    /**
     * Returns the first row with the same sku_id and billType whose quantity has the same sign as
     * the new one, or null. A zero on either side never matches. Example: an old "2" and a new
     * "-1" do not match, so they stay separate rows.
     */
    private DrpSkusModel.SkusBean getSameSku(DrpSkusModel.SkusBean curSearchSku) {
        DrpSkusModel.SkusBean result = null;
        List<DrpSkusModel.SkusBean> oldSkus = mAdapter.getData();
        if (oldSkus != null && !oldSkus.isEmpty()) {
            for (DrpSkusModel.SkusBean sku : oldSkus) {
                if (sku.sku_id.equals(curSearchSku.sku_id) && sku.billType == curSearchSku.billType) {
                    int oldPurchaseNum = StringUtil.toInt(sku.purchase_qty);
                    int newPurchaseNum = StringUtil.toInt(curSearchSku.purchase_qty);
                    if ((oldPurchaseNum > 0 && newPurchaseNum > 0) || (oldPurchaseNum < 0 && newPurchaseNum < 0)) {
                        return sku;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The window is built once and reused. Its first two items are matched by text; any other item
     * parks the current bill. Parking copies the adapter list into drpSkusModel.skus, then asks
     * for confirmation. A loaded parked bill returns as REQUEST_GUAQI.
     */
    private void showMenu(View v) { // Menu按钮的点击事件

        if (rightSelectWindow == null) {
            rightSelectWindow = new RightSelectWindow(getActivity(), null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String itemText) {
                    if (itemText.equals("清空")) {
                        clear();
                    } else if (itemText.equals("加载挂起")) {
                        try {
                            Intent intent2 = new Intent();
                            intent2.setClass(getActivity(), Class.forName("com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ErpWholeSaleSaveDataActivity"));
                            startActivityForResult(intent2, REQUEST_GUAQI);
                            getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!isPeihuo) {
                            if (drpSkusModel != null)
                                drpSkusModel.skus = (ArrayList<DrpSkusModel.SkusBean>) mAdapter.getData();
                            if (drpSkusModel != null && drpSkusModel.skus != null && !drpSkusModel.skus.isEmpty())
                                new com.tortarel.JustErp.lib.style.view.DialogWinow((BaseActivity) getActivity()).setContent("确认挂起?").setOnSureClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hangCheckout(drpSkusModel);
                                    }
                                }).show(com.tortarel.JustErp.lib.style.view.DialogWinow.TYPE.CONFIRM);
                            else
                                DialogJst.showToast(getActivity(), "没有可挂起的数据", Toast.LENGTH_LONG);
                        } else {
                            Toast.makeText(getActivity(), "待配货单不能挂起", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, null, "清空", "挂起当前", "加载挂起");
        }
        rightSelectWindow.show(v);

    }


    /**
     * Caches the distributor list in drpModels, then opens the picker. Later requests reuse the
     * cache without reloading.
     */
    protected void getDrpList() {
        RequestManager.getDrpList(getActivity(), new RequestManager.OnLoadSuccessListener() {
            @Override
            public void onLoadSuccess(Object o) {
                drpModels = (ArrayList<DrpModel>) o;
                chooseDrp();
            }
        });
    }

    private ArrayList<DrpModel> drpModels;

    /**
     * Passes the cached list as JSON to a picker started by class name. The picker returns its
     * choice as JSON under "value".
     */
    private void chooseDrp() {
        try {
            Intent intent2 = new Intent();
            intent2.setClass(getActivity(), Class.forName("com.tortarel.JustErp.app.stallssync.huotong.activity.JstSearchListNewActivity"));
            intent2.putExtra("title", "选择采购商");
            intent2.putExtra("jsonStr", JSON.toJSONString(drpModels));
            startActivityForResult(intent2, REQUEST_DRP);
            getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilt on every notifyCheckQtyChanged; doCommit reads both.
     */
    private ArrayList<DrpSkusModel.SkusBean> selectedSkuModels;
    private int totalQty;

    /**
     * Recomputes everything derived from the selected rows. Quantities add as typed, but in the
     * amount any row whose billType is not SALE is negated. Example: a sale row 2 × 10.5 and a
     * RETURN row 1 × 5 give quantity 3 and amount 21 − 5 = 16, divided by 1 to two decimals.
     */
    private void notifyCheckQtyChanged() {

        selectedSkuModels = new ArrayList<>();
        List<DrpSkusModel.SkusBean> skuBeans = mAdapter.getData();
        totalQty = 0;
        String totalAmount = "0";
        if (skuBeans != null) {
            for (DrpSkusModel.SkusBean skusBean : skuBeans) {
                if (skusBean.isSelected) {
                    int qty = StringUtil.toInt(skusBean.purchase_qty);
                    totalQty += qty;
                    skusBean.checked_qty = skusBean.purchase_qty;
                    totalAmount = CurrencyUtil.addBigDecimal(totalAmount, CurrencyUtil.multiplyBigDecimal(skusBean.billType == BillType.SALE ? skusBean.purchase_qty : ("-" + skusBean.purchase_qty), skusBean.sale_price));
                    selectedSkuModels.add(skusBean);
                }
            }
        }
        totalAmount = CurrencyUtil.div(totalAmount + "", "1", 2);
        amountText.setText(totalAmount);
        // An allocation order shows a fixed completion label instead of btnStr.
        commitBtn.setText((isPeihuo ? "完成配货" : btnStr) + "(" + totalQty + ")");

        allBox.setVisibility(isPeihuo ? View.GONE : View.VISIBLE);
    }

    /**
     * Prefills the dialog with the current price at two decimals, and ignores empty input. The
     * click position excludes the header, so the header count is added to redraw the right item.
     */
    private void showFixPriceWindow(View view, final int position) {
        final DrpSkusModel.SkusBean item = (DrpSkusModel.SkusBean) view.getTag();
        DialogWinow.showInput(getActivity(), "请输入价格", CurrencyUtil.div(item.sale_price, "1", 2), new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String price) {
                if (!StringUtil.isEmpty(price)) {
                    item.sale_price = price;
                    mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
                    notifyCheckQtyChanged();
                }
            }
        });
    }

    /**
     * The current distributor and order context. Null or an empty drp_co_id means no distributor
     * is chosen, which most add-goods paths refuse.
     */
    private DrpSkusModel drpSkusModel;

    //加载采购单的商品数据
    public void loadSkusFromDrp(String jsonStr) {
        // Rows are applied only when the response holds a skus list.
        RequestManager.loadSkusFromDrp(getActivity(), jsonStr, billType, new RequestManager.OnLoadSuccessListener() {
            @Override
            public void onLoadSuccess(Object o) {
                drpSkusModel = (DrpSkusModel) o;
                if (drpSkusModel != null && drpSkusModel.skus != null) {
                    initDrpSkuData(true);
                }
            }
        });

    }

    /**
     * Requires drpSkusModel to be non-null. A minus in a row's quantity marks it RETURN on a sale
     * bill, and every minus is then stripped, so row quantities stay positive and billType carries
     * the sign. Example: "-2" on a sale bill becomes a RETURN row with "2". For orders, price
     * comes from price and an empty quantity from qty. tempPrice keeps the starting price.
     */
    private void initDrpSkuData(boolean isFromOrder) {
        if (drpSkusModel.skus != null) {
            for (DrpSkusModel.SkusBean sku : drpSkusModel.skus) {
                if (!StringUtil.isEmpty(sku.purchase_qty) && sku.purchase_qty.contains("-")) {
                    if (billType == BillType.SALE) {
                        sku.billType = BillType.RETURN;
                    }
                    sku.purchase_qty = sku.purchase_qty.replace("-", "");
                }
                sku.isSelected = true;
                sku.isFromOrder = isFromOrder;
                if (isFromOrder) {
                    sku.sale_price = sku.price;
                    if (StringUtil.isEmpty(sku.purchase_qty))
                        sku.purchase_qty = sku.qty;
                }
                sku.tempPrice = sku.sale_price;
            }
        }
        drpNameText.setText(drpSkusModel.drp_co_name);
        mAdapter.setCanItemSelect(!isPeihuo);
        mAdapter.setNewData(drpSkusModel.skus);
        notifyCheckQtyChanged();
        // Every row was just set selected, so select-all is ticked to match.
        allBox.setChecked(true);
    }

    /**
     * The last style-number lookup result, waiting for the quantity field's Enter key.
     */
    private DrpSkusModel.SkusBean curSearchSku;

    //搜索商品
    public void searchSkuPage(String skuId) {
        if (drpSkusModel == null || StringUtil.isEmpty(drpSkusModel.drp_co_id)) {
            DialogJst.showToast(getActivity(), "请先选择分销商", Toast.LENGTH_LONG);
            return;
        }
        RequestManager.loadSkuFavorite(getActivity(), skuId, drpSkusModel.drp_co_id, new RequestManager.OnLoadSuccessListener() {
            @Override
            public void onLoadSuccess(Object o) {
                searchEdit.setText("");
                DrpSkusModel.SkusBean sku = (DrpSkusModel.SkusBean) o;
                curSearchSku = sku;
                qtyEdit.setVisibility(View.VISIBLE);
                qtyEdit.requestFocus();
                ((MainBaseActivity) getActivity()).showInputSoft(qtyEdit);
            }
        });
    }

    /**
     * Exact code lookup for the chosen distributor. It is used both for a scanner-like search
     * input and for camera scans, including pick mode.
     */
    public void LoadSkuInfo(String code) {
        if (drpSkusModel == null || StringUtil.isEmpty(drpSkusModel.drp_co_id)) {
            DialogJst.showToast(getActivity(), "请先选择分销商", Toast.LENGTH_LONG);
            return;
        }
        RequestManager.LoadSkuInfo(getActivity(), searchEdit, code, drpSkusModel.drp_co_id, new RequestManager.OnLoadSuccessListener() {
            @Override
            public void onLoadSuccess(Object o) {
                searchEdit.setText("");
                DrpSkusModel.SkusBean sku = (DrpSkusModel.SkusBean) o;
                sku.sale_price = sku.drp_price;//采购价作为成交价
                curSearchSku = sku;
                notifySku(sku);
                ((MainBaseActivity) getActivity()).playEnd();
            }
        });
    }


    /**
     * In pick mode the scanned item takes over the picked row's quantity, bill type and order
     * origin at the same index. Its drp ids come from the picked row's drp ids if the scanned item
     * already has one, otherwise from its sku_id and i_id. If the picked row is gone, nothing is
     * replaced. Otherwise the item is merged through getSameSku, or added fresh, at the top of the
     * list.
     */
    private void notifySku(DrpSkusModel.SkusBean sku) {

        List<DrpSkusModel.SkusBean> skusBeen = mAdapter.getData();
        if (isPickingSku && curPickSku != null) {
            sku.isFromOrder = curPickSku.isFromOrder;
            sku.purchase_qty = curPickSku.purchase_qty;
            int curIndex = skusBeen.indexOf(curPickSku);
            sku.billType = curPickSku.billType;
            if (StringUtil.isEmpty(sku.drp_sku_id)) {
                sku.drp_sku_id = curPickSku.sku_id;
                sku.drp_i_id = curPickSku.i_id;
            } else {
                sku.drp_sku_id = curPickSku.drp_sku_id;
                sku.drp_i_id = curPickSku.drp_i_id;
            }
            if (curIndex > -1) {
                mAdapter.remove(curIndex);
                mAdapter.addData(curIndex, sku);
            }
            notifyCheckQtyChanged();
            isPickingSku = false;
        } else {
            DrpSkusModel.SkusBean oldSku = getSameSku(sku);
            if (oldSku != null) {
                int oldPurchaseNum = StringUtil.toInt(oldSku.purchase_qty);
                int newPurchaseNum = StringUtil.toInt(sku.purchase_qty);
                oldPurchaseNum = oldPurchaseNum + newPurchaseNum;
                oldSku.purchase_qty = "" + oldPurchaseNum;
                // The merged row is removed from its old place so that the next line moves it to
                // the top.
                skusBeen.remove(skusBeen.indexOf(oldSku));
            } else {
                oldSku = sku;
                oldSku.tempPrice = sku.sale_price;
            }
            skusBeen.add(0, oldSku);
            mAdapter.setNewData(skusBeen);
            notifyCheckQtyChanged();
            // Returns focus to the search field after 300 ms, ready for the next scan.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainBaseActivity) getActivity()).setFocus(searchEdit);
                }
            }, 300);
        }
    }

    /**
     * Key of the parked record the current bill was loaded from, or empty. It is sent when parking
     * again and used to delete the parked copy after payment.
     */
    private String hangKey = "";

    /**
     * Sends one JSON string of rows and one of distributor and order ids. A row's checked_qty is
     * negative for a return row or any row of a return bill, and isreturn follows the bill type.
     * Only a response equal to "true" in any case counts as parked; it clears the screen.
     */
    public void hangCheckout(DrpSkusModel drpSkusModel) {
        JSONArray jsonArr = new JSONArray();
        List<DrpSkusModel.SkusBean> skus = drpSkusModel.skus;

        for (DrpSkusModel.SkusBean s : skus) {
            JSONObject skus_info = new JSONObject();
            skus_info.put("pic", s.pic);
            skus_info.put("i_id", s.i_id);
            skus_info.put("sku_id", s.sku_id);
            skus_info.put("text", s.name);
            skus_info.put("name", s.name);
            skus_info.put("sale_price", s.sale_price);
            skus_info.put("properties_value", s.properties_value);
            skus_info.put("checked_qty", billType == BillType.SALE && (s.billType != BillType.RETURN) ? s.purchase_qty : ("-" + s.purchase_qty));
            skus_info.put("isreturn", billType == BillType.SALE ? "0" : "1");
            jsonArr.add(skus_info);
        }

        JSONObject other_info = new JSONObject();
        other_info.put("drp_name", drpSkusModel.drp_co_name);
        other_info.put("drp_id", drpSkusModel.drp_co_id);

        other_info.put("order_id", drpSkusModel.order_id);
        other_info.put("purchaseids", drpSkusModel.purchaseids);

        if (!StringUtil.isEmpty(hangKey))
            other_info.put("key", hangKey);

        List<Object> ls = new ArrayList<Object>();
        ls.add(jsonArr.toJSONString());
        ls.add(other_info.toJSONString());
        String urlParam = "?owner_co_id=";
        JustRequestUtil.post(getActivity(), "/app/storefront/bill/sale_new.aspx" + urlParam, "HangCheckout", ls, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                if (((String) data).equalsIgnoreCase("true")) {
                    clear();
                    new com.tortarel.JustErp.lib.style.view.DialogWinow((BaseActivity) getActivity()).setContent("挂起成功！").show(com.tortarel.JustErp.lib.style.view.DialogWinow.TYPE.TIP);
                } else {
                    if (!StringUtil.isEmpty(msg))
                        new com.tortarel.JustErp.lib.style.view.DialogWinow((BaseActivity) getActivity()).setContent(msg).show(com.tortarel.JustErp.lib.style.view.DialogWinow.TYPE.WARN);
                }
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                new com.tortarel.JustErp.lib.style.view.DialogWinow((BaseActivity) getActivity()).setType(com.tortarel.JustErp.lib.style.view.DialogWinow.TYPE.ERROR).setContent(msg).show();
            }

        });
    }

    /**
     * Asks the server to drop a parked record. Only a reply marked IsSuccess empties hangKey.
     */
    private void deleteSaveData(String key) {
        List<Object> ls = new ArrayList<Object>();
        ls.add(key);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "DeleteHang", ls, (BaseActivity) getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        hangKey = "";
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Resets the distributor, parked key, rows, totals and quantity field. isPeihuo and the
     * style-number checkbox are left as they are.
     */
    private void clear() {
        hangKey = "";
        drpSkusModel = null;
        drpNameText.setText("");
        searchEdit.setText("");
        mAdapter.setNewData(new ArrayList<DrpSkusModel.SkusBean>());
        notifyCheckQtyChanged();
        qtyEdit.setVisibility(View.GONE);
        qtyEdit.setText("");
    }


    /**
     * The "ucoid" setting is used as both the owner and the warehouse id. needCheckPricePwd false
     * allows edits at once. true with ruleEnabled true asks for the password, and with ruleEnabled
     * false shows the set-up error. A response missing either key leaves the status unchanged, so
     * the next tap asks again.
     */
    private void checkNeedPricePwd() {
        String id = ((BaseActivity) getActivity()).mSp.getJustSetting("ucoid");
        String url = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id=" + id + "&wms_co_id=" + id;
        JustRequestUtil.post(getActivity(), url, "CheckNeedPricePwd", new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data, String msg) {
                if (data.containsKey("needCheckPricePwd")) {
                    Boolean needCheckPricePwd = data.getBoolean("needCheckPricePwd");

                    if (!needCheckPricePwd) {
                        needCheckPwdStatuEnum = NeedCheckPwdStatuEnum.noNeedCheckPwd;
                        curClickPriceEdit.callOnClick();
                    } else {
                        if (data.containsKey("ruleEnabled")) {
                            if (data.getBoolean("ruleEnabled")) {
                                needCheckPwdStatuEnum = NeedCheckPwdStatuEnum.needCheckPwd;
                                showCheckPwd();
                            } else {
                                needCheckPwdStatuEnum = NeedCheckPwdStatuEnum.gotoPcAndSetPwd;
                                DialogWinow.showError(getActivity(), "请去电脑端配置改价密码");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                DialogWinow.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Any success marks the password as passed and re-clicks the stored price view. A failure
     * shows the message and leaves the status needing a check.
     */
    private void checkPricePwd(String pwd) {
        List<Object> list = new ArrayList<>();
        list.add(pwd);
        String id = ((BaseActivity) getActivity()).mSp.getJustSetting("ucoid");
        String url = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id=" + id + "&wms_co_id=" + id;
        JustRequestUtil.post(getActivity(), url, "CheckPricePwd", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                needCheckPwdStatuEnum = NeedCheckPwdStatuEnum.hasCheckedPricePwdIsOk;
                curClickPriceEdit.callOnClick();
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                DialogWinow.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Empty input only shows a toast and sends no request.
     */
    private void showCheckPwd() {
        DialogWinow.showInputText(getActivity(), "验证改价密码", "请输入密码", new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                if (StringUtil.isEmpty(content)) {
                    ((BaseActivity) getActivity()).showToast("请输入密码！");
                } else {
                    checkPricePwd(content);
                }
            }
        });
    }
}
