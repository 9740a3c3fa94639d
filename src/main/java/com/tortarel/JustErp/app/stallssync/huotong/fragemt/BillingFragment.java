/*
 * Edits a cart of goods, grouped by color, and turns it into an order. The cart lives in the
 * BillingDataManager singleton; this fragment mirrors it into header and color rows, recomputes
 * totals after each edit and sends the result to the server. MainActivity.type and the static
 * BillingDataManager.orderTypeEnum choose the submit path: supplier sale orders go to payment or
 * pre-allocation, supplier purchase-in orders become stock-in/out documents, and buyer carts
 * become a credit checkout. Prices and stock are reloaded per distributor through LoadSkus, carts
 * can be parked and restored as hang entries counted on a badge, and chooser screens report back
 * through onActivityResult.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.PaySsyncActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.DBManager;
import com.tortarel.JustErp.app.stallssync.huotong.PricePwdCheckHelper;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.DrpOrderListActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.JstSearchListNewActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.PaySuccessActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.TestActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseDrpActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseSupplierActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ErpWholeSaleSaveDataActivity;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.BillingAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.SaleOrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.GoodsColorSortModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuModel;
import com.tortarel.JustErp.app.stallssync.huotong.popuwidnow.SkusPopu;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.MessageEvent;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.app.stallssync.model.SaveOtherInRequestModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.BadgeView;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter rows are GroupItem objects of two kinds. Type 0 carries a GoodsColorSortModel and acts
 * as a header; type 1 carries a ColorSkusModel and keeps its header row in O2. Row edits write
 * straight into the SKU models shared with BillingDataManager. Every change therefore has to be
 * followed by calculateQtyAndAmount() for the totals, and by either an adapter notify or
 * notifyData() for the rows.
 */
