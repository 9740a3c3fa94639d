/*
 * Hosts a web page inside an activity and links it to native UI: a title bar with back and menu
 * controls, the system soft keyboard, a custom numeric keypad, dialogs, location and result
 * callbacks. The page reaches native code through the WebInterface object registered as "android",
 * which is given the handler. The handler's switch updates the UI and answers the page by loading
 * "javascript:" URLs, mostly app.callback(...). Start URLs come from a Small URI or from Intent
 * extras, and shouldOverrideUrlLoading filters every link. Leaving a page first runs a page-side
 * unload check, with canJump acting as a one-shot permit.
 */
package com.tortarel.JustErp.app.webinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WebConfig;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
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
import com.tencent.stat.StatService;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Properties;

import net.wequick.small.Small;

public class MainActivity extends WebBaseActivity {

	/**
	 * Both set to this in initValue and handed to the custom keypad; cleared in onDestroy.
	 */
	private Context ctx; 
	private Activity act;
	private WebView mWebView;
	private LinearLayout backBtn;
	private ImageView webMenu,icoLeft; //右上角菜单
	private RelativeLayout webHead,layoutMain; //webHead--标题头 layoutMain--主布局
	private TextView titleTxt;//标题文字
	private TextView txtLeft,txtRight; //返回点 右上角
	private EditText editText;
	private WebMenuView webMenuView;

	private JstKeyboardWebView mKeyboardView;

	/**
	 * One-shot permit set by WEB_UNLOAD_CLEAR after the page approves leaving; back() or the
	 * http(s) branch of shouldOverrideUrlLoading consumes it, so the next navigation skips
	 * unloadCheck.
	 */
	public boolean canJump = false; // shouldOverrideUrlLoading方法中是否需要增加loadUrl方法,保持页面刷新
	/**
	 * When false, the global layout listener and the HideKeyboard thread keep hiding the system
	 * soft keyboard; WEB_KEYPAD_SHOW and WEB_KEY_HIDE set it false, the keyboard-showing paths set
	 * it true.
	 */
	private boolean keyboardShow=true; //控制系统键盘是否弹出
	/**
	 * startTime is taken in onCreate and paired with the destroy time for the stats event in
	 * onDestroy.
	 */
	private String startTime,title,defaultUrl; //页面进入时间，url

	private Dialog dialogAlert=null; //默认提示框
	private Dialog dialogCfm=null; //默认选择框
	
	/**
	 * Items for the next context menu, split with StringUtil.splice; emptied once the menu is
	 * built.
	 */
	private String selectMenuStr="";
	/**
	 * Format string with one %s, filled with the location result and used once by sendLocation.
	 */
	private String LocationJsfun = ""; //定位结果回调的js方法
	/**
	 * When true, back() finishes the activity at once without history or unload handling.
	 */
	public boolean WebError = false;
	/**
	 * JSON text passed from a parent by go2Web; inserted raw into the load callback and into
	 * WEB_LOAD scripts, so it must be a valid JS literal.
	 */
	private String jsonWeb2 = "";
	/**
	 * True only for pages opened through go2Web (extra "web2"); serialFinish reads it.
	 */
	private boolean byOpen = false;
	
	/**
	 * When true the back button is handed to the page through app.callback('back') instead of
	 * back(); reset on every page start.
	 */
	private Boolean doBack = false;
	/**
	 * Set by UI_SETTITLE so onPageFinished does not overwrite a page-supplied title; cleared in
	 * onPageStarted.
	 */
	private boolean titleIsSet = false;
	
	/**
	 * The value "wms" makes the menu icon open the WMS main menu page in webMenu().
	 */
	private String menuStyle = ""; //菜单样式，跨页面需保持
	/**
	 * Set by keypadShow and cleared by WEB_KEY_HIDE; the title long-press uses it to choose the
	 * custom keypad over the system keyboard.
	 */
	private boolean isNumberKeyboard=false;
	/**
	 * Keypad type passed to showKeyboard; WEB_KEYPAD_SHOW sets it to 3.
	 */
	private int numberTpy=3;

	//左上角返回按钮、右上角按钮点击
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The same branching as backClick: the page handles back while doBack is set,
			// otherwise the native back flow runs.
			if (view == backBtn) {
				if (doBack) {
					SendMsg(WebConfig.WEB_JS, "javascript:app.callback('back');/*android.doBackFinish();*/");
				} else {
					back();
				}
			} else if (view == txtRight) {
				// The right-hand text button reports index "0" plus its own text through the menu
				// callback.
				SendMsg(WebConfig.WEBMENU_CLICK, "0", txtRight.getText().toString());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept until onDestroy, which logs this start time with the end time.
		startTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
		WindowManager title = (WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Passes the application WindowManager into an internal WebView config callback by
		// reflection; onDestroy passes null again.
		setConfigCallback(title);
		// Registered so delNotBottomActivity (logout, serial finish) can close this page with the
		// others.
		ActivityManagerTool.getActivityManager().add(this);//将页面添加到管理器
		setContentView(R.layout.activity_web);
		// Order matters: initComponse creates the WebView, initWebView configures it and registers
		// the "android" interface, and only then are scripts and start URLs loaded.
		initComponse();
		initWebView();
		initWMSSetting();
		initValue();
	}
	
	private void initComponse() {
		RelativeLayout webLayout = (RelativeLayout) findViewById(R.id.web_view_layout);
		// The WebView is built in code and added to web_view_layout filling it, which lets
		// onDestroy destroy it directly.
		mWebView = new WebView(this);
		RelativeLayout.LayoutParams webLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webLayout.addView(mWebView, webLP);
		backBtn = (LinearLayout) findViewById(R.id.back); //返回按钮
		titleTxt = (TextView) findViewById(R.id.title);//标题文字
		txtLeft = (TextView) findViewById(R.id.txtLeft); //点击返回点出现的名称
		txtRight = (TextView) findViewById(R.id.txtRight);
		webMenu = (ImageView) findViewById(R.id.webMenu); 
		icoLeft = (ImageView) findViewById(R.id.icoLeft);
		editText = (EditText) findViewById(R.id.editText); //输入框
		webHead = (RelativeLayout) findViewById(R.id.webHead); //标题头
		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain); //主布局

		backBtn.setOnClickListener(btnClick); //左上角返回按钮
		txtRight.setOnClickListener(btnClick); //右上角按钮

		// TYPE_NULL stops the system keyboard from opening for this field while still letting it
		// receive key events.
		editText.setInputType(InputType.TYPE_NULL); //设置输入框属性 用来调数字键盘

		// Each key event, both down and up, sends the field's whole current text to keypad.input
		// in the page; returning false leaves normal key processing in place.
		editText.setOnKeyListener(new View.OnKeyListener() { //数字键盘监听器
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				String value=editText.getText().toString();
				String evenMethod = String.format("javascript:keypad.input('%s');", value);
				SendMsg(WebConfig.WEB_JS, evenMethod);
				return false;
			}
		});

