/*
 * Shows a full-screen overlay menu with one action button for each enabled preference, arranged on
 * an arc around a center item. launch starts the service only when the tools preference is on and,
 * on API 23 and later, overlay permission is granted. onCreate builds the buttons and adds the
 * overlay, and each start command schedules the pop-out animation. A button tap either acts at
 * once or records a choice in clickedMenuName; then hideMenu shrinks the buttons back into the
 * center, runs the recorded choice when the last button finishes, and stops the service. onDestroy
 * removes the overlay and broadcasts that the floating head may show again, undoing the hide
 * broadcast sent as the last item pops out.
 */
package com.drademex.onetouch.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.drademex.onetouch.R;
import com.drademex.onetouch.util.AnimatorUtils;
import com.drademex.onetouch.util.HardwareKeyWatcher;
import com.drademex.onetouch.util.Log;
import com.drademex.onetouch.util.PreferenceHandler;
import com.drademex.onetouch.zxing.client.android.CaptureActivity;
import com.ogaclejapan.arclayout.ArcLayout;

import java.util.ArrayList;
import java.util.List;

import static com.drademex.onetouch.constants.Constants.MENU_QR;
import static com.drademex.onetouch.constants.Constants.MENU_SCREEN_RECORD;
import static com.drademex.onetouch.constants.Constants.MENU_SCREEN_SHOT;
import static com.drademex.onetouch.constants.Constants.PREFS_KEY_IS_SCREEN_RECORDING_ON;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_POWER_LOCK;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCAN;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCREENSHOT;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCREEN_RECORD;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_TOOLS;

public class OneTouchService extends Service implements View.OnClickListener {
    public static final String TAG = OneTouchService.class.getSimpleName();
    /**
     * Intent extra key under which launch stores its showStartAnimation argument.
     */
    public static final String SHOW_START_ANIMATION = "showStartAnimation";

    /**
     * Milliseconds for the whole overlay to scale in after it is added and to scale out in
     * onDestroy.
     */
    private static final int DURATION = 200;
    /**
     * Milliseconds for one item's pop-out or pop-in. Items play one after another, so n buttons
     * plus the center take (n + 1) × 100 ms; four buttons take 500 ms.
     */
    private static final int POP_OUT_ANIMATION_DURATION = 100;
    /**
     * Static, so it outlives a single service instance. onClick sets it, and hideMenu's end
     * listener reads it to pick the action, then resets it to empty.
     */
    private static String clickedMenuName;
    private WindowManager windowManager;
    /**
     * Root of the inflated overlay. Taps on it that miss the buttons close the menu, because the
     * buttons consume their own taps.
     */
    private View floatingView;
    /**
     * Anchor for every item animation: items fly out from its position and back into it.
     */
    private View centerItem;
    /**
     * Holds only the option buttons added in onCreate, in the order screenshot, scan, screen
     * record, power lock. hideMenu relies on child 0 being the last button to shrink.
     */
    private ArcLayout arcLayout;
    /**
     * Kept invisible until the delayed show runnable runs, so items are not seen at their final
     * spots before they animate.
     */
    private View expansionView;
    private Context mContext;
    /**
     * Home and recent-apps presses reported by it close the menu the same way a background tap
     * does.
     */
    private HardwareKeyWatcher mHardwareKeyWatcher;
    /**
     * Carries the delayed show of the menu; onDestroy drops it so a closed menu never shows.
     */
    private final Handler handler = new Handler();

    /**
     * Layout shared by the overlay window. The instance initializer creates it, and onCreate sizes
     * it to the full display before addView.
     */
    private WindowManager.LayoutParams params;
    /**
     * Display size in pixels, read once in onCreate and used as the overlay window size.
     */
    private int width = 0;
    private int height = 0;


