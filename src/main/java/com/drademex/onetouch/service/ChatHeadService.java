/*
 * Shows a draggable floating head over other apps and routes its gestures. launch checks the tools
 * preference and, on Android 6.0 and later, the overlay permission before starting the service.
 * onStartCommand builds the head once, registers a local receiver for show, hide and icon-change
 * actions, and hands the icon to FloatingViewManager. A tap opens the OneTouch options, a long
 * press sends an explicit broadcast to LongClickReceiver, and finishing the head disables tools
 * and stops the service, whose onDestroy tears down the view, the options service and the
 * receiver.
 */
package com.drademex.onetouch.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drademex.onetouch.R;
import com.drademex.onetouch.receiver.LongClickReceiver;
import com.drademex.onetouch.util.PreferenceHandler;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_TOOLS;

public class ChatHeadService extends Service implements FloatingViewListener {
    /**
     * Sent locally when the head is dismissed so listeners can switch tools off; the other four
     * actions are received by this service itself.
     */
    public static final String ACTION_FLOATING_HEAD_CLOSED = "floating_head_CLOSED";
    public static final String ACTION_FLOATING_HEAD_VISIBLE = "floating_head_visible";
    public static final String ACTION_FLOATING_HEAD_INVISIBLE = "floating_head_invisible";
    public static final String ACTION_FLOATING_HEAD_ICON_ONE_TOUCH = "floating_head_icon_onetouch";
    public static final String ACTION_FLOATING_HEAD_ICON_RECORDING = "floating_head_icon_recording";

    private static final String  TAG = ChatHeadService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 9083150;
    /**
     * Static so launch can set it before any instance exists; onFloatingViewLoaded reads it later,
     * and it keeps its value until assigned again.
     */
    public static boolean showToolsAnimation=false;
    private Context mContext;
    private ImageView iconView;
    private FloatingViewManager mFloatingViewManager;
    /**
     * Never reassigned in this class, so every long press is handled and consumed.
     */
    private boolean longClickAble = true;

