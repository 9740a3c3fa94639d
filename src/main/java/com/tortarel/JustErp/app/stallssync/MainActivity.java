/*
 * Hosts the app's main screen: a seven-page pager with a tab bar whose visible tabs depend on the
 * stored role, buyer or supplier. onCreate reads the role, builds and wires the page fragments,
 * and then attaches the long-press float menus to the tab bar, so it must run before initMenus. It
 * also starts the message service, sets up push and asks for the cost-price permission. The first
 * onResume either sends the user to login or runs the login or config requests, and login chains
 * into item rules, role menus and user menus. While in the foreground a handler refreshes the
 * waiting-order badge every five minutes. State shared with other screens lives in the static role
 * and instance fields and in the BillingDataManager singleton.
 */
package com.tortarel.JustErp.app.stallssync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jpeng.jptabbar.BadgeDismissListener;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.JPTabItem;
import com.jpeng.jptabbar.OnTabSelectListener;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.tortarel.JustErp.app.stallssync.adpter.MainPagerAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.DBManager;
import com.tortarel.JustErp.app.stallssync.huotong.PricePwdCheckHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.JstSearchListNewActivity;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.BillingFragment;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.DistributeFragment;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.MoreFragment;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.OrderListFragment;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.PeidanOfSupplierFragment;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.ScanBillingFragment;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.SearchFragment;
import com.tortarel.JustErp.app.stallssync.service.MessageLoadService;
import com.tortarel.JustErp.app.stallssync.huotong.model.OnDataChangeListener;
import com.tortarel.JustErp.app.stallssync.jpush.ExampleUtil;
import com.tortarel.JustErp.app.stallssync.jpush.LocalBroadcastManager;
import com.tortarel.JustErp.app.stallssync.jpush.TagAliasOperatorHelper;
import com.tortarel.JustErp.app.stallssync.model.MessageEvent;
import com.tortarel.JustErp.app.stallssync.model.OnNotifyObjectListener;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.model.Hash;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.LinNotify;
import com.tortarel.JustErp.lib.style.view.NoScrollViewPager;
import com.tortarel.JustErp.lib.utils.ACache;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.noober.menu.FloatMenu;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.wequick.small.Small;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.ex.DbException;

/**
 * The activity is its own tab listener and badge-dismiss listener; only onTabLongSelect does real
 * work, opening the float menu that belongs to the pressed tab.
 */
public class MainActivity extends MainBaseActivity implements BadgeDismissListener, OnTabSelectListener {
    /**
     * Intent extra keys that MessageReceiver reads from a received push broadcast.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";
    /**
     * Static so other classes can check it; true only between onResume and onPause.
     */
    public static boolean isForeground = false;

    /**
     * These constants equal the pager positions of the pairing page, the order-list page and the
     * purchase page in the list built in initComponse. PEIDAN and ORDER_LIST also serve as
     * MessageEvent indices in onMessageEvent.
     */
    public static final int PEIDAN = 3;
    public static final int ORDER_LIST = 4;
    public static final int PURCHASE_ORDER = 5;

    /**
     * Assigned in onCreate, so it points at the most recently created instance.
     */
    public static MainActivity Instance;
    /**
     * The current role, shared statically with other classes. onCreate sets it from the "billType"
     * setting and the role float menu changes it; switchRole must run after any change so the tab
     * bar matches.
     */
    public static Type type;

    /**
     * Handles broadcasts with MESSAGE_RECEIVED_ACTION once registerMessageReceiver has registered
     * it.
     */
    public class MessageReceiver extends BroadcastReceiver {

        /**
         * Builds a text of the message and, when the extras string is not empty, the extras, then
         * prints separator lines. Any exception is swallowed so a malformed intent cannot crash
         * the receiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    System.out.println("++++++++++++++++++++++++++++++++++++++++++++++");
                    System.out.println("++++++++++++++++++++++++++++++++++++++++++++++");
                    System.out.println("++++++++++++++++++++++++++++++++++++++++++++++");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * JPTabBar reads the three annotated arrays to build its tabs. They are index-aligned with
     * each other and with the seven pages added in initComponse, so adding or moving a page means
     * editing all four at the same position. Tabs 0 and 1 share a title, and so do 3 and 4,
     * because only one of each pair is visible at a time.
     */
    @Titles
    private static final String[] mTitles = {
            "选款",
            "选款",
            "开单",
            "配单",
            "业务单据",
            "采购单",
            "更多"
    };
    /**
     * Selected-state icons, one for each tab in the same order as mTitles.
     */
    @SeleIcons
    private static final int[] mSeleIcons = {
            R.mipmap.icon_xuankuan_force,
            R.mipmap.icon_xuankuan_force,
            R.mipmap.icon_kaidan_force,
            R.mipmap.icon_peidan_force,
            R.mipmap.icon_peidan_force,
            R.mipmap.icon_peidan_force,
            R.mipmap.icon_gengduo_force,
    };
    /**
     * Normal-state icons, one for each tab in the same order as mTitles.
     */
    @NorIcons
    private static final int[] mNormalIcons = {
            R.mipmap.icon_xuankuan,
            R.mipmap.icon_xuankuan,
            R.mipmap.icon_kaidan,
            R.mipmap.icon_peidan,
            R.mipmap.icon_peidan,
            R.mipmap.icon_peidan,
            R.mipmap.icon_gengduo
    };

