/*
 * Handles start and stop requests for screen recording on the IntentService worker thread, one
 * intent at a time. A start request hands off to CountingEffectService. A stop request sends a
 * local SCREEN_RECORD_STOP broadcast, hides the recording control notification and shows a
 * completed notification.
 */
package com.drademex.onetouch.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.drademex.onetouch.R;
import com.drademex.onetouch.util.NotificationHandler;

public class ScreenRecorderIntentService extends IntentService {
    private static final String ACTION_SCREEN_RECORD = "com.jdoe.quickLock.SCREEN_RECORD";
    public static final String ACTION_STOP_SCREEN_RECORD = "com.jdoe.quickLock.STOP_SCREEN_RECORD";

    public ScreenRecorderIntentService() {
        super("ScreenRecorderIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        switch (intent.getAction()) {
            case ACTION_SCREEN_RECORD:

                CountingEffectService.startActionCountingEffect(getApplicationContext());

                break;

            case ACTION_STOP_SCREEN_RECORD:
                // Stopping is only signalled through this local broadcast; this class holds no
                // recorder of its own.
                sendStopScreenRecordBroadcast();
                NotificationHandler.hideScreenRecordingControlNotification(this);
                NotificationHandler.showScreenRecordingCompletedNotification(this, getString(R.string.recording_completed));
                break;


        }
    }
    /**
     * Both starters use explicit intents, so the action string only selects the branch in
     * onHandleIntent.
     */
    public static void startScreenRecord(Context context) {
        Intent intent = new Intent(context, ScreenRecorderIntentService.class);
        intent.setAction(ACTION_SCREEN_RECORD);
        context.startService(intent);
    }

    public static void stopScreenRecord(Context context) {
        Intent intent = new Intent(context, ScreenRecorderIntentService.class);
        intent.setAction(ACTION_STOP_SCREEN_RECORD);
        context.startService(intent);
    }

    public void sendStopScreenRecordBroadcast() {
        Intent intent = new Intent("SCREEN_RECORD_STOP");

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }


}
