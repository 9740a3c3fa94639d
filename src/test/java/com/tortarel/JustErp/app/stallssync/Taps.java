package com.tortarel.JustErp.app.stallssync;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.jpeng.jptabbar.JPTabBar;
import com.tortarel.JustErp.AppHost;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Taps of the tests of the staff, report, settings and message jobs. */
public final class Taps {
    private Taps() {
    }

    /** Lays a view out on a 1080 x 4000 screen, so a list binds its rows. */
    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** Turns the main screen to its More tab (更多). */
    public static void moreTab(Activity main) {
        ((JPTabBar) main.findViewById(R.id.tabbar)).getChildAt(6).performClick();
        AppHost.waitFor(() -> main.findViewById(R.id.recyclerView_more) != null);
    }

    /** Taps the cell of the main screen's More tab with that label, once the main screen's calls are answered. */
    public static void more(Activity main, String label) {
        AppHost.waitForReplies(); // the screen's own calls would be dropped as repeats of them
        moreTab(main);
        View rv = main.findViewById(R.id.recyclerView_more);
        layout(rv);
        rv.findViewWithTag(label).performClick();
    }

    /** Taps row {@code position} of a list (its adapter position, headers counted). */
    public static void row(RecyclerView rv, int position) {
        layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The first view under root that shows this text, or null. */
    public static View text(View root, String text) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out.isEmpty() ? null : out.get(0);
    }

    /** The first view of the latest dialog that shows this text, or null. */
    public static View inDialog(String text) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Picks a day (yyyy-MM-dd) in the open date selector (TimeSelector) and taps 确定. */
    public static void pick(String day) {
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        String[] p = day.split("-");
        ((DatePicker) root.getChildAt(1)).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        inDialog("确定").performClick();
    }
}
