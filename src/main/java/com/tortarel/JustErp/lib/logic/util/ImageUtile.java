/*
 * Converts a Drawable to an ARGB_8888 bitmap by drawing it onto a canvas of its intrinsic size.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageUtile {

    /** Draws the drawable at its own size into a new bitmap. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A drawable with no intrinsic size reports -1, so the floor of 1 keeps createBitmap from
        // throwing; such a drawable is drawn at 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
