/*
 * Scans QR codes from the camera's preview frames. Callers set the static isLandscape before
 * launching this screen, and set qrCodeResultListener before any code is read. onResume opens the
 * camera and registers the surface callback. surfaceCreated binds the preview and the frame
 * callback, so each frame passes through onPreviewFrame. onPause undoes these steps and releases
 * the camera.
 */
package org.cocos2dx.google.zxing.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.cocos2dx.google.zxing.listener.QRCodeResultListener;

/**
 * Shows the camera's preview and reads QR codes from its frames; the first code read goes to the
 * listener and closes the screen.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    /**
     * This is read only in onCreate, so a change takes effect the next time the screen is
     * launched.
     */
    public static boolean isLandscape = false;
    /**
     * This is static and shared by every instance, and onPreviewFrame calls it directly, so it
     * must be set before a code is read.
     */
    public static QRCodeResultListener qrCodeResultListener;

    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceView previewView;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        previewView = new SurfaceView(this);
        setContentView(previewView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened again on each resume because onPause releases it, and
        // surfaceCreated uses it later.
        camera = Camera.open();
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        // The callback is removed before the camera is released, so surfaceCreated cannot reach a
        // camera that has been set to null.
        previewView.getHolder().removeCallback(this);
        if (camera != null) {
            // Clearing the frame callback first keeps onPreviewFrame from running against a camera
            // that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera preview failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Frames come in the camera's default NV21 format, whose first width x height bytes are the
     * luminance that zxing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException subclass when the frame holds no readable code, and
            // the catch below ignores it.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            qrCodeResultListener.getQrcodeResult(text);
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Resetting after every attempt, whether it hit or missed, clears the reader's state
            // before the next frame.
            reader.reset();
        }
    }
}
