package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.AppHost;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.DBManager;
import com.tortarel.JustErp.app.stallssync.huotong.PricePwdCheckHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The billing tests' steps: the main screen's tabs and menus, list rows, the app's dialogs, the screens it opens for a result. */
public final class BillingKit {
    private BillingKit() {
    }

    /** The seeded boss's main screen, once the goods cache is in (the host's wait once more when the machine is busy). */
    public static MainActivity login(AppHost host) {
        BillingDataManager.getInstance().destory(); // as the last main screen's onDestroy does
        PricePwdCheckHelper.getInstance().destory();
        DBManager.getInstance().destory();
        MainActivity main;
        try {
            main = host.login("13800000001", "123456");
        } catch (AssertionError busy) {
            main = host.next();
        }
        AppHost.waitFor(() -> !host.sp.getJustSetting("min_modified").isEmpty());
        return main;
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

    /** Long-presses a tab and taps the item of its menu. */
    public static void menu(MainActivity main, int tab, String item) {
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(tab).performLongClick();
        find(popup().getContentView(), TextView.class, item).performClick();
    }

    public static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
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

    /** Waits for a dialog with that button (and an input when one is typed), types into it and taps the button ("确定"). */
    public static void answer(String input, String button) {
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(dialog(), TextView.class, button) != null && (input == null || find(dialog(), EditText.class, null) != null));
        if (input != null) {
            ((EditText) find(dialog(), EditText.class, null)).setText(input);
        }
        find(dialog(), TextView.class, button).performClick();
    }

    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static View find(View v, Class<?> type, String text) {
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

    /** Waits for the activity to start that screen for a result and answers it as the screen would; returns its Intent. */
    public static Intent reply(Activity a, Class<?> screen, int code, Intent data) {
        AppHost.waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivityForResult() != null
                && Shadows.shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(screen.getName()));
        Intent started = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(a).receiveResult(started, code, data);
        return started;
    }

    /** The next screen of that class the app started, created by the host. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent[] started = {null};
        AppHost.waitFor(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The screen the activity started for a result, created by the host; {@link #back} hands its answer over. */
    public static <T extends Activity> T open(Activity a, Class<T> screen) {
        AppHost.waitFor(() -> Shadows.shadowOf(a).peekNextStartedActivityForResult() != null
                && Shadows.shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, Shadows.shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
    }

    public static void back(Activity a, Activity screen) {
        AppHost.waitFor(screen::isFinishing);
        Shadows.shadowOf(a).receiveResult(screen.getIntent(), Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
    }

    /** Tab 选款: searches the style, steps each colour row by its count (+n adds, -n takes off), then the button. */
    public static SearchFragment pick(MainActivity main, String style, int button, int... steps) {
        SearchFragment search = tab(main, 0, SearchFragment.class);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the tab's clear(), put off 100 ms by the app
        AppHost.waitForReplies(); // the calls of the tabs before: the style's SKUs may be asked with the same call
        EditText ed = (EditText) search.getView().findViewById(R.id.ed_search);
        ed.requestFocus();
        ed.setText(style);
        click(row((RecyclerView) search.getView().findViewById(R.id.recyclerView), 0), R.id.layout_i_id);
        RecyclerView skus = (RecyclerView) search.getView().findViewById(R.id.recyclerView_skus);
        AppHost.waitFor(() -> text(search.getView(), R.id.tv_i_id).equals(style) && skus.getAdapter().getItemCount() >= steps.length);
        for (int i = 0; i < steps.length; i++) {
            for (int n = 0; n < Math.abs(steps[i]); n++) {
                click(row(skus, i), steps[i] > 0 ? R.id.btn_add : R.id.btn_minus);
            }
        }
        click(search.getView(), button);
        return search;
    }
}
