/*
 * Provides a filter panel of min and max inputs for six stock figures: usable stock, actual stock,
 * amount, order lock, purchase in transit and safety limit. Commit copies all twelve input texts
 * into the SearchCound given through setModel, then passes that same object to the commit
 * listener. Reset only clears the inputs; it neither touches the model nor notifies anyone. The
 * warehouse-only bounds in SearchCound are never written here.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;

public class StockSearchHandleView extends RelativeLayout implements View.OnClickListener {

    /**
     * Called on every commit, even when no model has been set, in which case it receives null.
     */
    OnCommitListener onCommitListener;

    public StockSearchHandleView(Context context) {
        this(context, null);
    }

    public StockSearchHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private EditText usableMinEdit, usableMaxEdit, actualMinEdit, actualMaxEdit, amountMinEdit,
            amountMaxEdit,
            orderOwnMinEdit, orderOwnMaxEdit, onWayMinEdit, onWayMaxEdit, safeLimitMinEdit, safeLimitMaxEdit;
    /**
     * Filled in place, so the caller's SearchCound sees the values directly. If
     * StockRequestModel.init replaces its filter, setModel must be called again.
     */
    private StockRequestModel.SearchCound model;

    public void setModel(StockRequestModel.SearchCound model) {
        this.model = model;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_stocklist_search, this);
        usableMinEdit = (EditText) findViewById(R.id.ed_usable_min);
        usableMaxEdit = (EditText) findViewById(R.id.ed_usable_max);
        actualMinEdit = (EditText) findViewById(R.id.ed_actual_min);
        actualMaxEdit = (EditText) findViewById(R.id.ed_actual_max);

        amountMinEdit = (EditText) findViewById(R.id.ed_amount_min);
        amountMaxEdit = (EditText) findViewById(R.id.ed_amount_max);
        orderOwnMinEdit = (EditText) findViewById(R.id.ed_own_min);
        orderOwnMaxEdit = (EditText) findViewById(R.id.ed_own_max);
        onWayMinEdit = (EditText) findViewById(R.id.ed_onway_min);
        onWayMaxEdit = (EditText) findViewById(R.id.ed_onway_max);
        safeLimitMinEdit = (EditText) findViewById(R.id.ed_limit_min);
        safeLimitMaxEdit = (EditText) findViewById(R.id.ed_limit_max);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);

        // Only the two amount inputs get a FloatTextWatcher; the other ten inputs have no watcher
        // added here.
        amountMaxEdit.addTextChangedListener(new FloatTextWatcher(13, 2));
        amountMinEdit.addTextChangedListener(new FloatTextWatcher(13, 2));
    }

    @Override
    public void onClick(View v) {
        // Only the commit and reset buttons register this handler, so any other id is treated as
        // reset.
        if (v.getId() == R.id.btn_commit)
            doCommit();
        else
            doReset();
    }

    /**
     * Empty inputs become empty strings rather than null, so every bound is overwritten on each
     * commit. A bound left blank clears a previous value.
     */
    private void doCommit() {

        if (model != null) {
            model.OrderAble1 = usableMinEdit.getText().toString();
            model.OrderAble2 = usableMaxEdit.getText().toString();
            model.Qty1 = actualMinEdit.getText().toString();
            model.Qty2 = actualMaxEdit.getText().toString();

            model.Amount1 = amountMinEdit.getText().toString();
            model.Amount2 = amountMaxEdit.getText().toString();

            model.OrderLock1 = orderOwnMinEdit.getText().toString();
            model.OrderLock2 = orderOwnMaxEdit.getText().toString();

            model.PurchaseQty1 = onWayMinEdit.getText().toString();
            model.PurchaseQty2 = onWayMaxEdit.getText().toString();
            model.MinQty1 = safeLimitMinEdit.getText().toString();
            model.MinQty2 = safeLimitMaxEdit.getText().toString();

        }

        if (onCommitListener != null)
            onCommitListener.onCommit(model);
    }

    /**
     * The model keeps its old bounds until the next commit, so reset alone does not change the
     * query.
     */
    public void doReset() {
        usableMinEdit.setText("");
        usableMaxEdit.setText("");
        actualMinEdit.setText("");
        actualMaxEdit.setText("");
        amountMinEdit.setText("");
        amountMaxEdit.setText("");

        orderOwnMinEdit.setText("");
        orderOwnMaxEdit.setText("");
        onWayMinEdit.setText("");
        onWayMaxEdit.setText("");

        safeLimitMinEdit.setText("");
        safeLimitMaxEdit.setText("");
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }


}
