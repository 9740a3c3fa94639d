/*
 * A floating view shows network call details received over EventBus and can be dragged around the
 * screen. A request event, marked by an empty response, starts a text block with URL, method and
 * args, and the next event appends its response and clears the buffer, so the display relies on
 * request and response arriving in that order. Dragging moves the window through the layout params
 * given to setParams. The view must already be added through the window manager in wm. EventBus
 * registration follows attach and detach.
 */
package com.talnoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.style.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatLayout extends FrameLayout {
    private WindowManager.LayoutParams mWmParams;
    private float mTouchStartX;
    private float mTouchStartY;
    private long startTime;
    private long endTime;
    private boolean isclick;
    private final WindowManager wm;
    private final ImageView mFloatView;
    private Context mContext;
    private TextView tv_debug;

    /**
     * Only this constructor sets mContext; the two-argument constructor leaves it null.
     */
    public FloatLayout(Context context) {
        this(context, null);
        mContext = context;
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The window manager is taken from the given context and used for updateViewLayout while
        // dragging.
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_littlemonk_layout, this);
        mFloatView = (ImageView) findViewById(R.id.float_id);
        tv_debug = (TextView) findViewById(R.id.tv_debug);
        // Registered from creation and again on each attach; detaching or onViewRemoved ends it.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivery on the main thread lets tv_debug be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkEvent netWorkEvent) {
        // The request half replaces info instead of appending, so an earlier request that got no
        // response is dropped. For example, a request event shows the URL, METHOD and ARGS lines;
        // a following event with response "ok" adds "RESPONSE:ok" and then empties info.
        if (netWorkEvent.getResponse().equals("")) {
            //如果返回字符串为空,标示未返回
            info = " URL:" + netWorkEvent.getUrl() + "\n\r" + "METHOD:" + netWorkEvent.getMethod() + "\n\r" + "ARGS:" + netWorkEvent.getArgs();
            tv_debug.setText(info);
        } else {
            // If no request came first, info is empty and the text begins with the line break.
            info = info + "\n\r" + "RESPONSE:" + netWorkEvent.getResponse();
            tv_debug.setText(info);
            info = "";
        }
    }

    /**
     * Buffer shared by both branches of onEventMainThread; it holds the request lines until their
     * response arrives.
     */
    private String info = "";

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // getAction() is not masked, so multi-pointer actions match none of these cases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                //获取相对View的坐标，即以此View左上角为原点
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                // A press lasting over 100 ms is not a click; down at 0 ms and up at 80 ms sets
                // isclick true.
                if (endTime - startTime > 100) {
                    isclick = false;
                } else {
                    isclick = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // View-relative positions are compared with the press position, and only a shift
                // of more than 3 pixels on either axis moves the window.
                float mMoveStartX = event.getX();
                float mMoveStartY = event.getY();
                // 如果移动量大于3才移动
                if (Math.abs(mTouchStartX - mMoveStartX) > 3
                        || Math.abs(mTouchStartY - mMoveStartY) > 3) {
                    // 更新浮动窗口位置参数
                    mWmParams.x = (int) (x - mTouchStartX);
                    // The window origin is the raw screen point minus the touch offset inside the
                    // view, which keeps that point under the finger; raw x 500 with a touch at
                    // view x 40 gives window x 460.
                    mWmParams.y = (int) (y - mTouchStartY);
                    // 手指移动的时候更新小悬浮窗的位置
                    wm.updateViewLayout(this, mWmParams);
                    return false;
                }
                break;
        }
        // Both branches return true, so every event that is not a drag is consumed whatever
        // isclick holds.
        if (isclick) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Must be the params the view was added with and be set before the first drag, since moves
     * write into this object and pass it to updateViewLayout.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mWmParams = params;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered, and EventBus throws when the same subscriber is
        // registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Runs whenever any child is removed and, unlike onDetachedFromWindow, skips the
        // isRegistered check.
        EventBus.getDefault().unregister(this);
    }
}