		//标题头长按监听器
		webHead.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				
				titleOpenKeyboard=true;
				// Long-pressing the title reopens whichever keyboard was last in use: the custom
				// keypad of type numberTpy, or the system keyboard with keyboardShow set so the
				// layout listener does not close it.
				if(isNumberKeyboard){
					HideKeyboard();//隐藏系统键盘
					mKeyboardView.showKeyboard(numberTpy);  //打开自定义数字键盘
				}else{
					keyboardShow=true;
					showKeyboardImm();//打开系统键盘
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
	}
	
	private void initWMSSetting() {
		// The injected script needs jQuery ($) in the page; it GETs setting.aspx under
		// MapiConfig.URL_ROOT and passes the response to android.mapAdd under the key
		// 'WMSSetting'.
		String url = MapiConfig.URL_ROOT
				+ "/mobile/service/base/setting.aspx";
		String js = "$.get('" + url
				+ "', function(data){android.mapAdd('WMSSetting',data,'false')});";
		mWebView.loadUrl("javascript:" + js);
	}

	private void initValue() {
		act=this;
		ctx=this;
		
		mKeyboardView=new JstKeyboardWebView(act,ctx); //初始化自定义键盘
		// A non-null Small URI means the page was opened by route, with query parameters url,
		// notitle and title; otherwise the Intent extras are read.
		Uri uri = Small.getUri(this);
		if (uri != null) {
			String from = uri.getQueryParameter("url");
			String notitle = uri.getQueryParameter("notitle");
			// Only the exact value "true" hides the header, which also changes link handling: with
			// the header gone, internal links load in place.
			if (!StringUtil.isEmpty(notitle) && notitle.equals("true")) {
				webHead.setVisibility(View.GONE);
			}
			if (!StringUtil.isEmpty(from)) {
				defaultUrl = URLDecoder.decode(from);
				if (defaultUrl.indexOf("erp321.com") > 0)
					defaultUrl = defaultUrl.replace("http://", "https://");
				loadStartUrl(defaultUrl);
			}

			String title = uri.getQueryParameter("title");
			// The title parameter is used only without a url; with a url, onReceivedTitle and
			// onPageFinished set the title.
			if (StringUtil.isEmpty(from))
				titleTxt.setText(title);
		} else {
			// Both "webUrl" and "url" trigger loadStartUrl, so when both are present the later
			// "url" load replaces the first.
			Bundle bundle = getIntent().getExtras(); //获取页面传过来的参数
			if (bundle.containsKey("webUrl")) { //页面传值的参数和get方式 获取字段一一对应
				defaultUrl = bundle.getString("webUrl");
				if (defaultUrl.indexOf("erp321.com") > 0)
					defaultUrl = defaultUrl.replace("http://", "https://");
				loadStartUrl(defaultUrl);
			}
			if (bundle.containsKey("notitle")) {
				String notitle = bundle.getString("notitle");
				if (!StringUtil.isEmpty(notitle) && notitle.equals("true"))
					  webHead.setVisibility(View.GONE);
			}
			if (bundle.containsKey("url")) {
				String url = bundle.getString("url");
				if (url.indexOf("erp321.com") > 0)
					url = url.replace("http://", "https://");
				loadStartUrl(url);
			}
			// ------------------------------------------
			boolean web2 = getIntent().getBooleanExtra("web2", false);
			if (web2) {
				this.byOpen = true;
				jsonWeb2 = getIntent().getStringExtra("json");
			}
		}

		//定义数字键盘(自定义)的功能
		mKeyboardView.onKeyDown(new OnKeyboardDownListenter() {
			@Override
			public void onKeyValue(String val) {
				String js;
				if (val.equals("sys_imm")) {
					js = "var valstr=document.activeElement.value+'" + val
							+ "';var act = document.activeElement.id;$('#'+act).val('');";
					mWebView.loadUrl("javascript:" + js);
					keyboardShow=true;
					showKeyboardImm(); //打开系统键盘
				} else if(val.equals("enter")){
					js = "var e = jQuery.Event( 'keypress', { keyCode: 13 });var act = document.activeElement.id;$('#'+act).trigger(e);";
					System.out.println(js);
					mWebView.loadUrl("javascript:" + js);
				}else {
					js = "var valstr=document.activeElement.value+'" + val
							+ "';var act = document.activeElement.id;$('#'+act).val(valstr);";
					mWebView.loadUrl("javascript:" + js);
				}
			}

			@Override
			public void onKeyBack() {
				// Backspace deletes the character before the caret: value "1234" with caret at 2
				// gives "1"+"34" = "134"; with the caret at 0 the whole field is cleared.
				String js = "var valstr=document.activeElement.value;"
						  + "var i = document.activeElement.selectionStart;"
						  + "if(i>0){"
							+ "		var resutl = valstr.substring(0,i-1)+valstr.substring(i);"
							+ "		var act = document.activeElement.id;$('#'+act).val(resutl);"
						  + "}else{"
							+ "var act = document.activeElement.id;$('#'+act).val('');"
						  + "}"; 

				mWebView.loadUrl("javascript:" + js);
			}
		});
	}
	
	
	// 加载页面传入的地址，站外链接不加载
	private void loadStartUrl(String url) {
		// Relative URLs are completed first, then off-site ones are refused with an error dialog
		// unless the test flag on mSp is set.
		String fullUrl = WebUtils.urlAutoFull(url);
		if (!WebUtils.urlIsSafe(fullUrl) && !mSp.getIsTest()) {
			DialogJst.showError(MainActivity.this, "暂不支持站外链接！", ErrorInfoUtil.LEVEL_ERROR);
			return;
		}
		mWebView.loadUrl(fullUrl);
	}

