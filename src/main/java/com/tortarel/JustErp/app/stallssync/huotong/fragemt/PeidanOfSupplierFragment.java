/*
 * Lists supplier orders page by page from the SearchOrder endpoint, filtered by status
 * ("WaitConfirm" or "Delivering"), by distributor and by a sort key. Each order becomes an
 * expandable GroupItem whose children are one style row per i_id followed by one row per color. At
 * most one order is selected at a time, and the commit, peihuo, print and cancel actions all act
 * on that selection. doCommit claims the order via SaveOrderExt, routes orders with unbound SKUs
 * through DistributeOrderInfoActivity (request 10), or loads the order into the BillingDataManager
 * singleton and notifies onDataChangeListener. Results from scanning (30), binding (10) and
 * choosing a distributor (40) come back through onActivityResult, and requestSeq lets only the
 * newest list request update the adapter.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.DistributeOrderInfoActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.LotsPrintOrderActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseDrpActivity;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.PeidanOfSupplierAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.OnDataChangeListener;
import com.tortarel.JustErp.app.stallssync.huotong.model.SaleOrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.GoodsColorSortModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.OnNotifyObjectListener;
import com.tortarel.JustErp.app.stallssync.model.POrderModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PeidanOfSupplierFragment extends BaseFragment {

    /**
     * Current server status filter. Only "WaitConfirm" and "Delivering" are assigned in this
     * class, and the value drives both the query and which branch doCommit takes.
     */
    private String statu = "WaitConfirm";

    /**
     * Server sort keys, in the same order as the four sort labels that sortItem maps to positions
     * 0 to 3. For example, the third label (order amount) sends "sumAmount".
     */
    public String[] orderKeyArray = new String[]{"created", "qty", "sumAmount", "drp_co_name"};

    SmartRefreshLayout refreshLayout;
    /**
     * Next page to request. refresh resets it to 1 and each successful load increments it, so page
     * 1 replaces the adapter data and later pages append to it.
     */
    int pageIndex = 1;
    int pageSize = 20;
    /**
     * Bumped by every getData call. Each callback compares the value it captured and drops itself
     * if a newer request has started, for example when the tab is switched while page 1 of the old
     * status is still loading.
     */
    int requestSeq = 0;
    private RecyclerView mRecyclerView;
    private PeidanOfSupplierAdapter mAdapter;
    private Button commitBtn;
    /**
     * Built by doCommit from the chosen order and read later by saveOrderExt and by the request-10
     * result, so it always describes the last order passed to doCommit.
     */
    DrpSkusModel drpSkusModel;
    PrintHelper printHelper;
    private TextView drpNameText;
    /**
     * Distributor filter sent as drp_id. An empty string means no filter; it is set from the
     * ChooseDrpActivity result and cleared by any other activity result.
     */
    private String drp_id = "";
    /**
     * Sort key and direction. Both start empty (no sorting), are set together by sortItem, and are
     * also passed to LotsPrintOrderActivity so batch printing uses the same order.
     */
    public String orderByStr = "";
    public String sortType = "";
    private OnNotifyObjectListener onNotifyObjectListener;
    /**
     * The single selected order row, or null when none is selected. It is cleared whenever page 1
     * reloads, because the old row objects are replaced.
     */
    private GroupItem lastGroupItem;
    private ImageView menuImg;
    private RadioGroup orderTypeGroup;

    public void setOnNotifyObjectListener(OnNotifyObjectListener onNotifyObjectListener) {
        this.onNotifyObjectListener = onNotifyObjectListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_peidan_supplier;
    }

    @Override
    public void initView() {
        sortBtn = findViewById(R.id.iv_sort);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data; the first page arrives through getData and setNewData.
        mAdapter = new PeidanOfSupplierAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        commitBtn = (Button) findViewById(R.id.btn_commit);
        peihuoBtn = (Button) findViewById(R.id.btn_peihuo);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        drpNameText = (TextView) findViewById(R.id.tv_drp_name);
        menuImg = (ImageView) findViewById(R.id.iv_menu);
        orderTypeGroup = (RadioGroup) findViewById(R.id.group_order_type);
        // Loads the first page immediately without a dialog. setUserVisibleHint later triggers one
        // more refresh with a dialog.
        getData(statu, false);
    }

    /**
     * Does nothing until initView has created the list, so calls made before the view exists are
     * ignored. Resetting to page 1 makes the response replace the list instead of appending to it.
     */
    public void refresh(boolean showDialog) {
        if (mRecyclerView != null) {
            pageIndex = 1;
            getData(statu, showDialog);
        }
    }

    /**
     * Forces the list back to the "WaitConfirm" tab and reloads quietly. RadioGroup.check does not
     * fire the buttons' OnClickListeners, so onCheckChange does not trigger a second load.
     */
    public void notifyPeihuo() {
        if (mRecyclerView != null) {
            statu = "WaitConfirm";
            orderTypeGroup.check(R.id.btn_wait_confirm);
            peihuoBtn.setVisibility(View.VISIBLE);
            refresh(false);
        }
    }

    /**
     * Called from button clicks, not check-change events, so tapping the already active tab also
     * reloads it. The peihuo button is shown only on the "WaitConfirm" tab.
     */
    private void onCheckChange() {
        int checkedId = orderTypeGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.btn_wait_confirm) {
            statu = "WaitConfirm";
            refresh(true);
            peihuoBtn.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_delivering) {
            statu = "Delivering";
            refresh(true);
            peihuoBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Ensures that the first refresh on becoming visible happens only once.
     */
    boolean hasLoadData = false;

    @Override
    public void initListener() {
        waitConfirmBtn = (RadioButton) findViewById(R.id.btn_wait_confirm);
        deliveringBtn = (RadioButton) findViewById(R.id.btn_delivering);
        waitConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckChange();
            }
        });
        deliveringBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckChange();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the name toggles selection and keeps at most one order selected; the
                // previously selected row is cleared and redrawn so its highlight goes away.
                if (view.getId() == R.id.box_name) {
                    GroupItem groupItem = (GroupItem) view.getTag();
                    groupItem.isSelected = !groupItem.isSelected;
                    if (lastGroupItem != null && lastGroupItem != groupItem) {
                        lastGroupItem.isSelected = false;
                        mAdapter.notifyItemChanged(mAdapter.getData().indexOf(lastGroupItem));
                    }
                    if (groupItem.isSelected) {
                        lastGroupItem = groupItem;
                    } else {
                        lastGroupItem = null;
                    }
                } else if (view.getId() == R.id.arrow) {
                    GroupItem itemEntity = (GroupItem) view.getTag();
                    List<ChildItem> subItems = itemEntity.getSubItems();
                    if (itemEntity.isExpanded()) {
                        mAdapter.collapse(position);
                        Animator.rotate(view, 0, 0, 300);
                        if (subItems != null && subItems.size() > 0) {
                            mRecyclerView.scrollToPosition(position + 1);
                        }
                    } else {
                        mAdapter.expand(position);
                        Animator.rotate(view, 0, -180, 300);
                    }
                } else if (view.getId() == R.id.btn_expand) {
                    GroupItem itemEntity = (GroupItem) view.getTag();
                    List<ChildItem> subItems = itemEntity.getSubItems();
                    View arrowView = (View) view.getTag(R.id.arrow);
                    if (itemEntity.isExpanded()) {
                        mAdapter.collapse(position);
                        Animator.rotate(arrowView, 0, 0, 300);
                        if (subItems != null && subItems.size() > 0) {
                            mRecyclerView.scrollToPosition(position + 1);
                        }
                    } else {
                        mAdapter.expand(position);
                        Animator.rotate(arrowView, 0, -180, 300);
                    }
                } else if (view.getId() == R.id.btn_cancel) {
                    GroupItem itemEntity = (GroupItem) view.getTag();
                    final POrderModel purchaseOrderModel = (POrderModel) itemEntity.getData();
                    final String delivering_id = purchaseOrderModel.delivering_id;
                    if (!purchaseOrderModel.status.equalsIgnoreCase("WaitConfirm")) {
                        showToast("当前订单不是待配货状态");
                        return;
                    }
                    if (StringUtil.isEmpty(delivering_id)) {
                        showToast("该订单还未被领取，不能取消领取");
                        return;
                    }
                    //如果不是管理员也没领
                    String userID = mSp.getUserID();
                    if (!userID.equals(delivering_id) && !BillingDataManager.getInstance().isManagerRole) {
                        DialogWinow.showError(getActivity(), "非管理员或自己领取的订单，不能取消领取");
                        return;
                    }
                    SwipeMenuLayout.getViewCache().quickClose();
                    cancelHang(purchaseOrderModel.o_id);
                }
            }
        });
        // The commit button sends the selected order as PEIHUO_PAY, and the peihuo button sends it
        // as PEIHUO_COMPLETE; doCommit handles the null-selection case.
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit(lastGroupItem, SaleOrderTypeEnum.PEIHUO_PAY);
            }
        });
        peihuoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit(lastGroupItem, SaleOrderTypeEnum.PEIHUO_COMPLETE);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh(false);
            }
        });
        //加载更多
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(statu, false);
            }
        }, mRecyclerView);

        findViewById(R.id.layout_drp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseDrpActivity.class);
                // Request code 40 is read back in onActivityResult to set the distributor filter.
                startActivityForResult(intent, 40);
            }
        });

        menuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopu();
            }
        });

        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopu();
            }
        });

    }

    private View sortBtn;
    private RightSelectWindow sortWindow;
    private TextView[] sortTextArray;

    /**
     * The sort window is built once. The first sortItem(null) puts all four labels into the
     * neutral icon state without reloading.
     */
    private void showSortPopu() {
        if (sortWindow == null) {

            sortWindow = new RightSelectWindow(getActivity(), null, false, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String itemStr) {
                    TextView textView = sortWindow.getItemText(itemStr);
                    // Toggling before sortItem makes repeated taps on one label alternate between
                    // asc and desc. Tapping a different label starts it at asc, because sortItem
                    // deselects every other label.
                    textView.setSelected(!textView.isSelected());
                    sortItem(textView);
                }
            }, null, "下单时间", "商品数量", "订单金额", "客户名称");
            sortTextArray = new TextView[4];
            sortTextArray[0] = sortWindow.getItemText("下单时间");
            sortTextArray[1] = sortWindow.getItemText("商品数量");
            sortTextArray[2] = sortWindow.getItemText("订单金额");
            sortTextArray[3] = sortWindow.getItemText("客户名称");
            sortItem(null);
        }
        sortWindow.show(sortBtn);
    }

    /**
     * For the tapped label: selected means icon 0 and "asc", unselected means icon 1 and "desc",
     * and the list reloads with a dialog. Every other label is deselected and shown with icon 2. A
     * null argument only resets icons.
     */
    private void sortItem(TextView textView) {
        if (sortTextArray != null) {
            for (TextView sortText : sortTextArray) {
                if (textView != null && textView == sortText) {
                    setIcon(textView, textView.isSelected() ? 0 : 1);
                    int position = 0;
                    orderByStr = "";
                    sortType = "";
                    if (textView.getText().toString().equals("下单时间")) {
                        position = 0;
                    } else if (textView.getText().toString().equals("商品数量")) {
                        position = 1;
                    } else if (textView.getText().toString().equals("订单金额")) {
                        position = 2;
                    } else if (textView.getText().toString().equals("客户名称")) {
                        position = 3;
                    }
                    orderByStr = orderKeyArray[position];
                    sortType = textView.isSelected() ? "asc" : "desc";
                    refresh(true);
                } else {
                    sortText.setSelected(false);
                    setIcon(sortText, 2);
                }
            }
        }
    }

    /**
     * Replaces only the right-hand compound drawable with one of three arrow icons and keeps the
     * left, top and bottom drawables. Any type other than 0 to 2 removes the right icon.
     */
    private void setIcon(TextView textView, int type) {
        // The icon is 16dp square; at a density of 3.0 that is 48 px.
        int w = (int) (16 * getResources().getDisplayMetrics().density);
        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable rightDrable = null;
        switch (type) {
            case 0:
                rightDrable = getResources().getDrawable(R.drawable.jiantou_1);
                break;
            case 1:
                rightDrable = getResources().getDrawable(R.drawable.jiantou_0);
                break;
            case 2:
                rightDrable = getResources().getDrawable(R.drawable.jiantou_2);
                break;
            default:
                break;
        }

        // Index 2 of getCompoundDrawables is the right-side drawable.
        drawables[2] = rightDrable;
        if (drawables[2] != null)
            drawables[2].setBounds(0, 0, w, w);
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private RightSelectWindow menuPopu;

    /**
     * The menu is built once. Long-pressing the first print entry or the barcode entry dismisses
     * the menu and calls PrintHelper.getPrintListPrint instead of acting on the selected order.
     */
    private void showMenuPopu() {
        if (menuPopu == null) {
            menuPopu = new RightSelectWindow(getActivity(), null, new RightSelectWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String itemStr) {
                    onMenuItemClick(itemStr);
                }
            }, null, "打印配货单", "批量打印配货单", "打印我的商品条码", "扫描订单号", "取消订单");
            menuPopu.getItemLayout("打印配货单").setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    menuPopu.dismiss();
                    getPrintList();
                    return false;
                }
            });
            menuPopu.getItemLayout("打印我的商品条码").setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    menuPopu.dismiss();
                    PrintHelper printHelper = new PrintHelper((BaseActivity) getActivity(), PrintTypeEnum.TAGS);
                    printHelper.getPrintListPrint(null);
                    return false;
                }
            });
        }
        // The cancel-order entry is dimmed to 0.4 alpha when the "@配单-取消订单" permission is missing.
        // This is re-checked on every show, and onMenuItemClick checks the same permission again.
        menuPopu.getItemText("取消订单").setAlpha(((MainBaseActivity) getActivity()).mSp.isShow("@配单-取消订单") ? 1 : 0.4f);
        menuPopu.show(menuImg);
    }

    /**
     * Dispatches on the label text, so each case must match a string passed to the
     * RightSelectWindow constructor exactly.
     */
    private void onMenuItemClick(String itemStr) {
        switch (itemStr) {
            case "批量打印配货单":
                Intent intent = new Intent(getActivity(), LotsPrintOrderActivity.class);
                intent.putExtra("statu", statu);
                intent.putExtra("orderByStr", orderByStr);
                intent.putExtra("sortType", sortType);
                intent.putExtra("drp_id", drp_id);
                startActivity(intent);
                break;
            case "打印配货单":
                if (lastGroupItem == null) {
                    showToast("请选择配货单");
                    break;
                }
                POrderModel purchaseOrderModel = (POrderModel) lastGroupItem.getData();
                printOrder(purchaseOrderModel.o_id);
                break;
            case "打印我的商品条码":
                printTags();
                break;
            case "扫描订单号":
                scanOrder();
                break;
            case "取消订单":
                if (!((MainBaseActivity) getActivity()).mSp.isShow("@配单-取消订单")) {
                    showToast("没有取消配货单权限，请联系管理员开通");
                    break;
                }
                if (lastGroupItem == null) {
                    showToast("请选择订单");
                    break;
                }
                purchaseOrderModel = (POrderModel) lastGroupItem.getData();
                cancelOrder(purchaseOrderModel.o_id);
                break;
            case "取消领取":
                if (lastGroupItem == null) {
                    showToast("请选择订单");
                    break;
                }
                purchaseOrderModel = (POrderModel) lastGroupItem.getData();
                String delivering_id = purchaseOrderModel.delivering_id;
                if (!purchaseOrderModel.status.equalsIgnoreCase("WaitConfirm")) {
                    showToast("当前订单不是待配货状态");
                    break;
                }
                if (StringUtil.isEmpty(delivering_id)) {
                    showToast("该订单还未被领取，不能取消领取");
                    break;
                }
                String userID = mSp.getUserID();
                if (!userID.equals(delivering_id) && !BillingDataManager.getInstance().isManagerRole) {
                    DialogWinow.showError(getActivity(), "非管理员或自己领取的订单，不能取消领取");
                    break;
                }
                cancelHang(purchaseOrderModel.o_id);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a JSON array of sku_id and qty pairs from checked_qty, which getData(list) set from
     * each SKU's qty. If any SKU has exists equal to "false", the loop stops and an error is shown
     * instead of printing.
     */
    private void printTags() {
        if (lastGroupItem == null) {
            showToast("请先选择订单");
            return;
        }
        POrderModel pOrderModel = (POrderModel) lastGroupItem.getData();

        List<SkuCheckModel> allSkuArray = pOrderModel.items;
        JSONArray skus = new JSONArray();
        boolean hasUnBindSku = false;
        if (allSkuArray != null) {
            for (SkuCheckModel skuCheckModel : allSkuArray) {
                JSONObject sku = new JSONObject();
                sku.put("sku_id", skuCheckModel.sku_id);
                sku.put("qty", skuCheckModel.checked_qty);
                skus.add(sku);
                if (skuCheckModel.exists.equalsIgnoreCase("false")) {
                    hasUnBindSku = true;
                    break;
                }
            }
        }
        if (hasUnBindSku) {
            DialogWinow.showError(getActivity(), "包含未绑定的商品，请先去绑定商品");
        } else {
            PrintHelper printHelper = new PrintHelper((BaseActivity) getActivity(), PrintTypeEnum.TAGS);
            printHelper.printSkus(skus);
        }
    }

    /**
     * Sends the order id as the only argument of CancelOrder and reloads page 1 on success.
     */
    public void cancelOrder(String o_id) {
        List<Object> list = new ArrayList<>();
        list.add(o_id);
        JustRequestUtil.post(getActivity(), "/app/storefront/bill/sale_new.aspx#isAllowReturnValue=true", "CancelOrder", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s, String msgs) {
                showToast("取消订单成功");
                refresh(true);
            }

            @Override
            public void onFailure(int i, String msgs) {
                DialogWinow.showError(getActivity(), msgs);
            }
        });
    }

    /**
     * Calls SaveOrderExt with add=false, the opposite of the add=true claim in saveOrderExt. The
     * argument is the JSON object serialized to a string.
     */
    private void cancelHang(String orderId) {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("order_id", orderId);
        object.put("add", false);
        list.add(object.toJSONString());
        JustRequestUtil.post(getActivity(), "/app/storefront/order/Order.aspx#isAllowReturnValue=true", "SaveOrderExt", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msgs) {
                showToast("取消成功");
                refresh(true);
            }

            @Override
            public void onFailure(int i, String msgs) {
                DialogWinow.showError(getActivity(), msgs);
            }
        });
    }

    /**
     * Request code 30; the extras "from" and "jsFun" are passed to CaptureActivity as given.
     */
    private void scanOrder() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("from", "js");
        intent.putExtra("jsFun", "");
        startActivityForResult(intent, 30);
        getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * There are three cases. A scan result searches for the scanned order. A binding result (10)
     * loads the order for payment. Every other result clears the distributor filter and reloads,
     * including a canceled scan, a canceled distributor choice and any result for request 20 from
     * DistributeOrderInfoActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String result = data.getStringExtra("text");
            getScanOrderData(result);
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // Replaces the model's SKUs with those returned by the binding screen, then lets
            // parseHangOrder load BillingDataManager from the model serialized as JSON.
            drpSkusModel.skus = (ArrayList<DrpSkusModel.SkusBean>) data.getSerializableExtra("skus");
            BillingDataManager dataManager = BillingDataManager.getInstance();
            dataManager.parseHangOrder("",JSON.toJSONString(drpSkusModel));
            // doCommit sends an order here only to be paid (PEIHUO_PAY); parseHangOrder reset the type and so_id.
            dataManager.so_id = drpSkusModel.so_id;
            dataManager.saleOrderTypeEnum = SaleOrderTypeEnum.PEIHUO_PAY;
            // Marks that a binding just happened and tells the host that BillingDataManager now
            // holds the order.
            BillingDataManager.getInstance().hasJustBinded = true;
            if (onDataChangeListener != null) {
                onDataChangeListener.onDataChanged();
            }
        } else {
            if (requestCode == 40 && resultCode == Activity.RESULT_OK) {
                DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
                drpNameText.setText(drpModel.text);
                drp_id = drpModel.value;
            } else {
                drpNameText.setText("");
                drp_id = "";
            }
            refresh(true);
        }
    }

    /**
     * Searches for one order by id with no status or distributor filter, then commits it as
     * PEIHUO_COMPLETE. doCommit still checks the order's status against the active tab.
     */
    private void getScanOrderData(String orderId) {
        JSONObject searchJson = new JSONObject();
        searchJson.put("page_index", "1");
        searchJson.put("page_size", "10");
        searchJson.put("drp_id", "");
        searchJson.put("order_id", orderId);
        searchJson.put("sc_type", "sc");
        List<Object> list = new ArrayList<>();
        list.add(searchJson.toJSONString());
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "SearchOrder", list, true, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msgs) {
                JSONObject object = JSON.parseObject((String) o);
                if (object.containsKey("orders")) {
                    List<POrderModel> POrderModelList = JSON.parseArray(object.getString("orders"), POrderModel.class);
                    // Continues only if the first returned order has at least one item line;
                    // otherwise a not-found toast is shown.
                    if (!(POrderModelList.size() > 0 && POrderModelList.get(0).items != null && POrderModelList.get(0).items.size() > 0)) {
                        showToast("未查询到相关订单");
                        return;
                    }
                    List<MultiItemEntity> list = getData(POrderModelList);
                    doCommit((GroupItem) list.get(0), SaleOrderTypeEnum.PEIHUO_COMPLETE);
                } else {
                    showToast("未查询到相关订单");
                }
            }

            @Override
            public void onFailure(int i, String msgs) {
                DialogWinow.showError(getActivity(), msgs);
            }
        });
    }

    /**
     * The status parameter hides the field of the same name; callers pass the field. pageIndex,
     * drp_id and the sort fields are read from the fragment at call time.
     */
    private void getData(String statu, final boolean showDialog) {
        JSONObject searchJson = new JSONObject();
        searchJson.put("page_index", pageIndex + "");
        searchJson.put("page_size", pageSize + "");
        searchJson.put("drp_id", drp_id);
        searchJson.put("status", statu);
        searchJson.put("loaditem", true);
        searchJson.put("orderByStr", orderByStr);
        searchJson.put("sortType", sortType);
        List<Object> list = new ArrayList<>();
        list.add(searchJson.toJSONString());
        // Captures this request's sequence number so that the callbacks below can ignore responses
        // from requests that have been superseded.
        final int seq = ++requestSeq;
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "SearchOrder", list, showDialog, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msgs) {
                if (seq != requestSeq) {
                    return;
                }
                // On the first page the selected row is cleared, because setNewData discards the
                // old row objects.
                if (pageIndex == 1) {
                    lastGroupItem = null;
                }
                JSONObject object = JSON.parseObject((String) o);
                if (object.containsKey("orders")) {
                    List<POrderModel> POrderModelList = JSON.parseArray(object.getString("orders"), POrderModel.class);
                    List<MultiItemEntity> list = getData(POrderModelList);

                    if (pageIndex == 1) {
                        mAdapter.setNewData(list);
                        refreshLayout.finishRefresh();
                    } else {
                        mAdapter.addData(list);
                        mAdapter.loadMoreComplete();
                    }
                    // A page shorter than pageSize ends paging. For example, with 37 orders, page
                    // 1 returns 20, page 2 returns 17 and calls loadMoreEnd, and pageIndex ends at
                    // 3.
                    if (list.size() < pageSize) {
                        mAdapter.loadMoreEnd();
                    }
                    pageIndex++;
                }
            }

            @Override
            public void onFailure(int i, String msgs) {
                if (seq != requestSeq) {
                    return;
                }
                // Stops whichever indicator started this request: pull-to-refresh for page 1,
                // load-more for later pages.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(getActivity(), msgs);
            }
        });
    }

    /**
     * Converts orders into rows. Each order gets a GroupItem whose children are a type-1 style row
     * followed by type-2 color rows. For example, style A (red 2, blue 1) and style B (red 3) give
     * A, red, blue, B, red, and the order's qty becomes "6".
     */
    private List<com.chad.library.adapter.base.entity.MultiItemEntity> getData(List<POrderModel> POrderModelList) {
        List<com.chad.library.adapter.base.entity.MultiItemEntity> list = new ArrayList<>();

        for (int i = 0; i < POrderModelList.size(); i++) {
            GroupItem groupItem = new GroupItem();
            POrderModel pOrderModel = POrderModelList.get(i);
            groupItem.setData(pOrderModel);
            int qty = 0;
            if (pOrderModel.items != null) {
                ArrayList<String> iIdArray = getIIdArray((ArrayList<SkuCheckModel>) pOrderModel.items);
                //获取同一个款号的skuid
                for (String i_id : iIdArray) {
                    ArrayList<SkuCheckModel> sameIIdSkus = getSameIIdSkus(i_id, (ArrayList<SkuCheckModel>) pOrderModel.items);
                    ArrayList<ColorSkusModel> colorSkusModels = getColorSkusModels(sameIIdSkus);
                    if (!colorSkusModels.isEmpty()) {
                        // The style row copies only i_id, taken from the first SKU of the first
                        // color, and the full color list is then attached to it.
                        GoodsColorSortModel goodsModel = getGoodsModel(colorSkusModels.get(0).skus.get(0));
                        goodsModel.colorSortModels = colorSkusModels;

                        ChildItem childItem = new ChildItem();
                        childItem.setType(1);
                        childItem.setData(goodsModel);
                        groupItem.addSubItem(childItem);
                        for (ColorSkusModel colorSkusModel : colorSkusModels) {
                            ChildItem childItem2 = new ChildItem();
                            childItem2.setType(2);
                            childItem2.setData(colorSkusModel);
                            groupItem.addSubItem(childItem2);
                            for (SkuCheckModel sku : colorSkusModel.skus) {
                                // Normalizes each SKU for the editing screens: color and size are
                                // resolved, sale_price and tempPrice are set to price, and
                                // checked_qty is set to qty parsed with StringUtil.toInt.
                                BillingDataManager.getInstance().setSkuColorAndSize(sku);
                                qty += StringUtil.toInt(sku.qty);
                                sku.sale_price = sku.price;
                                sku.tempPrice = sku.price;
                                sku.checked_qty = StringUtil.toInt(sku.qty);
                            }
                        }
                    }

                }

            }
            pOrderModel.qty = qty + "";
            list.add(groupItem);
        }
        return list;
    }

    /**
     * Returns distinct style ids in first-seen order. An empty i_id is replaced on the SKU itself
     * by a fixed placeholder, so grouping and display use the same value.
     */
    private ArrayList<String> getIIdArray(ArrayList<SkuCheckModel> skuCheckModels) {
        ArrayList<String> strings = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : skuCheckModels) {
            if (StringUtil.isEmpty(skuCheckModel.i_id)) {
                skuCheckModel.i_id = "无款号";
            }
            if (!strings.contains(skuCheckModel.i_id)) {
                strings.add(skuCheckModel.i_id);
            }
        }
        return strings;
    }

    //获取款号相同的sku
    private ArrayList<SkuCheckModel> getSameIIdSkus(String i_id, ArrayList<SkuCheckModel> skuCheckModels) {
        ArrayList<SkuCheckModel> sameIIdArray = new ArrayList<>();
        for (SkuCheckModel sku : skuCheckModels) {
            BillingDataManager.getInstance().setSkuColorAndSize(sku);
            if (StringUtil.isEmpty(sku.i_id)) {
                sku.i_id = "无款号";
            }
            if (sku.i_id != null && sku.i_id.equals(i_id)) {
                sameIIdArray.add(sku);
            }
        }
        return sameIIdArray;
    }

    /**
     * Groups one style's SKUs by distinct color in first-seen order. A SKU matches by its color
     * field or, when that is empty, by the text before the first ";" of properties_value, so
     * "Red;XL" matches "Red".
     */
    public ArrayList<ColorSkusModel> getColorSkusModels(ArrayList<SkuCheckModel> skus) {
        ArrayList<String> colorArray = new ArrayList<>();
        for (SkuCheckModel sku : skus) {
            if (!colorArray.contains(sku.color)) {
                colorArray.add(sku.color);
            }
        }
        ArrayList<ColorSkusModel> colorSkusModels = new ArrayList<>();
        for (int j = 0; j < colorArray.size(); j++) {
            String color = colorArray.get(j);
            String pic = "";
            ArrayList<SkuCheckModel> sameColorSkus = new ArrayList<>();
            for (int k = 0; k < skus.size(); k++) {
                SkuCheckModel skuModel = skus.get(k);
                skuModel.tempPrice = skuModel.sale_price;
                if (!StringUtil.isEmpty(skuModel.color) && color.equals(skuModel.color)) {
                    sameColorSkus.add(skuModel);
                } else if (!StringUtil.isEmpty(skuModel.properties_value) && skuModel.properties_value.contains(";") && color.equals(((skuModel.properties_value).split(";")[0]))) {//获取颜色是否匹配
                    sameColorSkus.add(skuModel);
                }
                // pic is taken from the first SKU in the list with a non-empty pic, whatever its
                // color, so every color group of a style gets the same picture.
                if (StringUtil.isEmpty(pic)) {
                    pic = skuModel.pic;
                }
            }
            ColorSkusModel colorSkusModel = new ColorSkusModel();
            colorSkusModel.color = color;
            colorSkusModel.pic = pic;
            colorSkusModel.skus = sameColorSkus;
            colorSkusModels.add(colorSkusModel);
        }

        return colorSkusModels;
    }

    private GoodsColorSortModel getGoodsModel(SkuCheckModel skuModel) {
        GoodsColorSortModel goodsModel = new GoodsColorSortModel();
        goodsModel.i_id = skuModel.i_id;
        return goodsModel;
    }

    /**
     * Claims the order (add=true) for drpSkusModel.order_id. On success it opens
     * DistributeOrderInfoActivity with request 20. On failure it shows the error and reloads, so
     * the list reflects the current claim state.
     */
    private void saveOrderExt() {
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("order_id", drpSkusModel.order_id);
        object.put("add", true);
        list.add(object.toJSONString());
        JustRequestUtil.post(getActivity(), "/app/storefront/order/Order.aspx#isAllowReturnValue=true", "SaveOrderExt", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msgs) {
                showToast("领取成功");
                Intent intent = new Intent(getActivity(), DistributeOrderInfoActivity.class);
                intent.putExtra("drpSkusModel", drpSkusModel);
                startActivityForResult(intent, 20);
            }

            @Override
            public void onFailure(int i, String msgs) {
                DialogWinow.showError(getActivity(), msgs);
                refresh(true);
            }
        });
    }

    private RadioButton waitConfirmBtn;
    private RadioButton deliveringBtn;
    private Button peihuoBtn;

    /**
     * Requires a selected order. For PEIHUO_COMPLETE, the order's status must match the active
     * tab. An order claimed by another user is blocked for every type except PEIHUO_PAY; for
     * example, with delivering_id "u2" and current user "u1", only payment proceeds.
     */
    private void doCommit(GroupItem groupItem, SaleOrderTypeEnum saleOrderTypeEnum) {
        if (groupItem == null) {
            showToast("请选择订单");
            return;
        }
        POrderModel purchaseOrderModel = (POrderModel) groupItem.getData();
        if (saleOrderTypeEnum == SaleOrderTypeEnum.PEIHUO_COMPLETE) {
            if (statu.equalsIgnoreCase("WaitConfirm") && !purchaseOrderModel.status.equalsIgnoreCase("WaitConfirm")) {
                showToast("当前订单不是待配货状态");
                return;
            } else if (statu.equalsIgnoreCase("Delivering") && !purchaseOrderModel.status.equalsIgnoreCase("Delivering")) {
                showToast("当前订单不是发货中状态");
                return;
            }
        }
        if (!StringUtil.isEmpty(purchaseOrderModel.delivering_id) && !purchaseOrderModel.delivering_id.equals(mSp.getUserID()) && saleOrderTypeEnum != SaleOrderTypeEnum.PEIHUO_PAY) {
            showToast("该订单已被别人领取");
            return;
        }
        // A fresh model is built on every call and replaces the previous one. It copies the order
        // header and one SkusBean per item line, so items must be non-null.
        drpSkusModel = DrpSkusModel.getDefault(BillType.SALE);
        drpSkusModel.drp_co_id = purchaseOrderModel.drp_co_id;
        drpSkusModel.drp_co_name = purchaseOrderModel.drp_co_name;
        drpSkusModel.skus = new ArrayList<>();
        drpSkusModel.order_id = purchaseOrderModel.o_id;
        drpSkusModel.so_id = purchaseOrderModel.so_id;
        drpSkusModel.purchaseids = purchaseOrderModel.so_id;
        drpSkusModel.remark = purchaseOrderModel.remark;
        List<SkuCheckModel> items = purchaseOrderModel.items;
        for (SkuCheckModel item : items) {
            DrpSkusModel.SkusBean skusBean = new DrpSkusModel.SkusBean();
            skusBean.isFromOrder = true;
            skusBean.cost_price = item.cost_price;
            skusBean.sale_price = item.price;
            skusBean.base_price = item.base_price;
            skusBean.price = item.price;
            skusBean.checked_qty = item.qty;
            skusBean.sku_id = item.sku_id;
            skusBean.sku_id = item.sku_id;
            skusBean.i_id = item.i_id;
            skusBean.properties_value = item.properties_value;
            skusBean.name = item.name;
            skusBean.pic = item.pic;
            skusBean.bin = item.bin;
            skusBean.exists = item.exists;
            skusBean.oi_id = item.oi_id;
            skusBean.tempPrice = skusBean.sale_price;
            drpSkusModel.skus.add(skusBean);
        }
        // On the "WaitConfirm" tab, peihuo first claims an unclaimed order through saveOrderExt.
        // An order that is already claimed (necessarily by the current user, after the check
        // above) opens the detail screen directly.
        if (saleOrderTypeEnum == SaleOrderTypeEnum.PEIHUO_COMPLETE && statu.equalsIgnoreCase("WaitConfirm")) {
            //领取
            if (StringUtil.isEmpty(purchaseOrderModel.delivering_id)) {
                saveOrderExt();
            } else {
                Intent intent = new Intent(getActivity(), DistributeOrderInfoActivity.class);
                intent.putExtra("drpSkusModel", drpSkusModel);
                startActivityForResult(intent, 20);
            }
        } else {
            // Otherwise, orders with unbound SKUs go to the detail screen flagged
            // isFromOrderDetailPage, and the request-10 result finishes loading them.
            if (hasUnbindSku(drpSkusModel.skus)) {
                Intent intent = new Intent(getActivity(), DistributeOrderInfoActivity.class);
                intent.putExtra("drpSkusModel", drpSkusModel);
                intent.putExtra("isFromOrderDetailPage", true);
                startActivityForResult(intent, 10);
            } else {
                List<ChildItem> subItems = groupItem.getSubItems();
                ArrayList<GoodsColorSortModel> goodsColorSortModels = new ArrayList<>();
                for (ChildItem childItem1 : subItems) {
                    if (childItem1.getItemType() == 1) {
                        GoodsColorSortModel goodsColorSortModel = (GoodsColorSortModel) childItem1.getData();
                        goodsColorSortModels.add(goodsColorSortModel);
                    }
                }
                // Resets BillingDataManager before filling it, so nothing from a previous order
                // remains.
                BillingDataManager.getInstance().clear();
                BillingDataManager.getInstance().order_id = purchaseOrderModel.o_id;
                BillingDataManager.getInstance().so_id = purchaseOrderModel.so_id;
                BillingDataManager.getInstance().setDrpModel(new DrpModel(purchaseOrderModel.drp_co_id, purchaseOrderModel.drp_co_name));
                BillingDataManager.getInstance().purchaseids = purchaseOrderModel.so_id;
                BillingDataManager.getInstance().remark = purchaseOrderModel.remark;

                // The JSON round trip gives BillingDataManager new style and color objects, so
                // edits made there do not change the rows shown in this list.
                BillingDataManager.getInstance().goodsArray = (ArrayList<GoodsColorSortModel>) JSON.parseArray(JSON.toJSONString(goodsColorSortModels), GoodsColorSortModel.class);
                // A PEIHUO_COMPLETE on the "Delivering" tab is stored as PEIHUO_PAY; every other
                // case keeps the requested type.
                if (saleOrderTypeEnum == SaleOrderTypeEnum.PEIHUO_COMPLETE && statu.equalsIgnoreCase("Delivering")) {
                    BillingDataManager.getInstance().saleOrderTypeEnum = SaleOrderTypeEnum.PEIHUO_PAY;
                } else {
                    BillingDataManager.getInstance().saleOrderTypeEnum = saleOrderTypeEnum;
                }
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                }

            }
        }
    }

    private void handleOrder() {

    }

    /**
     * Returns true at the first SKU whose exists field equals "false", ignoring case.
     */
    private boolean hasUnbindSku(ArrayList<DrpSkusModel.SkusBean> skus) {
        boolean hasUnbindSku = false;
        for (DrpSkusModel.SkusBean skuCheckModel : skus) {
            if (skuCheckModel.exists.equalsIgnoreCase("false")) {
                hasUnbindSku = true;
                break;
            }
        }
        return hasUnbindSku;
    }

    /**
     * Host callback fired once BillingDataManager holds the order, either directly from doCommit
     * or after the binding screen returns.
     */
    OnDataChangeListener onDataChangeListener;

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null && !hasLoadData) {
            hasLoadData = true;
            refresh(true);
        }
        if (isVisibleToUser && getActivity() != null) {
            switch (MainActivity.type) {
                case SUPPLIER:
                    try {
                        if (((MainBaseActivity) getActivity()).mSp.isShow("@配单")) {
                            findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.ll_main).setVisibility(View.GONE);
                            findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies the same permission-based layout switch as setUserVisibleHint, here on every resume
     * and without catching exceptions.
     */
    @Override
    public void onResume() {
        super.onResume();
        switch (MainActivity.type) {
            case SUPPLIER:
                if (((MainBaseActivity) getActivity()).mSp.isShow("@配单")) {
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
     * Creates a new PrintHelper for SALE_PEIDAN on each call and stores it in the field before
     * printing the given order id.
     */
    private void printOrder(String o_id) {
        printHelper = new PrintHelper((BaseActivity) getActivity(), PrintTypeEnum.SALE_PEIDAN);
        printHelper.print(o_id);
    }
    /**
     * Uses the same SALE_PEIDAN helper, but calls getPrintListPrint(null) instead of printing one
     * order.
     */
    private void getPrintList() {
        printHelper = new PrintHelper((BaseActivity) getActivity(), PrintTypeEnum.SALE_PEIDAN);
        printHelper.getPrintListPrint(null);
    }

}
