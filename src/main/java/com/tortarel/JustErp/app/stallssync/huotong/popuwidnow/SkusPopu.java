/*
 * Shows the size SKUs of one color group at a time from a list of groups, and lets the user change
 * quantities, override prices per SKU or per color, and page between groups. setAllData stores the
 * group list and current index. getShowSkus then pulls that group's ColorSkusModel and feeds its
 * skus to the adapter. Every edit changes a SkuCheckModel in place, refreshes the affected row or
 * rows and calls calautePrice to rebuild the displayed unit price and total. setBtnStatu enables
 * the last/next buttons from the index bounds and also recalculates, so paging always ends with
 * fresh totals.
 */
package com.tortarel.JustErp.app.stallssync.huotong.popuwidnow;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.PricePwdCheckHelper;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.SkusPopuAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.SaleOrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色尺码列表
 *
 */
public class SkusPopu extends BasePopu implements View.OnClickListener {
    private TextView colorText;
    private TextView priceText;
    private ImageView goodsImg;
    private TextView totalAmountText;
    private RecyclerView mRecyclerView;
    private TextView lastBtn;
    private TextView nextBtn;
    private SkusPopuAdapter mAdapter;

    /**
     * Each GroupItem's data is cast to ColorSkusModel in getShowSkus, so any other data type here
     * fails with a ClassCastException.
     */
    private List<GroupItem> allData;
    /**
     * Index into allData. onClick moves it by one without its own bounds check and relies on
     * setBtnStatu having made the buttons at either end unclickable.
     */
    private int curPosition;
    private BillingDataManager.GoodsSkuType skuType = BillingDataManager.GoodsSkuType.SALE_AND_RETURN;
    /**
     * When true, sale rows cannot be stepped below zero and return rows cannot be stepped above
     * zero. For suppliers, typed return quantities are also forced negative.
     */
    private boolean checkQty = false;
    /**
     * Only when true does setAllData compare the shown SKUs against the billing manager's
     * allSkuArray.
     */
    private boolean isSearchPage = false;

    public SkusPopu(Activity activity) {
        super(activity);
    }

    public void setSkuType(BillingDataManager.GoodsSkuType skuType) {
        this.skuType = skuType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_skus;
    }

    public void setCheckQty(boolean checkQty) {
        this.checkQty = checkQty;
    }

    public void setSearchPage(boolean searchPage) {
        this.isSearchPage = searchPage;
    }

