/*
 * Shared constants: app identity values, store and social link prefixes, menu option keys, and the
 * key names under which settings are saved. Several keys are written by the application class and
 * read or cleared by the floating head service.
 */
package com.drademex.onetouch.constants;

public class Constants {
    public static final boolean DEBUG_LOGS = false;
    public static final String APP_TITLE = "One Touch";
    public static final String APP_DIRECTORY_NAME = "OneTouch";
    public static final String APP_PACKAGE_NAME = "com.drademex.onetouch";
    /**
     * Both store prefixes end in id=, so a package name such as APP_PACKAGE_NAME is appended to
     * form a full link.
     */
    public static final String PLAY_STORE_URI = "http://play.google.com/store/apps/details?id=";
    public static final String MARKET_URI = "market://details?id=";
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    public static final String CONTACT_EMAIL = "developers@app.example";

    //Social - URLs
    public static final String DRADEMEX_FACEBOOK_PAGE_URL="https://social.example/app-page/";


    //Menu Option Keys
    public static final String MENU_POWERLOCK = "MENU_POWERLOCK";
    public static final String MENU_SCREEN_SHOT = "MENU_SCREEN_SHOT";
    public static final String MENU_SCREEN_RECORD = "MENU_SCREEN_RECORD";
    public static final String MENU_QR = "MENU_QR";

    public static final String PREFS_KEY_IS_SCREEN_RECORDING_ON = "OTRecordingIsOn";

    //Shared Preferences
    public static final String PREF_NAME ="OTPrefs";
    public static final String PREF_KEY_HELP_OVERLAY="PREF_KEY_HELP_OVERLAY";
    /**
     * When this reads false, ChatHeadService.launch starts nothing; the service writes false here
     * when its head is dismissed.
     */
    public static final String PREF_KEY_ENABLE_TOOLS = "OTPrefIsEnabled";
    public static final String PREF_KEY_AUTO_START = "OTPrefAutoStart";
    public static final String PREF_KEY_ENABLE_POWER_LOCK = "OTPrefIsPowerLockEnabled";
    public static final String PREF_KEY_ENABLE_SCREENSHOT = "OTPrefIsScreenshotEnabled";
    public static final String PREF_KEY_ENABLE_SCREEN_RECORD = "OTPrefIsScreenRecordEnabled";
    public static final String PREF_KEY_ENABLE_SCAN = "OTPrefIsScanEnabled";
    /**
     * Holds true once defaults are seeded, even though the value reads like a first-launch flag.
     */
    public static final String PREFS_KEY_APP_LAUNCHED_ONCE = "AppFirstLaunch";

}
