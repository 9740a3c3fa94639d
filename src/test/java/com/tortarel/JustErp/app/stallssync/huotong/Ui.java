package com.tortarel.JustErp.app.stallssync.huotong;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the job tests do on screens: open a tab, tap a row, a popup or dialog item, hand back a result. */
public final class Ui {
    private Ui() {
    }

    /**
     * Shows tab {@code index} of the main screen, once the calls out are answered (the tab's own would be dropped as
     * repeats), and waits for its fragment of that class (or a page inside it).
     */
    public static <T extends Fragment> T tab(FragmentActivity main, int index, Class<T> type) {
        AppHost.waitForReplies();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(index);
        return shown(main, type);
    }

    /** The fragment of that class the screen shows (waiting for it), also as a page inside another. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        AppHost.waitFor(() -> fragment(activity.getSupportFragmentManager().getFragments(), type) != null);
        return fragment(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            T found = type.isInstance(f) && f.getView() != null ? type.cast(f) : f.isAdded() ? fragment(f.getChildFragmentManager().getFragments(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list laid out on a tall screen, so every row has its views. */
    public static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    /** The items of a list (without its header and end rows). */
    public static List<?> data(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    /** Taps the view {@code id} of row {@code pos}. */
    public static void rowClick(RecyclerView rv, int pos, int id) {
        laidOut(rv).findViewHolderForAdapterPosition(pos).itemView.findViewById(id).performClick();
    }

    /** The first view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of that class under root, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        for (int i = 0; !type.isInstance(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(root) ? type.cast(root) : null;
    }

    /** Taps what shows this text under root (the text or the item around it that takes the tap). */
    public static void tap(View root, String text) {
        View v = withText(root instanceof RecyclerView ? laidOut((RecyclerView) root) : root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps an item of the popup menu shown last. */
    public static void popup(String text) {
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    /** Taps a button of the dialog shown last. */
    public static void dialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Types into the input dialog shown last and confirms. */
    public static void dialogInput(String text) {
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
        dialog("确定");
    }

    /** The dialog shown last shows this text. */
    public static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    /** Hands a result to the activity (or its fragment) that started {@code started} for a result. */
    public static void result(Activity caller, Class<?> started, int code, Intent data) {
        shadowOf(caller).receiveResult(new Intent(caller, started), code, data);
    }

    /** A copy of a row of the stand-in's table with some fields changed (given as JSON), added to the table. */
    public static JSONObject copy(AppHost host, String table, String field, String value, String changes) {
        JSONObject row = JSON.parseObject(host.server.find(table, field, value).toJSONString());
        row.putAll(JSON.parseObject(changes));
        host.server.table(table).add(row);
        return row;
    }

    /** Order 1003 of 张记服饰, newer than 1001; with {@code unbound}, its two lines carry the buyer's own codes D-0, D-1, not ours. */
    public static void order1003(AppHost host, boolean unbound) {
        JSONObject o = copy(host, "orders", "o_id", "1001", "{\"o_id\":\"1003\",\"so_id\":\"SO1003\",\"order_date\":\"2024-05-24 10:00:00\"}");
        for (int i = 0; unbound && i < 2; i++) {
            o.getJSONArray("items").getJSONObject(i).putAll(JSON.parseObject("{\"sku_id\":\"D-" + i + "\",\"i_id\":\"D\",\"exists\":\"false\"}"));
        }
    }

    /** The JSON argument {@code i} of the last call of that method the server received. */
    public static JSONObject lastArg(AppHost host, String method, int i) {
        for (int k = host.server.received.size() - 1; k >= 0; k--) {
            if (method.equals(host.server.received.get(k).method)) {
                return host.server.received.get(k).json(i);
            }
        }
        return null;
    }
}
