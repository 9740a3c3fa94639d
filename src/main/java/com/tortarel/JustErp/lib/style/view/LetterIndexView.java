/*
 * Index strip that draws letters evenly down its height and maps the touch y to a row.
 * onTouchEvent stores the row in choose and reports it, and onDraw highlights that row. UP or
 * CANCEL clears it and reports onCancel.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical strip of index letters; touching or sliding over it reports the letter under the
 * finger, and lifting the finger reports onCancel.
 */
public class LetterIndexView extends View {

    public interface OnTouchingLetterChangedListener {
        void onHit(String letter);

        void onCancel();
    }

    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the highlighted letter, -1 for none.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLetters(String[] letters) {
        // Null is stored as an empty array, which onDraw and onTouchEvent treat as nothing to draw
        // or handle.
        this.letters = letters == null ? new String[0] : letters;
        choose = -1;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) return;
        float itemHeight = (float) getHeight() / letters.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3D8BFF") : Color.parseColor("#666666"));
            // Subtracting half of ascent plus descent centres the glyphs vertically in their slot,
            // since ascent is negative.
            float y = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) return false;
        // Example: height 540 with 27 letters gives 20px rows; y 45 gives 2.25, so index 2, "C".
        // The cast truncates toward zero, so a y just above the top still maps to 0. A larger
        // negative y, or a y past the bottom, fails the range check and keeps the current letter.
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Reporting only on change sends each letter once while the finger stays in its
                // row.
                if (index >= 0 && index < letters.length && index != choose) {
                    choose = index;
                    if (listener != null) listener.onHit(letters[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (listener != null) listener.onCancel();
                invalidate();
                return true;
        }
        return true;
    }
}
