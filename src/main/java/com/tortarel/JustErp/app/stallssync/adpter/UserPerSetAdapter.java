/*
 * Renders a permission tree of MenuModel entries in three row types: 0 for a group row with a
 * SlideSwitch, 1 and 2 for first- and second-level entries with checkboxes. Switching a group on
 * builds its child rows from subMenus if it has none yet, expands it, and sets has to true.
 * Switching it off collapses it and sets has to false. Checkbox clicks write the checked state
 * straight into each child's MenuModel.has, so the MenuModel objects end up holding the edited
 * permissions.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.List;

public class UserPerSetAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public UserPerSetAdapter(List<MultiItemEntity> data) {
        super(data);
        // These type numbers match the setType values given to the ChildItem rows built in open.
        addItemType(0, R.layout.item_user_per_set_0);
        addItemType(1, R.layout.item_user_per_set_1);
        addItemType(2, R.layout.item_user_per_set_2);
    }

    /**
     * Relies on the ChildItem tag that convert puts on each checkbox; it changes only that entry's
     * has and leaves its parent and siblings alone.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ChildItem item = (ChildItem) view.getTag();
            CheckBox checkBox = (CheckBox) view;
            MenuModel menu = (MenuModel) item.getData();
            menu.has = checkBox.isChecked();
        }
    };

    SlideSwitch.SlideSwitchListener slideSwitchListener = new SlideSwitch.SlideSwitchListener() {

        @Override
        public void open(SlideSwitch slideView) {
            GroupItem menuItem = (GroupItem) slideView.getTag();

            MenuModel menuModel = (MenuModel) menuItem.getData();

            List<ChildItem> dataList = menuItem.getSubItems();
            // Children are built only while the group has none, so reopening a group reuses the
            // earlier rows and their checked states. The tree is flattened under the group:
            // subMenus A(A1, A2) and B become rows A, A1, A2, B in that order.
            if ((dataList == null || dataList.isEmpty()) && menuModel.subMenus != null && menuModel.subMenus.size() > 0) {
                for (MenuModel firstMenu : menuModel.subMenus) {
                    ChildItem itemMenu = new ChildItem();
                    itemMenu.setData(firstMenu);
                    itemMenu.setType(1);
                    menuItem.addSubItem(itemMenu);

                    for (MenuModel secondMenuModel : firstMenu.subMenus) {
                        ChildItem secondItem = new ChildItem();
                        secondItem.setData(secondMenuModel);
                        secondItem.setType(2);
                        menuItem.addSubItem(secondItem);
                    }
                }
            }

            // The group is found by its position in the current data, which expand needs.
            expand(getData().indexOf(menuItem));
            menuModel.has = true;
        }

        @Override
        public void close(SlideSwitch slideView) {
            GroupItem menuItem = (GroupItem) slideView.getTag();

            // Collapsing hides the child rows but keeps them attached to the group for the next
            // open.
            collapse(getData().indexOf(menuItem));
            MenuModel menuModel = (MenuModel) menuItem.getData();
            menuModel.has = false;
        }
    };

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity itemEntity) {

        MenuModel menuModel = (MenuModel) itemEntity.getData();

        String name = menuModel.name;
        // Only the last "-" segment is shown with "@" removed, so "Base-Stock-@Edit" displays as
        // "Edit".
        String[] names = menuModel.name.split("-");
        if (names != null && names.length > 0) {
            name = names[names.length - 1].replace("@", "");
        }

        if (itemEntity.getItemType() == 0) {
            helper.setText(R.id.tv_name, name);
            SlideSwitch swich = helper.getView(R.id.swich);
            // The tag lets the shared switch listener find which group was toggled.
            swich.setTag(itemEntity);
            swich.setSlideSwitchListener(slideSwitchListener);
            swich.setState(menuModel.has, true);
        } else {
            helper.setText(R.id.box, name);
            CheckBox box = (CheckBox) helper.getView(R.id.box);
            ViewUtil.setLeftBtnImg(box, 18);
            helper.addOnClickListener(R.id.box);
            box.setTag(itemEntity);
            ChildItem item = (ChildItem) itemEntity;
            // The checked state is restored from the model on every bind, so recycled rows never
            // show another entry's state.
            box.setChecked(menuModel.has);
            box.setOnClickListener(listener);
        }
    }

}
