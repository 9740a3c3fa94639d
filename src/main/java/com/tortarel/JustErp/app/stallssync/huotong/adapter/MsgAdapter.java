/*
 * Shows a list of Msg messages, each with its title, sender company name, time and a read or
 * unread icon, recycling row views through a MsgView holder stored as the row's tag. updateAdapter
 * replaces the adapter's own copy of the messages, the delete and read modes and the selected gid
 * list, then triggers a redraw. getView binds each row from that copy.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
    private Context context;
    public JustSP mSp;
    /**
     * The adapter's own list, which updateAdapter refills, so the caller's list can change
     * afterwards without affecting what is shown.
     */
    private List<Msg> mMsgData = new ArrayList<Msg>();

    /**
     * Modes and selected gids passed in with each update and kept alongside the data.
     */
    private boolean ckDel = false;
    private boolean ckRead = false;
    private List<String> mSelectGid = new ArrayList<String>();

    public MsgAdapter(Context AppContext) {
        context = AppContext;
        // A JustSP settings store built from the given context and exposed as a public field.
        this.mSp = new JustSP(AppContext);
    }

    @Override
    public int getCount() {

        return mMsgData.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the Msg at that position; an index outside 0 to getCount()-1 throws.
        return mMsgData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgView mView;
        if (convertView == null) {
            mView = new MsgView();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.view_msg_item2, null);
            mView.img = (ImageView) convertView.findViewById(R.id.img);
            mView.title = (TextView) convertView.findViewById(R.id.title);
            mView.from_co_name = (TextView) convertView.findViewById(R.id.from_co_name);
            mView.time = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(mView);
        } else {
            mView = (MsgView) convertView.getTag();
        }

        mView.title.setText(mMsgData.get(position).getTitle());
        // Shows only the first 19 characters of the time; a shorter time string throws
        // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
        mView.time.setText(mMsgData.get(position).getTime().substring(0, 19));
        mView.from_co_name.setText(mMsgData.get(position).getFrom_co_name());
        // The holder records the message's gid and read flag, which are overwritten on every bind
        // so they match the row's current message.
        mView.gid = mMsgData.get(position).getGid();
        mView.isRead = StringUtil.bool2Number(mMsgData.get(position).getRead());
        // The read flag is turned into a string by StringUtil.bool2Number; only "1" counts as read
        // and gets the green icon, and anything else gets the red one.
        if (mView.isRead.equals("1")) {
            mView.img.setImageResource(R.drawable.icon_green);
        } else {
            mView.img.setImageResource(R.drawable.icon_red);
        }

        return convertView;
    }

    public void updateAdapter(List<Msg> msgData, boolean ckDel, boolean ckRead,
                              List<String> selectGid) {
        // A null message list leaves the adapter empty, but selectGid must not be null because
        // addAll would throw.
        this.mMsgData.clear();
        if (msgData != null)
            this.mMsgData.addAll(msgData);
        this.ckDel = ckDel;
        this.ckRead = ckRead;
        this.mSelectGid.clear();
        this.mSelectGid.addAll(selectGid);
        notifyDataSetChanged();
    }

    public static class MsgView {
        public ImageView img;
        public TextView title;
        public TextView from_co_name;
        public TextView time;
        public String gid;
        public String isRead;
    }
}
