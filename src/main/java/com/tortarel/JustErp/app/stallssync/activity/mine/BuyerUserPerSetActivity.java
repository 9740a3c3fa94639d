/*
 * Edits which menu permissions are switched on for a role or, when a non-"0" u_id extra is
 * present, for a single user. The role's menus are loaded first. In user mode the user's open and
 * close lists are then applied on top. Only menus whose names contain "@采购商" are listed. Each list
 * row's switch writes straight into its MenuModel.has. Saving sends either the switched-on ids of
 * the listed menus for the role, or every loaded menu split into open and close lists for the
 * user.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BuyerUserPerSetActivity extends BaseActivity {

    PermissionAllocationAdapter mAdapter;
    private RecyclerView mRecycleView;
    /**
     * Role key from the intent, sent to load the role's menus and used as the JSON key when saving
     * them.
     */
    private int key = 0;
    private List<String> roles = new ArrayList<>();//角色已分配的权限列表
    /**
     * Menu ids, as strings, that the user explicitly has on; filled from the LoadUserMenu
     * response.
     */
    private List<String> open = new ArrayList<>();//用户菜单 open
    private List<String> close = new ArrayList<>();//用户菜单 close
    /**
     * Fixed display order for menu names. The comparators subtract indexOf results, so any name
     * not in this list gets -1 and sorts before every listed name.
     */
    private ArrayList<String> sortArray = new ArrayList<>();
    /**
     * Every menu from the role response, including unlisted ones, so saveUserMenu can report a
     * state for each.
     */
    private ArrayList<MenuModel> allMenuModels = new ArrayList<>();//菜单列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_user_per_set);
        init();
    }

    private void init() {
        //是参数角色key
        initTitleLayout(getIntent().getStringExtra("title"));
        key = getIntent().getIntExtra("key", 0);

        if (getIntent().hasExtra("roles")) {
            //role_menu
            roles = JSONArray.parseArray(getIntent().getStringExtra("roles"), String.class);
        }
        getRoleMenu();

        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PermissionAllocationAdapter(this);
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.setEmptyView(R.layout.layout_empty);
        TextView rightText = findViewById(R.id.right_title_text_view);
        rightText.setText("保存");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same u_id test chooses the mode in getRoleMenu. In user mode the full
                // per-user state is saved; otherwise only the ids of switched-on listed menus are
                // saved for the role.
                if (getIntent().hasExtra("u_id") && !getIntent().getStringExtra("u_id").equals("0")) {
                    saveUserMenu();
                } else {
                    saveRoleMenu(getMenuIds());
                }
            }
        });


        // The comparators look names up in this list when they sort.
        sortArray.add("@选款");
        sortArray.add("@开单");
        sortArray.add("@采购单");
        sortArray.add("@缺货清单");
    }

    private void getRoleMenu() {

        List<Object> list = new ArrayList<>();
        list.add(key);
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadScRoleMenu", list, new RequestCallBack<ArrayList<MenuModel>>() {
            @Override
            public void onSuccess(ArrayList<MenuModel> menuModels, String message) {
                // Only in user mode are the user's open and close overrides loaded; otherwise the
                // role's menus are listed as sent.
                if (getIntent().hasExtra("u_id") && !getIntent().getStringExtra("u_id").equals("0")) {
                    getUserMenu(menuModels, getIntent().getStringExtra("u_id"));
                } else {
                    ArrayList<MenuModel> shown = new ArrayList<>();
                    for (MenuModel menuModel : menuModels) {
                        if (menuModel.name.contains("@采购商")) {
                            shown.add(menuModel);
                        }
                    }
                    allMenuModels = menuModels;
                    Collections.sort(shown, new Comparator<MenuModel>() {
                        @Override
                        public int compare(MenuModel menuModel, MenuModel t1) {
                            // Orders by position in sortArray. For example, "@开单" (index 1) comes
                            // before "@采购单" (index 2).
                            return sortArray.indexOf(menuModel.name) - sortArray.indexOf(t1.name);
                        }
                    });
                    mAdapter.setNewData(shown);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                DialogWinow.showError(BuyerUserPerSetActivity.this, message);
            }
        });
    }

    //获取树结构数据
    private List<MultiItemEntity> getData(ArrayList<MenuModel> list) {
        ArrayList<MenuModel> list1 = new ArrayList<>();
        ArrayList<MenuModel> list2 = new ArrayList<>();
        ArrayList<MenuModel> list3 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            MenuModel menuModel = list.get(i);
            String name = list.get(i).name;
            String[] strings = name.split("-");
            if (strings != null) {
                //一级菜单
                if (strings.length == 1) {
                    list1.add(menuModel);
                } else if (strings.length == 2) {//二级菜单
                    list2.add(menuModel);
                } else if (strings.length == 3) {//三级菜单
                    list3.add(menuModel);
                }
            }
        }

        Collections.sort(list1, new Comparator<MenuModel>() {
            @Override
            public int compare(MenuModel menuModel, MenuModel t1) {
                return sortArray.indexOf(menuModel.name) - sortArray.indexOf(t1.name);
            }
        });
        //分类
        for (int i = 0; i < list1.size(); i++) {
            MenuModel menuModel1 = list1.get(i);
            for (int j = 0; j < list2.size(); j++) {
                MenuModel menuModel2 = list2.get(j);
                if (menuModel2.name.contains(menuModel1.name) && menuModel2.name.length() > menuModel1.name.length() && !menuModel1.subMenus.contains(menuModel2)) {
                    menuModel1.subMenus.add(menuModel2);
                }

                for (int k = 0; k < list3.size(); k++) {
                    MenuModel menuModel3 = list3.get(k);
                    if (menuModel3.name.contains(menuModel2.name) && menuModel3.name.length() > menuModel2.name.length() && !menuModel2.subMenus.contains(menuModel3)) {
                        menuModel2.subMenus.add(menuModel3);
                    }
                }
            }
        }
        //转换数据结构 -树结构数组
        List<MultiItemEntity> res = new ArrayList<MultiItemEntity>();
        GroupItem groupItem1;
        ChildItem twoItem;
        ChildItem threeItem;
        for (MenuModel menuModel : list1) {
            groupItem1 = new GroupItem();
            groupItem1.setType(0);
            groupItem1.setData(menuModel);

            if (menuModel.has) {
                for (MenuModel menuModel2 : menuModel.subMenus) {
                    twoItem = new ChildItem();
                    twoItem.setData(menuModel2);
                    twoItem.setType(1);
                    groupItem1.addSubItem(twoItem);
                    for (MenuModel menuModel3 : menuModel2.subMenus) {
                        threeItem = new ChildItem();
                        threeItem.setData(menuModel3);
                        threeItem.setType(2);
                        groupItem1.addSubItem(threeItem);
                    }
                }
            }
            res.add(groupItem1);
        }


        return res;
    }

    /**
     * Loads the user's overrides and applies them to the role menus before listing. An id in open
     * wins over close. Menus in neither list keep the has value sent with the role.
     */
    private void getUserMenu(ArrayList<MenuModel> menuModels, String u_id) {
        List<Object> list = new ArrayList<>();
        list.add(u_id);
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadUserMenu", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String message) {
                ArrayList<MenuModel> list = new ArrayList<>();
                // Each list is replaced only when the response carries it; otherwise the field
                // keeps its previous contents.
                if (jsonObject.containsKey("open") && jsonObject.get("open") != null) {
                    open = jsonObject.getJSONArray("open").toJavaList(String.class);
                }
                if (jsonObject.containsKey("close") && jsonObject.get("close") != null) {
                    close = jsonObject.getJSONArray("close").toJavaList(String.class);
                }

                for (MenuModel menuModel : menuModels) {
                    // menu_id is an int while the lists hold strings, so it is turned into a
                    // string before the lookup.
                    if (open.contains("" + menuModel.menu_id)) {
                        menuModel.has = true;
                    } else if (close.contains("" + menuModel.menu_id)) {
                        menuModel.has = false;
                    }
                    if (menuModel.name.contains("@采购商")) {
                        list.add(menuModel);
                    }
                }
                allMenuModels = menuModels;
                Collections.sort(list, new Comparator<MenuModel>() {
                    @Override
                    public int compare(MenuModel menuModel, MenuModel t1) {
                        return sortArray.indexOf(menuModel.name) - sortArray.indexOf(t1.name);
                    }
                });
                mAdapter.setNewData(list);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                DialogWinow.showError(BuyerUserPerSetActivity.this, message);
            }
        });
    }

    /**
     * Collects ids of the listed rows whose switch is on; menus filtered out of the list are not
     * included.
     */
    private ArrayList<Integer> getMenuIds() {
        ArrayList<Integer> list = new ArrayList<>();
        List<MenuModel> models = mAdapter.getData();

        for (MenuModel menuModel : models) {
            if (menuModel.has) {
                list.add(menuModel.menu_id);
            }
        }
        return list;
    }

    /**
     * Sends the ids under the role key; for key 5 and ids [3, 7] the body is {"5":[3,7]}. Only the
     * exact reply text "保存成功" closes the screen with RESULT_OK; any other success message is just
     * shown as a toast.
     */
    private void saveRoleMenu(ArrayList<Integer> list) {
        JSONObject object = new JSONObject();
        object.put("" + key, list);
        List<Object> params = new ArrayList<>();
        params.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "SaveRoleMenu", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String message) {
                showToast(message);
                if (message.equals("保存成功")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                DialogWinow.showError(BuyerUserPerSetActivity.this, message);
            }
        });
    }


    class PermissionAllocationAdapter extends BaseQuickAdapter<MenuModel, PermissionAllocationAdapter.Holder> {

        public PermissionAllocationAdapter(Context context) {
            super(R.layout.item_permission_allocation);
        }

        @Override
        protected void convert(Holder helper, MenuModel item) {
            helper.bindView(item);
        }

        /**
         * The switch listener is attached once per holder and resolves its model from the switch
         * tag at toggle time. That way a recycled row always updates the MenuModel it currently
         * shows.
         */
        public class Holder extends BaseViewHolder {
            public View view;
            public TextView nameText;
            public ImageView iconImg;
            public SlideSwitch swich;

            public Holder(View view) {
                super(view);
                this.view = view;
                nameText = view.findViewById(R.id.name_text);
                iconImg = view.findViewById(R.id.icon_img);
                swich = view.findViewById(R.id.swich);
                swich.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
                    @Override
                    public void open(SlideSwitch slideView) {
                        MenuModel menuModel = (MenuModel) slideView.getTag();
                        if (menuModel != null) {
                            menuModel.has = true;
                        }
                    }

                    @Override
                    public void close(SlideSwitch slideView) {
                        MenuModel menuModel = (MenuModel) slideView.getTag();
                        if (menuModel != null) {
                            menuModel.has = false;
                        }
                    }
                });
            }

            public void bindView(MenuModel model) {
                // Drops the "@采购商-" prefix from the displayed name, leaving a leading space in its
                // place.
                String name = model.name.replace("@采购商-", " ");
                nameText.setText(name);
                // The tag is set before the state because the listener finds its model through the
                // tag.
                swich.setTag(model);
                swich.setState(model.has);
            }
        }
    }

    /**
     * Files one menu id into open when its switch is on, otherwise into close, so each menu lands
     * in exactly one of the two arrays.
     */
    private void addData(MenuModel menuModel, JSONArray open, JSONArray close) {
        if (menuModel.has) {
            open.add(menuModel.menu_id);
        } else {
            close.add(menuModel.menu_id);
        }
    }

    /**
     * Builds {"u_id": ..., "open": [...], "close": [...]} from allMenuModels, so unlisted menus
     * are saved with the has value they were loaded with. It closes on the same exact success text
     * as saveRoleMenu.
     */
    private void saveUserMenu() {
        JSONObject jsonObject = new JSONObject();
        JSONArray open = new JSONArray();
        JSONArray close = new JSONArray();
        for (MenuModel menuModel : allMenuModels) {
            addData(menuModel, open, close);
        }

        jsonObject.put("u_id", getIntent().getStringExtra("u_id"));
        jsonObject.put("open", open);
        jsonObject.put("close", close);

        List<Object> list = new ArrayList<>();
        list.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "SaveUserMenu", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String message) {
                showToast(message);
                if (message.equals("保存成功")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                DialogWinow.showError(BuyerUserPerSetActivity.this, message);
            }
        });
    }

}
