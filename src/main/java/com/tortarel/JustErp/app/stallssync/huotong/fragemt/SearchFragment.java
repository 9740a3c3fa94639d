/*
 * Runs a product picker with two views: a two-column grid of products found in the local database,
 * and a list of colour groups with per-size quantities for one chosen i_id. Typed text, scanner
 * results and supplier-picker results all reach doSearch, which queries getGoods one page of
 * pageSize rows at a time. Tapping a product calls getSkuByIid, which groups the loaded SKUs by
 * colour and switches to the SKU list through showSkusLayout. Quantity and price edits change the
 * SKU models held by mSkusAdadpter, and the pay and continue buttons split each touched colour
 * into sale and return copies before passing them to BillingDataManager. State is shared through
 * the BillingDataManager singleton (supplier, order type, clear flags) and MainActivity.type,
 * which picks buyer or supplier behaviour.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.method.BaseKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.GoodsActivity;
import com.tortarel.JustErp.app.stallssync.fragment.RequestManager;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.DBManager;
import com.tortarel.JustErp.app.stallssync.huotong.PricePwdCheckHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.JstSearchListNewActivity;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.SearchAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.OnDataChangeListener;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.huotong.popuwidnow.SkusPopu;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.GoodsSkuType;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * Views are looked up in initView and wired in initListener, so initListener depends on initView
 * having run first, because it dereferences nearly every view field.
 */
public class SearchFragment extends BaseFragment {
    private ImageView scanImg;
    private View iIdLayout;
    private View bottomLayout;
    private TextView supplierText;
    private View inputLayout;
    private TextView iIdText;
    private TextView priceText;
    private RecyclerView mRecyclerView;
    private RecyclerView mSkusRecycleView;
    private Button payBtn;
    private Button goOnChooseGoodsBtn;
    /**
     * Created on first use in showSkusPopu and then reused, so its dismiss listener is attached
     * only once.
     */
    private SkusPopu skusPopu;
    private EditText searchEdit;
    private TextView cancelBtn;

    /**
     * Notified after the pay button has moved selected quantities into the bill; may stay null,
     * which the caller checks.
     */
    public OnDataChangeListener onDataChangeListener;

    /**
     * Set when a buyer taps scan before choosing a supplier; onActivityResult sees it after the
     * supplier picker returns and replays the scan click.
     */
    boolean isScanClick = false;
    private SearchAdapter mSearchAdapter;

