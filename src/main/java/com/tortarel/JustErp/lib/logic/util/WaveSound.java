/*
 * Plays short prompt sounds through a lazily built SoundPool and longer ones through one-shot
 * MediaPlayer instances, with the choices read from JustSP settings. loadAndPlay is the entry
 * point for SoundPool playback: the first call only builds the pool and remembers the text, and
 * the load-complete listener calls loadAndPlay again with that text once the last requested sample
 * is ready. soundIndex maps text keys to sample ids and lastIndex holds the id of the latest load;
 * destroy resets both so the next call rebuilds the pool. The MediaPlayer methods work on their
 * own and release each player when it finishes.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.widget.Toast;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;

import net.wequick.small.Small;

/**
 * 播放系统声音
 *
 */
public class WaveSound {

    /**
     * Soft reference, so the pool can be reclaimed under memory pressure; loadAndPlay checks get()
     * for null and rebuilds the pool when it is gone.
     */
    private SoftReference<SoundPool> soundPoolSf;

    /**
     * Text of the last loadAndPlay call, which the load-complete listener replays.
     */
    private String soundText;

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static WaveSound waveSound;

    /**
     * Keys are single characters for the two built-in prompts, or resource field names for cached
     * number sounds; values are SoundPool sample ids.
     */
    private HashMap<String, Integer> soundIndex = null;

    private Resources resources;

    /**
     * Sample id of the last load started. It is compared with completed sample ids to know when to
     * replay soundText.
     */
    private int lastIndex = 0;

    /**
     * Fetched on the first MediaPlayer playback and reused after that.
     */
    AudioManager mAudioManager;

    /**
     * Settings store, created in initSoundPool or in the finish methods if still null. playNumText
     * relies on initSoundPool having set it.
     */
    JustSP mSp;

    private WaveSound() {
    }

    public static WaveSound getInstance() {
        if (waveSound == null) {
            waveSound = new WaveSound();
        }
        return waveSound;
    }

