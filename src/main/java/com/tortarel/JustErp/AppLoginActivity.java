/*
 * Runs the login screen, where the user signs in with an account and password or with a mobile
 * number and SMS code, chosen by a radio group and remembered in settings. After a successful
 * post, initDomains reads the Set-Cookie headers, saveDomains stores them, and saveUsername pulls
 * user fields and a host rule out of them. getRoleMenu and getUserMenu then load and merge menu
 * rights before runGo opens MainActivity. Failed attempts count down errorCount, and at zero a
 * 30-second lockout ticks on a Handler and is kept across pauses in the "jst_cache" preferences.
 * Six taps on the logo or header turn on a test mode with a typed server address, and cached
 * UNAME/UPWD settings trigger a one-time automatic login.
 */
package com.tortarel.JustErp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.Jht.R;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.service.LogService;
import com.tortarel.JustErp.lib.logic.storage.internet.JsonHrhander;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.HttpUtil;
import com.tortarel.JustErp.lib.style.view.CountDownButton;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.nestia.biometriclib.BiometricPromptManager;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.xutils.ex.DbException;

public class AppLoginActivity extends MainBaseActivity {
	private EditText userNameEdit, passwordEdit;
	private EditText ipEdit;
	private View loginBtn, registerBtn, findPwdBtn;
	private LinearLayout ipLayout, needOffset;
	private TextView loginText;
	private ImageView headViewImage, footerViewImage, logoImg, forgotActivityImageSee, iv_fingerpring;
	private boolean see = false;
	/**
	 * clickCount counts logo and header taps toward the test-mode switch at 6. delayValue holds
	 * the lockout seconds still left. errorCount starts at 4 and drops by one on each failed login
	 * of either kind. It is never reset in this class, so once it reaches zero every later failure
	 * restarts the 30-second lockout.
	 */
	private int clickCount = 0//测试IP切换点击的次数
			, delayValue = 0//登录连续错误大于错误次数后30秒延迟限制
			, errorCount = 4//记录剩余登入次数
	;
	/**
	 * Set by initDomains from the u_pwd_valid cookie and handed to MainActivity by runGo.
	 */
	private boolean isShowReUpdatePwd = false;
	private SharedPreferences mSharedPreferences;//延迟时间缓存
	private RadioGroup loginTypeGroup;//登录方式选择
	/**
	 * Flipped by the radio group listener; each successful login also stores it as the
	 * "isAccountLoginMode" setting, which onCreate and initValue read back.
	 */
	public boolean isAccountLoginMode = true;//当前是否是用户名登录模式 ,否则为验证码登录模式

	private ImageView accountImg;//账号图标和验证码图标切换
	private ImageView lockImg;//锁头图标和短信图标切换
	private CountDownButton codeBtn;//点击获取验证码
	/**
	 * Each mode keeps its own cache so switching modes puts back what was typed for that mode; the
	 * text watcher writes only into the cache of the current mode.
	 */
	private String loginMobile = "";//缓存验证码登录时的手机号码
	private String loginAccount = "";//缓存用户名登录时的账号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowStatuBar = false;//登录页面不显示通知栏
		// Window features must be requested before any content view is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Picks an alternate layout only while the current time falls inside the fixed window
		// checked by isBetweentSinglesDay.
		if (isBetweentSinglesDay())
		{
			this.setContentView(R.layout.activity_app_login_1111);
		} else
		{
			this.setContentView(R.layout.activity_app_login);
		}
		// Views must be looked up before initValue and the listeners below use them.
		initComponse();
		initValue();
		XGPushManager.unregisterPush(AppLoginActivity.this);

		// Log setup failures are swallowed so the login screen still opens.
		try {
			LogDb.INSTANCE.Init(getApplicationContext());
			LogService.startLogAlarmReceiver(getApplicationContext());
		} catch (Exception e) {
		}

		SystemUtil.addOnSoftKeyBoardVisibleListener(AppLoginActivity.this, new SystemUtil.OnSoftKeyBoardVisibleListener() {
			@Override
			public void onSoftKeyBoardVisible(boolean visible) {
				// Shifts the form up by a fifth of its height while the keyboard shows, e.g. top
				// 400 and height 500 slide to 300 and back to 400 when it hides.
				int top = needOffset.getTop();
				int height = needOffset.getHeight();
				if (visible) {//键盘展开
					Animator.translate(needOffset, 0, 0, top, top - height / 5, 300);
				} else {//键盘收起
					Animator.translate(needOffset, 0, 0, top - height / 5, top, 300);
				}
			}
		});
		// Mode 0 is private; this store only carries delayValue between onPause and onResume.
		mSharedPreferences = getSharedPreferences("jst_cache", 0);

