package com.drademex.onetouch.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Issue 6: the radial menu's screenshot button, through consent, to the saved PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStorageDirectory(), Constants.APP_DIRECTORY_NAME);

    /** Starts the capture activity as the menu button does and answers its consent request. */
    private Activity consent(int resultCode, Intent data) {
        ScreenShotIntentService.startActionScreenShot(app);
        Robolectric.buildIntentService(ScreenShotIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ScreenCaptureImageActivity.class, started).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return activity;
    }

    @Test
    public void buttonSavesScreenAsPngAndNotifies() {
        ShadowSettings.setCanDrawOverlays(true);
        Intent granted = new Intent();
        granted.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        Activity activity = consent(Activity.RESULT_OK, granted);

        // The virtual display's frame reaches the reader's surface.
        Surface surface = ReflectionHelpers.<ImageReader>getField(activity, "mImageReader").getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        int[] pixels = new int[png.getWidth() * png.getHeight()];
        png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
        for (int pixel : pixels) {
            assertEquals(Color.RED, pixel);
        }
        assertEquals(ScreenshotEffectService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(NotificationHandler.SCREENSHOT_NOTIFICATION_ID));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedConsentSavesNothing() {
        Activity activity = consent(Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertFalse(folder.exists());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
    }
}
