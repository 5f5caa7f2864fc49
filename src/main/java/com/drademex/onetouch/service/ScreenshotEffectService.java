/*
 * Plays a short screenshot effect in a full-screen overlay above other apps. The captured image
 * shrinks to 70% over 500 ms, then fades to 0.2 alpha over another 500 ms, after which the service
 * stops itself and onDestroy removes the overlay. The image path travels through the static
 * mImagePath, which startActionScreenshotEffect sets before starting the service and
 * handleActionScreenshotEffect reads. If the image cannot be decoded, the service stops right
 * after adding the overlay.
 */
package com.drademex.onetouch.service;

import android.animation.Animator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drademex.onetouch.R;
import com.drademex.onetouch.util.Log;

public class ScreenshotEffectService extends Service {
    public static final String TAG = ScreenshotEffectService.class.getSimpleName();
    private static final String ACTION_SCREEN_CAPTURE_EFFECT = "com.jdoe.quickLock.SCREENSHOT_EFFECT";
    /**
     * Milliseconds for each phase, shrink and then fade, so the whole effect lasts about one
     * second.
     */
    private static final int DURATION = 500;
    private WindowManager windowManager;
    private View floatingView;
    private WindowManager.LayoutParams params;

    {
        // MATCH_PARENT makes the overlay cover the screen, and FLAG_NOT_FOCUSABLE leaves key input
        // to the app beneath.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }

    Context mContext;
    /**
     * Static, so one value is shared by every caller. A second call made before the service reads
     * it replaces the path.
     */
    private static String mImagePath;

    /**
     * The path is stored even when the start is skipped because overlay permission is missing on
     * API 23 and later.
     */
    public static void startActionScreenshotEffect(Context context, String imagePath) {
        //set the path
        mImagePath = imagePath;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {

            Intent intent = new Intent(context, ScreenshotEffectService.class);
            intent.setAction(ACTION_SCREEN_CAPTURE_EFFECT);

            context.startService(intent);
        } else {
            if (Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(context, ScreenshotEffectService.class);
                intent.setAction(ACTION_SCREEN_CAPTURE_EFFECT);

                context.startService(intent);
            }
        }
    }


    public static void destroy(Context context) {
        Intent intent = new Intent(context, ScreenshotEffectService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand");
        final String action = intent.getAction();
        // Only the effect action builds the overlay; any other start returns without showing
        // anything.
        if (ACTION_SCREEN_CAPTURE_EFFECT.equals(action)) {
            handleActionScreenshotEffect();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    /**
     * Shows the captured image in an overlay, shrinks and fades it, then removes it.
     */
    public void handleActionScreenshotEffect() {
        super.onCreate();

        Log.d(TAG, "handleActionScreenshotEffect()");
        // An effect already on screen stays the only one; a second start adds no overlay.
        if (floatingView != null) {
            return;
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        floatingView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.floating_screen_capture_effect, null);
        // The view is added before the bitmap is decoded, so a bad path still stops the service,
        // whose onDestroy removes it.
        windowManager.addView(floatingView, params);
        ImageView iv = (ImageView) floatingView.findViewById(R.id.image_animation);
        // decodeFile returns null for a missing or undecodable file, which takes the stopSelf
        // branch.
        Bitmap bmp = BitmapFactory.decodeFile(mImagePath);
        if (bmp == null) {
            stopSelf();
        } else {
            iv.setImageBitmap(bmp);
            // ViewPropertyAnimator scales around the view's pivot, which by default is its center,
            // so the image shrinks toward the middle of the screen.
            floatingView.animate().scaleX(0.7f).scaleY(0.7f).setDuration(DURATION).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    if (floatingView == null) {
                        destroy(mContext);

                    }

                    //after reducing the view fade it to 0.2 alpha and remove it
                    floatingView.animate().alpha(0.2f).setDuration(DURATION).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                            // Stops the service, whose onDestroy removes the overlay, once the
                            // fade ends.
                            stopSelf();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Runs when the service stops. The IllegalArgumentException from removeView is caught so a
     * view that is already gone does not crash it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
        try {
            // Both fields stay null if no effect action ever arrived, and in that case there is
            // nothing to remove.
            if (windowManager != null && floatingView != null)
                windowManager.removeView(floatingView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }


    }

}
