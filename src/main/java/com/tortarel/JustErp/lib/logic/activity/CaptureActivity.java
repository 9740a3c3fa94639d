package com.tortarel.JustErp.lib.logic.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Barcode and QR scanner. While the screen is shown the back camera's preview frames (NV21) are handed to
 * decodeFrame; the first code found ends the screen with result code 7, the text in extra "text" and the caller's
 * extras handed back unchanged.
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public static final int RESULT_CODE_SCAN = 7;

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder surface;
    private int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initTitleLayout("扫一扫");
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    /** Refused, the screen tells why it needs the camera and closes; granted, the camera opens. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            showToastNoSound(getString(R.string.rationale_camera));
            finish();
        }
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; camera == null && i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                continue;
            }
            try {
                camera = Camera.open(i);
            } catch (RuntimeException e) { // in use elsewhere: the screen shows its hint only
                e.printStackTrace();
                return;
            }
            orientation = (info.orientation - getWindowManager().getDefaultDisplay().getRotation() * 90 + 360) % 360;
            camera.setDisplayOrientation(orientation);
            camera.setOneShotPreviewCallback(this);
            showPreview();
            camera.startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        showPreview();
    }

    /** The preview is drawn once both the camera and the surface are there, whichever comes last. */
    private void showPreview() {
        if (camera != null && surface != null) {
            try {
                camera.setPreviewDisplay(surface);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    /**
     * One frame at a time: the next is asked for only when this one holds no code. The luminance plane is turned as
     * the display shows it, so that a barcode held level with the upright screen is read across its bars.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        if (orientation % 180 != 0) {
            byte[] turned = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    turned[orientation == 90 ? x * h + h - 1 - y : (w - 1 - x) * h + y] = data[y * w + x];
                }
            }
            data = turned;
            w = size.height;
            h = size.width;
        }
        if (!decodeFrame(new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false))) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Looks for a barcode or QR code in one frame. Returns false when none is found, and the
     * screen waits for the next frame.
     */
    private boolean decodeFrame(LuminanceSource frame) {
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(frame)));
            handleDecode(result.getText());
            return true;
        } catch (NotFoundException e) {
            return false;
        } finally {
            reader.reset();
        }
    }

    private void handleDecode(String text) {
        Intent data = new Intent();
        data.putExtras(getIntent());
        data.putExtra("text", text);
        setResult(RESULT_CODE_SCAN, data);
        finish();
    }
}