    /**
     * Starts nothing when the tools preference is false, and on API 23 and above also nothing when
     * overlay permission is missing; the caller gets no signal either way.
     */
    public static void launch(Context context, boolean launchOnce){
        showToolsAnimation = launchOnce;
        boolean isEnabled = PreferenceHandler.getPreferenceBoolean(context, PREF_KEY_ENABLE_TOOLS, false);
        if(isEnabled) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent i = new Intent(context, ChatHeadService.class);
                context.startService(i);
            } else {
                if (Settings.canDrawOverlays(context)) {
                    Intent i = new Intent(context, ChatHeadService.class);
                    context.startService(i);
                }
            }
        }
    }

    public static void destroy(Context context) {
        Intent intent = new Intent(context, ChatHeadService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BroadcastReceiver floatingHeadVisibilityReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each action acts only while the manager exists; before onStartCommand creates it, or
            // after onDestroy clears it, these broadcasts are ignored.
            if(intent != null){
                if(ACTION_FLOATING_HEAD_VISIBLE.equals(intent.getAction())){
                    makeFloatingHeadVisible();
                } else if(ACTION_FLOATING_HEAD_INVISIBLE.equals(intent.getAction())){
                    makeFloatingHeadInvisible();
                }else if(ACTION_FLOATING_HEAD_ICON_ONE_TOUCH.equals(intent.getAction())){
                    setOneTouchIcon();
                }else if(ACTION_FLOATING_HEAD_ICON_RECORDING.equals(intent.getAction())){
                    setScreenRecordingIcon();
                }
            }
        }
    };

    private void setScreenRecordingIcon(){
        if(mFloatingViewManager!=null && iconView!=null){
            iconView.setImageResource(R.drawable.icon_floating_head_recording);
        }
    }

    private void setOneTouchIcon(){
        if(mFloatingViewManager!=null && iconView!=null){
            iconView.setImageResource(R.drawable.icon_floating_head);
        }
    }

    private void makeFloatingHeadVisible(){
        if(mFloatingViewManager!=null){
            mFloatingViewManager.makeAllVisible();
        }
    }

    private void makeFloatingHeadInvisible(){
        if(mFloatingViewManager!=null){
            mFloatingViewManager.makeAllInvisible();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeat start requests on a running instance skip setup, so only one head view and one
        // receiver registration exist at a time.
        if (mFloatingViewManager == null) {
            mContext=this;
            final DisplayMetrics metrics = new DisplayMetrics();
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);


            View layoutView = LayoutInflater.from(this).inflate(R.layout.widget_chathead, null, false);

            // Only this ImageView, not the inflated root, is added to the window at the end of
            // setup and receives the gestures.
            iconView = (ImageView) layoutView.findViewById(R.id.info_text);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "Touched Image !");
                    showOneTouchOptions();
                }
            });
            iconView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the press so the click listener does not also open
                    // the options.
                    if (longClickAble) {
                        if (!"launchSettingsQuickLock".isEmpty()) {
                            final Intent i = new Intent("launchSettingsQuickLock");
                            // The explicit class name routes this broadcast to LongClickReceiver
                            // in this package whatever intent filters exist.
                            i.setClassName(mContext.getPackageName(), LongClickReceiver.class.getCanonicalName());
                            sendBroadcast(i);
                            Log.d(TAG,"(long-click) broadcast sent");
                        }else{
                            Log.d(TAG,"(long-click) empty action. no sending");
                        }
                        return true;
                    }
                    return false;
                }
            });

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_FLOATING_HEAD_INVISIBLE);
            filter.addAction(ACTION_FLOATING_HEAD_VISIBLE);
            filter.addAction(ACTION_FLOATING_HEAD_ICON_ONE_TOUCH);
            filter.addAction(ACTION_FLOATING_HEAD_ICON_RECORDING);

            // Registered with LocalBroadcastManager, so only broadcasts sent in this process
            // through the same manager reach it.
            LocalBroadcastManager.getInstance(this).registerReceiver(floatingHeadVisibilityReceiver, filter);

            mFloatingViewManager = new FloatingViewManager(this, this);
            mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
            mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);


            final FloatingViewManager.Options options = new FloatingViewManager.Options();
            // Sixteen density-independent pixels converted to pixels: at density 2.0 this gives
            // 32, at 3.0 it gives 48.
            options.overMargin = (int) (16 * metrics.density);
            mFloatingViewManager.addViewToWindow(iconView, options);
        }
        // Asks the system to recreate the service after a kill; the intent is never read, so a
        // null restart intent is harmless.
        return START_STICKY;
    }

    private void showOneTouchOptions(){
        // Called on every tap, and on load when the animation flag is set, always passing true.
        OneTouchService.launch(mContext, true);
    }

    @Override
    public void onDestroy() {
        // The view is removed and the manager nulled first, so any icon or visibility action still
        // arriving becomes a no-op.
        removeFloatingView();
        OneTouchService.destroy(mContext);
        if(floatingHeadVisibilityReceiver!=null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(floatingHeadVisibilityReceiver);
        }
        super.onDestroy();
    }

    private void sendBroadcastToDisableTools() {
        Intent intent = new Intent(ACTION_FLOATING_HEAD_CLOSED);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onFinishFloatingView() {
        sendBroadcastToDisableTools();
        PreferenceHandler.setPreference(mContext,PREF_KEY_ENABLE_TOOLS,false);
        stopSelf();
    }

    @Override
    public void onFloatingViewChatHeadClick(View viewTouched) {
        Log.d(TAG, "Touched View !");
    }

    @Override
    public void onFloatingViewLoaded() {
        Log.d(TAG, "Floating Head Loaded !");
        if(ChatHeadService.showToolsAnimation) {
            showOneTouchOptions();
        }
    }

    private void removeFloatingView(){
        if(mFloatingViewManager!=null){
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager=null;
        }
    }
}
