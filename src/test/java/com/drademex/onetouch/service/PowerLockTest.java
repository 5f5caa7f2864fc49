/*
 * Checks the floating menu's lock button from start to finish under Robolectric. The first test
 * switches the tools on with three of them off, starts OneTouchService from the intent that launch
 * queues, and opens the newest overlay window. It clicks that window's power-lock button and runs
 * the captured LockScreenIntentService intent twice. The keyguard is expected to stay unlocked
 * with no device admin, and to lock once the app's receiver is the active admin. The second test
 * sends the admin-disabled action to that receiver and expects ChatHeadService to be stopped. Both
 * tests read started and stopped services from the shared application shadow, which hands them out
 * oldest first.
 */
package com.drademex.onetouch.service;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.drademex.onetouch.R;
import com.drademex.onetouch.ui.DashBoardActivity;
import com.drademex.onetouch.util.PreferenceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's lock button and the device admin it locks through. */
@RunWith(RobolectricTestRunner.class)
public class PowerLockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each getNextStartedService or getNextStoppedService call removes the oldest queued intent,
     * so the order of reads within a test matters.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * The service is built from the intent and created, and then onHandleIntent is called directly
     * on the test thread. Calling runLock twice gives two fresh service instances that share one
     * intent.
     */
    private void runLock(Intent lock) {
        Robolectric.buildIntentService(LockScreenIntentService.class, lock).create().get().onHandleIntent(lock);
    }

    @Test
    public void lockButtonLocksScreenWhileAdminActive() {
        // Screenshot, screen record and scan are switched off, so with the remaining defaults the
        // arc is expected to hold one button, as checked at the end of this block.
        PreferenceHandler.setPreference(app, "OTPrefIsEnabled", true);
        PreferenceHandler.setPreference(app, "OTPrefIsScreenshotEnabled", false);
        PreferenceHandler.setPreference(app, "OTPrefIsScreenRecordEnabled", false);
        PreferenceHandler.setPreference(app, "OTPrefIsScanEnabled", false);
        // Overlay drawing is allowed so that the service may add its windows.
        ShadowSettings.setCanDrawOverlays(true);
        OneTouchService.launch(app, true);
        // The service is built from the intent that launch queued and is given one start command
        // by hand, with flags 0 and start id 1.
        Robolectric.buildService(OneTouchService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
        // This runs the main-looper tasks due within two seconds, such as the floating view's
        // posted load callback, before the windows are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The menu overlay is expected to be the window added most recently.
        View overlay = windows.get(windows.size() - 1);
        assertEquals(1, ((ViewGroup) overlay.findViewById(R.id.arc_layout)).getChildCount());

        // The click should only queue a start of LockScreenIntentService, and the test reads that
        // intent from the queue rather than running it there.
        overlay.findViewById(R.id.buttonPowerLock).performClick();
        Intent lock = shadowApp.getNextStartedService();
        assertEquals(LockScreenIntentService.class.getName(), lock.getComponent().getClassName());
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The first run has no active admin, and the keyguard must stay unlocked.
        runLock(lock);
        assertFalse(keyguard.isKeyguardLocked());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With the app's receiver as active admin, the same intent is expected to lock the screen
        // on the second run.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DashBoardActivity.MyDeviceAdminReceiver.class));
        runLock(lock);
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void disablingAdminStopsHead() {
        // The receiver is created and called directly with only the disable action, and no admin
        // was registered beforehand.
        new DashBoardActivity.MyDeviceAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertEquals(ChatHeadService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
