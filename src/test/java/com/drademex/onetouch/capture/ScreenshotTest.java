/*
 * Follows a screenshot from the intent service, which starts the capture activity, through a
 * replayed consent answer to a frame posted on the activity's ImageReader surface. The saved file
 * is checked by decoding it: its size must match the display, and its last pixel must carry the
 * posted colour. The same test then runs the follow-up effect service twice and checks that the
 * window manager's view count returns to where it was.
 */
package com.drademex.onetouch.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.drademex.onetouch.constants.Constants;
import com.drademex.onetouch.service.ScreenShotIntentService;
import com.drademex.onetouch.service.ScreenshotEffectService;
import com.drademex.onetouch.ui.ScreenCaptureImageActivity;
import com.drademex.onetouch.util.NotificationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The menu's screenshot button, through the consent, to the saved PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screenshot folder. The refused test expects it to be absent, not just empty.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), Constants.APP_DIRECTORY_NAME);

    private Activity consent(int resultCode, Intent data) {
        ScreenShotIntentService.startActionScreenShot(app);
        // Robolectric only queues the service start, so the intent service is built and its intent
        // handled by hand.
        Robolectric.buildIntentService(ScreenShotIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCaptureImageActivity.class.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ScreenCaptureImageActivity.class, started).setup().get();
        // No looper idle follows the result; the granted test idles only after it has posted a
        // frame.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        return activity;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    @Test
    public void buttonSavesScreenAsPngAndNotifies() {
        ShadowSettings.setCanDrawOverlays(true);
        // A granted result: RESULT_OK with a Binder under the media projection extra key.
        Intent granted = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        Activity activity = consent(Activity.RESULT_OK, granted);

        // A frame of the mirrored screen reaches the reader. Green reads the same in RGBA and in
        // the BGRA that Robolectric's native graphics write.
        Surface surface = ReflectionHelpers.<ImageReader>getField(activity, "mImageReader").getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.GREEN);
        surface.unlockCanvasAndPost(canvas);
        // Idling runs the main-looper work the posted frame triggers, so the file, the effect
        // start and the notification exist before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = folder.listFiles();
        assertTrue(saved.length == 1 && saved[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // Width and height are compared as one "WxH" string, so a mismatch shows both values.
        assertEquals(screen.widthPixels + "x" + screen.heightPixels, png.getWidth() + "x" + png.getHeight());
        // The bottom-right pixel, at (width-1, height-1), shows that the colour reaches the
        // image's last row and column.
        assertEquals(Color.GREEN, png.getPixel(screen.widthPixels - 1, screen.heightPixels - 1));
        Intent effect = shadowOf(app).getNextStartedService();
        assertEquals(ScreenshotEffectService.class.getName(), effect.getComponent().getClassName());
        assertNotNull(shadowOf(notifications()).getNotification(NotificationHandler.SCREENSHOT_NOTIFICATION_ID));
        assertTrue(activity.isFinishing());

        // A second effect while the first still runs leaves no overlay behind.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // The count is taken as a baseline rather than assumed to be zero.
        int before = windows.getViews().size();
        ServiceController<ScreenshotEffectService> service = Robolectric.buildService(ScreenshotEffectService.class, effect).create();
        service.get().onStartCommand(effect, 0, 1);
        // The second start command reaches the same instance before any main-looper work runs.
        service.get().onStartCommand(effect, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        // After destroy the count must be back at the baseline.
        assertEquals(before, windows.getViews().size());
    }

    @Test
    public void refusedConsentSavesNothing() {
        // A refused consent finishes the activity without creating the folder or posting any
        // notification.
        assertTrue(consent(Activity.RESULT_CANCELED, null).isFinishing());
        assertFalse(folder.exists());
        assertEquals(0, shadowOf(notifications()).size());
    }
}
