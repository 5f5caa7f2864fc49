/*
 * Runs the scanner activity against a faked back camera. One test draws a QR code into an NV21
 * preview frame the size of the camera's preview and feeds it through the preview callback. It
 * expects the decoded text to appear as the content view's second child and the camera to be
 * released. The other test expects a toast and a finishing activity, first when the camera
 * permission is missing and then when no camera exists. start() plays the surface's creation,
 * which Robolectric does not do by itself.
 */
package com.drademex.onetouch.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drademex.onetouch.R;
import com.drademex.onetouch.zxing.client.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void previewFrameWithQrCodeShowsItsText() throws Exception {
        addBackCamera();
        grantCamera();
        CaptureActivity activity = start();
        // The camera is read from the activity's private field, and its preview size sets the
        // frame's dimensions.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is encoded at exactly the preview size, so each matrix cell maps onto one
        // pixel.
        BitMatrix qr = new QRCodeWriter().encode("One Touch", BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21: the luminance plane, then a half-size chroma plane left at zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get luminance 0 and light ones 255. For a 640x480 preview, this
                // fills bytes 0 to 307,199 out of 460,800, leaving 153,600 chroma bytes.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // This calls the preview callback that the activity registered, passing the frame as its
        // data.
        shadowOf(camera).invokePreviewCallback(frame);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is the preview surface, and child 1 is expected to hold the decoded text.
        assertEquals("One Touch", ((TextView) content.getChildAt(1)).getText().toString());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void missingPermissionOrCameraSaysSoAndFinishes() {
        String message = RuntimeEnvironment.getApplication().getString(R.string.camera_unavailable);
        addBackCamera();
        // First case: the camera exists but the permission is not granted.
        assertTrue(start().isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());

        // Second case: the permission is granted but no camera info remains.
        ShadowCamera.clearCameraInfo();
        grantCamera();
        // Resetting the toast record means the next toast check can only pass on a toast from the
        // second launch.
        ShadowToast.reset();
        assertTrue(start().isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers the back camera as id 0.
        ShadowCamera.addCameraInfo(0, info);
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Starts the activity and, if it stays, creates its preview surface as the window would. */
    private static CaptureActivity start() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Only an activity that stays open gets its surface created.
        if (!activity.isFinishing()) {
            SurfaceView preview = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // The fake holder never calls its own callbacks, so each registered callback is given
            // surfaceCreated in turn.
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(preview.getHolder());
            }
        }
        return activity;
    }
}
