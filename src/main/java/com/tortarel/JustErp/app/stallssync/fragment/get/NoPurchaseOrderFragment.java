/*
 * Shows suppliers that still have unpurchased goods as an expandable list, lets the user pick SKUs
 * and quantities, and turns the picked items into a QR code. The refresh layout calls getSuppliers
 * to load one group row per supplier. Expanding a group for the first time calls getData to fetch
 * its SKUs as child rows. Every selection or quantity change goes through notifyCheckQtyChanged,
 * which rebuilds selectedSkuModels and the totals. doCommit later sends that list to get the QR
 * text. A floating header above the list mirrors whichever group is at the top while scrolling.
 */
package com.tortarel.JustErp.app.stallssync.fragment.get;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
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
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.zxing.WriterException;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.NoPurchaseOrderAdapter;
import com.tortarel.JustErp.app.stallssync.fragment.CommonFragment;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SkuParamReqestModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierGroupModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.zxing.encoding.EncodingHandler;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 未进货订单
 */
public class NoPurchaseOrderFragment extends CommonFragment {
    private View qrLayout;
    private ImageView qrImg;

    /**
     * Views of the floating header, which reuses the group row's ids and shows the supplier group
     * whose rows are at the top of the list.
     */
    private View flyLayout;
    private CheckBox flyCheckBox;
    private TextView flyCountText;
    private TextView flyAmountText;
    private View flyArrawImg;

    private RecyclerView mRecyclerView;
    private NoPurchaseOrderAdapter mAdapter;

    private TextView amountText;
    private Button commitBtn;

    SmartRefreshLayout refreshLayout;
    /**
     * Filters set by setGroupAndSupplierId and sent with both the supplier request and the SKU
     * request.
     */
    private String supplier_group;
    private String supplier;

    /**
     * SKU models of the selected child rows, rebuilt from scratch by each notifyCheckQtyChanged
     * call and read by doCommit; it stays null until the first recount.
     */
    private ArrayList<SkuItemModel> selectedSkuModels;

