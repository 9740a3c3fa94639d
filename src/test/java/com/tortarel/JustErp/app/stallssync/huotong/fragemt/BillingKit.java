package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The billing tests' steps: fragments of the main screen, list rows, the app's input dialogs, picker replies. */
public final class BillingKit {
    private BillingKit() {
    }

    /** The seeded boss's main screen (the host's 10 s wait once more when the machine is busy). */
    public static MainActivity login(AppHost host) {
        try {
            return host.login("13800000001", "123456");
        } catch (AssertionError busy) {
            return host.next();
        }
    }

    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        AppHost.waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> c.isInstance(f) && f.getView() != null));
        return c.cast(a.getSupportFragmentManager().getFragments().stream().filter(c::isInstance).findFirst().get());
    }

    /** Taps a tab of the main screen and returns its fragment. */
    public static <T extends Fragment> T tab(MainActivity main, int index, Class<T> c) {
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(index).performClick();
        return fragment(main, c);
    }

    /** The row view at an adapter position, after a layout pass. */
    public static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 9000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the latest DialogWinow input (if any) and taps the view with that text ("确定"). */
    public static void answer(String input, String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        if (input != null) {
            ((EditText) find(root, EditText.class, null)).setText(input);
        }
        find(root, TextView.class, button).performClick();
        AppHost.waitFor(() -> true);
    }

    static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type, text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Answers the screen the activity started last for a result as its picker would. */
    public static Intent reply(Activity a, int code, Intent data) {
        Intent started = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(a).receiveResult(started, code, data);
        AppHost.waitFor(() -> true);
        return started;
    }

    /** Tab 选款: searches the style, steps each colour row by its count (+n adds, -n takes off), then the button. */
    public static SearchFragment pick(MainActivity main, String style, int button, int... steps) {
        SearchFragment search = tab(main, 0, SearchFragment.class);
        EditText ed = (EditText) search.getView().findViewById(R.id.ed_search);
        ed.requestFocus();
        ed.setText(style);
        click(row((RecyclerView) search.getView().findViewById(R.id.recyclerView), 0), R.id.layout_i_id);
        RecyclerView skus = (RecyclerView) search.getView().findViewById(R.id.recyclerView_skus);
        AppHost.waitFor(() -> skus.getAdapter().getItemCount() >= steps.length);
        for (int i = 0; i < steps.length; i++) {
            for (int n = 0; n < Math.abs(steps[i]); n++) {
                click(row(skus, i), steps[i] > 0 ? R.id.btn_add : R.id.btn_minus);
            }
        }
        click(search.getView(), button);
        return search;
    }
}
