/*
 * Hosts a Tencent X5 WebView whose page talks to the native side through a WebInterface registered
 * as the JS object android, and answers the page by loading javascript: URLs, mostly calls to
 * app.callback. Calls from the page arrive as WebConfig-coded Messages on handler, and this class
 * also queues work there through SendMsg, so nearly every page-driven action runs on the main
 * thread. Leaving a page goes through unloadCheck, which asks the page's app.callback('unload')
 * first; the flags canJump and doBack and the static AppConfig.FINISH_NOW decide whether back()
 * goes back in history, closes the window or continues closing a chain of windows. The class also
 * switches between a custom numeric keypad (JstKeyboardWebView) and the system IME. It further
 * serves file chooser requests, saves and uploads images, and exports the page to a shared PDF
 * through the print framework.
 */
package com.tortarel.JustErp.app.webinfo.x5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dx.stock.ProxyBuilder;
import com.tortarel.JustErp.app.webinfo.R;
import com.tortarel.JustErp.app.webinfo.WebBaseActivity;
import com.tortarel.JustErp.app.webinfo.WebInterface;
import com.tortarel.JustErp.app.webinfo.WebMenuView;
import com.tortarel.JustErp.lib.logic.activity.TakePhotoActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WebConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.PermissionsUtil;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.Dialog;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardWebView;
import com.tortarel.JustErp.lib.utils.com.OnKeyboardDownListenter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.stat.StatService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import net.wequick.small.Small;

/**内核X5
 * 基础WEB页面
 */
public class MainActivity extends WebBaseActivity {

	ProgressBar mProgressBar;
	private WebView mWebView;
	private LinearLayout backBtn;
	private EditText editText;
	private TextView titleTxt;
	private TextView txtLeft;
	private TextView txtRight;
	private ImageView webMenu;
	private ImageView icoLeft;
	private RelativeLayout webHead;
	private RelativeLayout layoutMain;
	private JstKeyboardWebView mKeyboardView;
	private WebMenuView webMenuView;
	private Dialog dialogAlert = null;
	private Dialog dialogCfm = null;

	public boolean canJump = false;// 是否允许跳转，用于限制非用户触发的web跳转
	private boolean keyboardShow = true;// true:是系统的或隐藏,false:混沌的不可知
	private String selectMenuStr = "";// alert_confirm_selectMenu 选择菜单
	private String LocationJsfun = "";// JS接收地理位置回调方法
	private String menuStr = "";// web展示菜单
	public boolean WebError = false;// web加载错误后执行关闭
	private String jsonWeb2 = "";// web调用web携带的JSON数据
	private boolean byOpen = false;// app.open的时候
	private Boolean doBack = false;// 执行了back时候

	private String menuStyle = "";// 记录值style值
	private boolean isNumberKeyboard = false;
	/**
	 * Keypad type passed to mKeyboardView.showKeyboard on long press; it starts at 3 and
	 * WEB_KEYPAD_SHOW assigns 3 again, the only value this class gives it.
	 */
	private int numberTpy = 3;
	private boolean titleOpenKeyboard = false;// 标题唤起键盘始终隐藏
	private boolean nativeCall = false;//原生方调用拍照
	private String picUrl;
	private int FILE_CHOOSER_RESULT_CODE = 100;
	/**
	 * PHOTO_REQUEST, VIDEO_REQUEST and FILE_REQUEST are the request codes take() launches with and
	 * onActivityResult branches on; 101 is also the permission request code printPDF uses, but
	 * that result arrives through onRequestPermissionsResult instead.
	 */
	private int PHOTO_REQUEST = 101;
	private int VIDEO_REQUEST = 102;
	private int FILE_REQUEST = 103;

	public PictureSelectorHelper picPickHeleper;

	/**
	 * File URI of the photo that TakePhotoActivity reported; onActivityResultAboveL falls back to
	 * it when a successful result Intent carries neither clip items nor a data string.
	 */
	private Uri imageUri;

	/**
	 * Pending answers for the page's file input: the single-Uri form comes from openFileChooser
	 * and the array form from onShowFileChooser. Each is answered once, with a value or null, and
	 * then set to null so the next chooser request starts fresh.
	 */
	ValueCallback<Uri> uploadMessage;
	ValueCallback<Uri[]> uploadMessageAboveL;

	String mAcceptType = "image/*";
	/**
	 * PDF export state shared across callbacks: webViewToPdf opens the descriptor and fills ranges
	 * and printAdapter, and onLayoutSuccess later reads all three to write the document.
	 */
	private ParcelFileDescriptor descriptor;
	private PageRange[] ranges;
	private PrintDocumentAdapter printAdapter;
	/**
	 * Target path for the exported PDF, fixed in onCreate from the begin_date and end_date extras.
	 */
	String pdfFilePath;

	/**
	 * Time the window opened; onDestroy pairs it with the closing time in a statistics event keyed
	 * by the page title.
	 */
	private String startTime;

