/*
 * Shows a sort-choice popup: a default box plus an up and a down box for each stock column, which
 * behave together as a single-choice group. Each box carries a Tag holding its position in
 * CheckBoxs, its caption TextView and a direction. onClick unchecks the previous box through
 * lastIndex, checks the new one and marks its caption selected. It then reports the caption text,
 * the field name stored as that caption's tag, and the direction to the listener. isWmsCoid
 * chooses whether the general or the warehouse captions are visible. reset returns to the default
 * box without notifying anyone.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;

public class StockOrderWindow extends MPopWindow implements View.OnClickListener {

    /**
     * These values serve both as the reported sort direction and as the list positions of the
     * first three boxes.
     */
    public static final int SORT_DEFAULT = 0;
    public static final int SORT_UP = 1;
    public static final int SORT_DOWN = 2;
    private LinearLayout ll_stock, ll_stock_wms;
    private TextView usableText, actualText, amountText, purchaseOnLineText, orderOwnText, safeLimitText, lastTipText;
    private TextView tv_qty, tv_min_qty, tv_max_qty;

    private ArrayList<CheckBox> CheckBoxs;

    /**
     * index must equal the box's position in CheckBoxs, because onClick and reset check boxes by
     * that position. The add order in initRadioBtn keeps boxes 0 to 18 aligned with their indexes.
     */
    public class Tag {
        public int index = 0;
        public int sortIndex = 0;
        public TextView orderTipText;

        public Tag(int index, TextView v, int sortIndex) {
            this.index = index;
            this.sortIndex = sortIndex;
            this.orderTipText = v;
        }
    }

    /**
     * Hides or shows amountText's direct parent view rather than the caption alone.
     */
    public void setHasAmountSort(boolean hasAmountSort) {
        View amountSortView = (View) amountText.getParent();
        if (hasAmountSort)
            amountSortView.setVisibility(View.VISIBLE);
        else
            amountSortView.setVisibility(View.GONE);

    }

    /**
     * Position of the currently checked box. It starts at 0 because the default box is checked
     * during setup.
     */
    int lastIndex = 0;
    /**
     * These are field names stored as caption tags. Entries 0 to 5 serve the general captions and
     * 6 to 8 the warehouse captions. "qty" and "min_qty" repeat because the warehouse captions
     * sort on the same fields as the general ones.
     */
    private static final String sortTagArray[] = {"order_able", "qty", "amount", "purchase_qty", "order_lock", "min_qty", "qty", "max_qty", "min_qty"};

    /**
     * For the default box, tip is "默认排序", tag is "" and sortIndex is 0. Otherwise tip is the
     * caption's current text, tag is its field name and sortIndex is SORT_UP or SORT_DOWN.
     */
    public interface OnSortSelectListener {
        void onSortSelect(String tip, String tag, int sortIndex);
    }

    OnSortSelectListener onSortSelectListener;

    public StockOrderWindow(View v, Activity ctt, boolean isWmsCoid) {
        super(v, ctt);

        initRadioBtn(v, isWmsCoid);
    }

    private void initRadioBtn(View v, boolean isWmsCoid) {
        ll_stock = (LinearLayout) v.findViewById(R.id.ll_stock);
        ll_stock_wms = (LinearLayout) v.findViewById(R.id.ll_stock_wms);

        if (isWmsCoid) {
            ll_stock.setVisibility(View.GONE);
            ll_stock_wms.setVisibility(View.VISIBLE);
        } else {
            ll_stock.setVisibility(View.VISIBLE);
            ll_stock_wms.setVisibility(View.GONE);
        }

        usableText = (TextView) v.findViewById(R.id.tv_stock_uasble);
        actualText = (TextView) v.findViewById(R.id.tv_stock_actual);
        amountText = (TextView) v.findViewById(R.id.tv_stock_amount);
        purchaseOnLineText = (TextView) v.findViewById(R.id.tv_purchase_online);
        orderOwnText = (TextView) v.findViewById(R.id.tv_order_own);
        safeLimitText = (TextView) v.findViewById(R.id.tv_limit_safe);


        tv_qty = (TextView) v.findViewById(R.id.tv_qty);
        tv_max_qty = (TextView) v.findViewById(R.id.tv_max_qty);
        tv_min_qty = (TextView) v.findViewById(R.id.tv_min_qty);

        // onClick reads these tags back with a String cast, so each caption's tag must stay a
        // String.
        usableText.setTag(sortTagArray[0]);
        actualText.setTag(sortTagArray[1]);
        amountText.setTag(sortTagArray[2]);
        purchaseOnLineText.setTag(sortTagArray[3]);
        orderOwnText.setTag(sortTagArray[4]);
        safeLimitText.setTag(sortTagArray[5]);


        tv_qty.setTag(sortTagArray[6]);
        tv_max_qty.setTag(sortTagArray[7]);
        tv_min_qty.setTag(sortTagArray[8]);


        // Positions in this list are the Tag indexes, so inserting a box out of order breaks
        // selection.
        CheckBoxs = new ArrayList<>();

        CheckBox defaultBox = (CheckBox) view.findViewById(R.id.box_default);
        // The default box has no caption, so onClick falls back to the default text and an empty
        // field name.
        defaultBox.setTag(new Tag(SORT_DEFAULT, null, 0));
        CheckBoxs.add(defaultBox);

        CheckBox usableBox_up = (CheckBox) view.findViewById(R.id.box_up_usablestock);
        usableBox_up.setTag(new Tag(SORT_UP, usableText, SORT_UP));
        CheckBoxs.add(usableBox_up);

        CheckBox usableBox_down = (CheckBox) view.findViewById(R.id.box_down_usablestock);
        usableBox_down.setTag(new Tag(SORT_DOWN, usableText, SORT_DOWN));
        CheckBoxs.add(usableBox_down);

        CheckBox actualBox_up = (CheckBox) view.findViewById(R.id.box_up_shijistock);
        actualBox_up.setTag(new Tag(3, actualText, SORT_UP));
        CheckBoxs.add(actualBox_up);

        CheckBox actualBox_down = (CheckBox) view.findViewById(R.id.box_down_shijistock);
        actualBox_down.setTag(new Tag(4, actualText, SORT_DOWN));
        CheckBoxs.add(actualBox_down);

        CheckBox stockOnWayBtn_up = (CheckBox) view.findViewById(R.id.box_up_onwaystock);
        stockOnWayBtn_up.setTag(new Tag(5, purchaseOnLineText, SORT_UP));
        CheckBoxs.add(stockOnWayBtn_up);

        CheckBox stockOnWayBtn_down = (CheckBox) view.findViewById(R.id.box_down_onwaystock);
        stockOnWayBtn_down.setTag(new Tag(6, purchaseOnLineText, SORT_DOWN));
        CheckBoxs.add(stockOnWayBtn_down);


        CheckBox box_up_orderownstock = (CheckBox) view.findViewById(R.id.box_up_orderownstock);
        box_up_orderownstock.setTag(new Tag(7, orderOwnText, SORT_UP));
        CheckBoxs.add(box_up_orderownstock);

        CheckBox box_down_orderownstock = (CheckBox) view.findViewById(R.id.box_down_orderownstock);
        box_down_orderownstock.setTag(new Tag(8, orderOwnText, SORT_DOWN));
        CheckBoxs.add(box_down_orderownstock);


        CheckBox box_up_limitstock = (CheckBox) view.findViewById(R.id.box_up_limitstock);
        box_up_limitstock.setTag(new Tag(9, safeLimitText, SORT_UP));
        CheckBoxs.add(box_up_limitstock);

        CheckBox box_down_limitownstock = (CheckBox) view.findViewById(R.id.box_down_limitownstock);
        box_down_limitownstock.setTag(new Tag(10, safeLimitText, SORT_DOWN));
        CheckBoxs.add(box_down_limitownstock);

        CheckBox box_up_amount = (CheckBox) view.findViewById(R.id.box_up_amount);
        box_up_amount.setTag(new Tag(11, amountText, SORT_UP));
        CheckBoxs.add(box_up_amount);

        CheckBox box_down_amount = (CheckBox) view.findViewById(R.id.box_down_amount);
        box_down_amount.setTag(new Tag(12, amountText, SORT_DOWN));
        CheckBoxs.add(box_down_amount);


        CheckBox box_up_qty = (CheckBox) view.findViewById(R.id.box_up_qty);
        box_up_qty.setTag(new Tag(13, tv_qty, SORT_UP));
        CheckBoxs.add(box_up_qty);

        CheckBox box_down_qty = (CheckBox) view.findViewById(R.id.box_down_qty);
        box_down_qty.setTag(new Tag(14, tv_qty, SORT_DOWN));
        CheckBoxs.add(box_down_qty);

        CheckBox box_up_max_qty = (CheckBox) view.findViewById(R.id.box_up_max_qty);
        box_up_max_qty.setTag(new Tag(15, tv_max_qty, SORT_UP));
        CheckBoxs.add(box_up_max_qty);

        CheckBox box_down_max_qty = (CheckBox) view.findViewById(R.id.box_down_max_qty);
        box_down_max_qty.setTag(new Tag(16, tv_max_qty, SORT_DOWN));
        CheckBoxs.add(box_down_max_qty);


        CheckBox box_up_min_qty = (CheckBox) view.findViewById(R.id.box_up_min_qty);
        box_up_min_qty.setTag(new Tag(17, tv_min_qty, SORT_UP));
        CheckBoxs.add(box_up_min_qty);

        CheckBox box_down_min_qty = (CheckBox) view.findViewById(R.id.box_down_min_qty);
        box_down_min_qty.setTag(new Tag(18, tv_min_qty, SORT_DOWN));
        CheckBoxs.add(box_down_min_qty);


        // Matches lastIndex = 0, so the first click unchecks the default box.
        CheckBoxs.get(0).setChecked(true);

        for (int i = 0; i < CheckBoxs.size(); i++) {
            CheckBox btn = CheckBoxs.get(i);
            ViewUtil.setRightBtnImg(btn, 5, 0, 10, 14);
            // Every box shares this popup as its click handler.
            btn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a Tag are ignored.
        Tag tag = (Tag) v.getTag();
        if (tag != null) {
            int index = tag.index;
            // Unchecking the previous box first means clicking the box that is already checked
            // leaves it checked. CheckBox toggles itself off on the click, and then these two
            // lines set it false and back to true.
            CheckBoxs.get(lastIndex).setChecked(false);
            CheckBoxs.get(index).setChecked(true);
            lastIndex = index;

            // lastTipText is not cleared when the default box is chosen. For example, after "up by
            // usable stock" and then "default", usableText is deselected but still referenced.
            if (lastTipText != null)
                lastTipText.setSelected(false);
            String text = "默认排序";
            String tag2 = "";
            if (tag.orderTipText != null) {
                tag.orderTipText.setSelected(true);
                lastTipText = tag.orderTipText;
                text = tag.orderTipText.getText().toString();
                tag2 = (String) tag.orderTipText.getTag();
            }
            if (onSortSelectListener != null) {
                onSortSelectListener.onSortSelect(text, tag2, tag.sortIndex);
            }
        }
    }

    public void setOnSortSelectListener(OnSortSelectListener onSortSelectListener) {
        this.onSortSelectListener = onSortSelectListener;
    }

    /**
     * Puts the checks and caption highlight back to the default state without calling the
     * listener, so the caller must apply the default sort itself.
     */
    public void reset() {
        CheckBoxs.get(lastIndex).setChecked(false);
        if (lastTipText != null)
            lastTipText.setSelected(false);
        CheckBoxs.get(0).setChecked(true);
        lastIndex = 0;
    }
}
