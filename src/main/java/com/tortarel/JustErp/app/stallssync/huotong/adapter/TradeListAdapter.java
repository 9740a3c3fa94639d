/*
 * Shows income and expense records, one row per TradeDataModel, through a custom Holder that
 * caches its seven TextViews. bindView picks an id and a name by fallback and colors the amount by
 * its sign. It then switches between two arrangements of the date and payment fields according to
 * the adapter's isGxs flag, which is read at each bind.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.TradeDataModel;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * 收支流水
 */
public class TradeListAdapter extends BaseQuickAdapter<TradeDataModel, TradeListAdapter.Holder> {

    /**
     * Chooses which date field and which extra views a row shows; set it before rows are bound, or
     * refresh them afterwards.
     */
    private boolean isGxs = false;

    public TradeListAdapter(Context context) {
        super(R.layout.item_flow);
    }

    @Override
    protected void convert(Holder helper, TradeDataModel item) {
        helper.bindView(item);
    }

    public void setGxs(boolean isGxs) {
        this.isGxs = isGxs;
    }

    public class Holder extends BaseViewHolder {

        public TextView tv_id, tv_name, tv_add_money, tv_date, tv_payment, tv_type, tv_number;

        public Holder(View rootView) {
            super(rootView);
            this.tv_id = (TextView) rootView.findViewById(R.id.tv_id);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_add_money = (TextView) rootView.findViewById(R.id.tv_add_money);
            this.tv_date = (TextView) rootView.findViewById(R.id.tv_date);
            this.tv_payment = (TextView) rootView.findViewById(R.id.tv_payment);
            this.tv_type = (TextView) rootView.findViewById(R.id.tv_type);
            this.tv_number = (TextView) rootView.findViewById(R.id.tv_number);
        }

        public void bindView(TradeDataModel data) {
            // The id falls back from bill_id to o_id to io_id, and io_id is shown even when it is
            // empty too.
            if (!StringUtil.isEmpty(data.bill_id)) {
                this.tv_id.setText(String.valueOf(data.bill_id));
            } else {
                if (!StringUtil.isEmpty(data.o_id)) {
                    this.tv_id.setText(String.valueOf(data.o_id));
                } else {
                    this.tv_id.setText(String.valueOf(data.io_id));
                }
            }

            if (!StringUtil.isEmpty(data.drp_co_name)) {
                this.tv_name.setText(data.drp_co_name);
            } else {
                this.tv_name.setText(data.creator_name);
            }

            // Only a parsed value below zero turns orange; zero and positive amounts, such as "0"
            // or "15.00", turn green, and both cases keep the original amount text.
            if (StringUtil.toFloat(data.amount) < 0) {
                this.tv_add_money.setTextColor(Color.parseColor("#FE8B2F"));
                this.tv_add_money.setText(data.amount);
            } else {
                this.tv_add_money.setTextColor(Color.parseColor("#4AC04D"));
                this.tv_add_money.setText(data.amount);
            }

            // This branch sets no text on tv_type or tv_number, and the other branch leaves their
            // visibility untouched, so a recycled row keeps whatever the layout or an earlier bind
            // set.
            if (isGxs) {
                this.tv_date.setText(data.pay_date);
                this.tv_type.setVisibility(View.VISIBLE);
                this.tv_number.setVisibility(View.VISIBLE);
                this.tv_payment.setVisibility(View.GONE);
            } else {
                this.tv_payment.setVisibility(View.VISIBLE);
                this.tv_date.setText(data.io_date);
                this.tv_payment.setText(data.type);
            }
        }

    }

}