    /**
     * Set by the first checkUserPwd call, so only that first call lets the launching intent's
     * extras decide whether the password dialog shows.
     */
    private boolean isFristCheckPassword = false;
    private boolean isInitUpdate = false;
    /**
     * Page fragments. They are kept in fields because listeners, float menus and onResume call
     * into them directly.
     */
    private SearchFragment mSearchFragment;
    private BillingFragment mBillingFragment;
    private ScanBillingFragment mScanBillingFragment;
    private DistributeFragment mDistributeFragment;
    private PeidanOfSupplierFragment mPeidanOfSupplierFragment;
    private OrderListFragment mOrderListFragment;
    private MoreFragment mMoreFragment;
    /**
     * The pager's page list. Its order fixes the page indices used throughout this class: 0
     * search, 1 scan billing, 2 billing, 3 pairing, 4 order list, 5 purchase, 6 more.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Starts true and can only be switched to false in onResume, when the "isAccountLoginMode"
     * setting is "false". It decides whether resumeInit logs in with the stored credentials or
     * only loads the server config.
     */
    private boolean isAccountLoginMode = true;
    /**
     * Filled by initMenus in a fixed order (0 billing, 1 order type, 2 pairing, 3 purchase, 4
     * role), and onTabLongSelect picks a menu by that position.
     */
    List<FloatMenu> floatMenus = new ArrayList<>();

