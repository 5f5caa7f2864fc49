/*
 * Plays a three-step countdown in a full-screen overlay and then opens the screen-record activity.
 * startActionCountingEffect starts the service with the countdown action, gated on overlay
 * permission for API 23 and later, and onStartCommand runs the countdown only for that action. The
 * countdown chains three view animations, each starting when the previous one ends; the last
 * launches ScreenRecordActivity and stops the service, whose onDestroy removes the overlay.
 */
package com.drademex.onetouch.service;

import android.animation.Animator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.drademex.onetouch.R;
import com.drademex.onetouch.ui.ScreenRecordActivity;
import com.drademex.onetouch.util.Log;

public class CountingEffectService extends Service {
    /**
     * Start requests carrying any other action are ignored by onStartCommand.
     */
    private static final String ACTION_COUNTING_EFFECT = "com.example.quickLock.COUNTING_EFFECT";
    public static final String TAG = CountingEffectService.class.getSimpleName();
    /**
     * Each step lasts 1000 ms, so the full countdown takes about three seconds before the record
     * screen opens.
     */
    private static final int DURATION = 1000;
    private WindowManager windowManager;
    private View floatingView;
    private View view1;
    private View view2;
    private View view3;
    /**
     * Absolute targets, not increments: each step animates its view to 5x scale and 0.1 alpha.
     */
    private float scaleValue = 5f;
    private float alphaValue = 0.1f;
    private WindowManager.LayoutParams params;
    /**
     * Set in onCreate and used as the context for the record-activity intent.
     */
    Context mContext;


    public CountingEffectService() {
        // A translucent overlay covering the whole screen; not focusable, so key input still goes
        // to the window behind it. TYPE_PHONE draws over other apps and needs the overlay
        // permission checked in startActionCountingEffect.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }

    public static void startActionCountingEffect(Context context) {
        // Without overlay permission on API 23 and above the call does nothing, so no countdown
        // runs and no record screen opens.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent i = new Intent(context, CountingEffectService.class);
            i.setAction(ACTION_COUNTING_EFFECT);
            context.startService(i);
        }else {
            if (Settings.canDrawOverlays(context)) {
                Intent i = new Intent(context, CountingEffectService.class);
                i.setAction(ACTION_COUNTING_EFFECT);
                context.startService(i);
            }
        }


    }

    public static void destroy(Context context) {
        Intent intent = new Intent(context, CountingEffectService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // START_NOT_STICKY below means the system does not restart the service with a null intent
        // after a kill.
        final String action = intent.getAction();
        if (ACTION_COUNTING_EFFECT.equals(action)) {
            handleActionCountingEffect();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext=this;
    }

    public void handleActionCountingEffect() {
        super.onCreate();
        Log.d(TAG, "handleActionCountingEffect()");
        // A countdown already on screen opens the record screen; a second start adds no overlay.
        if (floatingView != null) {
            return;
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatingView = inflater.inflate(R.layout.floating_screen_counting_effect, null);

        // The three views play in the order view3, view2, view1, each made visible only when the
        // previous step ends.
        view1 = floatingView.findViewById(R.id.view1);
        view2 = floatingView.findViewById(R.id.view2);
        view3 = floatingView.findViewById(R.id.view3);

        // The overlay is attached before animating so the first step is seen, and it stays until
        // onDestroy removes it.
        windowManager.addView(floatingView, params);
        view3.animate().scaleX(scaleValue).scaleY(scaleValue).alpha(alphaValue).setDuration(DURATION).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding the finished view keeps its enlarged, faded copy from covering the next
                // view.
                view3.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                view2.animate().scaleX(scaleValue).scaleY(scaleValue).alpha(alphaValue).setDuration(DURATION).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view2.setVisibility(View.GONE);
                        view1.setVisibility(View.VISIBLE);
                        view1.animate().scaleX(scaleValue).scaleY(scaleValue).alpha(alphaValue).setDuration(DURATION).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                Intent intent = new Intent(mContext, ScreenRecordActivity.class);
                                // Needed because the activity is started from a service context,
                                // which has no task of its own.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // Stops the service, whose onDestroy removes the overlay, once the
                                // record screen has been requested.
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

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        try {
            // The guard covers a destroy before any countdown ran. The catch covers a view that is
            // already detached.
            if (windowManager != null && floatingView != null) {
                windowManager.removeView(floatingView);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
