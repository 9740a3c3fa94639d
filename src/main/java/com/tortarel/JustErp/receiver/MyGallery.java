package com.tortarel.JustErp.receiver;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The first-run guide: a Gallery of full-screen pages (view_pager of activity_welcome).
 */
public class MyGallery extends Gallery {
    public MyGallery(Context context) {
        super(context);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
