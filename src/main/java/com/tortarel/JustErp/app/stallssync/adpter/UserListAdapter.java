/*
 * Binds each UserModel to an item_user row showing name, login id and enabled status, and
 * registers the row body for child clicks.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.UserModel;

public class UserListAdapter extends BaseQuickAdapter<UserModel, BaseViewHolder> {
    public UserListAdapter(Context mContext) {
        super(R.layout.item_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserModel item) {
        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_phone, item.login_id);
        // Enabled users get the "已启用" label and all others "未启用".
        helper.setText(R.id.tv_statu, item.enabled ? "已启用" : "未启用");
        helper.addOnClickListener(R.id.layout_content);
    }
}
