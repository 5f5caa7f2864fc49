/*
 * Drives screen recording the way the app does, under Robolectric, which queues started services
 * and activities instead of running them. consent() takes each queued intent in turn, runs it by
 * hand and advances the main looper. Along the way a local receiver appends every head-icon
 * broadcast to icons, so the tests can check which icon swaps happened and in what order. The
 * tests then inspect the MediaRecorder shadow, the recording-flag preference and the notification
 * shadow.
 */
package com.drademex.onetouch.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.drademex.onetouch.service.ChatHeadService;
import com.drademex.onetouch.service.CountingEffectService;
import com.drademex.onetouch.service.ScreenRecorderIntentService;
import com.drademex.onetouch.ui.ScreenRecordActivity;
import com.drademex.onetouch.util.NotificationHandler;
import com.drademex.onetouch.util.PreferenceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Recording started from the menu's record button and stopped from the notification. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Each action is appended with a trailing space, so equality checks both the order and the
     * count of broadcasts. A fresh test instance starts it empty.
     */
    private String icons = "";

    /** The record button's path: the service, the countdown, then the activity's consent. */
    private Activity consent(int resultCode, Intent data) {
        // Makes Settings.canDrawOverlays report true for the code under test.
        ShadowSettings.setCanDrawOverlays(true);
        IntentFilter filter = new IntentFilter(ChatHeadService.ACTION_FLOATING_HEAD_ICON_RECORDING);
        filter.addAction(ChatHeadService.ACTION_FLOATING_HEAD_ICON_ONE_TOUCH);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                icons += intent.getAction() + " ";
            }
        }, filter);
        ScreenRecorderIntentService.startScreenRecord(app);
        // handle runs the queued recorder intent synchronously through the intent service's
        // handler.
        handle(shadowOf(app).getNextStartedService());
        // The next queued start goes to the countdown service; startCommand(0, 1) delivers it with
        // no flags and start id 1.
        Robolectric.buildService(CountingEffectService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        // Four seconds of main-looper time run the countdown's delayed tasks; after that the
        // record activity must have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenRecordActivity.class.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ScreenRecordActivity.class, started).setup().get();
        // The activity asked for consent with startActivityForResult; receiveResult answers that
        // same request with the given code and data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        // Runs the main-looper work the result posted before the caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void handle(Intent intent) {
        Robolectric.buildIntentService(ScreenRecorderIntentService.class, intent).create().handleIntent();
    }

    private boolean recordingFlag() {
        return PreferenceHandler.getPreferenceBoolean(app, "OTRecordingIsOn", false);
    }

    @Test
    public void recordsFromMenuAndStopsFromNotification() {
        // A granted result carries a Binder under the media projection extra key.
        Intent granted = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        Activity activity = consent(Activity.RESULT_OK, granted);

        // mMediaRecorder is private, so it is read by reflection to reach its shadow's state and
        // output path.
        ShadowMediaRecorder recorder = shadowOf(ReflectionHelpers.<MediaRecorder>getField(activity, "mMediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertTrue(recorder.getOutputPath().startsWith(Environment.getExternalStorageDirectory() + "/OneTouch/"));
        assertTrue(recorder.getOutputPath().endsWith(".mp4") && recordingFlag());
        assertEquals(ChatHeadService.ACTION_FLOATING_HEAD_ICON_RECORDING + " ", icons);

        // The control notification's Stop, as the notification fires it.
        handle(shadowOf(notifications.getNotification(NotificationHandler.SCREEN_RECORD_NOTIFICATION_ID)
                .actions[0].actionIntent).getSavedIntent());
        // The Stop action's pending intent has just been handed to the intent service as the
        // notification would fire it. Idling runs whatever that stop posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(activity.isFinishing());
        assertFalse(recordingFlag());
        assertTrue(icons.endsWith(ChatHeadService.ACTION_FLOATING_HEAD_ICON_ONE_TOUCH + " "));
        // The recording's control notification is gone, while the general one at NOTIFICATION_ID
        // remains.
        assertNull(notifications.getNotification(NotificationHandler.SCREEN_RECORD_NOTIFICATION_ID));
        assertNotNull(notifications.getNotification(NotificationHandler.NOTIFICATION_ID));
    }

    @Test
    public void secondCountdownOpensOneRecordScreenAndLeavesNoOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        CountingEffectService.startActionCountingEffect(app);
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<CountingEffectService> countdown = Robolectric.buildService(CountingEffectService.class, start).create();
        // Two start commands reach one instance before the main looper runs anything, as when the
        // countdown is triggered again while it runs.
        countdown.get().onStartCommand(start, 0, 1);
        countdown.get().onStartCommand(start, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        countdown.destroy();
        assertEquals(ScreenRecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second getNextStartedActivity returning null shows that only one record screen was
        // started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // No view may stay in the window manager once the service is destroyed.
        assertEquals(0, ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());
    }

    @Test
    public void refusedConsentRecordsNothing() {
        // A refused consent finishes the activity and leaves no recording flag, no notification
        // and no icon broadcast at all.
        assertTrue(consent(Activity.RESULT_CANCELED, null).isFinishing());
        assertFalse(recordingFlag());
        assertEquals(0, notifications.size());
        assertEquals("", icons);
    }
}
