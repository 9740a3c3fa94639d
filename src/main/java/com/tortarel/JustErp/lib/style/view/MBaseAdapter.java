package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of beans; changeData shows a new list.
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> beanList = new ArrayList<T>();

    public MBaseAdapter(Context mContext) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Shows the given list (kept, not copied) and refreshes the rows.
     */
    public void changeData(List<T> list) {
        this.beanList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beanList.size();
    }
}
