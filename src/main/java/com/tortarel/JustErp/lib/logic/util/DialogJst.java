package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tortarel.JustErp.lib.logic.R;

/**
 * Static message helpers: error and toast by level (through ErrorInfoUtil), the shared loading
 * dialog, and confirm or notice dialogs that answer through a Handler.
 */
public class DialogJst {

    private static Dialog loadingDialog;

    /**
     * level as in ErrorInfoUtil: 0 info, 1 toast, 2 warn, 3 error, 4 fatal. message may be a String
     * or an Exception.
     */
    public static void showError(Context context, Object message, int level) {
        if (context instanceof Activity) {
            new ErrorInfoUtil((Activity) context, SoundUtil.getInstance()).showError(message, level);
        } else {
            showToast(context, String.valueOf(message), Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static Dialog createLoadingDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
        Drawable drawable = context.getResources().getDrawable(R.drawable.loading_animation_water);
        progressBar.setIndeterminateDrawable(drawable);
        return dialog;
    }

    /**
     * Shows the one shared loading dialog; a dialog still open from an earlier call is replaced.
     * Needs an Activity, since a dialog cannot be shown from another context.
     */
    public static void startLoading(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        try {
            stopLoading();
            loadingDialog = createLoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog = null;
    }

    public static void sendConfrimMessage(Context context, String message, Handler okHandler) {
        sendConfrimMessage(context, message, okHandler, null);
    }

    /**
     * Asks with 确定/取消. 确定 sends an empty message to okHandler, 取消 to cancelHandler; either may be
     * null.
     */
    public static void sendConfrimMessage(Context context, String message, final Handler okHandler, final Handler cancelHandler) {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (okHandler != null) {
                            okHandler.sendEmptyMessage(0);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelHandler != null) {
                            cancelHandler.sendEmptyMessage(0);
                        }
                    }
                })
                .show();
    }

    /**
     * Shows a notice with one 确定 button, which sends an empty message to handler if given.
     */
    public static void sendShowMessage(Context context, String message, final Handler handler) {
        new AlertDialog.Builder(context)
                .setTitle("操作提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                })
                .show();
    }
}
