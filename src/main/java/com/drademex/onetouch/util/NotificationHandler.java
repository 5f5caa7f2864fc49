/*
 * Posts and clears the app's status-bar notifications: one after a screen recording finishes, one
 * after a screenshot is saved, and an ongoing one with a Stop button while recording runs. Each
 * show method builds its notification with NotificationCompat, attaches a PendingIntent for the
 * tap and posts it through NotificationManager under a fixed ID. Posting again with the same ID
 * replaces the earlier notification instead of adding a second one. The recording control
 * notification stays until hideScreenRecordingControlNotification cancels that same ID.
 */
package com.drademex.onetouch.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.drademex.onetouch.R;
import com.drademex.onetouch.constants.Constants;
import com.drademex.onetouch.gallery.activities.GalleryActivity;
import com.drademex.onetouch.service.ScreenRecorderIntentService;
import com.drademex.onetouch.ui.DashBoardActivity;

public class NotificationHandler {

    /**
     * Each kind of notification has its own ID so they can be shown side by side; this one, 1001,
     * is used for a finished recording.
     */
    public static final int NOTIFICATION_ID = 1001;
    public static final int SCREENSHOT_NOTIFICATION_ID = 1002;
    public static final int SCREEN_RECORD_NOTIFICATION_ID = 1003;


    /**
     * Shows outputFile as both the text and the ticker. Tapping opens the gallery on the app's
     * directory, and setAutoCancel then clears the notification.
     */
    public static void showScreenRecordingCompletedNotification(Context context, String outputFile) {

        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_gallery)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setLargeIcon(largeIconBitmap)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText(outputFile)
                        .setTicker(outputFile);

        Intent resultIntent = new Intent(context, GalleryActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra(GalleryActivity.SOURCE_DIRECTORY, Constants.APP_DIRECTORY_NAME);
        // TaskStackBuilder puts GalleryActivity's declared parent activities under it, so pressing
        // Back from the gallery goes up to them instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(GalleryActivity.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching earlier PendingIntent is reused
        // with its extras refreshed, rather than a second one being created.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Uses the same tap target and auto-cancel as the recording notification, but posts under
     * SCREENSHOT_NOTIFICATION_ID so it does not replace that one.
     */
    public static void showScreenshotCapturedNotification(Context context, String filename) {
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        nb.setSmallIcon(R.drawable.ic_gallery);
        nb.setLargeIcon(largeIconBitmap);
        nb.setDefaults(Notification.DEFAULT_ALL);
        nb.setContentTitle(context.getResources().getString(R.string.app_name));
        nb.setContentText(context.getResources().getString(R.string.screenshot_captured));
        nb.setTicker(context.getResources().getString(R.string.screenshot_captured));
        // decodeFile returns null when the file is missing or is not an image; the notification is
        // then posted without the big-picture preview.
        Bitmap bitmap_image = BitmapFactory.decodeFile(filename);
        if (bitmap_image != null) {
            NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle().bigPicture(bitmap_image);
            bps.setSummaryText(context.getResources().getString(R.string.screenshot_captured));
            nb.setStyle(bps);
        }

        Intent resultIntent = new Intent(context, GalleryActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra(GalleryActivity.SOURCE_DIRECTORY, Constants.APP_DIRECTORY_NAME);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(GalleryActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(resultPendingIntent);
        nb.setAutoCancel(true);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(SCREENSHOT_NOTIFICATION_ID, nb.build());
    }

    /**
     * Shown while recording runs. setAutoCancel(false) and setOngoing(true) stop a tap or a swipe
     * from dismissing it, so only the hide method removes it.
     */
    public static void showScreenRecordingControlNotification(Context context) {
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(false);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.ic_gallery);
        builder.setLargeIcon(largeIconBitmap);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(context.getResources().getString(R.string.recording_started));
        builder.setTicker(context.getResources().getString(R.string.recording_started));
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_HIGH);

        Intent intent = new Intent(context, DashBoardActivity.class);
        // Tapping the body reopens DashBoardActivity directly, with no back stack built under it.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);


        // The Stop button sends ACTION_STOP_SCREEN_RECORD to ScreenRecorderIntentService through
        // getService, so stopping works without bringing any activity forward.
        Intent stopIntent = new Intent(context, ScreenRecorderIntentService.class);
        stopIntent.setAction(ScreenRecorderIntentService.ACTION_STOP_SCREEN_RECORD);
        PendingIntent pSelfIntent = PendingIntent.getService(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_stop, "Stop", pSelfIntent);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NotificationHandler.SCREEN_RECORD_NOTIFICATION_ID, builder.build());
    }

    /**
     * Removes the control notification. It must use the same ID as
     * showScreenRecordingControlNotification; cancelling when none is shown does nothing.
     */
    public static void hideScreenRecordingControlNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationHandler.SCREEN_RECORD_NOTIFICATION_ID);
    }


}
