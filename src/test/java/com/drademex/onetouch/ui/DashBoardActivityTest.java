/*
 * Drives DashBoardActivity under Robolectric through its main switch, its per-tool rows, its
 * permission prompts, its drawer and links, its rate prompt, and one app-ops check. Grants are
 * faked through ShadowSettings, which sets the overlay flag, and through the DevicePolicyManager
 * shadow, which sets the active admin, and they change step by step within a test. Preferences
 * written through PreferenceHandler carry state between steps and between launches in one test.
 * Started activities and services are read from shadow queues in order, so every getNext call
 * consumes one entry and later reads depend on earlier ones.
 */
package com.drademex.onetouch.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drademex.onetouch.R;
import com.drademex.onetouch.constants.Constants;
import com.drademex.onetouch.gallery.activities.GalleryActivity;
import com.drademex.onetouch.model.ToolOption;
import com.drademex.onetouch.service.ChatHeadService;
import com.drademex.onetouch.util.PermissionUtils;
import com.drademex.onetouch.util.PreferenceHandler;
import com.drademex.onetouch.util.ToolOptionAdapter;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static android.app.Activity.RESULT_CANCELED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start, resume and becoming visible, so its views
     * and listeners exist when this returns.
     */
    private DashBoardActivity launch() {
        return Robolectric.buildActivity(DashBoardActivity.class).setup().get();
    }

    /**
     * Grants both things the main switch is shown to ask for: drawing overlays, and the app's
     * receiver as active device admin.
     */
    private void grantAll() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, DashBoardActivity.MyDeviceAdminReceiver.class));
    }

    /**
     * Returns the activity the click started, or null when it started none.
     */
    private Intent open(DashBoardActivity a, int entry) {
        a.findViewById(entry).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Takes the oldest queued stopped or started service and returns its class name. If the queue
     * is empty, the getter returns null and getComponent throws NullPointerException.
     */
    private String nextService(boolean stopped) {
        return (stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService())
                .getComponent().getClassName();
    }

    @Test
    public void mainSwitchAsksForMissingGrantsThenStartsAndStopsTheHead() {
        DashBoardActivity a = launch();
        CompoundButton sw = a.findViewById(R.id.switchForActionBar);
        View rows = a.findViewById(R.id.recycler_view_tool_options);
        // With overlays denied, the switch's first request must be the overlay settings screen,
        // and cancelling it must leave the switch off.
        ShadowSettings.setCanDrawOverlays(false);
        sw.performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        shadowOf(a).receiveResult(asked, RESULT_CANCELED, null);
        assertFalse(sw.isChecked());

        // Overlays are now allowed but there is no admin, so the next request is the add-admin
        // screen, which carries the app's explanation string.
        ShadowSettings.setCanDrawOverlays(true);
        sw.performClick();
        asked = shadowOf(a).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        assertEquals(a.getString(R.string.desc_enable_admin),
                asked.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        shadowOf(a).receiveResult(asked, RESULT_CANCELED, null);
        assertFalse(sw.isChecked());

        // With both granted, the click starts ChatHeadService and shows the tool rows at full
        // opacity.
        grantAll();
        sw.performClick();
        assertEquals(ChatHeadService.class.getName(), nextService(false));
        assertEquals(1f, rows.getAlpha(), 0);

        // ChatHeadService is reported as running before the second click, which is then expected
        // to stop it and dim the rows to 0.3 alpha.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChatHeadService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        sw.performClick();
        assertEquals(ChatHeadService.class.getName(), nextService(true));
        assertEquals(.3f, rows.getAlpha(), 0);
    }

    @Test
    public void rowSwitchStoresStateRestartsHeadAndLastOneOffTurnsToolsOff() {
        // With screenshot and record already off, scan and the row at position 0 are the tools
        // left on, so switching off scan and then that row makes the second one the last tool on.
        PreferenceHandler.setPreference(app, "OTPrefIsScreenshotEnabled", false);
        PreferenceHandler.setPreference(app, "OTPrefIsScreenRecordEnabled", false);
        grantAll();
        DashBoardActivity a = launch();
        CompoundButton main = a.findViewById(R.id.switchForActionBar);
        main.performClick();
        // Idling lets the RecyclerView lay out its rows before view holders are looked up by
        // adapter position.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = a.findViewById(R.id.recycler_view_tool_options);
        // Position 3 is taken to be the scan row, which the scan preference check below confirms.
        View scan = rows.findViewHolderForAdapterPosition(3).itemView;
        // This is the start that the main switch queued.
        assertEquals(ChatHeadService.class.getName(), nextService(false));

        // Switching scan off must store false and relabel the row. It must also restart the head,
        // which is read as a stop followed by a start.
        scan.findViewById(R.id.switchCoverOnOff).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default of true means a missing key would fail this check, so passing proves that
        // false was written.
        assertFalse(PreferenceHandler.getPreferenceBoolean(a, "OTPrefIsScanEnabled", true));
        assertEquals("Disabled", ((TextView) scan.findViewById(R.id.textViewSwitchState)).getText().toString());
        assertEquals(ChatHeadService.class.getName(), nextService(true));
        assertEquals(ChatHeadService.class.getName(), nextService(false));

        // This row is now the last tool on, and switching it off is expected to turn the main
        // switch off as well.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switchCoverOnOff).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isChecked());
    }

    @Test
    public void launchWithToolsOnAsksForAMissingGrantOnce() {
        // The tools are stored as enabled but nothing is granted, so the launch must ask for
        // overlay permission exactly once.
        PreferenceHandler.setPreference(app, "OTPrefIsEnabled", true);
        DashBoardActivity a = launch();
        shadowOf(Looper.getMainLooper()).idle();
        int asked = 0;
        // Drains every activity the launch started and counts only the overlay requests. The loop
        // ends when the getter returns null.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            asked += Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction()) ? 1 : 0;
        }
        assertEquals(1, asked);
    }

    @Test
    public void reboundRowKeepsEachToolsStateAndClosedDashboardIgnoresToolChanges() {
        // Builds the adapter outside any activity, with two rows that use different preference
        // keys.
        RecyclerView.Adapter adapter = new ToolOptionAdapter(new ArrayList<>(Arrays.asList(
                new ToolOption("Lock", R.drawable.ic_menu_power_lock_white, R.color.card_blue_2, true, "OTPrefIsPowerLockEnabled", true),
                new ToolOption("Scan", R.drawable.ic_menu_scan_white, R.color.card_orange, false, "OTPrefIsScanEnabled", true))), app);
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(app), 0);
        // One holder is bound to Lock and then rebound to Scan. The PowerLock key must still read
        // true, with false as the default, so the rebinding must not carry Scan's state over to
        // Lock.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertTrue(PreferenceHandler.getPreferenceBoolean(app, "OTPrefIsPowerLockEnabled", false));

        grantAll();
        PreferenceHandler.setPreference(app, "OTPrefIsEnabled", true);
        // The dashboard is taken all the way to destroy before the tool preferences change. Having
        // launched with tools enabled and both grants set, its switch must stay checked because a
        // closed dashboard ignores the update.
        DashBoardActivity closed = Robolectric.buildActivity(DashBoardActivity.class).setup().pause().stop().destroy().get();
        for (String tool : new String[]{"PowerLock", "Screenshot", "ScreenRecord", "Scan"}) {
            // Builds keys such as OTPrefIsScanEnabled. Having all four tools off is what would
            // otherwise drive the main switch off.
            PreferenceHandler.setPreference(app, "OTPrefIs" + tool + "Enabled", false);
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("OptionsStateUpdated"));
        // LocalBroadcastManager delivers through the main looper, so idling is what makes any
        // receiver run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CompoundButton) closed.findViewById(R.id.switchForActionBar)).isChecked());
    }

    @Test
    public void helpOverlayTapHidesItForGoodAndAsksPermissionsAlsoFromSnackbar() {
        DashBoardActivity a = launch();
        View overlay = a.findViewById(R.id.iv_help_overlay);
        // The first tap hides the overlay and requests storage, camera and microphone permissions,
        // in that order.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        assertArrayEquals(asked, shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // With the camera rationale flag set, a fresh launch must keep the overlay hidden and
        // offer the same request again from a snackbar action.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        a = launch();
        assertEquals(View.GONE, a.findViewById(R.id.iv_help_overlay).getVisibility());
        // Idling lets the snackbar show before its action view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.snackbar_action).performClick();
        assertArrayEquals(asked, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void drawerTogglesClosesOnBackAndEntriesOpenTheirPages() {
        DashBoardActivity a = launch();
        LeftDrawerLayout drawer = a.findViewById(R.id.id_drawerlayout);
        Toolbar bar = a.findViewById(R.id.toolbar);
        // The white title and menu icon stay readable on the toolbar.
        assertTrue(Color.luminance(((ColorDrawable) bar.getBackground()).getColor()) < .3f);
        // Every ImageButton child is clicked, and the navigation icon among them is expected to
        // open the drawer.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(drawer.isShownMenu());
        // Back with the drawer open must only close the drawer and must not finish the activity.
        a.onBackPressed();
        assertFalse(drawer.isShownMenu());
        assertFalse(a.isFinishing());

        Intent gallery = open(a, R.id.menu_gallery);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Constants.APP_DIRECTORY_NAME, gallery.getStringExtra(GalleryActivity.SOURCE_DIRECTORY));
        // With no market or Facebook app resolvable, the rate and Facebook entries open web
        // addresses built from the constants.
        assertEquals("mailto:" + Constants.CONTACT_EMAIL, open(a, R.id.menu_contact).getDataString());
        assertEquals(Constants.PLAY_STORE_URI + Constants.APP_PACKAGE_NAME, open(a, R.id.menu_rate).getDataString());
        assertEquals(Constants.DRADEMEX_FACEBOOK_PAGE_URL, open(a, R.id.menu_facebook).getDataString());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MARKET_URI + Constants.APP_PACKAGE_NAME));
        Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + Constants.DRADEMEX_FACEBOOK_PAGE_URL))
                .setPackage(Constants.FACEBOOK_PACKAGE_NAME);
        // Registering a resolving activity for each app intent makes the package manager find
        // them, so the same entries now open the market URI and the Facebook app link.
        for (Intent installed : new Intent[]{market, facebook}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "app";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(installed, info);
        }
        assertEquals(market.getDataString(), open(a, R.id.menu_rate).getDataString());
        Intent page = open(a, R.id.menu_facebook);
        // The data and the package are joined so that one assertion checks both.
        assertEquals(facebook.getDataString() + Constants.FACEBOOK_PACKAGE_NAME, page.getDataString() + page.getPackage());
    }

    @Test
    public void ratePromptAfterEnoughLaunchesAndTimeNoThanksEndsIt() {
        // Three launches alone must show no rate dialog.
        for (int i = 0; i < 3; i++) {
            launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Backdates the first launch by 3 * 24 * 3600 * 1000 = 259,200,000 ms, or three days, so
        // the fourth launch meets both the launch-count and the elapsed-time conditions.
        PreferenceHandler.setPreference(app, "date_firstlaunch_rate", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the one that should end the prompts for good. The shadow's record
        // is then reset so that the next launch is checked on its own.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void floatWindowOpAnswersFromAppOps() {
        // The result must follow the app-ops mode of the system-alert-window op for this app's uid
        // and package, giving true for MODE_ALLOWED and false for MODE_ERRORED.
        for (int mode : new int[]{AppOpsManager.MODE_ALLOWED, AppOpsManager.MODE_ERRORED}) {
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    app.getApplicationInfo().uid, app.getPackageName(), mode);
            assertEquals(mode == AppOpsManager.MODE_ALLOWED, PermissionUtils.isMiuiFloatWindowOpAllowed(app));
        }
    }
}
