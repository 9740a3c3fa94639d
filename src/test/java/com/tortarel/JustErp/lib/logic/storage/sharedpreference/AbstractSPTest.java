/*
 * Writes a setting through one AbstractSP instance and reads it back through a second one made
 * from the same application context, and checks that a key never written reads as "" unless a
 * default is passed.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;

import com.tortarel.Jht.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The settings file that the test-server switch and every screen read: one file, "" for a missing key. */
@RunWith(RobolectricTestRunner.class)
public class AbstractSPTest {

    @Test
    public void settingsAreSharedByEveryInstanceAndMissingKeysAreEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("ERP", app.getString(R.string.app_name));
        new AbstractSP(app).addJustSetting("test_ip", "127.0.0.1:8080");
        AbstractSP other = new AbstractSP(app);
        assertEquals("127.0.0.1:8080", other.getJustSetting("test_ip"));
        assertEquals("", other.getJustSetting("isTest"));
        // "isTest" was never written in this test, so the two-argument form returns its second
        // argument instead of the "" seen just above.
        assertEquals("false", other.getJustSetting("isTest", "false"));
    }
}
