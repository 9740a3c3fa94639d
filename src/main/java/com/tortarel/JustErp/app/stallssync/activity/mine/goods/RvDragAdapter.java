/*
 * Shows a reorderable row of color and picture items in a RecyclerView and remembers every holder
 * it has bound, so that drag callbacks can restyle all rows at once. onItemMove reorders the list
 * during a drag, while each holder's onItemSelected and onItemFinish hide and then restore the
 * delete icons and color labels on all tracked holders. When a drag finishes, the color strings
 * are written back by slot from allColors, so pictures change order but each slot keeps its color.
 * A second adapter linked through setShowDragAdapter shows its color labels only during a drag,
 * and just-show mode hides the image, delete icon and label.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.helper.OnDragVHListener;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.helper.OnItemMoveListener;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class RvDragAdapter extends RecyclerView.Adapter<RvDragAdapter.DragHolder> implements OnItemMoveListener {

    public class DragHolder extends RecyclerView.ViewHolder implements OnDragVHListener {
        public TextView tv;
        public TextView tv_color;

        public ImageView colorImg;
        public ImageView iv_delete;

        public DragHolder(View view) {
            super(view);
            tv_color = (TextView) view.findViewById(R.id.tv_color);
            colorImg = (ImageView) view.findViewById(R.id.img_color);
            tv = (TextView) itemView.findViewById(R.id.tv);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);

            // isJustShow and clickListener are read only once here, so setJustShow and the
            // listener must be in place before holders are created; after that, only the delete
            // icon follows isJustShow, through onBindViewHolder.
            if (isJustShow) {
                colorImg.setVisibility(View.INVISIBLE);
                iv_delete.setVisibility(View.INVISIBLE);
                tv_color.setVisibility(View.INVISIBLE);
            }

            if (clickListener != null) {
                iv_delete.setOnClickListener(clickListener);
                colorImg.setOnClickListener(clickListener);
            }


        }

        @Override
        public void onItemSelected() {

            // Hides delete icons and labels on every holder this adapter has bound, not just on
            // the dragged one, so that the whole row looks uniform while dragging.
            if (!isJustShow) {
                for (DragHolder dragHolder : viewHolders) {
                    dragHolder.iv_delete.setVisibility(View.INVISIBLE);
                    dragHolder.tv_color.setVisibility(View.INVISIBLE);
                }
            }


            // The linked adapter's labels are visible only between selection and finish, because
            // onItemFinish makes them invisible again.
            if (showDragAdapter != null) {
                for (DragHolder showDragHolder : showDragAdapter.getViewHolders()) {
                    showDragHolder.tv_color.setVisibility(View.VISIBLE);
                }
            }


        }

        @Override
        public void onItemFinish() {

            if (!isJustShow) {
                for (DragHolder dragHolder : viewHolders) {
                    dragHolder.iv_delete.setVisibility(View.VISIBLE);
                    dragHolder.tv_color.setVisibility(View.VISIBLE);
                }

                // Colors keep their slots; only the pictures move when dragged
                for (int i = 0; i < allColors.size(); i++) {
                    // This needs allColors to be set and no longer than itemBeanList, or get
                    // throws. Example: items [A red, B blue] with allColors [red, blue]; dragging
                    // B to the front gives [B, A], and this loop then makes B red and A blue.
                    itemBeanList.get(i).color = allColors.get(i);
                }
                // notifyItemMoved does not rebind, so a full rebind is needed to refresh the
                // labels and position tags after the colors are rewritten.
                notifyDataSetChanged();

            }

            if (showDragAdapter != null) {
                for (DragHolder showDragHolder : showDragAdapter.getViewHolders()) {
                    showDragHolder.tv_color.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    private View.OnClickListener clickListener;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<GoodsActivity.ColorPic> itemBeanList;
    private ArrayList<String> allColors;
    private RvDragAdapter showDragAdapter;

    /**
     * A holder is added on its first bind and is never removed in this class, so recycled holders
     * stay reachable by the drag callbacks.
     */
    private ArrayList<DragHolder> viewHolders = new ArrayList<RvDragAdapter.DragHolder>();

    public ArrayList<DragHolder> getViewHolders() {
        return viewHolders;
    }

    public List<GoodsActivity.ColorPic> getItemBeanList() {
        return itemBeanList;
    }


    private boolean isJustShow = false;


    public void setJustShow(boolean justShow) {
        isJustShow = justShow;
    }

    public RvDragAdapter(Context context, List<GoodsActivity.ColorPic> itemBeanList, View.OnClickListener clickListener) {
        mInflater = LayoutInflater.from(context);
        this.itemBeanList = itemBeanList;
        mContext = context;
        this.clickListener = clickListener;
    }

    public void setAllColors(ArrayList<String> allColors) {
        this.allColors = allColors;
    }


    @Override
    public DragHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DragHolder(mInflater.inflate(R.layout.view_color, parent, false));
    }

    @Override
    public void onBindViewHolder(DragHolder holder, int position) {
        // The contains check keeps a rebound holder from being listed twice.
        if (!viewHolders.contains(holder)) {
            viewHolders.add(holder);
        }
        holder.tv_color.setText(itemBeanList.get(position).color + "");
        // Positions are stored as tags so the shared click listener can tell which item was
        // tapped; the image uses a keyed tag so it does not clash with the delete icon's plain
        // tag.
        holder.colorImg.setTag(R.id.img_color, position);
        holder.iv_delete.setTag(position);


        if (!isJustShow) {
            ImageLoaderManager.loadImage(mContext, itemBeanList.get(position).pic, holder.colorImg);
        }

        holder.iv_delete.setVisibility(isJustShow ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return itemBeanList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove then insert shifts the items in between: moving 0 to 2 in [A, B, C] gives [B, C]
        // and then [B, C, A].
        GoodsActivity.ColorPic nextBean = itemBeanList.get(fromPosition);
        itemBeanList.remove(fromPosition);
        itemBeanList.add(toPosition, nextBean);

        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * The linked adapter's holders get their color labels toggled by this adapter's drag
     * callbacks.
     */
    public void setShowDragAdapter(RvDragAdapter showDragAdapter) {
        this.showDragAdapter = showDragAdapter;

    }

}
