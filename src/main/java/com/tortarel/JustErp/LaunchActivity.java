/*
 * Runs the app's launch screen. onCreate drops duplicate launches, fixes the window, picks the
 * server root and builds the guide views, then waits for write permission before executeWorkFlow.
 * executeWorkFlow shows a three-page guide on first launch, or goes straight to goToInfo. goToInfo
 * waits for Small.setUp, then opens login or loads role and user menu rights (getRoleMenu, then
 * getUserMenu) before opening MainActivity. The update dialog, APK download and install flow
 * report progress through the handler field and resume install in onResume if the activity was
 * paused when the download finished.
 */
package com.tortarel.JustErp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.Jht.R;
import com.tortarel.JustErp.advert.AdvConfigModel;
import com.tortarel.JustErp.advert.AdvertLoader;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.DownloadUtile;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.PermissionsUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.receiver.MyGallery;
import com.tencent.mid.api.MidCallback;
import com.tencent.mid.api.MidEntity;
import com.tencent.mid.api.MidService;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wequick.small.Small;

public class LaunchActivity extends Activity {
    public JustSP mSp;
    public String mPageName = "LaunchActivity";
    private AdvertLoader advertLoader;
    private boolean isErrorToSetting;
    private Handler handle = new Handler();
    private List<View> views;
    private ImageView[] images;
    private MyGallery gallery;
    private View startBtn;
    private View[] pointViews = new View[3];
    private int[] res;
    private TextView verTxt;
    private View osViiew;
    private static final long MIN_INTRO_DISPLAY_TIME = 1 * 1000 * 1000 * 1000;
    /**
     * Counts denied write-permission requests; onRequestPermissionsResult stops re-asking once it
     * reaches 5.
     */
    int writePremissionTims = 0;
    boolean goPlayAdv = false;
    /**
     * Posted with a 100 ms delay from executeWorkFlow and the guide's start button, so the
     * start-up flow runs from the message queue rather than inside those calls.
     */
    Runnable goToInfoTask = new Runnable() {
        @Override
        public void run() {
            goToInfo();
        }
    };
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //防止第三方跳转时出现双实例
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // A launcher MAIN intent reaching a task that already has a root means the app is
            // already running, so this copy finishes and returns early.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String intentAction = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
            // The no-title feature must be requested before setContentView, or the window throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_welcome);
            mSp = new JustSP(this);
            // Sets MapiConfig's server root before any request can be sent.
            setSerUrl();
            // Must run before executeWorkFlow, which uses the gallery and osViiew it looks up.
            initComponse();
            if (Small.isFirstSetUp())
                Small.preSetUp(getApplication());
            try {
                StatService.startStatService(getApplicationContext(), "YOUR_MTA_APP_KEY", "3.4.7");
                MidService.requestMid(this, new MidCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) return;
                        MidEntity entity = MidEntity.parse(object.toString());
                        Log.d(getLocalClassName(), "success to get mid:" + entity.getMid());
                    }