	/**
	 * 处理WebInterface及页面发来的消息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Branches on msg.what, a WebConfig code posted by the WebInterface that was given
			// this handler or by SendMsg; string payloads travel in the Bundle under content,
			// content2 and content3. The Handler is created with the activity on the main thread,
			// so each branch may touch views directly.
			switch (msg.what) {
				case WebConfig.UI_SETTITLE: {// 设置标题
					// Marking the title as set stops onPageFinished from overwriting it with the
					// document title.
					titleIsSet = true;
					String _title = bundle.getString("content");
					titleTxt.setText(_title);
					break;
				}
				case WebConfig.WEB_RELOADHOME:// 重新加载
					// The WebView and its JS timers are resumed before reloading, so a page paused
					// earlier runs its scripts again after the reload.
					mWebView.onResume();
					mWebView.resumeTimers();
					mWebView.reload();
					break;
				case WebConfig.WEB_ERROR: {// 加载出错
					String _content = bundle.getString("content");
					DebugLog.e("WEB_ERROR:" + _content);
					if (mWebView != null) {
						// The error text is shown as an inline data page; onPageFinished skips
						// data:text/html URLs when setting the title, so the previous title
						// remains.
						mWebView.loadData(String.format("<br /><br /><center style='font-size:18px;'>服务器连接失败</center><br /><br /><center style='font-size:12px;color:#aaa'>%s</center>",
								_content), "text/html; charset=UTF-8", null);
						DialogJst.showError(MainActivity.this, "服务器连接失败", ErrorInfoUtil.LEVEL_ERROR);
					}
					break;
				}
				case WebConfig.WEB_UNLOAD_CLEAR: {// 跳转到指定地址，地址为空时返回
					String url = bundle.getString("content");
					// canJump lets the next leave go through without asking the page again. With
					// an empty address back() runs immediately and consumes the flag; otherwise
					// the page redirects itself through window.location and
					// shouldOverrideUrlLoading consumes it.
					canJump = true;
					if (StringUtil.isEmpty(url)) {
						back();
						break;
					}
					mWebView.loadUrl("javascript:window.location.href='" + url + "';");
					break;
				}
				case WebConfig.WEB_LOAD: {// 执行加载回调
					String loadCallback = bundle.getString("content");
					// loadCallback is a format string whose %s receives jsonWeb2, the JSON handed
					// over when this window was opened with the web2 extra; it is empty for other
					// windows.
					SendMsg(WebConfig.WEB_JS, String.format(loadCallback, jsonWeb2));
					break;
				}
				case WebConfig.WEB_NEW: {// 打开新web窗口
					String newWebUrl = bundle.getString("content");
					String newWebJson = bundle.getString("content2");
					String newWebStyle = bundle.getString("content3");
					keyboardHide();
					go2Web(WebUtils.urlAutoFull(newWebUrl), newWebJson, newWebStyle);
					break;
				}
				case WebConfig.WEB_BACK:
					DebugLog.e("执行返回");
					back();
					break;
				case WebConfig.WEB_BACK_DO: {
					DebugLog.e("只有点返回的时候触发");
					String closeTxt = bundle.getString("content");
					String closeIco = bundle.getString("content2");
					backSet(closeTxt, closeIco);
					// While doBack is true the back button and the back key call
					// app.callback('back') instead of back(); WEB_BACK_DO_FINISH clears it and
					// does the real back, and backReset clears it on each page start.
					doBack = true;
					break;
				}
				case WebConfig.WEB_BACK_DO_FINISH: {
					DebugLog.e("返回回调处理完毕");
					doBack = false;
					back();
					break;
				}
				case WebConfig.LOCATION_START: {// 获取地理位置
					// LocationJsfun is a format string; sendLocation fills it with the result,
					// runs it and clears it.
					LocationJsfun = bundle.getString("content");
					startLocation();
					break;
				}
				case WebConfig.WEBMENU_SHOW: {// 显示菜单
					menuStr = bundle.getString("content");
					showWebMenu(menuStr);
					break;
				}
				case WebConfig.WEBMENU_CLICK: {// 菜单点击回调
					String index = bundle.getString("content");
					String txt = bundle.getString("content2");
					// The title key is left out when txt is empty; for example index "0" with txt
					// "" gives {err_code:0,err_message:"",index:"0"}, which is then passed to
					// app.callback('menu', ...).
					String returnDta = String.format("{err_code:0,err_message:\"\",index:\"%s\",title:\"%s\"}", index, txt);
					if (txt.equals("")) {
						returnDta = String.format("{err_code:0,err_message:\"\",index:\"%s\"}", index);
					}
					String evenMethodMenu = String.format("javascript:app.callback('menu', %s);", returnDta);
					mWebView.loadUrl(evenMethodMenu);
					DebugLog.e(evenMethodMenu);
					break;
				}
				case WebConfig.WEB_CLOSE:
					DebugLog.e("web窗口关闭");
					// Asks the page to hand window.returnValue, serialized as JSON, to the
					// bridge's webReturnVal; the closing itself happens when WEB_RETURN arrives.
					SendMsg(WebConfig.WEB_JS, "javascript:android.webReturnVal(JSON.stringify(window.returnValue));");
					break;
				case WebConfig.WEB_RETURN: {
					DebugLog.e("web窗口返回值");
					Intent intents = new Intent();
					String content = bundle.getString("content");
					intents.putExtra("return", content);
					// go2back sets the result with code AT_WEB2BACK and finishes; the parent
					// window's onActivityResult reads the return extra in its AT_WEB2BACK branch.
					go2back(WebConfig.AT_WEB2BACK, intents);
					break;
				}
				case WebConfig.WEB_RETURN_DO: {
					DebugLog.e("web窗口返回执行");
					String jsAdd = "";
					// When a chain close is under way, app.back() is appended so the receiving
					// page also leaves after getting the value.
					if (serialFinish()) {
						jsAdd = "app.back();";
					}
					String openVal = bundle.getString("content");
					// Example: openVal {a:1} during a chain close gives
					// javascript:app.callback('open',{a:1});app.back(); with an empty openVal the
					// value argument is dropped.
					String jsUrl = String.format("javascript:app.callback('open',%s);%s", openVal, jsAdd);
					if (StringUtil.isEmpty(openVal)) {
						jsUrl = String.format("javascript:app.callback('open');%s", jsAdd);
					}
					SendMsg(WebConfig.WEB_JS, jsUrl);
					break;
				}
				case WebConfig.WEB_ALERT: {
					DebugLog.e("提示框 ok");
					// dialogAlert stays non-null while the dialog is open, which makes onKeyDown
					// ignore the back key; the button callback clears it before answering the
					// page.
					dialogAlert = new Dialog(MainActivity.this, layoutMain, bundle.getString("content"), 1);
					dialogAlert.setBack(new Dialog.Back() {
						@Override
						public void onClick(int ind) {
							dialogAlert = null;
							SendMsg(WebConfig.WEB_JS, "javascript:app.callback('msg');");
						}
					});
					break;
				}
				case WebConfig.WEB_CFM: {
					DebugLog.e("选择框 yes no");
					dialogCfm = new Dialog(MainActivity.this, layoutMain, bundle.getString("content"), 2);
					dialogCfm.setBack(new Dialog.Back() {
						@Override
						public void onClick(int ind) {
							dialogCfm = null;
							// Button 1 answers the page with true and button 2 with false; any
							// other index sends nothing back.
							switch (ind) {
								case 1:
									SendMsg(WebConfig.WEB_JS, "javascript:app.callback('cfm',true);");
									break;
								case 2:
									SendMsg(WebConfig.WEB_JS, "javascript:app.callback('cfm',false);");
									break;
								default:
									break;
							}
						}
					});
					break;
				}
				case WebConfig.WEB_SELECT: {
					DebugLog.e("选择框 多项");
					selectMenuStr = bundle.getString("content");
					// showContextMenu makes the WebView build its menu through this listener. Item
					// ids are positions in the split list, and empty entries are skipped without
					// renumbering, so onContextItemSelected reports each item's original index.
					// The string is cleared once the menu is built.
					if (selectMenuStr.length() > 0) {
						mWebView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
							@Override
							public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
								menu.clear();
								String[] menuList = StringUtil.splice(selectMenuStr);
								for (int i = 0; i < menuList.length; i++) {
									if (menuList[i].length() > 0) {
										menu.add(0, i, 0, menuList[i]);
									}
								}
								selectMenuStr = "";
							}
						});
						mWebView.showContextMenu();
					}
					break;
				}
				case WebConfig.WEB_JS: {
					DebugLog.e("执行JS");
					String evenMethodJS = bundle.getString("content");
					DebugLog.e("\nevenMethodJS:" + evenMethodJS);
					try {
						// Messages can still be queued after onDestroy sets mWebView to null,
						// hence the null check before running the script.
						if (mWebView != null) {
							mWebView.loadUrl(evenMethodJS);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				}
				case WebConfig.WEB_FINISH_SERIAL:
					// Answers the serial-finish request with a back only when serialFinish reports
					// that a chain close is still active.
					if (serialFinish()) {
						SendMsg(WebConfig.WEB_BACK);
					}
					break;
				case WebConfig.WEB_KEY_SHOW:
					keyboardShow = true;
					break;
				case WebConfig.WEB_KEY_HIDE:
					// Hiding the system IME through the page also ends numeric keypad mode, so a
					// later long press opens the system IME instead.
					isNumberKeyboard = false;
					keyboardShow = false;
					break;
				case WebConfig.WEB_KEYPAD_HIDE:// 隐藏数字键盘
					keypadShow(false, 3);
					stopFourTimeImm();
					break;
				case WebConfig.WEB_KEYPAD_SHOW:// 显示数字键盘
					// The layout listener hides any system IME that appears while keyboardShow is
					// false, keeping only the numeric keypad visible; stopFourTimeImm detaches the
					// listener 20 seconds later.
					layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
					stopFourTimeImm();
					keyboardShow = false;
					HideKeyboard();
					numberTpy = 3;
					keypadShow(true, 3);
					break;
				case WebConfig.WEB_LANDSCAPE:// 横竖屏切换
					// Only the text true, in any case, selects landscape, and every other value
					// selects portrait; onPageStarted sets the orientation again from the
					// landscape query parameter of the next http(s) page.
					if (bundle.getString("content").equalsIgnoreCase("true")) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					}
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case WebConfig.WEB_KEYPAD_SYS_SHOW:// 显示系统键盘
					layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
					stopFourTimeImm();
					keyboardShow = true;
					showKeyboardImm();
					break;
				case WebConfig.SHOW_HEADER:
					webHead.setVisibility(View.VISIBLE);
					break;
				case WebConfig.HIDE_HEADER:
					webHead.setVisibility(View.GONE);
					break;
				case WebConfig.WEB_IMAGE:// 原生选择图片
					// The picked image comes back in onActivityResult under
					// PictureSelectorHelper.REQUEST_CODE_PICK_PIC and is uploaded to Qiniu;
					// nativeCall also lets take() run without a pending chooser callback.
					nativeCall = true;
					picPickHeleper.choosePic(MainActivity.this, 1);
					break;
				case WebConfig.WEB_SAVE_IMAGE: {// 保存图片
					final String imgeUrl = bundle.getString("content");
					// saveImage downloads over the network, so it runs on a new thread and posts
					// its feedback with runOnUiThread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							saveImage(imgeUrl);
						}
					}).start();
					break;
				}
				case WebConfig.WEB_JUMP: {// 打开客户详情
					Intent intent = new Intent();
					try {
						String id = bundle.getString("content");
						// The activity class is looked up by name at runtime; if the app lacks it,
						// the exception is only printed and nothing opens.
						intent.setClass(MainActivity.this,
								Class.forName("com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ClientDetailActivity"));
						intent.putExtra("clientId", id);
						startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recorded before anything else so the duration in the statistics event covers the whole
		// life of the window.
		startTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
		// Points the WebView config callback found by reflection at the application's
		// WindowManager; onDestroy sets it back to null.
		setConfigCallback((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.activity_web);
		String begin_date = getIntent().getStringExtra("begin_date");
		String end_date = getIntent().getStringExtra("end_date");
		// Each date has its dashes removed, and the two dates are joined by a dash inside
		// parentheses after the base file name; if either date is missing the plain name is kept.
		pdfFilePath =Environment.getExternalStorageDirectory().getAbsolutePath()+ "/对账单.pdf";
		if (!StringUtil.isEmpty(begin_date) && !StringUtil.isEmpty(end_date)){
			pdfFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/对账单(" + begin_date.replace("-","") +"-"+ end_date.replace("-","")+ ").pdf";
		}
		// Order matters: initComponse creates the WebView, initWebView installs settings, clients
		// and the android bridge, and initValue comes last because it creates mKeyboardView and
		// starts loading the page.
		initComponse();
		initWebView();
		initWMSSetting();
		initValue();

	}

	private void initComponse(){
		mProgressBar = findViewById(R.id.pb);
		RelativeLayout webLayout = findViewById(R.id.web_view_layout);
		// The X5 WebView is created in code and added to web_view_layout with MATCH_PARENT in both
		// directions, not inflated from the layout.
		mWebView = new WebView(this);
		RelativeLayout.LayoutParams webLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webLayout.addView(mWebView, webLP);
		backBtn = (LinearLayout)findViewById(R.id.back);
		titleTxt = (TextView)findViewById(R.id.title);
		txtLeft = (TextView)findViewById(R.id.txtLeft);
		txtRight = (TextView)findViewById(R.id.txtRight);
		webMenu = (ImageView)findViewById(R.id.webMenu);
		icoLeft = (ImageView)findViewById(R.id.icoLeft);
		editText = (EditText)findViewById(R.id.editText);
		webHead = (RelativeLayout)findViewById(R.id.webHead);
		layoutMain = (RelativeLayout)findViewById(R.id.layoutMain);

		backBtn.setOnClickListener(btnClick);
		txtRight.setOnClickListener(btnClick);
		// TYPE_NULL keeps the system IME from opening for this field; each key event forwards the
		// field's whole text to the page, for example 12 becomes javascript:keypad.input('12');.
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				String value = editText.getText().toString();
				String evenMethod = String.format("javascript:keypad.input('%s');", value);
				SendMsg(WebConfig.WEB_JS, evenMethod);
				return false;
			}
		});
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				titleOpenKeyboard = true;
				// A long press reopens the current input mode: the numeric keypad when
				// isNumberKeyboard is set, otherwise the system IME.
				if (isNumberKeyboard) {
					HideKeyboard();
					mKeyboardView.showKeyboard(numberTpy);
				} else {
					keyboardShow = true;
					showKeyboardImm();
				}
				final WebView.HitTestResult htr = mWebView.getHitTestResult();//获取所点击的内容
				// Only image hits get the save dialog, and returning true consumes the long press;
				// for any other hit false lets the WebView handle it. The image URL is taken from
				// the hit result when the user confirms.
				if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE ||
						htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {   //判断被点击的类型为图片。或者是已经加载出来的图片
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("提示");
					builder.setMessage("保存图片到本地");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							picUrl = htr.getExtra();
							new Thread(new Runnable() {
								@Override
								public void run() {
									saveImage(picUrl);
								}
							}).start();

						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					return true;
				}
				return false;
			}
		});

		webHead.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				titleOpenKeyboard = true;
				if (isNumberKeyboard) {
					HideKeyboard();
					mKeyboardView.showKeyboard(numberTpy);
				} else {
					keyboardShow = true;
					showKeyboardImm();
				}
				return false;
			}
		});

		//初始化七牛上传对象
		QnUploadHelper.init();
		// The picker helper is a shared instance initialised against this activity; WEB_IMAGE
		// later opens it.
		picPickHeleper = PictureSelectorHelper.getInstance();
		picPickHeleper.init(this);

		TextView rightText = findViewById(R.id.txtRight2);
		// The second right-hand header button exports the page to PDF and then shares the file.
		rightText.setText("分享");
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printPDF();
			}
		});

	}

	private void initWMSSetting(){
		String url = MapiConfig.URL_ROOT + "/mobile/service/base/setting.aspx";
		// Injects a jQuery $.get of the settings page under MapiConfig.URL_ROOT into the current
		// document and passes the response to android.mapAdd under the key WMSSetting; it
		// therefore depends on $ being defined in that document.
		String js = "$.get('"+url+"', function(data){android.mapAdd('WMSSetting',data,'false')});";
		mWebView.loadUrl("javascript:" + js);
	}

	private Activity act;// 当前activity
	private Context ctx;
	private String title, defaultUrl;
	/**
	 * Reset to false on each page start, so each page title replaces the header text unless the
	 * page sets it through the bridge.
	 */
	private boolean titleIsSet = false;// true:web页面已经设置页面标题

