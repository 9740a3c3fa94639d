// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): a BaseQuickAdapter with one layout (and optionally one holder class) per item type.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Unlike the library, whose addItemType takes only a type and a layout, this stub also lets a type
 * bind its own holder class. That holder is built through createHolderInstance. A type that was
 * never registered gets layout 0 here, where the library uses its not-found id of -404.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private static final int DEFAULT_VIEW_TYPE = -0xff;
    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<Class<? extends BaseViewHolder>> holderClasses = new SparseArray<>();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    /** Rows of this type are held by holderClass, made through its (View) constructor. */
    protected void addItemType(int type, int layoutResId, Class<? extends BaseViewHolder> holderClass) {
        layouts.put(type, layoutResId);
        holderClasses.put(type, holderClass);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        return item != null ? item.getItemType() : DEFAULT_VIEW_TYPE;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        Class<? extends BaseViewHolder> holderClass = holderClasses.get(viewType);
        if (holderClass == null) {
            return createBaseViewHolder(parent, layouts.get(viewType));
        }
        BaseViewHolder holder = createHolderInstance(holderClass, mLayoutInflater.inflate(layouts.get(viewType), parent, false));
        if (holder == null) {
            throw new IllegalStateException("cannot create " + holderClass.getName());
        }
        return (K) holder;
    }

    @Override
    public void remove(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        T entity = mData.get(position);
        if (entity instanceof IExpandable && ((IExpandable) entity).isExpanded() && ((IExpandable) entity).getSubItems() != null) {
            int childSize = ((IExpandable) entity).getSubItems().size();
            for (int i = 0; i < childSize; i++) {
                remove(position + 1);
            }
        }
        int parentPosition = getParentPosition(entity);
        if (parentPosition >= 0 && mData.get(parentPosition) != entity) {
            ((IExpandable) mData.get(parentPosition)).getSubItems().remove(entity);
        }
        super.remove(position);
    }
}