public class BillingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult. 11 and
     * 15 both return a supplier: 11 for a supplier's purchase-in order, 15 for a buyer's checkout.
     */
    public static final int REQUEST_CHOOSE_SUPPLIER = 11;
    public static final int REQUEST_CHOOSE_DRP = 12;
    /**
     * Used for every launch of PaySsyncActivity. Its OK result ends the sale: the allocation page
     * is refreshed, the hang entry the cart came from is deleted, and the cart is cleared.
     */
    public static final int REQUEST_PAY = 13;
    /**
     * Returned by the hang list screen with the key and the saved data of the entry to restore.
     */
    public static final int REQUEST_GET_HANG = 14;
    public static final int REQUEST_CHOOSE_SUPPLIER_BUYER = 15;
    private BillingAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView totalAmountText;
    private TextView saleQtyText, returnQtyText, totalQtyText;
    private TextView orderTypeText, tipText, drpText, resetText;
    private View tipLayout;
    private Button commitBtn, peihuoBtn;
    private ImageButton menuBtn;
    private View orderTypeLayout;
    RightSelectWindow menuWindow;
    /**
     * Holds the last LoadSkus response as JSON, and requestStr the request. Both are set in the
     * two price reload methods and handed to TestActivity together.
     */
    private String msgStr;//日志
    private String requestStr;//日志请求
    private TextView loadHangText;
    /**
     * Created on first use in showSkusPopu and reused afterwards. Its dismiss listener prunes
     * color rows whose quantities all ended at zero.
     */
    private SkusPopu skusPopu;
    /**
     * True by default, so notifyData lists goodsArray from its last element to its first. The
     * menu's sort item flips it.
     */
    private boolean isOppositeSort = true;
    /**
     * When true, the next updateDrpPrice keeps the sale prices already in the cart and only
     * refreshes cost, stock and base price. It also leaves SKUs missing from the response in
     * place. updateDrpPrice sets it back to false.
     */
    public boolean checkQty = false;
    /**
     * Filled by getPayRequestModel with the SKUs whose cost is above their sale price, written as
     * i_id(properties) and joined by 、. A non-empty value makes the commit ask for confirmation
     * first.
     */
    String lessPriceIIds = "";
    /**
     * Set by getPayRequestModel when a sale price was edited away from the loaded price, for a
     * distributor other than sankedrpModel. doPeihuo then asks whether the new price should be
     * kept as a rule.
     */
    boolean hasFixPrice = false;
    /**
     * doPurchase sets these from the documents it will create: purchaseCount is 1 for only
     * stock-in or only stock-out and 2 for both. saveOtherIn opens the stock-out result screen
     * only when the count is 1.
     */
    String showMsg = "";
    private int purchaseCount = 0;
    /**
     * Badge on view_1 that shows the number of hang entries reported by LoadHang. Its text is also
     * read when the menu builds the load-hang item.
     */
    BadgeView mBadgeView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_billing;
    }

    @Override
    public void initView() {
        resetText = (TextView) findViewById(R.id.btn_reset);
        orderTypeText = (TextView) findViewById(R.id.tv_order_type);
        drpText = (TextView) findViewById(R.id.tv_drp);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with null data. Rows arrive through notifyData, which onResume and
        // setUserVisibleHint call.
        mAdapter = new BillingAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        tipLayout = findViewById(R.id.layout_tip);
        tipText = (TextView) findViewById(R.id.tv_tip);
        totalAmountText = (TextView) findViewById(R.id.tv_amount);
        saleQtyText = (TextView) findViewById(R.id.tv_sale_qty);
        returnQtyText = (TextView) findViewById(R.id.tv_return_qty);
        totalQtyText = (TextView) findViewById(R.id.tv_total_qty);
        commitBtn = (Button) findViewById(R.id.btn_pay);
        peihuoBtn = (Button) findViewById(R.id.btn_peihuo);
        menuBtn = (ImageButton) findViewById(R.id.btn_menu);
        BillingDataManager.getInstance().initSankeDrp(getActivity(), new DBManager.OnDBLoadSuccessListener() {
            @Override
            public void onSuccess() {
                if (MainActivity.type == Type.SUPPLIER) {
                    if (StringUtil.isEmpty(drpText.getText().toString()))
                        drpText.setText(BillingDataManager.getInstance().sankedrpModel.text);
                }
            }

            @Override
            public void onFailed() {

            }
        });
        mBadgeView = new BadgeView(getActivity());
        mBadgeView.setTypeface(Typeface.DEFAULT);
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        mBadgeView.setTargetView(findViewById(R.id.view_1));
        // Pushes the badge down with a top margin of 30. The count stays at 0 until LoadHang
        // answers.
        mBadgeView.setBadgeMargin(0, 30, 0, 0);
        mBadgeView.setBadgeCount(0);
        getHangList();
    }

    @Override
    public void initListener() {
        drpText.setOnClickListener(this);
        orderTypeLayout = findViewById(R.id.layout_order_type);
        peihuoBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        resetText.setOnClickListener(this);
        orderTypeLayout.setOnClickListener(this);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
                // The position is the adapter index. The item is either a goods header (type 0) or
                // a color row (type 1).
                final GroupItem groupItem = (GroupItem) mAdapter.getData().get(position);
                switch (groupItem.getItemType()) {
                    case 0:
                        final GoodsColorSortModel iIdModel = (GoodsColorSortModel) groupItem.getData();
                        // Prices can be edited only by a supplier, and only after the price
                        // password check. The dialog opens 100 ms after that check succeeds, not
                        // inside its callback.
                        if (MainActivity.type == Type.SUPPLIER) {
                            PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) getActivity(), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                                @Override
                                public void onCheckPwdSuccess() {
                                    drpText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFixGoodsPrice(iIdModel);
                                        }
                                    }, 100);
                                }
                            });
                        }
                        break;
                    case 1:
                        final ColorSkusModel colorSkusModel = (ColorSkusModel) groupItem.getData();

                        // The +/- buttons add or subtract one piece on every SKU of the color at
                        // once; for example, sizes S and M at 2 each become 3 and 3. Only this row
                        // is redrawn and nothing is removed on this path. Rows that drop to zero
                        // are pruned later by notifyQtyChange.
                        if (view.getId() == R.id.btn_minus || view.getId() == R.id.btn_add) {
                            if (view.getId() == R.id.btn_minus) {
                                handleQty(colorSkusModel, -1);
                                //音效
                                ((BaseActivity) getActivity()).playMul();
                            } else if (view.getId() == R.id.btn_add) {
                                handleQty(colorSkusModel, 1);
                                //音效
                                ((BaseActivity) getActivity()).playAdd();
                            }
                            mAdapter.notifyItemChanged(position);
                            calculateQtyAndAmount();
                        } else if (view.getId() == R.id.recyclerView_item) {
                            showSkusPopu(position);
                            mAdapter.notifyItemChanged(position);
                            calculateQtyAndAmount();
                        } else if (view.getId() == R.id.layout_content_color) {
                            DialogWinow.showInput(getActivity(), null, colorSkusModel.billType == BillType.SALE ? DialogWinow.INPUT_TYPE.NUMBER_SINGLE
                                    : DialogWinow.INPUT_TYPE.NUMBER, "数量", colorSkusModel.color, new DialogWinow.OnInputCommitListener() {
                                @Override
                                public void onInputCommit(String content) {
                                    if (!StringUtil.isEmpty(content)) {
                                        if (colorSkusModel.billType == BillType.RETURN && !content.equals("0") && !content.contains("-")) {
                                            content = "-" + content;
                                        }
                                        for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                                            colorSkusModel.skus.get(i).checked_qty = StringUtil.toInt(content);
                                        }

                                        // A quantity of 0 removes the color. If removeColorSku
                                        // returns true, the whole list is rebuilt from goodsArray;
                                        // if it returns false, only this row is dropped from the
                                        // adapter.
                                        if (StringUtil.toInt(content) == 0) {
                                            boolean goodModel = BillingDataManager.getInstance().removeColorSku(colorSkusModel);
                                            if (goodModel) {
                                                notifyData();
                                            } else {
                                                mAdapter.remove(position);
                                            }
                                        } else {
                                            mAdapter.notifyItemChanged(position);
                                        }
                                        // Redraws the header of whichever row now sits at this
                                        // position, after any removal, if that row has one. The
                                        // bounds check covers the case where the removed row was
                                        // the last one.
                                        if (mAdapter.getData() != null && !mAdapter.getData().isEmpty()
                                                && position < mAdapter.getData().size()) {
                                            GroupItem parentItem = (GroupItem) ((GroupItem) mAdapter.getData().get(position)).getO2();
                                            if (parentItem != null) {
                                                mAdapter.notifyItemChanged(mAdapter.getData().indexOf(parentItem));
                                            }
                                        }
                                        calculateQtyAndAmount();
                                    }
                                }
                            });
                        } else if (view.getId() == R.id.btn_del) {
                            // Closes any swipe menu left open before the row is removed.
                            final SwipeMenuLayout swipeLayoutView = SwipeMenuLayout.getViewCache();
                            if (swipeLayoutView != null) {
                                swipeLayoutView.quickClose();
                            }
                            // Follows the same removal rule as a zero quantity. In the row-only
                            // case the former header is found through this row's O2 and redrawn.
                            boolean goodModel = BillingDataManager.getInstance().removeColorSku(colorSkusModel);
                            if (goodModel) {
                                notifyData();
                            } else {
                                mAdapter.remove(position);
                                GroupItem parentItem = (GroupItem) groupItem.getO2();
                                if (parentItem != null) {
                                    mAdapter.notifyItemChanged(mAdapter.getData().indexOf(parentItem));
                                }
                            }
                            calculateQtyAndAmount();
                            // Hides the allocation button once no sale quantity is left.
                            if (BillingDataManager.getInstance().saleQty == 0) {
                                peihuoBtn.setVisibility(View.GONE);
                            }
                        } else if (view.getId() == R.id.btn_price) {
                            // Per-color price edit. It is also supplier-only, behind the password
                            // check, and delayed by 100 ms.
                            if (MainActivity.type == Type.SUPPLIER) {
                                PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) getActivity(), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                                    @Override
                                    public void onCheckPwdSuccess() {
                                        drpText.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showFixColorPrice(colorSkusModel);
                                            }
                                        }, 100);
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        });
        // A touch-up on a color row's child opens the SKU popup and consumes the event. Any other
        // action returns false and is not consumed.
        mAdapter.setChildOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Precondition: the adapter has stored the row position as an Integer tag on
                    // this child. A missing tag fails the unboxing.
                    int position = (int) v.getTag();
                    showSkusPopu(position);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sets one price on every SKU of every color of the goods: the cost price for a purchase-in
     * order, the sale price otherwise. The typed string is stored as is, so 19.9 becomes "19.9" on
     * each SKU. An empty entry changes nothing. The whole list is redrawn because the header and
     * all of its color rows are affected.
     */
    private void showFixGoodsPrice(final GoodsColorSortModel iIdModel) {
        DialogWinow.showInput(getActivity(), null, DialogWinow.INPUT_TYPE.FLOAT, "售价", "请输入" + iIdModel.i_id + "售价", new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                if (!StringUtil.isEmpty(content)) {
                    for (ColorSkusModel smc : iIdModel.colorSortModels) {
                        for (SkuCheckModel skuCheckModel : smc.skus) {
                            if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                                skuCheckModel.cost_price = content;
                            } else {
                                skuCheckModel.sale_price = content;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    calculateQtyAndAmount();
                }
            }
        });
    }

    /**
     * Applies the same rule as showFixGoodsPrice, but only to the SKUs of one color.
     */
    private void showFixColorPrice(final ColorSkusModel colorSkusModel) {
        DialogWinow.showInput(getActivity(), null, DialogWinow.INPUT_TYPE.FLOAT, "价格", "请输入" + colorSkusModel.color + "价格", new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                if (!StringUtil.isEmpty(content)) {
                    ArrayList<SkuCheckModel> skuCheckModels = colorSkusModel.skus;
                    for (SkuCheckModel skuCheckModel : skuCheckModels) {
                        if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                            skuCheckModel.cost_price = content;
                        } else {
                            skuCheckModel.sale_price = content;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    calculateQtyAndAmount();
                }
            }
        });
    }

    /**
     * Adds qty (+1 or -1) to checked_qty of each SKU in the color, with no lower or upper bound.
     * The caller redraws the row and recomputes the totals.
     */
    private void handleQty(ColorSkusModel colorSkusModel, int qty) {
        ArrayList<SkuCheckModel> skuModels = colorSkusModel.skus;
        for (int j = 0; j < skuModels.size(); j++) {
            SkuCheckModel skuModel = skuModels.get(j);
            skuModel.checked_qty += qty;
        }
    }

    /**
     * Removes every color row whose SKUs all have checked_qty 0; a color with an empty SKU list
     * also counts as all zero. If removeColorSku returned true for any of them, the list is
     * rebuilt from goodsArray. Otherwise the collected rows are removed from the adapter's list in
     * one pass and redrawn. Totals are recomputed in both cases.
     */
    private void notifyQtyChange() {
        List<GroupItem> data = mAdapter.getData();
        ArrayList<GroupItem> cacheList = new ArrayList<>();
        boolean removeGoods = false;
        for (GroupItem groupItem : data) {
            if (groupItem.getItemType() == 1) {
                ColorSkusModel colorSkusModel = (ColorSkusModel) groupItem.getData();
                boolean isAllRemove = true;
                for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                    if (skuCheckModel.checked_qty != 0) {
                        isAllRemove = false;
                        break;
                    }
                }
                if (isAllRemove) {
                    // Rows are collected in cacheList and removed after the loop, because removing
                    // from data while iterating over it would throw
                    // ConcurrentModificationException.
                    cacheList.add(groupItem);
                    boolean goodModel = BillingDataManager.getInstance().removeColorSku(colorSkusModel);
                    if (goodModel) {
                        removeGoods = true;
                    }
                }
            }
        }
        if (removeGoods) {
            notifyData();
        } else {
            // data is the adapter's own list, so removing from it and calling notifyDataSetChanged
            // updates the view directly.
            data.removeAll(cacheList);
            mAdapter.notifyDataSetChanged();
        }
        calculateQtyAndAmount();
    }

    /**
     * Opens the shared SKU popup on one color row. The popup receives only the color rows, plus
     * the index of the tapped row among them. For example, rows [G0, C1, C2, G1, C3] tapped at
     * position 4 give [C1, C2, C3] and index 2. The sale/return kind is taken from the tapped row
     * alone. Precondition: position must point at a type 1 row, because its data is cast to
     * ColorSkusModel.
     */
    private void showSkusPopu(int position) {
        if (skusPopu == null) {
            skusPopu = new SkusPopu(getActivity());
            skusPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    notifyQtyChange();
                }
            });
        }
        List<GroupItem> data = mAdapter.getData();
        GroupItem groupItem = data.get(position);
        ColorSkusModel colorSkusModel = (ColorSkusModel) groupItem.getData();
        skusPopu.setSkuType(colorSkusModel.billType == BillType.SALE ? BillingDataManager.GoodsSkuType.ALL_SALE
                : BillingDataManager.GoodsSkuType.ALL_RETURN);
        //子item list
        List<GroupItem> list = new ArrayList<>();
        for (GroupItem item : data) {
            if (item.getItemType() == 1) {
                list.add(item);
            }
        }
        skusPopu.setAllData(list, list.indexOf(data.get(position)));
        skusPopu.setCheckQty(true);
        skusPopu.show(Gravity.CENTER);
    }

    /**
     * Has BillingDataManager recompute saleQty, returnQty and totalAmount, then displays them. The
     * piece total is the plain sum of the two, so 5 and 2 show 7件. For a purchase-in order the
     * amount is masked as *** unless showCostPrice is set. The binding tip appears only while
     * hasJustBinded is set; it names copyOrderId when present and order_id otherwise.
     */
    private void calculateQtyAndAmount() {
        BillingDataManager.getInstance().calculateQtyAndAmount();
        saleQtyText.setText("" + BillingDataManager.getInstance().saleQty);
        returnQtyText.setText("" + BillingDataManager.getInstance().returnQty);
        totalQtyText.setText((BillingDataManager.getInstance().saleQty
                + BillingDataManager.getInstance().returnQty) + "件");
        if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER
                && !BillingDataManager.getInstance().showCostPrice) {
            totalAmountText.setText("***");
        } else {
            totalAmountText.setText(CurrencyUtil
                    .getCurrencyFormat(BillingDataManager.getInstance().totalAmount));
        }
        tipLayout.setVisibility(BillingDataManager.getInstance().hasJustBinded ? View.VISIBLE : View.GONE);
        if (BillingDataManager.getInstance().hasJustBinded) {
            String order_id;
            if (!StringUtil.isEmpty(BillingDataManager.getInstance().copyOrderId)) {
                order_id = BillingDataManager.getInstance().copyOrderId;
            } else {
                order_id = BillingDataManager.getInstance().order_id;
            }
            tipText.setText("如绑定错误，请找到对应单据重新绑定！(" + order_id + ")");
        }
    }

    /**
     * Recomputes the totals, rebuilds every row from goodsArray and replaces the adapter data, so
     * any row state not held in the models is lost. With isOppositeSort true, goodsArray [A, B]
     * gives the rows B, B's colors, A, A's colors. With it false, A comes first.
     */
    private void notifyData() {
        calculateQtyAndAmount();
        ArrayList<GoodsColorSortModel> goodsArray = BillingDataManager.getInstance().goodsArray;
        List<GroupItem> list = new ArrayList<>();
        if (!isOppositeSort) {
            for (int i = 0; i < goodsArray.size(); i++) {
                GoodsColorSortModel model = goodsArray.get(i);
                addModelToList(model, list);
            }
        } else {
            for (int i = goodsArray.size() - 1; i >= 0; i--) {
                GoodsColorSortModel model = goodsArray.get(i);
                addModelToList(model, list);
            }
        }
        mAdapter.setNewData(list);
    }

    /**
     * Appends one header row (type 0) and then one row per color (type 1). Each color row keeps
     * the header in O2 so that edits can redraw it.
     */
    private void addModelToList(GoodsColorSortModel goodModel, List<GroupItem> list) {
        GroupItem groupItem = new GroupItem();
        groupItem.setType(0);
        groupItem.setData(goodModel);
        list.add(groupItem);
        ArrayList<ColorSkusModel> colorSkus = goodModel.colorSortModels;
        for (ColorSkusModel childModel : colorSkus) {
            GroupItem childItem = new GroupItem();
            childItem.setO2(groupItem);
            childItem.setType(1);
            childItem.setData(childModel);
            list.add(childItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        switchRole();
        notifyData();
        getHangList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() != null) {
            switchRole();
            notifyData();
            // Only the first SKU is inspected. An empty stock_qty or cost_price on it marks the
            // cart as loaded without stock and cost data.
            if (BillingDataManager.getInstance().allSkuArray != null && BillingDataManager.getInstance().allSkuArray.size() > 0
                    && BillingDataManager.getInstance().hasOrder()
                    && (StringUtil.isEmpty(BillingDataManager.getInstance().allSkuArray.get(0).stock_qty) ||
                    StringUtil.isEmpty(BillingDataManager.getInstance().allSkuArray.get(0).cost_price))
                    ) {
                checkQty = true;
                switchSkusDrpPrice();
            } else {
                checkQty = false;
            }
            // The chooser's OK result reloads prices and, while this flag is still set, submits
            // the order. A cancelled chooser clears the flag in onActivityResult.
            if (BillingDataManager.getInstance().fromScanRightOrder) {
                Intent intent = new Intent(getActivity(), ChooseDrpActivity.class);
                startActivityForResult(intent, REQUEST_CHOOSE_DRP);
            }
            getHangList();
        }
    }

    /**
     * Resets the buttons to their defaults, then shows or hides parts of the screen by role, order
     * type and the permission keys checked through mSp.isShow. For a supplier, ll_main is shown
     * only when both the general billing key and the key of the current order type allow it;
     * otherwise ll_noinfo is shown. The party field shows the distributor for a sale order, the
     * supplier for a purchase-in order, and is blank otherwise.
     */
    private void switchRole() {
        menuBtn.setVisibility(View.GONE);
        commitBtn.setText("确认开单");
        resetText.setVisibility(View.VISIBLE);
        switch (MainActivity.type) {
            case SUPPLIER:
                if (!((MainBaseActivity) getActivity()).mSp.isShow("@开单")) {
                    findViewById(R.id.rl_top).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.rl_top).setVisibility(View.VISIBLE);
                }
                drpText.setHint("点击选择采购商");
                orderTypeLayout.setVisibility(View.VISIBLE);
                if (BillingDataManager.getInstance().getDrpModel() != null
                        && BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
                    drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                } else if (BillingDataManager.getInstance().supplierModel != null
                        && BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                    drpText.setText(BillingDataManager.getInstance().supplierModel.name);
                } else {
                    drpText.setText("");
                }
                if (BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
                    // The allocation button needs a sale order with no order_id and a sale
                    // quantity above 0. The check below hides it again when the quantity is 0.
                    peihuoBtn.setVisibility(StringUtil.isEmpty(BillingDataManager.getInstance().order_id) ? View.VISIBLE
                            : View.GONE);
                    menuBtn.setVisibility(View.VISIBLE);
                    resetText.setVisibility(View.GONE);
                    orderTypeText.setText("销售单");
                    if (BillingDataManager.getInstance().saleQty == 0) {
                        peihuoBtn.setVisibility(View.GONE);
                    }
                    // For an order in the PEIHUO_COMPLETE state, the pay button finishes the
                    // allocation instead; onClick routes it to doPeihuo.
                    if (BillingDataManager.getInstance().saleOrderTypeEnum == SaleOrderTypeEnum.PEIHUO_COMPLETE) {
                        commitBtn.setText("完成配货");
                    }
                    if (((MainBaseActivity) getActivity()).mSp.isShow("@开单-销售单")&&((MainBaseActivity) getActivity()).mSp.isShow("@开单")) {
                        findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_main).setVisibility(View.GONE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                    }

                } else if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                    orderTypeText.setText("进货单");
                    peihuoBtn.setVisibility(View.GONE);
                    if (((MainBaseActivity) getActivity()).mSp.isShow("@开单-进货单")&&((MainBaseActivity) getActivity()).mSp.isShow("@开单")) {
                        findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_main).setVisibility(View.GONE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                    }
                }
                break;
            // A buyer always picks a supplier and has no order type switch. The main area and the
            // top bar appear only with the buyer billing key.
            case BUYER:
                drpText.setHint("点击选择供应商");
                menuBtn.setVisibility(View.VISIBLE);
                resetText.setVisibility(View.GONE);
                peihuoBtn.setVisibility(View.GONE);
                orderTypeLayout.setVisibility(View.GONE);
                if (BillingDataManager.getInstance().supplierModel != null) {
                    drpText.setText(BillingDataManager.getInstance().supplierModel.name);
                } else {
                    drpText.setText("");
                }
                if (((MainBaseActivity) getActivity()).mSp.isShow("@采购商-开单")) {
                    findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                    findViewById(R.id.rl_top).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_main).setVisibility(View.GONE);
                    findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_top).setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Opens the generic search list as a supplier picker for buyers. The choice comes back as
     * REQUEST_CHOOSE_SUPPLIER_BUYER, with a JSON value that holds text and value.
     */
    private void chooseSupplier() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), JstSearchListNewActivity.class);
        intent.putExtra("from", "stallssync");
        intent.putExtra("title", "选择供应商");
        startActivityForResult(intent, REQUEST_CHOOSE_SUPPLIER_BUYER);
        getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_drp:
                // A supplier picks the counterparty according to the order type, each case behind
                // its permission key. For a sale order it is a distributor, refused while an order
                // is loaded until that order is finished or reset. For a purchase-in order it is a
                // supplier. Other order types do nothing here.
                if (MainActivity.type == Type.SUPPLIER) {
                    if (BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
                        //销售单
                        if (((MainBaseActivity) getActivity()).mSp.isShow("@开单-销售单")) {
                            if (!BillingDataManager.getInstance().hasOrder()) {
                                Intent intent = new Intent(getActivity(), ChooseDrpActivity.class);
                                startActivityForResult(intent, REQUEST_CHOOSE_DRP);
                            } else {
                                showToast("请先完成该订单或重置");
                            }
                        }
                    } else if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                        //进货单
                        if (((MainBaseActivity) getActivity()).mSp.isShow("@开单-进货单")) {
                            Intent intent = new Intent(getActivity(), ChooseSupplierActivity.class);
                            startActivityForResult(intent, REQUEST_CHOOSE_SUPPLIER);
                        }
                    }
                } else {
                    //采购商下，点击选择供应商
                    chooseSupplier();
                }
                break;
            case R.id.btn_menu:
                // The menu is gated by the sale-order key for both roles. Suppliers get the full
                // list, including history and remark; buyers get the shorter one. A long press on
                // print prints the tag list instead of the cart.
                if (((MainBaseActivity) getActivity()).mSp.isShow("@开单-销售单")) {
                    String[] itemArray1 = new String[]{"挂起当前", "加载挂起", "历史拿货", "打印", "重置", "添加备注", "排序"};
                    String[] itemArray2 = new String[]{"挂起当前", "加载挂起", "打印", "重置", "排序"};
                    menuWindow = new RightSelectWindow(getActivity(), null, new RightSelectWindow.OnItemClickListener() {
                        @Override
                        public void onItemClick(String title) {
                            switch (title) {
                                case "挂起当前":
                                    hangCheckout();
                                    break;
                                case "加载挂起":
                                    getHangCheckout();
                                    break;
                                case "历史拿货":
                                    // Precondition: a distributor model must be set, because only
                                    // its value is tested for null.
                                    if (BillingDataManager.getInstance().getDrpModel().value != null) {
                                        Intent intent = new Intent(getActivity(), DrpOrderListActivity.class);
                                        intent.putExtra("drpId", BillingDataManager.getInstance().getDrpModel().value);
                                        startActivity(intent);
                                    } else {
                                        showToast("请选择采购商");
                                    }
                                    break;
                                case "重置":
                                    doRest();
                                    break;
                                case "打印":
                                    print();
                                    break;
                                case "添加备注":
                                    showAddRemarkPopu();
                                    break;
                                case "排序":
                                    // Flips the order and rebuilds the rows. The arrow on the sort
                                    // item is chosen from this flag each time the menu is built.
                                    isOppositeSort = !isOppositeSort;
                                    notifyData();
                                    break;
                                case "查看价格日志":
                                    if (!StringUtil.isEmpty(msgStr)) {
                                        Intent intent = new Intent(getActivity(), TestActivity.class);
                                        intent.putExtra("msgStr", msgStr);
                                        intent.putExtra("requestStr", requestStr);
                                        startActivity(intent);
                                    }
                                    break;
                            }
                        }
                    }, new RightSelectWindow.OnItemLongClickListener() {
                        @Override
                        public void onItemClick(String title) {
                            switch (title) {
                                case "打印":
                                    new PrintHelper((BaseActivity) getActivity(), PrintTypeEnum.TAGS).getPrintListPrint(null);
                                    break;
                            }
                        }
                    }, MainActivity.type == Type.SUPPLIER ? itemArray1 : itemArray2);
                    // The load-hang item shows the badge's current count after its label, with the
                    // count colored red.
                    loadHangText = menuWindow.getItemText("加载挂起");
                    loadHangText.setText("加载挂起");
                    loadHangText.setText("加载挂起 " + mBadgeView.getText().toString());
                    StringUtil.setSignedTxtSpan(loadHangText, 0, Color.parseColor("#ff0000"), 0, mBadgeView.getText().toString());
                    TextView sortText = menuWindow.getItemText("排序");
                    Drawable drawable = getResources().getDrawable(isOppositeSort ? R.drawable.arrow_up_red : R.drawable.arrow_down_red);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, 28, 38);
                    sortText.setCompoundDrawables(null, null, drawable, null);
                    menuWindow.show(menuBtn, 0, 0);
                }
                break;
            case R.id.btn_pay:
                // Supplier sale orders go to doPeihuo in the PEIHUO_COMPLETE state and to doCommit
                // otherwise. Supplier purchase-in orders go to doPurchase, and buyers go to
                // posCheckout. Other order types do nothing.
                switch (MainActivity.type) {
                    case SUPPLIER:
                        switch (BillingDataManager.orderTypeEnum) {
                            case SALE_ORDER:
                                if (BillingDataManager.getInstance().saleOrderTypeEnum == SaleOrderTypeEnum.PEIHUO_COMPLETE) {
                                    //配货完成
                                    doPeihuo();
                                } else {
                                    doCommit();
                                }
                                break;
                            case PURCHASE_IN_ORDER:
                                ArrayList<SkuCheckModel> pay_skus = BillingDataManager.getInstance().getSelectedSkus();
                                if (pay_skus == null || pay_skus.size() <= 0) {
                                    showToast("请选择商品");
                                    return;
                                }
                                // The selected SKUs are copied through JSON into new SkuItemModel
                                // objects, which doPurchase reads with string quantities and a
                                // string delete flag. The cart's own objects are not touched.
                                doPurchase((ArrayList<SkuItemModel>) JSON.parseArray(JSON.toJSONString(pay_skus), SkuItemModel.class));
                                break;
                        }
                        break;
                    case BUYER:
                        posCheckout();
                        break;
                }
                break;
            case R.id.layout_order_type:
                if (MainActivity.type == Type.SUPPLIER) {
                    // Switching the order type is refused while a sale order is loaded.
                    if (BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER && BillingDataManager.getInstance().hasOrder()) {
                        showToast("请先完成该订单或重置");
                        return;
                    }
                }
                showSwitchOrderTypePopu();
                break;
            case R.id.btn_peihuo:
                //配货
                doPeihuo();
                break;
            case R.id.btn_reset:
                //重置
                doRest();
                break;
            default:
                break;
        }
    }

    /**
     * Lets a supplier pick 销售单 (sale) or 进货单 (purchase-in). Picking purchase-in does not change
     * the type here: it opens the supplier chooser, and the type becomes PURCHASE_IN_ORDER only
     * when a supplier comes back OK. Picking sale sets the type at once and calls switchOrderType,
     * which reloads the distributor prices.
     */
    private void showSwitchOrderTypePopu() {

        RightSelectWindow menuWindow = new RightSelectWindow(getActivity(), null, false, new RightSelectWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                if (title.equals("进货单")) {
                    if (((MainBaseActivity) getActivity()).mSp.isShow("@开单-进货单")&&((MainBaseActivity) getActivity()).mSp.isShow("@开单")) {
                        findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_main).setVisibility(View.GONE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                    }
                    Intent intent = new Intent(getActivity(), ChooseSupplierActivity.class);
                    startActivityForResult(intent, REQUEST_CHOOSE_SUPPLIER);
                } else {
                    if (((MainBaseActivity) getActivity()).mSp.isShow("@开单-销售单")&&((MainBaseActivity) getActivity()).mSp.isShow("@开单")) {
                        findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_main).setVisibility(View.GONE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                    }
                    // Leaving a purchase-in order flags both search lists to be cleared.
                    if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                        BillingDataManager.getInstance().clearSearchData = true;
                        BillingDataManager.getInstance().clearScanSearchData = true;
                    }
                    BillingDataManager.orderTypeEnum = title.equals("销售单") ? OrderTypeEnum.SALE_ORDER
                            : OrderTypeEnum.PURCHASE_IN_ORDER;
                    switchOrderType();
                    mBadgeView.setVisibility(View.VISIBLE);
                }
            }
        }, null, "销售单", "进货单");
        menuWindow.show(orderTypeLayout, 10, 0);
    }

    /**
     * Edits the remark held in BillingDataManager, prefilled with the current one. The remark is
     * sent with the next pay request or hang entry.
     */
    private void showAddRemarkPopu() {
        DialogWinow.showInputText(getActivity(), "添加备注", BillingDataManager.getInstance().remark, new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                BillingDataManager.getInstance().remark = content;
                showToast("添加成功");
            }
        });
    }

    /**
     * Reset is offered only when a supplier or a distributor is set. After confirmation the cart
     * is cleared and the role layout is re-applied. The first listener is the cancel action and
     * does nothing.
     */
    private void doRest() {
        ArrayList<SkuCheckModel> skus = BillingDataManager.getInstance().allSkuArray;
        if (BillingDataManager.getInstance().supplierModel == null
                && BillingDataManager.getInstance().getDrpModel() == null) {
            showToast("无可清空数据");
        } else {
            DialogWinow.showConfirm(getActivity(), "确认清空数据", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    clear();
                    switchRole();
                    showToast("清空成功");
                }
            });
        }
    }

    /**
     * Prints tags for every SKU in the cart with its checked quantity, including SKUs at zero.
     * With no cart, an empty array is sent.
     */
    private void print() {
        ArrayList<SkuCheckModel> allSkuArray = BillingDataManager.getInstance().allSkuArray;
        JSONArray skus = new JSONArray();
        if (allSkuArray != null) {
            for (SkuCheckModel skuItemModel : allSkuArray) {
                JSONObject object = new JSONObject();
                object.put("sku_id", skuItemModel.sku_id);
                object.put("qty", skuItemModel.checked_qty);
                skus.add(object);
            }
        }
        PrintHelper printHelper = new PrintHelper((BaseActivity) getActivity(), PrintTypeEnum.TAGS);
        printHelper.printSkus(skus);
    }

    /**
     * Public entry for switching the order type by title. 进货单 opens the supplier chooser when
     * permitted, and the type changes on the chooser's result; without permission only ll_noinfo
     * is shown. 销售单 selects a sale order and any other title selects a stock-count order
     * (PANDIAN_ORDER); both are applied through switchOrderType.
     */
    public void changeOrderType(String title) {
        if (title.equals("进货单")) {
            if (((MainBaseActivity) getActivity()).mSp.isShow("@开单-进货单")) {
                findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), ChooseSupplierActivity.class);
                startActivityForResult(intent, REQUEST_CHOOSE_SUPPLIER);
            } else {
                findViewById(R.id.ll_main).setVisibility(View.GONE);
                findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
            }
        } else {
            BillingDataManager.orderTypeEnum = title.equals("销售单") ? OrderTypeEnum.SALE_ORDER
                    : OrderTypeEnum.PANDIAN_ORDER;
            switchOrderType();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result matters only for the distributor chooser. There it clears
        // fromScanRightOrder, so setUserVisibleHint does not reopen the chooser.
        if (resultCode != getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_DRP:
                    BillingDataManager.getInstance().fromScanRightOrder = false;
                    break;
                default:
                    break;
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_CHOOSE_SUPPLIER:
                //获取选择的供应商,进
                BillingDataManager.getInstance().supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
                drpText.setText(BillingDataManager.getInstance().supplierModel.name);
                BillingDataManager.orderTypeEnum = OrderTypeEnum.PURCHASE_IN_ORDER;
                BillingDataManager.getInstance().clearSearchData = true;
                BillingDataManager.getInstance().clearScanSearchData = true;
                switchOrderType();
                break;
            case REQUEST_CHOOSE_DRP:
                DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
                // Picking the same distributor again changes nothing, except that a scanned order
                // goes on to its price reload and submit. With an empty cart the new one is set
                // directly; otherwise the prices are reloaded for it first.
                if (BillingDataManager.getInstance().getDrpModel() == null ||
                        (BillingDataManager.getInstance().getDrpModel() != null
                                && !BillingDataManager.getInstance().getDrpModel().value.equals(drpModel.value))) {
                    // With an empty cart the distributor is set directly. Otherwise
                    // switchSkusDrpPriceAndSetDrp sets it only after the new prices load, so a
                    // failed load keeps the old distributor.
                    if (BillingDataManager.getInstance().allSkuArray.size() == 0) {
                        BillingDataManager.getInstance().setDrpModel(drpModel);
                        drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                    } else {
                        switchSkusDrpPriceAndSetDrp(drpModel);
                    }
                } else if (BillingDataManager.getInstance().fromScanRightOrder) {
                    switchSkusDrpPrice();
                }
                break;
            case REQUEST_PAY:
                //支付完成
                refreshPeidanPage();
                if (!StringUtil.isEmpty(BillingDataManager.getInstance().hangKey)) {
                    deleteSaveData(BillingDataManager.getInstance().hangKey);
                }
                clear();
                break;
            case REQUEST_GET_HANG:
                // The cart is cleared before the hang entry is parsed into it. Stock and cost are
                // then reloaded with checkQty set, so the saved sale prices are kept.
                clear();
                String key = data.getStringExtra("key");
                String SAVEDATA = data.getStringExtra("SAVEDATA");
                BillingDataManager.getInstance().parseHangOrder(key, SAVEDATA);
                notifyData();
                checkQty = true;
                switchSkusDrpPrice();
                break;
            case REQUEST_CHOOSE_SUPPLIER_BUYER:
                // A buyer's supplier choice replaces the cart. clear() already clears
                // BillingDataManager, which is cleared once more here; then a new SupplierModel is
                // built from the JSON text and value.
                BillingDataManager.getInstance().clearSearchData = true;
                clear();
                BillingDataManager.getInstance().clear();
                String value = data.getStringExtra("value");
                JSONObject jsonObject = JSON.parseObject(value);
                SupplierModel model = new SupplierModel();
                BillingDataManager.getInstance().supplierModel = model;
                model.name = jsonObject.getString("text");
                model.supplier_id = jsonObject.getString("value");
                drpText.setText(model.name);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads price, cost and stock of every cart SKU for the current distributor through
     * LoadSkus. Nothing is sent when the cart has no SKU ids. Precondition: a distributor must be
     * set, because its value is read unconditionally. After updateDrpPrice and a rebuild, a
     * pending scanned order is submitted by clicking the pay button. The flag is cleared first so
     * this happens once.
     */
    public void switchSkusDrpPrice() {
        String skuIds = BillingDataManager.getInstance().getSkuIds();
        if (!StringUtil.isEmpty(skuIds)) {
            List<Object> param = new ArrayList<>();
            JSONObject object = new JSONObject();
            object.put("drp_co_id", BillingDataManager.getInstance().getDrpModel().value);
            object.put("i_id", "");
            object.put("sku_id", skuIds);
            param.add(object.toJSONString());
            requestStr = object.toJSONString();
            JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "LoadSkus", param, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(Object result, String msg) {
                    msgStr = JSONObject.toJSONString(result);
                    ArrayList<SkuModel> drpSkuModels = (ArrayList<SkuModel>) JSONObject.parseArray(JSONObject.toJSONString(result), SkuModel.class);
                    for (SkuModel skuModel : drpSkuModels) {//调整可售库存
                        // Sellable stock is on-hand quantity minus the order-locked quantity, each
                        // parsed with StringUtil.toInt. For example, qty "10" and order_lock "3"
                        // give "7".
                        skuModel.stock_qty = "" + (StringUtil.toInt(skuModel.qty) - StringUtil.toInt(skuModel.order_lock));
                    }
                    updateDrpPrice(drpSkuModels);
                    notifyData();
                    if (BillingDataManager.getInstance().fromScanRightOrder) {
                        BillingDataManager.getInstance().fromScanRightOrder = false;
                        commitBtn.callOnClick();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    DialogWinow.showError(getActivity(), error_msg);
                }
            });
        }
    }

    /**
     * Performs the same load as switchSkusDrpPrice, but for a distributor that is not yet set. The
     * distributor is stored and shown only in the success callback. On failure the cart keeps the
     * previous distributor and prices. With no SKU ids nothing is sent and the distributor is not
     * set.
     */
    public void switchSkusDrpPriceAndSetDrp(final DrpModel drpModel) {
        String skuIds = BillingDataManager.getInstance().getSkuIds();
        if (!StringUtil.isEmpty(skuIds)) {
            List<Object> param = new ArrayList<>();
            JSONObject object = new JSONObject();
            object.put("drp_co_id", drpModel.value);
            object.put("i_id", "");
            object.put("sku_id", skuIds);
            param.add(object.toJSONString());
            requestStr = object.toJSONString();
            JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "LoadSkus", param, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(Object result, String msg) {
                    BillingDataManager.getInstance().setDrpModel(drpModel);
                    drpText.setText(BillingDataManager.getInstance().getDrpModel().text);

                    msgStr = JSONObject.toJSONString(result);
                    ArrayList<SkuModel> drpSkuModels = (ArrayList<SkuModel>) JSONObject.parseArray(JSONObject.toJSONString(result), SkuModel.class);
                    for (SkuModel skuModel : drpSkuModels) {//调整可售库存
                        skuModel.stock_qty = "" + (StringUtil.toInt(skuModel.qty) - StringUtil.toInt(skuModel.order_lock));
                    }
                    updateDrpPrice(drpSkuModels);
                    notifyData();
                    if (BillingDataManager.getInstance().fromScanRightOrder) {
                        BillingDataManager.getInstance().fromScanRightOrder = false;
                        commitBtn.callOnClick();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    DialogWinow.showError(getActivity(), error_msg);
                }
            });
        }
    }

    /**
     * Merges a LoadSkus response into the cart by sku_id; every matched SKU takes stock_qty and
     * base_price from the response. With checkQty false, the sale price becomes drp_price when
     * present and the list sale_price otherwise, and tempPrice records it so later edits can be
     * detected. With checkQty true, sale prices stay, and a non-empty cost_price is copied. Cart
     * SKUs missing from the response are collected in temp.
     */
    private void updateDrpPrice(ArrayList<SkuModel> drpSkuModels) {
        ArrayList<SkuModel> temp = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : BillingDataManager.getInstance().allSkuArray) {
            boolean hasFound = false;
            for (SkuModel skuModel : drpSkuModels) {
                if (skuCheckModel.sku_id.equals(skuModel.sku_id)) {
                    if (!checkQty) {
                        if (!StringUtil.isEmpty(skuModel.drp_price)) {
                            skuCheckModel.sale_price = skuModel.drp_price;
                        } else {
                            skuCheckModel.sale_price = skuModel.sale_price;
                        }
                        skuCheckModel.tempPrice = skuCheckModel.sale_price;
                    }
                    if (!StringUtil.isEmpty(skuModel.cost_price) && checkQty) {
                        skuCheckModel.cost_price = skuModel.cost_price;
                    }
                    skuCheckModel.stock_qty = skuModel.stock_qty;
                    skuCheckModel.base_price = skuModel.sale_price;
                    hasFound = true;
                }
            }
            if (!hasFound) {
                temp.add(skuCheckModel);
            }
        }
        // With checkQty false, SKUs missing from the response are treated as not sellable to this
        // distributor. Each gets checked_qty 0, notifyQtyChange drops the emptied rows, and a tip
        // lists them. For example, missing A:红 and B:蓝 give "A:红 、B:蓝 对该分销商禁卖，已剔除": substring cuts
        // only the last 、 and leaves the space before it.
        if (temp.size() > 0 && !checkQty) {
            String tempStr = "";
            for (SkuModel skuModel : temp) {
                tempStr += (skuModel.i_id + ":" + skuModel.properties_value + " 、");
            }
            tempStr = tempStr.substring(0, tempStr.length() - 1) + "对该分销商禁卖，已剔除";
            // Each pass takes the first pending SKU, zeroes every cart SKU with the same id
            // (ignoring case) and drops that SKU from temp. Every temp entry came from the cart,
            // so it always finds itself and the loop ends.
            while (temp.size() > 0) {
                SkuModel forbid_sale_model = temp.get(0);
                for (SkuCheckModel skuCheckModel : BillingDataManager.getInstance().allSkuArray) {
                    if (skuCheckModel.sku_id.equalsIgnoreCase(forbid_sale_model.sku_id)) {
                        skuCheckModel.checked_qty = 0;
                        temp.remove(forbid_sale_model);
                    }
                }
            }
            notifyQtyChange();
            DialogWinow.showTip(getActivity(), tempStr);
        }
        // checkQty is one-shot and is reset after any merge.
        if (checkQty) {
            checkQty = false;
        }
    }

    /**
     * Empties the cart and the screen. It resets the log and checkQty, flags both search lists for
     * clearing, clears BillingDataManager, recomputes the totals and empties the adapter. For a
     * supplier the order type returns to sale, and the field shows any distributor
     * BillingDataManager still holds after its own clear.
     */
    private void clear() {
        msgStr = "";
        checkQty = false;
        BillingDataManager.getInstance().clearSearchData = true;
        BillingDataManager.getInstance().clearScanSearchData = true;
        BillingDataManager.getInstance().clear();
        drpText.setText("");
        calculateQtyAndAmount();
        if (MainActivity.type == Type.SUPPLIER) {
            if (BillingDataManager.getInstance().getDrpModel() != null)
                drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
            orderTypeText.setText("销售单");
            BillingDataManager.orderTypeEnum = OrderTypeEnum.SALE_ORDER;
        }
        mAdapter.setNewData(null);
        mBadgeView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the labels and visibility for the order type. A sale order shows the chosen
     * distributor, or sankedrpModel when none is chosen, and reloads the distributor prices. A
     * stock-count order hides the party field and shows reset. The allocation button is shown for
     * sale orders alone.
     */
    private void switchOrderType() {
        menuBtn.setVisibility(View.GONE);
        switch (BillingDataManager.orderTypeEnum) {
            case SALE_ORDER:
                orderTypeText.setText("销售单");
                drpText.setVisibility(View.VISIBLE);
                resetText.setVisibility(View.GONE);
                if (BillingDataManager.getInstance().getDrpModel() != null) {
                    drpText.setText(BillingDataManager.getInstance().getDrpModel().text);
                } else if (BillingDataManager.getInstance().sankedrpModel != null) {
                    drpText.setText(BillingDataManager.getInstance().sankedrpModel.text);
                }
                menuBtn.setVisibility(View.VISIBLE);
                switchSkusDrpPrice();
                break;
            case PURCHASE_IN_ORDER:
                drpText.setVisibility(View.VISIBLE);
                resetText.setVisibility(View.GONE);
                orderTypeText.setText("进货单");
                break;
            case PANDIAN_ORDER:
                orderTypeText.setText("盘点单");
                drpText.setVisibility(View.GONE);
                resetText.setVisibility(View.VISIBLE);
                break;
        }
        findViewById(R.id.btn_peihuo).setVisibility(BillingDataManager.orderTypeEnum ==
                OrderTypeEnum.SALE_ORDER ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the sale request from the selected SKUs and the shared order fields. It returns null
     * with a toast when nothing is selected or no distributor is set. The items are a JSON copy of
     * the selected SKUs, so setting drp_price below changes the request but not the cart. Payment
     * defaults to cash (现金支付) for the full total, and totalQty is saleQty plus returnQty as a
     * string.
     */
    private PayRequestModel getPayRequestModel() {
        PayRequestModel payRequestModel = null;
        // Reset first so that a list from an earlier call cannot trigger a confirm.
        lessPriceIIds = "";
        //筛选出已选的商品
        ArrayList<SkuCheckModel> pay_skus = BillingDataManager.getInstance().getSelectedSkus();
        if (pay_skus == null || pay_skus.isEmpty()) {
            ((BaseActivity) getActivity()).showToast("请选择商品");
        } else {
            if (BillingDataManager.getInstance().getDrpModel() == null) {
                ((BaseActivity) getActivity()).showToast("请选择采购商");
                return payRequestModel;
            }
            payRequestModel = new PayRequestModel();
            payRequestModel.drp_co_id = BillingDataManager.getInstance().getDrpModel().value;
            payRequestModel.drp_co_name = BillingDataManager.getInstance().getDrpModel().text;
            payRequestModel.purchaseids = BillingDataManager.getInstance().purchaseids;
            payRequestModel.ioid = BillingDataManager.getInstance().ioid;
            payRequestModel.order_id = BillingDataManager.getInstance().order_id;
            payRequestModel.as_id = BillingDataManager.getInstance().as_id;
            payRequestModel.so_id = BillingDataManager.getInstance().so_id;
            payRequestModel.remark = BillingDataManager.getInstance().remark;
            List<DrpSkusModel.SkusBean> cacheSkus = JSON.parseArray(JSON.toJSONString(pay_skus), DrpSkusModel.SkusBean.class);
            hasFixPrice = false;
            if (MainActivity.type == Type.SUPPLIER
                    && BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
                for (DrpSkusModel.SkusBean skusBean : cacheSkus) {
                    // A SKU is listed when its cost is set, nonzero and above its sale price. For
                    // example, cost 50 and sale 45 add "I1(红)、"; the final 、 is cut after the
                    // loop.
                    if (!StringUtil.isEmpty(skusBean.cost_price) && StringUtil.toFloat(skusBean.cost_price) != 0
                            && StringUtil.toFloat(skusBean.cost_price) > StringUtil.toFloat(skusBean.sale_price)) {
                        lessPriceIIds += skusBean.i_id + "(" + skusBean.properties_value + ")、";
                    }
                    // A sale price that differs from tempPrice, the price last loaded by
                    // updateDrpPrice, counts as a manual change unless the distributor is
                    // sankedrpModel. The request then carries tempPrice as drp_price and
                    // hasFixPrice is set. sankedrpModel must be loaded here, because its value is
                    // read.
                    if (StringUtil.toFloat(skusBean.sale_price) != StringUtil.toFloat(skusBean.tempPrice)
                            && !BillingDataManager.getInstance().getDrpModel().value.equals(BillingDataManager.getInstance().sankedrpModel.value)) {
                        skusBean.drp_price = skusBean.tempPrice;
                        hasFixPrice = true;
                    }
                }
                if (lessPriceIIds.endsWith("、")) {
                    lessPriceIIds = lessPriceIIds.substring(0, lessPriceIIds.length() - 1);
                }
            }
            payRequestModel.iteminfo = cacheSkus;
            payRequestModel.payinfo = new PayRequestModel.PayInfo();
            payRequestModel.payinfo.amount = BillingDataManager.getInstance().totalAmount;
            payRequestModel.payinfo.pay_amount = BillingDataManager.getInstance().totalAmount;
            payRequestModel.payinfo.payment = "现金支付";
            payRequestModel.totalQty = "" + (BillingDataManager.getInstance().saleQty
                    + BillingDataManager.getInstance().returnQty);

        }

        return payRequestModel;
    }

    /**
     * Sends a sale to the payment screen (PaySsyncActivity with REQUEST_PAY), first asking for
     * confirmation when a sale price is below cost. lessPriceIIds is only filled once a request
     * has been built, so the confirm cannot appear for a null request.
     */
    private void doCommit() {
        final PayRequestModel payRequestModel = getPayRequestModel();
        if (!StringUtil.isEmpty(lessPriceIIds)) {
            DialogWinow.showConfirm(getActivity(), lessPriceIIds + "销售价低于成本价，确认继续操作？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payRequestModel != null) {
                        Intent intent = new Intent(getActivity(), PaySsyncActivity.class);
                        intent.putExtra("billType", BillType.SALE);
                        intent.putExtra("requestModel", payRequestModel);
                        startActivityForResult(intent, REQUEST_PAY);
                    }
                }
            });
        } else if (payRequestModel != null) {
            Intent intent = new Intent(getActivity(), PaySsyncActivity.class);
            intent.putExtra("billType", BillType.SALE);
            intent.putExtra("requestModel", payRequestModel);
            startActivityForResult(intent, REQUEST_PAY);
        }
    }

    /**
     * Submits a sale as a pre-allocation through CreateSupplierOrder. PFKD sends credit (赊账) with
     * type WaitConfirm and sentpurchase set. PEIHUO_COMPLETE sends credit with type confirm. Other
     * states leave the payment as cash and the type unset here. Below-cost prices are confirmed
     * first; an edited price then leads to the price-rule question before the request is sent.
     */
    public void doPeihuo() {
        final PayRequestModel payRequestModel = getPayRequestModel();
        if (payRequestModel != null) {
            if (BillingDataManager.getInstance().saleOrderTypeEnum == SaleOrderTypeEnum.PFKD) {
                payRequestModel.payinfo.payment = "赊账";
                payRequestModel.sentpurchase = true;
                payRequestModel.type = "WaitConfirm";
            } else if (BillingDataManager.getInstance().saleOrderTypeEnum == SaleOrderTypeEnum.PEIHUO_COMPLETE) {
                payRequestModel.payinfo.payment = "赊账";
                payRequestModel.type = "confirm";
            }
            if (!StringUtil.isEmpty(lessPriceIIds)) {
                DialogWinow.showConfirm(getActivity(), lessPriceIIds + "销售价低于成本价，确认继续操作？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasFixPrice) {
                            showPriceRulePopu(payRequestModel);
                        } else {
                            payOrder(payRequestModel);
                        }
                    }
                });
            } else {
                if (hasFixPrice) {
                    showPriceRulePopu(payRequestModel);
                } else {
                    payOrder(payRequestModel);
                }
            }
        }
    }

    /**
     * Both buttons submit the order and differ only in isautosaverule. The first listener (the
     * cancel slot in the other confirms here) sends false. The second sends true, which keeps the
     * edited price for this distributor.
     */
    private void showPriceRulePopu(final PayRequestModel payRequestModel) {
        DialogWinow.showConfirm(getActivity(), "已修改商品价格，该分销商以后使用此价格开单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payRequestModel.isautosaverule = false;
                payOrder(payRequestModel);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payRequestModel.isautosaverule = true;
                payOrder(payRequestModel);
            }
        });
    }

    /**
     * Wraps the request as a single JSON string, the parameter list that CreateSupplierOrder
     * receives.
     */
    private void payOrder(PayRequestModel payRequestModel) {
        List<Object> param = new ArrayList<>();
        param.add(JSON.toJSONString(payRequestModel));
        payOrder(param, payRequestModel);
    }

    private void refreshPeidanPage() {
        // Posts a MessageEvent with index 3 on the default EventBus for subscribers in other
        // screens.
        MessageEvent event = new MessageEvent();
        //刷新配单页面
        event.eventIndex = 3;
        EventBus.getDefault().post(event);
    }

    /**
     * Sends CreateSupplierOrder and, on success, clears the price password state. For PFKD, the
     * hang entry is deleted, the cart cleared and event 4 posted. For PEIHUO_COMPLETE, the user
     * can stop, which clears the cart, or go to payment. Nothing more happens for other states.
     */
    private void payOrder(List<Object> param, final PayRequestModel payRequestModel) {
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "CreateSupplierOrder", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                PricePwdCheckHelper.getInstance().clear();
                if (BillingDataManager.getInstance().saleOrderTypeEnum == SaleOrderTypeEnum.PFKD) {
                    showToast("预配货成功");
                    if (!StringUtil.isEmpty(BillingDataManager.getInstance().hangKey)) {
                        deleteSaveData(BillingDataManager.getInstance().hangKey);
                    }
                    clear();
                    MessageEvent event = new MessageEvent();
                    event.eventIndex = 4;
                    EventBus.getDefault().post(event);
                } else if (BillingDataManager.getInstance().saleOrderTypeEnum == SaleOrderTypeEnum.PEIHUO_COMPLETE) {
                    DialogWinow.showConfirm(getActivity(), "预配货成功，现在去结算?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clear();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Going to payment reuses the same request with the type removed and
                            // cash payment. clear() runs after the screen is started and does not
                            // touch payRequestModel.
                            payRequestModel.type = null;
                            payRequestModel.payinfo.payment = "现金支付";
                            Intent intent = new Intent(getActivity(), PaySsyncActivity.class);
                            intent.putExtra("requestModel", payRequestModel);
                            startActivityForResult(intent, REQUEST_PAY);
                            clear();
                            refreshPeidanPage();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogWinow.showError(getActivity(), error_msg);
            }
        });
    }

    /**
     * 采购入库
     */
    private void doPurchase(ArrayList<SkuItemModel> skus) {
        // Splits the items by bill type: SALE rows go in as stock-in and RETURN rows go out as
        // stock-out, and each non-empty group is sent as its own request. purchaseCount and
        // showMsg record which documents are created. With neither group filled, nothing is sent
        // and both keep their previous values.
        ArrayList<SkuItemModel> inSkus = getPurchaseSkus(skus, BillType.SALE);
        ArrayList<SkuItemModel> outSkus = getPurchaseSkus(skus, BillType.RETURN);
        if (inSkus.size() > 0 && outSkus.size() == 0) {
            purchaseCount = 1;
            showMsg = "已生成相应进货单，请去历史单据中审核";
        } else if (inSkus.size() == 0 && outSkus.size() > 0) {
            showMsg = "已生成相应退货单，请去历史单据中审核";
            purchaseCount = 1;
        } else if (inSkus.size() > 0 && outSkus.size() > 0) {
            showMsg = "已生成相应进货单与退货单，请去历史单据中审核";
            purchaseCount = 2;
        }
        if (inSkus.size() > 0) {
            saveOtherIn(inSkus, BillType.SALE);
        }
        if (outSkus.size() > 0) {
            saveOtherIn(outSkus, BillType.RETURN);
        }

    }

    /**
     * Keeps the SKUs whose billType equals inout_type, in their original order.
     */
    private ArrayList<SkuItemModel> getPurchaseSkus(ArrayList<SkuItemModel> skus, BillType inout_type) {
        ArrayList<SkuItemModel> result_skus = new ArrayList<>();

        for (SkuItemModel skuInfoModel : skus) {
            if (inout_type == skuInfoModel.billType) {
                result_skus.add(skuInfoModel);
            }
        }
        return result_skus;
    }

    /**
     * 进货入库
     */
    private void saveOtherIn(ArrayList<SkuItemModel> skus, final BillType billType) {
        List<Object> param = new ArrayList<>();

        // Builds a confirmed document for the chosen supplier: param1 names the seller and param2s
        // holds one line per SKU. Precondition: supplierModel must be set.
        SaveOtherInRequestModel model = new SaveOtherInRequestModel();
        model.param1 = new SaveOtherInRequestModel.Param1();
        model.param1.seller_id = BillingDataManager.getInstance().supplierModel.supplier_id;
        model.param1.seller = BillingDataManager.getInstance().supplierModel.name;
        model.param1.status = "Confirmed";

        String totalAmount = "0";
        int totalQty = 0;
        model.param2s = new ArrayList<>();
        for (SkuItemModel skuInfoModel : skus) {
            SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
            param2.sku_id = skuInfoModel.sku_id;
            // Quantities are sent without a sign, so a return line of "-3" is sent as "3".
            param2.qty = skuInfoModel.checked_qty.replace("-", "");
            param2.cost_price = skuInfoModel.cost_price;
            param2.sale_price = skuInfoModel.sale_price;
            param2.isdelete = skuInfoModel.delete.equals("true");
            param2.ioi_id = skuInfoModel.ioi_id;
            model.param2s.add(param2);
            totalQty += StringUtil.toInt(param2.qty);
            //总金额=单价*个数
            String itemAmount = CurrencyUtil.multiplyBigDecimal(param2.cost_price, param2.qty);
            // Amounts are summed as BigDecimal strings to avoid float rounding. For example, cost
            // 12.5 × qty 3 adds 37.5 to the running total.
            totalAmount = CurrencyUtil.addBigDecimal(totalAmount, itemAmount);
        }
        param.add(JSONObject.toJSONString(model.param1));
        param.add(JSONObject.toJSONString(model.param2s));


        String mothed = "";
        // SALE lines go to SaveOtherIn and RETURN lines to SaveOtherOut on the same endpoint.
        switch (billType) {
            case SALE:
                mothed = "SaveOtherIn";
                break;
            case RETURN:
                mothed = "SaveOtherOut";
                break;
        }
        // totalQty changes inside the loop, so it and the total are copied to final locals for use
        // inside the callback.
        int finalTotalQty = totalQty;
        String finalTotalAmount = totalAmount;
        String user = model.param1.seller;
        JustRequestUtil.post(getActivity(), "/app/storefront/wms/Inout.aspx?from=sc", mothed, param, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                // Every success clears the price password state and the cart. The result screen
                // gets the total, the supplier name, the count and the returned document id. It
                // opens for every stock-in, but for a stock-out only when that was the sole
                // document, so a mixed purchase shows the stock-in result.
                PricePwdCheckHelper.getInstance().clear();
                Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
                intent.putExtra("totalAmount", finalTotalAmount);
                intent.putExtra("user", user);
                intent.putExtra("totalQty", "" + finalTotalQty);
                intent.putExtra("id", (String) result);
                switch (billType) {
                    case SALE:
                        showToast("入库成功");
                        intent.putExtra("printTypeEnum", PrintTypeEnum.PURCHASE_IN);
                        startActivity(intent);
                        break;
                    case RETURN:
                        if (purchaseCount == 1) {
                            showToast("退货成功");
                            intent.putExtra("printTypeEnum", PrintTypeEnum.PURCAASE_OUT);
                            startActivity(intent);
                        }
                        break;
                }

                clear();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                showToast(error_msg);
            }
        });
    }

    /**
     * Parks the current sale cart on the server as a hang entry with HangCheckout. Non-sale orders
     * and empty selections are refused with a toast. Suppliers also save the distributor and order
     * fields, and buyers the supplier. Any hangKey held is sent as key. A result of "true",
     * compared ignoring case, clears the cart and refreshes the badge; otherwise msg, when
     * present, is shown as a warning.
     */
    public void hangCheckout() {
        if (getActivity() != null) {
            if (BillingDataManager.orderTypeEnum != OrderTypeEnum.SALE_ORDER) {
                showToast("非销售单不能挂起");
                return;
            }
            ArrayList<SkuCheckModel> skus = BillingDataManager.getInstance().getSelectedSkus();
            if (skus.isEmpty()) {
                showToast("请先选择商品");
            } else {
                JSONArray skuarr = new JSONArray();
                for (SkuCheckModel skuinfo : skus) {
                    JSONObject skuObj = new JSONObject();
                    skuObj.put("pic", skuinfo.pic);
                    skuObj.put("i_id", skuinfo.i_id);
                    skuObj.put("sku_id", skuinfo.sku_id);
                    skuObj.put("text", skuinfo.name);
                    skuObj.put("name", skuinfo.name);
                    skuObj.put("stock_qty", skuinfo.stock_qty);
                    skuObj.put("sale_price", skuinfo.sale_price);
                    skuObj.put("properties_value", skuinfo.properties_value);
                    skuObj.put("checked_qty", skuinfo.checked_qty);
                    // Marks a SKU as a return by the sign of its quantity: 2 gives "0", while -2
                    // and 0 give "1".
                    skuObj.put("isreturn", skuinfo.checked_qty > 0 ? "0" : "1");
                    skuarr.add(skuObj);
                }
                JSONObject obj = new JSONObject();
                if (MainActivity.type == Type.SUPPLIER) {
                    obj.put("drp_name", BillingDataManager.getInstance().getDrpModel().text);
                    obj.put("drp_id", BillingDataManager.getInstance().getDrpModel().value);
                    obj.put("order_id", BillingDataManager.getInstance().order_id);
                    obj.put("as_id", BillingDataManager.getInstance().as_id);
                    obj.put("remark", BillingDataManager.getInstance().remark);
                    obj.put("purchaseids", BillingDataManager.getInstance().purchaseids);
                } else {
                    obj.put("supplier_name", BillingDataManager.getInstance().supplierModel.name);
                    obj.put("supplier_id", BillingDataManager.getInstance().supplierModel.supplier_id);
                }
                if (!StringUtil.isEmpty(BillingDataManager.getInstance().hangKey)) {
                    obj.put("key", BillingDataManager.getInstance().hangKey);
                }
                List<Object> ls = new ArrayList<>();
                ls.add(skuarr.toJSONString());
                ls.add(obj.toJSONString());
                String owner_co_id_url = "?owner_co_id=";
                // Suppliers and buyers use different hang endpoints; deleteSaveData and
                // getHangList pick theirs by the same role test.
                String aspxFile = MainActivity.type == Type.SUPPLIER ?
                        "/app/storefront/bill/sale_new.aspx" :
                        "/app/storefront/drpbill/sale_new.aspx";
                JustRequestUtil.post(getActivity(), aspxFile + owner_co_id_url, "HangCheckout", ls, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        if (((String) result).equalsIgnoreCase("true")) {
                            clear();
                            new DialogWinow((BaseActivity) getActivity()).setContent("挂起成功！").show(DialogWinow.TYPE.TIP);
                            getHangList();
                        } else if (!StringUtil.isEmpty(msg)) {
                            new DialogWinow((BaseActivity) getActivity()).setContent(msg).show(DialogWinow.TYPE.WARN);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        new DialogWinow((BaseActivity) getActivity()).setType(DialogWinow.TYPE.ERROR).setContent(error_msg).show();
                    }
                });
            }
        }
    }

    /**
     * Opens the hang list; the chosen entry comes back as REQUEST_GET_HANG.
     */
    public void getHangCheckout() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ErpWholeSaleSaveDataActivity.class);
        startActivityForResult(intent, REQUEST_GET_HANG);
    }

    /**
     * Deletes a hang entry by key with DeleteHang, then reloads the hang count. The response is
     * not checked, and any exception in the handler is ignored.
     */
    private void deleteSaveData(String key) {
        List<Object> ls = new ArrayList<Object>();
        ls.add(key);
        WMSHttpUtil.postObject(MainActivity.type == Type.SUPPLIER ? "/app/storefront/bill/sale_new.aspx" : "/app/storefront/drpbill/sale_new.aspx", "DeleteHang", ls, (BaseActivity) getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo obj = (AjaxInfo) msg.obj;
                    getHangList();
                } catch (Exception ex) {

                }
            }
        });

    }

    /**
     * Buyer checkout through PosCheckout. It sends the selected SKUs as JSON, a credit (赊账)
     * payment for the full total, and the supplier with order_from sc, followed by two empty
     * strings that fill out the parameter list. Precondition: a supplier must be chosen. Success
     * clears the field and the cart; failure shows the error.
     */
    private void posCheckout() {
        List<SkuCheckModel> skus = BillingDataManager.getInstance().getSelectedSkus();
        if (skus == null || skus.isEmpty()) {
            DialogJst.showToast(getActivity(), "请选择商品", 1);
        } else {
            List<Object> ls = new ArrayList<>();
            ls.add(JSON.toJSONString(skus));
            JSONObject payinfo = new JSONObject();
            payinfo.put("payment", "赊账");
            payinfo.put("amount", BillingDataManager.getInstance().totalAmount);
            payinfo.put("pay_amount", BillingDataManager.getInstance().totalAmount);

            ls.add(payinfo.toJSONString());
            JSONObject otherinfo = new JSONObject();
            otherinfo.put("supplier_id", BillingDataManager.getInstance().supplierModel.supplier_id);
            otherinfo.put("order_from", "sc");
            ls.add(otherinfo.toJSONString());
            ls.add("");
            ls.add("");

            JustRequestUtil.post(getActivity(), "/app/storefront/drpbill/sale_new.aspx", "PosCheckout", ls, new RequestCallBack() {
                @Override
                public void onSuccess(Object result, String msg) {
                    showToast("选货开单成功");
                    drpText.setText("");
                    clear();
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    new DialogWinow((BaseActivity) getActivity()).setType(DialogWinow.TYPE.ERROR).setContent(error_msg).show();
                }
            });
        }
    }

    /**
     * 获取拿货挂起单列表
     */
    private void getHangList() {
        // LoadHang returns the hang entries as a JSON array, and the badge shows its size; for a
        // purchase-in order the badge is hidden instead. A failed call, a null array or an error
        // in the handler leaves the badge unchanged, because exceptions here are swallowed.
        WMSHttpUtil.postObject(MainActivity.type == Type.SUPPLIER ? "/app/storefront/bill/sale_new.aspx" : "/app/storefront/drpbill/sale_new.aspx", "LoadHang", null, (BaseActivity) getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo aj = (AjaxInfo) msg.obj;
                    if (aj.IsSuccess) {
                        JSONArray drparr = (JSONArray) aj.Obj;
                        if (drparr != null) {
                            if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                                mBadgeView.setVisibility(View.GONE);
                            } else {
                                mBadgeView.setVisibility(View.VISIBLE);
                                mBadgeView.setBadgeCount(drparr.size());
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, false);
    }

}
