package com.tortarel.JustErp.lib.logic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.R;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Barcode and QR scanner. Each camera frame is handed to decodeFrame (an image Uri given as the
 * Intent's data is read as one frame); the first code found ends the screen with result code 7,
 * the text in extra "text" and the caller's extras handed back unchanged.
 */
public class CaptureActivity extends BaseActivity {
    public static final int RESULT_CODE_SCAN = 7;

    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initTitleLayout("扫一扫");
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        Uri frameUri = getIntent().getData();
        if (frameUri != null) {
            try {
                InputStream in = getContentResolver().openInputStream(frameUri);
                Bitmap frame = BitmapFactory.decodeStream(in);
                in.close();
                if (frame != null) {
                    decodeFrame(frame);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks for a barcode or QR code in one frame. Returns false when none is found, and the
     * screen waits for the next frame.
     */
    public boolean decodeFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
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
