// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer, not served by any registry): draws a PDF's pages with PdfRenderer.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Pages are drawn one below the other at the view's width; a vertical drag scrolls them. */
public class PDFView extends View {
    private final List<Bitmap> mPages = new ArrayList<>();
    private final Rect mDst = new Rect();
    private float mLastY;

    public class Configurator {
        private final File mFile;

        Configurator(File file) {
            mFile = file;
        }

        public void load() {
            // Renders every page at once on the calling thread, while android-pdf-viewer decodes
            // the document in a background task and draws pages lazily in parts.
            loadFile(mFile);
        }
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void loadFile(File file) {
        mPages.clear();
        scrollTo(0, 0);
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            int scale = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * scale, page.getHeight() * scale, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    mPages.add(bitmap);
                }
            }
        } catch (Exception e) {
            Log.e("PDFView", "cannot open " + file, e);
        }
        invalidate();
    }

    private int contentHeight() {
        int h = 0;
        for (Bitmap page : mPages)
            h += page.getHeight() * getWidth() / page.getWidth();
        return h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = 0;
        for (Bitmap page : mPages) {
            int h = page.getHeight() * getWidth() / page.getWidth();
            mDst.set(0, top, getWidth(), top + h);
            canvas.drawBitmap(page, null, mDst, null);
            top += h;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int max = Math.max(0, contentHeight() - getHeight());
            int y = (int) (getScrollY() + mLastY - event.getY());
            scrollTo(0, Math.max(0, Math.min(max, y)));
        }
        mLastY = event.getY();
        return true;
    }
}
