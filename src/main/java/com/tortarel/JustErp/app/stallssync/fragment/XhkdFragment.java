/*
 * Builds a sale order from one supplier's SKUs and submits it to the PosCheckout action. Goods can
 * come from ChooseGoodsActivity, from the scanner or from a typed code, and row quantities can
 * then be adjusted. Any action that needs a supplier first calls chooseSupplier, which records in
 * chooseSupplierIndex which action to resume. The supplier list is fetched once into drpList and
 * shown in a search activity; onActivityResult stores supplier_id and resumes the pending action.
 * Rows live in the adapter's data, and every change calls caculateAmountAndQty, which refreshes
 * the commit-button count and the total and stores the raw total in amountText's tag for doCommit
 * to read.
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
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.ChooseGoodsActivity;
import com.tortarel.JustErp.app.stallssync.adpter.XhkdAdapter;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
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
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选货开单
 */
public class XhkdFragment extends CommonFragment
{

    private EditText searchEdit;
    private View scanImg;
    private TextView amountText;
    private Button commitBtn;
    private XhkdAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * True when the search text looks like pasted or scanned input rather than typing. It decides
     * whether an enter key looks up the SKU directly or opens the goods chooser.
     */
    private boolean isScanInput;
    /**
     * Previous search text, compared against each new value to detect single-character edits.
     */
    private String lastEditStr = "";
    private TextView supplierName;
    private String supplier_id;
    /**
     * Handles the row buttons. The row's SkuItemModel comes from the clicked view's tag, and its
     * quantity EditText comes from the tag under R.id.ed_qty.
     */
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener()
    {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position)
        {
            SkuItemModel skuBean = (SkuItemModel) view.getTag();
            if (view.getId() == R.id.btn_del)
            {
                if (skuBean != null)
                {
                    int qty = StringUtil.toInt(skuBean.checked_qty) - 1;
                    // The quantity never drops below 1. For example, "1" gives 0, so the model and
                    // field stay unchanged, but the totals are still recalculated.
                    if (qty > 0)
                    {
                        skuBean.checked_qty = "" + qty;
                        EditText qtyEdit = (EditText) view.getTag(R.id.ed_qty);
                        qtyEdit.setText(skuBean.checked_qty);
                    }
                    caculateAmountAndQty();
                }
            }
            else if (view.getId() == R.id.btn_add)
            {
                if (skuBean != null)
                {
                    skuBean.checked_qty = "" + (StringUtil.toInt(skuBean.checked_qty) + 1);
                    EditText qtyEdit = (EditText) view.getTag(R.id.ed_qty);
                    qtyEdit.setText(skuBean.checked_qty);
                    caculateAmountAndQty();
                }
            }
            else if (view.getId() == R.id.btn_delete)
            {
                // The row is removed only after confirmation. The position is the one captured
                // when the button was clicked.
                DialogWinow dialogWinow = new DialogWinow((BaseActivity) getActivity())
                        .setContent("确认删除？")
                        .setOnSureClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                mAdapter.remove(position);
                                caculateAmountAndQty();
                            }
                        });

                dialogWinow.show();
            }

        }
    };
    /**
     * Action to resume once a supplier is chosen: 0 none, 1 search or choose goods, 2 scan.
     */
    private int chooseSupplierIndex = 0;

    @Override
    public int getlayout()
    {
        return R.layout.layout_orders;
    }

    @Override
    public String getTitle()
    {
        return null;
    }

    @Override
    public void initView()
    {
        // The shared orders layout has a top quantity bar that this screen hides.
        rootView.findViewById(R.id.layout_qty_top).setVisibility(View.GONE);

        amountText = (TextView) rootView.findViewById(R.id.tv_amount_total);
        commitBtn = (Button) rootView.findViewById(R.id.btn_commit);

        commitBtn.setText("确认下单(0)");

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new XhkdAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Starts with an empty list so that getData() is non-null before any goods are added.
        mAdapter.setNewData(new ArrayList<SkuItemModel>());

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_xhkd, null);
        mAdapter.addHeaderView(headerView);
        supplierName = (TextView) mAdapter.getHeaderLayout().findViewById(R.id.tv_supplier_name);
        searchEdit = (EditText) mAdapter.getHeaderLayout().findViewById(R.id.ed_search);
        searchEdit.setTag(R.id.no_clear_focus, "no_clear_focus");
        scanImg = mAdapter.getHeaderLayout().findViewById(R.id.iv_scan);
        ((MainBaseActivity) getActivity()).addEditChangTextListener(searchEdit);

        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshlayout);
        // Refresh is disabled because rows only come from local choices, not a reloadable list.
        refreshLayout.setEnableRefresh(false);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        ((MainBaseActivity) getActivity()).setInputMethod();
    }

    @Override
    public void initListener()
    {
        super.initListener();
        commitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                doCommit();
            }
        });

        supplierName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                chooseSupplier(0);
            }
        });

        mAdapter.getHeaderLayout().findViewById(R.id.layout_choose_goods).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Goods can only be chosen for a known supplier, so this picks one first and
                // resumes choosing goods afterwards (index 1).
                if (StringUtil.isEmpty(supplier_id))
                {
                    chooseSupplier(1);
                }
                else
                {
                    chooseGoods();
                }
            }
        });

        mAdapter.setOnItemChildClickListener(listener);

        mAdapter.setTextChangedListener(new MEditText.OnTextChangedListener()
        {
            @Override
            public void onTextChanged(EditText editText, String beforeStr, String afterStr)
            {
                // Only a focused field is being typed into by the user. Text set on an unfocused
                // field, for example by the +/- handlers or during binding, does not write back
                // into the model.
                if (editText.isFocused())
                {
                    SkuItemModel childItem = (SkuItemModel) editText.getTag();
                    if (childItem != null)
                    {
                        childItem.checked_qty = editText.getText().toString();
                        caculateAmountAndQty();
                    }
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // Returns false in every case, so the default editor action still runs after the
                // search.
                if (((MainBaseActivity) getActivity()).isKeyEnterNew(actionId, keyEvent))
                {
                    if (StringUtil.isEmpty(supplier_id))
                    {
                        chooseSupplier(1);
                    }
                    else
                    {
                        doKeySearch();
                    }
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable edit)
            {
                String value = edit.toString();
                // Heuristic: any change counts as scan input unless it adds or removes exactly one
                // character. For example, "AB12" to "AB123" is typing, "" to "6901234567" is a
                // scan, and any value of two characters or fewer is never treated as a scan.
                isScanInput = true;
                if (lastEditStr.length() == value.length() + 1)
                {
                    if (lastEditStr.contains(value))
                    {
                        isScanInput = false;
                    }
                }
                if (lastEditStr.length() == value.length() - 1)
                {
                    if (value.contains(lastEditStr))
                    {
                        isScanInput = false;
                    }
                }
                lastEditStr = value;
                if (value.length() <= 2)
                {
                    isScanInput = false;
                }
            }
        });

        scanImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (StringUtil.isEmpty(supplier_id))
                {
                    chooseSupplier(2);
                }
                else
                {
                    // Opens the scanner with request 20. The scanned text comes back to
                    // onActivityResult under "text" with RESULT_CODE_SCAN.
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    intent.putExtra("from", "js");
                    intent.putExtra("jsFun", "");
                    startActivityForResult(intent, 20);
                    getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            }
        });
    }

    private void chooseGoods()
    {
        String key = searchEdit.getText().toString();

        Intent intent = new Intent(getActivity(), ChooseGoodsActivity.class);
        intent.putExtra("supplier_id", supplier_id);
        if (!StringUtil.isEmpty(key))
        {
            intent.putExtra("key", key);
        }
        // The warehouse id passed to the chooser is the "ucoid" setting.
        intent.putExtra("wms_id", ((MainBaseActivity) getActivity()).mSp.getJustSetting("ucoid"));
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is matched by request code and its own result code, so it is handled
        // before the generic RESULT_OK branch.
        if (requestCode == 20 && resultCode == CaptureActivity.RESULT_CODE_SCAN) //进入扫码回调
        {
            String str = data.getStringExtra("text");
            LoadSkuInfo(str);
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 10) // 供应商
            {
                // A newly chosen supplier discards the current rows and the previous supplier
                // before the new one is applied.
                clear();
                String str = data.getStringExtra("value");
                DrpModel drpModel = JSON.parseObject(str, DrpModel.class);
                if (drpModel != null && !StringUtil.isEmpty(drpModel.text))
                {
                    supplierName.setText(drpModel.text);
                    supplier_id = drpModel.value;
                }
                // Resumes the action that needed a supplier. callOnClick re-enters the scan
                // button's listener, which now opens the scanner if a supplier was set.
                if (chooseSupplierIndex == 1)
                {
                    doKeySearch();
                }
                else if (chooseSupplierIndex == 2)
                {
                    scanImg.callOnClick();
                }
            }
            else // 11 选择商品
            {
                ArrayList<SkuItemModel> skuItemModels = (ArrayList<SkuItemModel>) data.getSerializableExtra("skuModels");
                bindAdapterData(skuItemModels);
                caculateAmountAndQty();
            }
        }
    }

    /**
     * Scan-like text is looked up directly as a SKU. Typed text instead opens the goods chooser
     * with it as the search key.
     */
    private void doKeySearch()
    {
        if (isScanInput)
        {
            LoadSkuInfo(searchEdit.getText().toString());
        }
        else
        {
            chooseGoods();
        }
    }

    /**
     * Merges chosen SKUs into the current rows by sku_id. A matching old row's quantity is added
     * to the incoming row, the old row's price is kept, and the old row is removed; then all
     * incoming rows go to the top. For example, existing A qty 2 at 5.00 plus chosen A qty 3 gives
     * one A row with qty 5 at 5.00.
     */
    private void bindAdapterData(ArrayList<SkuItemModel> skuItemModels)
    {
        List<SkuItemModel> data = mAdapter.getData();
        if (data != null || !data.isEmpty())
        {
            for (SkuItemModel model : skuItemModels)
            {
                SkuItemModel sameSku = getSameSku(data, model);
                if (sameSku != null)
                {
                    model.checked_qty = "" + (StringUtil.toInt(model.checked_qty) + StringUtil.toInt(sameSku.checked_qty));
                    model.sale_price = sameSku.sale_price;
                    mAdapter.remove(mAdapter.getData().indexOf(sameSku));
                }
            }
        }
        mAdapter.addData(0, skuItemModels);
    }

    /**
     * Returns the first row whose sku_id matches, ignoring case, or null when none does.
     */
    private SkuItemModel getSameSku(List<SkuItemModel> skuItemModels, SkuItemModel sku2)
    {
        for (SkuItemModel model : skuItemModels)
        {
            if (model.sku_id.equalsIgnoreCase(sku2.sku_id))
            {
                return model;
            }
        }
        return null;
    }

    /**
     * Sums quantities and line amounts (quantity times sale_price) using string-based BigDecimal
     * helpers. For example, 2 at "3.50" plus 1 at "1.00" gives a count of 3 and a total of "8.00".
     */
    private void caculateAmountAndQty()
    {
        int qty = 0;
        String amount;
        String totalAmount = "0";
        List<SkuItemModel> data = mAdapter.getData();
        if (data != null || !data.isEmpty())
        {
            for (SkuItemModel model : data)
            {
                qty += StringUtil.toInt(model.checked_qty);
                amount = CurrencyUtil.multiplyBigDecimal(model.checked_qty, model.sale_price);
                totalAmount = CurrencyUtil.addBigDecimal(totalAmount, amount);
            }
        }
        commitBtn.setText("确认下单(" + qty + ")");
        amountText.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
        // The unformatted total is kept in the tag because doCommit sends it as amount and
        // pay_amount.
        amountText.setTag(totalAmount);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * @param index 0 点击供应商，1 选择商品或搜索，2 扫码
     */
    private void chooseSupplier(int index)
    {
        chooseSupplierIndex = index;
        // The supplier list is fetched only while drpList is empty. After that the cached list is
        // reused.
        if (StringUtil.isEmpty(drpList))
        {
            getSupplyer();
        }
        else
        {
            enterChooseSupplierActivity();
        }
    }

    private void enterChooseSupplierActivity()
    {
        try
        {
            Intent intent = new Intent();
            // The chooser is loaded by class name. If it can't be found, the stack trace is
            // printed and nothing opens.
            intent.setClass(getActivity(), Class.forName("com.tortarel.JustErp.app.stallssync.huotong.activity.JstSearchListNewActivity"));
            intent.putExtra("from", "stallssync"); // 来源处理
            intent.putExtra("title", "选择供应商");
            intent.putExtra("jsonStr", drpList);
            startActivityForResult(intent, 10);
            getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    String drpList;

    private void getSupplyer()
    {
        // On success with a non-null Obj, the response's "data" string is cached and the chooser
        // opens. An unsuccessful result does nothing, and any exception, such as a failed cast, is
        // shown as a fatal error.
        WMSHttpUtil.postObject("/app/storefront/drpbill/sale_new.aspx", "GetSupplyer", null, (BaseActivity) getActivity(), new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess)
                    {
                        JSONObject s = (JSONObject) jsonObj.Obj;
                        if (s != null)
                        {
                            drpList = s.getString("data");
                            enterChooseSupplierActivity();
                        }
                    }
                }
                catch (Exception ex)
                {
                    DialogJst.showError(getActivity(), ex, ErrorInfoUtil.LEVEL_FATAL);
                }
            }
        });
    }

    private void doCommit()
    {
        List<SkuItemModel> data = mAdapter.getData();
        if (data == null || data.isEmpty())
        {
            DialogJst.showToast(getActivity(), "请选择商品", 1);
        }
        else
        {
            // Arguments for PosCheckout in this order: the rows as JSON, the payment object, the
            // supplier and order source, and two empty strings.
            List<Object> list = new ArrayList<>();
            list.add(JSON.toJSONString(data));
            JSONObject object = new JSONObject();
            // The payment type is fixed, and the full total is sent both as amount and as paid
            // amount.
            object.put("payment", "赊账");
            object.put("amount", (String) amountText.getTag());
            object.put("pay_amount", (String) amountText.getTag());
            list.add(object.toJSONString());

            JSONObject otherInfoObject = new JSONObject();
            otherInfoObject.put("supplier_id", supplier_id);
            otherInfoObject.put("order_from", "sc");
            list.add(otherInfoObject.toJSONString());
            list.add("");
            list.add("");
            JustRequestUtil.post(getActivity(), "/app/storefront/drpbill/sale_new.aspx", "PosCheckout", list, new RequestCallBack()
            {
                @Override
                public void onSuccess(Object o, String msg)
                {
                    DialogJst.showToast(getActivity(), "选货开单成功", 1);
                    // A successful order resets the supplier and rows so the next order starts
                    // fresh.
                    clear();
                }

                @Override
                public void onFailure(int code, String msg)
                {
                    new DialogWinow((BaseActivity) getActivity())
                            .setType(DialogWinow.TYPE.ERROR)
                            .setContent(msg)
                            .show();
                }
            });
        }
    }

    public void LoadSkuInfo(String skuid)
    {
        // Looks up the code for the current supplier. On success the search box is emptied and the
        // SKU is merged into the rows.
        RequestManager.LoadSupplierSkuInfo(getActivity(), searchEdit, skuid, supplier_id, new RequestManager.OnLoadSuccessListener()
        {
            @Override
            public void onLoadSuccess(Object o)
            {
                searchEdit.setText("");
                SkuItemModel sku = (SkuItemModel) o;
                notifySku(sku);
                caculateAmountAndQty();
            }
        });
    }

    /**
     * Merges one looked-up SKU using an exact, case-sensitive sku_id match, unlike getSameSku. A
     * matching row gets the quantities summed and moves to the top; otherwise the SKU is added at
     * the top. For example, existing B qty 1 plus scanned B qty 1 gives B qty 2 at index 0.
     */
    private void notifySku(SkuItemModel sku)
    {
        List<SkuItemModel> data = mAdapter.getData();
        SkuItemModel sameSku = null;
        if (data != null && data.size() > 0)
        {
            for (SkuItemModel model : data)
            {
                if (model.sku_id.equals(sku.sku_id))
                {
                    sameSku = model;
                    break;
                }
            }

            if (sameSku != null)
            {
                sameSku.checked_qty = "" + (StringUtil.toInt(sku.checked_qty) + StringUtil.toInt(sameSku.checked_qty));
                data.remove(data.indexOf(sameSku));
            }
            else
            {
                sameSku = sku;
            }
        }
        else
        {
            sameSku = sku;
        }

        data.add(0, sameSku);
        // Resets the adapter with the same list so the reordered rows are redrawn.
        mAdapter.setNewData(data);

        ((MainBaseActivity) getActivity()).setFocus(searchEdit);
        // Focus returns to the search box so the next code can be scanned at once.
        searchEdit.requestFocus();
    }

    private void clear()
    {
        supplier_id = "";
        supplierName.setText("");

        mAdapter.setNewData(new ArrayList<SkuItemModel>());
        amountText.setText("0");
        // The button shows no count until the next recalculation.
        commitBtn.setText("确认下单");
    }

}
