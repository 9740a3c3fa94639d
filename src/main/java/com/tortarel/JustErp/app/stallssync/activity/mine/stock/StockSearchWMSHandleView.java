/*
 * A search panel for stock lists that collects minimum and maximum bounds for five quantity kinds
 * and hands them to a listener. Construction inflates the layout and wires the commit and reset
 * buttons. The caller then supplies a SearchCound through setModel and a listener through
 * setOnCommitListener. On commit, the ten field texts are written into that same model object and
 * the model is passed to the listener. Reset only empties the fields and leaves the model and
 * listener untouched.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.app.stallssync.R;

public class StockSearchWMSHandleView extends RelativeLayout implements View.OnClickListener {
    /**
     * Each pair holds the lower and upper bound text for one quantity kind. Both are copied
     * verbatim, so an empty field gives an empty string in the model.
     */
    private EditText in_qtyMinEdit, in_qtyMaxEdit,
            return_qtyMinEdit, return_qtyMaxEdit,
            qtyMinEdit, qtyMaxEdit,
            defective_qtyMinEdit, defective_qtyMaxEdit,
            safe_qtyMinEdit, safe_qtyMaxEdit;
    OnCommitListener onCommitListener;
    /**
     * Supplied by the caller and changed in place on commit. It stays null until setModel is
     * called.
     */
    private StockRequestModel.SearchCound model;

    public StockSearchWMSHandleView(Context context) {
        this(context, null);
    }

    public StockSearchWMSHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setModel(StockRequestModel.SearchCound moedel) {
        this.model = moedel;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_stocklist_wms_search, this);
        qtyMinEdit = (EditText) findViewById(R.id.ed_qty_min);
        qtyMaxEdit = (EditText) findViewById(R.id.ed_qty_max);
        return_qtyMinEdit = (EditText) findViewById(R.id.ed_return_qty_min);
        return_qtyMaxEdit = (EditText) findViewById(R.id.ed_return_qty_max);
        in_qtyMinEdit = (EditText) findViewById(R.id.ed_in_qty_min);
        in_qtyMaxEdit = (EditText) findViewById(R.id.ed_in_qty_max);
        defective_qtyMinEdit = (EditText) findViewById(R.id.ed_defective_qty_min);
        defective_qtyMaxEdit = (EditText) findViewById(R.id.ed_defective_qty_max);
        safe_qtyMinEdit  = (EditText) findViewById(R.id.ed_safe_qty_min);
        safe_qtyMaxEdit = (EditText) findViewById(R.id.ed_safe_qty_max);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the commit and reset buttons are registered in init, so any id other than commit
        // here means reset.
        if (v.getId() == R.id.btn_commit) {
            doCommit();
        } else {
            doReset();
        }
    }


    private void doCommit() {
        // Without a model nothing is written, yet the listener below still fires and receives
        // null.
        if (model != null) {
            model.Qty1 = qtyMinEdit.getText().toString();
            model.Qty2 = qtyMaxEdit.getText().toString();
            model.ReturnQty1 = return_qtyMinEdit.getText().toString();
            model.ReturnQty2 = return_qtyMaxEdit.getText().toString();
            model.InQty1 = in_qtyMinEdit.getText().toString();
            model.InQty2 = in_qtyMaxEdit.getText().toString();
            model.DefectiveQty1 = defective_qtyMinEdit.getText().toString();
            model.DefectiveQty2 = defective_qtyMaxEdit.getText().toString();
            // The safe-quantity fields fill MinQty1 and MinQty2, not a field named after safe
            // stock.
            model.MinQty1 = safe_qtyMinEdit.getText().toString();
            model.MinQty2 = safe_qtyMaxEdit.getText().toString();
        }
        if (onCommitListener != null)
            onCommitListener.onCommit(model);
    }

    public void doReset() {
        qtyMinEdit.setText("");
        qtyMaxEdit.setText("");
        return_qtyMinEdit.setText("");
        return_qtyMaxEdit.setText("");
        in_qtyMinEdit.setText("");
        in_qtyMaxEdit.setText("");
        defective_qtyMinEdit.setText("");
        defective_qtyMaxEdit.setText("");
        safe_qtyMinEdit.setText("");
        safe_qtyMaxEdit.setText("");
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
