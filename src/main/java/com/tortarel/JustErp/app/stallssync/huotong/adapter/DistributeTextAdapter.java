/*
 * Lists strings in a plain BaseAdapter, one item_distribute_text row per entry, showing
 * mSize.get(position) in tv_distribute_text.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.List;

public class DistributeTextAdapter extends BaseAdapter {

	/**
	 * 视图容器
	 */
	private LayoutInflater inflater;
	private BaseActivity mContext;
	private List<String> mSize;

	public DistributeTextAdapter(Context context, List<String> size) {
		this.mContext = (BaseActivity) context;
		this.mSize = size;
		inflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mSize.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused; the HoldView is
		// filled but not stored on the view.
		HoldView holdView = new HoldView();
		View v = inflater.inflate(R.layout.item_distribute_text, null);
		holdView.infoText = (TextView) v.findViewById(R.id.tv_distribute_text);
		holdView.infoText.setText(mSize.get(position));
		return v;
	}

	class HoldView {
		public TextView infoText;
	}
}
