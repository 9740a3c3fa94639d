package com.tortarel.JustErp.app.stallssync;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.MoreAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.fragemt.MoreFragment;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import erpserver.ErpServer;

/** What the order, slip and stock tests do on screen: find a view by its text, tap it in a dialog or popup. */
public final class OrderUi {
    private OrderUi() {
    }

    /** Dates the seeded orders, after-sales and slips today, inside the lists' default last-7-days filters. */
    public static void recent(AppHost host) {
        String[][] dated = {{"orders", "order_date"}, {"aftersales", "as_date"}, {"inouts", "io_date"}};
        for (String[] t : dated) {
            host.server.table(t[0]).forEach(r -> ((JSONObject) r).put(t[1], ErpServer.now()));
        }
    }

    /** Adds a copy of a seeded row of the stand-in's data under another id. */
    public static void copy(AppHost host, String table, String idField, String id, String newId) {
        host.server.table(table).add(JSON.parseObject(host.server.find(table, idField, id).toJSONString()).fluentPut(idField, newId));
    }

    /** The shown view whose text is exactly this, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of that class under root, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void click(View root, String text) {
        View v = text(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Types text into a box and presses Enter on it, down and up as key events to the box, as a PDA's scanner does. On SDK 35
     * a single-line box hands its OnEditorActionListener its own imeOptions action with each of the two keys.
     */
    public static void enter(TextView box, String text) {
        box.requestFocus();
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps a button of the latest dialog (确定, 取消). */
    public static void dialog(String button) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    /** The message of the latest dialog, if it shows this text. */
    public static boolean dialogShows(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && text(d.getWindow().getDecorView(), message) != null;
    }

    /** Taps an item of the latest popup window (menus). */
    public static void popup(String item) {
        click(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    /** The fragment of that class among the activity's and their children, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        java.util.List<Fragment> all = new java.util.ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (cls.isInstance(all.get(i))) {
                return (T) all.get(i);
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** Opens a cell of the More tab (更多) of the main screen, once the main screen's own calls are answered. */
    public static void more(FragmentActivity main, String cell) {
        AppHost.waitForReplies();
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(6).performClick();
        AppHost.waitFor(() -> fragment(main, MoreFragment.class) != null && fragment(main, MoreFragment.class).getView() != null);
        RecyclerView rv = (RecyclerView) fragment(main, MoreFragment.class).getView().findViewById(R.id.recyclerView_more);
        List<GroupItem> cells = ((MoreAdapter) rv.getAdapter()).getData();
        for (int i = 0; i < cells.size(); i++) {
            if (cell.equals(cells.get(i).getData())) {
                row(rv, i).findViewById(R.id.layout_item).performClick();
                return;
            }
        }
        throw new AssertionError("no cell " + cell);
    }

    /** Hands the result the callee set back to the caller that started it. */
    public static void back(android.app.Activity caller, android.app.Activity callee) {
        Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(), Shadows.shadowOf(callee).getResultIntent());
    }

    /** The rows of a list page (a fragment with a recyclerView) once it is shown, none before. */
    public static List<?> rows(FragmentActivity activity, Class<? extends Fragment> page) {
        Fragment f = fragment(activity, page);
        return f == null || f.getView() == null ? java.util.Collections.emptyList()
                : ((BaseQuickAdapter<?, ?>) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    /** The row view of an adapter position, after laying the list out. */
    public static View row(RecyclerView rv, int position) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays a list out on a tall screen, so its rows, header and footer are attached. */
    public static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }
}
