/*
 * Shows a modal dialog with a title and a radio-button list in which one row at a time is checked,
 * and exposes the chosen position. init builds the AlertDialog from an inflated layout, wires the
 * sure, cancel and close buttons to dismiss it, and binds the adapter to the RecyclerView. setData
 * sets the preselected position before loading the rows. The adapter checks the row whose position
 * equals chooseIndex and updates chooseIndex when the user checks another row, and getChooseIndex
 * reads the result, for example from the sure listener.
 */
package com.tortarel.JustErp.lib.style.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.lib.style.R;

import java.util.ArrayList;

public class SingleChooseDialog {
    private AlertDialog mEasyPopup;
    private RecyclerView mRecyclerView;
    private SingleChooseAdapter mAdapter;
    private Button sureBtn;
    private Button cancelBtn;
    private View closeBtn;
    private TextView titleText;
    /**
     * Adapter position of the checked row, shared between the dialog and the inner adapter.
     */
    private int chooseIndex = 0;
    /**
     * Previously checked position, used only to refresh that row so its button is drawn unchecked.
     */
    private int lastChooseIndex = 0;
    View contentView;
    private Activity activity;

    public SingleChooseDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    @SuppressLint("ResourceType")
    private void init() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog2);
        mEasyPopup = builder.create();
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_singlechoose, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mEasyPopup.setView(contentView);
        // Not cancelable, so back or an outside touch does not close the dialog; only its buttons
        // do.
        mEasyPopup.setCancelable(false);

        titleText = contentView.findViewById(R.id.tv_title);
        sureBtn = contentView.findViewById(R.id.btn_sure);
        cancelBtn = contentView.findViewById(R.id.btn_cancel);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEasyPopup.dismiss();
            }
        });

        closeBtn = contentView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEasyPopup.dismiss();
            }
        });
        // These default handlers only dismiss. The setters below replace the sure and cancel
        // handlers, while close always just dismisses.
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEasyPopup.dismiss();
            }
        });
        mRecyclerView = contentView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new SingleChooseAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
    }

    /**
     * chooseIndex is set before the new data so the first bind checks the right row; an index
     * outside the list leaves every row unchecked.
     */
    public void setData(ArrayList strList, int index) {
        chooseIndex = index;
        mAdapter.setNewData(strList);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public SingleChooseDialog setOnSureClickListener(final View.OnClickListener listener) {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs first and must be non-null, since it is called
                // directly; the dialog is dismissed afterwards.
                listener.onClick(view);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    public SingleChooseDialog setOnCancelClickListener(final View.OnClickListener listener) {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    public void show() {
        mEasyPopup.show();
    }

    public int getChooseIndex() {
        return chooseIndex;
    }

    class SingleChooseAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public SingleChooseAdapter() {
            super(R.layout.raddiobtn_sigle_choose);
        }

        @Override
        protected void convert(final BaseViewHolder helper, String item) {
            final RadioButton radioButton = helper.getView(R.id.radiobtn);
            helper.setText(R.id.radiobtn, item);

            // Each bind sets the checked state from chooseIndex, which is how notifyItemChanged
            // clears the previously checked row.
            radioButton.setChecked(helper.getAdapterPosition() == chooseIndex);

            // The listener is replaced on each bind. setChecked above can still trigger the
            // listener from the previous bind, and the idle-and-not-in-layout check below ignores
            // that, since binding normally happens while the RecyclerView computes layout.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only a change to checked counts; unchecking happens through rebinding.
                    if (b) {
                        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerView.isComputingLayout()) {
                            // Example: with row 2 checked, checking row 5 sets chooseIndex to 5
                            // and rebinds row 2, whose button is then set unchecked.
                            lastChooseIndex = chooseIndex;
                            chooseIndex = helper.getAdapterPosition();
                            notifyItemChanged(lastChooseIndex);
                        }
                    }
                }
            });
        }
    }
}
