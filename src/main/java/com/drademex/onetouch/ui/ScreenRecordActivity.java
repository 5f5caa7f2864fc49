package com.drademex.onetouch.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.drademex.onetouch.constants.Constants;
import com.drademex.onetouch.service.ChatHeadService;
import com.drademex.onetouch.util.Log;
import com.drademex.onetouch.util.NotificationHandler;
import com.drademex.onetouch.util.PreferenceHandler;

import java.io.IOException;

/**
 * Transparent. Asks for the screen-capture consent, then records the screen and the microphone
 * into an .mp4 in the APP_DIRECTORY_NAME folder and moves its task to the back. The local
 * "SCREEN_RECORD_STOP" broadcast from ScreenRecorderIntentService stops the recording and finishes
 * it. A refused consent records nothing and finishes.
 */
public class ScreenRecordActivity extends Activity {
    public static final String TAG = ScreenRecordActivity.class.getSimpleName();
    private static final int REQUEST_CODE_SCREEN_RECORD = 1;

    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;

    private BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRecording();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        mMediaProjection = ScreenCaptureImageActivity.getMediaProjection(mProjectionManager, resultCode, data);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(ScreenCaptureImageActivity.newCaptureFile("ScreenRecord_", ".mp4").getAbsolutePath());
        mMediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mMediaRecorder.setVideoFrameRate(30);
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare", e);
            mMediaRecorder.release();
            mMediaProjection.stop();
            finish();
            return;
        }
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        mMediaRecorder.start();

        PreferenceHandler.setPreference(this, Constants.PREFS_KEY_IS_SCREEN_RECORDING_ON, true);
        NotificationHandler.showScreenRecordingControlNotification(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ChatHeadService.ACTION_FLOATING_HEAD_ICON_RECORDING));
        LocalBroadcastManager.getInstance(this).registerReceiver(mStopReceiver, new IntentFilter("SCREEN_RECORD_STOP"));
        // Out of the way while recording; the activity stays alive to stop it.
        moveTaskToBack(true);
    }

    private void stopRecording() {
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // Thrown when no frame was recorded yet; the recorder is still released below.
            Log.e(TAG, "stop", e);
        }
        mMediaRecorder.release();
        mVirtualDisplay.release();
        mMediaProjection.stop();

        PreferenceHandler.setPreference(this, Constants.PREFS_KEY_IS_SCREEN_RECORDING_ON, false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ChatHeadService.ACTION_FLOATING_HEAD_ICON_ONE_TOUCH));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopReceiver);
        finish();
    }
}
