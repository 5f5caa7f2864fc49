/*
 * onCreate checks the camera permission and only then builds a SurfaceView with a result TextView
 * laid over it. When the surface is created, surfaceCreated opens the camera, and preview frames
 * then reach onPreviewFrame one at a time. mCamera and mPreviewSize are set in surfaceCreated and
 * shared with the frame callback. releaseCamera is the one teardown path: it runs after a decode,
 * after a failed open and when the surface goes away.
 */
package com.drademex.onetouch.zxing.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drademex.onetouch.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the back camera's preview and decodes its frames until a QR code is found, then stops the
 * camera and shows the decoded text. Without the camera permission or a back camera it says so and
 * finishes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera mCamera;
    /**
     * Size of the frames the camera delivers, read once after the focus change; for a 640x480
     * preview the luminance plane is the first 307200 bytes of each frame.
     */
    private Camera.Size mPreviewSize;
    private SurfaceView mPreview;
    private TextView mResultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission the activity finishes at once, and no surface callback is ever
        // registered, so the camera is never opened.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showCameraUnavailable();
            return;
        }
        mPreview = new SurfaceView(this);
        mPreview.getHolder().addCallback(this);
        setContentView(mPreview);
        mResultView = new TextView(this);
        addContentView(mResultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first back-facing camera. Only that camera is tried, because a failure
        // breaks out of the loop instead of moving on.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    mCamera = Camera.open(id);
                    mCamera.setPreviewDisplay(holder);
                    // The activity is portrait, so the preview turns by the sensor's own angle.
                    mCamera.setDisplayOrientation(info.orientation);
                    Camera.Parameters parameters = mCamera.getParameters();
                    // Continuous focus is set only when the device lists it, since setParameters
                    // rejects values the device does not offer.
                    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        mCamera.setParameters(parameters);
                    }
                    mPreviewSize = parameters.getPreviewSize();
                    // The one-shot callback is armed before the preview starts, so the first frame
                    // is delivered; onPreviewFrame arms it again after each frame that holds no
                    // code.
                    mCamera.setOneShotPreviewCallback(this);
                    mCamera.startPreview();
                    return;
                } catch (IOException | RuntimeException e) {
                    // The camera is in use by another app or disabled.
                    releaseCamera();
                    break;
                }
            }
        }
        // Reached when no camera faces back or opening it failed.
        showCameraUnavailable();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Decodes one NV21 frame: its first width*height bytes are the luminance plane. Frames are
     * asked for one at a time so they cannot pile up while one is decoded.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The crop spans the whole frame from (0, 0), and the final false leaves it unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
                mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
        try {
            // HybridBinarizer turns the luminance into black and white before QRCodeReader
            // searches it; a frame without a readable code throws a ReaderException.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // The camera is released before the views change. No further frames arrive, and the
            // surface teardown that follows finds mCamera already null.
            releaseCamera();
            mPreview.setVisibility(View.GONE);
            mResultView.setText(text);
        } catch (ReaderException e) {
            // No QR code in this frame: ask for the next one.
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Clearing the one-shot callback first keeps a pending frame from reaching
            // onPreviewFrame after the release.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void showCameraUnavailable() {
        // The toast is shown before finish, so the message outlives the activity.
        Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_LONG).show();
        finish();
    }
}