	// ------------------------------------------
	// webview设置
	private void initWebView() {
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setBuiltInZoomControls(false);// 支持缩放控件 //要显示控件，一定要设置为true！！！

		// Inserts an app marker before "Android" in the default user agent so the server can tell
		// requests from this app.
		String ua = webSetting.getUserAgentString();  
		mWebView.getSettings().setUserAgentString(ua.replace("Android", "JustErp Android"));  
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The page reaches native code through window.android; scripts built in this class call
		// android.mapAdd, unLoadClear, unSerialFinsh and webReturnVal on it.
		mWebView.addJavascriptInterface(new WebInterface(this, mWebView,
				handler), "android");
		// On API 21+ mixed http/https content is allowed in compatibility mode.
		if (Build.VERSION.SDK_INT >= 21)
			mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		// Remote debugging of web contents is turned on only for debuggable builds on KitKat or
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not load the URL itself; the branches
				// below either load something else, open another screen, or set it false to let
				// the WebView proceed.
				boolean isOver= true;
				if (!WebUtils.urlIsSafe(url)  && ! mSp.getIsTest()) {
					DialogJst.showError(MainActivity.this, "暂不支持站外链接！", ErrorInfoUtil.LEVEL_ERROR);
				} else if (url.startsWith(MapiConfig.URL_ROOT)) {
					// Login or logout pages under URL_ROOT end the session and open the native
					// login route instead of loading.
					if (url.contains("logout.aspx")
							|| url.contains("login.aspx")) {
						logout();
						pageChange("logout", null);
					} else if (url.toLowerCase().contains("register.aspx") && !url.toLowerCase().contains("register.aspx?ud")){
						logout();
						pageChange("register", null);
				    } else {
						// URLs ending in appclose=true and the device-binding QR page return false
						// so the WebView loads them in place; the super call's result is not used.
						if (url.endsWith("appclose=true")) {
							isOver=false;
							super.shouldOverrideUrlLoading(view, url);
						} else if(url.indexOf("/mobile/h5/scm/bind/qrcode.aspx")>0){//绑定设备验证码页面
							isOver=false;
							super.shouldOverrideUrlLoading(view, url);  //需要跳转
						} else {
							// Without a header the link loads in this WebView; with one it opens a
							// new MainActivity with the URL as webUrl.
							if (webHead.getVisibility() == View.GONE) {
								mWebView.loadUrl(WebUtils.urlAutoFull(url));
							} else {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("webUrl", WebUtils.urlAutoFull(url));
								pageChange("web_jst", hashMap);
							}
						}
					}
				} else if (url.startsWith("tel:")) {
					// Drops the 4-character "tel:" prefix, so "tel:123" shows a dialog for "123".
					String phoneNumber = url.substring(4);
					WebUtils.showPhoneDialog(phoneNumber,  MainActivity.this);
				} else if(url.indexOf("http://")>=0||url.indexOf("https://")>=0){
					// With canJump set the URL is loaded here after the https rewrite; without it
					// the page is first asked through unloadCheck and nothing loads now.
					if (canJump) {
						canJump = false;
						view.loadUrl(url.replace("http://www.erp321.com","https://www.erp321.com"));
					} else{
						unloadCheck(url);
						return true;
					}
				} else {
					// Other schemes are loaded directly after the same http-to-https rewrite.
					view.loadUrl(url.replace("http://www.erp321.com","https://www.erp321.com"));
				}
				
				return isOver;
			}

			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				titleIsSet=false; //会话打开，加载页面时增加标题判断
				// Landscape comes from the "landscape" query parameter: "2" is landscape, "3"
				// follows the user setting, any other non-empty value besides "0"/"1" keeps the
				// current orientation, and empty, "0" or "1" force portrait.
				if(url.indexOf("http://")>-1||url.indexOf("https://")>-1){
					hideWebMenu();
					Uri uri = Uri.parse(url);
					String landscapeType = uri.getQueryParameter("landscape");
					if(!StringUtil.isEmpty(landscapeType)&& !landscapeType.equals("0")&&!landscapeType.equals("1")){
						if(landscapeType.equals("2")){ //支持横屏正向
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}else if(landscapeType.equals("3")){ //跟随用户设置
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						}
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				// Back and menu controls return to defaults on every page start, so each page must
				// send WEB_BACK_DO or WEBMENU_SHOW again.
				backReset();
				webMenuReset();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				DialogJst.showError(MainActivity.this, "网络连接出错，请检查一下网络~~", ErrorInfoUtil.LEVEL_FATAL);

			}
			@Override  
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
		        handler.cancel(); // 证书校验失败时不继续加载
		    } 
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					// The layout listener is attached again after each load so keyboard hiding
					// resumes once the 20-second removal has run.
					layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The document title is used unless the page set one or this is the data: error
				// page loaded by WEB_ERROR.
				if(!titleIsSet && url.indexOf("data:text/html")==-1) titleTxt.setText(view.getTitle());

