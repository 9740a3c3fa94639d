/*
 * Shows user-facing messages for an Activity as a short toast, a styled alert dialog or a
 * registration dialog, and plays a cue through the shared SoundUtil. Each showError overload picks
 * the form from the level code. Everything but toasts goes to showLevel234, which sets the title,
 * icon and sound by level, and shows and logs any Exception-like object it is given. The last
 * toast, the last dialog builder and the last dialog are kept in fields, so a new toast replaces
 * the old one and dismissToast can close an open dialog.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.utils.MyLog;

public class ErrorInfoUtil {

	public static final int LEVEL_INFO = 0;

	public static final int LEVEL_TOAST = 1;

	public static final int LEVEL_WARN = 2;

	public static final int LEVEL_ERROR = 3;

	public static final int LEVEL_FATAL = 4;

	/**
	 * Only the two-argument showError routes this code to the registration dialog; the EditText
	 * and Handler overloads show it as a dialog styled like LEVEL_FATAL.
	 */
	public static final int REG_PHONE = 5;

	/**
	 * The last toast shown is cancelled before the next one, so messages replace each other
	 * instead of queuing.
	 */
	private Toast toast = null;

	private Activity mContext;

	private LayoutInflater inflater;

	private SoundUtil mSoundUtil;

	public ErrorInfoUtil(Activity context, SoundUtil mSoundUtil) {
		this.mContext = context;
		this.mSoundUtil = mSoundUtil;
		// The inflater is taken once from the activity and reused for every dialog layout.
		this.inflater = mContext.getLayoutInflater();
	}

	/**
	 * 捕获异常弹窗
	 * 
	 * @param message
	 *            错误|成功|信息 消息
	 */
	public void showError(final Object message) {
		// A bare message defaults to the warning dialog.
		showError(message, LEVEL_WARN);
	}

	/**
	 * 捕获异常弹窗
	 * 
	 * @param message
	 *            错误|成功|信息 消息
	 */

	public void showError(final Object message, final int level) {
		switch (level) {
		case LEVEL_TOAST:
			showToast(message);
			break;
		case REG_PHONE:
			show_reg(message, null);
			break;
		default:
			// Any class whose name contains "ception" is treated as an Exception and cast; this
			// trace is printed in addition to the logging done in showLevel234.
			if (message != null && message.getClass().getName().indexOf("ception") >= 0) {
				Exception ex = (Exception) message;
				ex.printStackTrace();
			}
			showLevel234(message, level, null, null);
			break;
		}
	}

	/**
	 * 捕获异常弹窗
	 * 
	 * @param message
	 *            错误|成功|信息 消息
	 */
	public void showError(final Object message, final int level, EditText edit) {

		switch (level) {
		case LEVEL_TOAST:
			showToast(message);
			break;
		default:
			// After the dialog's confirm button is pressed, focus returns to this EditText.
			showLevel234(message, level, edit, null);
			break;
		}
	}

	public void showError(final Object message, final int level, Handler hander) {
		switch (level) {
		case LEVEL_TOAST:
			showToast(message);
			break;
		default:
			// The Handler receives an empty Message once the dialog is confirmed.
			showLevel234(message, level, null, hander);
			break;
		}
	}

	/**
	 * Builder for the dialog currently open; it is set to null when its confirm button is pressed,
	 * and dismissToast uses that to tell whether a dialog is still up.
	 */
	private AlertDialog.Builder adb;

	private AlertDialog shownDialog;

	/**
	 * Each call builds a fresh builder, so a second call while a dialog is open shows another
	 * dialog, and the fields then refer only to the newest one.
	 */
	private void showLevel234(final Object message, final int level, final EditText mEditText, final Handler mHandler) {
		try {
			adb = new AlertDialog.Builder(mContext);
			View layout = inflater.inflate(R.layout.customer_dialog, null);
			TextView msgTxt = (TextView) layout.findViewById(R.id.dialog_mesage_txt);
			ImageView msgImg = (ImageView) layout.findViewById(R.id.dialog_icon_img);

			String className = message == null ? "" : message.getClass().getName();

			// A null message shows the fixed system-error text instead of failing on toString.
			if (message == null) {
				msgTxt.setText("系统错误");
			} else if (className.indexOf("ception") >= 0) {
				Exception ex = (Exception) message;
				msgTxt.setText(ex.getMessage());
				// Exceptions go to the crash log and the local log as well as being displayed.
				AsyncLogUtil.crash(ex);
				MyLog.e("Exception", ex);
			} else {
				msgTxt.setText(message.toString());
			}
			// 根据错误层次不同执行不同操作
			if (level == LEVEL_INFO) {
				mSoundUtil.playEnd();
				adb.setTitle("操作提示");
				msgImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_succes));
			} else if (level == LEVEL_WARN) {
				mSoundUtil.playTip();
				adb.setTitle("温馨提示");
				msgImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_info));
			} else {
				mSoundUtil.playAir();
				if (level == LEVEL_ERROR) {
					adb.setTitle("错误");
					msgImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_careful));
				} else {
					adb.setTitle("严重错误");
					msgImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_danger));
				}
			}
			adb.setView(layout);
			adb.setNegativeButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the builder field stops dismissToast from treating this dialog as
					// open.
					dialog.cancel();
					adb = null;
					// The EditText takes priority; the handler is signalled only when no EditText
					// was given, and the callers here never pass both.
					if (mEditText != null) {
						mEditText.requestFocus();
					} else if (mHandler != null) {
						mHandler.sendMessage(new Message());
					}
				}
			});
			// Back and outside taps cannot close it, so a user can only close it through the
			// confirm button and its focus or handler step.
			adb.setCancelable(false);
			shownDialog = adb.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void show_reg(final Object message, final Handler mHandler) {
		try {
			// The dialog is shown before its content view is set, so its window exists and its
			// contents are then replaced by the custom registration layout.
			final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.alert_dialog_reg);

			TextView textView = (TextView) window.findViewById(R.id.tv_message_1);
			textView.setText(message.toString());

			Button cancel = (Button) window.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});

			// Both buttons only close the dialog; neither reports back to the caller.
			Button sure = (Button) window.findViewById(R.id.btn_confirm);
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			// Clearing these flags lets the dialog window take focus and the input method, and the
			// soft keyboard is asked to open with it.
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Plays the tip sound and shows a short toast; a null message shows the fixed system-error
	 * text.
	 */
	public void showToast(final Object message) {
		if (toast != null) {
			toast.cancel();
		}
		mSoundUtil.playTip();
		toast = Toast.makeText(mContext, message == null ? "系统错误" : message.toString(), Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * This closes the last alert dialog, and only while its confirm button has not been pressed
	 * yet; toasts are left alone.
	 */
	public void dismissToast() {
		if (adb != null && shownDialog != null) {
			shownDialog.dismiss();
		}
	}
}
