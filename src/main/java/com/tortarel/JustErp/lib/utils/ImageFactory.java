package com.tortarel.JustErp.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Scales images down to fit inside pixelW x pixelH, keeping the aspect ratio.
 */
public class ImageFactory {

    public Bitmap ratio(Bitmap image, float pixelW, float pixelH) {
        if (image == null) return null;
        float scale = Math.min(pixelW / image.getWidth(), pixelH / image.getHeight());
        if (scale >= 1f) return image;
        int w = Math.max(1, Math.round(image.getWidth() * scale));
        int h = Math.max(1, Math.round(image.getHeight() * scale));
        return Bitmap.createScaledBitmap(image, w, h, true);
    }

    public Bitmap ratio(String imgPath, float pixelW, float pixelH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= pixelW && options.outHeight / (sample * 2) >= pixelH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return ratio(BitmapFactory.decodeFile(imgPath, options), pixelW, pixelH);
    }
}
