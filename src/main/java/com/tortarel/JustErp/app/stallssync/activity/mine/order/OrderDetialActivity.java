/*
 * Shows one sale order or one after-sale order, chosen by which id the launching intent carries,
 * and lets the user cancel, split, print, edit, copy, share it or save its remark. onCreate reads
 * the ids and permission flags, initView sets up the list with its header and footer, and
 * getOrderDetail fetches the order and hands it to bindDate, which fills the views and recomputes
 * totals. The fetched orderDetailModel and the hasFixOrder flag steer most actions: a linked
 * sale/return pair gets extra confirmations and a second fetch into saleAndReturnOrderDetial.
 * Editing and copying end in doFinish, which loads the order into BillingDataManager and closes
 * the screen, sometimes after a SKU-binding screen.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.OrderItemAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.DistributeOrderInfoActivity;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.MessageEvent;
import com.tortarel.JustErp.app.stallssync.model.OrderDetailModel;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.WechatShareManager;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for the bottom buttons, the remark save button and the menu icon;
 * onClick dispatches on the view id.
 */
public class OrderDetialActivity extends MainBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private OrderItemAdapter mAdapter;
    private View headerView;
    private View footerView;

    private TextView tvOrderId;
    private TextView tvStatu;

    private TextView tvDrpName;
    private TextView tvOrderDate;
    private TextView tvPayDate;
    private EditText edRemark;

    private TextView tvQty;
    private TextView tvOrderAmount;
    private TextView tvPayAmount;
    private TextView tvActualPayAmount;
    private TextView tvPayment;

    private MButton btnCancel;
    private MButton btnSplite;
    private MButton btnPrint;
    private MButton btnRemarkSave;

    private LinearLayout layoutRemark;
    private RelativeLayout layoutPayDate;

    /**
     * Order returned by getOrderDetail; null until the first request succeeds. bindDate rewrites
     * status_text, drp_co_name and amount on this object in place, so later reads see the display
     * values.
     */
    private OrderDetailModel orderDetailModel;
    private String saleOrderId;
    private String afterSaleOrderId;
    /**
     * Counterpart order fetched by getSaleAndReturnOrderDetail when the order is linked; update
     * treats null as "not fetched yet" and fetches before asking to edit both orders.
     */
    private OrderDetailModel saleAndReturnOrderDetial;
    private View updateOrderBtn;
    private ImageView menuImg;
    /**
     * Remembers whether doUpDataOrder was called to edit (true) or to copy (false), so
     * onActivityResult can pass the same mode to doFinish after the binding screen returns.
     */
    private boolean updateOrder;
    /**
     * Built by doUpDataOrder and kept across the trip to the binding screen; onActivityResult
     * swaps in the skus list that screen returns.
     */
    private DrpSkusModel drpSkusModel;
    private String drp_co_name;
    /**
     * Created on first use by printOrder or getPrintList, typed SALE or RETURN by the current
     * mode, then reused.
     */
    PrintHelper printHelper;

    private boolean ifFromReportPage = false;
    private boolean fromOrderListActivity = false;
    private boolean isSaleOrder = false;
    /**
     * Both permission flags are read once in onCreate; without a permission the button stays
     * visible but dimmed, and tapping it shows an error dialog instead of acting.
     */
    private boolean hasCancelOrderPersmision;
    private boolean hasUpdateOrderPersmision;
    /**
     * Set by getOrderDetail when a sale order carries an as_id, or an after-sale order carries an
     * o_id other than empty or "0"; it makes cancel and edit act on both linked orders. Nothing
     * sets it back to false.
     */
    private boolean hasFixOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detial);
        // A non-empty saleOrderId selects sale-order mode; otherwise afterSaleOrderId is used.
        // Example: an intent with only afterSaleOrderId gives isSaleOrder false, so the after-sale
        // endpoint, title and labels are used.
        saleOrderId = getIntent().getStringExtra("saleOrderId");
        afterSaleOrderId = getIntent().getStringExtra("afterSaleOrderId");
        isSaleOrder = !StringUtil.isEmpty(saleOrderId);
        // Read before initView, because initView dims the cancel and update buttons based on these
        // flags.
        hasCancelOrderPersmision = mSp.isShow("@业务单据-销售单-取消订单");
        hasUpdateOrderPersmision = mSp.isShow("@业务单据-销售单-修改订单");

        // initView runs before the detail request so the views and adapter exist when the success
        // callback calls bindDate.
        initView();
        getOrderDetail(isSaleOrder ? saleOrderId : afterSaleOrderId);
        initTitleLayout(isSaleOrder ? "订单详情" : "售后单详情");
        // Optional name from the caller; when non-empty it replaces the server's drp_co_name in
        // bindDate and in the counterpart order.
        drp_co_name = getIntent().getStringExtra("drp_co_name");
        fromOrderListActivity = getIntent().getBooleanExtra("fromOrderListActivity", false);
        ifFromReportPage = getIntent().getBooleanExtra("ifFromReportPage", false);
        // Opened from a report, the screen is read-only: the menu icon and the button bar are
        // hidden, so no action can be started.
        if (ifFromReportPage) {
            findViewById(R.id.iv_menu).setVisibility(View.GONE);
            findViewById(R.id.layout_btns).setVisibility(View.GONE);
        }
        // Used only by doShare; created here so it exists before any share request returns.
        mShareManager = new WechatShareManager(this);
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OrderItemAdapter();
        // The adapter is bound to the RecyclerView before header and footer views are added to it
        // below.
        mAdapter.bindToRecyclerView(recyclerView);

        btnCancel = (MButton) findViewById(R.id.btn_cancel);
        btnSplite = (MButton) findViewById(R.id.btn_splite);
        btnPrint = (MButton) findViewById(R.id.btn_print);
        updateOrderBtn = (MButton) findViewById(R.id.btn_update_order);
        // Long press opens the printer list through getPrintList instead of printing; returning
        // true consumes the event so the normal click does not also print.
        btnPrint.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getPrintList();
                return true;
            }
        });
        btnPrint.setOnClickListener(this);
        btnSplite.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        updateOrderBtn.setOnClickListener(this);


        // Header and footer are inflated without a parent and handed to the adapter, so their
        // child views are looked up on headerView and footerView, not on the activity.
        headerView = getLayoutInflater().inflate(R.layout.layout_order_header, null);
        footerView = getLayoutInflater().inflate(R.layout.layout_order_footer, null);
        mAdapter.addFooterView(footerView);
        mAdapter.addHeaderView(headerView);

        tvOrderId = (TextView) headerView.findViewById(R.id.tv_order_id);
        tvStatu = (TextView) headerView.findViewById(R.id.tv_statu);

        tvDrpName = (TextView) footerView.findViewById(R.id.tv_drp_name);
        tvOrderDate = (TextView) footerView.findViewById(R.id.tv_order_date);
        tvPayDate = (TextView) footerView.findViewById(R.id.tv_pay_date);
        layoutPayDate = (RelativeLayout) footerView.findViewById(R.id.layout_pay_date);
        edRemark = (EditText) footerView.findViewById(R.id.ed_remark);
        btnRemarkSave = (MButton) footerView.findViewById(R.id.btn_remark_save);
        layoutRemark = (LinearLayout) footerView.findViewById(R.id.layout_remark);

        tvQty = (TextView) footerView.findViewById(R.id.tv_qty);
        tvOrderAmount = (TextView) footerView.findViewById(R.id.tv_order_amount);
        tvPayAmount = (TextView) footerView.findViewById(R.id.tv_pay_amount);
        tvActualPayAmount = (TextView) footerView.findViewById(R.id.tv_actual_pay_amount);
        tvPayment = (TextView) footerView.findViewById(R.id.tv_payment);

        btnRemarkSave.setOnClickListener(this);

        // Pay date and remark apply only to sale orders; after-sale orders hide both sections.
        layoutPayDate.setVisibility(isSaleOrder ? View.VISIBLE : View.GONE);
        layoutRemark.setVisibility(isSaleOrder ? View.VISIBLE : View.GONE);

        // Sale orders hide the bottom button bar and use the menu icon instead; the hidden buttons
        // still exist and the menu triggers them with callOnClick.
        if (isSaleOrder) {
            findViewById(R.id.layout_btns).setVisibility(View.GONE);
            menuImg = (ImageView) findViewById(R.id.iv_menu);
            menuImg.setVisibility(View.VISIBLE);
            menuImg.setOnClickListener(this);
        }
        // Missing permissions only lower the opacity; the click still reaches onClick or update,
        // which show the permission error.
        if (!hasCancelOrderPersmision) {
            btnCancel.setAlpha(0.4f);
        }
        if (!hasUpdateOrderPersmision) {
            updateOrderBtn.setAlpha(0.4f);
        }
    }

    /**
     * Copies orderDetailModel into the header, footer and list, adjusts status labels, recomputes
     * quantity and amount from the items, and sets button visibility from the status. Requires
     * orderDetailModel to be non-null.
     */
    private void bindDate() {
        String l_id = "";
        // The pickup code is appended to the order number only for sale orders and only when l_id
        // is non-empty.
        if (!StringUtil.isEmpty(orderDetailModel.l_id)) {
            l_id = "(取件码:" + orderDetailModel.l_id + ")";
        }
        tvOrderId.setText((isSaleOrder ? "订单号：" : "售后单号:") + (isSaleOrder ? orderDetailModel.o_id + l_id : orderDetailModel.as_id));

        // Status text is rewritten in the model itself: any text containing the pending-review
        // label shows as awaiting allocation, and the exact shipping label shows as allocated.
        if (orderDetailModel.status_text.contains("待审核")) {
            orderDetailModel.status_text = "待配货";
        }
        if (orderDetailModel.status_text.equals("发货中")) {
            orderDetailModel.status_text = "已配货";
        }
        tvStatu.setText(orderDetailModel.status_text);

        // A caller-supplied name wins over the server value and is also stored into the model, so
        // later copies and shares use it.
        if (!StringUtil.isEmpty(drp_co_name)) {
            orderDetailModel.drp_co_name = drp_co_name;
        }
        tvDrpName.setText(orderDetailModel.drp_co_name);
        tvOrderDate.setText(isSaleOrder ? orderDetailModel.order_date : orderDetailModel.as_date);
        tvPayDate.setText(orderDetailModel.pay_date);
        edRemark.setText(orderDetailModel.remark);

        // When items exist, amount is reset to "0" and rebuilt as a decimal sum of item amounts,
        // and qty sums item quantities. Example: items with amount "10.5"/qty 2 and "4.5"/qty 3
        // give amount 15 and qty 5. With null items the server amount is kept and qty shows 0.
        int qty = 0;
        if (orderDetailModel.items != null) {
            orderDetailModel.amount = "0";
            for (OrderDetailModel.OrderSkuItem itemSkuModel : orderDetailModel.items) {
                orderDetailModel.amount = CurrencyUtil.addBigDecimal(itemSkuModel.amount, orderDetailModel.amount);
                qty += itemSkuModel.qty;
            }
        }

        tvQty.setText("" + qty);
        tvOrderAmount.setText(CurrencyUtil.getCurrencyFormatCn(orderDetailModel.amount));
        tvPayAmount.setText(CurrencyUtil.getCurrencyFormatCn(orderDetailModel.pay_amount));
        tvActualPayAmount.setText(CurrencyUtil.getCurrencyFormatCn(orderDetailModel.paid_amount));

        // Replaces the adapter's rows with the order items; header and footer stay in place.
        mAdapter.setNewData(orderDetailModel.items);

        // Split is offered only for a sale order in WaitConfirm status with more than one item
        // line; showMenuPopu uses the same rule for its menu entry.
        if (isSaleOrder) {
            btnSplite.setVisibility(orderDetailModel.status.equalsIgnoreCase("WaitConfirm")
                    && orderDetailModel.items != null && orderDetailModel.items.size() > 1 ? View.VISIBLE : View.GONE);
        }
        // Cancel and update are hidden once the status is Cancelled, compared case-insensitively,
        // and shown for every other status.
        btnCancel.setVisibility(orderDetailModel.status.equalsIgnoreCase("Cancelled") ? View.GONE : View.VISIBLE);
        updateOrderBtn.setVisibility(orderDetailModel.status.equalsIgnoreCase("Cancelled") ? View.GONE : View.VISIBLE);
        if (isSaleOrder) {
            // Each payment is written as "name(amount)," then the last comma is removed and the
            // remaining commas become spaces. Example: two payments give "A(x),B(y)," then
            // "A(x),B(y)" then "A(x) B(y)". With null pays the field keeps its previous text.
            if (orderDetailModel.pays != null)
            {
                String payment = "";
                for (OrderDetailModel.PaysBean payBean : orderDetailModel.pays) {
                    payment += payBean.payment + "(" + CurrencyUtil.getCurrencyFormat(payBean.amount) + "),";
                }
                if (payment.endsWith(","))
                {
                    payment = payment.substring(0,payment.length() - 1);
                }
                tvPayment.setText(payment.replace(",", " "));
            }
        } else {
            // After-sale orders show a single payment: sc_payment, or payment when sc_payment is
            // empty, followed by the formatted refund amount.
            String payment = orderDetailModel.sc_payment;
            if (StringUtil.isEmpty(payment)) {
                payment = orderDetailModel.payment;
            }
            tvPayment.setText(payment + "(" + CurrencyUtil.getCurrencyFormat(orderDetailModel.refund) + ")");
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_remark_save) {
            updateRemark();
        } else if (viewId == R.id.btn_cancel) {
            // The permission check comes before any dialog, so users without the permission never
            // reach cancelOrder.
            if (!hasCancelOrderPersmision) {
                DialogWinow.showError(this, "您无操作改功能权限,可以联系管理员开通");
                return;
            }
            // Unlinked orders are confirmed here; linked orders skip this dialog because
            // cancelOrder shows its own confirmation naming the linked order.
            if (!hasFixOrder) {
                DialogWinow.showConfirm(this, "确认取消订单？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                });
            } else {
                cancelOrder();
            }
        } else if (viewId == R.id.btn_splite) {
            // The entered count must lie between 2 and all_item_qty inclusive. Example:
            // all_item_qty "5": input "1" is too small, "6" too large, "3" calls splitOrder("3")
            // with the raw text.
            DialogWinow.showInput(this, "温馨提示", "请输入拆分单数", new DialogWinow.OnInputCommitListener() {
                @Override
                public void onInputCommit(String content) {
                    int qty = StringUtil.toInt(content);
                    int maxQty = StringUtil.toInt(orderDetailModel.all_item_qty);
                    if (qty < 2) {
                        showToast("数量不能小于2");
                    } else if (qty > maxQty) {
                        showToast("数量不能大于" + orderDetailModel.all_item_qty);
                    } else {
                        splitOrder(content);
                    }
                }
            });
        } else if (viewId == R.id.btn_print) {
            printOrder();
        } else if (viewId == R.id.iv_menu) {
            showMenuPopu();
        } else if (viewId == R.id.btn_update_order) {
            update();
        }
    }

    /**
     * Starts editing the order. For an unlinked order a shipped ("sent") sale order is first
     * reverted through unSend, whose callback continues to doUpDataOrder; any other order goes
     * straight to doUpDataOrder. For a linked order the counterpart is fetched first, then the
     * user confirms editing both orders.
     */
    private void update() {
        if (!hasUpdateOrderPersmision) {
            DialogWinow.showError(this, "您无操作改功能权限,可以联系管理员开通");
            return;
        }
        if (!hasFixOrder) {
            // Of the two listeners, the first does nothing and the second starts unSend, which
            // calls doUpDataOrder when it succeeds.
            if (isSaleOrder && orderDetailModel.status.equalsIgnoreCase("sent")) { //已发货订单，修改订单，需要先取消发货
                DialogWinow.showConfirm(this, "已发货订单，修改订单会先取消发货", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unSend(saleOrderId);
                    }
                });
            } else {
                doUpDataOrder(orderDetailModel, true);
            }
        } else {
            // Fetching with update=true makes the success callback call update again; by then
            // saleAndReturnOrderDetial is set, so the second pass reaches the confirmation branch.
            // On failure only an error is shown.
            if (saleAndReturnOrderDetial == null) {
                getSaleAndReturnOrderDetail(orderDetailModel.o_id, true);
            } else {
                // The "sent" check reads the current order's status in sale mode and the fetched
                // counterpart's status in after-sale mode.
                String statu = isSaleOrder ? orderDetailModel.status : saleAndReturnOrderDetial.status;
                if (statu.equalsIgnoreCase("sent")) { //已发货订单，修改订单，需要先取消发货
                    String msg = "对应的" + (isSaleOrder ? "退货单(" + saleAndReturnOrderDetial.as_id : "销售单(" + saleAndReturnOrderDetial.o_id) + ")将一起编辑,且已发货订单，修改订单会先取消发货";
                    DialogWinow.showConfirm(this, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses orderDetailModel.o_id, which in after-sale mode is the linked
                            // sale order id, so the sale order is the one reverted.
                            unSend(orderDetailModel.o_id);
                        }
                    });
                } else {
                    String msg = "对应的" + (isSaleOrder ? "退货单(" + saleAndReturnOrderDetial.as_id : "销售单(" + saleAndReturnOrderDetial.o_id) + ")将一起编辑";
                    DialogWinow.showConfirm(this, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Linked edits load the fetched counterpart order, not the one shown
                            // on screen, into doUpDataOrder.
                            doUpDataOrder(saleAndReturnOrderDetial, true);
                        }
                    });
                }
            }

        }

    }

    /**
     * Builds the overflow menu from the current status: split appears under the same rule as
     * bindDate, and a cancelled order offers only print, log, copy and share. Selections are
     * routed by label text, so the arrays and the switch cases must use identical strings.
     */
    private void showMenuPopu() {
        if (orderDetailModel != null) {
            boolean canSplite = orderDetailModel.status.equalsIgnoreCase("WaitConfirm")
                    && orderDetailModel.items != null && orderDetailModel.items.size() > 1;
            String[] items = new String[]{"取消", "打印", "修改备注", "修改订单", "操作日志", "复制订单", "订单分享"};
            if (canSplite) {
                items = new String[]{"取消", "打印", "拆分订单", "修改备注", "修改订单", "操作日志", "复制订单", "订单分享"};
            } else if (orderDetailModel.status.equalsIgnoreCase("Cancelled")) {
                items = new String[]{"打印", "操作日志", "复制订单", "订单分享"};
            }

            final RightSelectWindow rightSelectWindow = new RightSelectWindow(this, null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String key) {
                    switch (key) {
                        case "修改订单":
                            update();
                            break;
                        case "订单分享":
                            getShareLinkForShare(orderDetailModel);
                            break;
                        case "复制订单":
                            doUpDataOrder(orderDetailModel, false);
                            break;
                        case "取消":
                            // callOnClick reuses the hidden buttons' handlers so the permission
                            // checks and confirmations in onClick still apply when acting from the
                            // menu.
                            btnCancel.callOnClick();
                            break;
                        case "打印":
                            printOrder();
                            break;
                        case "拆分订单":
                            btnSplite.callOnClick();
                            break;
                        case "修改备注":
                            // The new remark is written into edRemark before updateRemark, because
                            // getParameterData reads the remark from that field.
                            DialogWinow.showInputText(OrderDetialActivity.this, "修改备注", "请输入备注内容", new DialogWinow.OnInputCommitListener() {
                                @Override
                                public void onInputCommit(String content) {
                                    edRemark.setText(content);
                                    updateRemark();
                                }
                            });
                            break;
                        case "操作日志":
                            Intent intent = new Intent(OrderDetialActivity.this, OrderNotesActivity.class);
                            // The order's action log is passed as an extra; OrderNotesActivity
                            // displays it.
                            intent.putExtra("actions", orderDetailModel.actions);
                            startActivity(intent);
                            break;
                    }

                }
            }, null, items);
            // The print entry gets a long-press handler, like the print button: it closes the menu
            // and opens the printer list.
            rightSelectWindow.getItemLayout("打印").setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rightSelectWindow.dismiss();
                    getPrintList();
                    return false;
                }
            });
            // The dimming runs only for non-cancelled orders, since the cancelled menu has no
            // cancel or edit entries to look up.
            rightSelectWindow.show(menuImg);
            boolean isCancelled = orderDetailModel.status.equalsIgnoreCase("Cancelled");
            if (!hasCancelOrderPersmision && !isCancelled) {
                rightSelectWindow.getItemText("取消").setAlpha(0.4f);
            }
            if (!hasUpdateOrderPersmision && !isCancelled) {
                rightSelectWindow.getItemText("修改订单").setAlpha(0.4f);
            }
        }
    }

    /**
     * Converts an order into a DrpSkusModel for the billing flow. With updateOrder true the order
     * and after-sale ids are carried so the existing order is edited; with false they are left out
     * and the items are copied into a new order. The parameter hides the field of the same name.
     */
    private void doUpDataOrder(OrderDetailModel orderDetailModel, boolean updateOrder) {
        OrderDetailModel orderDetailModel1 = orderDetailModel;
        drpSkusModel = new DrpSkusModel();
        this.updateOrder = updateOrder;
        drpSkusModel.skus = new ArrayList<>();
        drpSkusModel.drp_co_id = orderDetailModel1.drp_co_id;
        drpSkusModel.drp_co_name = orderDetailModel1.drp_co_name;
        drpSkusModel.remark = orderDetailModel1.remark;
        if (updateOrder) {
            drpSkusModel.order_id = orderDetailModel1.o_id;
            drpSkusModel.as_id = orderDetailModel1.as_id;
        }
        for (OrderDetailModel.OrderSkuItem skuItemModel : orderDetailModel1.items) {
            // Each item is copied by a JSON round trip, so every field whose name matches in
            // SkusBean is carried over.
            DrpSkusModel.SkusBean sku = JSONObject.parseObject(JSON.toJSONString(skuItemModel), DrpSkusModel.SkusBean.class);
            // Linked orders keep positive quantities; otherwise after-sale orders get a leading
            // minus. Example: qty 3 in an unlinked after-sale order gives "-3", in a linked one
            // "3", in a sale order "3".
            if (hasFixOrder) {
                sku.checked_qty = skuItemModel.qty + "";
            } else {
                sku.checked_qty = isSaleOrder ? skuItemModel.qty + "" : "-" + skuItemModel.qty;
            }
            // tempPrice starts equal to sale_price, taken from the item's price.
            sku.sale_price = skuItemModel.price;
            sku.tempPrice = sku.sale_price;
            drpSkusModel.skus.add(sku);
        }
        // hasUnbindSku reads the items of the orderDetailModel field. Request code 10 is the one
        // onActivityResult waits for before calling doFinish.
        if (hasUnbindSku()) {
            Intent intent = new Intent(this, DistributeOrderInfoActivity.class);
            intent.putExtra("drpSkusModel", drpSkusModel);
            intent.putExtra("isFromOrderDetailPage", true);
            startActivityForResult(intent, 10);
        } else {
            doFinish(drpSkusModel, updateOrder);
        }
    }

    /**
     * Loads the SKU model into the shared BillingDataManager through parseHangOrder with an empty
     * first argument, marks it as an order update, and closes this screen.
     */
    private void doFinish(DrpSkusModel drpSkusModel1, boolean updateOrder) {
        BillingDataManager dataManager = BillingDataManager.getInstance();
        dataManager.parseHangOrder("", JSON.toJSONString(drpSkusModel1));
        // After-sale edits carry the after-sale id; sale-order copies record the source order id
        // in copyOrderId. isUpdatingOrder is set true in both edit and copy mode.
        if (!isSaleOrder && updateOrder) {
            dataManager.as_id = afterSaleOrderId;
        }
        if (isSaleOrder && !updateOrder) {
            dataManager.copyOrderId = saleOrderId;
        }
        dataManager.isUpdatingOrder = true;
        // Result code 9 lets the order list know the screen closed for an edit or copy.
        if (fromOrderListActivity) { //判断是否从订单列表过来的修改订单,是的话返回给列表界面
            setResult(9);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 10 continues; the returned skus replace the
        // built list, and hasJustBinded is set after doFinish, which calls finish but does not
        // stop this method.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            drpSkusModel.skus = (ArrayList<DrpSkusModel.SkusBean>) data.getSerializableExtra("skus");
            doFinish(drpSkusModel, updateOrder);
            BillingDataManager.getInstance().hasJustBinded = true;
        }
    }

    /**
     * Returns true as soon as one item has exists equal to "false" (ignoring case); an empty item
     * list returns false.
     */
    private boolean hasUnbindSku() {
        for (OrderDetailModel.OrderSkuItem sku : orderDetailModel.items) {
            if (sku.exists.equalsIgnoreCase("false")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the order with the sale or after-sale endpoint and method, depending on the mode; the
     * parameter carries whichever id matches that mode. It is called again after cancel and split
     * to refresh the screen.
     */
    public void getOrderDetail(String saleOrderId) {
        List<Object> list = new ArrayList<>();
        list.add(saleOrderId);
        JustRequestUtil.post(this, isSaleOrder ? "/mobile/service/order/order.aspx" : "/app/storefront/bill/sale_new.aspx",
                isSaleOrder ? "GetScOrderDetail" : "LoadAfterSale", list,
                new RequestCallBack<OrderDetailModel>() {
                    @Override
                    public void onSuccess(OrderDetailModel itemModelList, String msg) {
                        orderDetailModel = itemModelList;
                        bindDate();

                        // hasFixOrder is decided after bindDate, which does not read it, so the
                        // first bind is the same for linked and unlinked orders.
                        if (isSaleOrder && !StringUtil.isEmpty(orderDetailModel.as_id)) {
                            hasFixOrder = true;
                        }
                        // An after-sale order counts as linked only when o_id is non-empty and not
                        // "0".
                        if (!isSaleOrder && !StringUtil.isEmpty(orderDetailModel.o_id) && !orderDetailModel.o_id.equalsIgnoreCase("0")) {
                            hasFixOrder = true;
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogWinow.showError(OrderDetialActivity.this, msg);

                    }
                });

    }

    /**
     * Fetches the linked sale/return detail by sale order id, stores it, applies the caller's
     * drp_co_name, and when update is true calls update again to continue the edit.
     */
    public void getSaleAndReturnOrderDetail(String saleOrderId, final boolean update) {
        List<Object> list = new ArrayList<>();
        list.add(saleOrderId);
        JustRequestUtil.post(this, "/app/storefront/order/Order.aspx",
                "GetOrderDetail", list,
                new RequestCallBack<OrderDetailModel>() {
                    @Override
                    public void onSuccess(OrderDetailModel itemModelList, String msg) {
                        saleAndReturnOrderDetial = itemModelList;
                        if (!StringUtil.isEmpty(drp_co_name) && itemModelList != null) {
                            itemModelList.drp_co_name = drp_co_name;
                        }
                        if (update) {
                            OrderDetialActivity.this.update();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogWinow.showError(OrderDetialActivity.this, msg);

                    }
                });

    }


    /**
     * Unlinked orders are cancelled by their own id and type. Linked orders are confirmed with a
     * message naming the counterpart, then cancelled through the sale order id with CancelOrder,
     * even when this screen shows the after-sale order.
     */
    public void cancelOrder() {
        if (!hasFixOrder) {
            cancelOrder(isSaleOrder, isSaleOrder ? saleOrderId : afterSaleOrderId);
        } else {
            DialogWinow.showConfirm(this, "对应的" +
                    (isSaleOrder ? "退货单(" + orderDetailModel.as_id : "销售单(" + orderDetailModel.o_id) + ")" +
                    "将一起取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder(true, orderDetailModel.o_id);
                }
            });
        }
    }

    /**
     * The isSaleOrder parameter, not the field, picks CancelOrder or CancelAfterSale; the refresh
     * afterwards uses the field and the screen's own ids.
     */
    private void cancelOrder(boolean isSaleOrder, String order_id) {
        List<Object> list = new ArrayList<>();
        list.add(order_id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true",
                isSaleOrder ? "CancelOrder" : "CancelAfterSale", list,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String text, String msg) {
                        showToast("取消成功");
                        // RESULT_OK tells the caller the order changed; the detail is reloaded so
                        // status and buttons reflect the cancellation.
                        setResult(RESULT_OK);
                        getOrderDetail(OrderDetialActivity.this.isSaleOrder ? saleOrderId : afterSaleOrderId);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogWinow.showError(OrderDetialActivity.this, msg);

                    }
                });

    }

    /**
     * Reverts shipment of a sale order and then continues the edit. On success both loaded models
     * get status "waitconfirm", so a later update no longer takes the "sent" branch, and
     * doUpDataOrder receives the counterpart when the order is linked.
     */
    public void unSend(String saleOrderId) {
        List<Object> list = new ArrayList<>();
        list.add(saleOrderId);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true",
                "UnSend", list,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String text, String msg) {
                        setResult(RESULT_OK);
                        tvStatu.setText("发货中");
                        if (orderDetailModel != null) {
                            orderDetailModel.status = "waitconfirm";
                        }
                        if (saleAndReturnOrderDetial != null) {
                            saleAndReturnOrderDetial.status = "waitconfirm";
                        }
                        doUpDataOrder(hasFixOrder ? saleAndReturnOrderDetial : orderDetailModel, true);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogWinow.showError(OrderDetialActivity.this, msg);
                    }
                });
    }

    /**
     * Sends the sale order id and the requested part count as text; on success the result is set
     * and the detail reloaded so the split shows up.
     */
    public void splitOrder(String toQty) {
        List<Object> list = new ArrayList<>();
        list.add(saleOrderId);
        list.add(toQty);
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx",
                "SplitOrder", list,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String text, String msg) {
                        showToast("拆分成功");
                        setResult(RESULT_OK);
                        getOrderDetail(saleOrderId);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogWinow.showError(OrderDetialActivity.this, msg);

                    }
                });
    }

    /**
     * 更新备注
     *
     */
    private void updateRemark() {
        // Saves the remark by posting the order's receiver and freight fields with AddOrder, the
        // remark coming from edRemark; the Handler shows success, the server error, or a fatal
        // error dialog if reading the reply throws.
        List<Object> ls = new LinkedList<Object>();
        ls.add(getParameterData().toJSONString());
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "AddOrder", ls, this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {
                                showToast("修改成功");
                                edRemark.clearFocus();
                            } else {
                                DialogWinow.showError(OrderDetialActivity.this, jsonObj.ErrorMsg);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(OrderDetialActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
                        }
                    }
                });
    }

    /**
     * receiver_mobile is filled from receiver_mobile_en and freight from f_freight; every other
     * value comes from the loaded order except remark, which is read from the edit field.
     */
    public JSONObject getParameterData() {
        JSONObject postJson = new JSONObject();
        postJson.put("o_id", orderDetailModel.o_id);
        postJson.put("freight", orderDetailModel.f_freight);
        postJson.put("receiver_name", orderDetailModel.receiver_name);
        postJson.put("receiver_mobile", orderDetailModel.receiver_mobile_en);
        postJson.put("receiver_state", orderDetailModel.receiver_state);
        postJson.put("receiver_city", orderDetailModel.receiver_city);
        postJson.put("receiver_district", orderDetailModel.receiver_district);
        postJson.put("receiver_address", orderDetailModel.receiver_address);
        postJson.put("remark", edRemark.getText().toString());
        postJson.put("buyer_message", orderDetailModel.buyer_message);
        return postJson;
    }

    /**
     * Sale orders print by saleOrderId; after-sale orders print by as_id when the isBluePrint
     * setting is on, otherwise by io_id.
     */
    private void printOrder() {
        if (printHelper == null) {
            printHelper = new PrintHelper(this, isSaleOrder ? PrintTypeEnum.SALE : PrintTypeEnum.RETURN);
        }
        boolean isBluePrint = mSp.getJustSettingBoolean("isBluePrint", false);
        printHelper.print(isSaleOrder ? saleOrderId : isBluePrint ? orderDetailModel.as_id : orderDetailModel.io_id);
    }

    private void getPrintList() {
        if (printHelper == null) {
            printHelper = new PrintHelper(this, isSaleOrder ? PrintTypeEnum.SALE : PrintTypeEnum.RETURN);
        }
        printHelper.getPrintListPrint(null);
    }

    /**
     * Builds a request for a new order from the current items. Total is the sum of price times
     * quantity. Example: price "12.5" with qty 2 and price "3" with qty 1 give 28 and totalQty
     * "4". Returns null when items is null.
     */
    private PayRequestModel getPayRequestModel() {
        if (orderDetailModel.items == null) {
            return null;
        } else {
            PayRequestModel payRequestModel = new PayRequestModel();
            payRequestModel.drp_co_id = orderDetailModel.drp_co_id;
            payRequestModel.drp_co_name = orderDetailModel.drp_co_name;
            List<DrpSkusModel.SkusBean> skus = new ArrayList<>();
            int totalQty = 0;
            String totalAmount = "0";
            for (OrderDetailModel.OrderSkuItem orderSkuItem : orderDetailModel.items) {
                DrpSkusModel.SkusBean sku = new DrpSkusModel.SkusBean();
                sku.sku_id = orderSkuItem.sku_id;
                sku.i_id = orderSkuItem.i_id;
                sku.sale_price = orderSkuItem.price;
                sku.checked_qty = orderSkuItem.qty + "";
                sku.name = orderSkuItem.name;
                sku.properties_value = orderSkuItem.properties_value;
                sku.pic = orderSkuItem.pic;
                skus.add(sku);
                totalQty += orderSkuItem.qty;
                totalAmount = CurrencyUtil.addBigDecimal(totalAmount, CurrencyUtil.multiplyBigDecimal(sku.sale_price, sku.checked_qty));
            }

            payRequestModel.iteminfo = skus;
            payRequestModel.payinfo = new PayRequestModel.PayInfo();
            payRequestModel.copy_orderid = saleOrderId;
            payRequestModel.payinfo.amount = totalAmount;
            payRequestModel.payinfo.pay_amount = totalAmount;
            payRequestModel.totalQty = totalQty + "";
            // The payment label, sentpurchase and WaitConfirm type are fixed values, not taken
            // from the loaded order.
            payRequestModel.payinfo.payment = "赊账";
            payRequestModel.sentpurchase = true;
            payRequestModel.type = "WaitConfirm";
            return payRequestModel;
        }
    }

    /**
     * Posts a MessageEvent with eventIndex 3 on the default EventBus; subscribers elsewhere decide
     * what it refreshes.
     */
    private void refreshPeidanPage() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.eventIndex = 3;
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Asks the server for the print code of a sale order and hands a one-element list to print. On
     * failure the ErrorMsg is shown, or Message if ErrorMsg is empty; exceptions while reading the
     * reply are ignored.
     */
    public void PrintOrders(String o_id) {
        List<Object> ls = new ArrayList<Object>();
        ls.add(o_id);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "getPrintCode", ls,
                this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {
                                JSONObject s = (JSONObject) jsonObj.Obj;
                                if (s != null) {
                                    ArrayList<String> list = new ArrayList<>();
                                    String printCode = s.getString("printCode");
                                    list.add(printCode);
                                    print(list);
                                }
                            } else {
                                if (jsonObj != null && !StringUtil.isEmpty(jsonObj.ErrorMsg)) {
                                    showToast(jsonObj.ErrorMsg);
                                } else if (jsonObj != null && !StringUtil.isEmpty(jsonObj.Message)) {
                                    showToast(jsonObj.Message);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Same flow as PrintOrders, but for a return order keyed by io_id and the getPrintCodeReturn
     * method.
     */
    public void PrintReturnOrders(String io_id) {
        List<Object> ls = new ArrayList<Object>();
        ls.add(io_id);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "getPrintCodeReturn",
                ls, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                            if (jsonObj.IsSuccess) {
                                JSONObject s = (JSONObject) jsonObj.Obj;
                                if (s != null) {
                                    ArrayList<String> list = new ArrayList<>();
                                    String printCode = s.getString("printCode");
                                    list.add(printCode);
                                    print(list);
                                }
                            } else {
                                if (jsonObj != null
                                        && !StringUtil.isEmpty(jsonObj.ErrorMsg)) {
                                    showToast(jsonObj.ErrorMsg);
                                } else if (jsonObj != null
                                        && !StringUtil.isEmpty(jsonObj.Message)) {
                                    showToast(jsonObj.Message);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Posts the request from getPayRequestModel to CreateSupplierOrder; does nothing when that
     * model is null. On success it shows the new order_id (empty if absent), plays a tip, sets
     * RESULT_OK and posts the refresh event.
     */
    public void copyOrder() {
        PayRequestModel payRequestModel = getPayRequestModel();
        if (payRequestModel != null) {
            List<Object> list = new ArrayList<>();
            list.add(JSON.toJSONString(payRequestModel));
            JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx",
                    "CreateSupplierOrder", list,
                    new RequestCallBack<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject, String msg) {
                            String orderId = "";
                            if (jsonObject.containsKey("order_id")) {
                                orderId = jsonObject.getString("order_id");
                            }

                            DialogWinow.showTip(OrderDetialActivity.this, "订单复制成功，请在待配货列表或历史单据中查看(订单号:" + orderId + ")");
                            playTip();
                            setResult(RESULT_OK);
                            refreshPeidanPage();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogWinow.showError(OrderDetialActivity.this, msg);

                        }
                    });

        }
    }


    /**
     * Share link set by getShareLinkForShare and read by doShare.
     */
    private String shareUrl;
    private WechatShareManager mShareManager;

    /**
     * Requests a share link for the order's drp_co_id and o_id; an empty "data" value shows a
     * toast and skips sharing.
     */
    private void getShareLinkForShare(final OrderDetailModel orderDetailModel) {
        if (orderDetailModel != null) {
            JSONObject json = new JSONObject();
            json.put("drpCoId", orderDetailModel.drp_co_id);
            json.put("oId", orderDetailModel.o_id);
            ArrayList<Object> list = new ArrayList<>();
            list.add(json.toJSONString());
            JustRequestUtil.post(
                    this,
                    "/app/scm/SC/StoreSc.aspx",
                    "GetShareUrl", list,
                    new RequestCallBack<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject o, String msg) {
                            shareUrl = StringUtil.getString(o, "data", "");
                            if (!StringUtil.isEmpty(shareUrl)) {
                                doShare(orderDetailModel);
                            } else {
                                showToast("获取链接失败");
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            DialogWinow.showError(OrderDetialActivity.this, msg);
                        }
                    });
        }
    }

    /**
     * Share text holds the order number, then the paid total when there is no pickup code or the
     * pickup code when there is, then the order date. The first item's picture becomes the
     * thumbnail. paid_amount is parsed as BigDecimal before formatting.
     */
    private void doShare(OrderDetailModel orderDetailModel) {
        if (orderDetailModel != null) {
            String info = "订单号：" + orderDetailModel.o_id + "\n";
            BigDecimal price = new BigDecimal(orderDetailModel.paid_amount);
            String amount = price.toString();
            if (StringUtil.isEmpty(orderDetailModel.l_id)) {
                info += "总金额：" + CurrencyUtil.getCurrencyFormat(amount) + "\n";
            } else {
                info += "取件码：" + orderDetailModel.l_id + "\n";
            }
            info += "日期：" + orderDetailModel.order_date;
            if (!StringUtil.isEmpty(shareUrl)) {
                String imgURL = "";
                List<OrderDetailModel.OrderSkuItem> orderSkuItems = orderDetailModel.items;
                if (orderSkuItems != null && orderSkuItems.size() > 0) {
                    OrderDetailModel.OrderSkuItem firstModel = orderSkuItems.get(0);
                    if (firstModel != null) {
                        imgURL = firstModel.pic;
                    }
                }
                WechatShareManager.ShareContentWebpage mshareWeb = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpag(orderDetailModel.drp_co_name + "的订单分享", info, shareUrl, imgURL);
                mShareManager.shareByWebchat(mshareWeb, 0);
            }
        }
    }
}