    /**
     * Stops the text watcher from opening the supplier picker again on every keystroke while no
     * supplier is set; onActivityResult resets it on RESULT_OK.
     */
    private boolean hasEnterChooseSipplierPage = false;
    private int pageSize = 20;
    /**
     * One-based page number; getGoods uses offset (pageIndex - 1) * pageSize, so page 3 starts at
     * row 40.
     */
    private int pageIndex = 1;
    /**
     * Marks search text that came from the scanner, so a miss can play a sound, show a toast and
     * empty the box; doSearch resets it after each non-empty search.
     */
    private boolean fromScanIconResult = false;
    /**
     * Set when the page is hidden; the focus listener then ignores the next focus change once and
     * clears the flag.
     */
    boolean isOnPause = false;
    SmartRefreshLayout mRefreshLayout;

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initView() {
        scanImg = (ImageView) findViewById(R.id.iv_scan);
        iIdLayout = findViewById(R.id.layout_i_id);
        bottomLayout = findViewById(R.id.layout_bottom);
        cancelBtn = (TextView) findViewById(R.id.btn_cancel);
        supplierText = (TextView) findViewById(R.id.lbl_center_title);
        inputLayout = findViewById(R.id.layout_input);
        iIdText = (TextView) findViewById(R.id.tv_i_id);
        priceText = (TextView) findViewById(R.id.tv_price);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        payBtn = (Button) findViewById(R.id.btn_pay);
        goOnChooseGoodsBtn = (Button) findViewById(R.id.btn_go_on_choosegoods);

        // Two columns; the span lookup below lets some rows take the full width.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mSearchAdapter = new SearchAdapter(null);
        // Item type 1 (colour rows) spans both columns; type 0 product rows and any other type
        // take one.
        mSearchAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                GroupItem groupItem = (GroupItem) mSearchAdapter.getData().get(position);
                switch (groupItem.getItemType()) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        mSearchAdapter.bindToRecyclerView(mRecyclerView);
        mSkusRecycleView = (RecyclerView) findViewById(R.id.recyclerView_skus);
        mSkusAdadpter = new SearchAdapter(null);
        mSkusRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSkusAdadpter = new SearchAdapter(null);
        mSkusAdadpter.bindToRecyclerView(mSkusRecycleView);

        // Inflated once and kept; doSearch attaches it for suppliers only when a search finds
        // nothing, and removes it when results appear. Its button opens GoodsActivity with request
        // code 11.
        footerView = getLayoutInflater().inflate(R.layout.footer_addgoods, null);
        footerView.findViewById(R.id.btn_addgoods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodsActivity.class);
                startActivityForResult(intent, 11);
            }
        });


        searchEdit = (EditText) findViewById(R.id.ed_search);
        // An empty device brand or "qcom" gets the email-address input type. Every other device
        // gets a key listener that reports TYPE_CLASS_PHONE, which selects the keyboard layout the
        // system shows.
        if (StringUtil.isEmpty(SystemUtil.getDeviceBrand()) || SystemUtil.getDeviceBrand().equals("qcom")) {
            searchEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            searchEdit.setKeyListener(new BaseKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }
            });
        }

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);

    }

    @Override
    public void initListener() {

        // Pull-to-refresh downloads goods into the local database again. Both callbacks end the
        // refresh animation, so a failed download still releases the spinner.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                DBManager.getInstance().downloadSelfGoods((BaseActivity) getActivity(), new DBManager.OnDBLoadSuccessListener() {
                    @Override
                    public void onSuccess() {
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFailed() {
                        mRefreshLayout.finishRefresh();
                    }
                });
            }
        });


        // Shares request code 10 with chooseSupplier; onActivityResult tells the two apart by the
        // result code, RESULT_OK for the picker and CaptureActivity.RESULT_CODE_SCAN for the
        // scanner.
        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buyers do nothing here unless mSp.isShow returns true for this key.
                if (MainActivity.type == Type.BUYER && !((MainBaseActivity) getActivity()).mSp.isShow("@选款")) {
                    return;
                }

                // A buyer without a supplier goes to the supplier picker first; isScanClick makes
                // the scanner open once a supplier comes back.
                if (MainActivity.type == Type.BUYER && BillingDataManager.getInstance().supplierModel == null) {
                    isScanClick = true;
                    chooseSupplier();
                } else {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    intent.putExtra("from", "js");
                    intent.putExtra("jsFun", "");
                    startActivityForResult(intent, 10);
                    getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            }
        });

        // Only buyers react; for suppliers swithRole turns this view into a plain "搜索" label.
        supplierText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MainActivity.type == Type.BUYER) {
                    chooseSupplier();
                }
            }
        });

        // Text set while the box lacks focus is ignored here, so a programmatic setText starts a
        // search only when the box is focused.
        searchEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                if (!searchEdit.isFocused())
                    return;

                // The first edit by a buyer who has no supplier opens the picker instead of
                // searching. Once the flag is set, later edits search even though no supplier has
                // been chosen yet.
                if (isVisible() && MainActivity.type == Type.BUYER && BillingDataManager.getInstance().supplierModel == null && !hasEnterChooseSipplierPage) {
                    hasEnterChooseSipplierPage = true;
                    chooseSupplier();
                } else {
                    showGoodsLayout();
                    doSearch(searchEdit.getText().toString());
                }
            }
        });

        // Gaining focus switches back to the product grid and turns the cancel button into an
        // active cancel control. A buyer with no supplier is also sent to the picker, but only
        // while the page is visible.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isOnPause) {
                    isOnPause = false;
                    return;
                }
                if (hasFocus) {
                    showGoodsLayout();

                    cancelBtn.setBackgroundColor(Color.parseColor("#efefef"));
                    cancelBtn.setTextColor(Color.parseColor("#0c9af8"));
                    // The cancel click handler compares its text against this exact label, so the
                    // two must stay the same.
                    cancelBtn.setText("取消");
                    iIdLayout.setVisibility(View.GONE);
                    switch (MainActivity.type) {
                        case BUYER:
                            if (isVisible()) {
                                if (BillingDataManager.getInstance().supplierModel == null) {
                                    chooseSupplier();
                                }
                            }
                            break;
                    }
                }
            }
        });

        // Returning true consumes every editor action, so the keyboard's action key triggers
        // nothing beyond the live search in the text watcher.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                return true;
            }
        });

        // Loads the SKUs of the tapped product. Clearing focus makes the text watcher ignore later
        // text changes while the SKU list is shown.
        mSearchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                GroupItem groupItem = (GroupItem) mSearchAdapter.getData().get(position);
                ProductModel iIdModel = (ProductModel) groupItem.getData();
                getSkuByIid(iIdModel.i_id);
                searchEdit.clearFocus();

            }
        });

        mSkusAdadpter.setOnItemChildClickListener(listener);

        // Only ACTION_UP is consumed; it opens the size popup for the row whose position the
        // adapter stored as the view's tag. The tag must be an Integer or unboxing fails. Other
        // actions return false so they go on to normal handling.
        mSkusAdadpter.setChildOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean isConsumed = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int position = (int) v.getTag();
                        showSkusPopu(position);
                        isConsumed = true;
                        break;
                }


                return isConsumed;
            }
        });

        mSearchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is advanced before the query, so each load reads the next block
                // of pageSize rows. For example, with 45 matches, page 2 returns 20 and completes,
                // and page 3 returns 5 and ends loading.
                pageIndex += 1;
                List<ProductModel> iidModels = getGoods(searchEdit.getText().toString());
                if (iidModels != null && iidModels.size() > 0) {
                    if (iidModels.size() < pageSize) {
                        mSearchAdapter.loadMoreEnd();
                    } else {
                        mSearchAdapter.loadMoreComplete();
                    }
                    List<GroupItem> searchModels = new ArrayList<>();
                    for (int i = 0; i < iidModels.size(); i++) {
                        GroupItem groupItem = new GroupItem();
                        groupItem.setType(0);
                        groupItem.setData(iidModels.get(i));
                        searchModels.add(groupItem);
                    }
                    mSearchAdapter.addData(searchModels);
                } else {
                    // Covers both an empty page and a null result from a database error, so
                    // load-more stops in either case.
                    mSearchAdapter.loadMoreEnd();
                }
            }
        }, mRecyclerView);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after the focus listener has set the cancel label. It toggles between
                // the lists: if the grid is hidden the grid comes back, otherwise the SKU list is
                // shown.
                if (cancelBtn.getText().toString().equals("取消")) {
                    if (mRecyclerView.getVisibility() == View.GONE) {
                        showGoodsLayout();
                        mSearchAdapter.notifyDataSetChanged();
                    } else {
                        showSkusLayout();
                        mSkusAdadpter.notifyDataSetChanged();
                    }

                }
            }
        });

        priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Suppliers must pass PricePwdCheckHelper before the price dialog opens; the
                // dialog is posted 100 ms after the check succeeds. Other roles open it directly.
                if (MainActivity.type == Type.SUPPLIER) {
                    PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) getActivity(), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                        @Override
                        public void onCheckPwdSuccess() {
                            priceText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showFixAllSkuPriceWindow();
                                }
                            }, 100);
                        }
                    });
                } else {
                    showFixAllSkuPriceWindow();
                }
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addSelectedGoodsToDataShoppingCart zeroes the adapter's quantities, so the list
                // is redrawn to show the reset counts.
                addSelectedGoodsToDataShoppingCart();
                mSkusAdadpter.notifyDataSetChanged();

                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                }

            }
        });

        goOnChooseGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the selection, then returns to an empty, focused search box. Setting empty
                // text while the box is focused runs doSearch with an empty string, which clears
                // the grid.
                addSelectedGoodsToDataShoppingCart();

                showGoodsLayout();
                searchEdit.setText("");
                searchEdit.requestFocus();
                ((BaseActivity) getActivity()).showIme(searchEdit);

            }
        });


    }

    /**
     * 显示颜色量弹框
     *
     * @param colorSkusModel
     * @param position
     */
    private void showFixColorQtyPopu(ColorSkusModel colorSkusModel, int position) {
        // Buyers get the NUMBER_SINGLE input type and all other roles NUMBER. The committed text
        // is parsed with StringUtil.toInt and replaces, not adds to, the quantity of every size in
        // the colour.
        DialogWinow.INPUT_TYPE input_type = DialogWinow.INPUT_TYPE.NUMBER;
        if (MainActivity.type == Type.BUYER) {
            input_type = DialogWinow.INPUT_TYPE.NUMBER_SINGLE;
        }
        DialogWinow.showInput(getActivity(), null, input_type, "数量", colorSkusModel.color, new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String prompt) {
                for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                    colorSkusModel.skus.get(i).checked_qty = StringUtil.toInt(prompt);
                }
                mSkusAdadpter.notifyItemChanged(position);
            }
        });
    }


    /**
     * Handles child clicks in the SKU list. Type 0 rows behave like product rows. For type 1
     * colour rows, clicks on the row body, price, quantity or colour area open a popup or dialog
     * and return early, while the minus and add buttons fall through to the shared redraw.
     */
    BaseQuickAdapter.OnItemChildClickListener listener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            GroupItem groupItem = (GroupItem) mSkusAdadpter.getData().get(position);
            switch (groupItem.getItemType()) {
                case 0:
                    ProductModel iIdModel = (ProductModel) groupItem.getData();
                    getSkuByIid(iIdModel.i_id);
                    searchEdit.clearFocus();
                    break;
                case 1:
                    int id = view.getId();
                    final ColorSkusModel colorSkusModel = (ColorSkusModel) groupItem.getData();
                    if (id != R.id.btn_minus && id != R.id.btn_add) {
                        if (id == R.id.recyclerView_item) {
                            showSkusPopu(position);
                            mSkusAdadpter.notifyItemChanged(position);
                        } else if (id == R.id.btn_price) {//编辑颜色价格
                            // On sale orders editing a colour price needs the password check
                            // first, then opens the dialog 100 ms later. Other order types open it
                            // directly.
                            if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
                                PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) getActivity(), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                                    @Override
                                    public void onCheckPwdSuccess() {
                                        priceText.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showFixColorPriceWindow(colorSkusModel, position);
                                            }
                                        }, 100);
                                    }
                                });
                            } else {
                                showFixColorPriceWindow(colorSkusModel, position);
                            }


                        } else if (id == R.id.btn_qty) {//编辑颜色数量
                            showFixColorQtyPopu(colorSkusModel, position);

                        } else if (id == R.id.layout_content_color) {//编辑颜色数量
                            showFixColorQtyPopu(colorSkusModel, position);
                        }
                        return;
                    }
                    // Each tap moves every size of the colour by one step through handleQty, which
                    // may skip sizes; the row is then redrawn.
                    if (id == R.id.btn_minus) {
                        handleQty(colorSkusModel, -1);
                        ((BaseActivity) getActivity()).playMul();

                    } else if (id == R.id.btn_add) {
                        handleQty(colorSkusModel, 1);
                        ((BaseActivity) getActivity()).playAdd();
                    }

                    mSkusAdadpter.notifyItemChanged(position);
                    break;

            }
        }
    };

    /**
     * Steps each size by qty under role rules. For non-buyers on sale or purchase-in orders a
     * count may go negative. When a supplier has as_id set and order_id empty, only steps that
     * lower the count, or that raise a negative count, are applied, so a count of -1 plus 1 gives
     * 0, but 0 plus 1 stays 0. In all other cases a decrement is skipped at zero, so 0 minus 1
     * stays 0.
     */
    private void handleQty(ColorSkusModel colorSkusModel, int qty) {
        ArrayList<SkuCheckModel> skuModels = colorSkusModel.skus;
        for (int i = 0; i < skuModels.size(); i++) {
            SkuCheckModel skuCheckModel = skuModels.get(i);
            if (MainActivity.type != Type.BUYER &&
                    (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.SALE_ORDER ||
                    BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER)) {
                if (MainActivity.type == Type.SUPPLIER &&
                        !StringUtil.isEmpty(BillingDataManager.getInstance().as_id) && StringUtil.isEmpty(BillingDataManager.getInstance().order_id)) {
                    if (qty <= 0 || skuCheckModel.checked_qty < 0) {
                        skuCheckModel.checked_qty += qty;
                    }
                } else {
                    skuCheckModel.checked_qty += qty;

                }
            } else {
                if (qty < 0 && skuCheckModel.checked_qty <= 0) {
                    continue;
                } else {
                    skuCheckModel.checked_qty += qty;
                }
            }

        }
    }

    /**
     * Does nothing when the SKU list is empty, and an empty input is ignored. Otherwise it updates
     * the header price and writes the text to every size of every colour row, as cost_price on
     * purchase-in orders and as sale_price otherwise.
     */
    private void showFixAllSkuPriceWindow() {
        final List<GroupItem> groupItems = mSkusAdadpter.getData();
        if (groupItems != null && groupItems.size() > 0) {
            DialogWinow.showInput(getActivity(), null, DialogWinow.INPUT_TYPE.FLOAT, "售价", "请输入" + iIdText.getText().toString() + "售价", new DialogWinow.OnInputCommitListener() {
                @Override
                public void onInputCommit(String prompt) {
                    if (StringUtil.isEmpty(prompt)) return;
                    setPriceText(prompt);
                    for (GroupItem groupItem : groupItems) {
                        if (groupItem.getItemType() == 1) {
                            ColorSkusModel colorSkusModel = (ColorSkusModel) groupItem.getData();
                            ArrayList<SkuCheckModel> skuCheckModels = colorSkusModel.skus;
                            for (SkuCheckModel skuModel : skuCheckModels) {
                                if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                                    skuModel.cost_price = prompt;
                                } else {
                                    skuModel.sale_price = prompt;
                                }
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * Writes the committed text to every size of one colour, as cost_price on purchase-in orders
     * and as sale_price otherwise, then redraws only that row.
     */
    private void showFixColorPriceWindow(ColorSkusModel colorSkusModel, int position) {
        DialogWinow.showInput(getActivity(), null, DialogWinow.INPUT_TYPE.FLOAT, "价格", colorSkusModel.color, new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String prompt) {
                for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                    if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                        colorSkusModel.skus.get(i).cost_price = prompt;
                    } else {
                        colorSkusModel.skus.get(i).sale_price = prompt;
                    }
                }
                mSkusAdadpter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Empty text clears the grid. Otherwise it resets to page 1, wraps each found product as a
     * type 0 row, swaps the supplier's add-goods footer in or out, and gives feedback on a scanner
     * miss.
     */
    private void doSearch(String prompt) {
        if (StringUtil.isEmpty(prompt)) {
            mSearchAdapter.setNewData(null);
        } else {
            List<GroupItem> searchModels = new ArrayList<>();
            // Reset before the query so a new search always starts at offset 0, whatever page
            // load-more had reached.
            pageIndex = 1;
            List<ProductModel> iidModels = getGoods(prompt);
            if (iidModels != null && iidModels.size() > 0) {
                for (int i = 0; i < iidModels.size(); i++) {
                    GroupItem groupItem = new GroupItem();
                    groupItem.setType(0);
                    groupItem.setData(iidModels.get(i));
                    searchModels.add(groupItem);
                }
                mSearchAdapter.setNewData(searchModels);
                // The getParent checks keep the footer from being added twice or removed when it
                // is not attached.
                if (MainActivity.type == Type.SUPPLIER && footerView != null && footerView.getParent() != null) {
                    mSearchAdapter.removeFooterView(footerView);
                }
            } else {
                mSearchAdapter.setNewData(null);
                if (MainActivity.type == Type.SUPPLIER && footerView != null && footerView.getParent() == null) {
                    mSearchAdapter.setFooterView(footerView);
                }
                if (fromScanIconResult) {
                    ((BaseActivity) getActivity()).playAir();
                    Toast.makeText(getActivity(), "未查询到商品:" + searchEdit.getText().toString(), Toast.LENGTH_SHORT).show();
                    // When the box is focused, this setText runs doSearch with an empty string,
                    // which takes the empty branch and returns. The nested call therefore does not
                    // repeat the toast, and the reset below still runs afterwards.
                    searchEdit.setText("");
                }
            }
            fromScanIconResult = false;

        }
    }

    /**
     * Uses request code 10; onActivityResult reads the chosen supplier from the returned "value"
     * extra as JSON holding "text" and "value".
     */
    private void chooseSupplier() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), JstSearchListNewActivity.class);
        intent.putExtra("from", "stallssync");
        intent.putExtra("title", "选择供应商");
        startActivityForResult(intent, 10);
        getActivity().overridePendingTransition(
                R.anim.anim_from_right,
                R.anim.anim_to_left);
    }

    /**
     * Matches rows whose name or i_id contains the prompt anywhere, one page of pageSize rows. For
     * pageIndex 2 that is limit 20, offset 20. The prompt goes into the LIKE pattern as typed, so
     * % or _ in it act as wildcards. A DbException is printed and null is returned.
     */
    private List<ProductModel> getGoods(String prompt) {
        List<ProductModel> iidModels = null;
        try {
            iidModels = DbHelper.getDb().selector(ProductModel.class).where("name", "like", "%" + prompt + "%")
                    .or("i_id", "like", "%" + prompt + "%").limit(pageSize).offset((pageIndex - 1) * pageSize).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return iidModels;
    }


    /**
     * Holds the type 0 or type 1 GroupItems of the current i_id; getSkuByIid fills it with colour
     * rows. The quantity and price edits, the popup and the cart code all change these same
     * models.
     */
    private SearchAdapter mSkusAdadpter;//规格列表
    View footerView;

    /**
     * The popup receives the whole SKU list and the tapped position. Its edits change the shared
     * models, so the whole SKU list is redrawn when it closes.
     */
    private void showSkusPopu(int position) {
        if (skusPopu == null) {
            skusPopu = new SkusPopu(getActivity());
            skusPopu.setSearchPage(true);
            skusPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mSkusAdadpter.notifyDataSetChanged();
                }
            });
        }
        skusPopu.setAllData(mSkusAdadpter.getData(), position);
        skusPopu.show(Gravity.CENTER);
    }

    /**
     * Returns the price string with the highest parsed value, reading sale_price on sale orders
     * and cost_price otherwise. For example, "12.5", "30" and "8" give "30". Because the
     * comparison is strict, ties keep the first; if no price is above zero the result is "0".
     */
    private String getMaxPrice(ArrayList<SkuCheckModel> skuModels) {
        String price = "0";
        for (SkuCheckModel skuModel : skuModels) {
            if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
                if (StringUtil.toFloat(price) < StringUtil.toFloat(skuModel.sale_price)) {
                    price = skuModel.sale_price;
                }
            } else {
                if (StringUtil.toFloat(price) < StringUtil.toFloat(skuModel.cost_price)) {
                    price = skuModel.cost_price;
                }
            }

        }
        return price;
    }

    /**
     * Only suppliers see a price. On purchase-in orders it is masked as "***" unless showCostPrice
     * is set. Buyers always get an empty label.
     */
    private void setPriceText(String price) {
        if (MainActivity.type == Type.SUPPLIER) {
            if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                if (!BillingDataManager.getInstance().showCostPrice) {
                    priceText.setText("***");
                } else {
                    priceText.setText(CurrencyUtil.getCurrencyFormat(price));
                }
            } else {
                priceText.setText(CurrencyUtil.getCurrencyFormat(price));
            }
        } else {
            priceText.setText("");
        }


    }

    /**
     * Loads the SKUs for one i_id through BillingDataManager and handles them in the callback. A
     * non-empty result sets the header price and i_id, groups the SKUs by colour into type 1 rows,
     * and replaces the SKU list. showSkusLayout runs even for a null or empty result, leaving any
     * earlier SKU rows in place.
     */
    private void getSkuByIid(String iId) {
        BillingDataManager.getInstance().getSkusByIId(getActivity(), iId, new RequestManager.OnLoadSuccessListener() {
            @Override
            public void onLoadSuccess(Object data) {
                ArrayList<SkuCheckModel> skuModels = (ArrayList<SkuCheckModel>) data;
                if (skuModels != null && !skuModels.isEmpty()) {
                    setPriceText(getMaxPrice(skuModels));
                    iIdText.setText(skuModels.get(0).i_id);
                    ArrayList<ColorSkusModel> colorSkusModels = BillingDataManager.getInstance().getColorSkusModels(skuModels);
                    List<GroupItem> searchModels = new ArrayList<>();
                    for (int i = 0; i < colorSkusModels.size(); i++) {
                        GroupItem groupItem = new GroupItem();
                        groupItem.setType(1);
                        groupItem.setData(colorSkusModels.get(i));
                        searchModels.add(groupItem);
                    }
                    mSkusAdadpter.setNewData(searchModels);
                }
                showSkusLayout();
            }
        });
    }

    /**
     * Acts only when the grid is hidden, so repeated calls do not keep requesting focus or
     * reopening the keyboard.
     */
    private void showGoodsLayout() {
        if (mRecyclerView.getVisibility() == View.GONE) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mSkusRecycleView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            iIdLayout.setVisibility(View.GONE);
            searchEdit.requestFocus();
            ((BaseActivity) getActivity()).showIme(searchEdit);
        }
    }

    /**
     * Acts only when the SKU list is hidden. The i_id header is shown only if there are SKU rows,
     * and clearing focus makes the text watcher ignore later edits.
     */
    private void showSkusLayout() {
        if (mSkusRecycleView.getVisibility() == View.GONE) {
            mRecyclerView.setVisibility(View.GONE);
            mSkusRecycleView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            if (mSkusAdadpter.getData() != null && mSkusAdadpter.getData().size() > 0) {
                iIdLayout.setVisibility(View.VISIBLE);
            } else {
                iIdLayout.setVisibility(View.GONE);
            }
            searchEdit.clearFocus();
        }
    }

    /**
     * Takes every colour with at least one non-zero size. A colour whose counts all share one sign
     * goes in as one entry, with every size tagged SALE or RETURN. A mixed colour goes in as two
     * filtered copies: S=2, M=-1, L=0 becomes a SALE copy with S=2 and a RETURN copy with M=-1,
     * all other sizes zero.
     */
    private void addSelectedGoodsToDataShoppingCart() {
        List<GroupItem> groupItems = mSkusAdadpter.getData();
        ArrayList<ColorSkusModel> colorSortModels = new ArrayList<>();
        for (GroupItem groupItem : groupItems) {
            // The cast expects every row in the SKU list to be a colour row.
            ColorSkusModel colorSkusModel = (ColorSkusModel) groupItem.getData();
            boolean isSelected = false;
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                if (skuCheckModel.checked_qty != 0) {
                    isSelected = true;
                    break;
                }
            }
            if (isSelected) {
                GoodsSkuType goodsSkuType = getGoodsSkuType(colorSkusModel);
                if (goodsSkuType != GoodsSkuType.SALE_AND_RETURN) {
                    for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                        skuCheckModel.billType = goodsSkuType == GoodsSkuType.ALL_SALE ? BillType.SALE : BillType.RETURN;
                    }
                    colorSortModels.add(colorSkusModel);
                } else {
                    colorSortModels.add(getFiliterColorSkusModel(colorSkusModel, BillType.SALE));
                    colorSortModels.add(getFiliterColorSkusModel(colorSkusModel, BillType.RETURN));
                }

            }
        }

        if (!colorSortModels.isEmpty()) {
            // The JSON round trip gives the bill its own copies of the selected colours, separate
            // from the adapter's models that are zeroed below.
            String jsonStr = JSON.toJSONString(colorSortModels);
            List<ColorSkusModel> colorSkusModels = JSON.parseArray(jsonStr, ColorSkusModel.class);


            BillingDataManager.getInstance().addGoods((ArrayList<ColorSkusModel>) colorSkusModels);

            // Quantities are reset only when something was added, so the same counts cannot be
            // added twice.
            for (GroupItem groupItem : groupItems) {
                for (SkuCheckModel skuCheckModel : ((ColorSkusModel) groupItem.getData()).skus) {
                    skuCheckModel.checked_qty = 0;
                }
            }
        }
    }

    /**
     * 一个颜色，所有尺寸，是全部销售，还是全部退货，还是混合
     *
     * @param colorSkusModel
     */
    private GoodsSkuType getGoodsSkuType(ColorSkusModel colorSkusModel) {
        boolean isAllSale = true;//全部销售
        boolean isAllReturn = true;//全部退货

        ArrayList<SkuCheckModel> skuCheckModels = colorSkusModel.skus;
        for (SkuCheckModel skuCheckModel : skuCheckModels) {
            if (skuCheckModel.checked_qty > 0) {
                isAllReturn = false;
            }
            if (skuCheckModel.checked_qty < 0) {
                isAllSale = false;
            }
        }

        GoodsSkuType goodsSkuType;
        if (isAllSale) {
            colorSkusModel.billType = BillType.SALE;
            goodsSkuType = GoodsSkuType.ALL_SALE;
        } else if (isAllReturn) {
            colorSkusModel.billType = BillType.RETURN;
            goodsSkuType = GoodsSkuType.ALL_RETURN;
        } else {
            goodsSkuType = GoodsSkuType.SALE_AND_RETURN;
        }
        return goodsSkuType;

    }

    /**
     * 过滤一个颜色，保留销售类型的或者保留退货类型的
     *
     * @param colorSkusModel
     * @param billType       保留的销售类型还是退货类型
     * @return
     */
    private ColorSkusModel getFiliterColorSkusModel(ColorSkusModel colorSkusModel, BillType billType) {

        // Copied through JSON so that tagging and zeroing change only the copy, not the model in
        // the SKU list.
        String jsonStr = JSON.toJSONString(colorSkusModel);
        ColorSkusModel colorSkusCopy = JSON.parseObject(jsonStr, ColorSkusModel.class);
        colorSkusCopy.billType = billType;

        ArrayList<SkuCheckModel> skuCheckModels = colorSkusCopy.skus;
        for (SkuCheckModel skuCheckModel : skuCheckModels) {
            // For SALE, negative counts are set to zero; for RETURN, positive counts are. Counts
            // of the kept sign are left as they are.
            if (billType == BillType.SALE) {
                skuCheckModel.billType = BillType.SALE;
                if (skuCheckModel.checked_qty < 0) {
                    skuCheckModel.checked_qty = 0;
                }
            } else if (billType == BillType.RETURN) {
                skuCheckModel.billType = BillType.RETURN;
                if (skuCheckModel.checked_qty > 0) {
                    skuCheckModel.checked_qty = 0;
                }
            }
        }
        return colorSkusCopy;
    }


    /**
     * The reset runs 100 ms later on the box's handler, so it comes after whatever the caller does
     * in the same pass. Suppliers get focus first, so the empty setText also runs through doSearch
     * and clears the grid.
     */
    public void clear() {
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (MainActivity.type == Type.SUPPLIER) {
                    searchEdit.requestFocus();
                }
                mSkusAdadpter.setNewData(null);
                mSearchAdapter.setNewData(null);
                searchEdit.setText("");
                priceText.setText("");
                iIdText.setText("");
                iIdLayout.setVisibility(View.GONE);
                showGoodsLayout();

            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 10 with RESULT_OK is the supplier picker. The bill is cleared and the supplier
        // replaced on every such result, even when the same supplier is picked again.
        if (resultCode == getActivity().RESULT_OK && requestCode == 10) {
            hasEnterChooseSipplierPage = false;
            String prompt = searchEdit.getText().toString();
            clear();

            String str = intent.getStringExtra("value");
            JSONObject jsn = JSON.parseObject(str);
            SupplierModel supplierModel = new SupplierModel();
            // The old search text is kept only when no supplier was set or the same supplier id
            // came back, compared ignoring case; switching to another supplier drops it.
            if (BillingDataManager.getInstance().supplierModel != null && !BillingDataManager.getInstance().supplierModel.supplier_id.equalsIgnoreCase(jsn.getString("value"))) {
                prompt = "";
            }
            BillingDataManager.getInstance().clear();
            BillingDataManager.getInstance().supplierModel = supplierModel;
            supplierModel.name = jsn.getString("text");
            supplierModel.supplier_id = jsn.getString("value");

            supplierText.setText("   " + supplierModel.name + "   ");

            // A supplier is set by now, so the replayed click opens the scanner instead of the
            // picker.
            if (isScanClick) {
                isScanClick = false;
                scanImg.callOnClick();
            } else {
                searchEdit.setText(prompt);
                final String keptPrompt = prompt;
                // The box shows the kept text at once; the restore is posted after clear() with the
                // same delay, so it runs once the clear is done.
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchEdit.setText(keptPrompt);
                        doSearch(keptPrompt);
                    }
                }, 100);
            }


        }

        // Scanner result: the code arrives in the "text" extra. fromScanIconResult is set before
        // doSearch so that a miss gets the sound, the toast and the cleared box.
        if (requestCode == 10 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {//扫描二维码查询商品后返回

            fromScanIconResult = true;

            String value = intent.getStringExtra("text");
            searchEdit.setText(value);
            showGoodsLayout();
            doSearch(value);

        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {//pg切换前清除自动获取焦点不然键盘弹出
            isOnPause = true;
        }


        if (isVisibleToUser && getActivity() != null) {
            // When this flag is set, the stale SKU rows are dropped and the grid is shown; the
            // flag is cleared so this happens once.
            if (BillingDataManager.getInstance().isDrpHasChanged) {
                mSkusAdadpter.setNewData(null);
                showGoodsLayout();
                BillingDataManager.getInstance().isDrpHasChanged = false;
            }

            if (BillingDataManager.getInstance().clearSearchData) {
                BillingDataManager.getInstance().clearSearchData = false;
                clear();
            }

            swithRole();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Same flag as in setUserVisibleHint; whichever sees it first runs the reset and clears
        // the flag. This path also empties the box at once, before the delayed clear runs.
        if (BillingDataManager.getInstance().clearSearchData) {
            searchEdit.requestFocus();
            searchEdit.setText("");
            clear();
            BillingDataManager.getInstance().clearSearchData = false;
        }
        swithRole();
    }

    /**
     * Restyles the page for the role in MainActivity.type. Suppliers get a fixed blue label, and
     * the main panel is shown only when mSp.isShow returns true for both keys. Buyers see the
     * supplier name, or have the search text and both lists emptied when no supplier is set, and
     * their panel depends on one key.
     */
    private void swithRole() {
        if (getActivity() != null) {
            if (supplierText != null) {
                supplierText.setHint(" 点击选择供应商 ");
            }

            switch (MainActivity.type) {
                case SUPPLIER:
                    supplierText.setText("搜索");
                    supplierText.setTextColor(Color.parseColor("#ffffff"));
                    supplierText.setBackgroundColor(Color.parseColor("#0C9AF8"));
                    if (((MainBaseActivity) getActivity()).mSp.isShow("@选款-按款搜") && ((MainBaseActivity) getActivity()).mSp.isShow("@选款")) {
                        findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_main).setVisibility(View.GONE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                    }
                    // Redrawn because the SKU rows display role-dependent values such as the
                    // price.
                    if (mSkusAdadpter != null && mSkusAdadpter.getData() != null && mSkusAdadpter.getData().size() > 0) {
                        mSkusAdadpter.notifyDataSetChanged();
                    }
                    break;
                case BUYER:
                    // Buyers never see the add-goods footer, so one left over from supplier mode
                    // is removed.
                    if (footerView != null && footerView.getParent() != null) {
                        mSearchAdapter.removeFooterView(footerView);
                    }
                    supplierText.setText("");
                    supplierText.setTextColor(Color.parseColor("#333333"));
                    supplierText.setBackgroundResource(R.drawable.shape_roundconer_whitebg_8px);
                    if (BillingDataManager.getInstance().supplierModel != null) {
                        supplierText.setText("   " + BillingDataManager.getInstance().supplierModel.name + "   ");
                    } else {
                        searchEdit.setText("");
                        iIdLayout.setVisibility(View.GONE);
                        mSearchAdapter.setNewData(null);
                        mSkusAdadpter.setNewData(null);

                    }
                    if (((MainBaseActivity) getActivity()).mSp.isShow("@采购商-选款")) {
                        findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_main).setVisibility(View.GONE);
                        findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    }
}
