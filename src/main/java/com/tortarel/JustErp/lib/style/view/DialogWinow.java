/*
 * Builds Android Dialogs entirely in code. The instance path stores type, content and listeners
 * through chained setters. show then creates the dialog with newDialog, lays out the title row,
 * body and buttons with frame, and opens it with display. showInput runs the same newDialog,
 * frame, display sequence, with an EditText as the body, and commits its trimmed text. display
 * attaches the content before showing and sizes the window to 80% of the screen width after
 * showing. Every button and the × dismiss the dialog before any listener runs.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;

/**
 * The app's message and input dialogs, built in code: a title, a close button (×), the message or
 * an input box, and 确定 (plus 取消 for CONFIRM). ERROR, TIP and WARN have only 确定.
 */
public class DialogWinow {

    /**
     * Only CONFIRM gets the 取消 button; the type also picks the title text and its colour.
     */
    public enum TYPE {
        CONFIRM, ERROR, TIP, WARN
    }

    /**
     * FLOAT: decimal number; FLOAT_FIX: decimal number with at most 2 decimals; NUMBER: whole
     * number, may be negative; NUMBER_SINGLE: whole number without sign; TEXT: any text.
     */
    public enum INPUT_TYPE {
        FLOAT, FLOAT_FIX, NUMBER, NUMBER_SINGLE, TEXT
    }

    public interface OnInputCommitListener {
        void onInputCommit(String content);
    }

    private final Activity activity;
    /**
     * CONFIRM by default, so the showConfirm helpers get two buttons without calling setType.
     */
    private TYPE type = TYPE.CONFIRM;
    private String content = "";
    private View.OnClickListener sureListener;
    /**
     * Has no setter; the static showConfirm variants assign it directly. It runs only from 取消, not
     * from the × or the back key.
     */
    private View.OnClickListener cancelListener;
    /**
     * false also makes the dialog non-cancelable, through newDialog(activity, !showCloseBtn).
     */
    private boolean showCloseBtn = true;

    public DialogWinow(Activity activity) {
        this.activity = activity;
    }

    public DialogWinow setType(TYPE type) {
        this.type = type;
        return this;
    }

    public DialogWinow setContent(String content) {
        // null is stored as an empty string, so the message view always gets a non-null string.
        this.content = content == null ? "" : content;
        return this;
    }

    public DialogWinow setOnSureClickListener(View.OnClickListener listener) {
        this.sureListener = listener;
        return this;
    }

    /**
     * Overwrites the stored type, so it also applies to later show() calls on this instance.
     */
    public void show(TYPE type) {
        this.type = type;
        show();
    }