    {
        // TYPE_PHONE places the overlay above other apps, FLAG_NOT_FOCUSABLE leaves key input to
        // the window beneath, and TRANSLUCENT lets transparent areas show through.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }


    /**
     * Starts the service only when the tools preference is true, which defaults to false; on API
     * 23 and later overlay permission is also required, or the call does nothing. Calling it while
     * the service runs delivers another start command.
     */
    public static void launch(Context context, boolean showStartAnimation) {

        boolean enabled = PreferenceHandler.getPreferenceBoolean(
                context, PREF_KEY_ENABLE_TOOLS, false);
        if (enabled) {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent intent = new Intent(context, OneTouchService.class);
                intent.putExtra(SHOW_START_ANIMATION, showStartAnimation);

                context.startService(intent);

            } else {
                if (Settings.canDrawOverlays(context)) {
                    Intent intent = new Intent(context, OneTouchService.class);
                    intent.putExtra(SHOW_START_ANIMATION, showStartAnimation);

                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Stops the service from any context, and onDestroy then removes the overlay. hideMenu calls
     * this once its animation has finished.
     */
    public static void destroy(Context context) {
        Intent intent = new Intent(context, OneTouchService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding returns no interface.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");
        mContext = this;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The window covers the size measured here, so a tap anywhere off the buttons lands on
        // floatingView.
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // Inflated without a parent, since the window manager becomes its parent in addView.
        floatingView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.floating_overlay_view_expanded, null);

        expansionView = floatingView.findViewById(R.id.expansionView);
        expansionView.setVisibility(View.INVISIBLE);

        arcLayout = (ArcLayout) floatingView.findViewById(R.id.arc_layout);
        centerItem = floatingView.findViewById(R.id.center_item);
        // Each option preference defaults to false. Every one that is true adds a 56 dp button,
        // and the order of the blocks below fixes each button's child index in the arc.
        boolean statePowerLock = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_POWER_LOCK, false);
        boolean stateScreenshot = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_SCREENSHOT, false);
        boolean stateScreenRecord = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_SCREEN_RECORD, false);
        boolean stateScan = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_SCAN, false);

        if (stateScreenshot) {
            Button button = createNewFloatingOptionButton();
            button.setId(R.id.buttonScreenshot);
            button.setBackgroundResource(R.drawable.ic_menu_screen_capture);
            arcLayout.addView(button);
        }
        if (stateScan) {
            Button button = createNewFloatingOptionButton();
            button.setId(R.id.buttonScan);
            button.setBackgroundResource(R.drawable.ic_menu_scan);
            arcLayout.addView(button);
        }
        if (stateScreenRecord) {
            // The record icon shows the stored state when the menu opens: the start icon when
            // idle, the stop icon while recording.
            boolean isRecording = PreferenceHandler.getPreferenceBoolean(mContext, PREFS_KEY_IS_SCREEN_RECORDING_ON, false);
            Button button = createNewFloatingOptionButton();
            button.setId(R.id.buttonScreenRecord);
            if (!isRecording) {
                button.setBackgroundResource(R.drawable.ic_menu_screen_record);
            } else {
                button.setBackgroundResource(R.drawable.ic_menu_screen_record_stop);
            }
            arcLayout.addView(button);
        }

        if (statePowerLock) {
            Button button = createNewFloatingOptionButton();
            button.setId(R.id.buttonPowerLock);
            button.setBackgroundResource(R.drawable.ic_menu_power_lock);
            arcLayout.addView(button);
        }

        // Listeners are attached after every button exists. With no enabled options the loop does
        // nothing, and hideMenu later stops the service at once.
        int count = arcLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            arcLayout.getChildAt(i).setOnClickListener(this);
        }
        // The whole overlay starts at zero scale and grows to full size over DURATION once added.
        floatingView.setScaleX(0f);
        floatingView.setScaleY(0f);

        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSingleTap(v);
            }
        });
        // Origin 0,0 with the full display width and height makes the window cover the screen.
        params.x = 0;
        params.y = 0;
        params.width = width;
        params.height = height;
        params.alpha = 1.0f;


        windowManager.addView(floatingView, params);
        floatingView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(DURATION);
        // listen to hardware key events while the overlay is shown
        mHardwareKeyWatcher = new HardwareKeyWatcher(this);
        // Both keys run hideMenu, which plays the hide animation and then stops the service.
        mHardwareKeyWatcher.setOnHardwareKeysPressedListenerListener(new HardwareKeyWatcher.OnHardwareKeysPressedListener() {
            @Override
            public void onHomePressed() {
                System.out.println("stop your service here");
                hideMenu();
            }

            @Override
            public void onRecentAppsPressed() {
                System.out.println("stop your service here");
                hideMenu();
            }
        });
        mHardwareKeyWatcher.startWatch();


    }




    /**
     * Makes a 56 dp square button with no position of its own; ArcLayout places it on the arc. No
     * text is set, so only the background drawable shows.
     */
    private Button createNewFloatingOptionButton() {
        Button button = new Button(mContext);
        ArcLayout.LayoutParams params = new ArcLayout.LayoutParams(dpToPx(56), dpToPx(56));

        button.setTextColor(getResources().getColor(R.color.floating_button_primary));
        button.setTextSize(25);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Rounds dp times density: 56 dp at density 2.0 gives 112 px, and at 1.5 gives 84 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Only taps on the overlay root close the menu. onClick passes floatingView here so a button
     * tap closes it too.
     */
    private void onSingleTap(View v) {
        if (v == floatingView)
            hideMenu();
    }

    /**
     * Every start command, including repeats from launch while the service runs, schedules another
     * show animation. START_NOT_STICKY keeps the system from recreating the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        showFirstTimeAnimation();
        return START_NOT_STICKY;
    }

    /**
     * A rotation or other configuration change closes the menu, since the window size and item
     * positions belong to the old display.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
        handler.removeCallbacksAndMessages(null);
        // The floating head is told to reappear before the overlay is torn down, whatever way the
        // service was stopped.
        sendBroadcastToMakeFloatingHeadVisible();
        if (mHardwareKeyWatcher != null) {
            mHardwareKeyWatcher.stopWatch();
        }

        if (floatingView != null)
            floatingView.animate().scaleX(0f).scaleY(0f).setDuration(DURATION);
        if (windowManager != null)
            windowManager.removeView(floatingView);
    }


    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest pixel: 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5.
     */
    static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Marks the overlay selected, then schedules the show animation.
     */
    private void showFirstTimeAnimation() {
        floatingView.setSelected(true);
        showMenu();
    }

    private void showMenu() {
        // Runs on the main thread, where the service is built. The 500 ms delay comes before
        // createShowItemAnimator reads item positions.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                expansionView.setVisibility(View.VISIBLE);

                // The center item pops first, then each arc button in child order.
                List<Animator> animList = new ArrayList<Animator>();

                animList.add(createShowItemAnimator(centerItem));

                for (int i = 0, len = arcLayout.getChildCount(); i < len; i++) {
                    animList.add(createShowItemAnimator(arcLayout.getChildAt(i)));
                }

                // The floating head is hidden when the final item starts to appear, so it stays
                // visible through the earlier pops.
                if (animList != null && animList.size() > 0) {
                    Animator an = animList.get(animList.size() - 1);
                    an.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            sendBroadcastToMakeFloatingHeadInvisible();
                        }
                    });
                }

                // playSequentially chains the items: with four buttons the five 100 ms pops span
                // 500 ms, starting after the 500 ms delay.
                AnimatorSet animSet = new AnimatorSet();
                animSet.playSequentially(animList);
                animSet.start();
            }
        }, 500);

    }

    private void hideMenu() {
        // With no buttons there is no child 0 to carry the stop, so the service stops at once.
        if (arcLayout.getChildCount() == 0) {
            destroy(mContext);
            return;
        }
        List<Animator> animList = new ArrayList<Animator>();

        // Buttons shrink in reverse child order, so child 0 shrinks last. Its end listener runs
        // the recorded action before the center item shrinks.
        for (int i = arcLayout.getChildCount() - 1; i >= 0; i--) {
            Animator an = createHideItemAnimator(arcLayout.getChildAt(i));
            if (i == 0) {
                an.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // An empty name means the menu closed without a choice. MENU_QR is cleared
                        // here without further steps, because onClick already opened the scanner.
                        if (!TextUtils.isEmpty((clickedMenuName))) {
                            if (clickedMenuName.equalsIgnoreCase(MENU_SCREEN_SHOT)) {
                                //Start screen shot intent service
                                ScreenShotIntentService.startActionScreenShot(floatingView.getContext());
                            } else if (clickedMenuName.equalsIgnoreCase(MENU_SCREEN_RECORD)) {
                                //Start or stop screen record intent service
                                boolean isRecording = PreferenceHandler.getPreferenceBoolean(mContext, PREFS_KEY_IS_SCREEN_RECORDING_ON, false);
                                // Toggles recording based on the stored flag, the same flag that
                                // picked the button's icon in onCreate.
                                if (!isRecording) {
                                    ScreenRecorderIntentService.startScreenRecord(floatingView.getContext());
                                } else {
                                    ScreenRecorderIntentService.stopScreenRecord(floatingView.getContext());
                                }
                            }
                            clickedMenuName = "";
                        }
                        // The service stops whether or not an action ran; the center item's shrink
                        // is still queued after this listener.
                        destroy(mContext);
                    }
                });
            }
            animList.add(an);
        }

        // The center item shrinks last, after child 0's listener has already asked for the stop.
        animList.add(createHideItemAnimator(centerItem));

        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(animList);
        animSet.start();
    }

    /**
     * Sent through the app-local broadcast manager under ChatHeadService's invisible action.
     */
    private void sendBroadcastToMakeFloatingHeadInvisible() {
        Intent intent = new Intent(ChatHeadService.ACTION_FLOATING_HEAD_INVISIBLE);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sent through the app-local broadcast manager under ChatHeadService's visible action.
     */
    private void sendBroadcastToMakeFloatingHeadVisible() {
        Intent intent = new Intent(ChatHeadService.ACTION_FLOATING_HEAD_VISIBLE);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Moves the item onto the center's position at zero scale right away, then animates its offset
     * back to 0 and its scale to 1. An item at x 300 with the center at x 100 gets dx = -200 and
     * slides from 100 back to 300. Setting the start values now keeps waiting items hidden until
     * their turn in the sequence.
     */
    private Animator createShowItemAnimator(final View item) {

        float dx = centerItem.getX() - item.getX();
        float dy = centerItem.getY() - item.getY();

        item.setScaleX(0f);
        item.setScaleY(0f);
        item.setTranslationX(dx);
        item.setTranslationY(dy);
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.scaleX(0f, 1f),
                AnimatorUtils.scaleY(0f, 1f),
                AnimatorUtils.translationX(dx, 0f),
                AnimatorUtils.translationY(dy, 0f)
        );

        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(POP_OUT_ANIMATION_DURATION);
        return anim;
    }

    /**
     * Mirrors the show animation: scale goes from 1 to 0 while the item slides to the center. The
     * end listener resets the offset so the item returns to its arc position but stays at zero
     * scale. For centerItem itself, dx and dy are 0.
     */
    private Animator createHideItemAnimator(final View item) {

        float dx = centerItem.getX() - item.getX();
        float dy = centerItem.getY() - item.getY();

        Animator animator = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.scaleX(1f, 0f),
                AnimatorUtils.scaleY(1f, 0f),
                AnimatorUtils.translationX(0f, dx),
                AnimatorUtils.translationY(0f, dy)
        );

        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                item.setTranslationX(0f);
                item.setTranslationY(0f);
            }
        });
        animator.setDuration(POP_OUT_ANIMATION_DURATION);
        return animator;
    }

    /**
     * Power lock starts locking at once. Screenshot and screen record only store a name for
     * hideMenu to act on after the animation. Scan stores its name and opens the capture activity
     * at once. Each tap then closes the menu.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.buttonPowerLock) {
            LockScreenIntentService.startActionLockScreen(floatingView.getContext());
        } else if (view.getId() == R.id.buttonScreenshot) {
            clickedMenuName = MENU_SCREEN_SHOT;

        } else if (view.getId() == R.id.buttonScreenRecord) {
            clickedMenuName = MENU_SCREEN_RECORD;

        } else if (view.getId() == R.id.buttonScan) {
            clickedMenuName = MENU_QR;
            //Open app to show camera.
            Intent intent = new Intent(mContext, CaptureActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        onSingleTap(floatingView);
    }
}
