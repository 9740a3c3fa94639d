// Stand-in for JPTabBar (not served by any registry): one tab, an icon over a title, with an optional badge at its top right.
package com.jpeng.jptabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JPTabItem extends FrameLayout {
    /**
     * These colours are fixed in this stub, while the library lets the tab bar set normal and
     * selected colours through its attributes.
     */
    static final int NORMAL_COLOR = 0xFFA4A4A4;
    static final int SELECT_COLOR = 0xFF59C6FF;

    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mBadge;
    private final int mNormalIcon;
    private final int mSelectIcon;
    private boolean mSelected;

    public JPTabItem(Context context, String title, int normalIcon, int selectIcon) {
        super(context);
        mNormalIcon = normalIcon;
        mSelectIcon = selectIcon;
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        // The icon is always 24dp square here, where the library takes the icon size from the tab
        // bar's attributes.
        int iconSize = (int) (24 * density);
        content.addView(mIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitle.setText(title);
        content.addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBadge = new TextView(context);
        mBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mBadge.setTextColor(Color.WHITE);
        mBadge.setGravity(Gravity.CENTER);
        mBadge.setMinWidth((int) (16 * density));
        mBadge.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * density);
        mBadge.setBackground(bg);
        mBadge.setVisibility(GONE);
        LayoutParams badgeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * density), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeLp.leftMargin = (int) (18 * density);
        badgeLp.topMargin = (int) (2 * density);
        addView(mBadge, badgeLp);
        setSelect(false);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    void setTitle(String title) {
        mTitle.setText(title);
    }

    void setSelect(boolean selected) {
        mSelected = selected;
        // With icon 0 for the new state, the image set for the previous state stays in place.
        if (mSelected ? mSelectIcon != 0 : mNormalIcon != 0) {
            mIcon.setImageResource(mSelected ? mSelectIcon : mNormalIcon);
        }
        mTitle.setTextColor(mSelected ? SELECT_COLOR : NORMAL_COLOR);
    }

    TextView getBadgeView() {
        return mBadge;
    }
}