	private void initValue() {
		act = this;
		ctx = this;
		mKeyboardView = new JstKeyboardWebView(act, ctx);
		// Two launch paths: a Small router URI carrying url, notitle and title query parameters,
		// or plain Intent extras carrying webUrl, notitle, url, web2 and json.
		Uri uri = Small.getUri(this);
		if (uri != null) {
			String from = uri.getQueryParameter("url");
			String notitle = uri.getQueryParameter("notitle");
			if(!StringUtil.isEmpty(notitle) && notitle.equals("true")){
				webHead.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(from)) {
				defaultUrl = URLDecoder.decode(from);
				if (defaultUrl.indexOf("portal.example") > 0){
					defaultUrl = defaultUrl.replace("http://","https://");
				}
				String fullUrl = WebUtils.urlAutoFull(defaultUrl);
				// On this path the full URL is loaded only when WebUtils.urlIsSafe accepts it or
				// the test flag in mSp is set; otherwise an error is shown and nothing loads.
				if (WebUtils.urlIsSafe(fullUrl) || mSp.getIsTest()) {
					mWebView.loadUrl(fullUrl);
				} else {
					DialogJst.showError(MainActivity.this, "暂不支持站外链接！", ErrorInfoUtil.LEVEL_ERROR);
				}
			}
			String title = uri.getQueryParameter("title");
			// The title parameter is used only when no url was given; otherwise the page's own
			// title fills the header.
			if (StringUtil.isEmpty(from)){
				titleTxt.setText(title);
			}
		} else {
			Bundle bundle = getIntent().getExtras();
			// Both webUrl and url may be present; they load in that order, so the url load is
			// started last.
			if (bundle.containsKey("webUrl")) {
				defaultUrl = bundle.getString("webUrl");
				if (defaultUrl.indexOf("portal.example") > 0){
					defaultUrl = defaultUrl.replace("http://","https://");
				}
				mWebView.loadUrl(WebUtils.urlAutoFull(defaultUrl));
			}
			if (bundle.containsKey("notitle")) {
				String notitle = bundle.getString("notitle");
				if(!StringUtil.isEmpty(notitle) && notitle.equals("true")){
					webHead.setVisibility(View.GONE);
				}
			}
			if (bundle.containsKey("url")) {
				String url = bundle.getString("url");
				if (url.indexOf("portal.example") > 0){
					url = url.replace("http://","https://");
				}
				mWebView.loadUrl(WebUtils.urlAutoFull(url));
			}

			// web2 marks a window opened by go2Web: byOpen changes how serialFinish treats a chain
			// close, and jsonWeb2 is passed to the page's load callbacks.
			boolean web2 = getIntent().getBooleanExtra("web2", false);
			if (web2) {
				byOpen = true;
				jsonWeb2 = getIntent().getStringExtra("json");
			}
		}
		// 设置键盘输入后的动作
		mKeyboardView.onKeyDown(new OnKeyboardDownListenter() {
			@Override
			public void onKeyValue(String val) {
				// sys_imm empties the focused field through its id with jQuery and switches input
				// to the system IME.
				if (val.equals("sys_imm")) {// 触发系统键盘输入模式
					String js = "var valstr=document.activeElement.value+'"
							+ val
							+ "';var act = document.activeElement.id;$('#'+act).val('');";
					mWebView.loadUrl("javascript:" + js);
					keyboardShow = true;
					showKeyboardImm();
				} else if (val.equals("enter")) {
					// Enter triggers a jQuery keypress event with keyCode 13 on the focused
					// element, found by its id.
					String js = "var e = jQuery.Event( 'keypress', { keyCode: 13 });"
							+ "var act = document.activeElement.id;$('#'+act).trigger(e);";
					System.out.println(js);
					mWebView.loadUrl("javascript:" + js);
				} else {
					// Any other key is appended at the end of the focused value, for example 12
					// followed by 3 becomes 123; this needs the focused element to have an id and
					// the page to have jQuery.
					String js = "var valstr=document.activeElement.value+'"
							+ val
							+ "';var act = document.activeElement.id;$('#'+act).val(valstr);";
					mWebView.loadUrl("javascript:" + js);
				}

			}

			public void onKeyBack() {// 删除键盘输入触发动作
				// Deletes the character just before the caret, for example abc with the caret at 2
				// becomes ac; with the caret at 0 the whole field is emptied.
				String js = "var valstr=document.activeElement.value;var i = document.activeElement.selectionStart;"
						+ "if(i>0){"
						+ "\t\tvar resutl = valstr.substring(0,i-1)+valstr.substring(i);"
						+ "\t\tvar act = document.activeElement.id;$('#'+act).val(resutl);" // 截取字符串从0到选择位置且截去一个字符
						+ "}else{var act = document.activeElement.id;$('#'+act).val('');}";
				mWebView.loadUrl("javascript:" + js);
			}

		});
	}

