package com.drademex.onetouch.util;

import android.content.Context;

public class AdController {

    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static final int HOURS_UNTIL_PROMPT = 1;
    private static final String PREF_AD_LAUNCH_COUNT = "launch_count_ad";
    private static final String PREF_AD_TIME_OF_LAUNCH = "date_firstlaunch_ad";

    /**
     * Counts every call as a launch and returns true at most once per hour. It needs at least 3
     * launches in total and 1 hour since the stored time. The count is never reset, so from the
     * third launch on only the hour limit applies.
     */
    public static boolean shouldDisplayAd(Context mContext) {

        boolean shouldDisplay = false;
        // Increment launch counter
        long launch_count = PreferenceHandler.getPreferenceLong(mContext, PREF_AD_LAUNCH_COUNT, 0) + 1;
        PreferenceHandler.setPreference(mContext, PREF_AD_LAUNCH_COUNT, launch_count);

        // Get stored launch time, set on first launch and reset after each ad
        long date_firstLaunch = PreferenceHandler.getPreferenceLong(mContext, PREF_AD_TIME_OF_LAUNCH, 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            PreferenceHandler.setPreference(mContext, PREF_AD_TIME_OF_LAUNCH, date_firstLaunch);
        }

        // Wait at least n hours since the stored launch time before showing
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (HOURS_UNTIL_PROMPT * 60 * 60 * 1000)) {
                shouldDisplay = true;
                // Restarts the hour from now so the next ad waits another full hour.
                PreferenceHandler.setPreference(mContext, PREF_AD_TIME_OF_LAUNCH, System.currentTimeMillis());
            }
        }

        return shouldDisplay;
    }

}