    /**
     * Makes resumeInit run only on the first onResume of this instance.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stallssync_main);
        isShowInputBtn = false;
        // Any stored value other than "buyer", including empty, is normalised and saved back as
        // "supplier", so the setting always holds one of the two roles afterwards.
        String billType = mSp.getJustSetting("billType");
        if (!StringUtil.isEmpty(billType) && billType.equals("buyer")) {
            mSp.addJustSetting("billType", "buyer");
            type = Type.BUYER;
        } else {
            mSp.addJustSetting("billType", "supplier");
            type = Type.SUPPLIER;
        }

        // initComponse must come first: it assigns mTabbar, which every FloatMenu in initMenus
        // anchors to.
        initComponse(savedInstanceState);
        initMenus();

        //通知栏初始化渠道
        LinNotify.setNotificationChannel(this);

        // Set only after the fragments and menus exist, so code that reaches the activity through
        // Instance finds it built.
        Instance = this;
        //初始化时间
        resetLastTime();
        startService(new Intent(this, MessageLoadService.class));
        // Push delivery is resumed if it had been stopped earlier, for example by a previous
        // logout elsewhere.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }

        setJPushTag();
        //注册 EventBus
        EventBus.getDefault().register(this);
        // Print results (PRINT_RESULT) are shown while the main screen lives; MainBaseActivity.onDestroy unregisters.
        registerPrintBroadcast();

        //获取成本价查看权限
        getAllowViewCostPrice();
    }

    /**
     * Seeds the stored last-message time from the newest Msg row of the current user. The second
     * orderBy argument asks for descending time, so findFirst returns the latest row. With no row,
     * a fixed default timestamp is stored. On a DbException the stored value is left as it was.
     */
    private void resetLastTime() {
        try {
            Msg msg = DbHelper.getDb().selector(Msg.class)
                    .where("uid", "=", mSp.getUserID())
                    .orderBy("time", true).findFirst();
            if (msg != null) {
                mSp.setMsgLastTime(msg.getTime());
            } else {
                mSp.setMsgLastTime("2019-01-01 00:00:00.999");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers on the main thread because of ThreadMode.MAIN, so the fragments can be
     * touched directly. PEIDAN reloads the pairing page and ORDER_LIST asks the same fragment to
     * refresh its pairing data; any other index is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.eventIndex) {
            case PEIDAN:
                mPeidanOfSupplierFragment.refresh(true);
                break;
            case ORDER_LIST:
                mPeidanOfSupplierFragment.notifyPeihuo();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on every return to the screen. The one-time init is guarded by isFirst, while the page
     * jumps requested through BillingDataManager flags are applied each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;

        // The flag only ever moves from true to false here; a later change of the setting back to
        // true takes effect in a new instance.
        String isAccountLogin = mSp.getJustSetting("isAccountLoginMode");
        if (!StringUtil.isEmpty(isAccountLogin) && isAccountLogin.equalsIgnoreCase("false")) {
            isAccountLoginMode = false;
        }
        StatService.onResume(this);

        if (isFirst) {
            isFirst = false;
            resumeInit();
        }
        // Another screen asked to show the order list: jump to page 4 without animation and swap
        // tab 3 for tab 4, since the two share one slot.
        if (BillingDataManager.getInstance().showOrderPageEnum != null) {
            mPager.setCurrentItem(ORDER_LIST, false);
            mTabbar.getChildAt(3).setVisibility(View.GONE);
            mTabbar.getChildAt(4).setVisibility(View.VISIBLE);
        }

        // An order is being edited: jump to the billing page, clear the search page and reset the
        // flag so the jump happens once. With an empty order_id the billing fragment also turns on
        // quantity checking and switches its SKU prices.
        if (BillingDataManager.getInstance().isUpdatingOrder) {
            mPager.setCurrentItem(2, false);
            mSearchFragment.clear();
            BillingDataManager.getInstance().isUpdatingOrder = false;
            if (StringUtil.isEmpty(BillingDataManager.getInstance().order_id)) {
                mBillingFragment.checkQty = true;
                mBillingFragment.switchSkusDrpPrice();
            }
        }
        // Starts the polling loop in mHandler with an immediate fetch. onPause removes pending
        // messages, so at most one loop runs while in the foreground.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * First-resume setup. If not logged in, it leaves for the login screen; otherwise it handles
     * the pending AT_MAIN_MSG action, clears FINISH_OPEN_URL, loads the cached hash table once per
     * process and starts the account-login or config requests. Exceptions are printed so a failing
     * step does not crash the resume.
     */
    private void resumeInit() {
        try {
            isInitUpdate = true;
            if (!mSp.isLogin()) {
                goToLogin();
            } else {

                // Any value other than 1 is a pending action. The value 2 exits every managed
                // activity and this one, and afterwards the value is reset to 1 so the action runs
                // once.
                if (AppConfig.AT_MAIN_MSG != 1) {
                    switch (AppConfig.AT_MAIN_MSG) {
                        case 2:
                            // 重新登录
                            ActivityManagerTool.getActivityManager().exit();
                            finish();
                            break;
                        default:
                            break;
                    }
                    AppConfig.AT_MAIN_MSG = 1;
                }

                //您即将打开URL
                if (!StringUtil.isEmpty(AppConfig.FINISH_OPEN_URL)) {
                    // The stored URL is read and then cleared, so it is handled at most once.
                    HashMap<String, String> argsMap = new HashMap<String, String>();
                    argsMap.put("url", AppConfig.FINISH_OPEN_URL);
                    AppConfig.FINISH_OPEN_URL = "";
                }


                // DB2Map is static, so the hash rows are copied into AppConfig.map once per
                // process. logout resets it so the next resumeInit reloads them. Example: rows (a,
                // 1) and (b, 2) become map entries a→1 and b→2; a null list leaves the map
                // unchanged but still marks it loaded.
                if (!AppConfig.DB2Map) {
                    HashHelp hashHelp = new HashHelp(this);
                    List<Hash> list = hashHelp.getAll();
                    if (list != null) {
                        for (Hash hash : list) {
                            AppConfig.map.put(hash.getKey(), hash.getVal());
                        }
                    }
                    AppConfig.DB2Map = true;
                }

                try {

                    // Account mode logs in again with the stored name and password and chains the
                    // remaining loads from there. Otherwise a supplier downloads its goods and the
                    // app config is fetched.
                    if (isAccountLoginMode) {
                        getLoginInfo();
                    } else {
                        if (type == Type.SUPPLIER) {
                            DBManager.getInstance().downloadSelfGoods(this, null);
                        }
                        requestServer();
                        // Reading before writing still ends with GO_TO_URL true in every case.
                        boolean isGoToUrl = mSp.getJustSettingBoolean("GO_TO_URL", false);
                        if (!isGoToUrl) {
                            mSp.addJustSettingBoolean("GO_TO_URL", true);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the five-minute badge poll and the stats session while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(0);
        isForeground = false;
        StatService.onPause(this);
    }

    /**
     * Asks before logging out. Confirming clears the non-bottom activities, resets GO_TO_URL so it
     * is false for the next login, clears the session and closes this screen; cancelling only
     * dismisses the dialog.
     */
    public void showExitDialog() {
        String message = "是否退出当前账号？";
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("星河提示")
                .setMessage(message)
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ActivityManagerTool.getActivityManager().delNotBottomActivity();
                                mSp.addJustSettingBoolean("GO_TO_URL", false);
                                logout();
                                MainActivity.this.finish();
                                overridePendingTransition(R.anim.anim_from_bottom,
                                        R.anim.anim_to_top);
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Clears all session state: the in-memory config map and its table, the permission and
     * printing settings, the login and user records, the ACache, stored cookie domains and WebView
     * session cookies. DB2Map is reset so the next resumeInit reloads the hash table.
     */
    @Override
    public void logout() {
        Set<String> keys = AppConfig.map.keySet();
        HashHelp hashHelp = new HashHelp(mBaseContext);
        // keySet on a map never returns null, so the map and the hash table are cleared on every
        // call.
        if (keys != null) {
            AppConfig.map.clear();
            hashHelp.removeAll();
        }

        mSp.removeJustSetting("COMPETENCE_IS_FLAG");

        mSp.setPrintingSetting("");

        AppConfig.DB2Map = false;
        mSp.loginOut();
        mSp.cleanUser();
        ACache mCache = ACache.get(this);
        mCache.clear();
        //移除 cookie
        try {
            DbHelper.getDb().delete(CookieDomain.class);
            AppConfig.map.clear();
            // createInstance has to run before CookieSyncManager.getInstance, which throws
            // otherwise. These cookie steps share the try with the table delete, so a DbException
            // there skips them.
            CookieSyncManager.createInstance(mBaseContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates only the fragments that are still null, so after a restore the fragments found by
     * tag are kept and the missing ones are filled in. SearchFragment is not handled here;
     * initComponse always creates it.
     */
    private void initFragment() {

        if (mScanBillingFragment == null) {
            mScanBillingFragment = new ScanBillingFragment();
        }
        if (mBillingFragment == null) {
            mBillingFragment = new BillingFragment();
        }
        if (mDistributeFragment == null) {
            mDistributeFragment = new DistributeFragment();
        }
        if (mPeidanOfSupplierFragment == null) {
            mPeidanOfSupplierFragment = new PeidanOfSupplierFragment();
        }
        if (mOrderListFragment == null) {
            mOrderListFragment = new OrderListFragment();
        }
        if (mMoreFragment == null) {
            mMoreFragment = new MoreFragment();
        }
    }

    /**
     * Binds the pager and tab bar, obtains the fragments (restored or new), wires their listeners,
     * builds the page list and applies the role's tab visibility. The listener setup needs every
     * fragment field non-null, which initFragment guarantees beforehand.
     */
    private void initComponse(Bundle savedInstanceState) {
        //Important:创建Tabs中的Fragment对象，添加到List集合中
        mPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        mTabbar = (JPTabBar) findViewById(R.id.tabbar);

        mSearchFragment = new SearchFragment();
        mSearchFragment.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                mPager.setCurrentItem(2);
            }
        });
        // On a fresh start every fragment is new. On recreation the support FragmentPagerAdapter
        // has already re-added its fragments under "android:switcher:<pager id>:<position>", so
        // they are looked up by that tag for all seven positions and reused instead of making
        // duplicates.
        if (savedInstanceState == null) {
            initFragment();
        } else {
            for (int i = 0; i < 7; i++) {
                Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
                if (fragmentByTag != null && fragmentByTag instanceof ScanBillingFragment) {
                    mScanBillingFragment = (ScanBillingFragment) fragmentByTag;
                    System.out.println("00000000000000000000");
                } else if (fragmentByTag != null && fragmentByTag instanceof BillingFragment) {
                    mBillingFragment = (BillingFragment) fragmentByTag;
                    System.out.println("111111111111111111111111");
                } else if (fragmentByTag != null && fragmentByTag instanceof DistributeFragment) {
                    mDistributeFragment = (DistributeFragment) fragmentByTag;
                    System.out.println("22222222222222222222222222222");
                } else if (fragmentByTag != null && fragmentByTag instanceof PeidanOfSupplierFragment) {
                    mPeidanOfSupplierFragment = (PeidanOfSupplierFragment) fragmentByTag;
                    System.out.println("3333333333333333333333333333");
                } else if (fragmentByTag != null && fragmentByTag instanceof OrderListFragment) {
                    mOrderListFragment = (OrderListFragment) fragmentByTag;
                    System.out.println("4444444444444444444444");
                } else if (fragmentByTag != null && fragmentByTag instanceof MoreFragment) {
                    mMoreFragment = (MoreFragment) fragmentByTag;
                    System.out.println("55555555555555555555555");
                } else {
                    System.out.println("777777777777777777777777");
                }
            }
            // Fills in any fragment that the restore did not find.
            initFragment();
        }

        // Keeps the billing tab's badge equal to the sale quantity plus the return quantity.
        // Example: saleQty 3 and returnQty 2 show "5"; a sum of 0 or less hides the badge.
        BillingDataManager.getInstance().setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                int qty = BillingDataManager.getInstance().saleQty + BillingDataManager.getInstance().returnQty;
                if (qty <= 0) {
                    mTabbar.hideBadge(2);
                } else {
                    mTabbar.showBadge(2, "" + qty, false);
                }
            }
        });

        // Data changes in the pairing page send the user to the billing page.
        mPeidanOfSupplierFragment.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                mPager.setCurrentItem(2);
            }
        });

        // The pairing fragment reports the waiting-confirmation count as a String, which is cast
        // and shown on the tab 3 badge.
        mPeidanOfSupplierFragment.setOnNotifyObjectListener(new OnNotifyObjectListener() {
            @Override
            public void onNotifyObject(Object object) {
                showWaitConfirmCount((String) object);
            }
        });

        // A finished scan moves to the billing page without animation.
        mScanBillingFragment.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                mPager.setCurrentItem(2, false);
            }
        });

        // The order here must match the tab arrays and the position constants above.
        list.add(mSearchFragment);
        list.add(mScanBillingFragment);
        list.add(mBillingFragment);
        list.add(mPeidanOfSupplierFragment);
        list.add(mOrderListFragment);
        list.add(mDistributeFragment);
        list.add(mMoreFragment);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), list);
        mPager.setAdapter(pagerAdapter);

