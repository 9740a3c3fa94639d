/*
 * Binds each FlowModel into an item_flow row; convert passes the item to its Holder, which looks
 * up its seven TextViews once when built and fills them in bindView. The amount is coloured by its
 * sign, and the id line and date line each get a styled trailing part.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.FlowModel;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * 流水适配器
 */
public class FlowListAdapter extends BaseQuickAdapter<FlowModel, FlowListAdapter.Holder> {

    public FlowListAdapter(Context context) {
        super(R.layout.item_flow);
    }

    @Override
    protected void convert(Holder helper, FlowModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {
        public TextView tv_id, tv_name, tv_add_money, tv_date, tv_payment, tv_type, tv_number;

        public Holder(View view) {
            super(view);
            tv_id = view.findViewById(R.id.tv_id);
            tv_name = view.findViewById(R.id.tv_name);
            tv_add_money = view.findViewById(R.id.tv_add_money);
            tv_date = view.findViewById(R.id.tv_date);
            tv_payment = view.findViewById(R.id.tv_payment);
            tv_type = view.findViewById(R.id.tv_type);
            tv_number = view.findViewById(R.id.tv_number);
        }

        public void bindView(FlowModel model) {
            // Rows are reused, so visibility is set again on every bind: type and number are
            // always hidden and payment is always shown.
            tv_type.setVisibility(View.GONE);
            tv_number.setVisibility(View.GONE);
            tv_payment.setVisibility(View.VISIBLE);
            tv_id.setText(model.pay_id + "  " + model.ds);
            // The suffix passed here is built the same way as the text appended above, so the span
            // helper styles exactly the "  ds" tail at size 12 in gray.
            StringUtil.setSignedTxtSpan(tv_id, 12, Color.parseColor("#666666"), 0, "  " + model.ds);
            tv_name.setText("");
            // Only a value below zero counts as negative. For example, "-8.5" is shown in orange,
            // while "0" and "8.5" are shown in green.
            if (StringUtil.toFloat(model.amount) < 0)
            {
                tv_add_money.setTextColor(Color.parseColor("#FE8B2F"));
                tv_add_money.setText(model.amount + "");
            }
            else
            {
                tv_add_money.setTextColor(Color.parseColor("#4AC04D"));
                tv_add_money.setText(model.amount + "");
            }
            // A null or empty creator_name becomes "", so the date line never shows "null" after
            // the date.
            String creator_name="";
            if (!StringUtil.isEmpty(model.creator_name))
            {
                creator_name=model.creator_name;
            }
            tv_date.setText(model.pay_date + "  " + creator_name);
            // This styles the "  creator" tail of the date line at size 12, passing 0 for the
            // colour.
            StringUtil.setSignedTxtSpan(tv_date, 12, 0, 0, "  " + creator_name);
            tv_payment.setText(model.payment);
        }
    }
}
