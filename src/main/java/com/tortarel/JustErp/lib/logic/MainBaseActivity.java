/*
 * Base activity that manages a list of registered EditText fields: it tracks which one has focus,
 * chooses between the system soft keyboard and the custom JstKeyboardNumView keypad, and styles
 * each field's background, label and clear/copy views. Fields join mListEditTextList through
 * addEditChangTextListener or addEditChangNumTextListener, which attach the shared mTextWatcher
 * and mEditChange. reSetInputMethod, the setFocus overloads and those listeners then walk that
 * list. The choice of keyboard depends on inputIsUseFlag together with mSp.isInputType(); inputBtn
 * and the F1/F2 keys flip the flag. The class also handles hardware-key navigation, SKU
 * serial-number parsing, logout cleanup, print-result broadcasts and a loading dialog.
 */
package com.tortarel.JustErp.lib.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.A2bigA;
import com.tortarel.JustErp.lib.utils.ACache;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardNumView;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xutils.ex.DbException;

/**
 * Companion views are linked by tag: a field tagged "edit_qty" owns a clear view tagged "qty", a
 * label "label_qty" and a copy view "qty_copy", all looked up in the field's direct parent.
 */
public class MainBaseActivity extends BaseActivity {
	/**
	 * Self reference set in onCreate, so anonymous listeners and the receiver can pass the
	 * activity to DialogJst.
	 */
	public MainBaseActivity mBaseActivity;
	private Context ctx;

	/**
	 * Written only by printResultReceiver: status 100 sets it false, and every other reported
	 * status sets it true.
	 */
	public boolean isPrintAllOrder = false;
	/**
	 * 输入法切换按钮
	 */
	public ImageView inputBtn;
	/**
	 * 首页按钮
	 */
	public ImageView homeBtn;

	/**
	 * 屏幕高度
	 */
	public int screenHeight = 0;
	/**
	 * 屏幕宽度
	 */
	public int screenWidth = 0;
	/**
	 * 是否显示输入法切换按钮
	 */
	public boolean isShowInputBtn = true;

	/**
	 * 是否采用新样式
	 */
	public boolean newStyle = false;
	/**
	 * 按api版本区别的软键盘方法名
	 */
	public String methodName = null;

	/**
	 * Every field this class manages. The add calls do not check for duplicates, and the list
	 * order decides which field reSetInputMethod stops at.
	 */
	private List<EditText> mListEditTextList = new ArrayList<EditText>();

	/**
	 * 系统输入法 启用禁用
	 */
	public boolean inputIsUseFlag = false;
	/**
	 * EditText预设数字键盘
	 */

	public JstKeyboardNumView keyView;
	/**
	 * Only one loading dialog is kept; startLoading dismisses the old one before replacing it.
	 */
	private Dialog prosDialog;
	private Activity act;

	public ACache aCache;