                    @Override
                    public void onFail(int i, String s) {

                    }
                });


                Log.d("MTA", "MTA初始化成功");
            } catch (MtaSDkException e) {
                Log.d("MTA", "MTA初始化失败" + e);
            }
            // Without write permission the flow only starts later from onRequestPermissionsResult,
            // once the user grants it.
            if (PermissionsUtil.checkWritePermission(this)) {
                executeWorkFlow();
            } else {
                PermissionsUtil.requestWritePremission(this);
            }
        }
    }

    /**
     * Picks between the first-run guide and the normal start. The "isLoadedStartAnimation" flag is
     * written as soon as the guide is shown, so later launches skip it even if the user leaves the
     * guide early. After the guide, goToInfo only runs when the start button is tapped.
     */
    private void executeWorkFlow() {
        //首次启动时展示引导页
        String isLoadedStartAnimation = mSp.getJustSetting("isLoadedStartAnimation");
        if (StringUtil.isEmpty(isLoadedStartAnimation)) {
            gallery.setVisibility(View.VISIBLE);
            setAdapter();
            mSp.addJustSetting("isLoadedStartAnimation", "true");
            findViewById(R.id.imgWel).setVisibility(View.GONE);
            findViewById(R.id.layout_points).setVisibility(View.VISIBLE);
            osViiew.setVisibility(View.VISIBLE);
        } else {
            handle.postDelayed(goToInfoTask, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 111 is handled. With a count starting at 0, denials 1 to 4 re-ask with
        // a warning toast. The fifth denial shows a final toast and stops asking, leaving the user
        // on this screen.
        switch (requestCode) {
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    executeWorkFlow();
                } else {
                    writePremissionTims++;
                    if (writePremissionTims < 5) {
                        PermissionsUtil.requestWritePremission(this);
                        Toast.makeText(this, "为保证程序正常使用，请允许！", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "您多次拒绝申请，应用将无法正常使用，请退出重新进入！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Plays the advert when the model's needPlay is set; otherwise goes straight to the normal
     * start flow.
     */
    private void initAdvLoader(AdvConfigModel advConfigModel) {
        if (advConfigModel.needPlay) {
            goToAdv(advConfigModel);
        } else {
            goToInfo();
        }
    }

    /**
     * The model goes to the Small "main/adv" route as URL-encoded JSON in the AdvConfigModel query
     * parameter, and this screen finishes once the route is opened.
     */
    private void goToAdv(final AdvConfigModel advConfigModel) {
        Small.setUp(this, new Small.OnCompleteListener() {
            @Override
            public void onComplete() {
                String toStr = JSONObject.toJSONString(advConfigModel);
                toStr = URLEncoder.encode(toStr);
                Small.openUri("main/adv?AdvConfigModel=" + toStr, LaunchActivity.this);
                finish();
            }
        });

    }

    private void initComponse() {
        errorView = findViewById(R.id.error_area_layout);
        gallery = (MyGallery) findViewById(R.id.view_pager);
        verTxt = (TextView) findViewById(R.id.os_version_txt);
        osViiew = findViewById(R.id.os_version_view);
        views = new ArrayList<>();
        res = new int[]{R.drawable.logo_start1, R.drawable.logo_start2, R.drawable.logo_start3};

        // images is only sized here. The pages that are shown are the ImageViews in views, one per
        // drawable in res, in the same order.
        images = new ImageView[res.length];
        for (int i = 0; i < res.length; i++) {
            ImageView nim = new ImageView(this);
            nim.setImageDrawable(getResources().getDrawable(res[i]));
            nim.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            nim.setScaleType(ImageView.ScaleType.FIT_XY);
            views.add(nim);
        }
        // The start button shows the loading dialog, which onDestroy dismisses after goToInfo
        // moves on and finishes this screen.
        startBtn = findViewById(R.id.start_to_home);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle.postDelayed(goToInfoTask, 100);
                findViewById(R.id.start_back_view).setVisibility(View.VISIBLE);
                startLoading();
            }
        });
        // 初始化游标
        pointViews[0] = findViewById(R.id.point0);
        pointViews[1] = findViewById(R.id.point1);
        pointViews[2] = findViewById(R.id.point2);
    }

    /**
     * Small.setUp must finish before any plugin screen is opened. A logged-in user then gets the
     * two menu requests; anyone else goes to AppLoginActivity, and this screen closes.
     */
    private void goToInfo() {
        Small.setUp(this, new Small.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (mSp.isLogin()) {
                    getRoleMenu();
                } else {
                    startActivity(new Intent(LaunchActivity.this, AppLoginActivity.class));
                    finish();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        stopLoading();
        super.onDestroy();
    }

    public void setSerUrl() {
        MapiConfig.isTest(mSp.getIsTest());
        if (mSp.getIsTest()) {
            String hostTestIP = mSp.getJustSetting("test_ip");
            // 加http://
            if (hostTestIP.equals("") || hostTestIP.contains("http")) {
                MapiConfig.URL_ROOT_TEST = hostTestIP;
            } else {
                MapiConfig.URL_ROOT_TEST = StringUtil.urlPlusHttp(hostTestIP);
            }
            MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_TEST;
        } else {
            MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC;
        }
    }

    /**
     * Position 2 is the last of the three pages, so the start button only shows there, and the
     * dots follow the selected page.
     */
    private void setAdapter() {
        gallery.setAdapter(new ImageAdapter());
        // 监听图片滚动，主要为了去更新游标的位置
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 2) {
                    startBtn.setVisibility(View.VISIBLE);
                } else {
                    startBtn.setVisibility(View.INVISIBLE);
                }
                setPoint(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //处理下面导航小圆点
    private void setPoint(int index) {
        // The guard keeps the index inside the three-slot pointViews array: every dot is reset to
        // gray, then the selected one turns blue.
        if (index <= 2) {
            for (int i = 0; i < 3; i++) {
                pointViews[i].setBackgroundResource(R.drawable.oval_gray);
            }
            pointViews[index].setBackgroundResource(R.drawable.oval_blue);
        }
    }

    /**
     * 滑动适配器
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return views.get(position);
        }

    }

    /**
     * 提示更新对话框  弹出框
     */
    protected void showUpdataDialog(String url, final String version, String description, final boolean isMustUpdate) {
        // url is relative and is joined to the current server root. Without a negative button, a
        // forced update leaves "upgrade" as the only way out, since the dialog cannot be
        // cancelled.
        newFileUrl = MapiConfig.URL_ROOT + url;
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setCancelable(false);
        builer.setTitle("有新的版本");
        builer.setMessage("当前版本：" + versionName + "\n最新版本：" + version + "\n" + description);
        builer.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk(version);
            }
        });
        //当点取消按钮时进行登录
        if (!isMustUpdate) {
            builer.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    goToInfo();
                }
            });
        }
        AlertDialog dialog = builer.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    //***************************下载更新*********************************************
    ProgressDialog pd; //进度条对话框
    String newFileUrl = "";
    private String versionName = "";
    private int versionCode = 0;

    // 下载更新文件
    protected void downLoadApk(final String version) {
        // Shows horizontal progress in KB and consumes the search key, so only download events can
        // close the dialog.
        pd = new ProgressDialog(this); //进度条对话框
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//给对话框定义样式为水平式样
        pd.setMessage("正在下载更新"); //对话框显示内容
        pd.setProgressNumberFormat("%1d/%2d(KB)");
        pd.show(); //将对话框显示出来
        pd.setCancelable(false);
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        new Thread() {
            @Override
            public void run() {
                // The "update" key travels with every download message and is checked in the
                // DOWN_FINSH branch of the handler.
                String key = "update";
                try {
                    DownloadUtile down = new DownloadUtile(handler, key);
                    down.version = version;
                    down.add(newFileUrl);
                    down.start();
                } catch (Exception e) {
                    // Any exception from setting up or starting the download is reported as
                    // DOWN_ERROR through the same handler as a normal failure.
                    sendMsg(DownloadUtile.DOWN_ERROR, String.valueOf(e.getMessage()), "Key", key);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Packs a message whose data holds the text under "content" plus one extra key and value pair.
     * The extra pair is how the error path passes the "Key" value the handler reads.
     */
    private void sendMsg(int flag, String val, String keyName, String val2) {
        Message msg = new Message();
        msg.what = flag;
        Bundle b = new Bundle();
        b.putString("content", val);
        b.putString(keyName, val2);
        msg.setData(b);
        handler.sendMessage(msg); // 向Handler发送消息,更新UI
    }

    /**
     * Runs on the main thread, so the download thread can update pd here. A download error
     * dismisses the progress dialog, shows a toast and carries on to goToInfo.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            switch (msg.what) {
                case DownloadUtile.DOWN_ERROR: {//下载错误
                    pd.dismiss();
                    Toast.makeText(LaunchActivity.this, "下载失败，请稍后尝试更新", Toast.LENGTH_LONG).show();
                    goToInfo();
                }
                break;
                case DownloadUtile.DOWN_FINSH: { //下载完成
                    String key = b.getString("Key");
                    String filePath = b.getString("filePath");
                    // If the activity is paused when the download ends, only the static path is
                    // kept, and onResume starts the install instead. requestCode 99 is mapped to
                    // the path so onActivityResult can tell the install result apart.
                    if (key.equals("update")) {
                        rootFilePath = filePath;
                        if (!isPause) {
                            m_mapInstallApkData.put(requestCode, rootFilePath);
                            File file = new File(filePath);
                            DownloadUtile.installApk(file, LaunchActivity.this);
                        }
                    }
                    break;
                }
                case DownloadUtile.DOWN_FINSH_ALL: { //下载完成
                    pd.dismiss(); //结束掉进度条对话框
                }
                break;
                // DOWN_SIZE_COUNT gives the total size and DOWN_SIZE_COUNT_IND the amount so far,
                // both as text under "count", parsed into the dialog's max and progress.
                case DownloadUtile.DOWN_SIZE_COUNT: {//获得文件大小
                    String c = b.getString("count");
                    int sizeTotal = Integer.valueOf(c);
                    pd.setMax(sizeTotal);
                }
                break;
                case DownloadUtile.DOWN_SIZE_COUNT_IND: {
                    String c = b.getString("count");
                    int sizeDown = Integer.valueOf(c);
                    pd.setProgress(sizeDown);
                    break;
                }
                case DownloadUtile.DOWN_COUNT: {
                    String c = b.getString("count");
                    pd.setMessage("正在下载。。。");
                    break;
                }

            }
        }
    };
    private static String rootFilePath;

    private int requestCode = 99;
    private boolean isPause = false;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Picks up an install whose download finished while the activity was paused.
            if (!StringUtil.isEmpty(rootFilePath) && isPause) {
                m_mapInstallApkData.put(requestCode, rootFilePath);
                File file = new File(rootFilePath);
                DownloadUtile.installApk(file, this);
            }
            //清除anr自动退出数据
            String cstr = mSp.getJustSetting("System_anr_count");
            int anrCount = 0;
            if (!StringUtil.isEmpty(cstr)) {
                anrCount = StringUtil.toInt(cstr);
            }
            // The ANR counter is cleared only once it reaches 3 and more than 4 seconds have
            // passed since its stored time; a missing or bad time string ends up in the catch
            // below.
            if (anrCount >= 3) {
                String st = mSp.getJustSetting("System_anr_count_time");
                long curt = System.currentTimeMillis();
                long last = Long.parseLong(st);
                if (curt - last > 4 * 1000) {
                    mSp.removeJustSetting("System_anr_count");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared last, so the install check above still sees whether the activity was paused.
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    private Map<Integer, String> m_mapInstallApkData = new HashMap<Integer, String>();// 记录请求码和安装包路径

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String strPackageName = null;
        if (m_mapInstallApkData != null) {
            // Removing the entry means each install result is handled once. If the user cancels an
            // install this screen started, the app closes instead of going on with the old
            // version.
            strPackageName = m_mapInstallApkData.remove(requestCode);

        }
        if (resultCode == RESULT_CANCELED && !StringUtil.isEmpty(strPackageName)) {
            //用户不安装更新新版的时候退出软件
            finish();
        }
    }

    private Dialog prosDialog;

    /**
     * Builds a dialog from the loading_dialog layout with the loading_animation_water drawable as
     * the spinner. It starts not cancellable, but startLoading makes it cancellable by the back
     * key.
     */
    public Dialog createLoadingDialog(Context context) {
        // 首先得到整个View
        View v = LayoutInflater.from(context).inflate(
                R.layout.loading_dialog, null);
        // 获取整个布局
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);

        Drawable drawable = context.getResources().getDrawable(R.drawable.loading_animation_water);
        progressBar.setIndeterminateDrawable(drawable);
        return loadingDialog;
    }

    public void startLoading() {
        try {
            // Dismisses any earlier dialog before replacing it, so the one the field points at is
            // the only one shown.
            if (prosDialog != null) {
                //关闭对话框
                prosDialog.dismiss();
            }
            prosDialog = createLoadingDialog(this);
            prosDialog.setCanceledOnTouchOutside(false);
            prosDialog.setCancelable(true);
            prosDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopLoading() {
        try {
            if (prosDialog != null && prosDialog.isShowing()) {
                //关闭对话框
                prosDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //【获取app角色下所有权限】
    private void getRoleMenu() {
        // The role request sends a single parameter, 0. On success the menu list is kept in
        // mSp.MenuModels for getUserMenu to refine; on failure MainActivity opens without it.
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
                Intent intent = new Intent();
                intent.setClass(LaunchActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    //【获取用户所有权限】
    private void getUserMenu() {
        List<Object> list = new ArrayList<>();
        list.add(mSp.getUserID());
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadUserMenu", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object, String msg) {
                List<String> open = new ArrayList<>();
                List<String> close = new ArrayList<>();
                // Menu ids listed under "open" grant the menu and those under "close" revoke it.
                // An id in both lists counts as open, and ids in neither keep the role's value.
                if (object.containsKey("open") && object.get("open") != null) {
                    open = object.getJSONArray("open").toJavaList(String.class);
                }
                if (object.containsKey("close") && object.get("close") != null) {
                    close = object.getJSONArray("close").toJavaList(String.class);
                }
                for (MenuModel menuModel : mSp.MenuModels) {
                    if (open.contains(menuModel.menu_id + "")) {
                        menuModel.has = true;
                    } else if (close.contains(menuModel.menu_id + "")) {
                        menuModel.has = false;
                    }
                }
                // 存储菜单权限
                mSp.addJustSetting(JustSP.MENUMODELS, JSONObject.toJSONString(mSp.MenuModels));
                Intent intent = new Intent();
                intent.setClass(LaunchActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }


            @Override
            public void onFailure(int code, String msg) {
                Intent intent = new Intent();
                intent.setClass(LaunchActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
