/*
 * Scans a QR code from the live camera preview and hands its text back to the caller, or echoes a
 * code passed as the qrData extra without opening the camera. The camera is opened only when the
 * preview surface exists and the activity is resumed, tracked by surfaceReady and the camera
 * field. It is released on pause or when the surface goes away. Each preview frame goes to
 * onPreviewFrame, where ZXing decodes its luminance plane. The first success calls sendResult,
 * which sets resultSent so no later frame or resume reopens the camera.
 */
package com.sl.orderclient.barcode;

import android.content.Intent;
import android.hardware.Camera;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sl.orderclient.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the camera preview and returns the first QR code found in it as RESULT_OK with
 * EXTRA_SCAN_RESULT. The caller must hold the camera permission.
 */
@EActivity(R.layout.scan_layout)
public class ScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String LOG_TAG = ScanActivity.class.getSimpleName();

    public static final String EXTRA_SCAN_RESULT = "qrData";

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.camera_view)
    protected SurfaceView mySurfaceView;

    /**
     * A code given by the caller is returned at once, without the camera.
     */
    @Extra
    protected String qrData;

    /**
     * Reused for every frame; the reset after each attempt clears its state.
     */
    private final QRCodeReader qrCodeReader = new QRCodeReader();
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume opens the camera only then, since
     * the preview needs a surface.
     */
    private boolean surfaceReady;
    private boolean resultSent;

    @AfterViews
    protected void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (qrData != null) {
            sendResult(qrData);
            return;
        }
        // The camera starts from surfaceCreated, not here, because setPreviewDisplay needs a
        // created surface.
        mySurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch the surface isn't created yet, so surfaceCreated opens the camera; after
        // a pause the surface may still exist and this path reopens it.
        if (surfaceReady) {
            startCamera(mySurfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the camera is free for other apps while this one is in
        // the background.
        stopCamera();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCamera();
    }

    private void startCamera(SurfaceHolder holder) {
        // Both onResume and surfaceCreated may call this; the null check keeps the camera from
        // being opened twice.
        if (camera != null || resultSent) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                // No back-facing camera.
                finish();
                return;
            }
            // Rotates only the on-screen preview for portrait; the frame bytes passed to
            // onPreviewFrame stay in sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            stopCamera();
            finish();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Preview frames are NV21: the luminance plane comes first, which is all the QR reader needs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames already queued when a result was sent are ignored.
        if (resultSent || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The crop covers the whole frame and is not mirrored; for a 640x480 preview only the
            // first 640*480 bytes, the luminance plane, are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            sendResult(qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (ReaderException | IllegalArgumentException e) {
            // No readable code in this frame.
        } finally {
            qrCodeReader.reset();
        }
    }

    private void sendResult(String text) {
        // Set first so the guards in startCamera and onPreviewFrame stop at once.
        resultSent = true;
        stopCamera();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCAN_RESULT, text));
        finish();
    }
}
