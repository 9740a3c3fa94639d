/*
 * Shows one stock-in or return order and lets the user confirm, cancel, edit or print it. onCreate
 * reads the order id and direction from the intent, reads two permission flags, builds the views,
 * then requests the order detail from the server. The response is stored in orderDetailModel, and
 * bindDate fills the header, footer, item list and button states from the order's status. Each
 * action posts to the same server page under a different method name. Confirm and cancel close the
 * screen with RESULT_OK, while editing a confirmed order first reverts it to WaitConfirm and then
 * opens the editor.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.StockOrderItemAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.app.stallssync.model.RukuOrderDetailModel;
import com.tortarel.JustErp.app.stallssync.model.SkuModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 进货单详情
 */
public class StockOrderDetialActivity extends MainBaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private StockOrderItemAdapter mAdapter;
    private MButton btnCancel, btnRuku, btnUpdate;
    private View footerView;
    private View headerView;
    private TextView tvOrderId, tvStatu, tvDrpName, tvOrderDate, tvQty, tvOrderAmount;
    /**
     * Set only by the LoadInOutDetail success callback; bindDate and the update button's click
     * handler both read its status.
     */
    private RukuOrderDetailModel orderDetailModel;
    String io_id;
    /**
     * Overwritten in onCreate from the "inOutType" extra; it selects the title, confirm-button
     * text, status labels, toast text and print type.
     */
    private InOutEnum inOutEnum = InOutEnum.IN;
    /**
     * True when the loaded order's status is Confirmed; it is passed on to the edit screen.
     */
    private boolean needDoConfirm = false;
    private TextView printBtn;
    /**
     * When the "forBidBtns" extra is true, the action bar and print button are hidden and the
     * screen is read-only.
     */
    private boolean forBidBtns = false;
    /**
     * Both flags are read once in onCreate. A button without permission stays visible but dimmed,
     * and tapping it shows an error instead of acting.
     */
    private boolean hasCancelOrderPersmision;
    private boolean hasUpdateOrderPersmision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detial);
        // The server calls for load, cancel and confirm use this id from the intent, not the id
        // inside the loaded model.
        io_id = getIntent().getStringExtra("io_id");
        inOutEnum = (InOutEnum) getIntent().getSerializableExtra("inOutType");
        hasCancelOrderPersmision = mSp.isShow("@业务单据-进货单-取消订单");
        hasUpdateOrderPersmision = mSp.isShow(
                "@业务单据-进货单-修改订单");
        isShowInputBtn = false;
        initView();
        // Must run after initView, because bindDate writes into the header and footer views found
        // there.
        getOrderDetail(io_id);
    }

    private void initView() {
        forBidBtns = getIntent().getBooleanExtra("forBidBtns", false);
        switch (inOutEnum) {
            case IN:
                initTitleLayout("入库单详情");
                break;
            case OUT:
                initTitleLayout("退货单详情");
                break;
        }
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StockOrderItemAdapter();
        mAdapter.bindToRecyclerView(recyclerView);

        btnCancel = findViewById(R.id.btn_cancel);
        btnUpdate = findViewById(R.id.btn_splite);
        btnRuku = findViewById(R.id.btn_print);

        btnRuku.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnUpdate.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        // Inflated with no parent because the adapter adds them as its own header and footer rows,
        // so they scroll with the items.
        headerView = getLayoutInflater().inflate(R.layout.layout_order_header, null);
        footerView = getLayoutInflater().inflate(R.layout.layout_stock_order_footer, null);
        TextView drp = footerView.findViewById(R.id.tv_drp);
        drp.setText("供应商");
        mAdapter.addFooterView(footerView);
        mAdapter.addHeaderView(headerView);
        tvOrderId = headerView.findViewById(R.id.tv_order_id);
        tvStatu = headerView.findViewById(R.id.tv_statu);
        tvDrpName = footerView.findViewById(R.id.tv_drp_name);
        tvOrderDate = footerView.findViewById(R.id.tv_order_date);
        tvQty = footerView.findViewById(R.id.tv_qty);
        tvOrderAmount = footerView.findViewById(R.id.tv_order_amount);
        btnUpdate.setText("修改");
        switch (inOutEnum) {
            case IN:
                btnRuku.setText("确认入库");
                break;
            case OUT:
                btnRuku.setText("确认退货");
                break;
        }

        printBtn = findViewById(R.id.btn_print_purchase);
        printBtn.setVisibility(View.VISIBLE);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printOrder();
            }
        });
        // A long press asks PrintHelper for its print list, while a short tap prints this order
        // straight away.
        printBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getPrintList();
                // Returning true consumes the long press, so the click listener does not also run
                // when the finger lifts.
                return true;
            }
        });

        // bindDate checks this flag again, because its own status branches would otherwise show
        // the button bar.
        if (forBidBtns) {
            findViewById(R.id.layout_btns).setVisibility(View.GONE);
            printBtn.setVisibility(View.GONE);
        }
    }

    PrintHelper printHelper;

    /**
     * printHelper is created lazily, once, with PURCHASE_IN or PURCAASE_OUT chosen by direction,
     * and both print paths reuse it.
     */
    private void printOrder() {
        if (printHelper == null) {
            printHelper = new PrintHelper(this, inOutEnum == InOutEnum.IN ? PrintTypeEnum.PURCHASE_IN : PrintTypeEnum.PURCAASE_OUT);
        }
        printHelper.print(io_id);
    }

    private void getPrintList() {
        if (printHelper == null) {
            printHelper = new PrintHelper(this, inOutEnum == InOutEnum.IN ? PrintTypeEnum.PURCHASE_IN : PrintTypeEnum.PURCAASE_OUT);
        }
        printHelper.getPrintListPrint(null);
    }

    private void bindDate() {
        // Status is matched case-insensitively. WaitConfirm and Confirmed get their own labels,
        // and any other value is treated as cancelled.
        needDoConfirm = orderDetailModel.status.equalsIgnoreCase("Confirmed");
        tvOrderId.setText("入库单号：" + orderDetailModel.io_id);
        if (orderDetailModel.status.equalsIgnoreCase("WaitConfirm")) {
            tvStatu.setText("待入库");
            switch (inOutEnum) {
                case IN:
                    tvStatu.setText("待入库");
                    break;
                case OUT:
                    tvStatu.setText("待退货");
                    break;
            }


        } else if (orderDetailModel.status.equalsIgnoreCase("Confirmed")) {
            switch (inOutEnum) {
                case IN:
                    tvStatu.setText("已入库");
                    break;
                case OUT:
                    tvStatu.setText("已退货");
                    break;
            }
        } else {
            // A cancelled order can no longer be printed, so the print button is hidden.
            tvStatu.setText("已取消");
            printBtn.setVisibility(View.GONE);
        }
        tvDrpName.setText(orderDetailModel.receiver_name_en);
        tvOrderDate.setText(orderDetailModel.io_date);
        String orderAmount = "0";
        int totalQty = 0;
        if (orderDetailModel.items != null) {
            for (SkuModel itemSkuModel : orderDetailModel.items) {
                // Each line's checked quantity is set to its ordered quantity before the list is
                // handed to the adapter.
                itemSkuModel.checked_qty = itemSkuModel.qty;
                // Each line's amount is qty × cost_price, computed on strings by the BigDecimal
                // helpers and added to a running total. For example, lines of 3 × 2.50 and 1 × 4
                // give an order amount worth 11.5.
                String amount = CurrencyUtil.multiplyBigDecimal(itemSkuModel.qty, itemSkuModel.cost_price);
                orderAmount = CurrencyUtil.addBigDecimal(orderAmount, amount);
                // The total quantity is kept as an int, separately from the money total.
                totalQty += StringUtil.toInt(itemSkuModel.qty);
            }
        }
        // The order amount is masked as "***" unless the billing settings allow cost prices to be
        // shown.
        tvOrderAmount.setText((BillingDataManager.getInstance().showCostPrice)?CurrencyUtil.getCurrencyFormat(orderAmount):"***");
        tvQty.setText("" + totalQty);
        mAdapter.setNewData(orderDetailModel.items);
        // An alpha of 0.4 only signals the missing permission. onClick still receives the tap and
        // shows the error.
        btnUpdate.setAlpha(hasUpdateOrderPersmision ? 1 : 0.4f);
        btnCancel.setAlpha(hasCancelOrderPersmision ? 1 : 0.4f);

        // WaitConfirm shows the bar with cancel and confirm. Confirmed hides cancel and confirm
        // and keeps only update. Any other status hides the whole bar.
        if (orderDetailModel.status.equalsIgnoreCase("WaitConfirm") && !forBidBtns) {
            findViewById(R.id.layout_btns).setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnRuku.setVisibility(View.VISIBLE);
        }else if (orderDetailModel.status.equalsIgnoreCase("Confirmed") && !forBidBtns) {
            //已确认的进货单保留修改按钮
            btnCancel.setVisibility(View.GONE);
            btnRuku.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_btns).setVisibility(View.GONE);
        }
        // The flag is re-read and applied last, so a read-only screen never shows the bar whatever
        // the status.
        forBidBtns = getIntent().getBooleanExtra("forBidBtns", false);
        if (forBidBtns) {
            findViewById(R.id.layout_btns).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched by identity against the three action buttons.
        if (v == btnCancel) {
            if (!hasCancelOrderPersmision) {
                DialogWinow.showError(this, "您无操作改功能权限,可以联系管理员开通");
                return;
            }
            DialogWinow.showConfirm(this, "确认取消订单？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder();
                }
            });
        } else if (v == btnRuku) {
            // Confirming asks for no dialog and checks no permission flag before it posts.
            confirmOrder();
        } else if (v == btnUpdate) {
            if (!hasUpdateOrderPersmision) {
                DialogWinow.showError(this, "您无操作改功能权限,可以联系管理员开通");
                return;
            }
            // A confirmed order must be reverted through cancelConfirm before it can be edited. Of
            // the two listeners given to showConfirm, the first does nothing and the second
            // reverts the order.
            if (orderDetailModel.status.equalsIgnoreCase("Confirmed")) {
                DialogWinow.showConfirm(this, "确认修改订单？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelConfirm();
                    }
                });
            } else {
                // The editor is started with request code 10, and its result is handled in
                // onActivityResult.
                Intent intent = new Intent(this, StockDetialUpdateActivity.class);
                intent.putExtra("orderModel", orderDetailModel);
                intent.putExtra("inOutType", inOutEnum);
                intent.putExtra("needDoConfirm", needDoConfirm);
                startActivityForResultAni(intent, 10);
            }

        }
    }

    private void cancelConfirm() {
        List<Object> params = new ArrayList<>();
        params.add(orderDetailModel.io_id);
        // Reverts a confirmed order through EditScPurchaseIn. On success, the status is set to
        // WaitConfirm locally and the update click is fired again, so the else branch opens the
        // editor. setResult tells the caller the order changed even if the user backs out.
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "EditScPurchaseIn", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                setResult(RESULT_OK);
                orderDetailModel.status = "WaitConfirm";
                btnUpdate.callOnClick();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(StockOrderDetialActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. With result data present the screen closes with
        // RESULT_OK; without data the order is reloaded.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                setResult(RESULT_OK);
                finish();
            } else {
                getOrderDetail(io_id);
            }
        }
    }

    /**
     * On success, the new model replaces the old one and the views are rebound. On failure, an
     * error dialog is shown and the previous model stays as it was.
     */
    public void getOrderDetail(String io_id) {
        List<Object> params = new ArrayList<>();
        params.add(io_id);
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadInOutDetail", params, new RequestCallBack<RukuOrderDetailModel>() {
            @Override
            public void onSuccess(RukuOrderDetailModel itemModelList, String msg) {
                orderDetailModel = itemModelList;
                bindDate();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(StockOrderDetialActivity.this, msg);
            }
        });
    }

    /**
     * Cancels the order through CancelInOut. On success it shows a toast and closes with RESULT_OK
     * so the caller can refresh.
     */
    public void cancelOrder() {
        List<Object> params = new ArrayList<>();
        params.add(io_id);
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "CancelInOut", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                showToast("取消成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(StockOrderDetialActivity.this, msg);
            }
        });
    }

    /**
     * Confirms the order through ConfirmInOut, with the page URL carrying from=sc. On success it
     * shows a toast worded for the direction and closes with RESULT_OK.
     */
    public void confirmOrder() {
        List<Object> params = new ArrayList<>();
        params.add(io_id);
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx?from=sc", "ConfirmInOut", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                switch (inOutEnum) {
                    case IN:
                        showToast("入库成功");
                        break;
                    case OUT:
                        showToast("退货成功");
                        break;
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(StockOrderDetialActivity.this, msg);
            }
        });
    }
}
