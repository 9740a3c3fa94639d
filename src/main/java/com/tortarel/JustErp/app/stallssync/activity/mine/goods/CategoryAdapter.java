/*
 * ListView adapter over a list of CategoryModel, one row per model, showing the name and a button.
 * A null list is replaced by an empty one both in the constructor and in notifyData, so getCount
 * and getView never see null and an empty list shows no rows. The click listener receives the
 * Button view itself, so it can read the row's model from the tag and act on that same button.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.CategoryModel;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

/**
 * Rows of platform categories for a ListView: the category name, and a button with the shop's own
 * name for it (or 添加). The button carries its CategoryModel as tag and is reported to the
 * OnAddCategoryListener.
 */
public class CategoryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CategoryModel> models;
    private OnAddCategoryListener onAddCategoryListener;

    public interface OnAddCategoryListener {
        void onAddCategory(Button btn);
    }

    public CategoryAdapter(Context context, ArrayList<CategoryModel> models) {
        mContext = context;
        this.models = models == null ? new ArrayList<CategoryModel>() : models;
    }

    public void setOnAddCategoryListener(OnAddCategoryListener listener) {
        onAddCategoryListener = listener;
    }

    /**
     * Swaps in the new list and redraws. The adapter keeps the caller's list object itself, so
     * later changes to it appear after the next notifyDataSetChanged.
     */
    public void notifyData(ArrayList<CategoryModel> models) {
        this.models = models == null ? new ArrayList<CategoryModel>() : models;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A reused view is rebound in full below (text, tag and listener), so
        // nothing from its earlier row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
        }
        CategoryModel model = models.get(position);
        ((TextView) convertView.findViewById(R.id.tv_category_name)).setText(model.name);
        Button addBtn = (Button) convertView.findViewById(R.id.btn_category_add);
        // Example: with an empty bind_name the button reads 添加; with bind_name 外套 it reads 外套.
        addBtn.setText(StringUtil.isEmpty(model.bind_name) ? "添加" : model.bind_name);
        addBtn.setTag(model);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, and then a click does nothing.
                if (onAddCategoryListener != null) {
                    onAddCategoryListener.onAddCategory((Button) v);
                }
            }
        });
        return convertView;
    }
}
