/*
 * Lists suppliers that have un-purchased stock as expandable group rows, lets the user pick SKUs
 * and adjust their quantity and price, keeps a running total, and turns the picked SKUs into a QR
 * code. Control starts in initView, which wires the views and triggers a refresh. getSuppliers
 * then fills the adapter with childless group rows. An arrow click calls getData to load a group's
 * SKUs and expand it. Every selection or edit ends in notifyCheckQtyChanged, which recomputes the
 * totals and rebuilds selectedSkuModels. doCommit reads only that snapshot, so totals and the
 * commit payload always reflect the last tally.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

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
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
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

public class BuhuoFragment extends CommonFragment  {
    private RecyclerView mRecyclerView;

    SmartRefreshLayout refreshLayout;


    private NoPurchaseOrderAdapter mAdapter;
    /**
     * Floating header that mirrors the group owning the first visible row; the scroll listener
     * keeps its texts and the GroupItem stored in flyCheckBox's tag up to date.
     */
    private View flyLayout;
    private CheckBox flyCheckBox;
    private TextView flyCountText;
    private TextView flyAmountText;
    private View flyArrawImg;
    private TextView amountText;
    private Button commitBtn;
    private View qrLayout;
    private ImageView qrImg;

    /**
     * Filters sent with both list requests; they stay null until setGroupAndSupplierId sets them.
     */
    private String supplier_group;
    private String supplier;

    /**
     * Snapshot of the selected SKU models, replaced with a new list on every notifyCheckQtyChanged
     * call. It is null until the first tally, and doCommit treats null as nothing selected.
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
        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 阻断事件传递
            }
        });
        qrImg = rootView.findViewById(R.id.iv_qr);
        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrLayout.setVisibility(View.GONE);
                refreshLayout.autoRefresh();// 重新获取一次数据
            }
        });
        flyLayout = rootView.findViewById(R.id.flylayout);
        flyCheckBox = rootView.findViewById(R.id.box_name);
        flyCountText = rootView.findViewById(R.id.tv_count2);
        flyAmountText = rootView.findViewById(R.id.tv_amount);
        flyArrawImg = rootView.findViewById(R.id.arrow);

        // The shared layout's top quantity bar is hidden for this page.
        rootView.findViewById(R.id.layout_qty_top).setVisibility(View.GONE);
        // Toggles the group held in the tag and copies the new state to every child. The tag is
        // set only by the scroll listener, so a tap before any scroll finds no group. Children
        // changed here are repainted from the group's index in the adapter data.
        flyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupItem model = (GroupItem) v.getTag();
                model.isSelected = !model.isSelected;
                List<ChildItem> subItems = model.getSubItems();
                for (ChildItem sub : subItems) {
                    sub.isSelected = model.isSelected;
                }
                int position = mAdapter.getData().indexOf(model);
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
        // Only the focused box writes back, so setText calls made while rows are bound or by the
        // plus and minus buttons do not overwrite the model. Totals are recomputed only for
        // selected rows, since unselected rows do not count toward them.
        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(EditText editText, String beforeText, String afterText) {
                if (editText.isFocused()) { // 只响应当前编辑框的改变
                    ChildItem localModel = (ChildItem) editText.getTag();
                    if (localModel != null) {
                        SkuItemModel model = (SkuItemModel) localModel.getData();
                        model.purchase_qty = editText.getText().toString();
                        if (localModel.isSelected) {
                            notifyCheckQtyChanged();
                        }
                    }
                }
            }
        });

        amountText = rootView.findViewById(R.id.tv_amount_total);
        commitBtn = rootView.findViewById(R.id.btn_commit);
        // The count in the label starts at zero; notifyCheckQtyChanged rewrites it after every
        // tally.
        commitBtn.setText("拿货(0)");
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });

        // Keeps the floating header bound to the group of the first visible row. A group row at
        // the top resets the header's offset. A child row that is not its group's last row also
        // resets it. When the last child is at the top and its bottom rises to or above the
        // header's bottom, the header is moved toward v.getBottom() - height. For example, a 120
        // px header over a row ending at 80 gets a target of -40, so it slides out as the next
        // group comes up.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mAdapter.getData() == null || mAdapter.getData().size() == 0) {
                    return;
                }
                int position = layoutManager.findFirstVisibleItemPosition();
                MultiItemEntity item = (MultiItemEntity) mAdapter.getData().get(position);
                // 0 为分组项，1 为子项
                if (item.getItemType() == 0) {
                    Animator.translate(flyLayout, 0, 0, 0, 0, 0);
                    bindFlyLayoutData((GroupItem) item);
                    flyCheckBox.setTag(item);
                } else if (item.getItemType() == 1) {
                    ChildItem localModel = (ChildItem) item;
                    GroupItem groupItem = localModel.getParentItem();
                    List<ChildItem> list = groupItem.getSubItems();
                    int j = list.indexOf(localModel);
                    bindFlyLayoutData(groupItem);
                    flyCheckBox.setTag(groupItem);

                    if (j == list.size() - 1) {
                        View v = mAdapter.getViewByPosition(position, R.id.layout);
                        if (v.getBottom() <= flyLayout.getBottom()) {
                            Animator.translate(flyLayout, 0, 0, flyLayout.getTop(), v.getBottom() - flyLayout.getHeight(), 0);
                        }
                    } else {
                        Animator.translate(flyLayout, 0, 0, 0, 0, 0);
                    }
                }
            }
        });

        // Pull-to-refresh reloads the supplier groups, which replaces every loaded child and
        // clears all selections.
        refreshLayout = rootView.findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getSuppliers(false);
            }
        });

        // The first load is delayed 300 ms by SmartRefreshLayout's delayed auto refresh.
        refreshLayout.autoRefresh(300);
    }

    /**
     * Copies the group's supplier name, amount, quantity and checked state into the floating
     * header, and sets the arrow's rotation from the expanded state.
     */
    private void bindFlyLayoutData(GroupItem item) {
        SupplierGroupModel model = (SupplierGroupModel) item.getData();
        flyCheckBox.setText(model.supplier);
        flyAmountText.setText(model.amount);
        flyCountText.setText(model.qty);
        flyCheckBox.setChecked(item.isSelected);
        if (item.isExpanded()) {
            Animator.rotate(flyArrawImg, 0, 0, 0);
        } else {
            Animator.rotate(flyArrawImg, 0, -180, 0);
        }
    }

    /**
     * i adds the header count to the adapter position and is used both for notifications and for
     * indexing getData; the two values match only while the adapter has no header views.
     */
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
            final int i = position + mAdapter.getHeaderLayoutCount();
            // The group checkbox inside a row cascades the same way as the floating one.
            if (view.getId() == R.id.box_name) {
                GroupItem model = (GroupItem) view.getTag();
                model.isSelected = !model.isSelected;
                List<ChildItem> subItems = model.getSubItems();
                for (ChildItem sub : subItems) {
                    sub.isSelected = model.isSelected;
                }
                mAdapter.notifyItemRangeChanged(i, subItems.size() + i + 1);

                notifyCheckQtyChanged();

            } else if (view.getId() == R.id.layout) {
                final ChildItem childItem = (ChildItem) view.getTag();
                childItem.isSelected = !childItem.isSelected;
                mAdapter.notifyItemChanged(i);
                GroupItem parentItem = childItem.getParentItem();
                if (parentItem != null) {
                    List<ChildItem> subItems = parentItem.getSubItems();
                    boolean isAllSelected = true;
                    for (ChildItem sub : subItems) {
                        if (!sub.isSelected) {
                            isAllSelected = false;
                            break;
                        }
                    }
                    if (isAllSelected || !isAllSelected && (parentItem.isSelected)) {
                        parentItem.isSelected = isAllSelected;
                        int parentPosition = mAdapter.getParentPosition(parentItem);
                        mAdapter.notifyItemChanged(mAdapter.getHeaderLayoutCount() + parentPosition);
                    }
                }

                notifyCheckQtyChanged();

            } else if (view.getId() == R.id.arrow) {
                final GroupItem item = (GroupItem) view.getTag();
                final List<ChildItem> subItems = item.getSubItems();
                if (subItems == null || subItems.size() <= 0) {
                    SupplierGroupModel model = (SupplierGroupModel) item.getData();
                    getData(model.supplier_id, item, i);
                } else {
                    mRecyclerView.scrollToPosition(i + 1);
                    if (item.isExpanded()) {
                        mAdapter.collapse(i);
                        Animator.rotate(view, 0, 0, 300);
                    } else {
                        mAdapter.expand(i);
                        Animator.rotate(view, 0, -180, 300);
                    }
                }
            } else if (view.getId() == R.id.btn_qty) {
                final ChildItem localModel = (ChildItem) mAdapter.getData().get(i);
                final SkuItemModel model = (SkuItemModel) localModel.getData();
                if (model != null) {
                    final int finalPosition = i;
                    DialogWinow.showInput(getActivity(), null, DialogWinow.INPUT_TYPE.NUMBER_SINGLE, "请输入" + model.i_id + "数量", "" + model.purchase_qty, new DialogWinow.OnInputCommitListener() {
                        @Override
                        public void onInputCommit(String text) {
                            if (!StringUtil.isEmpty(text)) {
                                model.purchase_qty = text;
                                mAdapter.notifyItemChanged(finalPosition);

                                // 如果处于选中状态
                                if (localModel.isSelected) {
                                    notifyCheckQtyChanged();
                                }
                            }
                        }
                    });
                }
            } else if (view.getId() == R.id.btn_price) {
                final ChildItem localModel = (ChildItem) mAdapter.getData().get(i);
                final SkuItemModel model = (SkuItemModel) localModel.getData();
                if (model != null) {
                    final int finalPosition = i;
                    DialogWinow.showInput(getActivity(), null, DialogWinow.INPUT_TYPE.FLOAT, "请输入" + model.i_id + "价格", "" + model.cost_price, new DialogWinow.OnInputCommitListener() {
                        @Override
                        public void onInputCommit(String text) {
                            if (!StringUtil.isEmpty(text)) {
                                model.cost_price = text;
                                mAdapter.notifyItemChanged(finalPosition);

                                // 如果处于选中状态
                                if (localModel.isSelected) {
                                    notifyCheckQtyChanged();
                                }
                            }
                        }
                    });
                }
            } else if (view.getId() == R.id.btn_del) {
                // The row's quantity EditText is reached through the ed_qty tag on the button. A
                // quantity of "3" becomes "2", while "1" or less is left unchanged.
                ChildItem localModel = (ChildItem) view.getTag();
                SkuItemModel model = (SkuItemModel) localModel.getData();
                // Like NoPurchaseOrderFragment, the minus button never takes the quantity below 1.
                if (model != null && StringUtil.toInt(model.purchase_qty) > 1) {
                    model.purchase_qty = "" + (StringUtil.toInt(model.purchase_qty) - 1);
                    EditText qty = (EditText) view.getTag(R.id.ed_qty);
                    qty.setText(model.purchase_qty);
                }
                if (localModel.isSelected) {
                    notifyCheckQtyChanged();
                }
            } else if (view.getId() == R.id.btn_add) {
                // Increments by one; for example "2" becomes "3". The EditText is updated directly
                // through the ed_qty tag rather than by a row notify.
                ChildItem localModel = (ChildItem) view.getTag();
                SkuItemModel model = (SkuItemModel) localModel.getData();
                if (model != null) {
                    model.purchase_qty = "" + (StringUtil.toInt(model.purchase_qty) + 1);
                    EditText qty = (EditText) view.getTag(R.id.ed_qty);
                    qty.setText(model.purchase_qty);
                }

                // 如果处于选中状态
                if (localModel.isSelected) {
                    notifyCheckQtyChanged();
                }
            }
        }
    };

    /**
     * Walks the adapter's current list and counts only selected ChildItem entries. count sums
     * purchase_qty, and amount sums purchase_qty × cost_price using the decimal helpers on
     * strings. For example, 2 × 3.5 plus 1 × 1.25 gives a count of 3 and an amount of 8.25.
     */
    private void notifyCheckQtyChanged() {
        int count = 0;
        String amount = "0";

        selectedSkuModels = new ArrayList<>();
        List<MultiItemEntity> items = mAdapter.getData();
        if (items != null) {
            for (MultiItemEntity en : items) {
                if (en instanceof ChildItem) {
                    ChildItem subModel = (ChildItem) en;
                    if (subModel.isSelected) {
                        SkuItemModel sku = (SkuItemModel) subModel.getData();
                        count += StringUtil.toInt(sku.purchase_qty);
                        amount = CurrencyUtil.addBigDecimal(amount, CurrencyUtil.multiplyBigDecimal(sku.purchase_qty, sku.cost_price));
                        selectedSkuModels.add(sku);
                    }
                }
            }
        }

        // Dividing by "1" with scale 2 leaves the value unchanged apart from forcing two decimal
        // places, for example "8.25" or "0.00".
        amount = CurrencyUtil.div(amount,"1",2);

        amountText.setText(amount);
        commitBtn.setText("拿货(" + count + ")");
    }

    /**
     * The pager can call this before initView, so a null mAdapter skips the load. A load runs only
     * when the list is empty. The activity check guards setPageVisible, which casts the activity
     * and reads rootView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mAdapter != null && (mAdapter.getData() == null || (mAdapter.getData().isEmpty()))) {
            getSuppliers(false);
        }
        if (getActivity() != null) {
            setPageVisible();
        }
    }

    /**
     * Shows the main list or the no-info panel depending on a permission key checked through the
     * host activity's mSp. The host must be a MainBaseActivity, or the cast throws.
     */
    private void setPageVisible() {
        if (((MainBaseActivity) getActivity()).mSp.isShow("@采购商-缺货清单")) {
            rootView.findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.ll_main).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setPageVisible();
    }

    /**
     * Loads the SKUs of one supplier group. The search JSON holds supplier_id and supplier_group
     * only when at least one of them is non-empty; otherwise it is sent as an empty object.
     * Parameters are positional: 1, 500, the search JSON, an empty string and "nopurchase".
     */
    private void getData(String supplier_id, final GroupItem groupItem, final int position) {
        JSONObject search = new JSONObject();
        if (!StringUtil.isEmpty(supplier_id) || !StringUtil.isEmpty(supplier_group)) {
            search.put("supplier_id", supplier_id);
            search.put("supplier_group", supplier_group);
        }

        List<Object> params = new ArrayList<>();
        params.add(1);
        params.add(500);
        params.add(JSONObject.toJSONString(search));
        params.add("");
        params.add("nopurchase");
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "LoadPurchaseData", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                // The response is a JSON object whose values are SKU arrays. Every element under
                // every key becomes a child of groupItem, and non-array values give null and are
                // skipped.
                JSONObject jsonObject = JSON.parseObject((String) data);
                for (String key : jsonObject.keySet()) {
                    JSONArray skuJsonArray = jsonObject.getJSONArray(key);
                    if (skuJsonArray != null) {
                        for (int i = 0; i < skuJsonArray.size(); i++) {
                            SkuItemModel model = JSON.parseObject(skuJsonArray.getString(i), SkuItemModel.class);
                            // Each loaded SKU's qty field is set to "1"; purchase_qty keeps
                            // whatever the server sent.
                            model.qty = "1";
                            ChildItem item = new ChildItem();
                            item.setParentItem(groupItem);
                            item.setData(model);
                            groupItem.addSubItem(item);
                        }
                    }
                }
                // The full refresh comes before expand so the adapter sees the new children when
                // it inserts them at position.
                mAdapter.notifyDataSetChanged();
                mAdapter.expand(position);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                DialogWinow.showError(getActivity(), errMsg);
            }
        });
    }

    /**
     * Stores the filters and triggers a reload. refreshLayout is assigned in initView, so this
     * must not be called before the view is built.
     */
    public void setGroupAndSupplierId(String supplier_group, String supplier, boolean showDialog){
        this.supplier_group = supplier_group;
        this.supplier = supplier;
        refreshLayout.autoRefresh();
    }

    /**
     * Does nothing while the fragment is detached, since the request and dialogs need the
     * activity.
     */
    private void getSuppliers(boolean showLoading) {
        if (getActivity() == null) {
            return;
        }
        List<Object> params = new ArrayList<>();
        JSONObject search = new JSONObject();
        search.put("supplier_group", supplier_group);
        search.put("supplier_id", supplier);
        params.add(search.toJSONString());
        params.add("");
        params.add("nopurchase");

        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "LoadNoPurchaseSupplier", params, showLoading, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                // Each value in the response object is one supplier JSON, parsed into a
                // SupplierGroupModel and wrapped in a group row with no children.
                JSONObject jsonObject = JSON.parseObject((String) data);
                List<MultiItemEntity> list = new ArrayList<>();
                for (String key : jsonObject.keySet()) {
                    String supplier = jsonObject.getString(key);
                    SupplierGroupModel supplierGroupModel = JSON.parseObject(supplier, SupplierGroupModel.class);
                    GroupItem item = new GroupItem();
                    item.setData(supplierGroupModel);
                    list.add(item);
                }
                // Replacing the data drops all old children and selections, and the following
                // tally then resets the totals to zero and empties selectedSkuModels.
                mAdapter.setNewData(list);

                refreshLayout.finishRefresh();

                notifyCheckQtyChanged();
            }

            @Override
            public void onFailure(int code, String errMsg) {
                // The refresh indicator is finished on failure too, so the pull animation does not
                // stay running.
                refreshLayout.finishRefresh();
                DialogWinow.showError(getActivity(), errMsg);
            }
        });
    }

    /**
     * Sends the last tally's SKUs to request a code and shows it as a QR image. The overlay
     * becomes visible before the request, so it shows even when the request fails.
     */
    private void doCommit() {
        if (selectedSkuModels == null || selectedSkuModels.isEmpty()) {
            Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_LONG).show();
            return;
        }

        qrLayout.setVisibility(View.VISIBLE);

        ArrayList<SkuParamReqestModel> skus = new ArrayList<>();

        // Copies each selected SKU into a request model; both price and cost_price take the SKU's
        // cost_price.
        for (SkuItemModel model : selectedSkuModels) {
            SkuParamReqestModel skuModel = new SkuParamReqestModel();
            skuModel.cost_price = model.cost_price;
            skuModel.price = model.cost_price;
            skuModel.i_id = model.i_id;
            skuModel.name = model.name;
            skuModel.properties_value = model.properties_value;
            skuModel.pic = model.pic;
            skuModel.purchase_qty = model.purchase_qty;
            skuModel.sku_id = model.sku_id;
            skus.add(skuModel);
        }

        // The payload has an empty purchaseids, type "sale", from "drp" and the skus list, and it
        // is sent as a single JSON string parameter.
        JSONObject params = new JSONObject();
        params.put("purchaseids", "");
        params.put("type", "sale");
        params.put("from", "drp");
        params.put("skus", skus);
        List<Object> paramsList = new ArrayList<>();

        paramsList.add(params.toJSONString());
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "InitCode", paramsList, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                try {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    float screenWidth = dm.widthPixels;
                    // The response string is encoded at half the screen width, for example 540 px
                    // on a 1080 px screen. A WriterException is only logged, so the image keeps
                    // its previous content.
                    Bitmap qrBitmap = EncodingHandler.createQRCode((String) data, (int) (screenWidth / 2));
                    qrImg.setImageBitmap(qrBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                DialogWinow.showError(getActivity(), errMsg);
            }
        });
    }

    private void makeQr() {
        JSONObject params = new JSONObject();
        params.put("type", "sale");
        params.put("from", "drp");
        List<Object> paramsList = new ArrayList<>();
        paramsList.add(params.toJSONString());
        JustRequestUtil.post(getActivity(), "/app/scm/SC/StoreSc.aspx", "InitCode", paramsList, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {

            }

            @Override
            public void onFailure(int code, String errMsg) {
                DialogWinow.showError(getActivity(), errMsg);
            }
        });
    }
}