    @Override
    public int getlayout() {
        return R.layout.layout_orders;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void initView() {
        qrLayout = rootView.findViewById(R.id.qrlayout);
        // An empty listener makes the QR overlay clickable, so taps on it are consumed instead of
        // reaching the list underneath.
        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        qrImg = rootView.findViewById(R.id.iv_qr);

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the QR overlay reloads the suppliers, so the list and the recount start
                // again from fresh server data.
                qrLayout.setVisibility(View.GONE);
                refreshLayout.autoRefresh();
            }
        });

        flyLayout = rootView.findViewById(R.id.flylayout);
        flyCheckBox = rootView.findViewById(R.id.box_name);
        flyCountText = rootView.findViewById(R.id.tv_count2);
        flyAmountText = rootView.findViewById(R.id.tv_amount);
        flyArrawImg = rootView.findViewById(R.id.arrow);
        rootView.findViewById(R.id.layout_qty_top).setVisibility(View.GONE);
        flyCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the group last bound by the scroll listener, so this toggles the
                // group currently shown in the floating header. Its children are then set to the
                // same state, as the list's own checkbox does.
                GroupItem groupItem = (GroupItem) v.getTag();
                groupItem.isSelected = !groupItem.isSelected;
                List<ChildItem> subItems = groupItem.getSubItems();
                for (ChildItem item : subItems) {
                    item.isSelected = groupItem.isSelected;
                }
                int position = mAdapter.getData().indexOf(groupItem);
                mAdapter.notifyItemRangeChanged(position, subItems.size() + position + 1);
                notifyCheckQtyChanged();
            }
        });
        flyArrawImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new NoPurchaseOrderAdapter(null);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemChildClickListener(listener);
        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText editText, String beforeStr, String afterStr) {
                // Only edits in the focused field are written back, so text set on fields without
                // focus does not overwrite purchase_qty. The totals are recounted only when the
                // row is selected, because unselected rows do not count.
                if (!editText.isFocused()) {
                    return;
                }
                ChildItem childItem = (ChildItem) editText.getTag();
                if (childItem == null) {
                    return;
                }
                SkuItemModel data = (SkuItemModel) childItem.getData();
                data.purchase_qty = editText.getText().toString();
                if (childItem.isSelected) {
                    notifyCheckQtyChanged();
                }
            }
        });

        amountText = rootView.findViewById(R.id.tv_amount_total);
        commitBtn = rootView.findViewById(R.id.btn_commit);
        // The button label shows the summed quantity of selected rows; it starts at zero before
        // anything loads.
        commitBtn.setText("拿货(0)");
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });

        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no data there is no row to mirror, and get(firstVisibleItemPosition) would
                // fail.
                if (mAdapter.getData() == null || mAdapter.getData().size() == 0) {
                    return;
                }
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                MultiItemEntity multiItemEntity = mAdapter.getData().get(firstVisibleItemPosition);
                // Type 0 is a group row and type 1 is a child row. In both cases the floating
                // header shows the group that owns the top row.
                if (multiItemEntity.getItemType() == 0) {
                    Animator.translate(flyLayout, 0, 0, 0, 0, 0);
                    GroupItem groupItem = (GroupItem) multiItemEntity;
                    bindFlyLayoutData(groupItem);
                    flyCheckBox.setTag(multiItemEntity);
                } else if (multiItemEntity.getItemType() == 1) {
                    ChildItem childItem = (ChildItem) multiItemEntity;
                    GroupItem groupItem = childItem.getParentItem();
                    List<ChildItem> subItems = groupItem.getSubItems();
                    int subIndex = subItems.indexOf(childItem);
                    bindFlyLayoutData(groupItem);
                    flyCheckBox.setTag(groupItem);
                    // While the top row is the last child of its group, the header is shifted once
                    // that row's bottom rises past the header's bottom, so the next group's row
                    // pushes it out. In any other position the header gets the zero translation.
                    if (subIndex == subItems.size() - 1) {
                        View itemView = mAdapter.getViewByPosition(firstVisibleItemPosition, R.id.layout);
                        if (itemView.getBottom() <= flyLayout.getBottom()) {
                            Animator.translate(flyLayout, 0, 0, flyLayout.getTop(), itemView.getBottom() - flyLayout.getHeight(), 0);
                        }

                    } else {
                        Animator.translate(flyLayout, 0, 0, 0, 0, 0);
                    }
                }
            }
        });

        refreshLayout = rootView.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getSuppliers(false);
            }
        });
        // Starts a refresh after a 300 ms delay, which triggers the listener above and therefore
        // getSuppliers.
        refreshLayout.autoRefresh(300);
    }

    /**
     * Copies the group's supplier, amount, quantity and selection into the floating header. It
     * also sets the arrow to 0 degrees when expanded and -180 when collapsed, the same angles the
     * list's arrow click uses.
     */
    private void bindFlyLayoutData(GroupItem groupItem) {
        SupplierGroupModel groupData = (SupplierGroupModel) groupItem.getData();
        flyCheckBox.setText(groupData.supplier);
        flyAmountText.setText(groupData.amount);
        flyCountText.setText(groupData.qty);
        flyCheckBox.setChecked(groupItem.isSelected);
        if (groupItem.isExpanded()) {
            Animator.rotate(flyArrawImg, 0, 0, 0);
        } else {
            Animator.rotate(flyArrawImg, 0, -180, 0);
        }
    }
    // ***********
    // 局部点击事件
    // ***********
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
            // The adapter gives a position that excludes header views, while the notify and expand
            // calls below need the full adapter position, so the header count is added.
            i = i + mAdapter.getHeaderLayoutCount();
            if (view.getId() == R.id.box_name) {
                GroupItem groupItem = (GroupItem) view.getTag();
                groupItem.isSelected = !groupItem.isSelected;
                List<ChildItem> subItems = groupItem.getSubItems();
                for (ChildItem item : subItems) {
                    item.isSelected = groupItem.isSelected;
                }
                // Checking a group selects or clears all of its children, then redraws the group
                // row and the rows after it.
                mAdapter.notifyItemRangeChanged(i, i + subItems.size() + 1);
                notifyCheckQtyChanged();
            } else if (view.getId() == R.id.layout) {
                // Tapping a child row toggles that SKU and then updates its group's checkbox.
                ChildItem item = (ChildItem) view.getTag();
                item.isSelected = !item.isSelected;
                mAdapter.notifyItemChanged(i);
                GroupItem groupItem = item.getParentItem();
                if (groupItem != null) {
                    List<ChildItem> subItems = groupItem.getSubItems();
                    boolean selectedAll = true;
                    for (ChildItem childItem : subItems) {
                        if (!childItem.isSelected) {
                            selectedAll = false;
                            break;
                        }
                    }
                    // The condition reduces to "all children selected, or the group was selected".
                    // The group becomes checked when every child is selected, and unchecked when a
                    // child is cleared while the group was checked. For example, clearing one of
                    // three children of a checked group unchecks it. If the group was unchecked
                    // and not all children are selected, it is left as is.
                    if (selectedAll || (!selectedAll && groupItem.isSelected)) {
                        groupItem.isSelected = selectedAll;
                        int parentPosition = mAdapter.getParentPosition(groupItem);
                        mAdapter.notifyItemChanged(mAdapter.getHeaderLayoutCount() + parentPosition);
                    }
                }
                notifyCheckQtyChanged();
            } else if (view.getId() == R.id.arrow) {
                GroupItem groupItem = (GroupItem) view.getTag();
                List<ChildItem> subItems = groupItem.getSubItems();
                // Children are loaded lazily. A group with no children yet fetches them, and
                // getData expands it afterwards; later taps only scroll and toggle.
                if (subItems == null || subItems.size() <= 0) {
                    SupplierGroupModel groupData = (SupplierGroupModel) groupItem.getData();
                    getData(groupData.supplier_id, groupItem, i);
                } else {
                    mRecyclerView.scrollToPosition(i + 1);
                    if (groupItem.isExpanded()) {
                        mAdapter.collapse(i);
                        Animator.rotate(view, 0, 0, 300);
                    } else {
                        mAdapter.expand(i);
                        Animator.rotate(view, 0, -180, 300);
                    }
                }
            }else if(view.getId() == R.id.btn_del){
                ChildItem item = (ChildItem) view.getTag();
                SkuItemModel skuItemModel = (SkuItemModel) item.getData();
                if (skuItemModel != null) {
                    int qty = StringUtil.toInt(skuItemModel.purchase_qty) - 1;
                    if (qty > 0) {
                        skuItemModel.purchase_qty = qty + "";
                        EditText tv_qty = (EditText) view.getTag(R.id.ed_qty);
                        tv_qty.setText(skuItemModel.purchase_qty);
                    }
                }
                if (item.isSelected) {
                    notifyCheckQtyChanged();
                }
            }else if(view.getId() == R.id.btn_add){
                ChildItem item = (ChildItem) view.getTag();
                SkuItemModel skuItemModel = (SkuItemModel) item.getData();
                if (skuItemModel != null) {
                    // Raises the quantity by one. For example, "4" becomes "5", and the field is
                    // updated through the same tag.
                    skuItemModel.purchase_qty = (StringUtil.toInt(skuItemModel.purchase_qty) + 1) + "";
                    EditText tv_qty = (EditText) view.getTag(R.id.ed_qty);
                    tv_qty.setText(skuItemModel.purchase_qty);
                }
                if (item.isSelected) {
                    notifyCheckQtyChanged();
                }
            }
        }
    };


    /**
     * Walks the adapter's current list and counts only child rows present in it that are selected.
     * It sums their purchase_qty for the button label and their quantity times cost_price for the
     * amount. For example, selected rows with quantities "2" and "1" give "拿货(3)". The sum is
     * passed through CurrencyUtil.div with divisor "1" and scale argument 2 before display.
     */
    private void notifyCheckQtyChanged() {
        selectedSkuModels = new ArrayList<>();
        int checkQty = 0;
        String amount = "0";
        List<MultiItemEntity> data = mAdapter.getData();
        if (data != null) {
            for (MultiItemEntity multiItemEntity : data) {
                if (multiItemEntity instanceof ChildItem) {
                    ChildItem childItem = (ChildItem) multiItemEntity;
                    if (childItem.isSelected) {
                        SkuItemModel childData = (SkuItemModel) childItem.getData();
                        checkQty += StringUtil.toInt(childData.purchase_qty);
                        amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(childData.purchase_qty, childData.cost_price));
                        selectedSkuModels.add(childData);
                    }
                }
            }
        }
        amount = CurrencyUtil.div(amount, "1", 2);
        amountText.setText(amount);
        commitBtn.setText("拿货(" + checkQty + ")");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mAdapter is null until initView runs, so this only loads suppliers once the view exists
        // and the list is still empty.
        if (mAdapter != null && (mAdapter.getData() == null || mAdapter.getData().isEmpty())) {
            getSuppliers(false);
        }
    }

    /**
     * Fetches the unpurchased SKUs of one supplier as page 1 with up to 500 rows, appends them as
     * children of groupItem, and expands it at adapter position i. The supplier fields are added
     * to the query only when the supplier id or the group filter is non-empty.
     */
    private void getData(final String supplier_id, final GroupItem groupItem, final int i) {
        JSONObject jsonObject = new JSONObject();
        if (!StringUtil.isEmpty(supplier_id) || !StringUtil.isEmpty(supplier_group)) {
            jsonObject.put("supplier_id", supplier_id);
            jsonObject.put("supplier_group", supplier_group);
        }
        List<Object> params = new ArrayList<>();
        params.add(1);
        params.add(500);
        params.add(JSONObject.toJSONString(jsonObject));
        params.add("");
        params.add("nopurchase");
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "LoadPurchaseData", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {

                JSONObject jsonObject = JSON.parseObject((String) result);
                // The response is an object whose values are arrays of SKU JSON. Every element of
                // every array becomes a child row with qty set to "1", whatever key it came under.
                for (String key : jsonObject.keySet()) {
                    JSONArray obj = jsonObject.getJSONArray(key);
                    if (obj != null) {
                        for (int index = 0; index < obj.size(); index++) {
                            String sku = obj.getString(index);
                            SkuItemModel skuItemModel = JSON.parseObject(sku, SkuItemModel.class);
                            skuItemModel.qty = "1";
                            ChildItem childItem = new ChildItem();
                            childItem.setParentItem(groupItem);
                            childItem.setData(skuItemModel);
                            groupItem.addSubItem(childItem);
                        }
                    }

                }
                // Redraws the whole list so the group row reflects its new children before
                // expanding it at the position passed in.
                mAdapter.notifyDataSetChanged();
                mAdapter.expand(i);
            }


            @Override
            public void onFailure(int code, String error) {
                DialogWinow.showError(getActivity(), error);
            }
        });
    }

    /**
     * Stores new filters and starts a refresh, which reloads the supplier list through
     * getSuppliers.
     */
    public void setGroupAndSupplierId(String supplier_group, String supplier, boolean notify) {
        this.supplier_group = supplier_group;
        this.supplier = supplier;
        refreshLayout.autoRefresh();
    }

    /**
     * Loads the supplier groups that match the current filters; each key of the returned object
     * becomes one collapsed group row with no children yet. It returns early when the fragment has
     * no activity, because the request needs one.
     */
    private void getSuppliers(boolean notify) {
        if (getActivity() == null) {
            return;
        }
        List<Object> params = new ArrayList<>();

        JSONObject p = new JSONObject();
        p.put("supplier_group", supplier_group);
        p.put("supplier_id", supplier);
        params.add(p.toJSONString());
        params.add("");
        params.add("nopurchase");
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "LoadNoPurchaseSupplier", params, notify, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                JSONObject obj = JSON.parseObject((String) result);
                List<MultiItemEntity> groupList = new ArrayList<>();
                for (String key : obj.keySet()) {
                    String value = obj.getString(key);
                    SupplierGroupModel supplierGroupModel = JSON.parseObject(value, SupplierGroupModel.class);
                    GroupItem groupItem = new GroupItem();
                    groupItem.setData(supplierGroupModel);


                    groupList.add(groupItem);
                }
                // Replacing the data drops all earlier children and selections. The recount that
                // follows resets the totals and selectedSkuModels to match the new empty
                // selection.
                mAdapter.setNewData(groupList);
                refreshLayout.finishRefresh();
                notifyCheckQtyChanged();
            }

            @Override
            public void onFailure(int code, String error) {
                // The refresh indicator is stopped on failure as well, so it does not keep
                // spinning.
                refreshLayout.finishRefresh();
                DialogWinow.showError(getActivity(), error);
            }
        });
    }

    /**
     * Needs a prior recount to have filled selectedSkuModels; otherwise it only shows a toast. The
     * QR overlay is shown before the request returns, and the request is built from a copy of each
     * selected SKU's fields.
     */
    private void doCommit() {
        if (selectedSkuModels == null || selectedSkuModels.isEmpty()) {
            Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_LONG).show();
            return;
        }
        qrLayout.setVisibility(View.VISIBLE);
        ArrayList<SkuParamReqestModel> skuParamReqestModels = new ArrayList<>();
        for (SkuItemModel skuItemModel : selectedSkuModels) {
            SkuParamReqestModel item = new SkuParamReqestModel();
            item.cost_price = skuItemModel.cost_price;
            item.i_id = skuItemModel.i_id;
            item.name = skuItemModel.name;
            item.properties_value = skuItemModel.properties_value;
            item.pic = skuItemModel.pic;
            item.purchase_qty = skuItemModel.purchase_qty;
            item.sku_id = skuItemModel.sku_id;
            skuParamReqestModels.add(item);
        }

        JSONObject jsonObject = new JSONObject();
        // Sends an empty purchaseids with fixed type "sale" and from "drp", plus the selected
        // SKUs.
        jsonObject.put("purchaseids", "");
        jsonObject.put("type", "sale");
        jsonObject.put("from", "drp");
        jsonObject.put("skus", skuParamReqestModels);

        List<Object> parasm = new ArrayList<>();
        parasm.add(jsonObject.toJSONString());
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "InitCode", parasm, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                try {
                    // The returned string is encoded as a QR code whose size is half the screen
                    // width. If encoding throws WriterException, the trace is printed and the
                    // image is left unchanged.
                    DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
                    int screenWidth = mDisplayMetrics.widthPixels;
                    Bitmap qrBimap = EncodingHandler.createQRCode((String) result, screenWidth / 2);
                    qrImg.setImageBitmap(qrBimap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                DialogWinow.showError(getActivity(), error);
            }
        });
    }

    /**
     * Posts the same InitCode request with only type and from set; a successful reply is ignored
     * and only failures are shown.
     */
    private void makeQr() {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "sale");
        jsonObject.put("from", "drp");
        List<Object> parasm = new ArrayList<>();
        parasm.add(jsonObject.toJSONString());
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "InitCode", parasm, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
            }

            @Override
            public void onFailure(int code, String error) {
                DialogWinow.showError(getActivity(), error);
            }
        });


    }
}