    /**
     * Replays the pending text only when the sample that completed is the last one requested, so
     * finishing the first of the two initial loads does nothing.
     */
    SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            Log.v("WaveSound", "initSoundPool() complete:" + sampleId);
            if (!StringUtil.isEmpty(soundText) && sampleId == lastIndex) {
                loadAndPlay(soundText);
            }
        }
    };

    /**
     * Builds a pool of up to 10 streams on the music stream and loads the two delimiter prompts.
     * It sets lastIndex to the id of the second prompt, so playback waits for that load. Any
     * failure shows a toast and logs a crash report.
     */
    private void initSoundPool() {
        try {
            Log.v("WaveSound", "initSoundPool() start");
            Context context = Small.getContext();
            if (mSp == null) {
                mSp = new JustSP(context);
            }
            this.resources = context.getResources();
            SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
            int confirmId = soundPool.load(context, R.raw.read_confirm, 1);
            int inputQtyId = soundPool.load(context, R.raw.input_qty, 1);
            soundIndex = new HashMap<String, Integer>();
            soundIndex.put("?", confirmId);
            soundIndex.put("|", inputQtyId);
            soundPoolSf = new SoftReference<SoundPool>(soundPool);
            Log.v("WaveSound", "initSoundPool() end");
            lastIndex = inputQtyId;
        } catch (Exception e) {
            Toast.makeText(Small.getContext(), "系统资源已用尽，声音无法播放，请重启手机:" + e.getMessage(), Toast.LENGTH_LONG).show();
            Exception exception = new Exception("SoundPool 初始化异常:" + e.getMessage());
            AsyncLogUtil.crash(exception);
        }
    }

    /**
     * After this the soft reference yields null, so the next loadAndPlay rebuilds the pool and its
     * two base samples.
     */
    public void destroy() {
        if (soundPoolSf != null && soundPoolSf.get() != null) {
            soundPoolSf.get().release();
            soundPoolSf.clear();
        }
        if (soundIndex != null) {
            soundIndex.clear();
        }
        lastIndex = 0;
    }

    /**
     * 立即播放当前的声音, 当前没有这个声音将开始加载
     */
    public void loadAndPlay(String text) {
        try {
            soundText = text;
            // When the pool is missing, nothing plays now: initSoundPool starts loading, and the
            // listener calls back here with soundText once the loads finish.
            if (soundPoolSf == null || soundPoolSf.get() == null) {
                initSoundPool();
            } else {
                if (isLegalNumber(text)) {
                    playNumText(text);
                } else {
                    playDelimiterText(text);
                }
            }
        } catch (Exception e) {
            Toast.makeText(Small.getContext(), "系统资源已用尽，声音无法播放，请重启手机:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True for any integer text up to 99, negative ones included; text that does not parse as an
     * int gives false.
     */
    public boolean isLegalNumber(String text) {

        try {
            if (Integer.parseInt(text) <= 99) return true;
            else
                return false;
        } catch (Exception err) {
            return false;
        }
    }

    /**
     * Plays each character that has a sample in soundIndex, skips the others, and sleeps 400 ms
     * after each one so the sounds do not overlap. For example, "?|" plays two prompts and blocks
     * the caller for about 800 ms.
     */
    public void playDelimiterText(String text) {
        char[] ts = text.toCharArray();
        for (char t : ts) {
            Integer index = soundIndex.get(String.valueOf(t));
            if (index == null) {
                continue;
            }
            float fSound = 1.0f;
            // Two device model strings get a lower volume of 0.4 or 0.5; every other model plays
            // at full volume.
            if (SystemUtil.getSystemModel().equals("c5000ljst")) {
                fSound = 0.4f;
            } else if (SystemUtil.getSystemModel().equals("c5000ljust")) {
                fSound = 0.5f;
            }
            soundPoolSf.get().play(index, fSound, fSound, 0, 0, 1.0f);
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For 10 or more, the number-voice setting picks a resource name prefix. For example, 12 with
     * setting "1" becomes "num_12", and an empty setting counts as "0", giving "nu_12". Any
     * setting other than "0", "1" or "3" falls back to playing the digits character by character.
     */
    public void playNumText(String text) {
        int num = Integer.parseInt(text);
        JustSP sp = mSp;
        String numSoundIndex = mSp.getJustSetting(JustSP.KEY_SEED_NUM_SOUND_INDEX);
        if (StringUtil.isEmpty(numSoundIndex)) {
            numSoundIndex = "0";
        }
        if (num >= 10) {
            if (numSoundIndex.equals("0")) {
                text = "nu_" + num;
            } else if (numSoundIndex.equals("1")) {
                text = "num_" + num;
            } else if (numSoundIndex.equals("3")) {
                text = "nus_" + num;
            } else {
                playDelimiterText(text);
                return;
            }

        }
        // A cached name plays at once. Otherwise the raw resource is looked up by field name and
        // loaded, and it plays later, when the load-complete listener replays soundText.
        if (soundIndex.containsKey(text)) {
            int index = soundIndex.get(text);
            float fSound = 1.0f;
            if (SystemUtil.getSystemModel().equals("c5000ljst")) {
                fSound = 0.4f;
            } else if (SystemUtil.getSystemModel().equals("c5000ljust")) {
                fSound = 0.5f;
            }
            soundPoolSf.get().play(index, fSound, fSound, 0, 0, 1.0f);
        } else {
            int resourceId = getResId(text, R.raw.class);
            if (resourceId == -1) {
                return;
            }
            // The name is mapped to ++lastIndex, the id the new load is expected to receive, and
            // the listener matches completed loads against that same value.
            soundIndex.put(text, ++lastIndex);
            soundPoolSf.get().load(Small.getContext(), resourceId, 1);
        }
    }

    /**
     * Reads the static int field named variableName from class c by reflection, such as a
     * generated raw resource id. Any lookup or access failure gives -1.
     */
    public int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void playHasGift(Context context) {
        startMediaPlayer(context, R.raw.youzengpin);
    }

    /**
     * Chooses the end sound from the stored setting, with an empty value counting as "0"; a value
     * other than "0", "1" or "2" plays nothing.
     */
    public void playCheckoutFinish(Context context) {
        if (mSp == null) {
            mSp = new JustSP(context);
        }
        JustSP sp = mSp;
        String endSoundIndex = mSp.getJustSetting(JustSP.KEY_END_SOUND_INDEX);
        if (StringUtil.isEmpty(endSoundIndex)) {
            endSoundIndex = "0";
        }
        if (endSoundIndex.equals("0")) {
            startMediaPlayer(context, R.raw.dingding);
        } else if (endSoundIndex.equals("1")) {
            startMediaPlayer(context, R.raw.end);
        } else if (endSoundIndex.equals("2")) {
            startMediaPlayer(context, R.raw.yanhuo_jieshu);
        }
    }

    /**
     * Works like playCheckoutFinish but with its own setting key, and only "0" and "1" map to
     * sounds.
     */
    public void playSeedFinish(Context context) {
        if (mSp == null) {
            mSp = new JustSP(context);
        }
        JustSP sp = mSp;
        String endSoundIndex = mSp.getJustSetting(JustSP.KEY_SEED_END_SOUND_INDEX);
        if (StringUtil.isEmpty(endSoundIndex)) {
            endSoundIndex = "0";
        }
        if (endSoundIndex.equals("0")) {
            startMediaPlayer(context, R.raw.dingding);
        } else if (endSoundIndex.equals("1")) {
            startMediaPlayer(context, R.raw.end);
        }
    }

    /**
     * 唱收界面,提示商品录入有误的声音
     *
     * @param context
     */
    public void playSkuForbid(Context context) {
        startMediaPlayer(context, R.raw.sku_forbid);
    }

    /**
     * 唱收界面,提示商品录入有误的声音
     *
     * @param context
     */
    public void playSkuForbidNoMax(Context context) {
        // Unlike playSkuForbid, this keeps the current music volume instead of raising it to the
        // maximum.
        playMediaPlayer(context, R.raw.sku_forbid);
    }

    /**
     * play the assigned resource file.
     *
     * @param context
     * @param resid
     */
    public void startMediaPlayer(Context context, int resid) {
        // First raises the music stream to its maximum volume if it is lower, and leaves it there
        // after playback. Each call makes a new player that releases itself on completion. If
        // creation fails, the resulting exception is caught, shown as a toast and logged.
        try {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            int iAudioManager = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (current < iAudioManager) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iAudioManager, 0);
            }
            final MediaPlayer mp = MediaPlayer.create(context, resid);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        } catch (Exception e) {
            Toast.makeText(context, "系统资源已用尽，声音无法播放，请重启手机:" + e.getMessage(), Toast.LENGTH_LONG).show();
            Exception exception = new Exception("startMediaPlayer 播放声音异常:" + e.getMessage());
            AsyncLogUtil.crash(exception);
        }
    }

    /**
     * play the assigned resource file.
     *
     * @param context
     * @param resid
     */
    public void playMediaPlayer(Context context, int resid) {
        // Sets the music stream to its current volume, so the level is unchanged.
        try {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);

            final MediaPlayer mp = MediaPlayer.create(context, resid);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        } catch (Exception e) {
            Toast.makeText(context, "系统资源已用尽，声音无法播放，请重启手机:" + e.getMessage(), Toast.LENGTH_LONG).show();
            Exception exception = new Exception("startMediaPlayer 播放声音异常:" + e.getMessage());
            AsyncLogUtil.crash(exception);
        }
    }

    /**
     * Plays any raw resource id at full music volume through startMediaPlayer.
     */
    public void playString(Context context, int res) {
        startMediaPlayer(context, res);
    }
}
