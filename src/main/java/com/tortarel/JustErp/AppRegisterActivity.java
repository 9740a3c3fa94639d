/*
 * Runs a two-step account sign-up screen: step one checks a mobile number and an SMS code with the
 * server, and step two collects company, nickname and password and posts the registration.
 * btnClick drives both steps and sends the code request, the code check and the final post through
 * XUtil.Post, each with the User-Agent built in initValue. The visibility of the two CardViews
 * holds the current step, and the back button uses it to step back or leave. A Timer counts down
 * the resend button and shares recLen with the request callbacks. Static AppConfig fields choose
 * between plain registration and supplier binding, and they feed type and coid into the final
 * post.
 */
package com.tortarel.JustErp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.Jht.R;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.CountDownButton;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.OtherUtils;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.XUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppRegisterActivity extends MainBaseActivity {

	private View backBtn;
	/**
	 * Inputs read by registerPost; reg_phone and reg_code are also validated before the code
	 * check.
	 */
	EditText reg_companyName;
	EditText reg_nickName;
	EditText reg_phone;
	EditText reg_code;
	EditText login_password;
	CountDownButton getCode;
	Button register;
	Button mButton_next;
	CardView mCardView_1;
	CardView mCardView_2;
	/**
	 * mLayout_error_1 with mErrorMessage reports phone and code problems; mLayout_error_2 with
	 * mErrorMessage_2 reports problems found by registerPost.
	 */
	LinearLayout mLayout_error_1;
	LinearLayout mLayout_error_2;
	TextView mErrorMessage;
	TextView mErrorMessage_2;

	ImageView registerActivityImageSee;

	/**
	 * True while the password is shown as plain text; only changeSee flips it.
	 */
	private boolean see = false;
	/**
	 * Countdown timer, created anew by each getCodeStart and cancelled when the count drops below
	 * zero or in onDestroy.
	 */
	private Timer timer = null;
	/**
	 * Seconds left on the resend countdown; set to 60 when a countdown starts and to -1 by failed
	 * code requests, which makes any running countdown end on its next tick.
	 */
	private int recLen = 60;
	/**
	 * Sent as User-Agent with every request; filled once in initValue.
	 */
	private String userAgent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_register);
		// initView must come first, since initValue writes into the views it looks up.
		initView();
		initValue();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the tick task so it no longer posts label updates after the activity is
		// gone; timer stays null if no code was ever sent.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	// 初始化控件
	private void initView() {

		reg_companyName = (EditText) findViewById(R.id.register_activity_edit_usercompany);
		reg_nickName = (EditText) findViewById(R.id.register_activity_edit_nickname);
		reg_phone = (EditText) findViewById(R.id.register_activity_edit_mobile);
		reg_code = (EditText) findViewById(R.id.register_activity_sms);
		getCode = (CountDownButton) findViewById(R.id.register_activity_btn_yzm);
		login_password = (EditText) findViewById(R.id.register_activity_edit_password);
		registerActivityImageSee = (ImageView) findViewById(R.id.register_activity_image_see);
		backBtn = findViewById(R.id.top_back_btn);
		register = (Button) findViewById(R.id.register_activity_btn_confirm);
		mButton_next = (Button) findViewById(R.id.register_activity_btn_next);
		mCardView_1 = (CardView) findViewById(R.id.cv_reg_step_1);
		mCardView_2 = (CardView) findViewById(R.id.cv_reg_step_2);
		mLayout_error_1 = (LinearLayout) findViewById(R.id.layout_error_message);
		mLayout_error_2 = (LinearLayout) findViewById(R.id.layout_error_message_2);
		mErrorMessage = (TextView) findViewById(R.id.tv_error_message);
		mErrorMessage_2 = (TextView) findViewById(R.id.tv_error_message_2);
		registerActivityImageSee
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeSee();
					}
				});
		// One shared listener serves all four buttons and tells them apart by comparing the
		// clicked view by reference.
		backBtn.setOnClickListener(btnClick);
		getCode.setOnClickListener(btnClick);
		register.setOnClickListener(btnClick);
		mButton_next.setOnClickListener(btnClick);
	}

	private void initValue() {
		// Every "Android" in the agent becomes "JustErp Android"; if none was present the marker
		// is appended with no space, so "Foo/1.0" becomes "Foo/1.0JustErp Android".
		userAgent = OtherUtils.getUserAgent(null).replace("Android",
				"JustErp Android");
		if (userAgent.indexOf("JustErp Android") < 0) {
			userAgent += "JustErp Android";
		}
		// In binding mode the form is prefilled from AppConfig and the submit button gets the
		// binding label; otherwise the shared AppConfig values are cleared, so registerPost sends
		// an empty coid.
		if (AppConfig.r_type.equals("bindingSupplier")) {
			if (!StringUtil.isEmpty(AppConfig.r_name)) {
				reg_companyName.setText(AppConfig.r_name);
				reg_nickName.setText(AppConfig.r_name);
			}
			if (!StringUtil.isEmpty(AppConfig.r_phone)) {
				reg_phone.setText(AppConfig.r_phone);
			}
			register.setText("绑定");
		} else {
			register.setText("注册");
			AppConfig.r_coid = "";
			AppConfig.r_phone = "";
			AppConfig.r_name = "";
		}
		// 监听键盘回车
		login_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Pressing Done on the password keyboard submits the same way as the register button;
		// returning false leaves the event unconsumed.
		login_password.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					registerPost();
				}
				return false;
			}
		});
	}

	// 注册功能
	private void registerPost() {
		// Phone and code are sent as entered in step one and are not checked again here.
		String companyName = reg_companyName.getText().toString();
		String nickName = reg_nickName.getText().toString();
		String phone = reg_phone.getText().toString();
		String code = reg_code.getText().toString();
		String pass = login_password.getText().toString();
		// Checks run password, company name, then nickname, and only the first failure is shown,
		// with the offending field shaken.
		if (StringUtil.isEmpty(login_password.getText().toString())) {
			mLayout_error_2.setVisibility(View.VISIBLE);
			mErrorMessage_2.setText("请输入正确的登录密码");
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			login_password.startAnimation(shake);
		} else if (StringUtil.isEmpty(companyName)) {
			mLayout_error_2.setVisibility(View.VISIBLE);
			mErrorMessage_2.setText("请输入公司名称");
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			reg_companyName.startAnimation(shake);
		} else if (StringUtil.isEmpty(nickName)) {
			mLayout_error_2.setVisibility(View.VISIBLE);
			mErrorMessage_2.setText("请输入常用昵称");
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			reg_nickName.startAnimation(shake);
		} else {
			mLayout_error_2.setVisibility(View.INVISIBLE);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("company_name", companyName);
			params.put("user_nick", nickName);
			params.put("login_id", phone);
			params.put("verify_code", code);
			params.put("password", pass);
			params.put("type", AppConfig.r_type);
			params.put("coid", AppConfig.r_coid);
			// type and coid come from the static AppConfig values prepared in initValue.
			params.put("channel", "sc");

			Map<String, String> header = new HashMap<String, String>();
			header.put("User-Agent", userAgent);
			// onFinished stops loading on every path, including errors; onSuccess also stops it
			// before parsing.
			startLoading();
			XUtil.Post(MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.register", header, params,
					new CommonCallback<String>() {
						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							DebugLog.i("error=" + ex.getMessage());
							DialogJst.showError(AppRegisterActivity.this, "连接到服务器失败！", ErrorInfoUtil.LEVEL_FATAL);
						}

						@Override
						public void onFinished() {
							stopLoading();
						}

						@Override
						public void onSuccess(String result) {
							DebugLog.i("result=" + result);
							stopLoading();
							JSONObject response = JSONObject.parseObject(result);
							int errCode = response.getInteger("err_code");
							// The server reports failure with a positive err_code and puts the
							// text in err_message; zero or below counts as success.
							if (errCode > 0) {
								String errTxt = response.getString("err_message");
								mLayout_error_2.setVisibility(View.VISIBLE);
								mErrorMessage_2.setText(errTxt);
							} else {
								new AlertDialog.Builder(AppRegisterActivity.this)
										.setTitle("提示").setMessage("注册成功")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The activity closes only after the success dialog
												// is confirmed.
												finish();
												overridePendingTransition(
														R.anim.anim_to_left, R.anim.anim_from_right);
											}
										}).show();
							}
						}
					});
		}
	}

	// 按钮点击事件
	OnClickListener btnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v == getCode) {
				String phone = reg_phone.getText().toString();
				if (StringUtil.isMobile(phone)) {
					// Disabled before the request so it cannot be sent twice; each failure branch
					// below turns it back on, while success leaves it off until the countdown
					// ends.
					getCode.setClickable(false);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("login_id", phone);
					Map<String, String> header = new HashMap<String, String>();
					header.put("User-Agent", userAgent);
					startLoading();
					XUtil.Post(MapiConfig.URL_ROOT_PUBLIC + MapiConfig.URL_CODE, header, params,
							new CommonCallback<String>() {
								@Override
								public void onCancelled(CancelledException cex) {
								}

								@Override
								public void onError(Throwable ex, boolean isOnCallback) {
									// Setting recLen to -1 ends any countdown still running on its
									// next tick.
									recLen = -1;
									getCode.setClickable(true);
									DialogJst.showError(AppRegisterActivity.this,
											ex.getMessage(), ErrorInfoUtil.LEVEL_FATAL);
								}

								@Override
								public void onFinished() {
									stopLoading();
								}

								@Override
								public void onSuccess(String result) {
									DebugLog.i("result=" + result);
									stopLoading();
									JSONObject response = JSONObject.parseObject(result);
									int errCode = response.getInteger("err_code");
									if (errCode > 0) {
										String errTxt = response
												.getString("err_message");
										mLayout_error_1.setVisibility(View.VISIBLE);
										mErrorMessage.setText(errTxt);
										Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
										reg_phone.startAnimation(shake);
										recLen = -1;
										getCode.setClickable(true);
									} else {
										int succeed = response
												.getInteger("succeed");
										// succeed 1 starts the countdown; 0 and 2 report a failed
										// send or a repeated request and re-enable the button; any
										// other value shows nothing and leaves the button
										// disabled.
										if (succeed == 0) {
											DialogJst.showError(
													AppRegisterActivity.this,
													"发送失败！",
													ErrorInfoUtil.LEVEL_ERROR);
											recLen = -1;
											getCode.setClickable(true);
										} else if (succeed == 1) {
											DialogJst.showError(AppRegisterActivity.this, "发送成功！", ErrorInfoUtil.LEVEL_INFO);
											getCodeStart();
											mLayout_error_1.setVisibility(View.INVISIBLE);
										} else if (succeed == 2) {
											DialogJst.showError(
													AppRegisterActivity.this,
													"请不要重复请求！",
													ErrorInfoUtil.LEVEL_ERROR);
											recLen = -1;
											getCode.setClickable(true);
										}
									}
								}
							});
				} else {
					mLayout_error_1.setVisibility(View.VISIBLE);
					mErrorMessage.setText("请输入有效手机号码");
					Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
					reg_phone.startAnimation(shake);
				}
			} else if (v == backBtn) {
				// If the first card is hidden the user is on step two, so back returns to step
				// one; on step one it closes the screen.
				if (mCardView_1.getVisibility() == View.GONE) {
					mCardView_1.setVisibility(View.VISIBLE);
					mCardView_2.setVisibility(View.GONE);
				} else {
					finish();
					overridePendingTransition(R.anim.anim_from_left,
							R.anim.anim_to_right);
				}
			} else if (v == register) {
				registerPost();
			} else if (v == mButton_next) {
				// Step one needs a phone that StringUtil.isMobile accepts and a non-empty code
				// before checkCode asks the server.
				if (!StringUtil.isMobile(reg_phone.getText().toString())) {
					mLayout_error_1.setVisibility(View.VISIBLE);
					mErrorMessage.setText("请输入有效手机号码");
					Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
					reg_phone.startAnimation(shake);
				} else if (StringUtil.isEmpty(reg_code.getText().toString())) {
					mLayout_error_1.setVisibility(View.VISIBLE);
					mErrorMessage.setText("请输入正确的短信验证码");
					Animation shake = AnimationUtils.loadAnimation(AppRegisterActivity.this, R.anim.shake);
					reg_code.startAnimation(shake);
				} else {
					checkCode(reg_phone.getText().toString(),
							reg_code.getText().toString());
				}
			}
		}
	};

	// 更改密码显示
	private void changeSee() {
		see = !see;
		if (see) {
			login_password.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			registerActivityImageSee.setImageResource(R.drawable.erp_login_see);
		} else {
			login_password
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			registerActivityImageSee
					.setImageResource(R.drawable.erp_login_nosee);
		}
		try {
			// Switching the transformation method can move the cursor, so it is put back at the
			// end of the text; any exception here is ignored.
			login_password.setSelection(login_password.length());
		} catch (Exception ex) {
		}
	}

	// 验证码检查
	private void checkCode(String login_id, String code) {
		String mLogin_id = login_id;
		String mVerify_code = code;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("login_id", mLogin_id);
		params.put("verify_code", mVerify_code);
		Map<String, String> header = new HashMap<String, String>();
		header.put("User-Agent", userAgent);
		startLoading();
		XUtil.Post(MapiConfig.URL_ROOT + "/mobile/api.aspx?from=Android&method=user.checkCode", header, params,
				new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// Loading is stopped here and in onSuccess because this callback's
						// onFinished does nothing.
						stopLoading();
						DebugLog.i("error=" + ex.getMessage());
						DialogJst.showError(AppRegisterActivity.this, "连接到服务器失败！",
								ErrorInfoUtil.LEVEL_FATAL);
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String result) {
						DebugLog.i("result=" + result);
						stopLoading();
						JSONObject response = JSONObject.parseObject(result);
						int errCode = response.getInteger("err_code");
						if (errCode > 0) {
							String errTxt = response.getString("err_message");
							mLayout_error_1.setVisibility(View.VISIBLE);
							mErrorMessage.setText(errTxt);
						} else {
							// Passing the server code check is the only path that reveals the
							// second card.
							mCardView_1.setVisibility(View.GONE);
							mCardView_2.setVisibility(View.VISIBLE);
							mLayout_error_1.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	// 获取验证码开始计时
	private void getCodeStart() {
		// Example: the first tick runs at once, so the label shows 59; after n seconds it shows 59
		// minus n, and at 60 seconds recLen reaches -1, the timer stops and the button is
		// re-enabled.
		recLen = 60;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer thread, so the view changes and the recLen
				// update are moved to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recLen--;
						getCode.setText("剩余" + recLen + "秒");
						if (recLen < 0) {
							// Cancels through the field, which holds the timer created by the most
							// recent getCodeStart.
							timer.cancel();
							getCode.setText("获取验证码");
							getCode.setClickable(true);
						}
					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(task, 0, 1000);
	}
}
