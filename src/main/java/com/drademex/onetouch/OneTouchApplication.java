/*
 * Writes default feature preferences the first time the app process starts, then leaves them alone
 * so user choices survive later launches. Floating tools start disabled, while auto start and each
 * individual feature start enabled.
 */
package com.drademex.onetouch;

import android.app.Application;

import com.drademex.onetouch.util.PreferenceHandler;

import static com.drademex.onetouch.constants.Constants.PREFS_KEY_APP_LAUNCHED_ONCE;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_AUTO_START;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_POWER_LOCK;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCAN;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCREENSHOT;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCREEN_RECORD;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_TOOLS;

public class OneTouchApplication extends Application {

    @Override
    public void onCreate(){
        super.onCreate();
        // Reads false while the key has never been written, which is what selects the
        // default-seeding branch on a fresh install.
        boolean isLaunchedOnce = PreferenceHandler.getPreferenceBoolean(this, PREFS_KEY_APP_LAUNCHED_ONCE, false);
        if (!isLaunchedOnce) {
            PreferenceHandler.setPreference(this, PREF_KEY_AUTO_START, true);
            PreferenceHandler.setPreference(this, PREF_KEY_ENABLE_TOOLS, false);
            PreferenceHandler.setPreference(this, PREF_KEY_ENABLE_POWER_LOCK, true);
            PreferenceHandler.setPreference(this, PREF_KEY_ENABLE_SCREENSHOT, true);
            PreferenceHandler.setPreference(this, PREF_KEY_ENABLE_SCREEN_RECORD, true);
            PreferenceHandler.setPreference(this, PREF_KEY_ENABLE_SCAN, true);
            // The marker is written after every default, so a process killed part-way leaves it
            // unset and the whole block runs again on the next start.
            PreferenceHandler.setPreference(this, PREFS_KEY_APP_LAUNCHED_ONCE, true);
        }
    }
}
