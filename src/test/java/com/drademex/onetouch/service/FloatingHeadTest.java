/*
 * Starts the floating head and its menu service the way the app queues them, building each service
 * from the intent Robolectric recorded and advancing the main looper by hand. setUp switches the
 * app on and grants the overlay permission, which every test relies on. startHead must run before
 * startMenu, because the menu intent appears only after the head is clicked. Views are read back
 * from the window manager shadow: the head comes first and the menu overlay last.
 */
package com.drademex.onetouch.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drademex.onetouch.R;
import com.drademex.onetouch.ui.DashBoardActivity;
import com.drademex.onetouch.util.PreferenceHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating head and its radial menu, started as the dashboard and the head start them. */
@RunWith(RobolectricTestRunner.class)
public class FloatingHeadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        shadowApp = shadowOf(app);
        PreferenceHandler.setPreference(app, "OTPrefIsEnabled", true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void idle(int seconds) {
        // Runs every main-looper task due within the given seconds; idle(0) runs only the tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void assertMenuStopped() {
        // getNextStoppedService consumes the stop it returns, so each call checks a new stop of
        // the menu service.
        assertEquals(OneTouchService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    private ImageView startHead() {
        ChatHeadService.launch(app, false);
        Robolectric.buildService(ChatHeadService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
        idle(0);
        // The head is the first window added, and its R.id.info_text view is the head icon.
        return (ImageView) windows().get(0).findViewById(R.id.info_text);
    }

    private ServiceController<OneTouchService> startMenu(ImageView head) {
        // Clicking the head queues the menu service's start instead of running it.
        head.performClick();
        Intent menu = shadowApp.getNextStartedService();
        assertEquals(OneTouchService.class.getName(), menu.getComponent().getClassName());
        ServiceController<OneTouchService> controller = Robolectric.buildService(OneTouchService.class, menu).create().startCommand(0, 1);
        // Two seconds let the menu finish opening before the caller looks at it.
        idle(2);
        return controller;
    }

    @Test
    public void headShowsAndLongPressOpensDashboardAndIconSwaps() {
        ImageView head = startHead();
        assertTrue(head.isAttachedToWindow());

        head.performLongClick();
        idle(0);
        Intent dashboard = shadowApp.getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard is started from a service context, which requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("floating_head_icon_recording"));
        idle(0);
        assertEquals(R.drawable.icon_floating_head_recording, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dropOnTrashTurnsToolsOff() {
        // A one-element array lets the anonymous receiver set a flag the test can read.
        final boolean[] closed = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closed[0] = true;
            }
        }, new IntentFilter("floating_head_CLOSED"));
        // Built without an intent; only the drop callback is driven here.
        ServiceController<ChatHeadService> head = Robolectric.buildService(ChatHeadService.class).create().startCommand(0, 1);
        head.get().onFinishFloatingView();
        idle(0);
        assertTrue(closed[0]);
        assertFalse(PreferenceHandler.getPreferenceBoolean(app, "OTPrefIsEnabled", true));
        assertTrue(shadowOf(head.get()).isStoppedBySelf());
    }

    @Test
    public void menuShowsEnabledButtonsAndScreenshotRunsAfterClose() {
        // With scan off, three of the four tools the application enables by default remain, one
        // button each.
        PreferenceHandler.setPreference(app, "OTPrefIsScanEnabled", false);
        ImageView head = startHead();
        ServiceController<OneTouchService> menu = startMenu(head);
        // The menu overlay is the window added last.
        View overlay = windows().get(windows().size() - 1);
        assertEquals(3, ((ViewGroup) overlay.findViewById(R.id.arc_layout)).getChildCount());
        assertEquals(View.GONE, head.getVisibility());

        overlay.findViewById(R.id.buttonScreenshot).performClick();
        // Nothing starts right after the click. The screenshot service starts only after a second
        // of looper time, together with the menu stopping.
        assertNull(shadowApp.peekNextStartedService());
        idle(1);
        assertEquals(ScreenShotIntentService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertMenuStopped();

        menu.destroy();
        idle(0);
        // Destroying the menu service shows the head again.
        assertEquals(View.VISIBLE, head.getVisibility());
    }

    @Test
    public void homeOrTapOutsideClosesMenu() {
        ImageView head = startHead();
        startMenu(head);
        // The system sends this broadcast with reason "homekey" when Home is pressed; here it goes
        // through app.sendBroadcast, not the local manager.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(1);
        assertMenuStopped();

        startMenu(head);
        // A click on the overlay's root view is the tap outside the buttons.
        windows().get(windows().size() - 1).performClick();
        idle(1);
        assertMenuStopped();

        // With every tool off the menu has no buttons, and a tap still closes it.
        for (String tool : new String[]{"PowerLock", "Screenshot", "ScreenRecord", "Scan"}) {
            PreferenceHandler.setPreference(app, "OTPrefIs" + tool + "Enabled", false);
        }
        startMenu(head);
        windows().get(windows().size() - 1).performClick();
        idle(1);
        assertMenuStopped();
    }

    @Test
    public void menuClosedBeforeItOpensLeavesTheHeadShown() {
        ImageView head = startHead();
        head.performClick();
        // The menu service is destroyed straight after its start command, before any looper time
        // passes.
        Robolectric.buildService(OneTouchService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1).destroy();
        idle(1);
        // The head must come back even though the menu never finished opening.
        assertEquals(View.VISIBLE, head.getVisibility());
    }
}
