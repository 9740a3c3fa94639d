/*
 * Lists printer entries by name and registers each row's content layout as a child click, so an
 * item-child listener set from outside receives the row position when a printer is tapped.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.PrintMachineModel;

public class PrintListAdapter extends BaseQuickAdapter<PrintMachineModel, BaseViewHolder> {


    public PrintListAdapter(Context context) {
        super(R.layout.item_printmachine);
    }

    @Override
    protected void convert(BaseViewHolder helper, PrintMachineModel item) {
        helper.setText(R.id.tv_name, item.name);
        helper. addOnClickListener(R.id.layout_content);
    }
}
