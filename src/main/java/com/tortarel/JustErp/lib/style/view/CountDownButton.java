package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for SMS codes: start() disables it and counts down ("剩余N秒") for the total time
 * (60 s unless set), then restores its text and enables it again.
 */
public class CountDownButton extends Button {

    private long totalTime = 60 * 1000;
    private CountDownTimer timer;
    private CharSequence normalText;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param totalTime countdown length in milliseconds
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        } else {
            normalText = getText();
        }
        setEnabled(false);
        setText("剩余" + (totalTime / 1000) + "秒");
        timer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText("剩余" + ((millisUntilFinished + 999) / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                timer = null;
                setText(normalText);
                setEnabled(true);
            }
        };
        timer.start();
    }
}
