/*
 * Drives a numeric on-screen keyboard for one EditText, using the activity's KeyboardView with id
 * keyboard_view and the bottom slide animations. Key presses edit the text at the cursor:
 * backspace, append 00, prefix a minus and move the cursor. Codes -3 and -13 hide the keyboard. If
 * the EditText's parent has a tag, as the four-argument constructor sets, they also send that
 * Handler a Message carrying the EditText.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.tortarel.JustErp.lib.utils.R;

/**
 * 数字顺序键盘
 */
public class JstKeyboardNumView {
    /**
     * 键盘大布局
     */
    private KeyboardView keyboardView;
    private Keyboard k2;// 数字键盘

    private EditText ed;
    private Animation showAnimation;
    private Animation hideAnimation;
    private Activity act;
    private Context ctx;

    /**
     * The layout must contain keyboard_view, or setKeyboard fails on null. Each instance replaces
     * the view's keyboard and listener, so the last one built controls it.
     */
    public JstKeyboardNumView(Activity act, Context ctx, EditText edView) {
        this.act = act;
        this.ctx = ctx;
        this.ed = edView;

        k2 = new Keyboard(ctx, R.xml.symbols_num);
        keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(k2);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        // listener is set by a field initializer, which runs before this constructor body.
        keyboardView.setOnKeyboardActionListener(listener);
        showAnimation = AnimationUtils.loadAnimation(ctx, R.anim.anim_from_bottom);
        hideAnimation = AnimationUtils.loadAnimation(ctx, R.anim.anim_to_bottom);
    }

    public JstKeyboardNumView(Activity act, Context ctx, EditText edView, Handler aHandle) {
        this.act = act;
        this.ctx = ctx;
        this.ed = edView;

        k2 = new Keyboard(ctx, R.xml.symbols_num);
        keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(k2);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setOnKeyboardActionListener(listener);
        showAnimation = AnimationUtils.loadAnimation(ctx, R.anim.anim_from_bottom);
        hideAnimation = AnimationUtils.loadAnimation(ctx, R.anim.anim_to_bottom);

        // 完成键按下时通过父布局的 Tag 取得 Handler 发送消息
        View parentView = (View) edView.getParent();
        // This overwrites any existing tag on the parent, and onKey casts the tag back to Handler.
        parentView.setTag(aHandle);
    }

    /**
     * 加载并显示 键盘视图
     */
    public void showKeyboard() {
        int visibility = keyboardView.getVisibility();
        // Only a hidden keyboard is shown and animated, so repeated calls do not restart the
        // slide-in.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setAnimation(showAnimation);
        }
    }

    /**
     * Returns true only when the keyboard is visible and y lies above its top edge in window
     * coordinates. For example, with the top at 1200, y = 800 gives true and y = 1300 gives false.
     */
    public boolean isCanHideKeyBoard(float y) {
        boolean result = false;
        int visibility = keyboardView.getVisibility();
        if (visibility == View.VISIBLE) {
            int[] l = {0, 0};
            keyboardView.getLocationInWindow(l);
            int top = l[1];
            if (y < top) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.VISIBLE) {
            keyboardView.setVisibility(View.INVISIBLE);
            keyboardView.setAnimation(hideAnimation);
        }
    }

    /**
     * 数字键盘按键处理 编辑框内容
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = ed.getText();
            int start = ed.getSelectionStart();
            // start is the cursor, or the start of a selection.
            if (primaryCode != -3 && primaryCode != -13) {
                if (primaryCode == -5) {// 回退
                    if (editable != null && editable.length() > 0) {
                        if (start > 0) {
                            // Removes only the character before start; a selected range is not
                            // deleted as a whole.
                            editable.delete(start - 1, start);
                        }
                    }
                } else if (primaryCode == -6) {
                    // 加00
                    String value = editable.toString();
                    value = value + "00";
                    ed.setText(value);
                } else if (primaryCode == 45) {// 负数
                    String value = editable.toString();
                    // Each press adds another minus, and the cursor moves one place right to stay
                    // after the same character. For example, "12" with the cursor at 2 becomes
                    // "-12" with the cursor at 3.
                    value = "-" + value;
                    ed.setText(value);
                    if (start < ed.length() && start >= 0) {
                        try {
                            ed.setSelection(start + 1);
                        } catch (Exception ex) {
                        }
                    }
                } else if (primaryCode == 57419) {//左箭头
                    if (start >= 1) {
                        try {
                            ed.setSelection(start - 1);
                        } catch (Exception ex) {
                        }
                    }
                } else if (primaryCode == 57421) {//右箭头
                    if (start < ed.length() && start >= 0) {
                        try {
                            ed.setSelection(start + 1);
                        } catch (Exception ex) {

                        }
                    }
                } else {
                    // 用户字符
                    String val = Character.toString((char) primaryCode);
                    editable.insert(start, val);
                }
            } else {
                // The keyboard hides first. With no tag on the parent, hiding is all that happens.
                hideKeyboard();
                View parentView = (View) ed.getParent();
                if (parentView.getTag() != null) {
                    Message msg = new Message();
                    msg.obj = ed;
                    Handler mHandle = (Handler) parentView.getTag();
                    mHandle.sendMessage(msg);
                }
            }
        }
    };

    public OnKeyDownListener onKeyDownListener;

    public void setOnKeyDownListener(OnKeyDownListener listener) {
        onKeyDownListener = listener;
    }

    public interface OnKeyDownListener {
        void onKeydown(int primaryCode, int[] keyCodes);
    }
}
