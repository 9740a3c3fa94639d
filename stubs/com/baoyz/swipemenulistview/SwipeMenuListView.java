// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served by any registry): the code only declares a field of this type.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
