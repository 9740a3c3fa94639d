/*
 * Shows one distribution order's SKU lines so the user can bind each line to a local SKU, check
 * received counts, set prices and mark shortages, then confirm the order to the supplier. The
 * order arrives as a serialized DrpSkusModel. Its skus list feeds the totals, the commit and the
 * shortage marks, while the adapter holds a copy that may leave out completed rows. A rebind goes
 * out to another screen and comes back through onActivityResult into notifySku, which replaces or
 * merges the line in both lists. Committing runs a chain of confirm dialogs and posts
 * CreateSupplierOrder, then posts any shortage marks before offering payment.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.app.stallssync.PaySsyncActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.fragment.RequestManager;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.PricePwdCheckHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ScanBindSkuActivity;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.DistributeOrderInfoAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.app.stallssync.model.MarkModel;
import com.tortarel.JustErp.app.stallssync.model.PayRequestModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.InputFilterMinMax;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one distribution order. It is its own OnClickListener for the fixed buttons
 * registered in initListener.
 */
public class DistributeOrderInfoActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Order read from the intent extra "drpSkusModel". Binding, pricing and shortage marks change
     * its skus list in place, and doCommit sends that same list as iteminfo.
     */
    DrpSkusModel drpSkusModel;
    private SwipeMenuRecyclerView recyclerView;
    private DistributeOrderInfoAdapter mAdapter;
    private TextView totalQtyText;
    private TextView totalPriceText;
    private List<SkuItemModel> skuParamReqestModels = new ArrayList<>();
    private EditText searchEdit;
    private CheckBox zhuCheckBox;
    private TextView tipText;
    private View tipLayout;
    /**
     * These settings are read from preferences in initSp. showCompletedGoods keeps rows whose qty
     * has reached checked_qty visible. needYanhuo shows the search box and makes doCommit warn
     * about count mismatches.
     */
    private boolean showCompletedGoods;
    private boolean needYanhuo;
    private boolean needHang;
    /**
     * Preference keys for the settings above. zhuYanhuoSp is also written back each time
     * zhuCheckBox changes.
     */
    private String showCompletedGoodsSp = "showCompletedGoods";
    private String needYanhuoSp = "needYanhuo";
    private String zhuYanhuoSp = "zhuYanhuo";
    private boolean zhuYanhuo;
    /**
     * Shortage marks keyed by index into drpSkusModel.skus, not into the adapter list. Removing a
     * line from skus requires shifting every key above it, as the merge path in notifySku does.
     */
    private Map<Integer, MarkModel> markMap = new HashMap();
    /**
     * Row being rebound. It is set before ChooseSkuActivity or the scanner opens, and notifySku
     * reads it when the chosen SKU comes back.
     */
    private DrpSkusModel.SkusBean curPickSku;
    private DrpSkusModel.SkusBean curSearchSku;
    /**
     * Index of curMarkSkuBean in drpSkusModel.skus, or -1 before any mark. addBindskuToMarkMap
     * uses it as the markMap key, and showQuehuoWindow uses it to restore a saved mark.
     */
    private int curMarkPosition = -1;

    /**
     * Widgets of the shortage popup. They are looked up once, when mEasyPopup is first built in
     * showQuehuoWindow.
     */
    private RadioButton todayRbnt;//今天
    private RadioButton tomorrowRbtn;//明天
    private RadioButton threeDayLater;//三天后
    private TextView selfSetText;//自定义
    private RadioGroup group;
    private CheckBox stopCheck;
    private TextView cancelText;
    private TextView commitText;
    private ImageView btn_close;
    private EasyPopup mEasyPopup;
    private TimeSelector timeSelector;
    private EditText qtyEdit;

    private DrpSkusModel.SkusBean curMarkSkuBean;


    /**
     * Both batch binding buttons start their screens with REQUEST_LOTS_CHOOSE_SKU, so a single
     * result branch handles the list returned by either one.
     */
    public final int REQUEST_LOTS_CHOOSE_SKU = 110;
    public final int REQUEST_LOTS_SCAN_SKU = 111;
    /**
     * SPLIT_INDEX starts at 0 (SPLIT_INDEX's own value). getAllowSplitOrder is the only place that
     * switches it to SPLIT_YANHUO or SPLIT_QUEHUO.
     */
    private int SPLIT_INDEX = 0;
    private int SPLIT_YANHUO = 1;
    private int SPLIT_QUEHUO = 2;

    /**
     * Filled from the intent in initSp. When true, binding results are passed back to the caller
     * with setResult and this screen finishes, instead of staying open.
     */
    private boolean isFromOrderDetailPage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of calls matters. initView creates mAdapter and finds zhuCheckBox, and both
        // initSp and initListener use them. calucatePriceAndQty then sets the totals, the bottom
        // buttons and the title.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribute_order_info);
        initView();
        initSp();
        initListener();
        calucatePriceAndQty();
    }

    private void initView() {
        tipText = (TextView) findViewById(R.id.tv_tip);
        tipLayout = (View) findViewById(R.id.layout_tip);
        // The rest of initView reads drpSkusModel without a null check.
        drpSkusModel = (DrpSkusModel) getIntent().getSerializableExtra("drpSkusModel");
        oId = drpSkusModel.order_id;
        // calucatePriceAndQty, which runs at the end of onCreate, sets the title again based on
        // whether any line is still unbound.
        if (isFromOrderDetailPage){
            initTitleLayout(drpSkusModel.drp_co_name);
        }else {
            initTitleLayout("商品绑定");
        }
        recyclerView = (SwipeMenuRecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        totalQtyText = (TextView)findViewById(R.id.tv_number_total);
        totalPriceText = (TextView)findViewById(R.id.tv_price_total);
        searchEdit = (EditText)findViewById(R.id.ed_search);
        zhuCheckBox = (CheckBox)findViewById(R.id.check_zhu);
        // Each swipe item is 50dp wide. The height -1 is ViewGroup.LayoutParams.MATCH_PARENT, so
        // each item fills the row.
        int width = DisplayUtil.dip2px(this, 50);
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Items get their menuPosition from the order they are added. Right: 0 choose, 1
                // scan, 2 price, 3 out of stock. Left: 0 mark done, 1 mark not done. The click
                // listener below switches on these positions, so reordering the adds changes which
                // action runs.
                SwipeMenuItem deleteItem = new SwipeMenuItem(DistributeOrderInfoActivity.this)
                        .setBackgroundColor(getResources().getColor(R.color.gray_line))
                        .setText("选择\n绑定").setTextColor(Color.WHITE).setTextSize(15)
                        .setWidth(width).setHeight(-1);
                rightMenu.addMenuItem(deleteItem);
                SwipeMenuItem scanBindItem = new SwipeMenuItem(DistributeOrderInfoActivity.this)
                        .setBackgroundColor(getResources().getColor(R.color.grey_999999))
                        .setText("扫描\n绑定").setTextColor(Color.WHITE).setTextSize(15)
                        .setWidth(width).setHeight(-1);
                rightMenu.addMenuItem(scanBindItem);
                SwipeMenuItem priceItem = new SwipeMenuItem(DistributeOrderInfoActivity.this);
                priceItem.setText("价格").setBackgroundColor(getResources().getColor(R.color.grey_666)).setTextColor(Color.WHITE).setTextSize(15)
                        .setWidth(width).setHeight(-1);
                rightMenu.addMenuItem(priceItem);
                SwipeMenuItem deleteItem1 = new SwipeMenuItem(DistributeOrderInfoActivity.this);
                deleteItem1.setText("缺货").setBackgroundColor(getResources().getColor(R.color.red)).setTextColor(Color.WHITE).setTextSize(15)
                        .setWidth(width).setHeight(-1);
                rightMenu.addMenuItem(deleteItem1);

                SwipeMenuItem addItem = new SwipeMenuItem(DistributeOrderInfoActivity.this)
                        .setBackgroundColor(getResources().getColor(R.color.green_bg))
                        .setText("标记\n已配").setTextColor(Color.WHITE).setTextSize(15)
                        .setWidth(width).setHeight(-1);
                leftMenu.addMenuItem(addItem);
                SwipeMenuItem deleteItem4 = new SwipeMenuItem(DistributeOrderInfoActivity.this)
                        .setBackgroundColor(getResources().getColor(R.color.orange_bg))
                        .setText("标记\n未配").setTextColor(Color.WHITE).setTextSize(15)
                        .setWidth(width).setHeight(-1);
                leftMenu.addMenuItem(deleteItem4);


            }
        };
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();

                int direction = menuBridge.getDirection();
                final int adapterPosition = menuBridge.getAdapterPosition();
                int menuPosition = menuBridge.getPosition();

                // The row is looked up by adapter position in the adapter's copy. With completed
                // rows hidden, that copy can hold fewer rows than drpSkusModel.skus.
                final DrpSkusModel.SkusBean skusBean = mAdapter.getData().get(adapterPosition);

                if (direction ==  1){//左侧菜单
                    // Left position 0 fills qty up to checked_qty, and position 1 resets it to
                    // "0". Only the fill can complete a row, so only it checks hiding and calls
                    // playEnd. Example: checked_qty "4" gives qty "4"; since 4 >= 4, the row is
                    // removed when completed goods are hidden.
                    skusBean.qty = menuPosition == 0 ? skusBean.checked_qty : "0";
                    mAdapter.notifyItemChanged(adapterPosition);
                    if (menuPosition == 0) {
                        if (!showCompletedGoods && StringUtil.toInt(skusBean.qty) >= StringUtil.toInt(skusBean.checked_qty)) {
                            mAdapter.remove(adapterPosition);
                        }
                        playEnd();
                    }
                }else {//右侧菜单
                    switch (menuPosition){
                        case 0:
                            // Request 80 returns the chosen SKU, which onActivityResult converts
                            // and passes to notifySku together with curPickSku.
                            curPickSku = skusBean;
                            Intent it = new Intent(DistributeOrderInfoActivity.this, ChooseSkuActivity.class);
                            it.putExtra("sku", curPickSku);
                            it.putExtra("iId", curPickSku.i_id);
                            it.putExtra("drpId", drpSkusModel.drp_co_id);
                            startActivityForResultAni(it, 80);

                            break;
                        case 1:
                            curPickSku = skusBean;
                            // Request 40 sends the scanned text to LoadSkuInfo, which binds it to
                            // curPickSku. The top scan button uses request 10 instead.
                            Intent intent = new Intent(DistributeOrderInfoActivity.this, CaptureActivity.class);
                            intent.putExtra("from", "js");
                            intent.putExtra("jsFun", "");
                            startActivityForResult(intent, 40);
                            break;
                        case 2:
                            //定价
                            PricePwdCheckHelper.getInstance().checkPwd(DistributeOrderInfoActivity.this,null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                                @Override
                                public void onCheckPwdSuccess() {
                                    searchEdit.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFixPrice(skusBean);
                                        }
                                    },100);
                                }
                            });
                            break;
                        case 3:
                            // The mark key is taken from drpSkusModel.skus so that it lines up
                            // with markLotsOutOfStock. The popup is seeded with initQty, the count
                            // the order arrived with.
                            curMarkSkuBean = skusBean;
                            curMarkPosition = drpSkusModel.skus.indexOf(curMarkSkuBean);
                            showQuehuoWindow(skusBean.initQty);
                            break;
                    }
                }
            }
        };
        recyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);

        mAdapter = new DistributeOrderInfoAdapter();
        mAdapter.bindToRecyclerView(recyclerView);

        // skus keeps the model's list. The adapter later gets a copy, so removing rows from the
        // adapter leaves drpSkusModel.skus intact.
        final List<DrpSkusModel.SkusBean> skus = drpSkusModel.skus;

        if (drpSkusModel.skus != null){
            // initQty and updateQty snapshot each line's ordered count before any edit. initQty
            // caps the shortage popup and becomes RealQty in markLotsOutOfStock. updateQty is the
            // base from which ShortQty is computed.
            for (DrpSkusModel.SkusBean sku : drpSkusModel.skus){
                sku.initQty = sku.checked_qty;
                sku.updateQty = sku.checked_qty;
            }
        }
        // The adapter data is set after 200 ms. Null skus gives the adapter null data.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.setNewData(skus == null ? null : new ArrayList<>(skus));
            }
        },200);
    }

    private void initListener() {
        findViewById(R.id.iv_scan).setOnClickListener(this);
        findViewById(R.id.view_menu).setOnClickListener(this);
        findViewById(R.id.btn_distribute_finish).setOnClickListener(this);
        findViewById(R.id.btn_bind_choose_lots).setOnClickListener(this);
        findViewById(R.id.btn_bind_scan_lots).setOnClickListener(this);
        // The remark row appears only for a non-empty remark. Text longer than six characters
        // shows its first six plus "...", so a ten-character remark loses its last four. Tapping
        // the row shows the full remark.
        if (drpSkusModel != null && !StringUtil.isEmpty(drpSkusModel.remark)){
            findViewById(R.id.layout_remark).setVisibility(View.VISIBLE);
            String remark = drpSkusModel.remark;
            if (remark.length() > 6){
                remark = remark.substring(0,6) + "...";
            }
            setText(R.id.tv_remark,"备注：" + remark);
            findViewById(R.id.layout_remark).setOnClickListener(this);
        }

        // itemChildClickListener is a field initializer, so it is already assigned when onCreate
        // reaches this line.
        mAdapter.setOnItemChildClickListener(itemChildClickListener);
        zhuCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The value is saved to preferences so that initSp restores it on the next visit.
                zhuYanhuo = b;
                mSp.addJustSettingBoolean(zhuYanhuoSp,zhuYanhuo);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (isKeyEnterNew(actionId,keyEvent)){
                    doSearch(searchEdit.getText().toString());
                }
                // Returning false leaves the editor action to its default handling after the
                // search has run.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_distribute_finish) {
            doCommit();
        }else if (id == R.id.view_menu){
            // Request 30. On return, preferences are re-read; RESULT_OK also zeroes every counted
            // qty, and -2 closes this screen.
            Intent intent = new Intent(this, YanhuoSetActivity.class);
            intent.putExtra("orderId", oId);
            startActivityForResult(intent, 30);
        }else if (id == R.id.iv_scan){
            // Request 10. A scanned code is looked up with doSearch and counted rather than bound
            // to a row.
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("from", "js");
            intent.putExtra("jsFun", "");
            startActivityForResult(intent, 10);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }else if (id == R.id.btn_bind_choose_lots){
            Intent intent = new Intent(this, ChooseSkuActivity.class);
            // The whole skus list is handed over. The result comes back under "skus" and replaces
            // drpSkusModel.skus.
            intent.putExtra("skus",drpSkusModel.skus);
            intent.putExtra("drpId",drpSkusModel.drp_co_id);
            startActivityForResultAni(intent,REQUEST_LOTS_CHOOSE_SKU);
        }else if (id == R.id.btn_bind_scan_lots){
            Intent intent = new Intent(this, ScanBindSkuActivity.class);
            intent.putExtra("skus",drpSkusModel.skus);
            intent.putExtra("drpId",drpSkusModel.drp_co_id);
            startActivityForResultAni(intent,REQUEST_LOTS_CHOOSE_SKU);
        }else if (id == R.id.layout_remark){
            DialogWinow.showTip(this,drpSkusModel.remark);
        }
    }

    private void modifyAllocatedQty(String oi_id,String allocated_qty){
        // The body is a single JSON string holding oi_id and allocated_qty, sent as the
        // ModifyAllocatedQty call. Success shows a toast and failure is ignored.
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("oi_id",oi_id);
        object.put("allocated_qty",allocated_qty);
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "ModifyAllocatedQty", list, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                        showToast("成功");
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                }
        );
    }

    /**
     * 定价
     * @param skusBean
     */
    private void showFixPrice(final DrpSkusModel.SkusBean skusBean){
        DialogWinow.showInput(this, null, DialogWinow.INPUT_TYPE.FLOAT,"价格", "请输入商品价格", new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String content) {
                // An empty entry changes nothing. Otherwise the price is stored as typed and the
                // totals are recomputed. The new price now differs from tempPrice, which doCommit
                // later notices.
                if (!StringUtil.isEmpty(content)) {
                    skusBean.sale_price = content;
                    mAdapter.notifyItemChanged(mAdapter.getData().indexOf(skusBean));
                    calucatePriceAndQty();
                }
            }
        });
    }

    private void doSearch(String key){
        // Only the adapter list is searched, so a row hidden because its count is complete is
        // reported as not found. The first match on sku_id, ignoring case, is counted and the loop
        // then stops.
        final List<DrpSkusModel.SkusBean> data = mAdapter.getData();
        boolean hasSku = false;
        for (final DrpSkusModel.SkusBean sku : data){
            if (key.equalsIgnoreCase(sku.sku_id)){
                hasSku = true;
                final int qty = StringUtil.toInt(sku.qty);

                // With zhuCheckBox checked, each scan adds one. Otherwise the typed amount is
                // added, e.g. qty "3" plus input "2" gives "5". An empty input adds nothing and
                // leaves the search text in place.
                if (zhuCheckBox.isChecked()){
                    sku.qty = ""+(qty + 1);
                    playEnd();
                    mAdapter.notifyItemChanged(data.indexOf(sku));
                    searchEdit.setText("");
                    // Focus returns to searchEdit after 100 ms so the next scan or typed code
                    // lands there.
                    searchEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEdit.requestFocus();
                        }
                    }, 100);
                }else {
                    DialogWinow.showInput(this, "数量", "请输入验货数量", new DialogWinow.OnInputCommitListener() {
                        @Override
                        public void onInputCommit(String content) {
                            if (!StringUtil.isEmpty(content)) {
                                sku.qty = ""+(qty + StringUtil.toInt(content));
                                playEnd();
                                mAdapter.notifyItemChanged(data.indexOf(sku));
                                searchEdit.setText("");
                                searchEdit.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchEdit.requestFocus();
                                    }
                                }, 100);
                            }
                        }
                    });
                }
                break;
            }
        }

        if (!hasSku){
            // On no match the field is cleared and refocused, the same as after a successful
            // count.
            showToast("没有相关商品");
            searchEdit.setText("");
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchEdit.requestFocus();
                }
            }, 100);
        }
    }

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick( final BaseQuickAdapter adapter, View view, final int position) {
                // position indexes the adapter's filtered copy, not drpSkusModel.skus.
                final DrpSkusModel.SkusBean skusBean = (DrpSkusModel.SkusBean)mAdapter.getData().get(position);
                if (view.getId() == R.id.btn_mark_bind){//填充
                    // The fill and clear buttons follow the same rules as the left swipe items.
                    // Only the fill can hide the row, and only when completed goods are hidden.
                    skusBean.qty = skusBean.checked_qty;
                    mAdapter.notifyItemChanged(position);
                    if (!showCompletedGoods && StringUtil.toInt(skusBean.qty) >= StringUtil.toInt(skusBean.checked_qty)){
                        mAdapter.remove(position);
                    }
                    playEnd();

                }else if (view.getId()  == R.id.btn_mark_unbind){//清空
                    skusBean.qty = "0";
                    mAdapter.notifyItemChanged(position);
                    playEnd();
                }else if (view.getId()  == R.id.btn_choose_sku_right){//选择
                    // The choose and scan buttons behave like right swipe items 0 and 1.
                    // btn_bind_choose and btn_bind_scan below do the same.
                    curPickSku = skusBean;
                    Intent it = new Intent(DistributeOrderInfoActivity.this, ChooseSkuActivity.class);
                    it.putExtra("sku", curPickSku);
                    it.putExtra("iId", curPickSku.i_id);
                    it.putExtra("drpId", drpSkusModel.drp_co_id);
                    startActivityForResultAni(it, 80);
                }else if (view.getId()  == R.id.btn_scan_sku_right){//扫码
                    curPickSku = skusBean;
                    Intent intent = new Intent(DistributeOrderInfoActivity.this, CaptureActivity.class);
                    intent.putExtra("from", "js");
                    intent.putExtra("jsFun", "");
                    startActivityForResult(intent, 40);
                }else if (view.getId() == R.id.btn_price){//定价
                    PricePwdCheckHelper.getInstance().checkPwd(DistributeOrderInfoActivity.this,null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                        @Override
                        public void onCheckPwdSuccess() {
                            searchEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showFixPrice(skusBean);
                                }
                            },100);
                        }
                    });
                }else if (view.getId() == R.id.btn_less_goods){//缺货
                    // Same as right swipe item 3. The mark key comes from the model list, and the
                    // popup limit comes from initQty.
                    curMarkSkuBean = skusBean;
                    curMarkPosition = drpSkusModel.skus.indexOf(curMarkSkuBean);
                    showQuehuoWindow(skusBean.initQty);
                }else if (view.getId() == R.id.btn_bind_choose){//商品选择
                    curPickSku = skusBean;
                    Intent it = new Intent(DistributeOrderInfoActivity.this, ChooseSkuActivity.class);
                    it.putExtra("sku", curPickSku);
                    it.putExtra("iId", curPickSku.i_id);
                    it.putExtra("drpId", drpSkusModel.drp_co_id);
                    startActivityForResultAni(it, 80);
                }else if (view.getId() == R.id.btn_bind_scan){//扫描绑定
                    curPickSku = skusBean;
                    Intent intent = new Intent(DistributeOrderInfoActivity.this, CaptureActivity.class);
                    intent.putExtra("from", "js");
                    intent.putExtra("jsFun", "");
                    startActivityForResult(intent, 40);
                }else {
                    // Any other child view edits the needed count. A new checked_qty also resets
                    // updateQty and drops the line's shortage mark, because that mark's ShortQty
                    // would otherwise be computed against the old count.
                    DialogWinow.showInput(DistributeOrderInfoActivity.this, null, DialogWinow.INPUT_TYPE.NUMBER_SINGLE ,"数量", "请输入需配货数量", new DialogWinow.OnInputCommitListener() {
                        @Override
                        public void onInputCommit(String content) {
                            if (!StringUtil.isEmpty(content)) {
                                skusBean.checked_qty = content;
                                skusBean.updateQty = skusBean.checked_qty;

                                int i = drpSkusModel.skus.indexOf(skusBean);
                                if (i > -1 && markMap.containsKey(i)){
                                    markMap.remove(i );
                                }
                                calucatePriceAndQty();
                                // Unlike the fill buttons, a zero checked_qty never hides the row.
                                // With qty "5", a new count "5" removes the row when completed
                                // goods are hidden, while "0" keeps it visible.
                                if (!showCompletedGoods && StringUtil.toInt(skusBean.qty) >= StringUtil.toInt(skusBean.checked_qty) && StringUtil.toInt(skusBean.checked_qty) != 0){
                                    mAdapter.remove(position);
                                }else {
                                    mAdapter.notifyItemChanged(position);
                                }
                            }
                        }
                    });
                }
        }
    };

    /**
     * Order id copied from drpSkusModel in initView. It is passed to YanhuoSetActivity and sent
     * first in markLotsOutOfStock.
     */
    private String oId = "";

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 30 settings, 10 top scan, 40 row scan, 80 single choose, and
        // REQUEST_LOTS_CHOOSE_SKU for both batch screens.
        if (requestCode == 30) {
            //验货设置返回
            initSp();
            if (resultCode == RESULT_OK) {
                if (drpSkusModel != null && drpSkusModel.skus != null) {
                    for (DrpSkusModel.SkusBean skusBean : drpSkusModel.skus) {
                        // Resetting works on the model list. The adapter then gets a fresh full
                        // copy, so hidden rows come back as well.
                        skusBean.qty = "0";
                    }
                    mAdapter.setNewData(new ArrayList<>(drpSkusModel.skus));
                    showToastNoSound("重置成功");
                    playEnd();
                }
            }else if(resultCode == -2){
                finish();
            }
        }else {

            // data is read only after resultCode matches a case that returns something, so a
            // cancelled screen with null data reaches none of these branches.
            if (resultCode == CaptureActivity.RESULT_CODE_SCAN) {//扫描出来的结果
                String text = data.getStringExtra("text");
                if (requestCode == 40)
                    LoadSkuInfo(text);
                else{
                    searchEdit.setText(text);
                    doSearch(text);
                }

            }

            if (requestCode == 80 && resultCode == RESULT_OK){
                SkuCheckModel model = (SkuCheckModel) data.getSerializableExtra("sku");
                // The fastjson round trip copies the chosen SKU's fields into a SkusBean wherever
                // the names match.
                DrpSkusModel.SkusBean sku = JSONObject.parseObject(JSON.toJSONString(model), DrpSkusModel.SkusBean.class);
                // tempPrice records the price the SKU came with. doCommit flags a price edit when
                // sale_price later differs from it. exists "true" marks the line as bound for
                // calucatePriceAndQty.
                sku.sale_price = sku.drp_price;
                sku.tempPrice = sku.sale_price;
                sku.exists = "true";

                curSearchSku = sku;
                notifySku(sku);
                // From the order detail page, the screen closes as soon as no line has exists
                // "false", and it hands a copy of the whole list back under "skus".
                if (isFromOrderDetailPage){
                    ArrayList<DrpSkusModel.SkusBean> skus = new ArrayList<>(drpSkusModel.skus);
                    boolean hasUnbindSku = false;
                    for (DrpSkusModel.SkusBean bean : skus){
                        if (bean.exists.equalsIgnoreCase("false")){
                            hasUnbindSku = true;
                            break;
                        }
                    }
                    if (!hasUnbindSku){
                        Intent intent = new Intent();
                        intent.putExtra("skus",skus);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }

            if (requestCode == REQUEST_LOTS_CHOOSE_SKU && resultCode == RESULT_OK){
                // The returned list replaces the model list. From the detail page it is passed
                // straight back; otherwise the adapter and totals are rebuilt from it.
                drpSkusModel.skus = (ArrayList<DrpSkusModel.SkusBean>)data.getSerializableExtra("skus");
                if (isFromOrderDetailPage){
                    Intent intent = new Intent();
                    intent.putExtra("skus",drpSkusModel.skus);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    mAdapter.setNewData(new ArrayList<>(drpSkusModel.skus));
                    calucatePriceAndQty();
                }
            }
        }
    }

    public void LoadSkuInfo(String skuid) {
        // Lookup requires the distributor id. On success the search text is cleared, the price is
        // taken from drp_price, and the SKU goes to notifySku as the replacement for curPickSku.
        if (drpSkusModel != null && !StringUtil.isEmpty(drpSkusModel.drp_co_id))
            RequestManager.LoadSkuInfo(this, searchEdit, skuid, drpSkusModel.drp_co_id, new RequestManager.OnLoadSuccessListener() {
                @Override
                public void onLoadSuccess(Object result) {
                    searchEdit.setText("");
                    DrpSkusModel.SkusBean sku = (DrpSkusModel.SkusBean) result;
                    sku.sale_price = sku.drp_price;
                    sku.tempPrice = sku.sale_price;
                    curSearchSku = sku;
                    notifySku(sku);
                }
            });
        else
            DialogJst.showToast(this, "请先选择分销商", Toast.LENGTH_LONG);
    }

    /**
     * Looks for the first adapter row whose sku_id matches, ignoring case, and skips curPickSku by
     * identity. Binding a row to its own SKU therefore finds no duplicate, and hidden rows are
     * never checked.
     */
    private DrpSkusModel.SkusBean getSameSku(DrpSkusModel.SkusBean sku) {
        List<DrpSkusModel.SkusBean> data = mAdapter.getData();
        for (DrpSkusModel.SkusBean s : data) {
            if (s.sku_id.equalsIgnoreCase(sku.sku_id) && s != curPickSku)
                return s;
        }
        return null;
    }

    private void notifySku(final DrpSkusModel.SkusBean sku) {
        if (null != sku && !StringUtil.isEmpty(sku.sku_id)) {
            List<DrpSkusModel.SkusBean> data = mAdapter.getData();

            // Position of the row being rebound in the adapter list. It is -1 when that row is
            // hidden, in which case only the model list is changed.
            final int position = data.indexOf(curPickSku);
            final DrpSkusModel.SkusBean sameSku = getSameSku(sku);
            if (sameSku != null) {
                // The first listener does nothing. The second merges the two lines.
                DialogWinow.showConfirm(this, "配货单中存在相同商品，是否合并？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //从原商品中的数量加上图库取回的数量
                        //然后再图库中剔除原来点击中到的sku
                        if (position > -1) {
                            // The merge adds the picked row's needed count to the matching row,
                            // e.g. 3 and 2 give 5. The picked line is then dropped from both lists
                            // instead of being rebound.
                            sameSku.checked_qty = "" + (StringUtil.toInt(sameSku.checked_qty) + StringUtil.toInt(curPickSku.checked_qty));
                            mAdapter.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                        int i = drpSkusModel.skus.indexOf(curPickSku);
                        if (i > -1) {
                            drpSkusModel.skus.remove(i);
                            // Keys above the removed index move down by one, and the removed
                            // index's own mark is dropped. Example: keys {1,3,4} with i=3 become
                            // {1,3}, where the old 4 is now 3.
                            Map<Integer, MarkModel> shifted = new HashMap<>();
                            for (Map.Entry<Integer, MarkModel> e : markMap.entrySet()) {
                                if (e.getKey() != i)
                                    shifted.put(e.getKey() > i ? e.getKey() - 1 : e.getKey(), e.getValue());
                            }
                            markMap = shifted;
                        }
                        calucatePriceAndQty();
                        playEnd();
                    }
                });
            } else {
                // When there is no duplicate, the fetched SKU takes over the order-side fields of
                // the row it replaces, while keeping its own sku_id and prices.
                sku.isFromOrder = curPickSku.isFromOrder;
                sku.checked_qty = curPickSku.checked_qty;
                sku.initQty = curPickSku.initQty;
                sku.updateQty = curPickSku.updateQty;
                sku.billType = curPickSku.billType;
                // If the order line has no distributor SKU id, its own sku_id and i_id are
                // recorded as the distributor ids instead.
                if (!StringUtil.isEmpty(curPickSku.drp_sku_id)) {
                    sku.drp_sku_id = curPickSku.drp_sku_id;
                    sku.drp_i_id = curPickSku.drp_i_id;

                } else {
                    //订单扫描或者选择其他商品绑定,用分销商没有这个skuid
                    sku.drp_sku_id = curPickSku.sku_id;
                    sku.drp_i_id = curPickSku.i_id;
                }
                // Replacing at the same index in both lists keeps the row order, and also keeps
                // the markMap keys pointing at the same lines.
                if (position > -1) {
                    mAdapter.remove(position);
                    mAdapter.addData(position, sku);
                }
                if (drpSkusModel.skus.contains(curPickSku)) {
                    int i = drpSkusModel.skus.indexOf(curPickSku);
                    drpSkusModel.skus.remove(i);
                    drpSkusModel.skus.add(i, sku);
                }
                calucatePriceAndQty();
                playEnd();
            }
        }
    }

    private void initSp() {
        // Also called when returning from the settings screen (request 30), so all three settings
        // and the visible rows are refreshed there.
        isFromOrderDetailPage = getIntent().getBooleanExtra("isFromOrderDetailPage",false);
        showCompletedGoods = mSp.getJustSettingBoolean(showCompletedGoodsSp, false);
        needYanhuo = mSp.getJustSettingBoolean(needYanhuoSp, false);
        zhuYanhuo = mSp.getJustSettingBoolean(zhuYanhuoSp, false);

        if (needYanhuo){
            findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.layout_search).setVisibility(View.GONE);
        }
        zhuCheckBox.setChecked(zhuYanhuo);

        if (mAdapter != null){
            mAdapter.setShowYanHuoQty(needYanhuo);
        }
        // The adapter list is rebuilt from the model list whenever the settings are read.
        showOrHideItem();
    }

    /**
     * For each marked index, the body maps oi_id to initQty minus the marked RealQty, nested under
     * oId. Example: initQty "5" and RealQty "2" give "3". The JhtSplit callbacks are empty.
     */
    private void splitOrder() {
        List<DrpSkusModel.SkusBean> data = mAdapter.getData();

        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        JSONObject itemObject = new JSONObject();
        for (int key : markMap.keySet()) {
            MarkModel markModel = markMap.get(key);
            DrpSkusModel.SkusBean skuBean = data.get(key);
            itemObject.put(skuBean.oi_id, "" + (StringUtil.toInt(skuBean.initQty) - StringUtil.toInt(markModel.RealQty)));
        }

        object.put(oId, itemObject);
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/order/order/split.aspx", "JhtSplit", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }


    private void doCommit() {
        // The request is built from the order fields. iteminfo is the same list object as
        // drpSkusModel.skus, so the drp_price writes below also change the model.
        final PayRequestModel payRequestModel = new PayRequestModel();
        payRequestModel.drp_co_id = drpSkusModel.drp_co_id;
        payRequestModel.purchaseids = drpSkusModel.purchaseids;
        payRequestModel.drp_co_name = drpSkusModel.drp_co_name;
        payRequestModel.order_id = drpSkusModel.order_id;
        payRequestModel.so_id = drpSkusModel.so_id;
        payRequestModel.iteminfo = drpSkusModel.skus;
        payRequestModel.type = "confirm";

        payRequestModel.payinfo = new PayRequestModel.PayInfo();
        // The amount and quantity come from the last calucatePriceAndQty run, not from a fresh sum
        // here.
        payRequestModel.payinfo.amount = totalAmount;
        payRequestModel.payinfo.pay_amount = payRequestModel.payinfo.amount;
        payRequestModel.payinfo.payment = "赊账";
        payRequestModel.totalQty = ""+totalQty;
        payRequestModel.remark = drpSkusModel.remark;
        unPickSKuStr = "";
        lessPriceSkuStr = "";
        hasFixPrice = false;
        // For each line, three checks run. A mismatch between checked_qty and counted qty lists
        // the sku_id as unpicked. A sale price below cost lists it as under cost. A sale price
        // that differs from tempPrice sets hasFixPrice, unless the order's distributor id equals
        // BillingDataManager's sankedrpModel.value.
        for (DrpSkusModel.SkusBean sku : payRequestModel.iteminfo) {
            int qty = StringUtil.toInt(sku.checked_qty);
            int count = StringUtil.toInt(sku.qty);
            if (qty != count) {
                unPickSKuStr = unPickSKuStr + sku.sku_id + "、";
            }
            if (StringUtil.toFloat(sku.sale_price) < StringUtil.toFloat(sku.cost_price)) {
                lessPriceSkuStr = lessPriceSkuStr + sku.sku_id + "、";
            }
            sku.drp_price = sku.tempPrice;
            if (StringUtil.toFloat(sku.sale_price) != StringUtil.toFloat(sku.tempPrice) && !drpSkusModel.drp_co_id.equals(BillingDataManager.getInstance().sankedrpModel.value))
                hasFixPrice = true;
        }
        // The loop leaves a trailing separator, which is removed here, so "A、B、" becomes "A、B".
        if (unPickSKuStr.endsWith("、")) {
            unPickSKuStr = unPickSKuStr.substring(0, unPickSKuStr.length() - 1);
        }
        if (lessPriceSkuStr.endsWith("、")) {
            lessPriceSkuStr = lessPriceSkuStr.substring(0, lessPriceSkuStr.length() - 1);
        }
        // The checks run in a fixed order: count mismatch (only when needYanhuo), then under cost,
        // then price rule, then send. Each dialog's confirm moves on to the next check that still
        // applies.
        if (!StringUtil.isEmpty(unPickSKuStr) && needYanhuo) {
            showQtyCheckPopu(payRequestModel);
        }else if (!StringUtil.isEmpty(lessPriceSkuStr)) {
            showLessPricePopu(payRequestModel);
        } else if (hasFixPrice) {
            showNeedPriceRulePopu(payRequestModel);
        }else {
            sendOrderToSupplier(payRequestModel);
        }
    }

    private String unPickSKuStr = "";
    private String lessPriceSkuStr = "";
    private boolean hasFixPrice = false;

    private void showQtyCheckPopu(final PayRequestModel payRequestModel){
        if (!StringUtil.isEmpty(unPickSKuStr) && needYanhuo) {
            DialogWinow.showConfirm(this, unPickSKuStr + "验货数量与需求数量不一致，确定完成配货？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After the count warning, the chain continues with the under-cost dialog if
                    // any line is under cost, otherwise with the price rule dialog if a price
                    // changed, otherwise the order is sent.
                    if (StringUtil.isEmpty(lessPriceSkuStr) && !hasFixPrice)
                        sendOrderToSupplier(payRequestModel);
                    else if (StringUtil.isEmpty(lessPriceSkuStr))
                        showNeedPriceRulePopu(payRequestModel);
                    else{
                        showLessPricePopu(payRequestModel);
                    }
                }
            });
        }
    }

    private void showLessPricePopu(final PayRequestModel payRequestModel) {
        DialogWinow.showConfirm(this, lessPriceSkuStr + "销售价低于成本价，确认继续操作？", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the under-cost warning, the order is sent directly unless a price was
                // changed, in which case the price rule dialog comes next.
                if (!hasFixPrice)
                    sendOrderToSupplier(payRequestModel);
                else {
                    showNeedPriceRulePopu(payRequestModel);
                }
            }
        });
    }

    private void showNeedPriceRulePopu(final PayRequestModel payRequestModel) {
        //弹出窗口修改价格规则
        DialogWinow.showConfirm(this, "已修改商品价格，该分销商以后使用此价格开单", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first listener sends without saving a price rule. The second sets
                // isautosaverule before sending.
                sendOrderToSupplier(payRequestModel);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payRequestModel.isautosaverule = true;
                sendOrderToSupplier(payRequestModel);
            }
        });
    }

    private void afterCompletePeihuo(final PayRequestModel payRequestModel) {

        // The first listener clears PricePwdCheckHelper and closes. The second reuses the request
        // for payment: it clears type, changes the payment label and opens PaySsyncActivity before
        // closing this screen.
        DialogWinow.showConfirmNoCloseBtn(this, "配货成功，现在去结算?", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PricePwdCheckHelper.getInstance().clear();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payRequestModel.type = null;
                payRequestModel.payinfo.payment = "现金支付";

                Intent intent = new Intent(DistributeOrderInfoActivity.this, PaySsyncActivity.class);
                intent.putExtra("requestModel", payRequestModel);
                startActivity(intent);
                finish();

            }
        });
    }

    private void sendOrderToSupplier(final PayRequestModel payRequestModel) {
        ArrayList<Object> list = new ArrayList<>();
        // The whole PayRequestModel is serialized with fastjson into a single string argument.
        list.add(JSON.toJSONString(payRequestModel));
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "CreateSupplierOrder", list, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String msg) {
                            // With no shortage marks, the payment prompt follows at once.
                            // Otherwise markLotsOutOfStock must succeed first, and it shows the
                            // prompt itself.
                            if (markMap.isEmpty()){
                                afterCompletePeihuo(payRequestModel);
                            }else {
                                markLotsOutOfStock(payRequestModel);
                            }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogWinow.showError(DistributeOrderInfoActivity.this,msg);
                    }
                }
        );
    }

    private int totalQty = 0;
    private String totalAmount = "0";
    private void calucatePriceAndQty(){
        // Totals cover every line in drpSkusModel.skus, including rows hidden from the adapter.
        // The amount is built with CurrencyUtil's multiply and add helpers.
        if (drpSkusModel != null && drpSkusModel.skus != null) {
            boolean hasUnBindSku = false;
            List<DrpSkusModel.SkusBean> data = drpSkusModel.skus;
            totalQty = 0;
            totalAmount = "0";
            for (DrpSkusModel.SkusBean sku : data) {
                // Quantity sums checked_qty, not the counted qty. Example: needed counts "2" and
                // "3" give 5 件.
                totalQty += StringUtil.toInt(sku.checked_qty);
                String price = CurrencyUtil.multiplyBigDecimal(sku.sale_price, sku.checked_qty);
                totalAmount = CurrencyUtil.addBigDecimal(totalAmount, price);
                if (sku.exists.equalsIgnoreCase("false")){
                    hasUnBindSku = true;
                }
            }
            totalPriceText.setText(CurrencyUtil.getCurrencyFormat(totalAmount));
            totalQtyText.setText("" + totalQty + "件");
            // While any line has exists "false", the batch-binding buttons, the tip and the
            // binding title are shown, and the finish button, the settings menu and the search box
            // are hidden.
            findViewById(R.id.layout_btns_unbind_bottom).setVisibility(hasUnBindSku ? View.VISIBLE : View.GONE);
            findViewById(R.id.btn_distribute_finish).setVisibility(hasUnBindSku ? View.GONE : View.VISIBLE);
            if (hasUnBindSku){
                tipLayout.setVisibility(View.VISIBLE);
            }else if (tipLayout.getVisibility() == View.VISIBLE){
                tipText.setText("如果绑定错误，请点击左上角【 < 】，可重新绑定！");
            }
            findViewById(R.id.view_menu).setVisibility(hasUnBindSku ? View.GONE : View.VISIBLE);
            findViewById(R.id.layout_search).setVisibility(hasUnBindSku ? View.GONE : (needYanhuo ? View.VISIBLE : View.GONE));
            if (isFromOrderDetailPage){
                initTitleLayout("商品绑定");
            }else {
                initTitleLayout(hasUnBindSku ? "配货商品绑定" : drpSkusModel.drp_co_name);
            }
            mAdapter.setFromUpdateOrder(isFromOrderDetailPage);
            // The whole adapter is refreshed only once every line is bound.
            if (!hasUnBindSku){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据标记是否显示已经配完的商品
     */
    private void showOrHideItem() {
        // When completed goods are hidden, a line whose qty reached checked_qty is skipped.
        // Example: qty "0" with checked_qty "0" is skipped, because 0 >= 0.
        ArrayList data = new ArrayList<>();
        if (drpSkusModel != null && drpSkusModel.skus != null) {
            for (DrpSkusModel.SkusBean bean : drpSkusModel.skus) {
                if (!showCompletedGoods && StringUtil.toInt(bean.qty) >= StringUtil.toInt(bean.checked_qty))
                    continue;
                data.add(bean);
            }
        }
        mAdapter.setNewData(data);
    }

    /**
     * 标记缺货窗口
     */
    private void showQuehuoWindow(String checked_qty) {


        // The popup limit is one below the passed count whenever that count is positive. Example:
        // initQty "5" gives "4", while "0" stays "0".
        if (StringUtil.toInt(checked_qty) > 0){
            checked_qty = ""+(StringUtil.toInt(checked_qty)-1);
        }
        // The popup, its widgets and its listeners are built only on first use and are reused on
        // later calls.
        if (mEasyPopup == null) {
            mEasyPopup = EasyPopup.create()
                    .setDimColor(Color.BLACK)
                    .setDimValue(0.4f)
                    .setBackgroundDimEnable(true)
                    .setOutsideTouchable(false)
                    .setFocusAndOutsideEnable(false)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(com.tortarel.JustErp.lib.style.R.style.anim_bottom_enter_exit)
                    .setAnimationStyle(android.R.style.Animation_Dialog)//动画
                    .setContentView(this, com.tortarel.JustErp.lib.style.R.layout.popu_quehuo)
                    .apply();

            todayRbnt = (RadioButton)mEasyPopup.findViewById(R.id.rbtn_today);
            tomorrowRbtn = (RadioButton)mEasyPopup.findViewById(R.id.rbtn_tomorrow);
            threeDayLater = (RadioButton)mEasyPopup.findViewById(R.id.rbtn_threeday_later);
            selfSetText = (TextView)mEasyPopup.findViewById(R.id.tv_self_set);
            stopCheck = (CheckBox)mEasyPopup.findViewById(R.id.check_stop);
            cancelText = (TextView)mEasyPopup.findViewById(R.id.btn_cancel);
            commitText = (TextView)mEasyPopup.findViewById(R.id.btn_sure);
            qtyEdit = (EditText)mEasyPopup.findViewById(R.id.ed_qty);
            qtyEdit.setText("");
            btn_close = (ImageView) mEasyPopup.findViewById(R.id.btn_close);
            group = (RadioGroup)mEasyPopup.findViewById(R.id.group);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Each radio choice builds the remark text from today's date and clears the
                    // stop box and the custom date. group.clearCheck also fires this listener, but
                    // no branch matches then.
                    if (todayRbnt.isChecked()) {
                        remark = DateUtil.getNowDateStr() + " 下午";
                        stopCheck.setChecked(false);
                        selfSetText.setText("");
                    } else if (tomorrowRbtn.isChecked()) {
                        remark = DateUtil.getNextDay("yyyy-MM-dd",1);
                        stopCheck.setChecked(false);
                        selfSetText.setText("");

                    } else if (threeDayLater.isChecked()) {
                        remark = DateUtil.getNextDay("yyyy-MM-dd",3) + "以后";
                        stopCheck.setChecked(false);
                        selfSetText.setText("");

                    }
                }
            });
            stopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checking the stop box clears the radio choice and the custom text. The stop
                    // remark itself is only set when the user commits.
                    if (b) {
                        group.clearCheck();
                        selfSetText.setText("");
                    }
                }
            });
            selfSetText.setOnClickListener(listener);
            cancelText.setOnClickListener(listener);
            commitText.setOnClickListener(listener);
            btn_close.setOnClickListener(listener);
            String digists_single = "0123456789";
            qtyEdit.setKeyListener(DigitsKeyListener.getInstance(digists_single));
        }
        // The input filter is replaced on every call, because the limit depends on the line being
        // marked.
        qtyEdit.setFilters(new InputFilter[]{new InputFilterMinMax("0", checked_qty)});
        mEasyPopup
                .showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // An existing mark for this line restores its count and remark. A remark that no longer
        // matches today's computed date strings, such as a "today" mark saved on an earlier day,
        // is shown as custom text.
        if (markMap.containsKey(curMarkPosition)) {

            MarkModel markModel = markMap.get(curMarkPosition);
            qtyEdit.setText(markModel.RealQty);
            final String remark = markModel.Remark;
            if (remark.equals(DateUtil.getNowDateStr() + " 下午")) {
                todayRbnt.setChecked(true);
            } else if (remark.equals(DateUtil.getNextDay("yyyy-MM-dd",1))) {
                tomorrowRbtn.setChecked(true);
            } else if (remark.equals(DateUtil.getNextDay("yyyy-MM-dd",3) + "以后")) {
                threeDayLater.setChecked(true);
            } else if (remark.equals("停产")) {
                stopCheck.setChecked(true);
            } else {
                selfSetText.setText(remark);
                this.remark = remark;
            }
        } else {
            // A line without a mark opens with every choice and the count cleared.
            group.clearCheck();
            selfSetText.setText("");
            stopCheck.setChecked(false);
            qtyEdit.setText("");
        }
    }

    private void clearQuehuoData() {
        // Also clears the shared remark, so the next line starts without a leftover choice.
        group.clearCheck();
        stopCheck.setChecked(false);
        selfSetText.setText("");
        remark = "";
    }

    /**
     * Remark text shared by the radio group, the stop box, the time selector and the commit
     * listener.
     */
    String remark = "";

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelText || v == btn_close) {
                mEasyPopup.dismiss();
            } else if (v == commitText) {

                // An empty count is stored as "0". A checked stop box overrides any other remark
                // with "停产".
                String qty = "0";
                if (stopCheck.isChecked())
                    remark = "停产";

                if (!StringUtil.isEmpty(qtyEdit.getText().toString()))
                    qty = qtyEdit.getText().toString();

                // Without a remark the popup stays open and nothing is stored.
                if (StringUtil.isEmpty(remark)) {
                    showToast( "请选择到货备注");
                    return;
                }
                // Any open EasySwipeMenuLayout row is reset before the mark is applied.
                EasySwipeMenuLayout viewCache =  EasySwipeMenuLayout.getViewCache();
                if (viewCache != null) {
                    viewCache.resetStatus();
                }
                final String finalQty = qty;
                // The mark is stored and the popup dismissed after 150 ms. The remark field is
                // read when that delay runs.
                selfSetText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addBindskuToMarkMap(finalQty, remark);
                        mEasyPopup.dismiss();
                        clearQuehuoData();
                    }
                },150);

            } else if (v == selfSetText) {
                showTimeSelector();
            }

        }
    };

    private void showTimeSelector() {
        // The selector is built once and shown with the current custom text as its starting value.
        if (null == timeSelector) {
            timeSelector = new TimeSelector(DistributeOrderInfoActivity.this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    // A date accepted by DateUtil.compareDate against today becomes the remark and
                    // clears the other choices. Otherwise a toast says it cannot be earlier than
                    // today.
                    if (DateUtil.compareDate(time, DateUtil.getNextDay("yyyy-MM-dd", 0))) {
                        selfSetText.setText(time);
                        group.clearCheck();
                        stopCheck.setChecked(false);
                        remark = time;
                    } else {
                        showToast( "不能小于今天");
                    }
                }
            }, "");
            timeSelector.setTitle("请选择自定义时间");
        }
        timeSelector.show(selfSetText.getText().toString());
    }

    private void markLotsOutOfStock(final PayRequestModel payRequestModel) {
        List<Object> list = new ArrayList<>();
        // The request arguments are the order id followed by a JSON array of the filled
        // MarkModels.
        list.add(oId);

        ArrayList<MarkModel> markModels = new ArrayList<>();
        for (int position : markMap.keySet()){

            // Keys at or past the end of the current list are skipped.
            if (position < drpSkusModel.skus.size()){
                DrpSkusModel.SkusBean skusBean = drpSkusModel.skus.get(position);
                MarkModel markModel = markMap.get(position);
                markModel.SkuId = skusBean.sku_id;
                // ShortQty is the original count minus the marked count, e.g. updateQty "10" with
                // checked_qty "4" gives "6". RealQty is then overwritten with initQty.
                markModel.ShortQty = ""+(StringUtil.toInt(skusBean.updateQty) - StringUtil.toInt(skusBean.checked_qty));
                markModel.RealQty = skusBean.initQty;
                markModels.add(markModel);
            }
        }

        list.add(JSON.toJSONString(markModels));
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "MarkOutOfStockJson", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                afterCompletePeihuo(payRequestModel);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the payment prompt is not shown and the error message is displayed
                // instead.
                DialogWinow.showError(DistributeOrderInfoActivity.this,msg);
            }
        });

    }

    /**
     * 缺货标记
     *
     * @param qty
     * @param remark
     */
    private void addBindskuToMarkMap(final String qty, final String remark) {

        // Count left to distribute. An empty value counts as "0".
        String endQty = "0";//配货数量
        if (!StringUtil.isEmpty(qty)){
            endQty = qty;
        }
        MarkModel markModel = new MarkModel();
        markModel.RealQty = endQty;
        markModel.Remark = remark;
        // A new mark for the same line replaces the previous one.
        markMap.put(curMarkPosition, markModel);

        showToast( "已添加标记");
        // The marked count becomes the line's needed count, so the totals and ShortQty both
        // reflect the shortage.
        curMarkSkuBean.checked_qty = endQty;
        mAdapter.notifyItemChanged(mAdapter.getData().indexOf(curMarkSkuBean));
        calucatePriceAndQty();

    }

    private void add() {
        // Posts SaveOrderExt with the order id and add=true, and shows a toast on success.
        List<Object> list = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("order_id", oId);
        object.put("add", true);
        list.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/order/Order.aspx#isAllowReturnValue=true", "SaveOrderExt", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                showToast("领取成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(DistributeOrderInfoActivity.this, msg);
            }
        });
    }


    private void getAllowSplitOrder() {
        // Posts the user id to GetAllowSplitOrder and parses the returned string as JSON.
        List<Object> list = new ArrayList<>();
        list.add(mSp.getUserID());
        JustRequestUtil.post(this, "/app/order/order/split.aspx#isAllowReturnValue=true", "GetAllowSplitOrder", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                JSONObject object = JSONObject.parseObject((String) result);
                if (object != null) {
                    if (object.containsKey("isAllow")) {
                        boolean isAllow = object.getBoolean("isAllow");
                        // Only an allowed result changes SPLIT_INDEX: splitType "1" sets
                        // SPLIT_QUEHUO and "2" sets SPLIT_YANHUO. Any other value leaves it
                        // unchanged.
                        if (isAllow) {
                            if (object.containsKey("splitType")) {
                                if (object.getString("splitType").equals("1")) {
                                    //完成配货缺货订单做拆单
                                    SPLIT_INDEX = SPLIT_QUEHUO;
                                } else if (object.getString("splitType").equals("2")) {
                                    //完成配货验货订单做拆单
                                    SPLIT_INDEX = SPLIT_YANHUO;
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(DistributeOrderInfoActivity.this, msg);
            }
        });
    }
}