	private void initWebView() {
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setJavaScriptEnabled(true);// 允许Js和app交互,否则需要用WebView的addJavascriptInterface方法才能交互
		webSetting.setDomStorageEnabled(true);// 允许使用本地存储而不是cookie
		webSetting.setDatabaseEnabled(true);// 启用数据库
		webSetting.setAppCacheEnabled(true);

		webSetting.setBuiltInZoomControls(false);
		String ua = webSetting.getUserAgentString();
		// Inserts the app marker before the Android token of the default user agent, which lets
		// server pages tell requests from this app apart.
		mWebView.getSettings().setUserAgentString(
				ua.replace("Android", "JustErp Android"));// 设置webview的user-agent
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Page scripts reach native code as window.android; WebInterface turns those calls into
		// messages on handler.
		mWebView.addJavascriptInterface(new WebInterface(this, mWebView, handler),"android");
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);// 兼容模式混合内容
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of web contents is enabled only when the installed package is
			// debuggable.
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation the page starts is taken over here: URLs that neither pass
				// WebUtils.urlIsSafe nor run under the test flag are refused with an error and not
				// loaded.
				if (WebUtils.urlIsSafe(url) || mSp.getIsTest()) {//判断URL是否安全
					if (url.startsWith(MapiConfig.URL_ROOT)) {
						// For server URLs, login or logout pages end the session and open the
						// login screen; register pages do the same except for the register.aspx?ud
						// form.
						if (url.contains("logout.aspx")
								|| url.contains("login.aspx")) {
							logout();
							pageChange("logout", null);
						} else if (url.toLowerCase().contains("register.aspx") && !url.toLowerCase().contains("register.aspx?ud")) {
							logout();
							pageChange("register", null);
						} else if (url.endsWith("appclose=true")) {// 关闭APP
							super.shouldOverrideUrlLoading(view, url);
							return false;
						} else if (url.indexOf("/mobile/h5/scm/bind/qrcode.aspx") > 0) {// SCM 二维码
							super.shouldOverrideUrlLoading(view, url);
							return false;
						} else {
							// Any other server page loads in place when the header is hidden,
							// otherwise it opens in a new MainActivity through pageChange.
							if (webHead.getVisibility() == View.GONE) {// 如果不存在标题栏
								mWebView.loadUrl(WebUtils.urlAutoFull(url));
							} else {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("webUrl",WebUtils.urlAutoFull(url));
								pageChange("web_jst", hashMap);
							}
						}
					} else if (url.startsWith("tel:")) {
						String phoneNumber = url.substring(4);
						WebUtils.showPhoneDialog(phoneNumber, MainActivity.this);
					} else if (url.startsWith("alipays:")) {
						// URLs with that scheme are handed to whichever app handles them through
						// ACTION_VIEW.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						MainActivity.this.startActivity(intent);
					} else {
						// Other http(s) navigations are stopped unless an approved leave set
						// canJump; unloadCheck first asks the page, and on approval the
						// redirection comes back here with canJump set and is loaded. Non-http
						// URLs skip the check.
						if (url.indexOf("http://") >= 0
								|| url.indexOf("https://") >= 0) {
							// 有些html中包含js代码自动跳转
							if (canJump) {
								canJump = false;
							} else {
								unloadCheck(url);
								return true;
							}
						}
						url = url.replace("http://www.portal.example","https://www.portal.example");
						view.loadUrl(url);
					}
				} else {
					DialogJst.showError(MainActivity.this, "暂不支持站外链接！", ErrorInfoUtil.LEVEL_ERROR);
				}
				// Returning true keeps the WebView from loading the URL itself; every load on
				// these paths goes through an explicit loadUrl above.
				return true;
			}

			public void onPageStarted(WebView view, String url,
									  android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				titleIsSet = false;
				// The orientation rule applies to http(s) pages only: an empty landscape parameter
				// or 0 or 1 gives portrait, 2 landscape, 3 the user setting, and other values
				// leave the orientation as it is; for example ?landscape=2 turns the screen to
				// landscape.
				if (url.indexOf("http://") > -1 || url.indexOf("https://") > -1) {
					hideWebMenu();

					Uri uri = Uri.parse(url);
					String landscape = uri.getQueryParameter("landscape");
					if(StringUtil.isEmpty(landscape) || landscape.equals("0") || landscape.equals("1")){//默认竖屏
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					}else if(landscape.equals("2")){//横屏SCREEN_ORIENTATION_LANDSCAPE
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

					}else if(landscape.equals("3")){//按用户设置SCREEN_ORIENTATION_USER
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
				}
				// The back button and right menu return to their defaults on each page start, so
				// settings made by a previous page do not carry over.
				backReset();
				webMenuReset();
			}

			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				DialogJst.showError(MainActivity.this, "网络连接出错，请检查一下网络~~", ErrorInfoUtil.LEVEL_FATAL);
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler,
										   SslError error) {
				handler.cancel(); // 证书错误时取消加载
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				/**解决由于app软键盘取消监听导致显示无框（解决二维码样式不正常）**/
				try {
					// The keyboard layout listener is attached again after each load, because the
					// touch handler and stopImmListener detach it.
					layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(
							onGlobalLayoutListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The document title is used unless the bridge already set one or this is the
				// inline error page.
				if (!titleIsSet
						&& url.indexOf("data:text/html") == -1) {// 设置非加载错误页的标题
					titleTxt.setText(view.getTitle());
				}
				if (!StringUtil.isEmpty(jsonWeb2)) {
					// After each load the page gets app.version, then app.callback('load'), with
					// jsonWeb2 as its argument when this window was opened with a JSON payload.
					mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load',%s);", AppConfig.Ver, jsonWeb2));
				} else {
					mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load');", AppConfig.Ver));
				}
				// The keypad script from the assets is injected only into http(s) pages; both
				// checks are case-insensitive through toUpperCase.
				if (url.toUpperCase().indexOf("HTTP://") >= 0 || url.toUpperCase().indexOf("HTTPS://") >= 0) {// 注入键盘操作
					String jskp = StringUtil.getAssetTxt(MainActivity.this, "js/keypad.js");
					mWebView.loadUrl("javascript:" + jskp);
				}
				// The cookies for the loaded URL are passed to CookieUtil, which writes them into
				// mSp and also hands them to Cookie2Reg.
				CookieManager cookieManager = CookieManager.getInstance();
				String CookieStr = cookieManager.getCookie(url);
				CookieUtil.Cookie2SP(CookieStr, mSp);
				CookieUtil.Cookie2Reg(CookieStr);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view,String _title){
				super.onReceivedTitle(view,_title);
				titleTxt.setText(_title);
			}

			// For Android 5.0+
			@Override
			public boolean onShowFileChooser(
					WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// Only the first accept type is used; returning true promises the WebView an
				// answer through uploadMessageAboveL.
				uploadMessageAboveL = filePathCallback;
				mAcceptType = fileChooserParams.getAcceptTypes()[0];
				take();
				return true;
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				uploadMessage = valueCallback;
				mAcceptType = acceptType;
				take();
			}
		});
		/** web触摸时重新添加软键盘监听事件 **/
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
					layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				} catch (Exception e) {
					e.printStackTrace();
					MyLog.e("webview", e);
				}

				return false;
			}
		});
	}
	private void take(){
		if (PermissionsUtil.checkWritePermission(this)){
			// Without a pending chooser or a native request nothing is launched. Without storage
			// permission, the permission is requested and the current chooser is answered with
			// null at once.
			if (nativeCall || uploadMessage != null || uploadMessageAboveL != null){
				if ("image/*".equals(mAcceptType)) {
					takePhoto();
				} else if ("video/*".equals(mAcceptType)) {
					recordVideo();
				} else if ("file/*".equals(mAcceptType)){
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_REQUEST);
				} else {
					cancelFileChooser();
				}
			}
		}else {
			PermissionsUtil.requestWritePremission(this);
			cancelFileChooser();
		}
	}

	private void cancelFileChooser() {
		// Answers whichever chooser is pending with null and clears it, so the page's file input
		// can be used again.
		if (uploadMessageAboveL != null) {
			uploadMessageAboveL.onReceiveValue(null);
			uploadMessageAboveL = null;
		}
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(null);
			uploadMessage = null;
		}
	}

	private void takePhoto(){
		Intent intent = new Intent(this, TakePhotoActivity.class);
		this.startActivityForResult(intent, PHOTO_REQUEST);
	}

	private void recordVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Asks the camera app for high quality (1) and a limit of 10 seconds per recording.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
		startActivityForResult(intent, VIDEO_REQUEST);
	}

	@TargetApi(21)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent){
		// On success the clip items are read first, but a data string replaces them when present,
		// and imageUri is used when neither exists. On cancel the callback receives null.
		if(uploadMessageAboveL != null){
			Uri[] results = null;
			if (resultCode == RESULT_OK) {
				if(intent != null){
					String dataString = intent.getDataString();
					ClipData clipData = intent.getClipData();
					if(clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for(int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
					if(dataString != null)
						results = new Uri[]{Uri.parse(dataString)};
				}

				if(results == null){
					results = new Uri[]{imageUri};
				}
			}

			uploadMessageAboveL.onReceiveValue(results);
			uploadMessageAboveL = null;
		}
	}

	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			if (layoutMain != null) {
				// A root view taller than layoutMain by more than 5 pixels is taken as a shown
				// system IME; for example 1920 against 1100 gives 820. When keyboardShow is false
				// the web keypad is active, so the IME is hidden.
				if (layoutMain.getRootView().getHeight() - layoutMain.getHeight() > 5) {// 大于5像素，就是默认的输入法
					if (!keyboardShow) {// 走 web逻辑
						keyboardHide();
					}
				}
			}
		}
	};

	private void stopImmListener() {
		// Detaches the layout listener 20 seconds after the call; API 16 and above use the renamed
		// removal method.
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				if (layoutMain != null) {
					if (Build.VERSION.SDK_INT >= 16) {
						layoutMain
								.getViewTreeObserver()
								.removeOnGlobalLayoutListener(
										onGlobalLayoutListener);
					} else {
						layoutMain
								.getViewTreeObserver()
								.removeGlobalOnLayoutListener(
										onGlobalLayoutListener);
					}
				}
			}

		}, 20000);
	}

	private void stopFourTimeImm() {
		// Schedules four separate removals of the same listener, all firing 20 seconds after this
		// call.
		stopImmListener();
		stopImmListener();
		stopImmListener();
		stopImmListener();
	}

	/**
	 * 非正常隐藏键盘
	 */
	private void HideKeyboard() {
		new Thread() {
			public void run() {
				// Hides the system IME at once, again about 1 second later and then about 10
				// seconds after that, stopping early as soon as keyboardShow becomes true or a
				// sleep is interrupted.
				for (int i = 0; i < 3; i++) {

					try {
						if (i == 1) {
							sleep(1000);
						} else if (i == 2) {
							sleep(10000);
						}
						if (!keyboardShow) {
							keyboardHide();
						} else {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	@Override
	public void sendLocation(String result) {
		// The stored callback is run once and cleared, so a later location result is not delivered
		// to the page again; the parent class still gets every result.
		if (!StringUtil.isEmpty(LocationJsfun)) {
			String evenMethod = String.format(LocationJsfun, result);
			DebugLog.e(evenMethod);
			if (mWebView != null) {
				mWebView.loadUrl(evenMethod);
			}
			LocationJsfun = "";
		}
		super.sendLocation(result);
	}

	/**
	 * 执行返回
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {
		public void onClick(View view) {
			// With doBack set the page handles back through app.callback('back'); the right-hand
			// text acts as menu item 0 and carries its own label.
			if (view == backBtn) {
				if (doBack) {
					SendMsg(WebConfig.WEB_JS,"javascript:app.callback('back');/*android.doBackFinish();*/");
				} else {
					back();
				}
			} else if (view == txtRight) {
				SendMsg(WebConfig.WEBMENU_CLICK, "0",txtRight.getText().toString());
			}
		}
	};

	public void backClick(View v) {
		// Same back rule as the header button, used by onKeyDown with a null view.
		if (doBack) {
			SendMsg(WebConfig.WEB_JS,"javascript:app.callback('back');/*android.doBackFinish();*/");
		} else {
			back();
		}
	}

	/**
	 * 判断 连续的activiteys的跳转是否关闭之前的activity
	 */
	private boolean serialFinish() {
		// Reads and may reset the static AppConfig.FINISH_NOW. 89101 gives false; 89102 in a
		// window not opened by app.open resets it to 89101, clears FINISH_OPEN_URL and gives
		// false; any other value, or 89102 in an app.open window, gives true.
		boolean result = false;
		if (AppConfig.FINISH_NOW != 89101) {
			if (AppConfig.FINISH_NOW == 89102 && !byOpen) {// 非app.open打开的页面，重置关闭状态
				AppConfig.FINISH_NOW = 89101;
				AppConfig.FINISH_OPEN_URL = "";// 清除跳转
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 执行返回
	 */
	private void back() {
		// The numeric keypad is closed first. After a load error the window just fades out;
		// otherwise the first call only asks the page through unloadCheck and returns.
		keypadShow(false, 3);
		if (WebError) {
			finish();
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		} else {
			if (canJump) {
				canJump = false;
			} else {
				unloadCheck("");
				return;
			}
			// Once approved, the flag is consumed: with history, the window may first close itself
			// for a chain close and the WebView steps back; without history, WEB_CLOSE collects
			// the page's return value before closing.
			if (mWebView.canGoBack()) {
				if (serialFinish()) {
					go2back(WebConfig.AT_WEB2BACK, null);
				}
				mWebView.goBack();// web页面执行返回
			} else {
				SendMsg(WebConfig.WEB_CLOSE);
			}
		}
	}

	/**
	 * 重置返回按钮
	 */
	private void backReset() {
		// Clears doBack so the next back press is native again, and restores the default back icon
		// with empty text.
		doBack = false;
		icoLeft.setImageBitmap(null);
		icoLeft.setBackgroundResource(getIcoID("back"));
		txtLeft.setText("");
	}

	/**
	 * web返回设置
	 *
	 * @param txt 文本值
	 * @param ico 图标，点击后执行web JS
	 */
	private void backSet(String txt, String ico) {
		icoLeft.setImageBitmap(null);
		int icoID;
		icoID = getIcoID(ico);
		// Unknown icon names give 0, which falls back to the back icon while keeping the text.
		if (icoID != 0) {
			icoLeft.setBackgroundResource(icoID);
		} else {
			icoLeft.setBackgroundResource(getIcoID("back"));
		}
		txtLeft.setText(txt);
	}

	private int getIcoID(String ico) {
		int result = 0;
		// Maps a fixed set of icon names to drawables and returns 0 for anything else; callers use
		// 0 to tell plain menu text from an icon name, for example scan gives scan_96 and Save
		// gives 0.
		result = ico.equals("menu") ? R.drawable.menu_96
				: (ico.equals("scan") ? R.drawable.scan_96
				: (ico.equals("add") ? R.drawable.add_96
				: (ico.equals("del") ? R.drawable.del_96
				: (ico.equals("close") ? R.drawable.close_96
				: (ico.equals("tool") ? R.drawable.tool_96
				: (ico.equals("ok") ? R.drawable.ok_96
				: (ico.equals("set") ? R.drawable.set_96
				: (ico.equals("search") ? R.drawable.search_96
				: ico.equals("back") ? R.drawable.back_96
				: ico.equals("dot") ? R.drawable.dot_96
				: ico.equals("wms") ? R.drawable.wms_96
				: ico.equals("logo") ? R.drawable.logo_96 : 0))))))));

		return result;
	}

	/**
	 * web窗口头重置
	 */
	private void webMenuReset() {
		webMenu.setImageBitmap(null);
		webMenu.setBackgroundResource(getIcoID("menu"));
		txtRight.setText("");
	}

	/**
	 * 显示web菜单
	 */
	public void showWebMenu(String txt) {
		// An icon name shows that icon; a single plain entry becomes the right-hand text and hides
		// the icon; several entries show the menu icon and keep the string in menuStr for webMenu.
		// An empty split changes nothing apart from clearing menuStr.
		menuStr = "";// 清除菜单
		String[] menus = StringUtil.splice(txt);
		if (menus.length == 0) {
			return;
		} else {
			menuStyle = txt;
			if (webMenu != null) {
				webMenu.setVisibility(View.VISIBLE);
				webMenu.setImageBitmap(null);
				int icoID = getIcoID(txt);
				if (icoID != 0) {
					txtRight.setText("");
					webMenu.setBackgroundResource(icoID);
				} else if (menus.length == 1) {
					txtRight.setText(txt);
					webMenu.setVisibility(View.GONE);// 隐藏菜单
				} else {// 多于1条菜单项时
					menuStr = txt;
					txtRight.setText("");
					webMenu.setBackgroundResource(getIcoID("menu"));
				}

			}
		}

	}

	/**
	 * web窗口头隐藏
	 */
	public void hideWebMenu() {
		if (webMenu != null) {
			webMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * 弹出web多选
	 */
	public void webMenu(View v) {
		int[] location = new int[2];
		webMenu.getLocationOnScreen(location);
		// The wms style opens the WMS main menu page; otherwise several entries show a drop-down,
		// one entry is clicked at index 0, and with no entries the right-hand text is sent as item
		// 0.
		if (this.menuStyle.equals("wms")) {
			HashMap<String, String> argsMap = new HashMap<String, String>();
			argsMap.put("title", MapiConfig.WMS_MAIN_MENU_TITLE);
			argsMap.put("webUrl", MapiConfig.WMS_MAIN_MENU_URL);
			pageChange("wms", argsMap);
		} else if (StringUtil.splice(this.menuStr).length > 1) {
			webMenuView = new WebMenuView(this, handler, this.menuStr,
					webMenu);
			webMenuView.showAsDropDown(webMenu,
					new PopupWindow.OnDismissListener() {
						public void onDismiss() {
						}
					});
		} else if (StringUtil.splice(this.menuStr).length == 1) {
			SendMsg(WebConfig.WEBMENU_CLICK, "0", this.menuStr);
		} else {
			SendMsg(WebConfig.WEBMENU_CLICK, "0",
					this.txtRight.getText().toString());
		}
	}

	protected void SendMsg(int what) {
		// Every SendMsg variant queues the message on handler, so its work runs later on the main
		// thread even when the caller is already on that thread.
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}

	protected void SendMsg(int what, String content) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 发送多条信息
	 *
	 * @param what
	 *            执行方法val与WebInterface 常量方法相关
	 * @param content
	 *            参数值1
	 * @param content2
	 *            参数值2
	 */
	protected void SendMsg(int what, String content, String content2) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		bundle.putString("content2", content2);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 页面跳转
	 *
	 * @param type
	 *            跳转类型
	 * @param argsMap
	 *            参数map
	 */
	public void pageChange(String type, HashMap<String, String> argsMap) {
		// Each argsMap entry becomes a string extra; web_jst opens a new MainActivity, and logout
		// or register removes every activity except the bottom one before opening main/login
		// through Small. Other types do nothing.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(argsMap != null) {
			for (String key : argsMap.keySet()) {
				bundle.putString(key, argsMap.get(key));
			}
		}
		if (type.equals("web_jst")) {
			intent.setClass(this, MainActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_fade_in,
					R.anim.anim_fade_out);
		}else if (type.equals("logout") || type.equals("register")) {
			ActivityManagerTool.getActivityManager().delNotBottomActivity();
			Small.openUri("main/login",this);
			this.overridePendingTransition(R.anim.anim_from_bottom,R.anim.anim_to_top);
		}

	}

	/**
	 * 调用callback返回
	 *
	 * @param code
	 * @param intent
	 */
	public void go2back(int code, Intent intent) {
		// A null intent is replaced by one with an empty return value, which the parent's
		// AT_WEB2BACK branch treats as a request to continue a chain close.
		if (intent == null) {
			intent = new Intent();
			intent.putExtra("return", "");
		}
		setResult(code, intent);
		// The WEB_FINISH_SERIAL code removes every activity except the bottom one; any other code
		// finishes only this window.
		if (code == WebConfig.WEB_FINISH_SERIAL) {
			ActivityManagerTool.getActivityManager().delNotBottomActivity();
		} else {
			finish();
		}

		overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
	}

	/**
	 * 离开页面发生，获取JS unload执行状况.
	 *
	 * @param url
	 *            跳转页面
	 */
	public void unloadCheck(String url) {
		// The injected function d() returns false only when the page's app.callback('unload')
		// returns the boolean false; then android.unSerialFinsh() runs, otherwise
		// android.unLoadClear receives the target URL, which is placed inside single quotes.
		String evenMethod = String.format("javascript:"
				+ "function d(){"
				+ "if(typeof(app) != 'undefined' && typeof(app.callback) == 'function'){"
				+ "var result = app.callback('unload');"
				+ "if(typeof(result) == 'boolean'){"
				+ "if(!result){return false;}" + "}" + "}return true;}"
				+ "d()?android.unLoadClear('%s'):android.unSerialFinsh();", url);
		DebugLog.e(evenMethod);
		mWebView.loadUrl(evenMethod);
	}

	/**
	 * onMenuItemClick
	 *
	 * @param item
	 * @return
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids of 1000 and above are native items handled by title; lower ids come from the page's
		// select menu, for example id 2 titled Copy gives app.callback('opt',{err_code:0, index:2,
		// title:'Copy'}).
		if (item.getItemId() >= 1000) {
			if (item.getTitle().equals("重新加载")) {
				mWebView.reload();
			} else if (item.getTitle().equals("禁用缓存")) {
				mWebView.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);
			} else if (item.getTitle().equals("关闭禁用缓存")) {
				mWebView.getSettings().setCacheMode(
						WebSettings.LOAD_DEFAULT);
			}
		} else {

			int index = item.getItemId();
			String title = item.getTitle().toString();
			String result = String.format("{err_code:0, index:%s, title:'%s'}",
					index, title);

			SendMsg(WebConfig.WEB_JS,
					"javascript:app.callback('opt'," + result + ");");
		}
		return super.onContextItemSelected(item);
	}

	private void showUploadFail() {
		// Upload results may arrive off the main thread, so the toast is posted with
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	//上传图片到七牛
	private void uploadPicToQiniu(final String path){
		// First asks the server for an upload token, then uploads the file to Qiniu under a
		// timestamp key; on success the CDN URL of that key is passed to the page's uploadImage
		// function. A failure in either step shows the same toast.
		JustRequestUtil.post(this, "/app/storefront/doucang/doucang.aspx", "GetQiNiuToken", new ArrayList(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(String result, String respond) {
				String token = result;
				QnUploadHelper.uploadPic(path, DateUtil.timeStamp(), token,new QnUploadHelper.UploadCallBack() {

					@Override
					public void success(String url) {
						String realUlr = "https://static.cdn.example/" + url;
						String method = "javascript:uploadImage(" + "\"" + realUlr + "\"" + ")";
						mWebView.evaluateJavascript(method, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {

							}
						});

					}

					@Override
					public void fail(String key, ResponseInfo info) {
						showUploadFail();

					}
				});
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				showUploadFail();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first picked image is uploaded; an empty selection does nothing.
		if (requestCode == PictureSelectorHelper.REQUEST_CODE_PICK_PIC) {
			List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
			if (!selectList.isEmpty()) {
				uploadPicToQiniu(selectList.get(0).getPath());
			}
		} else {
			if(requestCode == PHOTO_REQUEST) {
				// TakePhotoActivity reports the photo path in the imageUrl extra; that file's URI
				// becomes imageUri, which the array callback uses when the Intent has no data,
				// while the single-Uri callback gets the Intent's data.
				if(resultCode == RESULT_OK && (uploadMessage != null || uploadMessageAboveL != null)) {
					Uri result = data == null ? null : data.getData();

					String imageUrl = data.getStringExtra("imageUrl");

					File file = new File(imageUrl);
					imageUri = Uri.fromFile(file);


					if(uploadMessageAboveL != null) {
						onActivityResultAboveL(requestCode, resultCode, data);
					} else if(uploadMessage != null) {
						uploadMessage.onReceiveValue(result);
						uploadMessage = null;
					}
				} else {
					cancelFileChooser();
				}

			} else if(requestCode == FILE_REQUEST){

				if(uploadMessage != null || uploadMessageAboveL != null) {
					// A result is passed only when both the Intent and RESULT_OK are present;
					// otherwise null is delivered and the callback cleared.
					Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;

					if (uploadMessageAboveL != null) {
						onActivityResultAboveL(requestCode, resultCode, data);
					} else if (uploadMessage != null) {
						uploadMessage.onReceiveValue(result);
						uploadMessage = null;
					}
				}
			}else if(requestCode == VIDEO_REQUEST){
				if(uploadMessage != null || uploadMessageAboveL != null) {
					Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;

					if (uploadMessageAboveL != null) {
						// A cancelled recording is answered with an empty array or Uri.EMPTY, so
						// the page still receives a reply.
						if (resultCode == RESULT_OK) {
							uploadMessageAboveL.onReceiveValue(new Uri[]{result});
							uploadMessageAboveL = null;
						}else {
							uploadMessageAboveL.onReceiveValue(new Uri[0]);
							uploadMessageAboveL = null;
						}
					} else if (uploadMessage != null) {
						if (resultCode == RESULT_OK) {
							uploadMessage.onReceiveValue(result);
							uploadMessage = null;
						}else {
							uploadMessage.onReceiveValue(Uri.EMPTY);
							uploadMessage = null;
						}
					}
				}
			} else {
				// Other requests, including windows opened by go2Web with request code 100, are
				// routed by their result code.
				switch (resultCode) {
					case WebConfig.AT_LOGIN_SUCCESS:
						finish();
						break;
					case WebConfig.AT_REG_SUCCESS:
					case WebConfig.AT_REG_CANCEL:
						finish();
						break;
					case WebConfig.AT_QR_FINISEHD:
						String url = data.getStringExtra("url");
						url = url.replace("http://www.portal.example","https://www.portal.example");
						mWebView.loadUrl(WebUtils.urlAutoFull(url));
						DebugLog.e(url);
						break;
					// For result code 7, jsFun is a format string whose %s receives an object
					// holding the returned text.
					case 7:
						String returnStr = String
								.format("{err_code:%s,err_message:\"%s\",value:\"%s\"}",
										0, "", data.getStringExtra("text"));
						String evenMethod = String.format(
								data.getStringExtra("jsFun"), returnStr);
						mWebView.loadUrl(evenMethod);
						DebugLog.e(evenMethod);
						break;
					case WebConfig.AT_WEB2BACK:// web窗口返回
						String returnVal = data.getStringExtra("return");
						// A non-empty return value is delivered to app.callback('open'); an empty
						// one continues a chain close with app.back() when serialFinish allows it.
						if (!StringUtil.isEmpty(returnVal)) {
							SendMsg(WebConfig.WEB_RETURN_DO,
									returnVal);
						} else {// 执行返回
							if (serialFinish()) {
								String jsUrl = "javascript:app.back();";
								SendMsg(WebConfig.WEB_JS,
										jsUrl);
							}
						}
						break;
					case 100:
						String value = data.getStringExtra("value");
						String method = data.getStringExtra("method");
						// For result code 100, the value extra is inserted unquoted as the
						// argument of the named function, so it must already be a JS expression.
						String js = "javascript:" + method + "(" + value + ");";
						mWebView.loadUrl(js);
						break;

					default:
						break;
				}
			}
		}

	}

	/**
	 * 关闭键盘事件
	 */
	public void keyboardHide() {
		if (mWebView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
		}
	}

	/**
	 * 显示系统键盘
	 */
	public void showKeyboardImm() {
		// The custom keypad is hidden first, so the two keyboards are never shown together.
		mKeyboardView.hideKeyboard();// 隐藏专属软键盘
		if (mWebView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mWebView, 0);
		}
	}

	public void keypadShow(boolean Visibility, int type) {
		// The system IME is hidden after each call, whether the numeric keypad is being shown or
		// hidden.
		isNumberKeyboard = true;
		if (Visibility) {
			mKeyboardView.showKeyboard(type);
		} else {
			mKeyboardView.hideKeyboard();
		}
		keyboardHide();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The config callback is reset and the layout listener removed before the WebView is
		// destroyed. The title is read afterwards for the statistics event: its key is the title
		// without special characters and its value is the start and end times joined by a tilde.
		setConfigCallback(null);
		layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		mWebView.removeAllViews();
		mWebView.destroy();

		Properties prop = new Properties();
		String title = titleTxt.getText().toString();
		prop.setProperty(StringUtil.getNoSpecialCharStr(title), startTime + "~" + DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
		StatService.trackCustomKVEvent(this, "webpage", prop);
		// Views are nulled after their last use above; handler branches that check mWebView for
		// null then do nothing for late messages.
		mWebView = null;
		backBtn = null;
		titleTxt = null;
		txtLeft = null;
		txtRight = null;
		webMenu = null;
		icoLeft = null;
		editText = null;
		webHead = null;
		layoutMain = null;
		mKeyboardView = null;
		webMenuView = null;
		dialogAlert = null;
		dialogCfm = null;
		editText = null;
		ctx = null;
		act = null;
		setContentView(new View(getApplication()));
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		DebugLog.i("onKeyDown keyCode=" + keyCode);
		// With the header hidden and history present, the back key steps back in the WebView
		// directly, without asking the page; otherwise back goes through backClick unless an alert
		// or confirm dialog is open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()
				&& webHead.getVisibility() == View.GONE) {
			mWebView.goBack();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialogAlert == null && dialogCfm == null) {
				backClick(null);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (webMenuView != null) {
			webMenuView.dismiss();
		}
	}

	/**
	 * 通过反射替换WebView配置回调中持有的WindowManager
	 *
	 * @param wm
	 */
	public void setConfigCallback(WindowManager wm) {
		try {
			// Walks a reflected field chain from WebView through mWebViewCore and mBrowserFrame to
			// the static sConfigCallback and sets its mWindowManager; when any field is missing
			// the exception is swallowed and nothing changes.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);

			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, wm);
		} catch (Exception e) {

		}
	}

	/**
	 * app.open 打开连接
	 * 
	 * @param url
	 * @param json
	 * @param style
	 */
	public void go2Web(final String url, final String json, final String style) {
		// finish() does not return early, so the new window is still opened after this one is
		// marked for closing.
		if (url.endsWith("appclose=true")) {// 关闭APP
			finish();
		}
		Intent intent = new Intent(this,MainActivity.class);
		// The new window's url, json and web2 extras are read in initValue, and its result comes
		// back in onActivityResult under request code 100.
		intent.putExtra("url", url);
		intent.putExtra("json", json);
		intent.putExtra("web2", true);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	/**
	 * 文件保存到相册
	 * @param bitmap
	 */
	private void saveToAlbum(Bitmap bitmap) {
		File appDir = null;
		// On API 23 and above, without write permission a request is shown and appDir stays null,
		// so nothing is written.
		if (Build.VERSION.SDK_INT >= 23) {
			int checkCallPhonePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);

			}else{
				appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "jst");
				if (!appDir.exists()) {
					appDir.mkdirs();
				}
			}
		} else {
			appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "jst");
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
		}
		// The file name is the last path segment of picUrl, for example a URL ending in a/b.png
		// gives b.png; the bitmap is written as JPEG at quality 100.
		String[] parts = picUrl.split("/");
		String fileName = parts[parts.length - 1];

		if (appDir != null) {
			final File file = new File(appDir, fileName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// Replaces the VM policy with one built from an empty builder on API 24 and above.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
					StrictMode.setVmPolicy(builder.build());
				}
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				onSaveSuccess(file);
			} catch (final IOException e) {
				runOnUiThread(new Runnable() {
					@SuppressLint("ShowToast")
					@Override
					public void run() {
						Toast.makeText(MainActivity.this, "保存失败" + e.toString(), Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "授权失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 通知相册刷新
	 * @param file
	 */
	private void onSaveSuccess(final File file) {
		this.runOnUiThread(new Runnable() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				// Inserts a MediaStore row and broadcasts a media scan for the file so it appears
				// in the gallery.
				values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				MainActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				MainActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				Toast.makeText(MainActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void saveImage(String url) {
		// Runs on a worker thread. picUrl is set first because saveToAlbum derives the file name
		// from it, and it is cleared afterwards.
		picUrl = url;
		try {
			URL url1 = new URL(picUrl);
			URLConnection urlConn = url1.openConnection();
			int length = ((HttpURLConnection) urlConn).getContentLength();
			urlConn.connect();
			InputStream is = urlConn.getInputStream();
			// The content length, when the server reports one, is used as the buffer size; if the
			// bytes cannot be decoded into a bitmap, nothing is saved.
			BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
			final Bitmap bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();// 关闭流
			if (bitmap != null) {
				saveToAlbum(bitmap);
			}
			picUrl = "";
		} catch (Exception e1) {
			runOnUiThread(new Runnable() {
				@SuppressLint("ShowToast")
				@Override
				public void run() {
					picUrl = "";
					Toast.makeText(MainActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

		public void printPDF() {
		// Request code 101 leads to onRequestPermissionsResult, which starts the export again once
		// every requested permission is granted.
		boolean hasPermission = (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		if (!hasPermission) {
			if (android.os.Build.VERSION.SDK_INT > 22) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
			}else {
				Toast.makeText(this, "请打开读写权限", Toast.LENGTH_SHORT).show();
			}
		}else {
			webViewToPdf();
		}

	}

	private void webViewToPdf() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mProgressBar.setVisibility(View.VISIBLE);
			//获取pdf文件地址并生成
			try {
				// Any existing file at pdfFilePath is deleted and recreated, then opened
				// read-write as the target for the print adapter.
				File pdfFile = new File(pdfFilePath);
				if (pdfFile.exists()) {
					pdfFile.delete();
				}
				pdfFile.createNewFile();
				//将pdf文件地址定义为描述
				descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_WRITE);
				//设置打印参数
				PrintAttributes.MediaSize isoA4 = PrintAttributes.MediaSize.ISO_A4;//打印为A4纸张大小
				PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(isoA4)//设置参数
						.setResolution(new PrintAttributes.Resolution("id", Context.PRINT_SERVICE, 500, 500))//DPI为500
						.setColorMode(PrintAttributes.COLOR_MODE_COLOR)//颜色选择为彩色
						.setMinMargins(PrintAttributes.Margins.NO_MARGINS)//设置边距
						.build();

				//计算生成的页数
				int numberOfPages = mWebView.getContentHeight() * 500 / isoA4.getHeightMils(); // 按DPI计算
				ranges = new PageRange[]{new PageRange(0, numberOfPages)};

				printAdapter = (PrintDocumentAdapter) mWebView.createPrintDocumentAdapter("ss");

				//开启打印任务
				printAdapter.onStart();
				// The layout callback is a generated proxy; onLayoutFinished continues with the
				// write, and any other callback method closes the descriptor and reports failure.
				printAdapter.onLayout(attributes, attributes, new CancellationSignal(), getLayoutResultCallback(new InvocationHandler() {
					@Override
					public Object invoke(Object proxy,
										 Method method, Object[] args) throws Throwable {
						if (method.getName().equals("onLayoutFinished")) {//布局完成
							onLayoutSuccess();
						} else {
							//失败
							closeDescriptor();
							Toast.makeText(MainActivity.this, "导出失败,请重试", Toast.LENGTH_SHORT).show();
						}
						return null;
					}

				}), new Bundle());
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
				closeDescriptor();
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(MainActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
			} catch (final IOException e) {
				e.printStackTrace();
				closeDescriptor();
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(MainActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getApplicationContext(), "当前系统不支持该功能", Toast.LENGTH_SHORT).show();
		}

	}

	private void closeDescriptor() {
		if (descriptor != null) {
			try {
				descriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			descriptor = null;
		}
	}

	private void onLayoutSuccess() throws IOException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			PrintDocumentAdapter.WriteResultCallback callback = getWriteResultCallback(new InvocationHandler() {
				@Override
				public Object invoke(Object proxy,
									 Method method, Object[] args) {

					// Only onWriteFinished counts as success; the descriptor is closed before the
					// file is shared, and any other callback closes it and reports failure.
					if (method.getName().equals("onWriteFinished")) {//pdf写入成功
						Toast.makeText(MainActivity.this, "导出成功", Toast.LENGTH_SHORT).show();
						mProgressBar.setVisibility(View.GONE);
						closeDescriptor();
						shareFile(pdfFilePath);
					} else {//失败
						mProgressBar.setVisibility(View.GONE);
						closeDescriptor();
						Toast.makeText(MainActivity.this, "导出失败", Toast.LENGTH_SHORT).show();

					}

					return null;
				}

			});

			// Writes the pages from the stored ranges into the descriptor opened by webViewToPdf.
			printAdapter.onWrite(ranges, descriptor, new CancellationSignal(), callback);
		}

	}

	@SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static PrintDocumentAdapter.LayoutResultCallback getLayoutResultCallback(final InvocationHandler invocationHandler) throws IOException {
		// The print callback classes have non-public constructors, so ProxyBuilder generates
		// subclasses at runtime whose methods all go to the given InvocationHandler.
		return ProxyBuilder.forClass(
				PrintDocumentAdapter.LayoutResultCallback.class).handler(
				invocationHandler).build();
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public static PrintDocumentAdapter.WriteResultCallback getWriteResultCallback(final InvocationHandler invocationHandler) throws IOException {
		return  ProxyBuilder.forClass(
				PrintDocumentAdapter.WriteResultCallback.class).handler(
				invocationHandler).build();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 101 is the request printPDF makes; a single denied entry is enough to skip the export.
		if (requestCode == 101){
            boolean granted = true;
            for (int result : grantResults){
                if (result == PackageManager.PERMISSION_DENIED){
                    granted = false;
                    break;
                }
            }
            if (granted){
                webViewToPdf();
            }
		}

	}

	public void shareFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		checkFileUriExposure();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //对于要启动的Activity所在的Task设置FLAG_ACTIVITY_NEW_TASK
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		intent.setType("*/*");
		startActivity(Intent.createChooser(intent, "分享"));
	}

	private static void checkFileUriExposure() {
		// On API 18 and above the VM policy is replaced by one built from an empty builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
	}
}
