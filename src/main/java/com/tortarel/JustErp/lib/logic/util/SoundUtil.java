/*
 * Plays short notification sounds through one shared SoundPool, with each playback posted to a
 * Handler after a 100 or 300 ms delay. init loads twelve raw sounds once, and the play methods
 * refer to them by sound ID, which the code takes to follow load order counting from 1. Tip sounds
 * pass through a queue so that they play one after another about 3.8 seconds apart instead of
 * overlapping. AppConfig.VOICE_TYPE chooses full volume on both channels or a lower volume in
 * every play call, and destory releases the pool so init can build a new one.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.util.ArrayList;

public class SoundUtil {
    /**
     * Bound to the looper of the thread that first calls getInstance, so that thread must have a
     * Looper; all delayed playback runs on it.
     */
    Handler mHandle = new Handler();
    private static SoundUtil soundUtil;

    public static SoundUtil getInstance() {
        if (soundUtil == null) {
            soundUtil = new SoundUtil();
        }
        return soundUtil;
    }

    private SoundUtil() {
    }

    private SoundPool soundPool;
    /**
     * Queue of pending tip indexes kept as strings; the head is the one playing and is removed
     * only after its wait ends.
     */
    private ArrayList<String> indexArray = new ArrayList<String>();

    public void init(Context mContext) {
        // Only the first call, or the first after destory, builds the pool; it allows up to 10
        // streams at once.
        if (null == soundPool) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.load(mContext, R.raw.air, 1);
            soundPool.load(mContext, R.raw.end, 1);
            soundPool.load(mContext, R.raw.tip, 1);
            soundPool.load(mContext, R.raw.picijieshu, 1);
            soundPool.load(mContext, R.raw.reregister, 1);
            soundPool.load(mContext, R.raw.add, 1);
            soundPool.load(mContext, R.raw.mul, 1);
            soundPool.load(mContext, R.raw.xindedingdan, 1);//id = 8
            soundPool.load(mContext, R.raw.peidanwancheng, 1);//id = 9
            soundPool.load(mContext, R.raw.caigouquehuotingxing, 1);//id = 10
            soundPool.load(mContext, R.raw.fenxiaoshangshenqing, 1);//id = 11
            soundPool.load(mContext, R.raw.fxssqztgb, 1);//id = 12
            Log.d(SoundUtil.class.getName(), "init(Context mContext)");
        }
        Log.d(SoundUtil.class.getName(), "not need init(Context mContext)");
    }

    /**
     * Only an add that brings the queue size to 1 starts playback; later adds wait for the running
     * chain, e.g. tips 1, 2 and 3 added together play about 0.3 s, 4.1 s and 7.9 s later.
     */
    public void playJPushTip(int index) {
        indexArray.add(index + "");
        if (indexArray.size() == 1) {
            playJPush(Integer.valueOf(indexArray.get(0)));
        }
    }

    private void playJPush(final int index) {
        mHandle.postDelayed(new Runnable() {
            public void run() {
                try {
                    // Index n plays sound ID n + 7, so index 1 gives ID 8 and index 5 gives ID 12;
                    // index 6 is folded onto 5 and plays ID 12 as well.
                    int i = index;
                    if (i == 6)
                        i = 5;
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(i + 7, 1, 1, 0, 0, 1);
                    } else {
                        soundPool.play(i + 7, 0.5f, 0.3f, 0, 0, 1);
                    }
                    // After 3500 ms the finished head is dropped and the next queued index, if
                    // any, is started.
                    if (indexArray.size() > 0){
                        mHandle.postDelayed(new Runnable() {
                            public void run() {
                                indexArray.remove(0);
                                if (indexArray.size() > 0) {
                                    playJPush(Integer.valueOf(indexArray.get(0)));
                                }
                            }
                        }, 3500);
                    }
                } catch (Exception ex) {
                    // On failure the head is dropped at once and the next index starts, so one
                    // failing sound does not stall the queue.
                    ToastUtil.getInstance().showToast(ex.getMessage());
                    if (indexArray.size() > 0) {
                        indexArray.remove(0);
                    }
                    if (indexArray.size() > 0) {
                        playJPush(Integer.valueOf(indexArray.get(0)));
                    }
                }
            }
        }, 300);
    }

    public void playAir() {
        mHandle.postDelayed(new Runnable() {
            public void run() {
                try {
                    // SoundPool.play takes sound ID, left and right volume, priority, loop count
                    // and rate; loop 0 plays once at normal rate, and the quieter mode here uses
                    // unequal left and right volumes.
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(1, 1, 1, 0, 0, 1);
                    } else {
                        soundPool.play(1, 0.5f, 0.3f, 0, 0, 1);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 300);
    }

    public void playTip() {
        mHandle.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(3, 1, 1, 0, 0, 1);
                    } else {
                        soundPool.play(3, 0.5f, 0.5f, 0, 0, 1);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 300);
    }

    public void playEnd() {
        mHandle.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(2, 1, 1, 0, 0, 1);
                    } else {
                        soundPool.play(2, 0.5f, 0.5f, 0, 0, 1);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 300);
    }

    /**
     * Uses a shorter 100 ms delay, as playMul does.
     */
    public void playAdd() {
        mHandle.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(6, 1, 1, 0, 0, 1);
                    } else {
                        soundPool.play(6, 0.5f, 0.5f, 0, 0, 1);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 100);
    }

    public void playMul() {
        mHandle.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(7, 1, 1, 0, 0, 1);
                    } else {
                        soundPool.play(7, 0.5f, 0.5f, 0, 0, 1);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 100);
    }

    public void playPiciEnd() {
        mHandle.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(4, 1, 1, 0, 0, 1);
                    } else {
                        soundPool.play(4, 0.5f, 0.5f, 0, 0, 1);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 300);
    }

    public void playRepeatRegister() {
        mHandle.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (AppConfig.VOICE_TYPE) {
                        soundPool.play(5, 1, 1, 0, 0, 1);
                    } else {
                        soundPool.play(5, 0.5f, 0.5f, 0, 0, 1);
                    }
                } catch (Exception ex) {
                    ToastUtil.getInstance().showToast(ex.getMessage());
                }
            }
        }, 300);
    }

    /**
     * Releases the pool and clears the field so a later init loads the sounds again; the tip queue
     * is left as it is.
     */
    public void destory() {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = null;
    }
}
