/*
 * Base activity that the app's screens extend to share warehouse settings, keyboard handling,
 * sound feedback, product-image loading and Bluetooth receipt printing. onCreate copies the WMS
 * configuration singleton into the underscore-prefixed fields, and later helpers such as isSkuSN,
 * calcScanSkuId and formatPackId read those fields. onStart collects the EditText views and the
 * decor view, and dispatchTouchEvent uses them to hide the soft keyboard on a drag or on a tap
 * outside every collected field. Printing needs bindPrintSearvice first; print then connects over
 * Bluetooth if needed, queues each line and disconnects, and reports through empty protected hooks
 * that subclasses override.
 */
package com.tortarel.JustErp.lib.logic;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.style.TextAlignment;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.PickType;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AppSetting;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.DataForSendToPrinterPos76;
import net.posprinter.utils.StringUtils;

import org.xutils.ex.DbException;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created empty in onCreate. Values are weak references, so a cached drawable can be reclaimed
     * by the garbage collector once nothing else holds it.
     */
    public HashMap<String, WeakReference<Drawable>> imageCache;
    /**
     * Glide options built in onCreate for 64x64 thumbnails, showing the sku placeholder while
     * loading and on error; maxOptions is the same setup at 480x480.
     */
    public RequestOptions defaultOptions;
    public RequestOptions maxOptions;
    public Context mBaseContext;
    /**
     * Configuration snapshot taken by initWmsInfo. The underscore fields below are copies of its
     * values, and they keep their declared defaults until that copy runs or if it stops partway.
     */
    public WMSSettingModel _WMSSetting;
    public Boolean _SkuSnActivated = false;
    /**
     * Count of trailing digits that form the serial-number suffix of a scanned SKU code; isSkuSN
     * and calcScanSkuId both split codes at this length.
     */
    public Integer _NumSkuSNLength = 6;
    public Integer _MaxPackIdLength = 32;
    public boolean _PackActivated = false;
    public boolean _OrderCode = false;
    /**
     * Defaults of 1 and 72 are also what initWmsInfo substitutes when the configuration holds
     * zero.
     */
    public Integer _LayerCount = 1;
    public int _MixHeight = 72;
    public boolean _SeedQty = false;
    public boolean _CheckQty = false;
    public boolean _SingleWaveBindOrder = false;
    public HashMap<String, String> _LogisticsCompanys = null;
    public String _CheckLidType = "";
    public boolean _ScanLid = false;
    public boolean _CheckOnlyLid = false;
    public boolean _IsPos = false;
    public boolean _PrintOrder = false;
    public boolean _PrintOrderReplaceExpress = false;
    public boolean _PickSplit = false;
    public long _CompanyId = 0;
    public boolean _PickLoss = false;
    public boolean _PickSeed = false;
    public boolean _AllowMixed = false;
    /**
     * Remains PickType.None unless the configured name matches a PickType constant.
     */
    public PickType _PickType = PickType.None;
    /**
     * True only when the system model string equals one specific model, ignoring case; it gates
     * the function-key shortcuts in onKeyUp.
     */
    public boolean isJST95W = false;
    public boolean _BinMultipleSku = false;
    public boolean _P2DEnable = false;
    public boolean SkuContrainAsterisk = false;
    public String _PickSeedShowType = "table";
    public String _LookSkuSeedShowType = "new";

    public static final int PERMISSION_RECORD_REQUEST = 1246;
    /**
     * Copied into the static StringUtil.maxCount on every onCreate.
     */
    public static int _MaxInputCount = 1000000;
    public static String _MaxInputCountStr = "100w";
    /**
     * Static and shared by all activities. onKeyUp only opens a screen when that screen's menu key
     * is present here.
     */
    public static HashMap<String, NavInfo> mWMSMenus = new HashMap<>();
    /**
     * Serialized into the extras of the F6 shortcut, so it must be non-null whenever that shortcut
     * fires with "yanhuo" present in mWMSMenus.
     */
    public static JSONArray newMenuArr;


    // 参数配置
    public JustSP mSp;
    // 参数配置
    public AppSetting mSetting;
    /**
     * Shared SoundUtil singleton, initialised with the application context in onCreate; every play
     * method delegates to it, so none may be called before onCreate.
     */
    private SoundUtil mSoundUtil;

    /**
     * A subclass calls this before its own setContentView, so the no-title request made here comes
     * before content is set, as Android requires. Shared state is built in this order: sound,
     * preferences, image options, WMS fields, input limit, device check, status bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mBaseContext = this;
        initSoundUtil();
        mSp = new JustSP(getApplication());
        mSetting = AppSetting.getAppSetting(getApplication());
        // 图片的缓存对象
        imageCache = new HashMap<>();
        defaultOptions = new RequestOptions()
                .placeholder(R.drawable.sku_no_img)
                .override(64,64)
                .error(R.drawable.sku_no_img)
                .priority(Priority.HIGH);
        maxOptions=new RequestOptions()
                .placeholder(R.drawable.sku_no_img)
                .override(480,480)
                .error(R.drawable.sku_no_img)
                .priority(Priority.HIGH);
        // Fields reflect the configuration at creation time; a later configuration change needs
        // another call to initWmsInfo.
        initWmsInfo();
        StringUtil.maxCount =_MaxInputCount;
        isJST95W = SystemUtil.getSystemModel().equalsIgnoreCase("JST-95W");
        setStatusBar();
    }

    /**
     * Binding is asynchronous: myBinder is only set once mSerconnection.onServiceConnected runs,
     * so a print call made right after binding can still find it null. hasBindService is set at
     * once so that onDestroy unbinds.
     */
    protected void bindPrintSearvice() {
        Intent intent = new Intent(this, PosprinterService.class);
        bindService(intent, mSerconnection, BIND_AUTO_CREATE);
        hasBindService = true;
    }

    private void initSoundUtil() {
        mSoundUtil = SoundUtil.getInstance();
        mSoundUtil.init(getApplication());
    }

    /**
     * The back button finishes the screen with a slide animation. A title longer than 10
     * characters is cut to its first 9 plus "...", so a 12-character title shows as 9 characters
     * and the dots; a 10-character title shows unchanged.
     */
    public void initTitleLayout(String title) {
        View backView = findViewById(R.id.top_back_btn) ;
        if(backView!=null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            });
        }
        TextView titleText = ((TextView) findViewById(R.id.top_title));
        if(titleText!=null) {
            titleText.setText(
                    StringUtil.isEmpty(title) || title.length() <= 10 ? title
                            : title.substring(0, 9) + "...");

        }
    }

    /**
     * Protected so a subclass can override the status bar colour applied at the end of onCreate.
     */
    protected void setStatusBar(){
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.blue_text),0);
    }
    /**
     * 初始化WMS信息
     */
    public void initWmsInfo() {
        // Every copy below sits in one try block. If the configuration is null, the first field
        // access throws, the exception is caught, and all fields keep their defaults along with
        // the post delay. A failure midway keeps the copies made before it.
        _WMSSetting = WmsConfig.getInstance().getConfig();
        try {
            _SkuSnActivated = _WMSSetting.SkuSnActivated;
            _NumSkuSNLength = _WMSSetting.NumSkuSNLength;
            _MaxPackIdLength = _WMSSetting.MaxPackIdLength;
            _PackActivated = _WMSSetting.PackActivated;
            _LayerCount = _WMSSetting.LayerCount;
            if(_LayerCount==0) {
                _LayerCount=1;
            }
            _MixHeight = _WMSSetting.MixHeight;
            if(_MixHeight==0) {
                _MixHeight=72;
            }
            _SeedQty = _WMSSetting.SeedQty;
            _OrderCode = _WMSSetting.OrderCode;
            _SingleWaveBindOrder = _WMSSetting.SingleWaveBindOrder;
            _LogisticsCompanys = _WMSSetting.LogisticsCompanys;
            _CheckLidType = _WMSSetting.CheckLidType;
            _ScanLid = _WMSSetting.ScanLid;
            _PrintOrder = _WMSSetting.PrintOrder;
            _PrintOrderReplaceExpress = _WMSSetting.PrintOrderReplaceExpress ;
            _ScanLid = _WMSSetting.ScanLid;
            _PickSplit = _WMSSetting.PickSplit;
            _CompanyId = _WMSSetting.CompanyId;
            _PickLoss = _WMSSetting.PickLoss;
            _PickSeed = _WMSSetting.PickSeed;
            _PickSeedShowType = _WMSSetting.PickSeedShowType;
            _CheckQty = _WMSSetting.CheckQty;
            _AllowMixed = _WMSSetting.AllowMixed;
            _CheckOnlyLid = _WMSSetting.CheckOnlyLid;
            // valueOf throws for a name that PickType does not define. Such an exception,
            // including a null setting, is caught here and leaves _PickType at its previous
            // value.
            try {
                _PickType = PickType.valueOf(_WMSSetting.PickType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            _BinMultipleSku = _WMSSetting.BinMultipleSku;
            _P2DEnable = _WMSSetting.P2DEnable;
            SkuContrainAsterisk=_WMSSetting.SkuContrainAsterisk;


            // The delay is configured in seconds, raised to at least 4 and stored in milliseconds:
            // a setting of 2 becomes 4000 and 10 becomes 10000.
            int delaytime=_WMSSetting.WMS_POST_DELAY_TIME;
            if(delaytime<4)
                delaytime=4;
            AppConfig.wms_POST_DELAY_TIME=delaytime*1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加配置数据
     *
     * @param key
     * @param value
     * @param isSaveDB 是否存入本地数据库
     */
    public void addConfData(String key, String value, boolean isSaveDB) {
        // The value is cleaned with StringUtil.jsonClear, then stored in the in-memory
        // AppConfig.map. With isSaveDB it is also written through HashHelp to the local database.
        // logout clears both stores.
        value = StringUtil.jsonClear(value);
        AppConfig.map.put(key, value);
        HashHelp hashHelp = new HashHelp(mBaseContext);
        if (isSaveDB) {
            hashHelp.set(key, value);//保存到本地数据库中
        }
    }

    /**
     * 增加配置数据
     *
     * @param key
     * @param value
     */
    public void addConfData(String key, Object value) {
        // Memory-only variant: the object is stored as given, with no cleaning and no database
        // write.
        AppConfig.map.put(key, value);
    }

    /**
     * 显示消息框
     *
     * @param msg
     */
    public void showToast(String msg) {
        // Goes through DialogJst's error display at toast level, unlike showToastNoSound, which
        // shows a plain toast.
        DialogJst.showError(this, msg,ErrorInfoUtil.LEVEL_TOAST);
    }

    /**
     * 显示消息框无声音
     *
     * @param msg
     */
    public void showToastNoSound(String msg) {
        ToastUtil.getInstance().showToast(msg);
    }


    /**
     * 设置服务地址
     */
    public void setSerUrl() {
        // The test flag wins and selects the test root. Otherwise both URL_ROOT and
        // URL_ROOT_PUBLIC end up as the saved "URL_ROOT" setting, or as URL_HOME when that setting
        // is empty, because the second step overwrites what the first set.
        MapiConfig.isTest(mSp.getIsTest());// 设置是否内测
        if (mSp.getIsTest()) {
            MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_TEST;
        } else {
            String lastGiUrl=mSp.getJustSetting("LAST_UPDATE_GI_URL");
            if (StringUtil.isEmpty(lastGiUrl)) {
                MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC;
            } else {
                MapiConfig.URL_ROOT = lastGiUrl;
                MapiConfig.URL_ROOT_PUBLIC = lastGiUrl;
            }

            String url_root = mSp.getJustSetting("URL_ROOT");
            if (StringUtil.isEmpty(url_root)) {
                url_root = MapiConfig.URL_HOME;
            }
            MapiConfig.URL_ROOT = url_root;
            MapiConfig.URL_ROOT_PUBLIC = url_root;

        }
    }

    /**
     * 初始化cookie
     */
    public void initCookie() {
        // Reloads the stored CookieDomain rows and drops session cookies. It then sets each stored
        // value against the current MapiConfig.URL_ROOT, so setSerUrl should have run first for
        // the cookies to reach the intended host.
        try {
            List<CookieDomain> cookieDomains = DbHelper.getDb().findAll(CookieDomain.class);
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().removeSessionCookie();

            if (cookieDomains != null && cookieDomains.size() > 0) {
                for (CookieDomain item : cookieDomains) {
                    //sync cookie
                    CookieManager.getInstance().setCookie(MapiConfig.URL_ROOT, item.getValue());
                }

            }
            // Before API 21 cookies are persisted with CookieSyncManager.sync; from API 21
            // CookieManager.flush does the same job.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        } catch (DbException e) {
            e.printStackTrace();
            // A database failure gives only the error sound, with no message.
            playAir();
        }
    }

    /**
     * 格式化包裹号
     *
     * @param name
     * @return
     */
    public String formatPackId(String name) {
        // Pads or trims the name according to the configured maximum package-id length held in
        // _MaxPackIdLength.
        return Utility.formatPackId(name, _MaxPackIdLength);
    }

    /**
     * 判断键盘值
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean isKeyEnter(int keyCode, KeyEvent event) {
        // Counts search, enter, D-pad centre and the unknown key code as a confirm.
        // IME_ACTION_DONE is compared against the same int, so a caller can pass an editor action
        // id here.
        boolean bool = keyCode == KeyEvent.KEYCODE_SEARCH ||
                keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == EditorInfo.IME_ACTION_DONE ||
                keyCode == KeyEvent.KEYCODE_UNKNOWN;
        // A null event, as an editor action listener can supply, is accepted. Otherwise only
        // key-up counts, so one press is not handled twice.
        return bool && (event == null || event.getAction() == KeyEvent.ACTION_UP);
    }

    /**
     * JST-95W 功能键跳转
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        try {
            if (isJST95W) {
                if (keyCode == KeyEvent.KEYCODE_F4) {//拣货
                    if (mWMSMenus.containsKey("jianhuo")) {
                        bundle.putString("type", "pick");
                        bundle.putString("title", "拣货");
                        intent.setClass(this, Class.forName("com.tortarel.JustErp.app.wms.erp.ErpWaveListActivity"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_F5) {//播种
                    if (mWMSMenus.containsKey("bozhong")) {
                        // With serial numbers active the seed screen opens directly, and the
                        // bundle carries no type or title.
                        if (!_SkuSnActivated) {
                            bundle.putString("type", "seed");
                            bundle.putString("title", "播种");
                            intent.setClass(this, Class.forName("com.tortarel.JustErp.app.wms.erp.ErpWaveListActivity"));
                        } else {
                            intent.setClass(this, Class.forName("com.tortarel.JustErp.app.wms.erp.ErpSeedActivity"));
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_F6) {//验货
                    if (mWMSMenus.containsKey("yanhuo")) {
                        // The inspection screen gets this menu's JSON and text together with the
                        // whole newMenuArr.
                        bundle.putString("menuJson", mWMSMenus.get("yanhuo").getJsonObj().toString());// 定义文件有json,直接传json到一个产看列表
                        bundle.putString("title", mWMSMenus.get("yanhuo").getText());
                        bundle.putString("newMenuArrStr", newMenuArr.toJSONString());
                        intent.setClass(this, Class.forName("com.tortarel.JustErp.app.wms.JstWdaListViewComActivity"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_F7) {//查询
                    if (mWMSMenus.containsKey("chaxun")) {
                        // Each flag tells the search screen whether a related menu exists; a menu
                        // missing from mWMSMenus passes false.
                        if (mWMSMenus.containsKey("xiajia"))
                            bundle.putBoolean("xiajia", true);
                        else
                            bundle.putBoolean("xiajia", false);

                        if (mWMSMenus.containsKey("yihuo"))
                            bundle.putBoolean("yihuo", true);
                        else
                            bundle.putBoolean("yihuo", false);

                        if (mWMSMenus.containsKey("pandian"))
                            bundle.putBoolean("pandian", true);
                        else
                            bundle.putBoolean("pandian", false);

                        intent.setClass(this, Class.forName("com.tortarel.JustErp.app.wms.erp.ErpSearchActivity"));
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }

                }
            }
        } catch (ClassNotFoundException e) {
            // 显示不能找到类
            e.printStackTrace();
            Toast.makeText(this, "找不到", Toast.LENGTH_SHORT).show();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 退出系统
     */
    public void logout() {

        // Clears the in-memory config and the HashHelp entries, resets AppConfig.DB2Map and clears
        // the stored login and user. It then deletes every CookieDomain row and removes session
        // cookies. A database error is only logged, so the earlier steps still take effect.
        Set<String> appconfMap = AppConfig.map.keySet();
        HashHelp hashHelp = new HashHelp(mBaseContext);
        // 移除不用的变量
        if (appconfMap != null) {
            AppConfig.map.clear();
            hashHelp.removeAll();
        }
        AppConfig.DB2Map = false;
        mSp.loginOut();
        mSp.cleanUser();

        try {
            //delete all cookie
            DbHelper.getDb().delete(CookieDomain.class);
            AppConfig.map.clear();
            DbHelper.getDb().findAll(CookieDomain.class);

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
     * 播放无法操作声音
     */
    public void playAir() {
        mSoundUtil.playAir();
    }

    /**
     * 播放结束声音
     */
    public void playEnd() {
        mSoundUtil.playEnd();
    }

    /**
     * 播放提示扫单序列号声音
     */
    public void playTip() {
        mSoundUtil.playTip();
    }

    /**
     * 播放单品播放声音
     */
    public void playAdd() {
        mSoundUtil.playAdd();
    }

    /**
     * 播放多品播放声音
     */
    public void playMul() {
        mSoundUtil.playMul();
    }

    /**
     * 播放批次结束声音
     */
    public void playPiciEnd() {
        mSoundUtil.playPiciEnd();
    }

    /**
     * The end sound always plays. A non-empty message is shown in green on the view when one is
     * given, and as a toast in every case.
     */
    public void playEnd(TextView v, String msg) {
        mSoundUtil.playEnd();
        if (!StringUtil.isEmpty(msg)) {
            if (v != null) {
                v.setTextColor(Color.parseColor("#3CB371"));// 绿色
                v.setText(msg);
            }
            ToastUtil.getInstance().showToast(msg);
        }
    }

    /**
     * 隐藏小键盘
     *
     * @param mEditText
     */
    public void hideInputSoft(EditText mEditText) {
        // Skipped on the device family that SystemUtil's check excludes; elsewhere the keyboard is
        // hidden using the given field's window token.
        if(SystemUtil.isNotMeizu()) {// 魅族机型不执行隐藏
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * An empty URL shows the logo, and a tap opens ShowImageActivity with no image URL. Otherwise
     * loading happens only when the IMAGE_LOAD_ISUSE_FLAG setting is not "true" and the URL starts
     * with "http"; in any other case the view keeps its current image and listener.
     */
    public void gotoShowImgActUrl(String imgUrl, final ImageView skuImg) {
        if (StringUtil.isEmpty(imgUrl)) {
            skuImg.setImageResource(R.drawable.erp_msg_logo);
            skuImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(BaseActivity.this, ShowImageActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            });
        } else {
            String image_load_flag = mSp.getJustSetting("IMAGE_LOAD_ISUSE_FLAG");
            if (!image_load_flag.equals("true")) {
                if (imgUrl.startsWith("http")) {
                    skuImg.setVisibility(View.VISIBLE);
                    // Asks for a larger thumbnail and strips a trailing 120x120 suffix, e.g.
                    // "p_30x30.jpg" becomes "p_64x64.jpg", and "p.jpg_120x120.jpg" becomes
                    // "p.jpg".
                    String newurl = imgUrl.replace("30x30", "64x64").replace("30X30", "64x64");
                    if (newurl.endsWith("_120x120.jpg") || newurl.endsWith("_120X120.jpg"))
                        newurl = newurl.replace("_120x120.jpg", "").replace("_120X120.jpg", "");


                    ImageLoaderManager.loadImage(mBaseContext,newurl,skuImg);

                    // The rewritten URL is copied into a final local so the click listener below
                    // can capture it.
                    final String newUrl = newurl;
                    skuImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (StringUtil.isEmpty(newUrl)) {
                                showToast("打开商品图片链接失效！");
                            } else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("imgurl", newUrl);
                                intent.setClass(BaseActivity.this, ShowImageActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // 放大
                                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                            }
                        }
                    });
                }
            }

        }

    }


    /**
     * Same flow as gotoShowImgActUrl, including the empty-URL and flag checks and the URL rewrite,
     * but the image is loaded with rounded corners of the given radius.
     */
    public void gotoShowRoundImgActUrl(String imgUrl, final ImageView skuImg, int radius) {
        if (StringUtil.isEmpty(imgUrl)) {
            skuImg.setImageResource(R.drawable.erp_msg_logo);
            skuImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(BaseActivity.this, ShowImageActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            });
        } else {
            String image_load_flag = mSp.getJustSetting("IMAGE_LOAD_ISUSE_FLAG");
            if (!image_load_flag.equals("true")) {
                if (imgUrl.startsWith("http")) {
                    skuImg.setVisibility(View.VISIBLE);
                    String newurl = imgUrl.replace("30x30", "64x64").replace("30X30", "64x64");
                    if (newurl.endsWith("_120x120.jpg") || newurl.endsWith("_120X120.jpg"))
                        newurl = newurl.replace("_120x120.jpg", "").replace("_120X120.jpg", "");

                    final String newUrl = newurl;
                    ImageLoaderManager.loadRounderCornerImage(mBaseContext,newUrl,skuImg,radius);

                    skuImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (StringUtil.isEmpty(newUrl)) {
                                showToast("打开商品图片链接失效！");
                            } else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("imgurl", newUrl);
                                intent.setClass(BaseActivity.this, ShowImageActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // 放大
                                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                            }
                        }
                    });
                }
            }

        }

    }

    /**
     * 加载商品图片
     *
     * @param skuId
     * @param skuImg
     */
    public void gotoShowImgAct(String skuId, final ImageView skuImg) {
        // The logo shows at once and stays if the skuId is empty, the request fails, or the SKU
        // has no picture.
        skuImg.setImageResource(R.drawable.erp_msg_logo);

        if (StringUtil.isEmpty(skuId))
            return;

        // 以 URL 的形式 加载图片
        CommonRequest.getSkuImg(skuId, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {

                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                    String imgUrl = skuInfo.pic;
                    if (StringUtil.isEmpty(imgUrl))
                        return;

                    gotoShowImgActUrl(imgUrl, skuImg);
                }
            }
        });

    }

    /**
     * 验证是否sn
     *
     * @param v
     * @return
     */
    public boolean isSkuSN(String v, String signSn) {
        // Always false when serial numbers are off. Example with _NumSkuSNLength 6 and a formatted
        // code "ABC123456": length 9 exceeds 6 and the tail "123456" is numeric, so true.
        boolean flag = false;
        if (StringUtil.isEmpty(v))
            return flag;

        v = v.trim();
        if (_SkuSnActivated) {
            v = Utility.formatSkuSn(v);
            int len = _NumSkuSNLength;
            int pos = v.length() - len;
            if (v.length() > len) {
                String tail = v.substring(pos);
                if (StringUtil.isInteger(tail)) {
                    flag = true;
                    // With a signSn of "abc", the total length 3+6=9 matches and the prefix "ABC"
                    // matches ignoring case, so true. With "AB", 8 differs from 9, so false. A
                    // code of just 6 digits is false because the length must exceed 6.
                    if (!StringUtil.isEmpty(signSn)) {
                        signSn = signSn.trim();
                        if (v.length() != (len + signSn.length()))
                            flag = false;
                        else {
                            String comPStr = v.substring(0, v.length() - len);
                            if (comPStr.equalsIgnoreCase(signSn))
                                flag = true;
                            else {
                                flag = false;
                            }
                        }
                    }
                }
            }
        }

        return flag;
    }

    /**
     * 初始化 描述视图控件
     *
     * @param src
     * @param maxLines  最大行数
     * @param textcolor 字体颜色
     * @return
     */
    public DocumentView initDocmentview(CharSequence src, int maxLines, int textcolor) {
        // Builds a DocumentView limited to maxLines, with 15sp text in the given colour, left
        // aligned, that fades in over 300 ms in 30 ms steps.
        DocumentView txtProductName = new DocumentView(this, maxLines);

        // Set layout parameters
        txtProductName.getDocumentLayoutParams().setTextColor(textcolor);
        txtProductName.getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txtProductName.getDocumentLayoutParams().setTextAlignment(TextAlignment.LEFT);
        txtProductName.getDocumentLayoutParams().setLineHeightMultiplier(1.0f);
        txtProductName.getDocumentLayoutParams().setReverse(false);
        txtProductName.getDocumentLayoutParams().setDebugging(false);

        // Set text
        txtProductName.setText(src);

        // Set animation parameters
        ((DocumentView) txtProductName).setFadeInDuration(300);
        ((DocumentView) txtProductName).setFadeInAnimationStepDelay(30);
        // Create tween for easing
        DocumentView.ITween tween0 = new DocumentView.ITween() {
            @Override
            public float get(float t, float b, float c, float d) {
                // Cubic ease-in, b + c·(t/d)³: halfway, at t = d/2, it yields b + c/8, so the fade
                // starts slowly and speeds up.
                return c * (t /= d) * t * t + b;
            }
        };
        ((DocumentView) txtProductName).setFadeInTween(tween0);

        return txtProductName;
    }

    /**
     * 扫描sku id计算
     *
     * @param skuid
     * @return
     */
    public String calcScanSkuId(String skuid) {
        // Empty input gives "". With serial numbers off the input is returned unformatted.
        if (StringUtil.isEmpty(skuid))
            return "";

        // Drops the serial suffix without checking that it is numeric: with length 6, "ABC123456"
        // becomes "ABC"; a code of 6 characters or fewer is returned whole after formatting.
        if (_SkuSnActivated) {
            skuid = Utility.formatSkuSn(skuid);
            int len = _NumSkuSNLength;
            int pos = skuid.length() - len;
            if (pos > 0) {
                skuid = skuid.substring(0, pos);
            }
        }

        return skuid;
    }

    //蓝牙打印-----------------------------------------------------------------------
    public IMyBinder myBinder;
    /**
     * Whether a printer port is open; set by the connect callbacks and cleared when a disconnect
     * succeeds.
     */
    boolean ISCONNECT;
    /**
     * Progress dialog created lazily by showProDialog and reused on later connects.
     */
    ProgressDialog pd2;

    /**
     * Supplies myBinder once the printer service is bound; the disconnect callback only logs.
     */
    public ServiceConnection mSerconnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (IMyBinder) service;
            Log.e("myBinder", "connect");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("myBinder", "disconnect");
        }
    };
    private boolean hasBindService = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerTool.getActivityManager().removeActivity(this);
        hideIme();
        if (hasBindService)
            unbindService(mSerconnection);
    }

    /**
     * Raw screen position of the last ACTION_DOWN, used to measure drags.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * When false, touches pass straight through and onStart collects nothing; a subclass must set
     * it before onStart.
     */
    public boolean doControl = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!doControl){
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        int curX = (int) ev.getRawX();
        int curY = (int) ev.getRawY();
        // A move of more than 10 px along either axis hides the keyboard: down at (100,200) and a
        // move to (105,215) gives dy 15, so it hides.
        if (action == MotionEvent.ACTION_DOWN) {
            this.downX = (int) ev.getRawX();
            this.downY = (int) ev.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE
                && ((Math.abs(curX - this.downX) > 10) || (Math.abs(curY
                - this.downY) > 10))) {
            if (doControl) {
                this.hideIme();
            }
        } else if ((action == MotionEvent.ACTION_UP)
                && !ViewUtil.isConatinTouchPointInView(this.editTextArray,
                curX, curY)) {
            if (doControl) {
                this.hideIme();

            }

        }
        return super.dispatchTouchEvent(ev);
    }

    //----------------------------------------------隐藏软键盘用到的参数---------------------------------//

    final ArrayList<EditText> editTextArray = new ArrayList<EditText>();
    /**
     * Static and shared by all activities; fetched by the first activity that starts with
     * doControl set.
     */
    public static InputMethodManager inputMethodManager;
    public View decorView;

    @Override
    protected void onStart() {
        super.onStart();
        if (doControl) {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // decorView is null only on the first start, so the fields are collected once per
            // instance. The content view must already be set by then.
            if (decorView == null) {
                decorView = getWindow().peekDecorView();
                ArrayList<View> touchables = decorView.getTouchables();
                for (int i = 0; i < touchables.size(); i++) {
                    View view = touchables.get(i);
                    if (view instanceof EditText) {
                        editTextArray.add((EditText) view);

                    }
                }
            }
        }

    }


    //隐藏软键盘-------------------------------------------------

    public void hideIme() {
        // Hides only when the window is attached, shown by a non-null token, and an input method
        // is active.
        if (decorView != null && decorView.getWindowToken() != null
                && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    decorView.getWindowToken(), 0);
        }
    }

    /**
     * 显示或隐藏ime
     */
    public void showOrHideIme() {
        // Does nothing until onStart has fetched the shared manager.
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public void showIme(View view) {
        if (inputMethodManager != null) {
            // Focus is requested first so the keyboard attaches to this view.
            view.requestFocus();
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    public void hideIme2() {
        // Toggling would open a closed keyboard, so it runs only when isKeyboardShow reports the
        // keyboard as open.
        if (inputMethodManager != null && isKeyboardShow()) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断虚拟键盘是否显示
     *
     * @return
     */
    private boolean isKeyboardShow() {
        // Treats a gap of more than 100dp between the content bottom and the visible frame bottom
        // as an open keyboard. At density 2.0 the limit is 200 px, so a gap of 600 gives true and
        // 96 gives false.
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        int softKeyboardHeight = 100;
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = contentView.getResources().getDisplayMetrics();
        int heightDiff = contentView.getBottom() - r.bottom;
        if (heightDiff > softKeyboardHeight * dm.density)
            return true;
        else
            return false;
    }

    //----------------------------------------------

    @Override
    public void finish() {
        // Every close, including the title-bar back button, slides out to the right.
        super.finish();
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }

    /**
     * 动画方式启动Activity
     *
     * @Title: startActivityAni
     * @param @param intent
     * @return void
     * @throws
     */
    public void startActivityAni(Intent intent) {
        // Opens the next screen sliding in from the right, the mirror of the transition used by
        // finish.
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * @Title: startActivityForResultAni
     * @param @param intent
     * @param @param requestCode
     * @return void
     * @throws
     */
    public void startActivityForResultAni(Intent intent, int requestCode) {
        // Same slide-in transition as startActivityAni, for screens started for a result.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }



    /**
     * Needs a bound service and a delivered myBinder. An open port prints straight away; otherwise
     * connectBT connects first and prints on success.
     */
    protected void print(ArrayList<String> list) {
        if (hasBindService && myBinder != null) {
            if (ISCONNECT) {
                printText(list);
            } else {
                connectBT(list);
            }
        } else {
            showToast("请先绑定service");
        }
    }

    /**
     * Failure codes passed to onConnectFail: 2 when Bluetooth is off, 0 when no printer MAC is
     * saved, 1 when the connection fails. On success it prints first and then calls
     * onConnectSuccess.
     */
    private void connectBT(ArrayList<String> list) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            showToast("蓝牙没有开启，不能打印");
            onConnectFail(2);
            return;
        }
        String mac = mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");
        if (mac.equals(null) || mac.equals("")) {
            showToast("请配置打印机");
            onConnectFail(0);
            return;
        }
        showProDialog();
        myBinder.ConnectBtPort(mac, new TaskCallback() {
            @Override
            public void OnSucceed() {
                pd2.dismiss();
                ISCONNECT = true;
                Toast.makeText(getApplicationContext(), "打印机连接成功", Toast.LENGTH_SHORT).show();
                printText(list);
                onConnectSuccess();
            }

            @Override
            public void OnFailed() {
                ISCONNECT = false;
                showToast("打印机连接失败");
                pd2.dismiss();
                onConnectFail(1);
            }
        });
    }

    /**
     * Hooks that are empty here and are meant for subclasses to override; see connectBT for the
     * failure codes.
     */
    protected void onConnectFail(int i) {

    }

    protected void onConnectSuccess() {

    }

    protected void onPrintSuccess() {

    }

    protected void onPrintFail() {

    }

    //打印功能------------------------------------------------------

    private void printText(final ArrayList<String> list) {

        try {
            while (!list.isEmpty()) {
                final String content = list.remove(0);
                myBinder.WriteSendData(new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                        onPrintSuccess();
                        Toast.makeText(getApplicationContext(), "打印发送成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnFailed() {
                        showToast("打印发送失败");
                        onPrintFail();
                    }
                }, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        // This local list shadows the outer parameter and holds only the bytes for
                        // one line.
                        List<byte[]> list = new ArrayList<byte[]>();
                            list.add(StringUtils.strTobytes(content));
                            list.add(DataForSendToPrinterPos76.printAndFeedLine());
                        return list;
                    }
                });
            }
        } finally {
            // After queuing, the port disconnect is requested, and a successful disconnect clears
            // ISCONNECT, so the next print reconnects.
            myBinder.DisconnectCurrentPort(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    ISCONNECT = false;
                }

                @Override
                public void OnFailed() {
                }
            });
        }
    }

    /**
     * The dialog can be cancelled by the user while connecting; the connect callbacks dismiss it
     * in either case.
     */
    private void showProDialog() {
        if (pd2 == null) {
            pd2 = new ProgressDialog(this);
            pd2.setMessage("正在连接打印机...");
            pd2.setCancelable(true);
            pd2.setCanceledOnTouchOutside(true);
            pd2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        pd2.show();
    }

    /**
     * A missing view id is ignored instead of throwing.
     */
    protected void setText(int tvDate, String s) {
        TextView tv = findViewById(tvDate);
        if (tv != null)
            tv.setText(s);
    }

}