	/**
	 * Weak references let the cached drawables be collected under memory pressure.
	 */
	public HashMap<String, WeakReference<Drawable>> imageCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseActivity = this;
		ctx = this;
		act = this;
		imageCache = new HashMap<String, WeakReference<Drawable>>();
		aCache = ACache.get(this);
		// The upload path is a shared static, so only the first activity to start with it empty
		// fills it in, under the app's external files directory.
		if (StringUtil.isEmpty(MapiConfig.MESSAGE_UPLOAD_PATH)) {
			MapiConfig.MESSAGE_UPLOAD_PATH = getExternalFilesDir(null)
					+ (File.separator + "message_load");
		}
		// Screen size is read once here; mEditChange later uses screenHeight below 1000 to decide
		// whether to reshow the keypad.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕宽高
		screenHeight = wm.getDefaultDisplay().getHeight();
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The status bar and HideUtil are set up after super inflates the layout, so the views
		// they work on already exist.
		super.setContentView(layoutResID);
		setStatusBar();
		HideUtil.init(this);
	}

	@Override
	public void showToastNoSound(String str) {
		ToastUtil.getInstance().showToast(str);
	}

	@Override
	public void showToast(String str) {
		// Unlike showToastNoSound, this goes through DialogJst at toast level, not straight to
		// ToastUtil.
		DialogJst.showError(mBaseActivity, str, ErrorInfoUtil.LEVEL_TOAST);
	}

	/**
	 * For a button tagged "qty" it finds the sibling "edit_qty", empties it and hides the button.
	 * Emptying the field also fires mTextWatcher with an empty value, which shows the copy view.
	 */
	public void clearEditTxt(View imgBtn) {
		String tag = (String) imgBtn.getTag();
		View parView = (View) imgBtn.getParent();
		tag = "edit_" + tag;
		((EditText) parView.findViewWithTag(tag)).setText("");
		imgBtn.setVisibility(View.INVISIBLE);
	}

	public void addEditChangTextListener(EditText edit) {
		// Forces a Done action on the keyboard, then registers the field without the uppercase
		// transformation.
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		addEditChangTextListener(edit, false);

	}

	public void addEditChangTextListener(EditText edit, boolean flag) {

		mListEditTextList.add(edit);
		edit.addTextChangedListener(mTextWatcher);
		edit.setOnFocusChangeListener(mEditChange);
		if (flag) {
			// A2bigA is applied only as a display transformation, so the stored text is left as
			// typed.
			edit.setTransformationMethod(new A2bigA());
		}

		edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				// On finger-up a focusable field goes through setFocus(edit), which makes every
				// other listed field unfocusable. Returning false lets the normal touch handling,
				// such as placing the cursor, still run.
				if (event.getAction() == android.view.MotionEvent.ACTION_UP) {

					EditText edit = (EditText) v;
					if (edit.isFocusable()) {
						setFocus(edit);
					}
				}
				return false;
			}
		});
	}

	/** 增加edittext事件 */
	public void addEditChangNumTextListener(EditText edit) {
		// The numeric variant adds no touch listener, so touching such a field does not take focus
		// away from the others.
		mListEditTextList.add(edit);
		edit.addTextChangedListener(mTextWatcher);
		edit.setOnFocusChangeListener(mEditChange);
	}

	public void setInputMethod() {
		if (inputBtn != null) {
			if (!isShowInputBtn) {
				inputBtn.setVisibility(View.GONE);
			} else {

				inputBtn.setVisibility(View.GONE);
				// The click toggles the flag: a white icon means the system keyboard is enabled
				// and a gray icon means it is disabled. The listed fields are then re-applied.
				inputBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (inputIsUseFlag) {
							inputIsUseFlag = false;
							inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_gray));
						} else {
							inputIsUseFlag = true;
							inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_white));
						}
						reSetInputMethod();
					}
				});
				// Applies the current flag at once, without waiting for a first click.
				reSetInputMethod();
			}
		}
	}

	/**
	 * 重新默认键盘方法
	 */
	@SuppressLint({ "NewApi" })
	public void reSetInputMethod() {
		// 按状态设置文本输入方式
		EditText mEditText;
		// There are three cases. In custom-input mode with the flag on, the system keyboard is
		// enabled and shown on every field that accepts focus. With the flag off, it is disabled
		// and hidden. Outside custom-input mode it is enabled and shown only on the first field
		// that takes focus. A failure on one field is printed and the loop moves on.
		for (Iterator<EditText> iterator = mListEditTextList.iterator(); iterator.hasNext();) {
			mEditText = iterator.next();
			if (mSp.isInputType()) {
				if (inputIsUseFlag) {
					// 获取系统内的方法名
					methodName = getMethodName(methodName);
					// Below API 14 no method name exists, so TYPE_NULL is the only way left to
					// keep the system keyboard from opening.
					if (methodName == null) {
						mEditText.setInputType(InputType.TYPE_NULL);
					} else {
						try {
							// 需要改变的类的名字 Class
							@SuppressWarnings("rawtypes")
							Class cls = EditText.class;
							// 参数为需要调用的方法名字和参数类型
							Method setSoftInputShownOnFocus;
							// Looks up the public one-argument boolean setter by name. If the
							// lookup or the invoke fails, the catch below handles it and only this
							// field is affected.
							setSoftInputShownOnFocus = cls.getMethod(methodName, new Class[] { boolean.class });
							// 设置私有属性可以访问
							setSoftInputShownOnFocus.setAccessible(true);
							// 启用该系统自带输入法
							setSoftInputShownOnFocus.invoke(mEditText, true);
							// requestFocus returns true only when the field actually took focus,
							// so keyboards are never shown for fields that refuse it.
							if (mEditText.requestFocus()) {
								showInputSoft(mEditText);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// 获取系统内的方法名
					methodName = getMethodName(methodName);
					if (methodName == null) {
						mEditText.setInputType(InputType.TYPE_NULL);
					} else {
						try {
							// 需要改变的类的名字 Class
							@SuppressWarnings("rawtypes")
							Class cls = EditText.class;
							// 参数为需要调用的方法名字和参数类型
							Method setSoftInputShownOnFocus;
							setSoftInputShownOnFocus = cls.getMethod(methodName, new Class[] { boolean.class });
							// 设置私有属性可以访问
							setSoftInputShownOnFocus.setAccessible(true);
							// 禁用该系统自带输入法
							setSoftInputShownOnFocus.invoke(mEditText, false);

							if (mEditText.requestFocus()) {
								hideInputSoft(mEditText);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				// 获取系统内的方法名
				methodName = getMethodName(methodName);
				if (methodName == null) {
					mEditText.setInputType(InputType.TYPE_NULL);
				} else {
					try {
						// 需要改变的类的名字 Class
						@SuppressWarnings("rawtypes")
						Class cls = EditText.class;
						// 参数为需要调用的方法名字和参数类型
						Method setSoftInputShownOnFocus;
						setSoftInputShownOnFocus = cls.getMethod(methodName, new Class[] { boolean.class });
						// 设置私有属性可以访问
						setSoftInputShownOnFocus.setAccessible(true);
						// 启用该系统自带输入法
						setSoftInputShownOnFocus.invoke(mEditText, true);
						if (mEditText.requestFocus()) {
							showInputSoft(mEditText);
							// Stops at the first field that takes focus, so later fields in the
							// list cannot pull focus away from it.
							break;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 隐藏系统键盘
	 *
	 * @param mEditText
	 */
	@Override
	public void hideInputSoft(EditText mEditText) {
		// On devices where SystemUtil's check returns false, nothing is hidden. Flag 0 hides the
		// keyboard regardless of how it was opened.
		boolean isNotMeizu = SystemUtil.isNotMeizu();
		if (isNotMeizu) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 显示输入法（移动设备用）
	 *
	 * @param mEditText
	 */
	@SuppressWarnings("all")
	public void showInputSoft(EditText mEditText) {
		// The 200 ms delay lets the focus change finish before a keyboard is chosen. Without
		// keyboard_view in the layout, the system keyboard is always forced. With it, a plain or
		// signed number field gets the custom keypad, and any other input type gets the system
		// keyboard.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				View kview = MainBaseActivity.this.findViewById(R.id.keyboard_view);
				if (kview == null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
					}
				} else {
					int type = mEditText.getInputType();
					if (type != InputType.TYPE_CLASS_NUMBER
							&& type != (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
							|| type == InputType.TYPE_CLASS_TEXT) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							// 显示输入法
							imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
						}
					} else {
						hideInputSoft(mEditText);
						showNumKeyBoard(mEditText);
					}
				}
			}
		}, 200);

	}

	@Override
	public void addConfData(String key, String val, boolean isSaveDB) {
		// The value is cleaned by jsonClear before it is stored, both in the static map and in
		// HashHelp. It is written to the database only when isSaveDB is true.
		String s = StringUtil.jsonClear(val);
		AppConfig.map.put(key, s);
		HashHelp hashHelp = new HashHelp(mBaseContext);
		if (isSaveDB) {
			hashHelp.set(key, s);
		}
	}

	@Override
	public void addConfData(String key, Object val) {
		// The Object overload keeps the value in memory only and never persists it.
		AppConfig.map.put(key, val);
	}

	/**
	 * 设置编辑框显示数字键盘
	 *
	 * @param editView
	 */
	public void setNumEditView(EditText editView) {
		// With no handler, Enter only closes the keypad and nothing is posted.
		setNumEditView(editView, null);
	}

	/**
	 * 设置编辑框显示数字键盘
	 *
	 * @param mEditText
	 * @param mHandle
	 */
	public void setNumEditView(final EditText mEditText, final Handler mHandle) {
		// Non-PDA devices switch to numeric input; on PDAs the input type from the layout is kept.
		if (!mSp.isPdaDevice()) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		mEditText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEditText.requestFocus()) {
					try {
						String value = mEditText.getText().toString();
						int end = value.length();
						if (end > 0) {
							// The cursor goes before the last character, for example index 2 in
							// "123".
							mEditText.setSelection(end - 1);
						}
					} catch (Exception e) {
					}
				}
			}
		});
		View parentView = (View) mEditText.getParent();
		// The handler is stored on the parent view so showNumKeyBoard can find it. Fields sharing
		// one parent therefore share whichever handler was set last.
		parentView.setTag(mHandle);
		mEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The touch is consumed, and any open keypad is closed first so only one shows.
				// The one exception is custom-input mode with the flag off: returning false then
				// leaves the touch to the default system behaviour.
				if (mEditText.hasFocusable()) {
					if (keyView != null) {
						keyView.hideKeyboard();
						keyView = null;
					}
					if (mSp.isInputType()) {
						if (inputIsUseFlag) {
							showNumKeyBoard(mEditText);
						} else {
							return false;
						}
					} else {
						showNumKeyBoard(mEditText);
					}
					return true;
				}
				return true;
			}
		});

		mEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
				// On Enter the keypad closes and a Message carrying the field in obj goes to the
				// handler. Returning true consumes every editor action, Enter or not.
				if (isKeyEnter(keycode, event)) {
					if (keyView != null) {
						keyView.hideKeyboard();
						keyView = null;
					}
					if (mHandle != null) {
						Message msg = new Message();
						msg.obj = mEditText;
						mHandle.sendMessage(msg);
					}
				}
				return true;
			}
		});
	}

	/**
	 * 数字键盘
	 *
	 * @param mEditText
	 */
	public void showNumKeyBoard(final EditText mEditText) {
		boolean isNotMeizu = SystemUtil.isNotMeizu();
		if (isNotMeizu) {
			View parentView = (View) mEditText.getParent();
			// Expects the parent's tag to be a Handler or null, which is how setNumEditView leaves
			// it.
			Handler mHandle = (Handler) parentView.getTag();
			mEditText.setSingleLine(false);
			int inputback = mEditText.getInputType();
			// While the keypad is built, the input type is TYPE_NULL so the system keyboard does
			// not open; the saved type is restored straight after, and the cursor moves to the
			// end.
			mEditText.setInputType(InputType.TYPE_NULL);
			keyView = new JstKeyboardNumView(act, ctx, mEditText, mHandle);
			if (keyView != null) {
				keyView.showKeyboard();
				mEditText.setSingleLine(true);
				mEditText.setInputType(inputback);
				try {
					mEditText.setSelection(mEditText.getText().length());
				} catch (Exception e) {
					Log.e("BaseActivity", "showNumKeyBoard: ", e);
				}
			}
		}
	}

	/**
	 * 多个edittext控制只能有一个获取焦点,其他不可以获取焦点
	 *
	 * @param currentEditText
	 * @param editTexts
	 */
	public void setFocus(EditText currentEditText, EditText editTexts[]) {
		if (currentEditText != null) {
			if (editTexts != null) {
				for (EditText editText : editTexts) {
					// Fields are matched by view id, so a field sharing the current one's id keeps
					// its focus settings.
					if (editText.getId() != currentEditText.getId()) {
						editText.setFocusable(false);
						editText.setFocusableInTouchMode(false);
					}
				}
			}
			currentEditText.setFocusable(true);
			currentEditText.setFocusableInTouchMode(true);
			currentEditText.requestFocus();
			// This overload also empties the newly focused field, unlike setFocus(EditText,
			// boolean).
			currentEditText.setText("");
		}
	}

	/**
	 * 单个edittext获取焦点,其他不可以获取焦点
	 *
	 * @param currentEditText
	 */
	public void setFocus(EditText currentEditText) {
		setFocus(currentEditText, true);
	}

	/**
	 * 设置控件是否可以获取焦点
	 *
	 * @param currentEditText
	 * @param focusb
	 */
	public void setFocus(View currentEditText, boolean focusb) {
		if (currentEditText != null) {
			currentEditText.setFocusable(focusb);
			currentEditText.setFocusableInTouchMode(focusb);
		}
	}

	/**
	 * 单个edittext获取焦点,其他不可以获取焦点,且赋值
	 *
	 * @param currentEditText
	 * @param txt
	 */
	public void setFocusAndSetText(final EditText currentEditText, String txt) {
		if (currentEditText != null) {
			try {
				// The text is set right away, but focus follows 500 ms later. setFocus(EditText)
				// does not clear text, so the value survives, and any failure in the delayed step
				// is only logged.
				currentEditText.setText(txt);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							setFocus(currentEditText);
						} catch (Exception e) {
							MyLog.d("e", e);
						}
					}
				}, 500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置edittext是否可获取焦点,获取焦点时其他不可以获取焦点
	 *
	 * @param currentEditText
	 * @param flag
	 */
	@SuppressLint("NewApi")
	public void setFocus(EditText currentEditText, boolean flag) {
		// When flag is true, the field gets the focused background and focus. When false, the
		// system keyboard on focus is disabled and the off background applied. The tag-linked
		// clear and label views are then updated. Only the true case goes on to unfocus the other
		// listed fields and, outside custom-input mode, open the system keyboard.
		if (currentEditText != null) {
			try {
				currentEditText.setFocusable(flag);
				currentEditText.setFocusableInTouchMode(flag);
				try {
					if (flag) {
						// setBackground needs API 16; on older versions the background is left as
						// it is.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							if (newStyle) {
								currentEditText.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new));
							} else {
								currentEditText.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
							}
						}

						currentEditText.requestFocus();
					} else {
						// 获取系统内的方法名
						methodName = getMethodName(methodName);
						if (methodName == null) {
							currentEditText.setInputType(InputType.TYPE_NULL);
						} else {
							try {
								// 需要改变的类的名字 Class
								@SuppressWarnings("rawtypes")
								Class cls = EditText.class;
								// 参数为需要调用的方法名字和参数类型
								Method setSoftInputShownOnFocus;
								setSoftInputShownOnFocus = cls.getMethod(methodName, new Class[] { boolean.class });
								// 设置私有属性可以访问
								setSoftInputShownOnFocus.setAccessible(true);
								// 禁用该系统自带输入法
								setSoftInputShownOnFocus.invoke(currentEditText, false);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							if (newStyle) {
								currentEditText.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new_off));
							} else {
								currentEditText.setBackground(getResources().getDrawable(R.drawable.bg_edittext_off));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					MyLog.d("setfocue", e);
				}

				View paView = (View) currentEditText.getParent();
				String etag = (String) currentEditText.getTag();
				// Tags of five characters or fewer, such as "edit_", are skipped. "edit_qty"
				// becomes "qty".
				if (!StringUtil.isEmpty(etag) && etag.length() > 5) {
					etag = etag.substring(5);
					View cleanView = paView.findViewWithTag(etag);
					View labelView = paView.findViewWithTag("label_" + etag);
					if (cleanView != null) {
						if (flag) {
							String txt = currentEditText.getText().toString().trim();
							// When focused, the clear button shows only if the trimmed text is
							// non-empty.
							if (!StringUtil.isEmpty(txt)) {
								cleanView.setVisibility(View.VISIBLE);
							} else {
								cleanView.setVisibility(View.INVISIBLE);
							}
						} else {
							cleanView.setVisibility(View.INVISIBLE);
						}
					}
					if (labelView != null) {
						if (flag) {
							((TextView) labelView).setTextSize(16);
							((TextView) labelView).setTextColor(getResources().getColor(R.color.black));
						} else {
							((TextView) labelView).setTextSize(14);
							((TextView) labelView).setTextColor(getResources().getColor(R.color.black_text));
						}
					}
				}
				if (!flag) {
					return;
				}
				// Focus is requested again after the background and label changes.
				currentEditText.requestFocus();
				try {
					setFocusList(currentEditText);
					// In custom-input mode the system keyboard is left as reSetInputMethod set it.
					if (mSp.isInputType()) {
						// 使用自定义输入时不处理系统键盘
					} else {
						// 获取系统内的方法名
						methodName = getMethodName(methodName);
						if (methodName == null) {
							currentEditText.setInputType(InputType.TYPE_NULL);
						} else {
							try {
								// 需要改变的类的名字 Class
								@SuppressWarnings("rawtypes")
								Class cls = EditText.class;
								// 参数为需要调用的方法名字和参数类型
								Method setSoftInputShownOnFocus;
								setSoftInputShownOnFocus = cls.getMethod(methodName, new Class[] { boolean.class });
								// 设置私有属性可以访问
								setSoftInputShownOnFocus.setAccessible(true);
								// 启用该系统自带输入法
								setSoftInputShownOnFocus.invoke(currentEditText, true);
								showInputSoft(currentEditText);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				MyLog.d("setfocue", e);
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.d("setfocue", e);
			}
		}
	}

	/**
	 * 集合中除当前外其他不可以获取焦点
	 *
	 * @param mEditText
	 */
	@SuppressLint("NewApi")
	private void setFocusList(EditText mEditText) {
		// Matching is by id, so fields without an id all share View.NO_ID and are treated as the
		// current field together.
		for (EditText edit : mListEditTextList) {
			if (edit.getId() == mEditText.getId()) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					if (newStyle) {
						edit.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new));
					} else {
						edit.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
					}
				}
				continue;
			}
			edit.setFocusable(false);
			edit.setFocusableInTouchMode(false);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				if (newStyle) {
					edit.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new_off));
				} else {
					edit.setBackground(getResources().getDrawable(R.drawable.bg_edittext_off));
				}
			}
		}
	}


	/**
	 * 监视属性 输入框输入后检测输入情况（如显示标记取消按钮）
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable edit) {
			String value = edit.toString();
			// When the field becomes empty, its clear view is hidden and its copy view shown; in
			// custom mode with the flag off, the system keyboard is hidden.
			if (value.length() < 1) {
				for (Iterator<EditText> iterator = mListEditTextList.iterator(); iterator.hasNext();) {
					EditText editText = iterator.next();
					if (editText.getText() != edit) {
						continue;
					}
					if (mSp.isInputType()) {
						if (!inputIsUseFlag) {
							hideInputSoft(editText);
						}
					}
					View paView = (View) editText.getParent();
					String etag = (String) editText.getTag();
					if (!StringUtil.isEmpty(etag) && etag.length() > 5) {
						etag = etag.substring(5);
						View cleanView = paView.findViewWithTag(etag);
						if (cleanView != null) {
							cleanView.setVisibility(View.INVISIBLE);
						}

						View copyView = paView.findViewWithTag(etag + "_copy");
						if (copyView != null) {
							copyView.setVisibility(View.VISIBLE);
						}
					}
					return;
				}
				return;
			}
			for (Iterator<EditText> iterator = mListEditTextList.iterator(); iterator.hasNext();) {
				EditText editText = iterator.next();
				if (editText.getText() == edit) {
					if (mSp.isInputType()) {
						if (!inputIsUseFlag) {
							hideInputSoft(editText);
						}
					}
					View paView = (View) editText.getParent();
					String etag = (String) editText.getTag();
					if (!StringUtil.isEmpty(etag) && etag.length() > 5) {
						etag = etag.substring(5);
						View cleanView = paView.findViewWithTag(etag);
						// indexOf below 1 means "完成--" is absent (-1) or at the very start (0).
						// "完成--x" still shows the clear view, while "A完成--" does not.
						if (editText.isFocused() && (value.indexOf("完成--") < 1)) {
							if (cleanView != null) {
								cleanView.setVisibility(View.VISIBLE);
							}
						}
						View copyView = paView.findViewWithTag(etag + "_copy");
						if (copyView != null) {
							copyView.setVisibility(View.INVISIBLE);
						}

						// When text changes on an unfocused plain-number, signed-number or text
						// field, for example when set from code, the clear view stays hidden.
						if (!editText.isFocused()) {
							int type = editText.getInputType();
							if (type == InputType.TYPE_CLASS_NUMBER
									|| type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
									|| type == InputType.TYPE_CLASS_TEXT) {
								if (cleanView != null) {
									cleanView.setVisibility(View.INVISIBLE);
								}
							}
						}
					}

					return;
				}
			}
		}
	};

	/**
	 * 编辑框焦点改变事件
	 */
	public View.OnFocusChangeListener mEditChange = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean focus) {
			EditText editText;
			if (focus) {
				for (Iterator<EditText> iterator = mListEditTextList.iterator(); iterator.hasNext();) {
					editText = iterator.next();
					if (view.getId() == editText.getId()) {
						View paView = (View) editText.getParent();
						String etag = (String) editText.getTag();
						String txt = editText.getText().toString();
						if (!StringUtil.isEmpty(etag) && txt.length() > 0 && etag.length() > 5) {
							etag = etag.substring(5);
							View cleanView = paView.findViewWithTag(etag);
							if (cleanView != null) {
								cleanView.setVisibility(View.VISIBLE);
							}
						}
						int type = editText.getInputType();
						if (mSp.isInputType()) {
							if (inputIsUseFlag) {
								if (type == InputType.TYPE_CLASS_NUMBER
										|| type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
										|| type == InputType.TYPE_CLASS_TEXT) {
									hideInputSoft(editText);
									// An existing keypad is shown again only on screens shorter
									// than 1000 pixels.
									if (keyView != null && screenHeight < 1000) {
										keyView.showKeyboard();
									}
								} else {
									showInputSoft(editText);
								}
							}
						} else {
							showInputSoft(editText);
						}
					}
				}
			} else {
				for (Iterator<EditText> iterator = mListEditTextList.iterator(); iterator.hasNext();) {
					editText = iterator.next();
					if (view.getId() == editText.getId()) {
						View paView = (View) editText.getParent();
						String etag = (String) editText.getTag();
						if (!StringUtil.isEmpty(etag) && etag.length() > 5) {
							etag = etag.substring(5);
							View cleanView = paView.findViewWithTag(etag);
							if (cleanView != null) {
								cleanView.setVisibility(View.INVISIBLE);
							}
						}
						int type = editText.getInputType();
						if ((type == InputType.TYPE_CLASS_NUMBER
								|| type == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
								|| type == InputType.TYPE_CLASS_TEXT) && keyView != null) {
							keyView.hideKeyboard();
							keyView = null;
						}
					}
				}
			}
		}
	};

	/**
	 * Time of the last first Menu press, used for the 2-second double-press window.
	 */
	private long exitTime = 0;

	/**
	 * 回到首页
	 */
	public void go2Home() {
		// Removes the stacked activities through ActivityManagerTool, finishes this one and plays
		// the left-to-right exit animation.
		ActivityManagerTool.getActivityManager().delNotBottomActivity();
		finish();
		overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super runs first, and its result is returned unless a branch below overrides it.
		boolean keyflag = super.onKeyDown(keyCode, event);
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mSp.isPdaDevice()) {// 返回
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {// 菜单栏
			// On a PDA, the first Menu press shows a hint and records the time. For example, with
			// a first press at 10000 ms and a second at 11500 ms, the gap of 1500 is within 2000,
			// so the second press goes back to the main menu. On non-PDA devices Menu always goes
			// back.
			if ((System.currentTimeMillis() - exitTime) > 2000 && mSp.isPdaDevice()) {
				// 再按一次菜单键返回主菜单
				DialogJst.showError(mBaseActivity, "再按一次返回主菜单!", ErrorInfoUtil.LEVEL_TOAST);
				exitTime = System.currentTimeMillis();
				keyflag = false;
			} else {
				ActivityManagerTool.getActivityManager().delNotMainOrWmsActivity();
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
				keyflag = false;
			}
		} else if (keyCode == KeyEvent.KEYCODE_F1 || keyCode == 202) {// F1
			// F1 or code 202 turns the system keyboard on and F2 or code 203 turns it off; both do
			// nothing until inputBtn has been bound.
			if (inputBtn != null) {
				inputIsUseFlag = true;
				inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_white));
				reSetInputMethod();
			}
		} else if (keyCode == KeyEvent.KEYCODE_F2 || keyCode == 203) {// F2
			if (inputBtn != null) {
				inputIsUseFlag = false;
				inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_gray));
				reSetInputMethod();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {// Home
			ActivityManagerTool.getActivityManager().delNotMainOrWmsActivity();
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			keyflag = false;
		}
		return keyflag;
	}

	/**
	 * 序列号有效性验证
	 *
	 * @param skuSnStr
	 * @param skuId
	 * @return
	 */
	@Override
	public boolean isSkuSN(String skuSnStr, String skuId) {
		// Returns true only when serial numbers are enabled and the formatted code is longer than
		// _NumSkuSNLength with an all-digit tail. When skuId is given, the code must also be
		// exactly skuId followed by the tail. For example, with length 4, "ABC1234" and skuId
		// "abc", 7 equals 3+4 and the head "ABC" matches ignoring case, so the result is true.
		boolean isSN = false;
		if (!StringUtil.isEmpty(skuSnStr)) {
			skuSnStr = skuSnStr.trim();
			if (_SkuSnActivated) {
				// 序列号有效性验证
				skuSnStr = Utility.formatSkuSn(skuSnStr);
				if (skuSnStr.length() > _NumSkuSNLength) {
					String temp = skuSnStr.substring(skuSnStr.length() - _NumSkuSNLength);
					if (StringUtil.isInteger(temp)) { // 末尾序列号部分全为数字，则是有效的序列号
						if (!StringUtil.isEmpty(skuId)) {
							skuId = skuId.trim();
							if (skuSnStr.length() == (skuId.length() + _NumSkuSNLength)) {
								temp = skuSnStr.substring(0, skuSnStr.length() - _NumSkuSNLength);
								isSN = temp.equalsIgnoreCase(skuId);
							}
						} else {
							// With no skuId, any code ending in enough digits is accepted.
							isSN = true;
						}
					}
				}
			}
		}
		return isSN;
	}

	/**
	 * 获取SKU编码 序号标签去除后部序列号
	 *
	 * @param rawSkuId
	 * @return
	 */
	@Override
	public String calcScanSkuId(String rawSkuId) {
		String skuId = "";
		if (!StringUtil.isEmpty(rawSkuId)) {
			skuId = rawSkuId;
			// The serial tail is stripped only when serial numbers are on and batch packing is
			// off. For example, with length 4, a formatted "ABC1234" gives "ABC". If the code is
			// no longer than the tail, the raw input is returned unformatted; empty input gives
			// "".
			if (_SkuSnActivated && !WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
				// 序号标签 截取后部序列号
				String tempSkuId = Utility.formatSkuSn(rawSkuId);
				int snLength = _NumSkuSNLength;
				int snIndex = tempSkuId.length() - snLength;
				if (snIndex > 0) {
					skuId = tempSkuId.substring(0, snIndex);
				} else {
					skuId = rawSkuId;
				}
			}
		}
		return skuId;
	}

	/**
	 * 格式化输入的包装编码
	 *
	 * @param inputPackId
	 * @return
	 */
	@Override
	public String formatPackId(String inputPackId) {
		// Length-limited formatting is left to Utility, using the limit _MaxPackIdLength.
		return Utility.formatPackId(inputPackId, _MaxPackIdLength);
	}

	@Override
	protected void onResume() {
		// The input button is bound lazily on the first resume that finds it null, so the view
		// must exist in the layout by then.
		if (inputBtn == null && isShowInputBtn) {
			inputBtn = (ImageView) findViewById(R.id.top_right_btn1);
			setInputMethod();
		}
		super.onResume();
	}

	/**
	 * 退出登陆 清空配置
	 */
	@Override
	public void logout() {
		// Clears the in-memory and HashHelp configuration, the competence flag, the printing
		// setting and the user session. It then deletes stored CookieDomain rows and drops WebView
		// session cookies. A DbException in the delete is printed, and the cookie reset still
		// runs.
		Set<String> set = AppConfig.map.keySet();
		HashHelp hashHelp = new HashHelp(mBaseContext);
		if (set != null) {
			AppConfig.map.clear();
			hashHelp.removeAll();
		}

		mSp.removeJustSetting("COMPETENCE_IS_FLAG");
		mSp.setPrintingSetting("");
		AppConfig.DB2Map = false;
		mSp.loginOut();
		mSp.cleanUser();
		try {
			DbHelper.getDb().delete(CookieDomain.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		AppConfig.map.clear();

		try {
			DbHelper.getDb().findAll(CookieDomain.class);
			// CookieSyncManager needs createInstance before getInstance can be used for sync.
			CookieSyncManager.createInstance(mBaseContext);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


	//兼容新键盘
	public boolean isKeyEnterNew(int keyCode, KeyEvent event) {

		// The non-short-circuit | checks every case. For example, an editor action with id
		// EditorInfo.IME_ACTION_DONE (6) and a null event counts as Enter.
		boolean flag = (keyCode == KeyEvent.KEYCODE_UNKNOWN)
				| (keyCode == KeyEvent.KEYCODE_ENTER)
				| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) | (keyCode == EditorInfo.IME_ACTION_DONE);

		// When an event is present, only ACTION_DOWN counts, so one key press is not handled twice
		// on key-up.
		flag = flag && (event == null || event.getAction() == KeyEvent.ACTION_DOWN);

		return flag;
	}

	/**
	 * 发送确认Handle的弹出窗口
	 *
	 * @param title
	 * @param message
	 * @param yesText
	 * @param noText
	 * @param msgYes
	 * @param msgNo
	 */
	public void sendConfrimOpenMessage(String title, String message, String yesText, String noText,
			final Handler msgYes, final Handler msgNo) {
		// Nothing is shown while the activity is finishing, since its window can no longer host a
		// dialog. Both handlers must be non-null; each button sends an empty Message.
		if (!isFinishing()) {
			try {

				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(yesText, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								msgYes.sendMessage(new Message());
							}
						})
						.setNegativeButton(noText, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								msgNo.sendMessage(new Message());
							}
						}).create();
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public BroadcastReceiver printResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Two extras layouts are handled: "isSuccess" chooses between a toast and an error
			// dialog, while "status" 1 and 100 toast and other values show an error. An empty
			// message changes nothing, isPrintAllOrder included.
			if ("PRINT_RESULT".equals(intent.getAction())) {

				Bundle bd = intent.getExtras();
				if (bd != null) {
					String msg = bd.getString("result");
					if (bd.containsKey("isSuccess")) {
						boolean isSuccess = bd.getBoolean("isSuccess");
						if (!StringUtil.isEmpty(msg)) {
							if (isSuccess) {
								showToast(msg);
							} else {
								DialogJst.showError(mBaseActivity, msg, ErrorInfoUtil.LEVEL_ERROR);
							}
						}
					} else if (bd.containsKey("status")) {
						if (!StringUtil.isEmpty(msg)) {
							int status = bd.getInt("status");
							if (status == 1) {
								isPrintAllOrder = true;
								DialogJst.showError(mBaseActivity, msg, ErrorInfoUtil.LEVEL_TOAST);
							} else if (status == 100) {
								isPrintAllOrder = false;
								DialogJst.showError(mBaseActivity, msg, ErrorInfoUtil.LEVEL_TOAST);
							} else {
								isPrintAllOrder = true;
								DialogJst.showError(mBaseActivity, msg, ErrorInfoUtil.LEVEL_ERROR);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Subclasses must call this to receive print results; onDestroy unregisters the receiver.
	 */
	public void registerPrintBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("PRINT_RESULT");
		registerReceiver(printResultReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		try {
			// Before destruction, the keyboard is hidden using the focused view's token.
			for (EditText editText : mListEditTextList) {
			}
			View v = getCurrentFocus();     //得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {     //isActive若返回true，则表示输入法打开
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
				}
			}
			try {
				// The exception thrown when the receiver was never registered is deliberately
				// ignored.
				unregisterReceiver(printResultReceiver);
			} catch (Exception e) {
			}
			System.gc();
			// super.onDestroy runs on both the normal and the failure path.
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
			super.onDestroy();
		}
	}

	/**
	 * 打开对话框
	 */
	public void startLoading() {
		try {
			if (prosDialog != null) {
				prosDialog.dismiss();
			}
			// The back key can cancel the dialog, but touching outside it cannot.
			prosDialog = DialogJst.createLoadingDialog(this);
			prosDialog.setCanceledOnTouchOutside(false);
			prosDialog.setCancelable(true);
			prosDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 关闭对话框
	 */
	public void stopLoading() {
		try {
			// The reference is kept after dismissal, so a later startLoading dismisses it again
			// without harm.
			if (prosDialog != null) {
				if (prosDialog.isShowing()) {
					prosDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取按api版本区别的软键盘方法名
	 *
	 * @param methodName
	 * @return
	 */
	@SuppressLint("InlinedApi")
	private String getMethodName(String methodName) {
		// 获取当前api
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		// The argument is overwritten, so the result depends only on SDK_INT: one setter name for
		// API 16 and up, another for 14–15, and null below 14, which callers turn into TYPE_NULL.
		if (currentVersion >= 16) {
			methodName = "setShowSoftInputOnFocus";// api>=16
		} else if (currentVersion >= 14) {
			methodName = "setSoftInputShownOnFocus";// 14<=api<16
		} else {
			methodName = null;// 4.0以下 没有这个方法
		}
		return methodName;
	}
}