    public void show() {
        // modal is the inverse of showCloseBtn: without the ×, the back key cannot close the
        // dialog either.
        final Dialog dialog = newDialog(activity, !showCloseBtn);
        TextView message = new TextView(activity);
        message.setText(content);
        message.setTextSize(16);
        message.setTextColor(Color.parseColor("#333333"));
        message.setGravity(Gravity.CENTER);
        int pad = dp(activity, 20);
        message.setPadding(pad, pad, pad, pad);
        // withCancel is true only for CONFIRM; ERROR, TIP and WARN get a single 确定.
        View root = frame(activity, dialog, titleOf(type), titleColorOf(type), message, showCloseBtn,
                type == TYPE.CONFIRM, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs, whatever the listener
                        // then does.
                        dialog.dismiss();
                        if (sureListener != null) sureListener.onClick(v);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (cancelListener != null) cancelListener.onClick(v);
                    }
                });
        // A null dimView means message dialogs get no overlay dim.
        display(activity, dialog, root, null);
    }

    public static void showError(Activity activity, String msg) {
        new DialogWinow(activity).setType(TYPE.ERROR).setContent(msg).show();
    }

    public static void showTip(Activity activity, String msg) {
        new DialogWinow(activity).setType(TYPE.TIP).setContent(msg).show();
    }

    /**
     * A tip with one 确定 button that runs sureListener.
     */
    public static void showTipConfirm(Activity activity, String msg, View.OnClickListener sureListener) {
        new DialogWinow(activity).setType(TYPE.TIP).setContent(msg).setOnSureClickListener(sureListener).show();
    }

    public static void showConfirm(Activity activity, String msg, View.OnClickListener sureListener) {
        // The type stays at the CONFIRM default, which gives 取消 and 确定; 取消 only closes the dialog
        // here.
        new DialogWinow(activity).setContent(msg).setOnSureClickListener(sureListener).show();
    }

    public static void showConfirm(Activity activity, String msg, View.OnClickListener cancelListener,
                                   View.OnClickListener sureListener) {
        DialogWinow dialogWinow = new DialogWinow(activity).setContent(msg).setOnSureClickListener(sureListener);
        // Assigned on the field because there is no setter.
        dialogWinow.cancelListener = cancelListener;
        dialogWinow.show();
    }

    /**
     * Like showConfirm, but without the close button and not closed by the back key: the user must
     * choose 取消 or 确定.
     */
    public static void showConfirmNoCloseBtn(Activity activity, String msg, View.OnClickListener cancelListener,
                                             View.OnClickListener sureListener) {
        DialogWinow dialogWinow = new DialogWinow(activity).setContent(msg).setOnSureClickListener(sureListener);
        dialogWinow.cancelListener = cancelListener;
        dialogWinow.showCloseBtn = false;
        dialogWinow.show();
    }

    /**
     * Number input (FLOAT) with a title and a hint.
     */
    public static void showInput(Activity activity, String title, String hint, OnInputCommitListener listener) {
        // No dim view. FLOAT allows a decimal point but no minus sign.
        showInput(activity, null, INPUT_TYPE.FLOAT, title, hint, listener);
    }

    public static void showInputText(Activity activity, String title, String hint, OnInputCommitListener listener) {
        showInput(activity, null, INPUT_TYPE.TEXT, title, hint, listener);
    }

    /**
     * Input dialog; 确定 (or the keyboard's done key) passes the trimmed text to the listener.
     * dimView, when given, is darkened while the dialog is open.
     */
    public static void showInput(Activity activity, final ViewGroup dimView, INPUT_TYPE inputType, String title,
                                 String hint, final OnInputCommitListener listener) {
        // modal false: the back key closes the dialog without calling the listener.
        final Dialog dialog = newDialog(activity, false);
        final EditText edit = new EditText(activity);
        edit.setHint(hint);
        edit.setSingleLine(true);
        // The DONE action is what the editor listener below reacts to.
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        switch (inputType) {
            case FLOAT:
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case FLOAT_FIX:
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // FloatTextWatcher, built with 13 and 2, is what enforces the FLOAT_FIX decimal
                // limit; the input type alone accepts any number of decimals.
                edit.addTextChangedListener(new FloatTextWatcher(13, 2));
                break;
            case NUMBER:
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case NUMBER_SINGLE:
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            // TEXT gets plain text input.
            default:
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        LinearLayout box = new LinearLayout(activity);
        int pad = dp(activity, 16);
        box.setPadding(pad, pad, pad, pad);
        box.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shared by 确定 and the keyboard's done key, so both commit the same way.
        final View.OnClickListener commit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The text is only trimmed, not parsed, so an empty string or a lone "." can reach
                // the listener.
                if (listener != null) listener.onInputCommit(edit.getText().toString().trim());
            }
        };
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    commit.onClick(v);
                    // Returning true consumes the action, so the keyboard's default done handling
                    // does not also run.
                    return true;
                }
                return false;
            }
        });
        // The title colour is fixed dark grey. The × and 取消 both only dismiss.
        View root = frame(activity, dialog, title == null ? "" : title, Color.parseColor("#333333"), box, true, true,
                commit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        // Asks for the keyboard to open with the window. Focus is requested after display has
        // shown the dialog, so the EditText is the focused view.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        display(activity, dialog, root, dimView);
        edit.requestFocus();
    }

    private static Dialog newDialog(Activity activity, boolean modal) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // cancelable controls only the back key; touches outside never close any of these dialogs.
        dialog.setCancelable(!modal);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Title row (with ×), body, and the button row.
     */
    private static View frame(Activity activity, final Dialog dialog, String title, int titleColor, View body,
                              boolean closeBtn, boolean withCancel, View.OnClickListener sure,
                              View.OnClickListener cancel) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // A white card with 6 dp rounded corners; display makes the window background transparent
        // so the corners show.
        bg.setCornerRadius(dp(activity, 6));
        root.setBackground(bg);

        RelativeLayout head = new RelativeLayout(activity);
        TextView titleText = new TextView(activity);
        titleText.setText(title);
        titleText.setTextSize(17);
        titleText.setTextColor(titleColor);
        int pad = dp(activity, 12);
        titleText.setPadding(pad, pad, pad, 0);
        // The title is centred and the × is aligned right in the same RelativeLayout, so a long
        // title can run under the ×.
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        head.addView(titleText, titleLp);
        if (closeBtn) {
            TextView close = new TextView(activity);
            close.setText("×");
            close.setTextSize(20);
            close.setTextColor(Color.parseColor("#999999"));
            close.setPadding(pad, pad / 2, pad, 0);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The × only dismisses; no listener runs.
                    dialog.dismiss();
                }
            });
            RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            head.addView(close, closeLp);
        }
        root.addView(head);
        root.addView(body);

        View line = new View(activity);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // A 1 px rule between the body and the buttons, not scaled by density.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (withCancel) {
            // Zero width with weight 1 splits the row evenly between 取消 and 确定, with 取消 on the
            // left.
            buttons.addView(button(activity, "取消", Color.parseColor("#666666"), cancel),
                    new LinearLayout.LayoutParams(0, dp(activity, 48), 1));
            View divider = new View(activity);
            divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
            buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // 确定 alone fills the row when there is no 取消.
        buttons.addView(button(activity, "确定", Color.parseColor("#3D8BFF"), sure),
                new LinearLayout.LayoutParams(0, dp(activity, 48), 1));
        root.addView(buttons);
        return root;
    }

    /**
     * Buttons are TextViews with click listeners; their 48 dp height comes from the layout params
     * set in frame.
     */
    private static TextView button(Activity activity, String text, int color, View.OnClickListener listener) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(listener);
        return tv;
    }

    private static void display(Activity activity, Dialog dialog, View root, final ViewGroup dimView) {
        // Content is set before show, and the window background is made transparent, so the
        // rounded root is all that shows.
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // View overlays exist from API 18, so older systems get no dim. Alpha 100 of 255 is
        // roughly a 39% black layer.
        if (dimView != null && Build.VERSION.SDK_INT >= 18) {
            final ColorDrawable dim = new ColorDrawable(Color.BLACK);
            dim.setAlpha(100);
            // Bounds use dimView's current size, so it must already be laid out to be covered.
            dim.setBounds(0, 0, dimView.getWidth(), dimView.getHeight());
            dimView.getOverlay().add(dim);
            // Removes the same drawable whichever way the dialog closes: button, ×, or back key.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    dimView.getOverlay().remove(dim);
                }
            });
        }
        dialog.show();
        // Sized after show: a 1080 px wide screen gives 864 px, and the height wraps the content.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * CONFIRM and TIP share the default title 提示.
     */
    private static String titleOf(TYPE type) {
        switch (type) {
            case ERROR:
                return "错误";
            case WARN:
                return "警告";
            default:
                return "提示";
        }
    }

    /**
     * ERROR is red, WARN is orange, and every other type uses the same dark grey as the message
     * text.
     */
    private static int titleColorOf(TYPE type) {
        switch (type) {
            case ERROR:
                return Color.parseColor("#F24848");
            case WARN:
                return Color.parseColor("#FF9900");
            default:
                return Color.parseColor("#333333");
        }
    }

    private static int dp(Activity activity, float dp) {
        // Rounds to the nearest pixel: 6 dp at density 2.625 is 15.75, plus 0.5 gives 16.25, which
        // truncates to 16.
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
