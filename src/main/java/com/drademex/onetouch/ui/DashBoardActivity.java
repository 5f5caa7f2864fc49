/*
 * Runs the dashboard, where an action-bar master switch turns four tool options and a floating
 * chat head service on or off. The state lives in the PREF_KEY_ENABLE_TOOLS preference:
 * setToolsState writes it and dims or enables the tool list, then applyFB reads it back and starts
 * or stops the service. Starting goes through showFloatingOverlay, which needs a draw-over-apps
 * grant and an active device admin; it opens the missing grant screen, or switches the tools off
 * once a retry from onActivityResult still lacks one. Broadcasts from the service and the tool
 * options feed back into this path. The screen also asks for storage, camera and audio
 * permissions, hosts a drawer menu and shows ads.
 */
package com.drademex.onetouch.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.drademex.onetouch.R;
import com.drademex.onetouch.model.ToolOption;
import com.drademex.onetouch.service.ChatHeadService;
import com.drademex.onetouch.service.OneTouchService;
import com.drademex.onetouch.ui.fragment.MyMenuFragment;
import com.drademex.onetouch.util.AdController;
import com.drademex.onetouch.util.AppRater;
import com.drademex.onetouch.util.Log;
import com.drademex.onetouch.util.PermissionUtils;
import com.drademex.onetouch.util.PreferenceHandler;
import com.drademex.onetouch.util.ToolOptionAdapter;
import com.mxn.soul.flowingdrawer_core.FlowingView;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;

import java.util.ArrayList;

import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_POWER_LOCK;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCAN;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCREENSHOT;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_SCREEN_RECORD;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_ENABLE_TOOLS;
import static com.drademex.onetouch.constants.Constants.PREF_KEY_HELP_OVERLAY;

/**
 * Handles its own action-bar switch through onCheckedChanged. The switch only exists after
 * onCreateOptionsMenu, so code that can run earlier checks mainSwitch for null.
 */
