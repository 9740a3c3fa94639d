/*
 * The dialog and its views are built on the first show and reused afterwards. Each show resets the
 * title and both pickers, and setMode and setTitle also update views that are already built. On 确定
 * the picker values are read back and formatted for the current mode. parse handles both the show
 * time and the startDate minimum. startDate is read only in build, so it is fixed from the first
 * show.
 */
package com.tortarel.JustErp.lib.utils.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date (or date and time) picker dialog. 确定 hands the chosen time to the ResultHandler as
 * "yyyy-MM-dd" (MODE.YMD, the default) or "yyyy-MM-dd HH:mm" (MODE.YMDHM). show(time) closes the
 * dialog after 确定; show(time, false) leaves closing to the handler.
 */
public class TimeSelector {

    public enum MODE {
        YMD, YMDHM
    }

    public interface ResultHandler {
        void handle(String time);
    }

    private final Context context;
    private final ResultHandler handler;
    private final String startDate;
    /**
     * Read by build for the time picker's visibility and by format on each 确定.
     */
    private MODE mode = MODE.YMD;
    private String title = "";
    /**
     * Set by each show call and read when 确定 is pressed.
     */
    private boolean autoDismiss = true;
    /**
     * Null until the first show; titleText, datePicker and timePicker are set in the same build.
     */
    private Dialog dialog;
    private TextView titleText;
    private DatePicker datePicker;
    private TimePicker timePicker;

    /**
     * @param startDate earliest selectable date ("yyyy-MM-dd"), or "" for none
     */
    public TimeSelector(Context context, ResultHandler handler, String startDate) {
        this.context = context;
        this.handler = handler;
        this.startDate = startDate;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
        // Before the first show there is no picker to update; build reads mode then.
        if (dialog != null) {
            timePicker.setVisibility(mode == MODE.YMDHM ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(String title) {
        // Null becomes "" so the title view never gets null text.
        this.title = title == null ? "" : title;
        if (titleText != null) {
            titleText.setText(this.title);
        }
    }

    public void show(String time) {
        show(time, true);
    }

    /**
     * Opens the dialog at the given time ("" or an unreadable time means now).
     */
    public void show(String time, boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        // Only the first show builds, so a startDate minimum is applied just once.
        if (dialog == null) {
            build();
        }
        titleText.setText(title);
        Calendar calendar = Calendar.getInstance();
        // A date-only string fails the first pattern and parses with the second, at midnight; null
        // means the calendar keeps now.
        Date date = parse(time);
        if (date != null) {
            calendar.setTime(date);
        }
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Set even in YMD mode: there the picker is hidden and format drops the hour and minute.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // Showing again while open just moves the pickers.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void build() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(17);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setPadding(pad, pad, pad, pad);
        root.addView(titleText);

        datePicker = new DatePicker(context);
        // A blank or unreadable startDate leaves the picker without a minimum.
        Date min = parse(startDate);
        if (min != null) {
            datePicker.setMinDate(min.getTime());
        }
        root.addView(datePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        // Uses the mode at build time; setMode toggles it later.
        timePicker.setVisibility(mode == MODE.YMDHM ? View.VISIBLE : View.GONE);
        root.addView(timePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button("取消", Color.parseColor("#666666"), pad);
        TextView sure = button("确定", Color.parseColor("#3D8BFF"), pad);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always closes, whatever autoDismiss is, and never calls the handler.
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before closing. With autoDismiss false the dialog stays open and the
                // handler must call dismiss.
                String time = selectedTime();
                if (autoDismiss) {
                    dialog.dismiss();
                }
                handler.handle(time);
            }
        });

        dialog = new Dialog(context);
        // Must come before setContentView; Android refuses window features once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
    }

    private TextView button(String text, int color, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private String selectedTime() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0; the milliseconds left over from now are dropped by the format.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        // A fixed locale keeps the output independent of the device's locale settings.
        return new SimpleDateFormat(format(), Locale.CHINA).format(calendar.getTime());
    }

    private String format() {
        // For 9:05 on a chosen day, YMDHM gives the date followed by " 09:05", and YMD gives the
        // date alone.
        return mode == MODE.YMDHM ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
    }

    private Date parse(String time) {
        // Null or blank means no date, which callers treat as now or no minimum.
        if (time == null || time.trim().length() == 0) return null;
        // The longer pattern comes first because parse(String) reads only a prefix. "yyyy-MM-dd"
        // would accept a date-and-time string and silently drop its time.
        String[] formats = {"yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String f : formats) {
            try {
                // Returns on the first pattern that parses; a ParseException moves on to the next.
                return new SimpleDateFormat(f, Locale.CHINA).parse(time.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
