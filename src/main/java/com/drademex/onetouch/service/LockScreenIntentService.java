package com.drademex.onetouch.service;

import android.app.IntentService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drademex.onetouch.ui.DashBoardActivity;

/**
 * An {@link IntentService} subclass that locks the screen through the app's device admin.
 */
public class LockScreenIntentService extends IntentService {
    private static final String ACTION_LOCK_SCREEN = "com.jdoe.quickLock.LOCK_SCREEN";

    public LockScreenIntentService() {
        super("LockScreenIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and unknown actions are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOCK_SCREEN.equals(action)) {
                handleActionLockScreen();
            }
        }
    }

    public static void startActionLockScreen(Context context) {
        Intent intent = new Intent(context, LockScreenIntentService.class);
        intent.setAction(ACTION_LOCK_SCREEN);
        context.startService(intent);
    }

    /**
     * lockNow needs the force-lock policy of an active admin, so nothing happens while the admin
     * is off.
     */
    private void handleActionLockScreen() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminName = new ComponentName(this, DashBoardActivity.MyDeviceAdminReceiver.class);
        if (devicePolicyManager.isAdminActive(adminName)) {
            devicePolicyManager.lockNow();
        }
    }
}