				//回调JS给页面
				if(!StringUtil.isEmpty(jsonWeb2)){
					// Publishes AppConfig.Ver as app.version and calls the page's load callback,
					// adding jsonWeb2 as a second argument for child pages.
					mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load',%s);",AppConfig.Ver,jsonWeb2));  
				}else{
					mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load');",AppConfig.Ver));
				}
				// keypad.js from assets is injected only into http(s) pages; the scheme check
				// ignores case.
				if(url.toUpperCase().indexOf("HTTP://")>=0||url.toUpperCase().indexOf("HTTPS://")>=0){
					String jskp= StringUtil.getAssetTxt(MainActivity.this, "js/keypad.js");
					mWebView.loadUrl("javascript:"+jskp);
				}

				// After every page the WebView cookies for that URL are copied into mSp and passed
				// to CookieUtil.Cookie2Reg.
				CookieManager cookieManager = CookieManager.getInstance();  
				String CookieStr = cookieManager.getCookie(url);  
				CookieUtil.Cookie2SP(CookieStr,mSp);
				CookieUtil.Cookie2Reg(CookieStr);	
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleTxt.setText(title);  //后续设置webtitle
			}
		});

		//页面触摸时重新监听布局变化
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					// Removing before adding stops each touch from stacking another copy of the
					// listener.
					layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
					layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				} catch (Exception e) {
					e.printStackTrace();
					MyLog.e("webview",e);
				}
				return false;
			}
		});
	}
	
	//布局高度变化时判断软键盘状态，不需要时隐藏系统键盘
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if(layoutMain != null){
				DebugLog.i(layoutMain.getRootView().getHeight() + "     " +  layoutMain.getHeight());
				// A gap above 5 px between the root view and the main layout is treated as the
				// soft keyboard being up (e.g. 1920 - 1200 = 720); it is hidden only while
				// keyboardShow is false.
				if ((layoutMain.getRootView().getHeight() - layoutMain.getHeight()) > 5 && !keyboardShow) {   //软键盘关闭
					keyboardHide();
				}
			}
		}
	};
		
	//延时移除布局监听
	private void stopImmListener(){
		// The listener is removed 20 seconds after the call, on the thread whose looper the new
		// Handler uses.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(layoutMain!=null)
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
					} else {
						layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
					}
			}
		}, 20000);
	}
	
	/**
	 * Posts four removals that all run about 20 seconds later, each removing one registration of
	 * the listener.
	 */
	private void stopFourTimeImm(){
		stopImmListener();
		stopImmListener();
		stopImmListener();
		stopImmListener();
	}

	//JS调用系统键盘 在JS调用焦点是影藏虚拟键盘
	private void HideKeyboard(){
		// Checks keyboardShow right away, after 1 s and after a further 10 s, hiding the system
		// keyboard each time it is false; the loop stops at the first check that finds it true.
		new Thread(){
			@Override
			public void run() {
				try {
					int i=0;
					while(i<3){
						if(i==1){
							sleep(1000);
						}else if(i==2){
							sleep(10000);
						}
						if(!keyboardShow) {
							keyboardHide();
							i ++ ;
							continue;
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	
   //返回地理用坐标
    @Override
    public void sendLocation(String result) {
//    	result  ----  经纬度
    	if (!StringUtil.isEmpty(LocationJsfun)) {
			// LocationJsfun holds one %s, e.g. "javascript:cb('%s')" with result "30,120" gives
			// "javascript:cb('30,120')"; clearing it afterwards means only one result is delivered
			// per request.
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
	 * Used by the key handler with a null view; the same choice as the header back button.
	 */
	public void backClick(View v) {
		if (doBack) {
			SendMsg(WebConfig.WEB_JS, "javascript:app.callback('back');" 
							  +"/*android.doBackFinish();*/");
		} else {
			back();
		}
	}
	
	//判断连续操作
	private boolean serialFinish(){
		// Returns false when FINISH_NOW is 89101, and also when it is 89102 on a page not opened
		// by go2Web, which first resets it to 89101 and clears FINISH_OPEN_URL; any other state
		// returns true.
		boolean res = false;
		if (AppConfig.FINISH_NOW != 89101) {
			if (AppConfig.FINISH_NOW == 89102 && !byOpen) {
				AppConfig.FINISH_NOW = 89101;
				AppConfig.FINISH_OPEN_URL = "";
			} else res = true;
		}
		
		return res;
	}

	/**
	 * Without canJump, back asks the page through unloadCheck(""); an approving page leads to
	 * WEB_UNLOAD_CLEAR, which sets canJump and calls back() again. Then history goes back,
	 * finishing toward the parent first if serialFinish is true, or WEB_CLOSE collects the page's
	 * return value when there is no history.
	 */
	private void back() {
		keypadShow(false, 3);
		if (WebError) {
			finish();
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		}else{
			if (canJump) {  //加载页面
				canJump = false; //控制代码的跳转 通过loadurl的方式 局部加载刷新,遇到shouldOverride不需要操作
			} else {
				unloadCheck("");
				return;
			}
			if(mWebView.canGoBack()){
				if(serialFinish())	go2back(WebConfig.AT_WEB2BACK, null);
				mWebView.goBack();
			}else{
				SendMsg(WebConfig.WEB_CLOSE);
			}
		}
	}
	
	private void backReset() {
		doBack = false;
		icoLeft.setImageBitmap(null);
		// Restores the default back arrow and clears its label.
		icoLeft.setBackgroundResource(getIcoID("back"));
		txtLeft.setText("");
	}

	/**
	 * An unknown icon name falls back to the back arrow; the text becomes the label beside it.
	 */
	private void backSet(String txt, String ico) {
		icoLeft.setImageBitmap(null);
		int icoID = getIcoID(ico);
		if (icoID != 0)
			icoLeft.setBackgroundResource(icoID);
		else
			icoLeft.setBackgroundResource(getIcoID("back"));
		txtLeft.setText(txt);
	}

	private int getIcoID(String ico) {
		// Maps an icon name to its drawable; any other name yields 0, which callers read as "not
		// an icon".
		return ico.equals("menu") ? R.drawable.menu_96 :
				ico.equals("scan") ? R.drawable.scan_96 :
				ico.equals("add") ? R.drawable.add_96 : 
				ico.equals("del") ? R.drawable.del_96 :
				ico.equals("close") ? R.drawable.close_96 :
				ico.equals("tool") ? R.drawable.tool_96 :
				ico.equals("ok") ? R.drawable.ok_96 :
				ico.equals("set") ? R.drawable.set_96 :
				ico.equals("search") ? R.drawable.search_96 :
				ico.equals("back") ? R.drawable.back_96 :
				ico.equals("dot") ? R.drawable.dot_96 :
				ico.equals("wms") ? R.drawable.wms_96 :
				ico.equals("logo") ? R.drawable.logo_96 : 0;
	}
	
	private void webMenuReset() {
		webMenu.setImageBitmap(null);
		webMenu.setBackgroundResource(getIcoID("menu"));
		txtRight.setText("");
	}

	private String menuStr="";
	//showWebMenu(menuStr)--根据传入字符串显示右上角菜单
	//注意分割方式
	public void showWebMenu(String txt) {
		menuStr = "";
		String[] menus = StringUtil.splice(txt);
		if (menus.length == 0)
			return;
		else {
			this.menuStyle = txt;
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
		if (webMenu != null)
			webMenu.setVisibility(View.GONE);
	}

	//webMenu右上角菜单中显示选项
	@SuppressWarnings("deprecation")
	public void webMenu(View v) {
		int[] location = new int[2];
		//获取在整个屏幕内的绝对坐标
		webMenu.getLocationOnScreen(location);
		//判断wms的图标字段
		if (this.menuStyle.equals("wms")) {
			HashMap<String, String> argsMap = new HashMap<String, String>();
			argsMap.put("title", MapiConfig.WMS_MAIN_MENU_TITLE);
			argsMap.put("webUrl", MapiConfig.WMS_MAIN_MENU_URL); //url
			pageChange("wms", argsMap);
		} else if (StringUtil.splice(menuStr).length > 1) {
			webMenuView = new WebMenuView(this, handler, menuStr, webMenu);
			webMenuView.showAsDropDown(webMenu, new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {

				}
			});
		} else if (StringUtil.splice(menuStr).length == 1) {
			SendMsg(WebConfig.WEBMENU_CLICK, "0", menuStr);
		} else { // 通过回调给页面,交给页面里的方法处理
			SendMsg(WebConfig.WEBMENU_CLICK, "0", txtRight.getText().toString());
		}

	}
	
	/**
	 * All three overloads go through the handler, so work requested from other threads runs where
	 * the handler was created, here the activity's main thread; the handler reads the texts as
	 * "content" and "content2".
	 */
	protected void SendMsg(int what){
		Message msg = handler.obtainMessage();
		msg.what=what;
		handler.sendMessage(msg);
	}
	
	protected void SendMsg(int what,String content){
		Message msg = handler.obtainMessage();
		msg.what=what;
		Bundle bundle=new Bundle();
		bundle.putString("content", content);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	protected void SendMsg(int what,String content,String content2){
		Message msg = handler.obtainMessage();
		msg.what=what;
		Bundle bundle=new Bundle();
		bundle.putString("content", content);
		bundle.putString("content2", content2);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * argsMap entries become string extras; "web_jst" opens another MainActivity, "logout" and
	 * "register" close every activity above the bottom one and open the main/login route; other
	 * types do nothing.
	 */
	public void pageChange(String type, HashMap<String, String> argsMap) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (argsMap != null)
			for (String key : argsMap.keySet()) {
				bundle.putString(key, argsMap.get(key));
			}
		if (type.equals("web_jst")) {

			intent.setClass(this, MainActivity.class);
			intent.putExtras(bundle);
			this.startActivity(intent);
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		} else if (type.equals("logout") || type.equals("register")) {
			ActivityManagerTool.getActivityManager().delNotBottomActivity();
			Small.openUri("main/login",this);
			overridePendingTransition(R.anim.anim_from_bottom,
					R.anim.anim_to_top);
		}
	}

	public void go2back(int code, Intent intent) {
		// A null intent becomes one with an empty "return" extra; WEB_FINISH_SERIAL closes all
		// non-bottom activities instead of finishing only this one.
		if (intent == null) {
			intent = new Intent();
			intent.putExtra("return", "");
		}
		setResult(code, intent);
		if(code==WebConfig.WEB_FINISH_SERIAL) ActivityManagerTool.getActivityManager().delNotBottomActivity();
		else finish();
		overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
	}


	//页面离开前回调JS的unload，由页面决定是否继续
	public void unloadCheck(String url){
			// The page's app.callback('unload') blocks leaving only by returning the boolean
			// false; any other result or a missing callback allows it. Allowed calls
			// android.unLoadClear(url), blocked calls android.unSerialFinsh(); the url is placed
			// inside single quotes.
			String evenMethod = String.format("javascript:function d(){if(typeof(app) != 'undefined' && typeof(app.callback) == 'function'){var result = app.callback('unload');if(typeof(result) == 'boolean'){if(!result){return false;}}}return true;}d()?android.unLoadClear('%s'):android.unSerialFinsh();",url);
			DebugLog.e(evenMethod);
			mWebView.loadUrl(evenMethod);
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids from 1000 up are native items matched by title; lower ids are the indexes from
		// WEB_SELECT, reported as e.g. {err_code:0, index:2, title:'B'} through
		// app.callback('opt', ...).
		if(item.getItemId()>=1000){
			if(item.getTitle().equals("重新加载")){
				mWebView.reload();
			}else if(item.getTitle().equals("禁用缓存")){
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
			}else if(item.getTitle().equals("关闭禁用缓存")){
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
		}else{
			String result = String.format("{err_code:0, index:%s, title:'%s'}",item.getItemId(),item.getTitle());
			SendMsg(WebConfig.WEB_JS, "javascript:app.callback('opt'," + result + ");");
		}
		return super.onContextItemSelected(item);
	}
	
	//调用扫描等操作时的页面回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is by resultCode, not requestCode; 0 (cancelled) is ignored.
		if (resultCode == 0) return;
		switch (resultCode) {
		case WebConfig.AT_LOGIN_SUCCESS:
			finish();
			break;
		case WebConfig.AT_REG_SUCCESS:
		case WebConfig.AT_REG_CANCEL:
			finish();
			break;
		case WebConfig.AT_QR_FINISEHD:
			// A scanned QR URL is rewritten to https and loaded in this page.
			String url = data.getStringExtra("url").replace("http://www.erp321.com","https://www.erp321.com");
			mWebView.loadUrl(WebUtils.urlAutoFull(url));
			DebugLog.e(url);
			break;
		case 7:
			// The "text" extra is wrapped into a result object and placed into the "jsFun" format
			// string, which must contain one %s.
			String returnStr = String.format("{err_code:%s,err_message:\"%s\",value:\"%s\"}", 0, "" ,data.getStringExtra("text"));
			String evenMethod = String.format(data.getStringExtra("jsFun"),returnStr);//回调js方法
			mWebView.loadUrl(evenMethod);
			DebugLog.e(evenMethod);
			break;
		case WebConfig.AT_WEB2BACK:
			// A non-empty value from a child page goes to the page's open callback via
			// WEB_RETURN_DO; otherwise, during a serial finish, the page is told to go back too.
			String returnVal = data.getStringExtra("return");
			if(!StringUtil.isEmpty(returnVal)) {
				SendMsg(WebConfig.WEB_RETURN_DO,returnVal);
				break;
			}
			if(serialFinish()){
				String url2 = "javascript:app.back();";
				SendMsg(WebConfig.WEB_JS,url2);
			}
			break;
		case 100:
			String value = data.getStringExtra("value");
			String method = data.getStringExtra("method");
			// Calls the given page function with the value inserted unquoted, e.g. method "f" and
			// value "1" give "javascript:f(1);".
			String js = "javascript:"+method+"("+ value +");";
			mWebView.loadUrl(js);
			break;
		default:
			break;
		}
		
	}
	

	// ------------------------------------------
	// 软键盘显示

	// 隐藏软键盘(只适用于Activity)
	public void keyboardHide() {
		// Uses the WebView's window token, so it does nothing once the WebView is null.
		if (mWebView != null) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
		}
	}

	//弹出系统键盘，加定时器隐藏键盘问题
	public void showKeyboardImm() {
		// The custom keypad is hidden first so the two keyboards are never shown together.
		mKeyboardView.hideKeyboard(); //隐藏自定义键盘
				
		if (mWebView != null) {
			// 显示或者隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 显示软键盘
			imm.showSoftInput(mWebView, 0);
		}
	}
	/**
	 * 弹出键盘
	 * @param cc 控制自定义键盘开关（true：打开，false：关闭）
	 * @param type 键盘类型
	 */
	public void keypadShow(boolean cc,int type){
		// Marks the numeric keypad as in use even when closing it, and always closes the system
		// keyboard.
		isNumberKeyboard=true;
		if (cc){
				mKeyboardView.showKeyboard(type);  //打开自定义数字键盘
		}else {
				mKeyboardView.hideKeyboard();
		}						
		keyboardHide();//隐藏系统键盘
	}
	
	private boolean titleOpenKeyboard=false;
	/**
	 * Central dispatcher for WebInterface and SendMsg requests; cases reply to the page by loading
	 * "javascript:" URLs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String content = null; 
			switch(msg.what){
			case WebConfig.UI_SETTITLE:
				titleIsSet=true; //会话打开，加载页面时增加标题判断
				content = bundle.getString("content");
				titleTxt.setText(content);
				break;
			case WebConfig.WEBMENU_CLICK:
				// web右上角菜单
				String i = bundle.getString("content");
				String txt = bundle.getString("content2");
				// With an empty title the field is dropped: index "0" and title "Save" give
				// {err_code:0,err_message:"",index:"0",title:"Save"}, an empty title gives only
				// err_code, err_message and index.
				String returnDta=String.format("{err_code:0,err_message:\"\",index:\"%s\",title:\"%s\"}",i,txt);
				if(txt.equals(""))returnDta=String.format("{err_code:0,err_message:\"\",index:\"%s\"}",i);
				String evenMethodMenu = String.format("javascript:app.callback('menu', %s);", returnDta);//回调js方法
				mWebView.loadUrl(evenMethodMenu);
				DebugLog.e(evenMethodMenu);
				break;
			case WebConfig.WEB_JS:
				DebugLog.e("执行JS");
				String evenMethod = bundle.getString("content");
				DebugLog.e("\nevenMethodJS:"+evenMethod);
				try {
					if(mWebView!=null){
						mWebView.loadUrl(evenMethod);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case WebConfig.WEB_ERROR:
				content = bundle.getString("content");
				DebugLog.e("WEB_ERROR:"+ content);
				if (mWebView != null) {
					// Shows an inline error page and also an error dialog; loadData gives it a
					// data: URL, which onPageFinished skips when setting the title.
					mWebView.loadData(String.format("<br /><br /><center " +
							"style='font-size:18px;'>服务器连接失败</center><br /><br /><center style='font-size:12px;color:#aaa'>%s</center>", content)
							, "text/html; charset=UTF-8", null);
					DialogJst.showError(MainActivity.this, "服务器连接失败", ErrorInfoUtil.LEVEL_ERROR);
				}
				break;

			case WebConfig.WEB_UNLOAD_CLEAR:
				String jumpUrl = bundle.getString("content");
				canJump = true;
				// canJump is already set, so an empty URL completes back() and a non-empty one
				// navigates through location.href and is then loaded by shouldOverrideUrlLoading.
				if (StringUtil.isEmpty(jumpUrl)) {
					back();
					break;
				}
				mWebView.loadUrl("javascript:window.location.href='" + jumpUrl + "';");
				break;

			case WebConfig.WEB_LOAD:
				evenMethod = bundle.getString("content");
				// The content is a format string whose %s receives jsonWeb2.
				SendMsg(WebConfig.WEB_JS,String.format(evenMethod, jsonWeb2));
				break;

			case WebConfig.WEB_LANDSCAPE:
				content = bundle.getString("content");
				// "true" in any case selects landscape; anything else portrait.
				if(content.equalsIgnoreCase("true")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;	
				
			case WebConfig.WEB_NEW:
				String url1 = bundle.getString("content");
				String json = bundle.getString("content2");
				String style = bundle.getString("content3");

				// The soft keyboard is closed before the child page opens.
				keyboardHide();
				go2Web(WebUtils.urlAutoFull(url1),json,style);
				break;
			case WebConfig.WEB_BACK:
				DebugLog.e("执行返回");
				back();
				break;
				
			case WebConfig.WEB_BACK_DO:
				DebugLog.e("只有点返回的时候触发");
				content  = bundle.getString("content");
				String content2 = bundle.getString("content2");
				// The page takes over back handling with its own label and icon until the next
				// page start resets it.
				backSet(content, content2);
				doBack = true;
				break;
				
			case WebConfig.WEB_BACK_DO_FINISH:
				DebugLog.e("返回回调处理完毕");
				// The page has finished its own back handling, so the native back flow runs with
				// doBack cleared.
				doBack = false;
				back();
				break;
				
			case WebConfig.WEBMENU_SHOW:
				menuStr = bundle.getString("content");
				showWebMenu(menuStr);
				break;
				
			case WebConfig.WEB_FINISH_SERIAL:
				if(serialFinish())SendMsg(WebConfig.WEB_BACK);
				break;
				
			case WebConfig.LOCATION_START:
				LocationJsfun = bundle.getString("content");
				startLocation();
				break;
				
			case WebConfig.WEB_CLOSE:
				DebugLog.e("web窗口关闭");				
				// Asks the page to send window.returnValue as JSON to android.webReturnVal;
				// WEB_RETURN then passes it to the parent with AT_WEB2BACK.
				SendMsg(WebConfig.WEB_JS,String.format("javascript:android.webReturnVal(JSON.stringify(window.returnValue));"));
				break;
				
			case WebConfig.WEB_RETURN:
				DebugLog.e("web窗口返回值");
				Intent intents=new Intent();
				content = bundle.getString("content");
				intents.putExtra("return", content);
				go2back(WebConfig.AT_WEB2BACK, intents);
				break;
				
			case WebConfig.WEB_RETURN_DO:
				DebugLog.e("web窗口返回执行");
				
				String jsAdd="";
				// During a serial finish app.back() is appended so the parent also steps back
				// after its open callback.
				if(serialFinish())jsAdd="app.back();";
				
				String openVal = bundle.getString("content");				
				String jsUrl= String.format("javascript:app.callback('open',%s);%s",openVal,jsAdd);				
				if(StringUtil.isEmpty(openVal)){
					jsUrl= String.format("javascript:app.callback('open');%s",jsAdd);
				}				
				SendMsg(WebConfig.WEB_JS, jsUrl);
				break;
				
			case WebConfig.WEB_ALERT:
				DebugLog.e("提示框 ok");
					// Type 1 is a single-button alert; nulling the field on click lets the back
					// key work again, since onKeyDown waits for both dialogs to be null.
					dialogAlert = new Dialog(MainActivity.this, layoutMain,bundle.getString("content"), 1);
					
					dialogAlert.setBack(new Dialog.Back() {
						@Override
						public void onClick(int ind) {
							dialogAlert = null;
							SendMsg(WebConfig.WEB_JS,"javascript:app.callback('msg');");
						}
					});
				break;	
				
			case WebConfig.WEB_CFM:
				DebugLog.e("选择框 yes no");
					dialogCfm = new Dialog(MainActivity.this, layoutMain,bundle.getString("content"), 2);
					dialogCfm.setBack(new Dialog.Back() {
						@Override
						public void onClick(int ind) {
							dialogCfm = null;
							// Button 1 reports true and button 2 false to app.callback('cfm',
							// ...).
							switch (ind) {
							case 1: SendMsg(WebConfig.WEB_JS,"javascript:app.callback('cfm',true);");
									break;
							case 2: SendMsg(WebConfig.WEB_JS,"javascript:app.callback('cfm',false);");
									break;
							default:	break;
							}	
						}
					});
				break;	
			case WebConfig.WEB_SELECT:
				DebugLog.e("选择框 多项");
				selectMenuStr = bundle.getString("content");
				// Menu item ids are the list indexes (below 1000, so selections come back as
				// 'opt'); empty entries are skipped but keep their index, e.g. "A", "", "C" give
				// items 0 and 2.
				if(selectMenuStr.length()>0){
					mWebView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){  
						@Override
						public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo){
							menu.clear();
							String[] menuList = StringUtil.splice(selectMenuStr);

							for(int index=0;index<menuList.length;index++){
								if(menuList[index].length()>0) menu.add(Menu.NONE,index,Menu.NONE, menuList[index]); 
							}
							selectMenuStr="";
						}
					});  
					mWebView.showContextMenu();
				}
				break;
				
			case WebConfig.WEB_KEYPAD_HIDE:
				keypadShow(false, 3);
				stopFourTimeImm(); 
				break;					

				// -------------打开系统键盘----------------
			case WebConfig.WEB_KEYPAD_SYS_SHOW:
				// The layout listener watches for the keyboard and is scheduled for removal in 20
				// s; keyboardShow true keeps it from closing the system keyboard.
				layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				stopFourTimeImm();
				keyboardShow = true;
				showKeyboardImm(); //打开系统键盘
				break;
				
			case WebConfig.WEB_KEYPAD_SHOW:
				layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				stopFourTimeImm();
				// keyboardShow false lets the layout listener and HideKeyboard keep the system
				// keyboard closed while custom keypad type 3 shows.
				keyboardShow = false;
				HideKeyboard();//隐藏系统键盘
				numberTpy=3;
				keypadShow(true, numberTpy);
				break;
			case WebConfig.WEB_KEY_HIDE:
				isNumberKeyboard=false;
				keyboardShow = false;
				break;
			case WebConfig.WEB_KEY_SHOW:
				keyboardShow = true;
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	@SuppressWarnings("deprecation")
	protected void onDestroy() {
		setConfigCallback(null) ;
		// The listener is removed and the WebView destroyed before references are nulled; the
		// title is read afterwards for the stats event.
		layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		mWebView.removeAllViews();
		mWebView.destroy();
		
		Properties prop = new Properties();
		String title=titleTxt.getText().toString();
		// Logs one StatService "webpage" event keyed by the title with special characters
		// stripped, valued "start~end" in yyyy-MM-dd HH:mm:ss.
		prop.setProperty(StringUtil.getNoSpecialCharStr(title), startTime+"~"+DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
		StatService.trackCustomKVEvent(this, "webpage", prop);
		

		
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

		dialogAlert=null;
		dialogCfm=null;

		editText=null;
		ctx=null;
		act=null;
		
		// Replaces the content view with an empty View.
		setContentView(new View(getApplication()));
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.i("onKeyDown keyCode=" + keyCode);
		// Without a header, hardware back walks WebView history first; otherwise it runs the same
		// back logic as the header button unless a dialog is open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && webHead.getVisibility()==View.GONE){
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK){
			if(dialogAlert==null && dialogCfm==null) backClick(null);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    // Closes a menu popup that is still open when the activity stops.
	    if(webMenuView!=null) webMenuView.dismiss();
	}

	public void setConfigCallback(WindowManager windowManager) {
        try {
            // Follows WebView.mWebViewCore, then mBrowserFrame, to the static sConfigCallback and
            // sets its mWindowManager; if any field is absent or the callback is null, it returns
            // or the exception is swallowed and nothing changes.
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
	

	public void go2Web(String url,String json,String style){
		// An appclose=true URL finishes this activity, but the child is still started.
		if(url.endsWith("appclose=true")) this.finish();
		Intent i = new Intent(this, MainActivity.class);	
		i.putExtra("url", url);
		i.putExtra("json", json);
		i.putExtra("web2", true);
		// The child gets "url", "json" and "web2" extras; its return arrives in onActivityResult,
		// which switches on resultCode, not on this request code 100.
		startActivityForResult(i, 100);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}
	
	
}
