package com.drademex.onetouch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drademex.onetouch.ui.DashBoardActivity;

/**
 * Answers the floating head's long press ("launchSettingsQuickLock") by opening the dashboard.
 * NEW_TASK is required because a receiver has no task to start the activity into.
 */
public class LongClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, DashBoardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