public class DashBoardActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = DashBoardActivity.class.getSimpleName();
    private LeftDrawerLayout mLeftDrawerLayout;
    private SwitchCompat mainSwitch;
    private RecyclerView rvFeed;
    /**
     * Set to this in onCreate before initView, because getToolOptions reads preferences through
     * it; every preference call here uses it.
     */
    private Context mContext;

    /**
     * Looked up by the same id Butter Knife binds into mRecyclerView, so both fields refer to one
     * RecyclerView. The adapter is set through one, and alpha and enabled state through the other.
     */
    private RecyclerView viewToolOptions;
    private ToolOptionAdapter adapter;
    @BindView(R.id.recycler_view_tool_options)
    protected RecyclerView mRecyclerView;

    // for disabling the views
    private float disabledAlpha = .3f;
    /**
     * updateMainMenu and setToolsState move the tool list between 0.3 and 1.0 alpha together with
     * setEnabled.
     */
    private float enabledAlpha = 1.0f;
    /**
     * Names the nested MyDeviceAdminReceiver. isAdminActive checks against it, and
     * showAdminManagement passes it to the system admin screen.
     */
    private ComponentName adminName;
    private DevicePolicyManager devicePolicyManager;
    /**
     * These codes let onActivityResult tell the overlay screen (1001) from the device admin screen
     * (1002); both lead to the same retry.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 1001;
    private static final int ENABLE_ADMIN_PERMISSION_REQUEST_CODE = 1002;

    // objects of ads
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    private ImageView ivOverLay;
    private ImageView imageViewPermissionOverLay;
    private OptionsStateReceiver optionsStateReceiver;
    /**
     * Set while an overlay or admin grant screen opened here is up, so that the several applyFB
     * calls of one launch open it only once.
     */
    private boolean isGrantScreenOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Must run before initView, which calls setLayoutManager on the bound mRecyclerView; until
        // this call that field is null.
        ButterKnife.bind(this);
        mContext = this;

        setupToolbar();
        initView();
        mLeftDrawerLayout = (LeftDrawerLayout) findViewById(R.id.id_drawerlayout);
        rvFeed = (RecyclerView) findViewById(R.id.rvFeed);
        //show help overlay dialog configuration
        ivOverLay = (ImageView) findViewById(R.id.iv_help_overlay);
        // Once the help overlay has been dismissed the preference is true and the image stays
        // hidden; on first run it stays visible until tapped.
        if (PreferenceHandler.getPreferenceBoolean(this, PREF_KEY_HELP_OVERLAY, false)) {
            ivOverLay.setVisibility(View.GONE);
        }
        //Xiaomi-permission help dialog configuration
        imageViewPermissionOverLay = (ImageView) findViewById(R.id.iv_permission_help_overlay);

        FragmentManager fm = getSupportFragmentManager();
        MyMenuFragment mMenuFragment = (MyMenuFragment) fm.findFragmentById(R.id.id_container_menu);
        FlowingView mFlowingView = (FlowingView) findViewById(R.id.sv);
        // After recreation, findFragmentById returns the kept menu fragment. A new one is added,
        // and setContext called, only on a fresh start.
        if (mMenuFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            mMenuFragment = new MyMenuFragment();
            transaction.add(R.id.id_container_menu, mMenuFragment).commit();
            mMenuFragment.setContext(this);
        }

        mLeftDrawerLayout.setFluidView(mFlowingView);
        mLeftDrawerLayout.setMenuFragment(mMenuFragment);

        setupFeed();

        adminName = new ComponentName(this, MyDeviceAdminReceiver.class);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // First attempt at applying the stored state. onResume may call applyFB again in the same
        // launch, which isGrantScreenOpen guards.
        applyFB();

        AppRater.app_launched(this);
        showBannerAd();

        IntentFilter filter = new IntentFilter(OptionsStateReceiver.OPTIONS_STATE_UPDATED);
        // adding the receiver
        optionsStateReceiver = new OptionsStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(optionsStateReceiver, filter);
        // Runtime permissions are asked here only when the help overlay is already gone. Otherwise
        // the request waits for a tap on the overlay, or for the switch being turned on in
        // setToolsState.
        if (ivOverLay.getVisibility() == View.GONE) {
            checkPermission();
        }
        ivOverLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivOverLay.setVisibility(View.GONE);
                checkPermission();
                PreferenceHandler.setPreference(DashBoardActivity.this, PREF_KEY_HELP_OVERLAY, true);
            }
        });
    }

    private static final int REQUEST_PERMISSIONS = 10;

    /**
     * Sums the three checkSelfPermission results. Granted is 0 and denied is -1, so any denial
     * makes the sum nonzero; with camera and audio denied the sum is -2 and a request follows. If
     * the system says a rationale is due for any of them, a persistent Snackbar requests on its
     * ENABLE action; otherwise the request goes out at once. Returns whether all three were
     * already granted.
     */
    private boolean checkPermission() {
        int res = 0;
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};

        for (String perms : permissions) {
            res += ContextCompat.checkSelfPermission(this, perms);
        }
        if (res != PackageManager.PERMISSION_GRANTED) {
            boolean showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
            if (showPermissionRationale) {
                Snackbar.make(findViewById(android.R.id.content),
                        R.string.label_permissions,
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(DashBoardActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecks the stored switch state each time the screen returns to the foreground.
        handleMainSwitchState();
        // register our broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(floatingHeadActionReceiver,
                new IntentFilter(ChatHeadService.ACTION_FLOATING_HEAD_CLOSED));

        // Reapplies the stored state only when no chat head service is running. With the switch on
        // this starts it or opens a grant screen; with it off it only rebuilds the list.
        if (!isMyServiceRunning(ChatHeadService.class)) {
            applyFB();
        }

        // Each resume may load an interstitial; AdController decides whether one is due.
        showInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(optionsStateReceiver);
    }

    // turns the tools off when the main switch preference is disabled
    private void handleMainSwitchState() {
        // Only the off case is acted on: setToolsState(false) dims the list, stores false and,
        // through applyFB, stops the chat head service if it runs.
        if (!PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_TOOLS, false)) {
            setToolsState(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // We have to unregister our broadcast if our activity goes to background
        if (floatingHeadActionReceiver != null) {
            // Pairs with the registration in onResume, so the closed-head broadcast is only
            // handled while this screen is in the foreground.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(floatingHeadActionReceiver);
        }
    }

    //receiver for broadcast that comes when user closes the floating head
    private BroadcastReceiver floatingHeadActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Closing the floating head turns the master switch off, which stores false and,
            // through applyFB, stops the service.
            if (intent != null && ChatHeadService.ACTION_FLOATING_HEAD_CLOSED.equals(intent.getAction())) {
                setToolsState(false);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);

        MenuItem item = menu.findItem(R.id.on_off_switch);
        item.setActionView(R.layout.custom_menu_actionbar);
        // mainSwitch exists only from here on. Earlier setToolsState calls skip setChecked through
        // its null check, and updateMainMenu then syncs it to the stored state.
        mainSwitch = (SwitchCompat) item.getActionView().findViewById(R.id.switchForActionBar);

        // The listener is attached before updateMainMenu. If setChecked there changes the switch,
        // onCheckedChanged runs setToolsState with the stored value.
        mainSwitch.setOnCheckedChangeListener(this);
        updateMainMenu();
        return true;
    }

    /**
     * Initialize the view
     */
    private void initView() {
        viewToolOptions = (RecyclerView) findViewById(R.id.recycler_view_tool_options);
        ArrayList<ToolOption> items = getToolOptions();

        // The adapter starts with items built from the current preferences; startOverlayService
        // and hideFloatingOverlay later replace them through setItems.
        adapter = new ToolOptionAdapter(items, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Add the padding to the bottom of the recyclerview
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item, the last included, gets activity_vertical_margin as bottom spacing.
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Get the Tool Options
     */
    private ArrayList<ToolOption> getToolOptions() {
        ToolOption o;
        ArrayList<ToolOption> items = new ArrayList<>();

        boolean stateToolEnabled = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_TOOLS, false);

        boolean statePowerLock = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_POWER_LOCK, false);
        boolean stateScreenshot = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_SCREENSHOT, false);
        boolean stateScreenRecord = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_SCREEN_RECORD, false);
        boolean stateScan = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_SCAN, false);

        o = new ToolOption(
                getResources().getString(R.string.power_lock), R.drawable.ic_menu_power_lock_white,
                R.color.card_blue_2, statePowerLock, PREF_KEY_ENABLE_POWER_LOCK, stateToolEnabled);
        items.add(o);

        o = new ToolOption(
                getResources().getString(R.string.screenshot), R.drawable.ic_menu_screen_capture_white,
                R.color.card_green, stateScreenshot, PREF_KEY_ENABLE_SCREENSHOT, stateToolEnabled);
        items.add(o);

        o = new ToolOption(
                getResources().getString(R.string.screen_record), R.drawable.ic_menu_screen_record_white,
                R.color.card_yellow, stateScreenRecord, PREF_KEY_ENABLE_SCREEN_RECORD, stateToolEnabled);
        items.add(o);

        o = new ToolOption(
                getResources().getString(R.string.scan_qr_code), R.drawable.ic_menu_scan_white,
                R.color.card_orange, stateScan, PREF_KEY_ENABLE_SCAN, stateToolEnabled);
        items.add(o);

        return items;
    }

    /**
     * This is to update the Main Menu with the switch on and off
     * The Menu might be off or on sometimes
     */
    private void updateMainMenu() {
        // Unlike setToolsState, this only reflects the stored state into the switch and list; it
        // writes nothing and does not call applyFB itself.
        boolean isEnabled = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_TOOLS, false);
        mainSwitch.setChecked(isEnabled);
        if (isEnabled == false) {
            viewToolOptions.setAlpha(disabledAlpha);
            viewToolOptions.setEnabled(false);
        } else {
            viewToolOptions.setAlpha(enabledAlpha);
            viewToolOptions.setEnabled(true);
        }
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Tapping the navigation icon opens or closes the drawer menu.
        toolbar.setNavigationIcon(R.drawable.ic_menu_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftDrawerLayout.toggle();
            }
        });
    }

    private void setupFeed() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area of the feed, so items just off
                // screen are ready before scrolling reaches them.
                return 300;
            }
        };
        rvFeed.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onBackPressed() {
        if (mContext != null) {
            // OneTouchService is destroyed on every back press, before deciding whether the press
            // only closes the drawer or leaves the screen.
            OneTouchService.destroy(mContext);
        }

        if (mLeftDrawerLayout.isShownMenu()) {
            mLeftDrawerLayout.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the action-bar switch is routed here; other ids are ignored.
        switch (compoundButton.getId()) {

            case R.id.switchForActionBar:
                // When the switch is changed to on or off then also make the corresponding changes
                setToolsState(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * this will enable or disable all the tool options
     *
     * @param isChecked whether the tools should be enabled
     */
    private void setToolsState(boolean isChecked) {
        // setChecked with the value the switch already has does not notify the listener, so a call
        // from onCheckedChanged does not loop back here.
        if (mainSwitch != null) {
            mainSwitch.setChecked(isChecked);
        }
        PreferenceHandler.setPreference(mContext, PREF_KEY_ENABLE_TOOLS, isChecked);
        if (isChecked == false) {
            viewToolOptions.setAlpha(disabledAlpha);
            viewToolOptions.setEnabled(false);
        } else {
            // Turning on while the first-run help overlay still shows dismisses it as a tap would:
            // it hides the image, asks for permissions and records that it was seen.
            if (ivOverLay.getVisibility() == View.VISIBLE) {
                ivOverLay.setVisibility(View.GONE);
                checkPermission();
                PreferenceHandler.setPreference(this, PREF_KEY_HELP_OVERLAY, true);
            }
            viewToolOptions.setAlpha(enabledAlpha);
            viewToolOptions.setEnabled(true);
        }
        // applyFB rereads the value just written, so the service follows the switch: off stops it,
        // on starts it or opens a missing grant screen.
        applyFB();
    }

    /**
     * This is the function that is responsible for applying the Floating Bubble on the
     * devices
     */
    private void applyFB() {
        boolean enabled = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_TOOLS, false);
        // Passing both flags as true lets showFloatingOverlay open the overlay and admin grant
        // screens when they are missing.
        if (enabled)
            showFloatingOverlay(mContext, true, true);
        else
            hideFloatingOverlay(mContext);
    }

    /**
     * Checks whether a service of the given class is currently running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE keeps the list of running services uncapped; the match is by fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-static so it can reach this activity's state. It is registered with
     * LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    public class OptionsStateReceiver extends BroadcastReceiver {

        /**
         * Action that senders must use for this receiver to run updateServiceState.
         */
        public static final String OPTIONS_STATE_UPDATED = "OptionsStateUpdated";

        @Override
        public void onReceive(Context context, final Intent intent) {
            Log.d(TAG, "GOT IN THE RECIVING");
            updateServiceState();
        }

    }

    private void showBannerAd() {
        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads a banner into the layout's adView with a default request.
        mAdView.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        if (AdController.shouldDisplayAd(this)) {
            // Create Object
            mInterstitialAd = new InterstitialAd(this);
            // Set the Ad unit ID
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_info_screen));
            // Create the ad request
            AdRequest adRequest = new AdRequest.Builder().build();
            // Load the Ad
            mInterstitialAd.loadAd(adRequest);

            // Shows the interstitial as soon as it reports loaded, with no user action; opening,
            // leaving, failure and closing are ignored.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                }
            });
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the guard first so the retry below can run, whatever the result code. Both
        // screens retry with both flags false, so no grant screen opens again and a grant still
        // missing switches the tools off. For example, after the overlay grant an inactive admin
        // leads to setToolsState(false), and the admin screen opens on the next switch-on.
        isGrantScreenOpen = false;
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            showFloatingOverlay(mContext, false, false);
        } else if (requestCode == ENABLE_ADMIN_PERMISSION_REQUEST_CODE) {
            showFloatingOverlay(mContext, false, false);
        }
    }

    /**
     * this method is called to show the floating bubble
     */
    @SuppressLint("NewApi")
    private void showFloatingOverlay(Context context, boolean isShowOverlayPermission, boolean isDeviceAdminPermission) {
        // Returns at once while a grant screen opened from here is showing; onActivityResult
        // clears the flag.
        if (isGrantScreenOpen) {
            return;
        }

        boolean hasOverlayPermission = PermissionUtils.isMiuiFloatWindowOpAllowed(this);
        // canDrawOverlays is only available from API 23; older devices use the MIUI check
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //For Xiaomi Devices
            if (true == hasOverlayPermission) {
                // With both grants present the service starts and the method ends. With the
                // overlay right but no active admin, control falls through to the admin step at
                // the end.
                if (devicePolicyManager.isAdminActive(adminName)) {
                    startOverlayService(context);
                    return;
                }
            } else {
                // Without the overlay right, a first attempt shows the help image instead of a
                // system screen. A retry from onActivityResult has this flag false, falls through
                // and ends in switching the tools off.
                if (true == isShowOverlayPermission) {
                    showXiaomiHelpOverlay();
                    return;
                }
            }
        } else {
            // On newer devices both grants present start the service. A missing admin alone falls
            // through to the admin step, because the overlay request below needs canDrawOverlays
            // to be false.
            if (Settings.canDrawOverlays(context)) {
                if (devicePolicyManager.isAdminActive(adminName)) {
                    startOverlayService(context);
                    return;
                }
            }
            // Opens the system draw-over-apps page for this package; the answer comes back through
            // onActivityResult with code 1001.
            if (true == isShowOverlayPermission && !Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                isGrantScreenOpen = true;
                startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                return;
            }
        }

        // Reached only when the service was not started. On a first attempt with the admin
        // inactive, the admin screen opens; otherwise the tools are switched off, which stores
        // false and, through applyFB, stops the service.
        if (true == isDeviceAdminPermission) {
            if (!devicePolicyManager.isAdminActive(adminName)) {
                showAdminManagement();
            } else {
                setToolsState(false);
            }
        } else {
            setToolsState(false);
        }
    }

    private void showXiaomiHelpOverlay() {
        // Tapping the help image hides it, removes its listener so a single tap is handled, and
        // opens this app's details settings.
        imageViewPermissionOverLay.setVisibility(View.VISIBLE);
        imageViewPermissionOverLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewPermissionOverLay.setVisibility(View.GONE);
                imageViewPermissionOverLay.setOnClickListener(null);
                requestPopupWindowPermissionForXiaomi();
            }
        });
    }

    private void requestPopupWindowPermissionForXiaomi() {
        // Uses the overlay request code, so returning from settings runs the same retry in
        // onActivityResult.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
    }

    private void resetFloatingOverlay() {
        // Restarts the chat head service: it is destroyed first, then launched with the same flag
        // startOverlayService uses.
        ChatHeadService.destroy(mContext);
        ChatHeadService.launch(mContext, true);
    }

    /**
     * This will start the Overlay Service
     */
    private void startOverlayService(Context context) {
        // If all four tool preferences are off, all are turned on before the service starts, so
        // switching on leaves at least one tool enabled. The list is then rebuilt so the cards
        // show the new states.
        if (isAllOptionsDisabled()) {
            // if all the options are off, enable all of them
            PreferenceHandler.setPreference(mContext, PREF_KEY_ENABLE_POWER_LOCK, true);
            PreferenceHandler.setPreference(mContext, PREF_KEY_ENABLE_SCREENSHOT, true);
            PreferenceHandler.setPreference(mContext, PREF_KEY_ENABLE_SCREEN_RECORD, true);
            PreferenceHandler.setPreference(mContext, PREF_KEY_ENABLE_SCAN, true);
        }
        adapter.setItems(getToolOptions());
        adapter.notifyDataSetChanged();
        // THIS IS TO AVOID RUNNING MULTIPLE FLOATING BUBBLE
        if (!isMyServiceRunning(ChatHeadService.class)) {
            ChatHeadService.launch(context, true);
        }
    }

    /**
     * This is to stop the Overlay Service
     */
    private void hideFloatingOverlay(Context context) {
        // Stops the service only if it is running, then rebuilds the list so the cards carry the
        // master switch as off.
        if (isMyServiceRunning(ChatHeadService.class)) {
            ChatHeadService.destroy(context);
        }

        adapter.setItems(getToolOptions());
        adapter.notifyDataSetChanged();
    }

    /**
     * sub class for handling the device administration
     */
    public static class MyDeviceAdminReceiver extends DeviceAdminReceiver {

        @Override
        public void onEnabled(Context context, Intent intent) {
            super.onEnabled(context, intent);
            Log.d(TAG, "onEnabled");
        }

        /**
         * Losing device admin destroys the chat head service directly; the stored switch state is
         * not changed here.
         */
        @Override
        public void onDisabled(Context context, Intent intent) {
            super.onDisabled(context, intent);
            Log.d(TAG, "onDisabled");
            ChatHeadService.destroy(context);
        }
    }

    /**
     * Asks the system to make MyDeviceAdminReceiver a device admin, with desc_enable_admin as the
     * explanation; the answer comes back through onActivityResult with code 1002.
     */
    private void showAdminManagement() {
        Log.d(TAG, "showAdminManagement()");
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.desc_enable_admin));
        isGrantScreenOpen = true;
        startActivityForResult(intent, ENABLE_ADMIN_PERMISSION_REQUEST_CODE);
    }

    /**
     * this method will see if all the options are disabled or not
     */
    private boolean isAllOptionsDisabled() {
        boolean statePowerLock = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_POWER_LOCK, false);
        boolean stateScreenshot = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_SCREENSHOT, false);
        boolean stateScreenRecord = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_SCREEN_RECORD, false);
        boolean stateScan = PreferenceHandler.getPreferenceBoolean(mContext, PREF_KEY_ENABLE_SCAN, false);
        // Each is read with default false, so tools never stored count as off; a single true makes
        // this return false.
        if (statePowerLock == false && stateScreenshot == false && stateScreenRecord == false
                && stateScan == false) {
            return true;
        } else
            return false;
    }

    /**
     * this method will update the service state when the options state changes
     */
    private void updateServiceState() {
        // in case all the options are off then stop the service
        if (isAllOptionsDisabled()) {
            // With every tool off the master switch turns off and the service stops. Otherwise
            // resetFloatingOverlay destroys and relaunches the service, even if it was not
            // running.
            setToolsState(false);
        } else {
            // restart the service
            resetFloatingOverlay();
        }
    }
}
