/*
 * Hosts a web page in a WebView and bridges it to native screens and controls. Page script reaches
 * the activity through the object registered as "android", and its requests arrive as Handler
 * messages that drive the title bar, menus, dialogs, keypads, navigation and orientation. The
 * activity answers by loading "javascript:" URLs, mostly calls to app.callback in the page. Links
 * inside the app root open a fresh instance of this activity, while back presses and outward links
 * first ask the page through an unload check, and the canJump flag lets the next attempt through
 * once. When date extras are present, a share action renders the page to a PDF through the print
 * adapter with proxied callbacks, then offers the file through a send chooser.
 */
package com.tortarel.JustErp.app.webinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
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
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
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
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.dx.stock.ProxyBuilder;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WebConfig;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.Dialog;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardWebView;
import com.tortarel.JustErp.lib.utils.com.OnKeyboardDownListenter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

public class JstWebViewActivity extends WebBaseActivity {
	private WebView mWebView;
	private Activity act;
	private Context ctx;
	/**
	 * One-shot pass set by WEB_UNLOAD_CLEAR once the page approves leaving; the next back() or
	 * outward http(s) link clears it and skips unloadCheck, so the second attempt really
	 * navigates.
	 */
	public boolean canJump=false;
	private LinearLayout backBtn;
	private ImageView webMenu, icoLeft;
	TextView rightText;
	private TextView titleTxt, txtLeft, txtRight;
	private EditText editText;
	private RelativeLayout webHead;
	private RelativeLayout layoutMain;
	private JstKeyboardWebView mKeyboardView;
	private WebMenuView webMenuView;
	private Dialog dialogAlert = null;
	private Dialog dialogCfm = null;
	private String title, defaultUrl;
	private boolean titleIsSet;
	/**
	 * True while the system soft keyboard is wanted. When false, the global layout listener and
	 * the HideKeyboard thread keep dismissing the system keyboard so that only the custom keypad
	 * stays up.
	 */
	private boolean keyboardShow = true;
	private String selectMenuStr = "";
	/**
	 * A format string with one %s, set by LOCATION_START; sendLocation fills it with the result
	 * once and then empties it, so a later location result is not sent to the page.
	 */
	private String LocationJsfun = "";
	/**
	 * Keeps the raw menu text only when showWebMenu sees more than one entry and no icon name;
	 * otherwise it is empty and a menu tap falls back to the right-hand text.
	 */
	private String menuStr = "";
	public boolean WebError = false;
	/**
	 * JSON handed over by the opener through go2Web; it is passed to app.callback('load', ...)
	 * after every page finish and fills the %s of a WEB_LOAD callback.
	 */
	private String jsonWeb2 = "";
	/**
	 * True when started with the web2 extra; serialFinish then does not reset a pending 89102
	 * code.
	 */
	private boolean byOpen = false;
	/**
	 * Set when the page installs its own back handler (WEB_BACK_DO); while true, back presses call
	 * app.callback('back') in the page instead of navigating. WEB_BACK_DO_FINISH and every page
	 * start reset it.
	 */
	private Boolean doBack = false;
	/**
	 * Last non-empty menu text; the value "wms" makes a menu tap go through pageChange with the
	 * WMS menu title and URL instead of reporting a click to the page.
	 */
	private String menuStyle = "";
	private boolean isNumberKeyboard = false;
	/**
	 * Keypad type passed to JstKeyboardWebView.showKeyboard; WEB_KEYPAD_SHOW always sets it to 3
	 * before showing.
	 */
	private int numberTpy = 3;
	private boolean titleOpenKeyboard = false;
	ProgressBar mProgressBar;

