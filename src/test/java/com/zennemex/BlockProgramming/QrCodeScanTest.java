/*
 * Checks that a scan request from JS starts CaptureActivity. A blank preview frame sends nothing
 * to JS and leaves the scan open. A frame holding a drawn QR code sends its text to JS with the
 * quotes escaped and finishes the activity. The test reaches the activity's camera through its
 * private field and feeds frames straight into the camera's preview callback.
 */
package com.zennemex.BlockProgramming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennemex.component.bridge.JS2JAVABridge;

import org.cocos2dx.google.zxing.activity.CaptureActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * JS asks for a scan; CaptureActivity reads QR codes from the camera's preview frames.
 */
public class QrCodeScanTest extends PhoneTestBase {

    /**
     * An NV21 frame: its luminance shows matrix (black modules on white), its chroma is grey.
     */
    private static byte[] frame(Camera.Size size, BitMatrix matrix) {
        // NV21 holds width*height luminance bytes followed by half as many interleaved chroma
        // bytes, so a 640x480 frame takes 307200 + 153600 = 460800 bytes; the fill with 128 leaves
        // the chroma neutral, and the loop below overwrites every luminance byte.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A null matrix, or a pixel beyond the matrix's width or height, stays white, so
                // frame(size, null) is an empty white frame and a matrix is drawn from the
                // top-left corner.
                boolean black = matrix != null && x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y);
                frame[y * size.width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aCodeInThePreviewReachesJsEscapedAndClosesTheScan() throws Exception {
        JS2JAVABridge.ScanQRCode();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, capture.getRequestedOrientation());
        SurfaceView preview = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // Each callback the activity registered on the preview's holder is told the surface
        // exists; the camera field is read only after this step.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frame(size, null));
        assertEquals(List.of(), js());
        assertFalse(capture.isFinishing());

        String text = "https://example.com/a?b=\"c\"";
        // The shorter side of the preview lets a square QR matrix fit inside the frame in both
        // directions.
        int side = Math.min(size.width, size.height);
        shadowOf(camera).invokePreviewCallback(frame(size, new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)));
        // The quotes in the text reach JS as backslash-quote; in this Java literal that is written
        // as \\\".
        assertEquals(List.of("window.BridgeOC(\"BRIDGE_QRCODE\",\"getQRCodeResult\",\"https://example.com/a?b=\\\"c\\\"\");"), js());
        assertTrue(capture.isFinishing());
    }
}
