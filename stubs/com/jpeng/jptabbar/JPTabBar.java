// Stand-in for JPTabBar (not served by any registry): a bottom bar with one JPTabItem per @Titles entry of the hosting Activity, kept in step with a ViewPager.
package com.jpeng.jptabbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;

public class JPTabBar extends LinearLayout {
    private ViewPager mPager;
    private OnTabSelectListener mTabSelectListener;
    private BadgeDismissListener mDismissListener;
    private int mSelectIndex;

    public JPTabBar(Context context, AttributeSet attrs) {
        // The library's styling attributes, such as tab colours and icon size, go to LinearLayout
        // only and are ignored here, so every tab uses the fixed values in JPTabItem.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Activity activity = findActivity(context);
        if (activity != null) {
            createTabs(activity);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Reads the Activity's @Titles, @NorIcons and @SeleIcons fields and adds one tab per title. */
    private void createTabs(Activity activity) {
        String[] titles = null;
        int[] norIcons = null;
        int[] seleIcons = null;
        try {
            for (Field field : activity.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(Titles.class)) {
                    titles = (String[]) field.get(activity);
                } else if (field.isAnnotationPresent(NorIcons.class)) {
                    norIcons = (int[]) field.get(activity);
                } else if (field.isAnnotationPresent(SeleIcons.class)) {
                    seleIcons = (int[]) field.get(activity);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            // A title with no matching icon entry gets resource 0, and JPTabItem then shows no
            // image for that state.
            JPTabItem item = new JPTabItem(getContext(), titles[i],
                    norIcons != null && i < norIcons.length ? norIcons[i] : 0,
                    seleIcons != null && i < seleIcons.length ? seleIcons[i] : 0);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mTabSelectListener != null) {
                        mTabSelectListener.onTabLongSelect(index);
                    }
                    return true;
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        getTabAt(0).setSelect(true);
    }

    private JPTabItem getTabAt(int index) {
        return (JPTabItem) getChildAt(index);
    }

    private void onTabClick(int index) {
        if (mTabSelectListener != null && mTabSelectListener.onInterruptSelect(index)) {
            return;
        }
        if (mPager != null && mPager.getCurrentItem() != index) {
            // The page turns without smooth scrolling. The tab is then selected by the page-change
            // listener, not by this call.
            mPager.setCurrentItem(index, false);
        } else {
            setSelectTab(index);
        }
    }

    private void setSelectTab(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        getTabAt(mSelectIndex).setSelect(false);
        getTabAt(index).setSelect(true);
        mSelectIndex = index;
        if (mTabSelectListener != null) {
            mTabSelectListener.onTabSelect(index);
        }
    }

    /** Page changes select the tab of the same index; tab clicks turn the pager's page. */
    public void setContainer(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectTab(position);
            }
        });
        setSelectTab(pager.getCurrentItem());
    }

    public void setTabListener(OnTabSelectListener listener) {
        mTabSelectListener = listener;
    }

    public void setDismissListener(BadgeDismissListener listener) {
        mDismissListener = listener;
    }

    public void setTitle(int index, String title) {
        getTabAt(index).setTitle(title);
    }

    /** Shows text in the tab's badge; a draggable badge is dismissed by tapping it, which tells the BadgeDismissListener. */
    public void showBadge(final int index, String text, boolean draggable) {
        final TextView badge = getTabAt(index).getBadgeView();
        badge.setText(text);
        badge.setVisibility(VISIBLE);
        badge.setOnClickListener(!draggable ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                badge.setVisibility(GONE);
                if (mDismissListener != null) {
                    mDismissListener.onDismiss(index);
                }
            }
        });
        badge.setClickable(draggable);
    }

    public void hideBadge(int index) {
        getTabAt(index).getBadgeView().setVisibility(GONE);
    }
}