	/**
	 * Treats a height gap between the root view and layoutMain as a sign the soft keyboard is up.
	 * For example, root 1920 px and layout 1200 px leave 720 > 5, so if keyboardShow is false the
	 * system keyboard is hidden again.
	 */
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			if (layoutMain != null) {
				if (layoutMain.getRootView().getHeight() - layoutMain.getHeight() > 5) {
					if (!keyboardShow) {
						keyboardHide();
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points a static WebView field reached by reflection at the application window manager;
		// onDestroy sets it back to null.
		setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		// Registered with ActivityManagerTool so that go2back with WEB_FINISH_SERIAL can close
		// every activity above the bottom one, this one included.
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.activity_web);

		String begin_date = getIntent().getStringExtra("begin_date");
		String end_date = getIntent().getStringExtra("end_date");
		String name = getIntent().getStringExtra("name");

		// Default PDF target in the external storage root; it is replaced below only when both
		// dates are present, and onDestroy deletes whatever is at this path.
		pdfFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "对账单.pdf";

		if (!StringUtil.isEmpty(begin_date) && !StringUtil.isEmpty(end_date)) {
			// The name comes first, then both dates with their dashes removed, joined by a hyphen
			// inside parentheses, so each date range gets its own file name.
			pdfFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name + "的对账单" + "(" +
					begin_date.replace("-", "") + "-" + end_date.replace("-", "") + ").pdf";
		}

		// Order matters: initComponse creates the WebView and finds the views, initWebView
		// installs clients and the "android" bridge, and initValue loads the first URL last so
		// that load already runs through those clients.
		initComponse();
		initWebView();
		initWMSSetting();
		initValue();


		// The share button is wired when begin_date is present, even if end_date is missing; in
		// that case the default file name is used.
		if (!StringUtil.isEmpty(begin_date)) {
			rightText = (TextView) findViewById(R.id.txtRight2);
			rightText.setText("分享");

			rightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					printPDF();
				}
			});
		}
	}

	/**
	 * Builds the WebView in code and adds it to web_view_layout with -1 (MATCH_PARENT) in both
	 * directions, then finds the header views and attaches listeners.
	 */
	private void initComponse() {
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		RelativeLayout webLayout = (RelativeLayout) findViewById(R.id.web_view_layout);
		mWebView = new WebView(this);
		RelativeLayout.LayoutParams webLP = new RelativeLayout.LayoutParams(-1, -1);
		webLayout.addView(mWebView, webLP);

		backBtn = (LinearLayout) findViewById(R.id.back);
		titleTxt = (TextView) findViewById(R.id.title);
		txtLeft = (TextView) findViewById(R.id.txtLeft);
		txtRight = (TextView) findViewById(R.id.txtRight);
		webMenu = (ImageView) findViewById(R.id.webMenu);
		icoLeft = (ImageView) findViewById(R.id.icoLeft);
		editText = (EditText) findViewById(R.id.editText);
		webHead = (RelativeLayout) findViewById(R.id.webHead);
		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

		backBtn.setOnClickListener(btnClick);
		txtRight.setOnClickListener(btnClick);
		// TYPE_NULL stops this field from raising the system keyboard. Each key event sends the
		// field's whole current text, escaped, to the page's keypad.input, and returns false so
		// the event still reaches the field.
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				String value = editText.getText().toString();
				String evenMethod = String.format("javascript:keypad.input('%s');", jsEscape(value));
				SendMsg(WebConfig.WEB_JS, evenMethod);
				return false;

			}
		});

		// A long press on the header brings a keyboard back: the numeric keypad if the page last
		// asked for it (the system keyboard is hidden first), otherwise the system keyboard with
		// keyboardShow set to true.
		webHead.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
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
	}

	/**
	 * Asks the page's jQuery to GET the settings endpoint under MapiConfig.URL_ROOT and hand the
	 * reply to android.mapAdd under the key 'WMSSetting'; it runs against whatever document is
	 * loaded at that moment.
	 */
	private void initWMSSetting(){
		String url = MapiConfig.URL_ROOT+"/mobile/service/base/setting.aspx";
		String js = "$.get('"+url+"', function(data){android.mapAdd('WMSSetting',data,'false')});";
		mWebView.loadUrl("javascript:"+js);
	}

	/**
	 * Reads the launch extras; getExtras is assumed non-null. When both webUrl and url are
	 * present, both are loaded in turn, so the later url request is the one that ends up showing.
	 */
	private void initValue() {
		act = this;
		ctx = this;
		mKeyboardView = new JstKeyboardWebView(act, ctx);
		Bundle bundle = getIntent().getExtras();

		if (bundle.containsKey("title")) {
			title = bundle.getString("title");
			titleTxt.setText(title);
		}
		if (bundle.containsKey("webUrl")) {
			defaultUrl = bundle.getString("webUrl");
			// Rewrites the http form of that one host to https before WebUtils.urlAutoFull
			// completes the URL; the same rewrite is used for url below, for QR results and for
			// outward links.
			defaultUrl=defaultUrl.replace("http://www.erp321.com","https://www.erp321.com");
			mWebView.loadUrl(WebUtils.urlAutoFull(defaultUrl));
		}

		if(bundle.containsKey("url")){
			String url=bundle.getString("url");
			url=url.replace("http://www.erp321.com","https://www.erp321.com");
			mWebView.loadUrl(WebUtils.urlAutoFull(url));
		}

		boolean web2 = getIntent().getBooleanExtra("web2", false);
		if (web2) {
			byOpen = true;
			jsonWeb2 = getIntent().getStringExtra("json");
		}

		// Custom keypad keys are written into document.activeElement, which is found again by its
		// id through jQuery, so fields without an id are not updated.
		mKeyboardView.onKeyDown(new OnKeyboardDownListenter() {
			@SuppressLint("SetJavaScriptEnabled")
			public void onKeyValue(String val) {
				String js;
				// "sys_imm" switches to the system keyboard: the active field is cleared,
				// keyboardShow becomes true and the custom keypad is closed by showKeyboardImm.
				if (val.equals("sys_imm")) {
					js = "var valstr=document.activeElement.value+'" + val + "';" + "var act = document.activeElement.id;$('#'+act).val('');";
					mWebView.loadUrl("javascript:" + js);
					keyboardShow = true;
					showKeyboardImm();
				} else if (val.equals("enter")) {
					// Enter is simulated as a jQuery keypress event with keyCode 13 on the active
					// field instead of as a native key.
					js = "var e = jQuery.Event( 'keypress', { keyCode: 13 });" + "var act = document.activeElement.id;" + "$('#'+act).trigger(e);";
					System.out.println(js);
					mWebView.loadUrl("javascript:" + js);
				} else {
					// Any other key value is appended to the end of the field's value, wherever
					// the caret is.
					js = "var valstr=document.activeElement.value+'" + val + "';" + "var act = document.activeElement.id;" + "$('#'+act).val(valstr);";
					mWebView.loadUrl("javascript:" + js);
				}
			}

			@Override
			public void onKeyBack() {
				String js;
				// Deletes the character before the caret, or clears the field when the caret is at
				// 0. For example, value "1234" with the caret at 2 becomes "134".
				js = "var valstr=document.activeElement.value;" + "var i = document.activeElement.selectionStart;" + "if(i>0){" + "\t\tvar resutl = valstr.substring(0,i-1)+valstr.substring(i);"
						+ "\t\tvar act = document.activeElement.id;$('#'+act).val(resutl);" + "}else{" + "var act = document.activeElement.id;$('#'+act).val('');" + "}";
				mWebView.loadUrl("javascript:" + js);
			}
		});
	}

	/**
	 * Enables JavaScript, DOM storage, database, file access and app cache, turns caching off by
	 * default, and connects URL routing, page lifecycle, title updates and touch handling.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSetting = mWebView.getSettings();
		// 设置可以访问文件
		webSetting.setAllowFileAccess(true);
		// 是否使用javascript
		webSetting.setJavaScriptEnabled(true);

		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabaseEnabled(true);

		// 启动缓存
		webSetting.setAppCacheEnabled(true);

		// 关闭缩放控件
		webSetting.setBuiltInZoomControls(false);
		String ua = webSetting.getUserAgentString();

		// No cache by default; the context-menu items with ids of 1000 or more can switch between
		// no-cache and default mode at run time.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Replaces "Android" in the stock user agent with a longer token, so every request from
		// this view carries it.
		mWebView.getSettings().setUserAgentString(ua.replace("Android", "JustErp Android"));
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The bridge is exposed to page script as window.android and is given the handler, so its
		// calls reach this activity as messages handled below.
		mWebView.addJavascriptInterface(new WebInterface(this, mWebView, handler), "android");

		mWebView.setWebViewClient(new WebViewClient() {
			// Routes every link the page follows. Only URLs that pass WebUtils.urlIsSafe, or any
			// URL in test mode, are handled; others show an error and stay blocked. Returns true,
			// meaning the WebView does not load the URL itself, except for the appclose=true case.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//防止用户点URL到其他网站
				if (WebUtils.urlIsSafe(url) || mSp.getIsTest()) {
					if (url.startsWith(MapiConfig.URL_ROOT)) {
						// Login and logout pages under the root end the session and return to the
						// login screen; register pages do the same, unless the URL contains
						// "register.aspx?ud".
						if (url.contains("logout.aspx") || url.contains("login.aspx")) {
							logout();
							pageChange("logout", null);
						} else if (url.toLowerCase().contains("register.aspx") && !url.toLowerCase().contains("register.aspx?ud")) {
							logout();
							pageChange("register", null);
						} else if (url.endsWith("appclose=true")) {
							// Returning false lets the WebView load a URL ending in appclose=true
							// itself, in this instance.
							super.shouldOverrideUrlLoading(view, url);
							return false;
						} else {
							// Any other page under the root opens in a new instance of this
							// activity, so the current page stays in place underneath.
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("webUrl", WebUtils.urlAutoFull(url));
							pageChange("web_jst", hashMap);
						}
					} else if (url.startsWith("tel:")) {
						// Drops the four characters "tel:" and shows a dial dialog for the rest.
						String phoneNumber = url.substring(4);
						WebUtils.showPhoneDialog(phoneNumber, JstWebViewActivity.this);
					} else {
                        // Outward http(s) links go through the page's unload check first; the
                        // approved path comes back through WEB_UNLOAD_CLEAR with canJump set, and
                        // the repeated navigation then passes here.
                        if (url.indexOf("http://") >= 0||url.indexOf("https://") >= 0) {
                            if (canJump) {
                                canJump = false;
                            }else{
                                unloadCheck(url);
                                return true;
                            }
                        }
						// Non-http schemes that reach this point skip the unload check and load
						// straight away.
						view.loadUrl(url.replace("http://www.erp321.com","https://www.erp321.com"));
					}
				} else {
					DialogJst.showError(JstWebViewActivity.this, "暂不支持站外链接！",ErrorInfoUtil.LEVEL_ERROR);
				}
				return true;
			}

			// Each new page clears titleIsSet so the document title can fill the header unless the
			// page sets one itself.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				titleIsSet = false;

				if (url.indexOf("http://") > -1 || url.indexOf("https://") > -1) {
					hideWebMenu();
					final String ORIENTATION_KEY = "landscape";
					Uri uri = Uri.parse(url);
					// 获取对应ID参数
					String landscape = uri.getQueryParameter(ORIENTATION_KEY);

					// The "landscape" query parameter picks the orientation: missing, 0 or 1 gives
					// portrait, 2 landscape, and 3 follows the user setting; any other value
					// leaves the current orientation alone. For example, ...?landscape=2 turns the
					// screen sideways.
					if (StringUtil.isEmpty(landscape) || landscape.equals("0") || landscape.equals("1")) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else if (landscape.equals("2")) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else if (landscape.equals("3")) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
				}

				// The back button and the menu go back to their default icons on each page, so
				// settings made by the previous page do not carry over.
				backReset();
				webMenuReset();
			}


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error shows a fatal-level network message, in addition to the WebView's
				// own error handling.
				super.onReceivedError(view, errorCode, description, failingUrl);

				DialogJst.showError(JstWebViewActivity.this, "网络连接出错，请检查一下网络~~", ErrorInfoUtil.LEVEL_FATAL);
			}

			// Certificate errors cancel the load with no prompt.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时中止加载
				handler.cancel();
			}

			// Runs after each load: registers the keyboard layout listener, tells the page the app
			// version through app.callback('load'), injects the bundled keypad script, and copies
			// the cookies.
			@Override
			public void onPageFinished(WebView view, String url) { // 载入结束
				super.onPageFinished(view, url);

				try {
					// The listener may already be registered; failures are only printed, so the
					// page callback below still runs.
					layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Pages made with data:text/html, such as the WEB_ERROR page, keep the header text
				// already shown.
				if (titleIsSet == false && url.indexOf("data:text/html") == -1) {
					titleTxt.setText(view.getTitle());
				}
				if (!StringUtil.isEmpty(jsonWeb2)) {
					mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load',%s);", AppConfig.Ver, jsonWeb2));
				} else {
					mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load');", AppConfig.Ver));
				}
				// Upper-casing the URL makes the scheme test case-insensitive; keypad.js is
				// injected only into http(s) pages.
				if (url.toUpperCase().indexOf("HTTP://") >= 0 || url.toUpperCase().indexOf("HTTPS://") >= 0) {
					String jskp = StringUtil.getAssetTxt(JstWebViewActivity.this, "js/keypad.js");
					mWebView.loadUrl("javascript:" + jskp);
				}

				// Cookies for the finished URL are copied into the shared preferences and the
				// registry held by CookieUtil, so native requests can use the same session.
				CookieManager cookieManager = CookieManager.getInstance();
				String CookieStr = cookieManager.getCookie(url);
				CookieUtil.Cookie2SP(CookieStr, mSp);
				CookieUtil.Cookie2Reg(CookieStr);
			}
		});

		// Title updates from the page go straight to the header, even on pages that already set it
		// with UI_SETTITLE.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String _title) {
				super.onReceivedTitle(view, _title);
				titleTxt.setText(_title);
			}
		});

		// Each touch removes and then adds the layout listener, so it is registered once and
		// active again. Returns false so the WebView still receives the touch.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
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

	/**
	 * After 20 seconds the layout listener is detached; API 16 and later use
	 * removeOnGlobalLayoutListener, older versions the deprecated name.
	 */
	private void stopImmListener() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (layoutMain != null) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					       layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);  
					    } else {  
					       layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);  
					}
				}
			}
		}, 20000);
	}

	/**
	 * Posts four identical delayed removals, each due about 20 seconds from the call.
	 */
	private void stopFourTimeImm() {
		stopImmListener();
		stopImmListener();
		stopImmListener();
		stopImmListener();
	}

	/**
	 * Hides the system keyboard on a background thread right away, again after 1 s, and again 10 s
	 * later (11 s in total), stopping as soon as keyboardShow becomes true or a sleep is
	 * interrupted.
	 */
	private void HideKeyboard() {
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 3; i++) {
					try {
						if (i == 1) {
							sleep(1000);
						} else if (i == 2) {
							sleep(10000);
						}

						if (keyboardShow == false) {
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

	/**
	 * Fills the pending location format string once with the result, loads it as JavaScript, then
	 * clears it so later results are not delivered to the page.
	 */
	@Override
	public void sendLocation(String result) {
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
	 * When the page has installed a back handler, the page decides; otherwise the native back()
	 * sequence runs. Called from the back key with a null view.
	 */
	public void backClick(View v) {
		if (doBack) {
			SendMsg(WebConfig.WEB_JS, "javascript:app.callback('back');/*android.doBackFinish();*/");
		} else {
			back();
		}
	}

	/**
	 * Reads the shared code in AppConfig.FINISH_NOW: 89101 gives false; 89102 in an activity not
	 * opened through go2Web resets it to 89101, clears FINISH_OPEN_URL and gives false; any other
	 * value gives true.
	 */
	private boolean serialFinish() {
		boolean result = false;
		if (AppConfig.FINISH_NOW != 89101) {
			if (AppConfig.FINISH_NOW == 89102 && !byOpen) {
				AppConfig.FINISH_NOW = 89101;
				AppConfig.FINISH_OPEN_URL = "";
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Closes the keypad, then finishes at once after a web error. Otherwise the first call only
	 * runs unloadCheck(""); the page's approval returns through WEB_UNLOAD_CLEAR with canJump set
	 * and calls back() again.
	 */
	private void back() {
		keypadShow(false, 3);
		if (WebError) {
			finish();
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		} else {
			if(canJump){
				canJump=false;
			}else{
				unloadCheck("");
				return;
			}
			// Goes back in the page history when there is any; with no history, WEB_CLOSE asks the
			// page for its return value before the activity closes.
			if (mWebView.canGoBack()) {
				// When serialFinish is true, the activity is finished with AT_WEB2BACK and the
				// history step is still taken.
				if (serialFinish())
					go2back(WebConfig.AT_WEB2BACK, null);
				mWebView.goBack();
				// 返回前一个页面
			} else {
				SendMsg(WebConfig.WEB_CLOSE);
			}
		}
	}

	private void backReset() {
		doBack = false;
		icoLeft.setImageBitmap(null);
		icoLeft.setBackgroundResource(getIcoID("back"));
		txtLeft.setText("");
	}

	/**
	 * An unknown icon name gives 0 from getIcoID, so the default back icon is used; the text is
	 * shown either way.
	 */
	private void backSet(String txt, String ico) {
		icoLeft.setImageBitmap(null);
		int icoID = getIcoID(ico);
		if (icoID != 0)
			icoLeft.setBackgroundResource(icoID);
		else {
			icoLeft.setBackgroundResource(getIcoID("back"));
		}
		txtLeft.setText(txt);
	}

	/**
	 * Maps a fixed set of icon names to drawables and gives 0 for any other name; callers use 0 to
	 * tell plain text from an icon name.
	 */
	private int getIcoID(String ico) {
		int icoID = 0;
		if (ico.equals("menu")) {
			icoID = R.drawable.menu_96;
		} else if (ico.equals("scan")) {
			icoID = R.drawable.scan_96;
		} else if (ico.equals("add")) {
			icoID = R.drawable.add_96;
		} else if (ico.equals("del")) {
			icoID = R.drawable.del_96;
		} else if (ico.equals("close")) {
			icoID = R.drawable.close_96;
		} else if (ico.equals("tool")) {
			icoID = R.drawable.tool_96;
		} else if (ico.equals("ok")) {
			icoID = R.drawable.ok_96;
		} else if (ico.equals("set")) {
			icoID = R.drawable.set_96;
		} else if (ico.equals("search")) {
			icoID = R.drawable.search_96;
		} else if (ico.equals("back")) {
			icoID = R.drawable.back_96;
		} else if (ico.equals("dot")) {
			icoID = R.drawable.dot_96;
		} else if (ico.equals("wms")) {
			icoID = R.drawable.wms_96;
		} else if (ico.equals("logo")) {
			icoID = R.drawable.logo_96;
		}
		return icoID;
	}

	private void webMenuReset() {
		webMenu.setImageBitmap(null);
		webMenu.setBackgroundResource(getIcoID("menu"));

		txtRight.setText("");
	}

	/**
	 * The whole text is first tried as an icon name. For example, "scan" shows the scan icon, a
	 * single entry such as "Save" is shown as right-hand text with the icon hidden, and text that
	 * splits into two or more entries shows the menu icon and is kept in menuStr for the dropdown.
	 * An empty split changes nothing.
	 */
	public void showWebMenu(String txt) {
		menuStr = "";
		String[] menus = StringUtil.splice(txt);
		if (menus.length != 0) {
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
					webMenu.setVisibility(View.GONE);
				} else {
					menuStr = txt;
					txtRight.setText("");
					webMenu.setBackgroundResource(getIcoID("menu"));
				}
			}
		}
	}

	public void hideWebMenu() {
		webMenu.setVisibility(View.GONE);
	}

	/**
	 * Handles a tap on the menu icon. A single stored entry is reported as index "0" with its
	 * text, and with no stored entries the right-hand text is reported instead.
	 */
	public void webMenu(View v) {
		int[] location = new int[2];
		webMenu.getLocationOnScreen(location);
		if (menuStyle.equals("wms")) {
			HashMap<String, String> argsMap = new HashMap<String, String>();
			argsMap.put("title", MapiConfig.WMS_MAIN_MENU_TITLE);
			argsMap.put("webUrl", MapiConfig.WMS_MAIN_MENU_URL);
			pageChange("wms", argsMap);
		} else {
			if (StringUtil.splice(menuStr).length > 1) {
				// With several entries, a WebMenuView dropdown is shown under the icon; it
				// receives the handler so a chosen item can come back as a message.
				webMenuView = new WebMenuView(this, handler, menuStr, webMenu);
				webMenuView.showAsDropDown(webMenu, new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
			} else if (StringUtil.splice(menuStr).length == 1) {
				SendMsg(WebConfig.WEBMENU_CLICK, "0", menuStr);
			} else {
				SendMsg(WebConfig.WEBMENU_CLICK, "0", txtRight.getText().toString());
			}
		}

	}

	/**
	 * The three SendMsg forms only queue a message on handler with "content" and "content2" in its
	 * bundle; the work runs later on the handler's thread in queue order, so calls from the bridge
	 * do not touch views directly.
	 */
	protected void SendMsg(int what) {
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
	 * Created while the activity is constructed, so it runs on that thread's looper. Every page
	 * request and every JavaScript call passes through here, and WEB_JS is the one case that runs
	 * script in the page.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String alertTxt, evenMethodMenu, evenMethodJS, menuTxt, menuTxt2, webUrl, webJson, webStyle, returnDta;
			switch (msg.what) {
			case WebConfig.UI_SETTITLE:
				// Marks the title as set by the page so onPageFinished does not overwrite it with
				// the document title.
				titleIsSet = true;
				String _title = bundle.getString("content");
				titleTxt.setText(_title);
				break;
			case WebConfig.WEB_ERROR:
				String _content = bundle.getString("content");
				DebugLog.e("WEB_ERROR:" + _content);
				if (mWebView != null) {
					// Replaces the page with a short inline HTML error that shows the message, and
					// also shows an error notice.
					mWebView.loadData(String
							.format("<br /><br /><center style='font-size:18px;'>服务器连接失败</center><br /><br /><center style='font-size:12px;color:#aaa'>%s</center>",
									_content), "text/html; charset=UTF-8", null);
					DialogJst.showError(JstWebViewActivity.this, "服务器连接失败",ErrorInfoUtil.LEVEL_ERROR);
				}
				break;
			case WebConfig.WEB_UNLOAD_CLEAR:
				String url = bundle.getString("content");
				// The page approved leaving. An empty URL repeats back(); otherwise the page is
				// sent to the URL through location.href, and the canJump check in
				// shouldOverrideUrlLoading lets that navigation through.
				canJump = true;
				if (StringUtil.isEmpty(url)) {
					back();
					break;
				}
				mWebView.loadUrl("javascript:window.location.href='" + jsEscape(url) + "';");
				break;
			case WebConfig.WEB_LOAD:
				String loadCallback = bundle.getString("content");
				// The content is a format string whose %s receives jsonWeb2 before it runs as
				// JavaScript.
				SendMsg(WebConfig.WEB_JS, String.format(loadCallback, jsonWeb2));
				break;
			case WebConfig.WEB_CLOSE:
				DebugLog.e("web窗口关闭");
				// Asks the page script to pass window.returnValue, as JSON text, to
				// android.webReturnVal.
				SendMsg(WebConfig.WEB_JS, String.format("javascript:android.webReturnVal(JSON.stringify(window.returnValue));"));
				break;
			case WebConfig.WEB_RETURN:
				DebugLog.e("web窗口返回值");
				// Finishes with AT_WEB2BACK and the returned text in the "return" extra; the
				// opener receives it in onActivityResult.
				Intent intents = new Intent();
				String content = bundle.getString("content");
				intents.putExtra("return", content);
				go2back(WebConfig.AT_WEB2BACK, intents);
				break;
			case WebConfig.WEB_RETURN_DO:
				DebugLog.e("web窗口返回执行");
				// A child page returned a value: it is passed to app.callback('open', value), or
				// to app.callback('open') when empty, and app.back() is appended when serialFinish
				// allows closing in turn.
				String jsAdd = "";
				if (serialFinish())
					jsAdd = "app.back();";

				String openVal = bundle.getString("content");
				String jsUrl = String.format("javascript:app.callback('open',%s);%s", openVal, jsAdd);
				if(StringUtil.isEmpty(openVal)){
					jsUrl = String.format("javascript:app.callback('open');%s", jsAdd);
				}
				SendMsg(WebConfig.WEB_JS, jsUrl);
				break;
			case WebConfig.WEB_BACK:
				DebugLog.e("执行返回");
				back();
				break;
			case WebConfig.WEB_BACK_DO:
				DebugLog.e("只有点返回的时候触发");
				// The page takes over back presses: the left button shows its text and icon, and
				// doBack routes later presses to app.callback('back').
				String closeTxt = bundle.getString("content");
				String closeIco = bundle.getString("content2");
				backSet(closeTxt, closeIco);
				doBack = true;
				break;
			case WebConfig.WEB_BACK_DO_FINISH:
				DebugLog.e("返回回调处理完毕");
				// The page finished its back handling, so doBack is cleared first and back()
				// follows the native path.
				doBack = false;
				back();
				break;
			case WebConfig.LOCATION_START:
				// Stores the callback format before starting the location request, so sendLocation
				// can use it when the result arrives.
				LocationJsfun = bundle.getString("content");
				startLocation();
				break;
			case WebConfig.WEBMENU_SHOW:
				menuStr = bundle.getString("content");
				showWebMenu(menuStr);
				break;
			case WebConfig.WEB_ALERT:
				DebugLog.e("提示框 ok");
				alertTxt = bundle.getString("content");
				// Type 1 dialog; dialogAlert stays set until it is dismissed, and while it is set
				// the back key does nothing. Dismissing it calls app.callback('msg').
				dialogAlert = new Dialog(JstWebViewActivity.this, layoutMain, alertTxt, 1);
				dialogAlert.setBack(new Dialog.Back() {
					@Override
					public void onClick(int ind) {
						dialogAlert = null;
						SendMsg(WebConfig.WEB_JS, "javascript:app.callback('msg');");
					}
				});
				break;
			case WebConfig.WEB_CFM:
				DebugLog.e("选择框 yes no");
				alertTxt = bundle.getString("content");
				// Type 2 dialog; choice 1 answers true and choice 2 false through
				// app.callback('cfm', ...), and any other index sends nothing.
				dialogCfm = new Dialog(JstWebViewActivity.this, layoutMain, alertTxt, 2);
				dialogCfm.setBack(new Dialog.Back() {
					@Override
					public void onClick(int ind) {
						dialogCfm = null;
						switch (ind) {
						case 1:
							SendMsg(WebConfig.WEB_JS, "javascript:app.callback('cfm',true);");
							break;
						case 2:
							SendMsg(WebConfig.WEB_JS, "javascript:app.callback('cfm',false);");
							break;
						}
					}
				});
				break;
			case WebConfig.WEB_SELECT:
				DebugLog.e("选择框 多项");
				selectMenuStr = bundle.getString("content");
				if (selectMenuStr.length() > 0) {
					// Installs a one-shot context menu built from the split entries, with item ids
					// equal to their positions; empty entries are skipped but keep their position.
					// For example, entries "A", "" and "B" become ids 0 and 2.
					mWebView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
							menu.clear();
							String[] menuList = StringUtil.splice(selectMenuStr);
							for (int i = 0; i < menuList.length; i++) {
								if (menuList[i].length() > 0) menu.add(0, i, 0, menuList[i]);
							}
							selectMenuStr = "";
						}
					});
					mWebView.showContextMenu();
				}
				break;
			case WebConfig.WEB_JS:
				DebugLog.e("执行JS");
				evenMethodJS = bundle.getString("content");
				DebugLog.e("\nevenMethodJS:" + evenMethodJS);
				mWebView.loadUrl(evenMethodJS);
				break;
			case WebConfig.WEB_FINISH_SERIAL:
				// Lets an activity that may close in turn step back; when serialFinish is false
				// nothing happens.
				if (serialFinish())
					SendMsg(WebConfig.WEB_BACK);
				break;
			case WebConfig.WEB_KEY_SHOW:
				keyboardShow = true;
				break;
			case WebConfig.WEB_KEY_HIDE:
				// Hiding the system keyboard also drops numeric mode, so a later header long press
				// opens the system keyboard again.
				isNumberKeyboard = false;
				keyboardShow = false;
				break;
			case WebConfig.WEB_KEYPAD_HIDE:
				keypadShow(false, 3);
				stopFourTimeImm();
				break;
			// Shows keypad type 3. The layout listener is registered and scheduled for removal,
			// keyboardShow is set to false, and the repeated hiding keeps the system keyboard down
			// while the keypad is shown.
			case WebConfig.WEB_KEYPAD_SHOW:
				layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				stopFourTimeImm();
				keyboardShow = false;
				HideKeyboard();
				numberTpy = 3;
				keypadShow(true, 3);
				break;
			case WebConfig.WEB_LANDSCAPE:
				// Any content other than "true", ignoring case, selects portrait; null content
				// would throw here.
				if (bundle.getString("content").equalsIgnoreCase("true")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			case WebConfig.WEB_KEYPAD_SYS_SHOW:
				layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				stopFourTimeImm();
				keyboardShow = true;
				showKeyboardImm();
				break;
			case WebConfig.WEB_JUMP_ORDER:
				try {
					String type = bundle.getString("content");
					String json = bundle.getString("content2");
					Intent intent = null;
					if (type.equals("jht://pay")) {
						intent = new Intent(JstWebViewActivity.this,
								Class.forName("com.tortarel.JustErp.app.stallssync.huotong.activity.mine.FlowWaterDetialActivity"));
						intent.putExtra("flowModel", JSON.parseObject(json, com.tortarel.JustErp.app.stallssync.huotong.model.FlowModel.class));
					} else if (type.equals("jht://img")) {
						JSONObject object = JSON.parseObject(json);
						intent = new Intent(JstWebViewActivity.this, ShowImageActivity.class);
						intent.putExtra("imgurl", object.getString("url"));
					} else if (type.equals("jht://order") || type.equals("jht://return")) {
						JSONObject object = JSON.parseObject(json);
						intent = new Intent(JstWebViewActivity.this,
								Class.forName("com.tortarel.JustErp.app.stallssync.activity.mine.order.OrderDetialActivity"));
						intent.putExtra("saleOrderId", object.getString("orderId"));
						intent.putExtra("ifFromReportPage", true);
						intent.putExtra("afterSaleOrderId", object.getString("asId"));
					}
					if (intent != null) {
						startActivity(intent);
						overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case WebConfig.WEBMENU_CLICK:
				menuTxt = bundle.getString("content");
				menuTxt2 = bundle.getString("content2");
				// Builds the object literal for app.callback('menu', ...) with both values
				// escaped; the title is left out when content2 is empty. For example, "0" with
				// "Save" gives {err_code:0,err_message:"",index:"0",title:"Save"}.
				returnDta = String.format("{err_code:0,err_message:\"\",index:\"%s\",title:\"%s\"}", jsEscape(menuTxt), jsEscape(menuTxt2));
				if (menuTxt2.equals("")) {
					returnDta = String.format("{err_code:0,err_message:\"\",index:\"%s\"}", jsEscape(menuTxt));
				}
				evenMethodMenu = String.format("javascript:app.callback('menu', %s);", returnDta);
				mWebView.loadUrl(evenMethodMenu);

				DebugLog.e(evenMethodMenu);

				break;
			case WebConfig.WEB_NEW:
				// Hides the system keyboard and opens the URL in a child instance through go2Web;
				// the result comes back through onActivityResult.
				webUrl = bundle.getString("content");
				webJson = bundle.getString("content2");
				webStyle = bundle.getString("content3");
				keyboardHide();
				go2Web(WebUtils.urlAutoFull(webUrl), webJson, webStyle);
				break;
			}
		}
	};

	/**
	 * The back button follows the same rule as backClick; the right-hand text reports a menu click
	 * with index "0" and its own text.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == backBtn) {
				if (doBack) {
					SendMsg(WebConfig.WEB_JS, "javascript:app.callback('back');/*android.doBackFinish();*/");
				} else {
					back();
				}
			} else if (view == txtRight) {
				SendMsg(WebConfig.WEBMENU_CLICK, "0", txtRight.getText().toString());
			}
		}
	};

	/**
	 * Copies every map entry into the extras as a string. "web_jst" opens a new instance, "logout"
	 * and "register" end the session, close this screen and open the login activity found by class
	 * name, and any other type starts nothing.
	 */
	public void pageChange(String type, HashMap<String, String> argsMap) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (argsMap != null) {
			Iterator<String> key = argsMap.keySet().iterator();
			while (key.hasNext()) {
				String keytmp = key.next();
				bundle.putString(keytmp, argsMap.get(keytmp));
			}
		}

		if (type.equals("web_jst")) {
			intent.setClass(this, JstWebViewActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

		} else if (type.equals("logout") || type.equals("register")) {
			try {
				logout();
				finish();
				intent = new Intent();
				intent.setClass(this, Class.forName("com.tortarel.JustErp.AppLoginActivity"));
				startActivity(intent);

				overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 关闭页面
	 *
	 * @param code
	 */
	public void go2back(int code, Intent intent) {
		// A null intent is replaced by one with an empty "return", so the opener's AT_WEB2BACK
		// branch skips WEB_RETURN_DO. WEB_FINISH_SERIAL closes every activity except the bottom
		// one instead of only this one.
		if (intent == null) {
			intent = new Intent();
			intent.putExtra("return", "");
		}
		setResult(code, intent);
		if (code == WebConfig.WEB_FINISH_SERIAL) {
			ActivityManagerTool.getActivityManager().delNotBottomActivity();
		} else
			finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}

	/**
	 * Runs app.callback('unload') in the page if it exists; only a boolean false vetoes. On
	 * approval the page calls android.unLoadClear with the escaped URL, and on a veto it calls
	 * android.unSerialFinsh.
	 */
	public void unloadCheck(String url) {
		String evenMethod = String
				.format("javascript:function d(){if(typeof(app) != 'undefined' && typeof(app.callback) == 'function'){var result = app.callback('unload');if(typeof(result) == 'boolean'){if(!result){return false;}}}return true;}d()?android.unLoadClear('%s'):android.unSerialFinsh();",
						jsEscape(url));
		DebugLog.e(evenMethod);
		mWebView.loadUrl(evenMethod);
	}

	/**
	 * Escapes text so it can be placed inside a quoted JavaScript literal in a javascript: URL.
	 * Quotes, backslashes and line breaks are escaped; % becomes \x25 so the URL loader does not
	 * read it as percent-encoding; < and > and the two Unicode line separators are escaped too.
	 * For example, it's becomes it\'s. Null stays null.
	 */
	private static String jsEscape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '%': sb.append("\\x25"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Items with ids of 1000 or more are native actions matched by title: reload, or turning
	 * caching off and on. Lower ids come from a WEB_SELECT menu and are reported to
	 * app.callback('opt') with their index and escaped title.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId()>=1000){
			if (item.getTitle().equals("重新加载")) {
				mWebView.reload();
			} else if (item.getTitle().equals("禁用缓存")) {
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			} else if (item.getTitle().equals("关闭禁用缓存")) {
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
		}else{
			String str1 = String.format("{err_code:0, index:%s, title:'%s'}", item.getItemId(), jsEscape(String.valueOf(item.getTitle())));
			SendMsg(WebConfig.WEB_JS, "javascript:app.callback('opt'," + str1 + ");");
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Result code 0 is ignored. Codes handled: login and register outcomes close this screen, a QR
	 * result loads its URL, 7 fills the caller's jsFun format with the entered text, AT_WEB2BACK
	 * handles a child page closing, and 100 calls method(value) in the page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String value, method;
		String url;
		if (resultCode != 0) {
			switch (resultCode) {
			case WebConfig.AT_LOGIN_SUCCESS:
				finish();
				break;
			case WebConfig.AT_REG_SUCCESS:
			case WebConfig.AT_REG_CANCEL:
				finish();
				break;
			case WebConfig.AT_QR_FINISEHD:// 返回转跳
				url = data.getStringExtra("url");
				url=url.replace("http://www.erp321.com","https://www.erp321.com");
				mWebView.loadUrl(WebUtils.urlAutoFull(url));
				DebugLog.e(url);
				break;
			case 7:// 输入
                String returnStr = String.format("{err_code:%s,err_message:\"%s\",value:\"%s\"}", 0, "",
                        jsEscape(data.getStringExtra("text")));
                // jsFun must contain one %s, which receives the JSON text built above.
                String evenMethod = String.format(data.getStringExtra("jsFun"), returnStr);
                mWebView.loadUrl(evenMethod);
				DebugLog.e(evenMethod);
				break;
			case WebConfig.AT_WEB2BACK:
				// A non-empty return value is sent to the page as an 'open' callback. Otherwise
				// this page is told to run app.back() when serialFinish allows closing in turn.
				String returnVal = data.getStringExtra("return");
				if (!StringUtil.isEmpty(returnVal)) {
					SendMsg(WebConfig.WEB_RETURN_DO, returnVal);
					break;
				}
				if (serialFinish()) {
					String jsUrl = "javascript:app.back();";
					SendMsg(WebConfig.WEB_JS, jsUrl);
				}
				break;
			case 100:
				value = data.getStringExtra("value");
				method = data.getStringExtra("method");

				// The value is inserted as is, so it must already be valid JavaScript, such as a
				// JSON object or a quoted string.
				String js = "javascript:" + method + "(" + value + ");";
				mWebView.loadUrl(js);
				break;
			}
		}
	}

	/**
	 * Hides the system keyboard using the WebView's window token; the custom keypad is not
	 * touched.
	 */
	public void keyboardHide() {
		if (mWebView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);// 隐藏输入法
		}
	}

	/**
	 * Closes the custom keypad first, so only one keyboard is on screen, then asks for the system
	 * keyboard on the WebView.
	 */
	public void showKeyboardImm() {
		mKeyboardView.hideKeyboard();
		if (mWebView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(mWebView, 0);
		}
	}

	/**
	 * Sets numeric mode even when hiding, and always hides the system keyboard, so the two
	 * keyboards never show together.
	 */
	public void keypadShow(boolean Visibility, int type) {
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

	/**
	 * Deletes the generated PDF, closes any open file descriptor, clears the reflection callback
	 * and the layout listener, destroys the WebView and drops view references; the empty content
	 * view detaches the old layout before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		File pdfFile = new File(pdfFilePath);
		if(pdfFile!=null&&pdfFile.exists())pdfFile.delete();
		closeDescriptor();
		setConfigCallback(null);
		layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);  
		mWebView.removeAllViews();
		mWebView.destroy();// 销毁webview;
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

	/**
	 * Back is sent to backClick only while no alert or confirm dialog is open; the superclass is
	 * not called for back, so the default finish does not happen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		DebugLog.i("onKeyDown keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (dialogAlert == null && dialogCfm == null) {
				backClick(null);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	protected void onStop() {
		// Closes an open dropdown menu so it does not outlive the visible screen.
		super.onStop();
		if (webMenuView != null) webMenuView.dismiss();
	}

	/**
	 * Walks a chain of private fields from WebView to a static callback and sets its window
	 * manager field. If any lookup fails, the empty catch leaves it a no-op, and a null callback
	 * returns early.
	 */
	public void setConfigCallback(WindowManager windowManager) {

		try {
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
			field.set(configCallback, windowManager);

		} catch (Exception e) {
		}
	}

	/**
	 * A URL ending in appclose=true closes this screen, and the child is still started. It is
	 * started for a result with request code 100 and the web2 flag, so the child treats json as
	 * its opener's data.
	 */
	public void go2Web(String url, String json, String style) {
		if (url.endsWith("appclose=true")) {
			finish();
		}
		Intent intent = new Intent(this, JstWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("json", json);
		intent.putExtra("web2", true);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	/**
	 * Static entry point that needs only a context and a URL; the URL goes through the same https
	 * rewrite and URL completion in initValue.
	 */
	public static void open(Context context, String url) {
		Intent intent = new Intent(context, JstWebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	/**
	 * Hands the given WebView to the system print dialog under a job named after the app; older
	 * than API 19 only shows a toast.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void printPDF(WebView webView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
			PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
			String jobName = getString(R.string.app_name) + " Document";
			printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
		} else {
			Toast.makeText(getApplicationContext(), "当前系统不支持该功能", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks storage write permission. Above API 22 it asks at run time with request code 101,
	 * which onRequestPermissionsResult uses to resume the export; on older versions it only shows
	 * a toast.
	 */
	public void printPDF() {
		boolean hasPermission;
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			hasPermission = true;
		} else {
			hasPermission = false;
		}

		if (!hasPermission) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {//6.0才用动态权限
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
			} else {
				Toast.makeText(this, "请打开读写权限", Toast.LENGTH_SHORT).show();
			}
		} else {
			webViewToPdf();
		}
	}

	/**
	 * Recreates the target file, opens it read-write and starts the print adapter's layout phase;
	 * the write phase follows in onLayoutSuccess once layout reports success.
	 */
	private void webViewToPdf() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mProgressBar.setVisibility(View.VISIBLE);
			try {
				File pdfFile = new File(pdfFilePath);
				if (pdfFile.exists()) {
					pdfFile.delete();
				}
				pdfFile.createNewFile();
				descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_WRITE);

				PrintAttributes.MediaSize isoA4 = PrintAttributes.MediaSize.ISO_A4;

				// Used as both horizontal and vertical resolution (dpi) of the A4 print
				// attributes, and again in the page count estimate below.
				final int DRY_WIDTH = 500;
				PrintAttributes attributes = new PrintAttributes.Builder().
						setMediaSize(isoA4).
						setResolution(new PrintAttributes.Resolution("id", "print",
								DRY_WIDTH, DRY_WIDTH)).
						setColorMode(PrintAttributes.COLOR_MODE_COLOR).
						// 设置打印边距
						setMinMargins(PrintAttributes.Margins.NO_MARGINS).
						build();

				// Scales the content height by the resolution over the A4 height in mils, using
				// integer division. For example, 3000 × 500 / 11690 = 128.
				int pageHeight =
						(mWebView.getContentHeight() * DRY_WIDTH) /
								isoA4.getHeightMils();
				// A single range from page 0 to the computed value, kept in a field because the
				// write phase runs later, in a callback.
				ranges = new PageRange[]{new PageRange(0, pageHeight)};
				printAdapter = mWebView.createPrintDocumentAdapter();
				printAdapter.onStart();
				printAdapter.onLayout(attributes, attributes,
						new CancellationSignal(),
						getLayoutResultCallback(new InvocationHandler() {
							@Override
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
								// Any layout outcome other than onLayoutFinished, such as failure
								// or cancel, closes the descriptor and reports an export failure.
								if (method.getName().equals("onLayoutFinished")) {
									onLayoutSuccess();
								} else {
									closeDescriptor();
									Toast.makeText(JstWebViewActivity.this, "导出失败,请重试", Toast.LENGTH_SHORT).show();
								}
								return null;
							}
						}), new Bundle());


			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(JstWebViewActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				closeDescriptor();
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(JstWebViewActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "当前系统不支持该功能", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * These three fields carry state from the layout phase to the asynchronous write phase;
	 * descriptor is closed and set to null when the export ends or the screen is destroyed.
	 */
	private PrintDocumentAdapter printAdapter;
	private PageRange[] ranges;
	private ParcelFileDescriptor descriptor;
	/**
	 * Set once in onCreate; export, share and cleanup in onDestroy all use the same path.
	 */
	String pdfFilePath;
	/**
	 * Can be called more than once: after the first close the field is null, so later calls do
	 * nothing.
	 */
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
	/**
	 * Writes the stored ranges into the open descriptor. On onWriteFinished the file is closed and
	 * shared; any other outcome hides the progress bar, closes the file and reports failure.
	 */
	private void onLayoutSuccess() throws IOException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 获得写入完成的回调
			PrintDocumentAdapter.WriteResultCallback callback = getWriteResultCallback(
					new InvocationHandler() {
						@Override
						public Object invoke(Object o, Method method, Object[] objects) {
							if (method.getName().equals("onWriteFinished")) {
								Toast.makeText(JstWebViewActivity.this, "导出成功", Toast.LENGTH_SHORT).show();
								mProgressBar.setVisibility(View.GONE);
								closeDescriptor();
								shareFile(pdfFilePath);
							} else {
								mProgressBar.setVisibility(View.GONE);
								closeDescriptor();
								Toast.makeText(JstWebViewActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
							}
							return null;
						}
					});
			printAdapter.onWrite(ranges, descriptor,
					new CancellationSignal(), callback);
		}
	}

	/**
	 * ProxyBuilder generates a subclass of the abstract callback class at run time and routes
	 * every method call to the given handler, which is how a callback instance is obtained here.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public PrintDocumentAdapter.LayoutResultCallback getLayoutResultCallback(InvocationHandler invocationHandler)
			throws IOException {
		return (PrintDocumentAdapter.LayoutResultCallback)
				ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback.class).handler
						(invocationHandler).build();
	}

	/**
	 * Same proxy construction as the layout callback, for the write phase.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public PrintDocumentAdapter.WriteResultCallback getWriteResultCallback(InvocationHandler
																					   invocationHandler) throws IOException {
		return (PrintDocumentAdapter.WriteResultCallback)
				ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback.class).handler
						(invocationHandler).build();
	}

	/**
	 * Resumes the export for request 101 only when no entry is PERMISSION_DENIED; an empty result
	 * array counts as granted here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 101:
				boolean hasPermission = true;
				for (int result : grantResults) {
					if (result == PackageManager.PERMISSION_DENIED) {
						hasPermission = false;
						break;
					}
				}

				if (hasPermission) {
					webViewToPdf();
				}
				break;
		}
	}

	public void shareFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			checkFileUriExposure();
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(path)));
			intent.setType("*/*");
			startActivity(Intent.createChooser(intent, "分享"));
		}
	}
	/**
	 * On API 18 and later, replaces the current VM policy with one built from a fresh builder.
	 */
	private static void checkFileUriExposure() {
		if (Build.VERSION.SDK_INT >= 18) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
	}
}