        //Tabbar绑定ViewPager
        mTabbar.setContainer(mPager);
        mTabbar.setDismissListener(this);
        mTabbar.setTabListener(this);

        // The scan tab starts hidden; tabs 0 and 1 share one slot and the menus and
        // onActivityResult swap them.
        mTabbar.getChildAt(1).setVisibility(View.GONE);
        switchRole();
        mPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                mPager.getWindowVisibleDisplayFrame(r);

                int heightDiff = mPager.getRootView().getHeight() - r.bottom;
                int heightPixels = mPager.getRootView().getHeight();
            }
        });

    }

    /**
     * Applies the current role. Attached fragments are cleared, the more page is told of the role
     * and billing data is reset; then the buyer sees tab 5 (purchase) with 3 and 4 hidden, and the
     * supplier sees tab 3 (pairing) with 4 and 5 hidden.
     */
    private void switchRole() {

        // getActivity is null until a fragment is attached, which is the case on the first call
        // from initComponse, so only attached fragments are cleared.
        if (mSearchFragment.getActivity() != null) {
            mSearchFragment.clear();
        }
        if (mScanBillingFragment.getActivity() != null) {
            mScanBillingFragment.clear();
        }
        if (mMoreFragment.getActivity() != null) {
            mMoreFragment.onRoleChange(type);
        }
        BillingDataManager.getInstance().clear();
        switch (type) {
            case BUYER:
                mTabbar.getChildAt(5).setVisibility(View.VISIBLE);
                mTabbar.getChildAt(3).setVisibility(View.GONE);
                mTabbar.getChildAt(4).setVisibility(View.GONE);
                break;

            case SUPPLIER:
                mTabbar.getChildAt(3).setVisibility(View.VISIBLE);
                mTabbar.getChildAt(4).setVisibility(View.GONE);
                mTabbar.getChildAt(5).setVisibility(View.GONE);
                break;
        }
    }

    MainPagerAdapter pagerAdapter;


    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    private MessageReceiver mMessageReceiver;
    NoScrollViewPager mPager;
    JPTabBar mTabbar;

    /**
     * Message 0 fetches the waiting-confirmation count and schedules itself again after 1000 * 60
     * * 5 = 300000 ms, five minutes. onResume starts the chain and onPause breaks it by removing
     * pending messages.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                getWaitCofirmCount();
                mHandler.sendEmptyMessageDelayed(0, 1000 * 60 * 5);
            }
        }
    };

    private void initData() {

    }

    @Override
    public void onDismiss(int index) {

    }

    @Override
    public void onTabSelect(int index) {

    }

    /**
     * Returning false lets every tab selection go ahead.
     */
    @Override
    public boolean onInterruptSelect(int index) {
        return false;
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;

    /**
     * Back exits only when pressed twice within 2000 ms. Example: with exitTime at 0 the first
     * press always shows the hint and records t; a second press at t+1500 gives a difference of
     * 1500, so every managed activity is closed. A press at t+2500 shows the hint again. Other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rlt = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出聚货通!");
                exitTime = System.currentTimeMillis();
            } else {
                ActivityManagerTool.getActivityManager().exit();
                this.finish();
            }
            rlt = true;
        } else {
            rlt = super.onKeyDown(keyCode, event);
        }
        return rlt;
    }

    /**
     * Request code 10 is the supplier picker launched from the billing float menu in buyer mode.
     * The returned "value" extra is JSON whose "text" and "value" become the supplier's name and
     * id; the scan page is then shown in place of the search tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String str = data.getStringExtra("value");
            JSONObject object = JSON.parseObject(str);
            SupplierModel supplierModel = new SupplierModel();
            supplierModel.name = object.getString("text");
            supplierModel.supplier_id = object.getString("value");
            BillingDataManager.getInstance().supplierModel = supplierModel;
            mPager.setCurrentItem(1);
            mTabbar.getChildAt(0).setVisibility(View.GONE);
            mTabbar.getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the long-press float menus anchored to mTabbar. Clicks are matched on the displayed
     * item text, so changing a label in items() means changing the matching equals() checks too.
     */
    private void initMenus() {
        //进销存选款
        FloatMenu billing = new FloatMenu(this, mTabbar);
        // "By style" returns to the search page and tab; "scan billing" opens the scan page. A
        // buyer with no supplier chosen is first sent to the supplier picker, and onActivityResult
        // then opens the scan page.
        billing.items("扫描开单", "按款搜");
        billing.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                TextView tv = (TextView) v;
                if (tv.getText().toString().equals("按款搜")) {
                    mPager.setCurrentItem(0);
                    mTabbar.getChildAt(0).setVisibility(View.VISIBLE);
                    mTabbar.getChildAt(1).setVisibility(View.GONE);
                } else if (tv.getText().toString().equals("扫描开单")) {
                    if (type == Type.BUYER && BillingDataManager.getInstance().supplierModel == null) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, JstSearchListNewActivity.class);
                        intent.putExtra("from", "stallssync");
                        intent.putExtra("title", "选择供应商");
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                    } else {
                        mPager.setCurrentItem(1);
                        mTabbar.getChildAt(0).setVisibility(View.GONE);
                        mTabbar.getChildAt(1).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        floatMenus.add(billing);

        //开单类型
        FloatMenu orderSort = new FloatMenu(this, mTabbar);
        // The chosen label is passed unchanged to the billing fragment as the new order type.
        orderSort.items("销售单", "进货单");
        orderSort.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                TextView tv = (TextView) v;
                mBillingFragment.changeOrderType(tv.getText().toString());
            }
        });
        floatMenus.add(orderSort);

        //配单
        FloatMenu distribution = new FloatMenu(this, mTabbar);
        // Switches between the pairing page and the document page, which share one tab slot.
        distribution.items("配单", "业务单据");
        distribution.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                TextView tv = (TextView) v;
                if (tv.getText().toString().equals("配单")) {
                    mPager.setCurrentItem(3);
                    mTabbar.getChildAt(3).setVisibility(View.VISIBLE);
                    mTabbar.getChildAt(4).setVisibility(View.GONE);
                } else {
                    mPager.setCurrentItem(4);
                    mTabbar.getChildAt(3).setVisibility(View.GONE);
                    mTabbar.getChildAt(4).setVisibility(View.VISIBLE);
                }
            }
        });
        floatMenus.add(distribution);

        //采购、采购建议
        FloatMenu purchase = new FloatMenu(this, mTabbar);
        // Scrolls the purchase fragment to its first or second sub-page and renames tab 5 to the
        // chosen label; that renamed title is why onTabLongSelect also knows "采购建议".
        purchase.items("采购单", "采购建议");
        purchase.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                TextView tv = (TextView) v;
                if (tv.getText().toString().equals("采购单")) {
                    mDistributeFragment.scrollPage(0);
                } else {
                    mDistributeFragment.scrollPage(1);
                }
                mTabbar.setTitle(5, tv.getText().toString());
            }
        });
        floatMenus.add(purchase);

        // Role switch. Switching to supplier waits for the supplier's goods download and changes
        // nothing if it fails; switching to buyer applies at once. Choosing the current role does
        // nothing.
        FloatMenu role = new FloatMenu(this, mTabbar);
        role.items("供应商", "采购商");
        role.setOnItemClickListener(new FloatMenu.OnItemClickListener() {

            @Override
            public void onClick(View v, int position) {
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    if (tv.getText().toString().equals("供应商") && type != Type.SUPPLIER) {
                        DBManager.getInstance().downloadSelfGoods(MainActivity.this, new DBManager.OnDBLoadSuccessListener() {
                            @Override
                            public void onSuccess() {
                                type = Type.SUPPLIER;
                                mSp.addJustSetting("billType", "supplier");
                                showToast("切换成功");
                                BillingDataManager.getInstance().clearSearchData = true;
                                switchRole();
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    } else if (tv.getText().toString().equals("采购商") && type != Type.BUYER) {
                        // Besides applying the role, the search tab is brought back if the scan
                        // tab was showing.
                        type = Type.BUYER;
                        mSp.addJustSetting("billType", "buyer");
                        showToast("切换成功");
                        BillingDataManager.getInstance().clearSearchData = true;
                        switchRole();

                        if (mTabbar.getChildAt(0).getVisibility() == View.GONE) {
                            mTabbar.getChildAt(0).setVisibility(View.VISIBLE);
                            mTabbar.getChildAt(1).setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        floatMenus.add(role);
    }

    /**
     * Shows the float menu for the long-pressed tab, chosen by its current title. The billing
     * title returns early, and so does the style title for a buyer. A title not in the switch
     * leaves i at 0, the billing menu; for example a supplier long-pressing "选款" gets the scan and
     * search choices.
     */
    @Override
    public void onTabLongSelect(int index) {
        JPTabItem tabItem = (JPTabItem) mTabbar.getChildAt(index);
        String title = tabItem.getTitle();
        if (title.equalsIgnoreCase("开单") || (type == Type.BUYER && (title.equalsIgnoreCase("开单") || title.equalsIgnoreCase("选款")))) {
            return;
        }

        // The values index floatMenus in the order initMenus added them.
        int i = 0;
        switch (title) {
            case "搜索":
                i = 0;
                break;
            case "开单":
                i = 1;
                break;
            case "配单":
                i = 2;
                break;
            case "业务单据":
                i = 2;
                break;
            case "采购单":
                i = 3;
                break;

            case "采购建议":
                i = 3;
                break;
            case "更多":
                i = 4;
                break;
        }

        // The menu is shown at the horizontal centre of the tab and at the tab's top edge in
        // window coordinates. Example: a tab 120 px wide at window x 240 gives x = 240 + 60 = 300.
        int[] location = new int[2];
        int x = tabItem.getWidth();
        tabItem.getLocationInWindow(location);
        floatMenus.get(i).show(new Point(location[0] + (x / 2), location[1]));

        floatMenus.get(i).value(0, "");
    }


    /**
     * Parses the count and updates the tab 3 badge. Example: "7" shows "7", while "0" or a
     * negative number hides it.
     */
    private void showWaitConfirmCount(String object) {
        int qty = StringUtil.toInt(object);
        if (qty <= 0) {
            mTabbar.hideBadge(3);
        } else {
            mTabbar.showBadge(3, "" + qty, false);
        }
    }

    /**
     * Logs in again with the saved name and password. On success it stores the response as
     * "ReturnValue", checks password expiry, sets GO_TO_URL, downloads goods for a supplier and
     * then loads item rules, role menus and the manager flag. Failure shows a toast and goes to
     * the login screen.
     */
    private void getLoginInfo() {
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(mSp.getJustSetting("login_name_text"));
        paramList.add(mSp.getJustSetting("login_pwd_text"));
        JustRequestUtil.post(this, "/app/user/login.aspx", "Login", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                mSp.addJustSetting("ReturnValue", response.toString());

                //检查用户密码是否需要修改
                checkUserPwd();

                boolean isGoToUrl = mSp.getJustSettingBoolean("GO_TO_URL", false);
                if (!isGoToUrl) {
                    mSp.addJustSettingBoolean("GO_TO_URL", true);
                }

                if (type == Type.SUPPLIER) {
                    DBManager.getInstance().downloadSelfGoods(MainActivity.this, null);
                }
                loadItemRule();
                getRoleMenu();
                setUserJuse(response.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                showToastNoSound("获取登陆信息失败，重新登陆！");
                goToLogin();
            }
        });

    }

    /**
     * Registers with XG push under the user id. On success the token is stored and posted
     * URL-encoded to URL_TOKEN with a fixed User-Agent header; if registerPush throws, the
     * previously stored token is posted the same way. Responses to the post are ignored.
     */
    private void postToken() {
        XGPushConfig.enableOtherPush(getApplicationContext(), true);
        XGPushConfig.setMiPushAppId(getApplicationContext(), "YOUR_MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(getApplicationContext(), "YOUR_MIPUSH_APP_KEY");
        String userId = mSp.getUserID();
        try {
            XGPushManager.registerPush(MainActivity.this, userId, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.d("XG", "注册成功，设备token为：" + data);
                    mSp.addJustSetting("XG_TOKEN", String.valueOf(data));
                    String xgToken = mSp.getJustSetting("XG_TOKEN");
                    HashMap<String, String> header = new HashMap<String, String>();
                    header.put("User-Agent", "JustErp Android");
                    JustRequestUtil.post(getApplicationContext(), MapiConfig.URL_TOKEN + URLEncoder.encode(xgToken), "", null, header, true, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object response, String msg) {

                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    }, false);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.d("XG", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
        } catch (Exception e) {
            String xgToken = mSp.getJustSetting("XG_TOKEN");
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", "JustErp Android");
            JustRequestUtil.post(getApplicationContext(), MapiConfig.URL_TOKEN + URLEncoder.encode(xgToken), "", null, header, true, new RequestCallBack() {
                @Override
                public void onSuccess(Object response, String msg) {

                }

                @Override
                public void onFailure(int code, String msg) {

                }
            }, false);
        }

    }


    /**
     * Sets isManagerRole when the comma list in "u_r" holds exactly "11". Example: "3,11" sets it,
     * while "111" does not because each part must match in full. Nothing here sets the flag back
     * to false.
     */
    private void setUserJuse(String returnValue) {
        JSONObject reObj = JSONObject.parseObject(returnValue);
        if (reObj.containsKey("u_r")) {
            String urole = reObj.getString("u_r");
            if (!StringUtil.isEmpty(urole)) {
                String[] split = urole.split(",");
                for (String s : split) {
                    if (s.equals("11")) {
                        BillingDataManager.getInstance().isManagerRole = true;
                        return;
                    }
                }
            }
        }

    }

    /**
     * Fetches the app config and then runs initWmsInfo. Any exception from it is shown as a fatal
     * error dialog; a failed request is ignored.
     */
    public void requestServer() {
        JustRequestUtil.post(MainActivity.this,"/mobile/service/base/config.aspx", "GetAppConfig",
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response, String msg) {
                        try {
                            initWmsInfo();
                        } catch (Exception ex) {
                            DialogJst.showError(MainActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
    }

    /**
     * The first call lets the launching intent decide whether to show the password dialog (from
     * 0); later calls use only the stored setting (from 1).
     */
    private void checkUserPwd() {
        if (!isFristCheckPassword) {
            gotoUpdatePwd(0);
            isFristCheckPassword = true;
        } else {
            gotoUpdatePwd(1);

        }
    }

    /**
     * Clears the session, closes this screen, opens the login activity by class name and deletes
     * the stored ProductModel rows.
     */
    private void goToLogin() {
        try {
            logout();
            finish();
            Intent intent = new Intent();
            intent.setClass(this, Class.forName("com.tortarel.JustErp.AppLoginActivity"));
            startActivity(intent);
            overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);

            try {
                DbHelper.getDb().delete(ProductModel.class);
            } catch (DbException e) {
                e.printStackTrace();
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the password has expired and, if so, shows a dialog that cannot be cancelled
     * and offers only the route to the update page. With no intent extras, or with from 1, the
     * stored "isShowReUpdatePwd" string is used, where Boolean.parseBoolean turns null or anything
     * but "true" (any case) into false. Otherwise the extras decide, and a true value is
     * persisted.
     */
    private void gotoUpdatePwd(int from){
        try{

            Bundle bd = getIntent().getExtras();
            boolean flag = false;
            boolean isShowReUpdatePwd = false;


            if(bd == null || from == 1){
                String isShowReUpdatePwdStr = mSp.getJustSetting("isShowReUpdatePwd");
                isShowReUpdatePwd = Boolean.parseBoolean(isShowReUpdatePwdStr);
                if(isShowReUpdatePwd){
                    mSp.addJustSetting("isShowReUpdatePwd", String.valueOf(isShowReUpdatePwd));
                    flag = true;
                }else{
                    flag = false;
                }
            }else{
                // Extras without the key leave flag false, so no dialog appears.
                if(bd.containsKey("isShowReUpdatePwd")){
                    isShowReUpdatePwd = bd.getBoolean("isShowReUpdatePwd");
                    if(isShowReUpdatePwd){
                        mSp.addJustSetting("isShowReUpdatePwd", String.valueOf(isShowReUpdatePwd));
                        flag = true;
                    }else{
                        flag = false;
                    }
                }
            }
            if(flag){
                String message = "您的密码已经过期，需要重新设置新密码来保证您的账号安全！";
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle("重要提示");
                adb.setMessage(message);
                adb.setNegativeButton("去修改", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Small.openUri("about/update", MainActivity.this);
                        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                    }
                });

                // Not cancellable, so the dialog is left only through the update button.
                adb.setCancelable(false);
                adb.show();

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Releases the singletons, unregisters the receivers and clears the stored menu models, so the
     * next login loads fresh permissions.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingDataManager.getInstance().destory();
        PricePwdCheckHelper.getInstance().destory();
        DBManager.getInstance().destory();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        EventBus.getDefault().unregister(this);

        mSp.addJustSetting(JustSP.MENUMODELS, "");
    }


    /**
     * Loads the item display rules into BillingDataManager, where missing keys use the given
     * defaults: supplier shown true, base price false, stock check true. An empty result resets
     * only the first two; a failed request leaves all three unchanged.
     */
    private void loadItemRule() {
        List<Object> list = new ArrayList<>();
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadItemRule", list, false, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                if (!StringUtil.isEmpty(result)) {
                    JSONObject obj = JSONObject.parseObject(result);
                    BillingDataManager.getInstance().showSupplier = StringUtil.getBooleanValue(obj, "show_supplier", true);
                    BillingDataManager.getInstance().showBasePrice = StringUtil.getBooleanValue(obj, "show_price", false);
                    BillingDataManager.getInstance().showCheckStock = StringUtil.getBooleanValue(obj, "inventorysetting", true);
                } else {
                    BillingDataManager.getInstance().showSupplier = true;
                    BillingDataManager.getInstance().showBasePrice = false;
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Loads the role menus into mSp.MenuModels and then chains getUserMenu, which needs that list.
     * On failure it shows an error and does the same clean-up as goToLogin, including the login
     * screen and the ProductModel delete.
     */
    private void getRoleMenu() {

        List<Object> list = new ArrayList<>();
        list.add(0);
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadScRoleMenu", list, new RequestCallBack<ArrayList<MenuModel>>() {
            @Override
            public void onSuccess(ArrayList<MenuModel> menuModels, String msg) {
                mSp.MenuModels = menuModels;
                getUserMenu();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(MainActivity.this, "获取权限失败，请退出重新登录！", ErrorInfoUtil.LEVEL_ERROR);
                try {
                    BillingDataManager.getInstance().destory();
                    logout();
                    MainActivity.this.finish();
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, Class.forName("com.tortarel.JustErp.AppLoginActivity"));
                    startActivity(intent);
                    try {
                        DbHelper.getDb().delete(ProductModel.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies the user's own menu overrides to the role menus loaded before. An id in "open" wins
     * over "close", and menus in neither list keep their value. Example: id 12 in both lists gives
     * has true. The result is saved as JSON and the more page is refreshed; on failure an error is
     * shown and the screen closed.
     */
    private void getUserMenu() {
        List<Object> list = new ArrayList<>();
        list.add(mSp.getUserID());
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadUserMenu", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object, String msg) {
                List<String> open = new ArrayList<String>();
                List<String> close = new ArrayList<String>();

                if (object.containsKey("open") && object.get("open") != null) {
                    open = object.getJSONArray("open").toJavaList(String.class);
                }
                if (object.containsKey("close") && object.get("close") != null) {
                    close = object.getJSONArray("close").toJavaList(String.class);
                }
                for (MenuModel menuModel : mSp.MenuModels) {
                    // Ids are matched as strings, so each int menu_id is turned into text first.
                    if (open.contains("" + menuModel.menu_id)) {
                        menuModel.has = true;
                    } else if (close.contains("" + menuModel.menu_id)) {
                        menuModel.has = false;
                    }
                }
                mSp.addJustSetting(JustSP.MENUMODELS, JSONObject.toJSONString(mSp.MenuModels));
                if (mMoreFragment != null) {
                    mMoreFragment.notifypage();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(MainActivity.this, "获取权限失败，请退出重新登录！", ErrorInfoUtil.LEVEL_ERROR);
                MainActivity.this.finish();
            }
        });

    }

    /**
     * Asks for one waiting-confirmation order only to read the total "count"; page_size 1 and
     * loaditem false keep the response small. The response is treated as a JSON string, and
     * without "count" the badge is left unchanged.
     */
    private void getWaitCofirmCount() {
        JSONObject searchJson = new JSONObject();
        searchJson.put("page_index", 1);
        searchJson.put("page_size", 1);
        searchJson.put("status", "WaitConfirm");
        List<Object> list = new ArrayList<>();
        searchJson.put("loaditem", false);
        list.add(searchJson.toJSONString());
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "SearchOrder", list, false, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                JSONObject object = JSON.parseObject((String) response);
                if (object.containsKey("count")) {
                    showWaitConfirmCount(object.getString("count"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Installs push notification builder 1 with auto-cancel, lights, sound and vibration, and then
     * sends an alias action to the tag helper with the alias from mSp.getUserCoID().
     */
    private void setJPushTag() {

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.mipmap.ic_launcher; //设置logo小图片
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        JPushInterface.setPushNotificationBuilder(1, builder);

        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = 2;
        tagAliasBean.alias = mSp.getUserCoID();
        tagAliasBean.isAliasAction = true;

        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), 1, tagAliasBean);
    }

    //for receive customer msg from jpush server
    public void registerMessageReceiver() {
        // Registers MessageReceiver for MESSAGE_RECEIVED_ACTION on the app's LocalBroadcastManager
        // with filter priority 1000.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Sets showCostPrice from the server. Only a response equal to "true" in any case enables it,
     * and null or any other text disables it. On failure it is disabled and the request is
     * repeated 60000 ms later on the pager's thread, and again after each further failure.
     */
    private void getAllowViewCostPrice() {
        List<Object> list = new ArrayList<>();
        list.add(mSp.getUserID());
        JustRequestUtil.post(this, "/app/scm/SC/StoreSc.aspx", "GetAllowViewCostPrice", list, false, new RequestCallBack() {
            @Override
            public void onSuccess(Object response, String msg) {
                if (response != null) {
                    if (((String) response).equalsIgnoreCase("true")) {
                        BillingDataManager.getInstance().showCostPrice = true;
                    }else {
                        BillingDataManager.getInstance().showCostPrice = false;
                    }
                } else {
                    BillingDataManager.getInstance().showCostPrice = false;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                BillingDataManager.getInstance().showCostPrice = false;
                mPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAllowViewCostPrice();
                    }
                }, 60000);
            }
        });
    }


}
