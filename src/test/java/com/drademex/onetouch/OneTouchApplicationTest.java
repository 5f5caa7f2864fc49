/*
 * Checks the preference defaults the application writes on first start, and that a second onCreate
 * leaves changed values alone.
 */
package com.drademex.onetouch;

import com.drademex.onetouch.util.PreferenceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_POWER_LOCK;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCAN;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCREENSHOT;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCREEN_RECORD;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_TOOLS;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OneTouchApplicationTest {

    @Test
    public void firstLaunchSeedsDefaultsAndLaterStartsKeepChanges() {
        OneTouchApplication app = (OneTouchApplication) RuntimeEnvironment.getApplication();
        // Each read passes the opposite of the expected value as its fallback, so the assertion
        // holds only if a value was really stored. Tools is stored false and the four tool
        // switches are stored true.
        assertFalse(PreferenceHandler.getPreferenceBoolean(app, PREF_KEY_ENABLE_TOOLS, true));
        for (String key : new String[]{PREF_KEY_ENABLE_POWER_LOCK, PREF_KEY_ENABLE_SCREENSHOT,
                PREF_KEY_ENABLE_SCREEN_RECORD, PREF_KEY_ENABLE_SCAN}) {
            assertTrue(key, PreferenceHandler.getPreferenceBoolean(app, key, false));
        }

        PreferenceHandler.setPreference(app, PREF_KEY_ENABLE_SCAN, false);
        PreferenceHandler.setPreference(app, PREF_KEY_ENABLE_TOOLS, true);
        // Calling onCreate again on the same application acts as a later start; scan must stay
        // false and tools true, not be reseeded.
        app.onCreate();

        assertFalse(PreferenceHandler.getPreferenceBoolean(app, PREF_KEY_ENABLE_SCAN, true));
        assertTrue(PreferenceHandler.getPreferenceBoolean(app, PREF_KEY_ENABLE_TOOLS, false));
    }
}
