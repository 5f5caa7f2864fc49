package com.drademex.onetouch.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.drademex.onetouch.ui.ScreenCaptureImageActivity;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ScreenShotIntentService extends IntentService {
    private static final String ACTION_SCREEN_SHOT = "com.jdoe.quickLock.SCREEN_SHOT";

    public ScreenShotIntentService() {
        super("ScreenShotIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and unknown actions are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SCREEN_SHOT.equals(action)) {
                handleActionScreenShot();
            }

        }
    }

    public static void startActionScreenShot(Context context) {
        Intent intent = new Intent(context, ScreenShotIntentService.class);
        intent.setAction(ACTION_SCREEN_SHOT);
        context.startService(intent);
    }

    /**
     * The capture itself happens in the activity; this service only launches it. NEW_TASK is
     * required because the service has no task to start the activity into.
     */
    private void handleActionScreenShot() {
        //start the capture activity in a new task
        Intent intent = new Intent(this, ScreenCaptureImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);



    }



}
