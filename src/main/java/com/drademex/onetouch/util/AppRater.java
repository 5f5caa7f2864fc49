package com.drademex.onetouch.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.drademex.onetouch.R;
import com.drademex.onetouch.constants.Constants;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days. Counts
 * launches the way AdController does; "No, thanks" stops the counting and the prompt for good.
 */
public class AppRater {

    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static final int DAYS_UNTIL_PROMPT = 2;
    private static final String PREF_RATE_LAUNCH_COUNT = "launch_count_rate";
    private static final String PREF_RATE_TIME_OF_LAUNCH = "date_firstlaunch_rate";
    private static final String PREF_RATE_DONT_SHOW_AGAIN = "dontshowagain_rate";

    public static void app_launched(Context mContext) {
        if (PreferenceHandler.getPreferenceBoolean(mContext, PREF_RATE_DONT_SHOW_AGAIN, false)) {
            return;
        }
        // Increment launch counter
        long launch_count = PreferenceHandler.getPreferenceLong(mContext, PREF_RATE_LAUNCH_COUNT, 0) + 1;
        PreferenceHandler.setPreference(mContext, PREF_RATE_LAUNCH_COUNT, launch_count);

        // Get the first launch time, set on the first launch and reset by "Later"
        long date_firstLaunch = PreferenceHandler.getPreferenceLong(mContext, PREF_RATE_TIME_OF_LAUNCH, 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            PreferenceHandler.setPreference(mContext, PREF_RATE_TIME_OF_LAUNCH, date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= date_firstLaunch +
                (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) {
            showRateDialog(mContext);
        }
    }

    private static void showRateDialog(final Context mContext) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rated once is enough, so it is not asked again either.
                        PreferenceHandler.setPreference(mContext, PREF_RATE_DONT_SHOW_AGAIN, true);
                        openStorePage(mContext);
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the wait of DAYS_UNTIL_PROMPT again from now.
                        PreferenceHandler.setPreference(mContext, PREF_RATE_TIME_OF_LAUNCH, System.currentTimeMillis());
                    }
                })
                .setNegativeButton(R.string.rate_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceHandler.setPreference(mContext, PREF_RATE_DONT_SHOW_AGAIN, true);
                    }
                })
                .show();
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app is installed.
     */
    public static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(Constants.MARKET_URI + Constants.APP_PACKAGE_NAME));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Constants.PLAY_STORE_URI + Constants.APP_PACKAGE_NAME));
        }
        context.startActivity(intent);
    }
}
