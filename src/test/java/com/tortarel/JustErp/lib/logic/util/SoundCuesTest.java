package com.tortarel.JustErp.lib.logic.util;

import android.media.SoundPool;
import android.os.Looper;

import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sound cues: the raw sounds every screen loads, and the cue each action plays. */
@RunWith(RobolectricTestRunner.class)
public class SoundCuesTest {
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    /** The sound pool the screens share (SoundUtil keeps it in a private field). */
    static ShadowSoundPool pool() throws Exception {
        Field f = SoundUtil.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return Shadows.shadowOf((SoundPool) f.get(SoundUtil.getInstance()));
    }

    /** SoundUtil plays each cue 300 ms after it is asked: the app's own delay. */
    static void after300ms() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // The login button plays the end cue; the main screen's cues each play their own sound at half volume.
    @Test
    public void cuesPlayTheirSounds() throws Exception {
        host = new AppHost();
        SoundUtil.getInstance().destory(); // a fresh pool for this app, loaded by the first screen
        BaseActivity main = host.login("13800000001", "123456");
        after300ms();
        assertTrue(pool().wasResourcePlayed(R.raw.end));
        pool().clearPlayed();
        main.playAir();
        main.playTip();
        main.playAdd();
        main.playMul();
        main.playPiciEnd();
        after300ms();
        int[] sounds = {R.raw.air, R.raw.tip, R.raw.add, R.raw.mul, R.raw.picijieshu};
        for (int sound : sounds) {
            assertEquals(1, pool().getResourcePlaybacks(sound).size());
        }
        assertEquals(0.5f, pool().getResourcePlaybacks(R.raw.tip).get(0).leftVolume, 0);
        assertFalse(pool().wasResourcePlayed(R.raw.end));
    }
}
