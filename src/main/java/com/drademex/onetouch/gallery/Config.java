package com.drademex.onetouch.gallery;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The gallery's own settings, kept in the private preference file "GalleryPrefs".
 */
public class Config {
    static final String PREFS_NAME = "GalleryPrefs";
    static final String IS_DARK_THEME = "is_dark_theme";

    private final SharedPreferences mPrefs;

    private Config(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Config newInstance(Context context) {
        return new Config(context);
    }

    /**
     * Light theme unless the dark theme has been stored.
     */
    public boolean getIsDarkTheme() {
        return mPrefs.getBoolean(IS_DARK_THEME, false);
    }
}
