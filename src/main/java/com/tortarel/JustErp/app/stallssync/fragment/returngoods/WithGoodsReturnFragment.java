/*
 * Shows a paged list of return orders, each a group row with expandable SKU child rows, and lets
 * the user select whole orders or single SKUs and change their quantities. On commit it posts the
 * selected SKUs and shows the returned string as a QR code. Pull-to-refresh sets pageIndex to 1
 * and calls getData, and load-more calls getData again; each reply either replaces or appends the
 * adapter data and then advances pageIndex. Selection and quantity live on the GroupItem,
 * ChildItem and SkuItemModel objects held by the adapter, and notifyCheckQtyChanged rescans them
 * to rebuild selectedSkuModels, the total amount and the commit label, which doCommit then reads.
 * setContext must be called before loading, since getData returns early without a context.
 */
package com.tortarel.JustErp.app.stallssync.fragment.returngoods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.zxing.WriterException;
import com.tortarel.JustErp.app.stallssync.PaySsyncActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.ReturnAdapter;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ReturnOrderModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SkuParamReqestModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.logic.util.zxing.encoding.EncodingHandler;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.List;

public class WithGoodsReturnFragment extends Fragment {


    /**
     * Stores the Context that getData casts to Activity for its requests; until this is called,
     * getData does nothing.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Inflates and initializes the view only once per fragment instance. On later calls the cached
     * rootView is detached from its previous parent so it can be returned again, because a view
     * that still has a parent cannot be added to a new container.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_orders, container, false);
            initView();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Looks up every view and wires listeners for the floating header, list rows, quantity edits,
     * commit, the QR back button, load-more and pull-to-refresh; it needs rootView to be inflated
     * first.
     */
    private void initView() {
        flyLayout = rootView.findViewById(R.id.flylayout);
        // The floating header starts hidden and is hidden again whenever the refresh header moves.
        flyLayout.setVisibility(View.GONE);

        flyCheckBox = (CheckBox) rootView.findViewById(R.id.box_name);
        flyCountText = (TextView) rootView.findViewById(R.id.tv_count2);
        flyAmountText = (TextView) rootView.findViewById(R.id.tv_amount);
        flyArrawImg = (View) rootView.findViewById(R.id.arrow);

        rootView.findViewById(R.id.layout_qty_top).setVisibility(View.GONE);

        // Toggles the group shown in the floating header, copies the new state to all its
        // children, then redraws the rows and recomputes totals. The tag is set only by
        // bindFlyLayoutData, so before any data is bound it is null and the click does nothing.
        flyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupItem item = (GroupItem) view.getTag();
                if (item != null) {
                    item.isSelected = !item.isSelected;
                    List<ChildItem> items = item.getSubItems();
                    for (ChildItem citem : items) {
                        citem.isSelected = item.isSelected;
                    }

                    int pos = mAdapter.getData().indexOf(item);
                    mAdapter.notifyItemRangeChanged(pos, items.size() + pos + 1);

                    notifyCheckQtyChanged();
                }
            }
        });

        // Expands or collapses the group held in the arrow's tag, scrolling to the row after it
        // first. The arrow is rotated to -180 when collapsed and 0 when expanded, matching what
        // bindFlyLayoutData sets.
        flyArrawImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GroupItem itemEntity = (GroupItem) flyArrawImg.getTag();
                if (itemEntity != null) {
                    int pos = mAdapter.getData().indexOf(itemEntity);
                    if (mAdapter.getData().size() > pos)
                        mRecyclerView.scrollToPosition(pos + 1);

                    if (itemEntity.isExpanded()) {
                        mAdapter.collapse(pos);
                        Animator.rotate(view, 0, -180, 300);
                    } else {
                        mAdapter.expand(pos);
                        Animator.rotate(view, 0, 0, 300);
                    }
                }
            }
        });

        ViewUtil.setLeftBtnImg(flyCheckBox, 20);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data; setNewData in getData fills it.
        mAdapter = new ReturnAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), PaySsyncActivity.class);
                startActivity(intent);
            }
        });
        mAdapter.setOnItemChildClickListener(listener);//事件处理

        // Writes a typed quantity back into the SKU model as a string. Only edits from the focused
        // field are kept, so text set on a field while its row is rebound is not copied into the
        // model. Totals are recomputed only for a selected row, because unselected rows add
        // nothing to them.
        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText editText, String oldText, String newText) {
                //不是当前焦点发起的不处理，
                if (editText.isFocused()) {
                    ChildItem model = (ChildItem) editText.getTag();
                    if (model != null) {
                        SkuItemModel item = (SkuItemModel) model.getData();
                        item.qty = editText.getText().toString();
                        if (model.isSelected) {
                            notifyCheckQtyChanged();
                        }
                    }
                }
            }
        });


        amountText = (TextView) rootView.findViewById(R.id.tv_amount_total);
        commitBtn = (Button) rootView.findViewById(R.id.btn_commit);

        // Commit checks the selection and requests the QR code.
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCommit();
            }
        });

        qrLayout = rootView.findViewById(R.id.qrlayout);
        // An empty click listener makes the QR overlay clickable, so taps on it are consumed
        // instead of reaching the list beneath.
        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        qrImg = (ImageView) rootView.findViewById(R.id.iv_qr);

        // Closing the QR overlay starts a refresh, which reloads from page 1.
        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrLayout.setVisibility(View.GONE);

                //刷新界面
                refreshLayout.autoRefresh();
            }
        });

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshlayout);

        // Load-more reuses getData with the current pageIndex, which the previous successful reply
        // has already advanced.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        }, mRecyclerView);

        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

                if (flyLayout.getVisibility() == View.VISIBLE) {
                    flyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to the first page makes the success handler replace the data instead
                // of appending it.
                pageIndex = 1;
                getData();
            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
                super.onStateChanged(refreshLayout, oldState, newState);

                if (newState == RefreshState.None) {
                }
            }
        });
    }

    private View rootView;
    private View qrLayout;
    private TextView amountText;
    private View flyLayout;
    private TextView flyAmountText;
    private CheckBox flyCheckBox;
    private TextView flyCountText;
    private View flyArrawImg;
    private ImageView qrImg;
    private Context context;

    /**
     * Copies one group's order into the floating header: receiver name and return number on the
     * checkbox text, the amount rounded to two places by dividing by 1, the quantity and the
     * selection state. The arrow is rotated at once (duration 0) to match the expansion. The arrow
     * and the checkbox both get the group as their tag, so their click handlers know which group
     * to act on.
     */
    private void bindFlyLayoutData(GroupItem item) {
        ReturnOrderModel order = (ReturnOrderModel) item.getData();
        flyCheckBox.setText(order.receiver_name_en + "\n退货单号" + order.io_id);
        flyAmountText.setText(CurrencyUtil.div(order.amount, "1", 2));
        flyCountText.setText(order.qty);
        flyCheckBox.setChecked(item.isSelected);

        // Passes the return-number part of the label with size 13 and color #666666 to StringUtil,
        // so that substring is styled apart from the receiver name.
        StringUtil.setSignedTxtSpan(flyCheckBox, 13, Color.parseColor("#666666"), 0, "退货单号" + order.io_id);
        if (item.isExpanded()) {
            Animator.rotate(flyArrawImg, 0, 0, 0);
        } else {
            Animator.rotate(flyArrawImg, 0, -180, 0);
        }
        flyArrawImg.setTag(item);
        flyCheckBox.setTag(item);
    }

    /**
     * Rebuilds selectedSkuModels from scratch by walking every group in the adapter data and every
     * selected child, summing integer quantities and qty × cost_price amounts as decimal strings.
     * Children are reached through their group's sub-item list, so each is counted once whether or
     * not its rows also appear in the data. Example: selected children with qty "2" at "10.5" and
     * qty "1" at "3" give qty 3 and an amount of 24, rounded to two decimals. Call it after any
     * change to selection or quantity.
     */
    private void notifyCheckQtyChanged() {
        //更新选中数量和金额
        selectedSkuModels = new ArrayList<SkuItemModel>();

        List<MultiItemEntity> list = mAdapter.getData();
        int qty = 0;
        String amount = "0";
        if (list != null) {
            for (MultiItemEntity entity : list) {
                if (entity instanceof GroupItem) {
                    GroupItem item = (GroupItem) entity;
                    List<ChildItem> subList = item.getSubItems();
                    if (subList != null && subList.size() > 0) {
                        for (ChildItem citem : subList) {
                            if (citem.isSelected) {
                                SkuItemModel model = (SkuItemModel) citem.getData();
                                qty += StringUtil.toInt(model.qty);

                                amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(model.qty, model.cost_price));

                                selectedSkuModels.add(model);
                            }
                        }
                    }
                }
            }
        }

        amount = CurrencyUtil.div(amount, "1", 2);

        amountText.setText(amount);
        commitBtn.setText("结算(" + qty + ")");
    }

    /**
     * Handles taps on controls inside list rows, chosen by view id; each control carries its row's
     * GroupItem or ChildItem as its tag.
     */
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            // Group checkbox: the same toggle as the floating header, but it uses the adapter
            // position given with the click.
            if (view.getId() == R.id.box_name) {
                GroupItem item = (GroupItem) view.getTag();
                item.isSelected = !item.isSelected;
                List<ChildItem> subList = item.getSubItems();
                for (ChildItem cItem : subList) {
                    cItem.isSelected = item.isSelected;
                }
                mAdapter.notifyItemRangeChanged(position, subList.size() + position + 1);

                notifyCheckQtyChanged();
            } else if (view.getId() == R.id.layout) {//点子item

                // Child row: toggles one SKU, then keeps the parent in step. If every child is now
                // selected, the parent becomes selected; if not and the parent was selected, it is
                // cleared.
                final ChildItem item = (ChildItem) view.getTag();
                item.isSelected = !item.isSelected;
                mAdapter.notifyItemChanged(position);

                GroupItem pitem = item.getParentItem();
                if (pitem != null) {
                    List<ChildItem> subList = pitem.getSubItems();
                    boolean isAllSelected = true;
                    for (ChildItem cItem : subList) {
                        if (!cItem.isSelected) {
                            isAllSelected = false;
                            break;
                        }
                    }
                    //子item全选时父item选中，否则取消父item的选中
                    if (isAllSelected || (!isAllSelected && pitem.isSelected)) {
                        pitem.isSelected = isAllSelected;
                        int pPos = mAdapter.getParentPosition(pitem);
                        mAdapter.notifyItemChanged(pPos);
                    }
                }

                notifyCheckQtyChanged();
            } else if (view.getId() == R.id.arrow) {

                // The same expand/collapse as the floating arrow, but it uses the row position.
                GroupItem itemEntity = (GroupItem) view.getTag();
                if (mAdapter.getData().size() > position)
                    mRecyclerView.scrollToPosition(position + 1);

                if (itemEntity.isExpanded()) {
                    mAdapter.collapse(position);
                    Animator.rotate(view, 0, -180, 300);
                } else {
                    mAdapter.expand(position);
                    Animator.rotate(view, 0, 0, 300);
                }

            } else if (view.getId() == R.id.btn_del) {//点击减少数量
                // Decrease: from 1 the quantity stays at 1, because only a result above zero is
                // stored. Totals are still recomputed for a selected row.
                ChildItem item_back = (ChildItem) view.getTag();
                SkuItemModel itemModel = (SkuItemModel) item_back.getData();
                if (itemModel != null) {
                    int num = StringUtil.toInt(itemModel.qty);
                    num--;
                    if (num > 0) {
                        itemModel.qty = "" + num;
                        mAdapter.notifyItemChanged(position);
                    }
                }
                if (item_back.isSelected) {
                    notifyCheckQtyChanged();
                }
            } else if (view.getId() == R.id.btn_add) {//点击增加数量
                // Increase has no upper bound.
                ChildItem item_back = (ChildItem) view.getTag();
                SkuItemModel itemModel = (SkuItemModel) item_back.getData();
                if (itemModel != null) {
                    int num = StringUtil.toInt(itemModel.qty);
                    num++;
                    itemModel.qty = "" + num;
                    mAdapter.notifyItemChanged(position);
                }
                if (item_back.isSelected) {
                    notifyCheckQtyChanged();
                }
            }
        }
    };


    /**
     * Needs at least one SKU selected by the last notifyCheckQtyChanged, and shows the QR overlay
     * before the request returns. It posts a return request whose skus copy the selected models,
     * with purchase_qty made negative by a "-" prefix, e.g. qty "3" becomes "-3". On success the
     * response is cast to String and encoded as a QR bitmap; on failure an error dialog is shown.
     */
    private void doCommit() {
        if (selectedSkuModels == null || selectedSkuModels.isEmpty()) {
            Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_LONG).show();
            return;
        }
        qrLayout.setVisibility(View.VISIBLE);

        ArrayList<SkuParamReqestModel> skuList = new ArrayList<>();
        SkuParamReqestModel irmodel = null;
        for (SkuItemModel model : selectedSkuModels) {

            irmodel = new SkuParamReqestModel();

            irmodel.cost_price = model.cost_price;
            irmodel.i_id = model.i_id;
            irmodel.name = model.name;
            irmodel.properties_value = model.properties_value;
            irmodel.pic = model.pic;
            irmodel.purchase_qty = "-" + model.qty;
            irmodel.sku_id = model.sku_id;

            skuList.add(irmodel);
        }

        JSONObject json = new JSONObject();
        json.put("purchaseids", "");
        json.put("type", "return");
        json.put("from", "drp");

        json.put("skus", skuList);

        List<Object> params = new ArrayList<>();
        params.add(json.toJSONString());

        // Calls the "InitCode" method with the JSON string as its only parameter.
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx",
                "InitCode", params, new RequestCallBack() {
                    @Override
                    public void onSuccess(final Object o, String msg) {

                        //生成二维码

                        try {
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            float w = dm.widthPixels;
                            // The QR side is half the screen width, e.g. 540 px on a 1080 px wide
                            // screen.
                            Bitmap bitmap = EncodingHandler.createQRCode((String) o, (int) (w / 2));
                            qrImg.setImageBitmap(bitmap);

                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogWinow.showError(getActivity(), msg);
                    }
                });
    }


    /**
     * Rebuilt by each notifyCheckQtyChanged; it is null before the first call, which doCommit
     * treats as empty.
     */
    private ArrayList<SkuItemModel> selectedSkuModels;
    SmartRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private ReturnAdapter mAdapter;

    private Button commitBtn;
    /**
     * The next page to request, starting at 1; refresh resets it and each successful page advances
     * it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Incremented for each request. A reply whose captured seq differs from it is stale and
     * ignored, so only the latest request updates the list.
     */
    private int requestSeq = 0;


    /**
     * When the fragment becomes visible after its views exist and the list is empty, a refresh
     * starts after 300 ms; a list that already has data is not reloaded. mAdapter and
     * refreshLayout are both set in initView, so the adapter check also guards refreshLayout.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null && mAdapter != null && (mAdapter.getData() == null || mAdapter.getData().size() == 0)) {
            refreshLayout.autoRefresh(300);
        }
    }


    /**
     * Requests one page with pageIndex, pageSize and two empty strings, and turns each order into
     * a GroupItem with one ChildItem per SKU linked back to it. Page 1 replaces the data, ends the
     * refresh and binds the first group to the floating header; later pages append and end
     * load-more. pageIndex advances only on success, so a failed load-more retries the same page.
     */
    private void getData() {

        if (context == null) {
            return;
        }

        List<Object> params = new ArrayList<>();
        params.add(pageIndex);
        params.add(pageSize);
        params.add("");
        params.add("");

        final int seq = ++requestSeq;
        JustRequestUtil.post((Activity) context, "/app/scm/SC/StoreSc.aspx", "ReturnWithPruchase", params, false, new RequestCallBack<ArrayList<ReturnOrderModel>>() {
            @Override
            public void onSuccess(ArrayList<ReturnOrderModel> orders, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                List<MultiItemEntity> itemList = new ArrayList<>();

                for (ReturnOrderModel order : orders) {
                    GroupItem gitem = new GroupItem();
                    gitem.setData(order);

                    if (order.items != null) {
                        for (SkuItemModel model : order.items) {
                            ChildItem citem = new ChildItem();
                            citem.setParentItem(gitem);
                            citem.setData(model);
                            gitem.addSubItem(citem);
                        }
                    }

                    itemList.add(gitem);
                }

                if (pageIndex == 1) {
                    mAdapter.setNewData(itemList);

                    refreshLayout.finishRefresh();
                    if (itemList != null && itemList.size() > 0) {
                        bindFlyLayoutData((GroupItem) itemList.get(0));


                    }

                } else {
                    mAdapter.addData(itemList);
                    mAdapter.loadMoreComplete();
                }

                // Example: with pageSize 20, a page of 7 orders ends loading; a full page of 20
                // leaves load-more on, and a following empty page ends it.
                if (itemList.size() < pageSize) {
                    mAdapter.loadMoreEnd();
                }
                pageIndex += 1;
                // Recomputes totals against the new data, so selections on replaced items no
                // longer count.
                notifyCheckQtyChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }

                // Stops whichever spinner belongs to this request; the floating header is hidden
                // only when no data is left to show.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    mAdapter.loadMoreFail();
                }
                DialogWinow.showError(getActivity(), msg);

                if (mAdapter.getData() == null || mAdapter.getData().size() == 0) {
                    flyLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
