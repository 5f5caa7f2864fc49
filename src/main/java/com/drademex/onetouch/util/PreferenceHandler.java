/*
 * Reads and writes single typed values in one private SharedPreferences file, opening the file
 * afresh on every call so callers need only a Context. Each setter writes one key with commit()
 * and returns whether the write reached storage. Each getter returns the caller's default when the
 * key is absent.
 */
package com.drademex.onetouch.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHandler {

    /**
     * Every key in the app shares this one file, so keys must be unique across all callers.
     */
    private final static String APP_PREF = "OTPrefs";

    /**
     * commit() writes synchronously on the calling thread, so these setters block until the file
     * is saved.
     */
    public static boolean setPreference(Context context, String PrefName,
                                        String value) {
        SharedPreferences Prefs = context.getSharedPreferences(APP_PREF,
                Context.MODE_PRIVATE);
        return Prefs.edit().putString(PrefName, value).commit();
    }

    /**
     * A key must be read with the getter for the type it was stored as, or SharedPreferences
     * throws ClassCastException; for example, reading a value stored as a long with
     * getPreferenceInt throws.
     */
    public static String getPreferenceString(Context context, String PrefName,
                                             String DefValue) {
        SharedPreferences Prefs = context.getSharedPreferences(APP_PREF,
                Context.MODE_PRIVATE);
        return Prefs.getString(PrefName, DefValue);
    }

    public static boolean setPreference(Context context, String PrefName,
                                        int value) {
        SharedPreferences Prefs = context.getSharedPreferences(APP_PREF,
                Context.MODE_PRIVATE);
        return Prefs.edit().putInt(PrefName, value).commit();
    }

    public static int getPreferenceInt(Context context, String PrefName,
                                       int DefValue) {
        SharedPreferences Prefs = context.getSharedPreferences(APP_PREF,
                Context.MODE_PRIVATE);
        return Prefs.getInt(PrefName, DefValue);
    }


    public static boolean getPreferenceBoolean(Context context, String key, boolean defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences(APP_PREF,
                Context.MODE_PRIVATE);

        return prefs.getBoolean(key, defaultVal);
    }


    public static boolean setPreference(Context context, String key,
                                        boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(APP_PREF,
                Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(key, value).commit();
    }

    public static boolean setPreference(Context context, String key,
                                        long value) {
        SharedPreferences prefs = context.getSharedPreferences(APP_PREF,
                Context.MODE_PRIVATE);
        return prefs.edit().putLong(key, value).commit();
    }

    /**
     * The commit result is dropped, so a failed removal is not reported. Removing an absent key
     * changes nothing.
     */
    public static void removePreference(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(APP_PREF,
                Context.MODE_PRIVATE);
        prefs.edit().remove(key).commit();
    }


    /**
     * Returns DefValue when the key was never set; for example, a counter read for the first time
     * with a default of 0 returns 0.
     */
    public static long getPreferenceLong(Context context, String key,
                                         long DefValue) {
        SharedPreferences prefs = context.getSharedPreferences(APP_PREF,
                Context.MODE_PRIVATE);
        return prefs.getLong(key, DefValue);
    }

}