    @Override
    protected void initView() {
        colorText = (TextView) findViewById(R.id.tv_color);
        priceText = (TextView) findViewById(R.id.tv_price);
        goodsImg = (ImageView) findViewById(R.id.iv_goods);
        priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bulk color-price editing is open only to suppliers and needs at least one row.
                // For PFKD sale orders a password check runs first, and the dialog opens 100 ms
                // after it succeeds.
                if (MainActivity.type == Type.SUPPLIER) {
                    final List<SkuCheckModel> list = mAdapter.getData();
                    if (list != null && list.size() > 0) {
                        if (BillingDataManager.getInstance().saleOrderTypeEnum == SaleOrderTypeEnum.PFKD) {
                            PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) activity, (ViewGroup) findViewById(R.id.content_skus), new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                                @Override
                                public void onCheckPwdSuccess() {
                                    priceText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFixColorPriceWindow(list);
                                        }
                                    }, 100);


                                }
                            });
                        } else {
                            showFixColorPriceWindow(list);
                        }

                    }
                }

            }
        });
        totalAmountText = (TextView) findViewById(R.id.tv_amount);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new SkusPopuAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        lastBtn = (TextView) findViewById(R.id.btn_last);
        lastBtn.setOnClickListener(this);
        nextBtn = (TextView) findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(this);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                final SkuCheckModel model = mAdapter.getData().get(position);
                if (view.getId() == R.id.btn_minus) {
                    // && binds tighter than ||, so the decrement is refused when (sale row, qty 0,
                    // checkQty) or (qty 0 and the user is a buyer). For example, a supplier with
                    // checkQty false can take a sale row from 0 to -1.
                    if (model.billType == BillType.SALE && model.checked_qty == 0 && checkQty || model.checked_qty == 0 && MainActivity.type == Type.BUYER) {
                        ((BaseActivity) activity).showToast("销售数量不能为负数");
                    } else {
                        model.checked_qty--;
                        mAdapter.notifyItemChanged(position);
                        calautePrice();
                        ((BaseActivity) activity).playMul();
                    }
                } else if (view.getId() == R.id.btn_add) {
                    // Only return rows at exactly 0 under checkQty are blocked, so a return row at
                    // -1 can still rise to 0 and stops there.
                    if (model.billType == BillType.RETURN && model.checked_qty == 0 && checkQty) {
                        ((BaseActivity) activity).showToast("退货数量不能为正数");
                    } else {
                        model.checked_qty++;
                        mAdapter.notifyItemChanged(position);
                        calautePrice();
                        ((BaseActivity) activity).playAdd();
                    }
                } else if (view.getId() == R.id.layout_content) {
                    // Buyers and sale rows under checkQty get NUMBER_SINGLE input, and every other
                    // case gets NUMBER.
                    DialogWinow.INPUT_TYPE inputType = DialogWinow.INPUT_TYPE.NUMBER;
                    if (MainActivity.type == Type.BUYER)
                        inputType = DialogWinow.INPUT_TYPE.NUMBER_SINGLE;
                    else if (checkQty && model.billType == BillType.SALE)
                        inputType = DialogWinow.INPUT_TYPE.NUMBER_SINGLE;

                    DialogWinow.showInput(activity, (ViewGroup) findViewById(R.id.content_skus), inputType, "数量", model.color + ";" + model.size, new DialogWinow.OnInputCommitListener() {
                        @Override
                        public void onInputCommit(String content) {
                            // Empty input leaves the quantity unchanged.
                            if (!StringUtil.isEmpty(content)) {
                                // For supplier return rows under checkQty, a typed "3" is stored
                                // as -3. "0" and input already starting with "-" pass through as
                                // typed.
                                if (model.billType == BillType.RETURN && !content.equals("0") && !content.startsWith("-")
                                        && checkQty && MainActivity.type == Type.SUPPLIER) {
                                    content = "-" + content;
                                }
                                model.checked_qty = StringUtil.toInt(content);
                                mAdapter.notifyItemChanged(position);
                                calautePrice();
                            }
                        }
                    });
                } else if (view.getId() == R.id.btn_price) {
                    // Per-row price editing is hidden from buyers, and unlike the color label it
                    // always asks for the password, whatever the sale order type.
                    if (MainActivity.type != Type.BUYER) {
                        PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) activity, (ViewGroup) findViewById(R.id.content_skus), new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                            @Override
                            public void onCheckPwdSuccess() {
                                priceText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFixPriceWindow(model, position);
                                    }
                                }, 100);
                            }
                        });

                    }
                } else if (view.getId() == R.id.btn_del) {
                    // Deleting only zeroes the quantity, so the row stays in the list and still
                    // counts toward the total as zero.
                    model.checked_qty = 0;
                    mAdapter.notifyItemChanged(position);
                    calautePrice();
                }
            }
        });


    }

    /**
     * Writes one price string to every SKU of the current color. Purchase-in orders get it in
     * cost_price and all other orders in sale_price, matching the field calautePrice reads. The
     * prompt uses the first SKU's color, so the list must be non-empty, which the caller checks.
     */
    private void showFixColorPriceWindow(final List<SkuCheckModel> list) {
        DialogWinow.showInput(activity, (ViewGroup) findViewById(R.id.content_skus), DialogWinow.INPUT_TYPE.FLOAT, "价格", "请设置" + list.get(0).color + "价格", new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                if (!StringUtil.isEmpty(content)) {
                    for (SkuCheckModel sku : list)
                        if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                            sku.cost_price = content;
                        } else {
                            sku.sale_price = content;
                        }
                    // Every row may have changed, so the whole list is refreshed rather than a
                    // single item.
                    mAdapter.notifyDataSetChanged();
                    calautePrice();
                }
            }
        });
    }

    /**
     * Single-row version of the color price dialog. It writes the same field choice and then
     * refreshes only that position.
     */
    private void showFixPriceWindow(final SkuCheckModel model, final int position) {
        DialogWinow.showInput(activity, (ViewGroup) findViewById(R.id.content_skus), DialogWinow.INPUT_TYPE.FLOAT, "价格", model.color + ";" + model.size, new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                if (!StringUtil.isEmpty(content)) {
                    if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                        model.cost_price = content;
                    } else {
                        model.sale_price = content;
                    }
                    mAdapter.notifyItemChanged(position);
                    calautePrice();
                }
            }
        });
    }

    /**
     * Loads the group at position as the current page. On the search page, b becomes true if any
     * SKU of this group shares a sku_id with an entry already in allSkuArray. The break leaves
     * only the inner loop, but b never resets, so one match is enough. The adapter is then told
     * whether to show already-selected quantities.
     */
    public void setAllData(List<GroupItem> list, int position) {
        allData = list;
        curPosition = position;
        List<SkuCheckModel> skus = getShowSkus();
        //之前已加过购物车
        boolean b = false;
        if (isSearchPage) {
            ArrayList<SkuCheckModel> checkModels = BillingDataManager.getInstance().allSkuArray;

            for (SkuCheckModel sku : checkModels) {
                for (SkuCheckModel sku2 : skus) {
                    if (sku2.sku_id.equals(sku.sku_id)) {
                        b = true;
                        break;
                    }
                }
            }

        }
        mAdapter.setShowSelectedQty(b);
        mAdapter.setNewData(skus);
        if (skus.size() > 0)
            ImageLoaderManager.loadRounderCornerImage(activity, skus.get(0).pic, goodsImg, 10);
        setBtnStatu();
    }

    private ArrayList<SkuCheckModel> getShowSkus() {
        // Also updates the color label as a side effect, so every page change refreshes it through
        // this call. It returns the group's own skus list, and setNewData is handed that same
        // list.
        GroupItem groupItem = allData.get(curPosition);
        ColorSkusModel skuGroup = (ColorSkusModel) groupItem.getData();
        colorText.setText(skuGroup.color);
        return skuGroup.skus;
    }

    /**
     * Builds the total as the sum of price × checked_qty using CurrencyUtil's string decimal math.
     * Example: sale_price "12.5" with quantities 2 and 3 gives 25 + 37.5 = 62.5. Negative return
     * quantities subtract from the total. The price label shows only the first SKU's price, not a
     * per-row figure.
     */
    private void calautePrice() {
        String totalPrice = "0";
        // The cast assumes the adapter keeps the data as an ArrayList.
        ArrayList<SkuCheckModel> skus = (ArrayList<SkuCheckModel>) mAdapter.getData();
        if (skus != null && skus.size() > 0) {
            for (SkuCheckModel sku : skus) {
                String price = CurrencyUtil.multiplyBigDecimal(BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER ? sku.cost_price : sku.sale_price, sku.checked_qty + "");
                totalPrice = CurrencyUtil.addBigDecimal(totalPrice, price);
            }
            if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                // When showCostPrice is false, purchase-in cost prices are masked as "***".
                if (BillingDataManager.getInstance().showCostPrice) {
                    priceText.setText(CurrencyUtil.getCurrencyFormat(skus.get(0).cost_price));
                } else priceText.setText("***");
            } else {
                priceText.setText(CurrencyUtil.getCurrencyFormat(skus.get(0).sale_price));
            }

        }
        if (skus.size() > 0)
            ImageLoaderManager.loadRounderCornerImage(activity, skus.get(0).pic, goodsImg, 10);

        // The total is masked under the same condition as the unit price, so cost totals are never
        // shown when cost prices are hidden.
        if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER && !BillingDataManager.getInstance().showCostPrice)
            totalAmountText.setText("***");
        else
            totalAmountText.setText(CurrencyUtil.getCurrencyFormat(totalPrice));
    }

    /**
     * With 3 groups at index 2, last stays clickable and blue while next becomes unclickable and
     * grey. With a single group, both buttons are disabled.
     */
    private void setBtnStatu() {
        lastBtn.setClickable(curPosition > 0);
        nextBtn.setClickable(curPosition < allData.size() - 1);
        lastBtn.setTextColor(curPosition > 0 ? Color.parseColor("#0c9af8") : Color.parseColor("#666666"));
        nextBtn.setTextColor(curPosition < allData.size() - 1 ? Color.parseColor("#0c9af8") : Color.parseColor("#666666"));
        // Recalculating here lets a page change show the new group's price, image and total
        // without another call.
        calautePrice();
    }

    @Override
    public void onClick(View view) {
        // Any click other than btn_last is treated as next, so this listener must only be attached
        // to the two paging buttons. Each direction sets a different load animation before the new
        // group's SKUs are loaded.
        if (view.getId() == R.id.btn_last) {
            curPosition--;
            mAdapter.openLoadAnimation();
            mAdapter.openLoadAnimation(4);
        } else {
            curPosition++;
            mAdapter.openLoadAnimation(5);
        }
        mAdapter.setNewData(getShowSkus());
        setBtnStatu();
    }
}