		//初始化登录方式布局
		loginTypeGroup = (RadioGroup) findViewById(R.id.group_login_type);
		loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Any checked id other than the account button selects code mode.
				isAccountLoginMode = checkedId == R.id.rbtn_account;
				switchLoginLayout();
			}
		});

		accountImg = (ImageView) findViewById(R.id.iv_account);
		lockImg = (ImageView) findViewById(R.id.iv_lock);
		codeBtn = (CountDownButton) findViewById(R.id.btn_code);
		codeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = userNameEdit.getText().toString();
				if (StringUtil.isEmpty(mobile)) {
					showToast("请输入手机号");
				} else {
					getLoginCode();
				}
			}
		});
		String login_mobile = mSp.getJustSetting("login_mobile");
		if (!StringUtil.isEmpty(login_mobile)) {
			loginMobile = login_mobile;
		}
		// switchLoginLayout's setText also fires this watcher, which writes the same text back
		// into the current mode's cache.
		userNameEdit.addTextChangedListener(new FloatTextWatcher(50, 50) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				if (isAccountLoginMode) {
					loginAccount = userNameEdit.getText().toString();
				} else {
					loginMobile = userNameEdit.getText().toString();
				}
			}
		});
		String isAccountLogin = mSp.getJustSetting("isAccountLoginMode");
		// Only an explicit "false" selects code mode; a missing or empty setting keeps account
		// mode.
		if (!StringUtil.isEmpty(isAccountLogin) && isAccountLogin.equalsIgnoreCase("false")) {
			isAccountLoginMode = false;
		}
		// check fires the listener above when the selection changes, which applies
		// switchLoginLayout for the restored mode.
		loginTypeGroup.check(isAccountLoginMode ? R.id.rbtn_account : R.id.rbtn_code);
	}

	//根据选择的登录方式更新布局
	private void switchLoginLayout() {
		accountImg.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
		lockImg.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
		forgotActivityImageSee.setVisibility(isAccountLoginMode ? View.VISIBLE : View.GONE);
		codeBtn.setVisibility(isAccountLoginMode ? View.GONE : View.VISIBLE);

		userNameEdit.setHint(isAccountLoginMode ? "请输入ERP帐号" : "请输入手机号码");
		userNameEdit.setInputType(isAccountLoginMode ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);

		passwordEdit.setHint(isAccountLoginMode ? "请输入登录密码" : "请输入验证码");
		// In code mode the code is shown as plain text; only account mode masks the field.
		passwordEdit.setTransformationMethod(isAccountLoginMode ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());

		// Account mode prefers the stored user login id, URL-decoded, and falls back to the typed
		// loginAccount only when none is stored.
		if (isAccountLoginMode) {
			String userId = mSp.getUserLid();
			if (StringUtil.isEmpty(userId) || !isAccountLoginMode) {
				userNameEdit.setText(loginAccount);
			} else {
				userId = URLDecoder.decode(userId);
				userNameEdit.setText(userId);
			}
		} else {
			userNameEdit.setText(loginMobile);
		}
		setAlpha();
	}

	//点击发送验证码按钮
	private void getLoginCode() {
		if (mSp.getIsTest()) {
			String ip = ipEdit.getText().toString();
			if (!StringUtil.isEmpty(ip)) {
				ip = ip.trim();
				MapiConfig.URL_ROOT = "http://" + ip;
				MapiConfig.URL_ROOT_TEST = "http://" + ip;
			}
		} else {
			MapiConfig.URL_ROOT = "https://app.vendor.example";
		}

		// On success the server message is shown and the countdown button starts; on failure a
		// warning dialog appears and the button stays usable.
		JustRequestUtil.post(this, "/login.aspx?from=Android&method=SendVerificationCode&mobile="
				+ userNameEdit.getText().toString() + "#isAllowReturnValue=true", "", new RequestCallBack() {
			@Override
			public void onSuccess(Object o, String msg) {
				showToast(msg);
				codeBtn.start();
			}

			@Override
			public void onFailure(int code, String msg) {
				DialogJst.showError(AppLoginActivity.this, msg, ErrorInfoUtil.LEVEL_WARN);
			}
		});
	}

	/**
	 * Created only in initValue's non-auto-login branch, so it stays null after an automatic
	 * login; checkBiometricPrompt guards for that.
	 */
	private BiometricPromptManager mManager;

	private void initComponse() {
		needOffset = (LinearLayout) findViewById(R.id.need_offset);
		// This panel is what the keyboard listener slides and what btnClick treats as the tap that
		// leaves test mode.
		needOffset.bringToFront();
		// 密碼查看按鈕
		this.forgotActivityImageSee = (ImageView) this.findViewById(R.id.forgot_activity_image_see);
		forgotActivityImageSee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSee();
			}
		});
		userNameEdit = (EditText) this.findViewById(R.id.login_activity_edit_username);
		passwordEdit = (EditText) this.findViewById(R.id.login_activity_edit_password);
		ipLayout = (LinearLayout) this.findViewById(R.id.login_ip_layout);
		ipEdit = (EditText) this.findViewById(R.id.login_ip);
		loginBtn = (View) this.findViewById(R.id.login_btn);
		loginText = (TextView) this.findViewById(R.id.login_textView);
		registerBtn = (View) this.findViewById(R.id.login_activity_textView_register);
		findPwdBtn = (View) this.findViewById(R.id.login_activity_textView_forgot);
		headViewImage = (ImageView) this.findViewById(R.id.login_activity_image_topBg);
		footerViewImage = (ImageView) this.findViewById(R.id.login_activity_image_footer);
		logoImg = (ImageView) this.findViewById(R.id.login_activity_image_logo);
		iv_fingerpring = (ImageView) this.findViewById(R.id.iv_fingerpring);
		// Every clickable view shares btnClick, which branches on which view was tapped.
		loginBtn.setOnClickListener(btnClick);
		registerBtn.setOnClickListener(btnClick);
		findPwdBtn.setOnClickListener(btnClick);
		headViewImage.setOnClickListener(btnClick);
		footerViewImage.setOnClickListener(btnClick);
		logoImg.setOnClickListener(btnClick);
		needOffset.setOnClickListener(btnClick);
		iv_fingerpring.setOnClickListener(btnClick);
	}

	private void initValue() {
		setAlpha();
		// With cached UNAME the screen logs in at once and skips the fingerprint and keyboard-done
		// setup below.
		if (!StringUtil.isEmpty(mSp.getJustSetting("UNAME", ""))) {
			autoLogin();
		} else {
			mManager = BiometricPromptManager.from(this);
			if (!mManager.isBiometricPromptEnable()) {
				iv_fingerpring.setVisibility(View.GONE);
			}
			String userId = mSp.getUserLid();
			if (!StringUtil.isEmpty(userId)) {
				userId = URLDecoder.decode(userId);
				userNameEdit.setText(userId);
				// The fingerprint prompt opens by itself only when a stored user id exists and the
				// last successful login was not a code login.
				if (!"false".equalsIgnoreCase(mSp.getJustSetting("isAccountLoginMode"))) {
					checkBiometricPrompt();
				}
			}

			passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int keycode, KeyEvent event) {
					if (isKeyEnter(keycode, event)) {
						loginPost();
					}
					// Returning true consumes every editor action, not only the done key.
					return true;
				}
			});
		}
	}

	//指纹登陆
	private void checkBiometricPrompt() {
		// On success the fields are filled from credentials saved by the last account login and
		// posted; every other callback does nothing, leaving the manual form.
		if (mManager != null && mManager.isBiometricPromptEnable()) {
			mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
				@Override
				public void onUsePassword() {

				}

				@Override
				public void onSucceeded() {
					mSp.updateLoginFlag();
					userNameEdit.setText(mSp.getJustSetting("login_name_text"));
					passwordEdit.setText(mSp.getJustSetting("login_pwd_text"));
					loginPost();
				}

				@Override
				public void onFailed() {

				}

				@Override
				public void onError(int code, String reason) {

				}

				@Override
				public void onCancel() {

				}
			});
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		setAlpha();
		// Restores the seconds left from onPause and resumes the countdown from there.
		delayValue = mSharedPreferences.getInt("delayValue", 0);
		if (delayValue > 0) {
			startTime();
		} else {
			loginText.setVisibility(View.GONE);
		}
		StatService.onResume(this);
		// Runs on every resume; because autoLogin removes UNAME first, the call from initValue and
		// this one together post the cached credentials only once.
		autoLogin();
	}

	// 使用缓存的用户名和密码自动登录，登录前清除缓存
	private void autoLogin() {
		if (!StringUtil.isEmpty(mSp.getJustSetting("UNAME", ""))) {
			String uName = mSp.getJustSetting("UNAME");
			String uPwd = mSp.getJustSetting("UPWD");
			// The cached credentials are removed before posting, and production mode is forced
			// with the stored URL_ROOT cleared.
			mSp.removeJustSetting("UNAME");
			mSp.removeJustSetting("UPWD");
			mSp.updateIsTest(false);
			mSp.addJustSetting("URL_ROOT", "");
			setSerUrl();
			userNameEdit.setText(uName);
			passwordEdit.setText(uPwd);
			loginPost();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Keeps the seconds left; removing the runnable halts the ticks while paused so onResume
		// restarts from the saved value.
		editor.putInt("delayValue", delayValue);
		editor.commit();
		handler.removeCallbacks(runnable);

		StatService.onPause(this);
	}

	private void startTime() {
		// Disables the login button and the logo and header taps that lead to test mode during the
		// lockout.
		logoImg.setEnabled(false);
		headViewImage.setEnabled(false);
		loginText.setVisibility(View.VISIBLE);
		loginBtn.setEnabled(false);
		loginBtn.setAlpha(0.5f);
		showDelayCount();
	}

	private Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			showDelayCount();
		}
	};

	//倒计时
	private void showDelayCount() {
		// Each tick shows the value, decrements it and reschedules one second later, so starting
		// at 30 it shows 30s down to 1s and re-enables the controls on the 31st call.
		if (delayValue > 0) {
			loginText.setText(delayValue + "s");
			delayValue--;
			handler.postDelayed(runnable, 1000);
		} else {
			logoImg.setEnabled(true);
			headViewImage.setEnabled(true);
			loginText.setVisibility(View.GONE);
			loginBtn.setEnabled(true);
			loginBtn.setAlpha(1);
		}
	}

	// 切换密码显示与隐藏
	private void changeSee() {
		// see starts false, so the first tap reveals the password.
		see = !see;
		if (see) {
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			forgotActivityImageSee.setImageResource(R.drawable.erp_login_see);
		} else {
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏
			forgotActivityImageSee.setImageResource(R.drawable.erp_login_nosee);
		}
		try {
			// Changing the transformation can move the cursor, so it is put back at the end; any
			// error is ignored.
			passwordEdit.setSelection(passwordEdit.length());
		} catch (Exception e) {
		}
	}

	//点击事件响应
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == loginBtn) {
				playEnd();
				loginPost();
			} else if (v == registerBtn) {
				Intent intent = new Intent();
				intent.setClass(AppLoginActivity.this, AppRegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			} else if (v == findPwdBtn) {
				Intent intent = new Intent();
				intent.setClass(AppLoginActivity.this, AppForgotActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			} else if (v == logoImg || v == headViewImage) {
				// The count only grows from logo and header taps; the sixth turns test mode on and
				// resets the count, and tapping the form panel also resets it.
				clickCount++;// 用户点击6次以后激活测试IP输入
				if (clickCount == 6) {
					mSp.updateIsTest(true);
					setSerUrl();
					setAlpha();
					clickCount = 0;
				}
			} else if (v == needOffset) {
				mSp.updateIsTest(false);// 关闭测试
				setSerUrl();
				setAlpha();
				clickCount = 0;
			} else if (v == iv_fingerpring) {//指纹登陆
				checkBiometricPrompt();
			}
		}
	};


	//验证码登录
	private void loginWithCode(final String mobile, String code) {
		// Uses whatever URL_ROOT is already set, because loginPost hands code logins over before
		// its server selection. Failures count toward the same lockout as password failures.
		DialogJst.startLoading(this);
		String methodUrl = "/login.aspx?from=Android&&method=VerificationCodeLogin&mobile=" + mobile + "&verificationCode=" + code;
		HttpUtil.post(methodUrl, new TreeMap<String, String>(), new JsonHrhander() {
			@Override
			public void onFinish() {
				stopLoading();
			}

			@Override
			public void onFailure(String status, String statusStr) {
				errorCount--;
				if (errorCount <= 0) {
					delayValue = 30;
					startTime();
				}
				if (StringUtil.isEmpty(statusStr)) {
					DialogJst.showError(AppLoginActivity.this, "验证码错误!", ErrorInfoUtil.LEVEL_ERROR);
				} else {
					DialogJst.showError(AppLoginActivity.this, statusStr, ErrorInfoUtil.LEVEL_ERROR);
				}
				DialogJst.stopLoading();
			}

			@Override
			public void onSuccess(CallResponse result, HttpResponse response) {
				DialogJst.stopLoading();

				// The mode is stored before the cookies are parsed, so it is kept even if the
				// steps below throw.
				mSp.addJustSetting("isAccountLoginMode", "false");

				try {
					mSp.updateLoginFlag();
					List<CookieDomain> list = initDomains(response);
					saveDomains(list);
					saveUsername(list);

					mSp.addJustSetting("login_mobile", mobile);
					// Clears the saved account credentials, so a later fingerprint success fills
					// both fields with empty text.
					mSp.addJustSetting("login_name_text", "");
					mSp.addJustSetting("login_pwd_text", "");
					mSp.addJustSetting("test_ip", StringUtil.urlClearHttp(MapiConfig.URL_ROOT));
					// A null ReturnValue throws here and lands in the catch, which skips
					// getRoleMenu.
					mSp.addJustSetting("ReturnValue", result.ReturnValue.toString());
					getRoleMenu();
				} catch (Exception e) {
					e.printStackTrace();
					DialogJst.showError(AppLoginActivity.this, e, ErrorInfoUtil.LEVEL_FATAL);
				}
			}
		});
	}

	private void loginPost() {
		final String userName = userNameEdit.getText().toString();
		final String password = passwordEdit.getText().toString();

		// Hides the keyboard before validating so a toast or dialog is not covered.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

		if (StringUtil.isEmpty(userName)) {
			showToast("账号不能为空！");
		} else if (StringUtil.isEmpty(password)) {
			// In code mode this field holds the SMS code, so an empty code also gives this toast.
			showToast("密码不能为空！");
		} else {
			if (!isAccountLoginMode) {
				loginWithCode(userName, password);
				return;
			}

			if (mSp.getIsTest()) {
				String ip = ipEdit.getText().toString();
				if (!StringUtil.isEmpty(ip)) {
					ip = ip.trim();
					String http = "";
					if (!ip.startsWith("http")) {
						http = "http://";
					}
					MapiConfig.URL_ROOT = http + ip;
					MapiConfig.URL_ROOT_TEST = http + ip;
				}
			} else {
				MapiConfig.URL_ROOT = "https://app.vendor.example";
			}

			startLoading();

			// A TreeMap sends the form fields sorted by key.
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("login_id", userName);
			paramsMap.put("password", password);
			HttpUtil.post("/login.aspx?from=Android", paramsMap, new JsonHrhander() {
				@Override
				public void onFinish() {
					stopLoading();
				}

				@Override
				public void onFailure(String status, String statusStr) {
					errorCount--;
					if (errorCount <= 0) {
						delayValue = 30;
						startTime();
					}
					if (StringUtil.isEmpty(statusStr)) {
						DialogJst.showError(AppLoginActivity.this, "密码输入错误多次,请到官网去验证密码!", ErrorInfoUtil.LEVEL_ERROR);
					} else {
						DialogJst.showError(AppLoginActivity.this, statusStr, ErrorInfoUtil.LEVEL_ERROR);
					}
				}

				@Override
				public void onSuccess(CallResponse result, HttpResponse response) {
					mSp.addJustSetting("isAccountLoginMode", "true");
					try {
						mSp.updateLoginFlag();
						List<CookieDomain> list = initDomains(response);
						saveDomains(list);
						saveUsername(list);
						initCookie();
						String lastLoginName = mSp.getJustSetting("login_name_text");
						// A different account than the last one clears the previous user cache and
						// deletes every stored ProductModel row.
						if (!lastLoginName .equals(userName)){
							mSp.clearLastUserCache();
							DbHelper.getDb().delete(ProductModel.class);
						}
						mSp.addJustSetting("login_name_text", userName);
						// These saved credentials are what a later fingerprint success fills back
						// in.
						mSp.addJustSetting("login_pwd_text", password);
						// Stored without the scheme; setAlpha shows it in the address field when
						// test mode is on.
						mSp.addJustSetting("test_ip", StringUtil.urlClearHttp(MapiConfig.URL_ROOT));

						getRoleMenu();
					} catch (Exception e) {
						e.printStackTrace();
						DialogJst.showError(AppLoginActivity.this, e, ErrorInfoUtil.LEVEL_FATAL);
					}
				}
			});
		}
	}

	private void setAlpha() {
		// Each call also pushes the current test flag into MapiConfig, so toggling test mode must
		// be followed by a setAlpha call.
		if (mSp.getIsTest()) {
			ipLayout.setVisibility(View.VISIBLE);
			logoImg.setAlpha(0.5f);
			String hostTestIP = mSp.getJustSetting("test_ip");
			if (!hostTestIP.equals("")) {
				ipEdit.setText(hostTestIP.replace("http://", "").replace("https://", ""));
			}
		} else {
			ipLayout.setVisibility(View.GONE);
			ipEdit.setText("");
			logoImg.setAlpha(1f);
		}
		// 初始化后台地址与测试环境
		MapiConfig.isTest(mSp.getIsTest());
	}

	//存储网络请求获得的cookie
	private void saveDomains(List<CookieDomain> domains) {
		// 存入数据到数据库中
		try {
			// Replaces every stored cookie with this response's set; database errors are only
			// printed.
			DbHelper.getDb().delete(CookieDomain.class);
			DbHelper.getDb().save(domains);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void saveUsername(List<CookieDomain> domains) {
		String uid = "", ulid = "", uname = "", uconame = "", ucoid = "", _gi = "";
		// Matching is by substring of the whole Set-Cookie text, and the checks are independent,
		// so a later header overwrites an earlier match. A "_gi" header is taken as the host rule
		// and skips the other checks.
		for (CookieDomain d : domains) {
			String value = d.getValue();
			if (value.contains("_gi")) {
				_gi = CookieUtil.urlDeocde(filterValue(value) );

				continue;
			}
			if (!StringUtil.isEmpty(value)) {
				if (value.contains("u_lid")) {
					ulid = CookieUtil.urlDeocde(filterValue(value));
				}
				if (value.contains("u_id")) {
					uid = filterValue(value);
				}
				if (value.contains("u_co_name")) {
					uconame = CookieUtil.urlDeocde(filterValue(value));
				}
				if (value.contains("u_name")) {
					uname = CookieUtil.urlDeocde(filterValue(value));
				}
				if (value.contains("u_co_id")) {
					ucoid = CookieUtil.urlDeocde(filterValue(value));
				}
			}
		}
		// The collected fields are published only after every header has been scanned; fields with
		// no matching header stay empty.
		AppConfig.setMapVal("owner_co_id", ucoid);
		mSp.updateUserInfo(ulid, uid, uconame, uname);
		mSp.addJustSetting("ucoid", ucoid);
		// Always called with a non-null rule; an empty one, when no "_gi" cookie came back,
		// selects the default host.
		restHost(_gi);
	}

	private void restHost(String rule) {
		// Test mode leaves URL_ROOT unchanged; otherwise "-1" and "-2" pick alternate hosts and
		// any other value picks the default. In both cases URL_ROOT is saved for later sessions.
		if (mSp.getIsTest()) {
		} else {
			if (rule != null) {
				if (rule.equalsIgnoreCase("-1")) {
					MapiConfig.URL_ROOT = "https://sc.vendor.example";
				} else if (rule.equalsIgnoreCase("-2")) {
					MapiConfig.URL_ROOT = "https://ww.vendor.example";
				} else {
					MapiConfig.URL_ROOT = "https://app.vendor.example";
				}
			}
		}
		mSp.addJustSetting("URL_ROOT", MapiConfig.URL_ROOT);
	}

	private List<CookieDomain> initDomains(HttpResponse responseInfo) {
		List<CookieDomain> list = new ArrayList<CookieDomain>();

		// Each header's raw text is kept as one CookieDomain; only u_pwd_valid is also read, e.g.
		// "u_pwd_valid=0; path=/" gives vals[1] "0" and sets isShowReUpdatePwd true.
		Header[] headers = responseInfo.getHeaders("Set-Cookie");
		for (Header h : headers) {
			CookieDomain d = new CookieDomain();
			d.setValue(h.getValue());

			String value = h.getValue().trim();
			if (value.startsWith("u_pwd_valid")) {
				String arrs[] = value.split(";");
				String vals[] = arrs[0].split("=");
				if (vals[1].equals("0")) {
					isShowReUpdatePwd = true;
				} else {
					isShowReUpdatePwd = false;
				}
			}

			list.add(d);
		}

		return list;
	}

	/**
	 * Returns the value of the first name=value pair, e.g. "u_name=abc; path=/" gives "abc". Empty
	 * input, or a first pair that does not split into exactly two parts such as "a=b=c", gives "".
	 */
	private String filterValue(String value) {
		String str = "";
		if (!StringUtil.isEmpty(value)) {
			if (value.split(";").length != 0) {
				String valueString = value.split(";")[0];
				if (valueString.split("=").length == 2) {
					str = valueString.split("=")[1];
				}
			}
		}
		return str;
	}

	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back pressed more than 2000 ms after the last press only shows the hint and records
			// the time; a second press within 2 seconds closes every tracked activity.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToast("再按一次退出聚水潭!");
				exitTime = System.currentTimeMillis();
			} else {
				ActivityManagerTool.getActivityManager().exit();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断当前日期是否在 2019-11-04 到 2019-11-18 之间
	 *
	 * @return boolean
	 */
	private boolean isBetweentSinglesDay() {
		boolean isThatDay = false;
		try {
			// Both bounds are parsed as midnight in local time and compared inclusively; a parse
			// failure is printed and the method returns false.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date now = new Date();
			Date fromdate = sdf.parse("2019-11-04");
			Date todate = sdf.parse("2019-11-18");

			long nowL = now.getTime();
			long fromdateL = fromdate.getTime();
			long todateL = todate.getTime();

			if (nowL >= fromdateL && nowL <= todateL) {
				isThatDay = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isThatDay;
	}

	/**
	 * Asks "LoadScRoleMenu" with the single argument 0 and stores the list in mSp.MenuModels
	 * before getUserMenu runs. On failure it still navigates after 500 ms with whatever MenuModels
	 * already held.
	 */
	private void getRoleMenu() {
		List list = new ArrayList<Object>();
		list.add(0);
		JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true"
				, "LoadScRoleMenu", list, new RequestCallBack<ArrayList<MenuModel>>() {
			@Override
			public void onSuccess(ArrayList<MenuModel> menuModels, String msg) {
				mSp.MenuModels = menuModels;
				getUserMenu();
			}

			@Override
			public void onFailure(int code, String msg) {
				mhandle.postDelayed(runGo, 500);
			}
		});
	}

	private void getUserMenu() {
		List list = new ArrayList<Object>();
		// getUserID is filled by saveUsername during the login that led here.
		list.add(mSp.getUserID());
		JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true"
				, "LoadUserMenu", list, new RequestCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject obj, String msg) {
				List<String> open = new ArrayList<>();
				List<String> close = new ArrayList<>();

				if (obj.containsKey("open") && obj.get("open") != null) {
					open = obj.getJSONArray("open").toJavaList(String.class);
				}
				if (obj.containsKey("close") && obj.get("close") != null) {
					close = obj.getJSONArray("close").toJavaList(String.class);
				}
				// Ids in open set has to true and ids in close set it to false; open wins when an
				// id is in both, and others keep their role value. For example, menu_id 12 with
				// open ["12"] gets has = true.
				for (MenuModel menuModel : mSp.MenuModels) {
					if (open.contains("" + menuModel.menu_id)) {
						menuModel.has = true;
					} else if (close.contains("" + menuModel.menu_id)) {
						menuModel.has = false;
					}
				}
				// The merged list is persisted as JSON under MENUMODELS before navigating.
				mSp.addJustSetting(JustSP.MENUMODELS, JSONObject.toJSONString(mSp.MenuModels));
				mhandle.postDelayed(runGo, 500);
			}

			@Override
			public void onFailure(int code, String msg) {
				// Schedules navigation and finishes at once, so the screen closes immediately
				// after a failure.
				mhandle.postDelayed(runGo, 500);
				finish();
			}
		});
	}

	Handler mhandle = new Handler();
	/**
	 * Passes the password-renewal flag and isFromLogin to MainActivity, then finishes so back does
	 * not return to this screen.
	 */
	Runnable runGo = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(AppLoginActivity.this, MainActivity.class);
			Bundle bd = new Bundle();
			bd.putBoolean("isShowReUpdatePwd", isShowReUpdatePwd);
			bd.putBoolean("isFromLogin", true);
			intent.putExtras(bd);
			startActivity(intent);
			finish();
		}
	};
}
