/*
 * Lets the user switch menu permissions on or off, either for a role (the "key" extra) or for one
 * user (a "u_id" extra other than "0"). init reads the extras and asks the server for the role's
 * menus. In user mode the user's open/close overrides are then fetched and written into those same
 * MenuModel objects before display. getData links the flat list into a three-level tree by the "-"
 * parts of each name, and UserPerSetAdapter shows it. Saving reads the "has" flags back: role mode
 * sends the checked ids from mAdapter's flat list, and user mode walks the tree and sends open and
 * close id lists.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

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
import com.tortarel.JustErp.app.stallssync.adpter.UserPerSetAdapter;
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

/**
 * 功用 : 权限分配
 */
public class PermissionAllocationActivity extends BaseActivity {

    private RecyclerView mRecycleView;
    /**
     * Role id from the "key" extra, 0 if absent; it is the only argument to LoadScRoleMenu and
     * becomes the object key in the SaveRoleMenu payload.
     */
    private int key = 0;
    /**
     * Replaced only when a "roles" extra is present; otherwise it stays an empty list.
     */
    private List<String> roles = new ArrayList<>();

    /**
     * Menu ids as strings from LoadUserMenu; if the reply lacks "open" or "close", the earlier
     * (initially empty) list is kept.
     */
    private List<String> open = new ArrayList<>();
    private List<String> close = new ArrayList<>();
    /**
     * Display order of top-level menus, used by the comparator in getData; filled at the end of
     * init.
     */
    private ArrayList<String> sortArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_allocation);
        init();
    }

    private void init() {
        initTitleLayout(getIntent().getStringExtra("title"));
        key = getIntent().getIntExtra("key", 0);
        if (getIntent().hasExtra("roles")) {
            roles = JSONArray.parseArray(getIntent().getStringExtra("roles"), String.class);
        }
        getRoleMenu();

        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PermissionAllocationAdapter(this);
        // Starts with no data and is the only adapter bound to the RecyclerView; it shows the tree
        // that getData builds.
        setAdapter = new UserPerSetAdapter(null);
        setAdapter.bindToRecyclerView(mRecycleView);

        TextView rightText = findViewById(R.id.right_title_text_view);
        rightText.setText("保存");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same test as in getRoleMenu's callback, so the save path always matches how the
                // data was loaded: user mode needs a "u_id" that is present and not "0".
                if (getIntent().hasExtra("u_id") && !getIntent().getStringExtra("u_id").equals("0")) {
                    saveUserMenu();
                } else {
                    saveRoleMenu(getMenuIds());
                }
            }
        });

        // A name missing from this list has index -1 and so sorts before every listed name.
        sortArray.add("@选款");
        sortArray.add("@开单");
        sortArray.add("@配单");
        sortArray.add("@业务单据");
        sortArray.add("@更多");
    }

    PermissionAllocationAdapter mAdapter;

    /**
     * Shows one MenuModel per row with a switch; the switch writes its state straight into the
     * model's has flag, so nothing is copied back on save.
     */
    class PermissionAllocationAdapter extends BaseQuickAdapter<MenuModel, PermissionAllocationAdapter.Holder> {


        public PermissionAllocationAdapter(Context context) {
            super(R.layout.item_permission_allocation);
        }

        @Override
        protected void convert(final Holder helper, MenuModel item) {
            helper.bindView(item);
        }

        public class Holder extends BaseViewHolder {
            public View view;
            public TextView nameText;
            public ImageView iconImg;
            public SlideSwitch swich;

            public Holder(View view) {
                super(view);
                this.view = view;
                nameText = (TextView) view.findViewById(R.id.name_text);
                iconImg = (ImageView) view.findViewById(R.id.icon_img);
                swich = (SlideSwitch) view.findViewById(R.id.swich);
                // Registered once per holder; the listener finds its model through the switch tag,
                // which bindView resets whenever a recycled holder is bound to another row.
                swich.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
                    @Override
                    public void open(SlideSwitch slideView) {
                        MenuModel data = (MenuModel) slideView.getTag();
                        if (data != null) {
                            data.has = true;
                        }
                    }

                    @Override
                    public void close(SlideSwitch slideView) {
                        MenuModel data = (MenuModel) slideView.getTag();
                        if (data != null) {
                            data.has = false;
                        }
                    }
                });
            }

            public void bindView(MenuModel data) {
                // Every "@" becomes a space for display, e.g. "@开单" shows as " 开单".
                String str = data.name.replace("@", " ");
                nameText.setText(str);
                // The tag is set before the state so that a listener call during setState reaches
                // this row's model rather than the holder's previous one.
                swich.setTag(data);
                swich.setState(data.has);
            }
        }
    }

    /*
    * 加载角色权限数据
    * */
    private void getRoleMenu() {
        List<Object> argues = new ArrayList<>();
        argues.add(key);
        // Fetches the role's full menu list; each MenuModel carries menu_id, name and the role's
        // has flag.
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadScRoleMenu", argues, new RequestCallBack<ArrayList<MenuModel>>() {
            @Override
            public void onSuccess(final ArrayList<MenuModel> menus, String message) {
                // User mode hands the same list to getUserMenu, which overrides has per user
                // before the tree is built.
                if (getIntent().hasExtra("u_id") && !getIntent().getStringExtra("u_id").equals("0")) {
                    PermissionAllocationActivity.this.getUserMenu(menus, getIntent().getStringExtra("u_id"));
                } else {
                    // Role mode: the tree shows the role's menus, and mAdapter keeps them for getMenuIds.
                    mAdapter.setNewData(menus);
                    setAdapter.setNewData(getData(menus));
                    setAdapter.expandAll();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogWinow.showError(PermissionAllocationActivity.this, message);
            }
        });
    }

    /*
    * 将数据展为相应的显示内容
    * */
    private List<MultiItemEntity> getData(ArrayList<MenuModel> models) {
        // Sorts menus into levels by the number of "-" parts: "A" is level 1, "A-B" level 2,
        // "A-B-C" level 3; names with more parts are left out of the tree.
        ArrayList<MenuModel> models1 = new ArrayList<>();
        ArrayList<MenuModel> models2 = new ArrayList<>();
        ArrayList<MenuModel> models3 = new ArrayList<>();

        for (int i = 0; i < models.size(); i++) {
            MenuModel menu1 = models.get(i);
            String str = models.get(i).name;
            String[] array = str.split("-");
            if (array != null) {
                if (array.length == 1) {
                    models1.add(menu1);
                } else if (array.length == 2) {
                    models2.add(menu1);
                } else if (array.length == 3) {
                    models3.add(menu1);
                }
            }
        }

        Collections.sort(models1, new Comparator<MenuModel>() {
            @Override
            public int compare(MenuModel menuModel, MenuModel t1) {
                // Ranks by position in sortArray, e.g. "@开单" (1) against "@选款" (0) gives 1 - 0 =
                // 1, so 选款 comes first.
                return sortArray.indexOf(menuModel.name) - sortArray.indexOf(t1.name);
            }
        });

        for (int i = 0; i < models1.size(); i++) {
            MenuModel model1 = models1.get(i);

            for (int j = 0; j < models2.size(); j++) {
                MenuModel model2 = models2.get(j);
                // A level-2 item joins every longer level-1 name it contains, not only a prefix;
                // the contains check keeps a child from being linked twice when models already
                // carry subMenus.
                if (model2.name.contains(model1.name) && model2.name.length() > model1.name.length() && !model1.subMenus.contains(model2)) {
                    model1.subMenus.add(model2);
                }

                // This loop runs again for every level-1 item, so level-3 items would be re-added
                // to each level-2 parent without the contains check.
                for (int k = 0; k < models3.size(); k++) {
                    MenuModel model3 = models3.get(k);
                    if (model3.name.contains(model2.name) && model3.name.length() > model2.name.length() && !model2.subMenus.contains(model3)) {
                        model2.subMenus.add(model3);
                    }
                }
            }
        }

        // Flattens the tree into rows: type 0 for groups, and types 1 and 2 for levels 2 and 3,
        // with each level-3 row placed right after its level-2 parent.
        List<MultiItemEntity> list = new ArrayList<>();

        for (MenuModel model : models1) {
            GroupItem groupItem = new GroupItem();
            groupItem.setType(0);
            groupItem.setData(model);

            // Children get rows only when the group itself is switched on; subMenus are linked
            // either way.
            if (model.has) {
                for (MenuModel model2 : model.subMenus) {
                    ChildItem childItem2 = new ChildItem();
                    childItem2.setData(model2);
                    childItem2.setType(1);
                    groupItem.addSubItem(childItem2);

                    for (MenuModel model3 : model2.subMenus) {
                        ChildItem childItem3 = new ChildItem();
                        childItem3.setData(model3);
                        childItem3.setType(2);
                        groupItem.addSubItem(childItem3);
                    }
                }
            }

            list.add(groupItem);
        }

        return list;
    }

    /*
    * 加载人员权限数据
    * */
    UserPerSetAdapter setAdapter;

    /**
     * Loads the user's overrides, applies them to the role's menus and shows the result.
     */
    private void getUserMenu(final ArrayList<MenuModel> models, final String u_id) {
        List<Object> argues = new ArrayList<>();
        argues.add(u_id);
        JustRequestUtil.post(this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadUserMenu", argues, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject record, String message) {
                if (record.containsKey("open") && record.get("open") != null) {
                    open = record.getJSONArray("open").toJavaList(String.class);
                }
                if (record.containsKey("close") && record.get("close") != null) {
                    close = record.getJSONArray("close").toJavaList(String.class);
                }

                for (MenuModel model : models) {
                    // Ids are compared as strings. If an id is in both lists, open wins. An id in
                    // neither keeps the role's value.
                    if (open.contains("" + model.menu_id)) {
                        model.has = true;
                    } else if (close.contains("" + model.menu_id)) {
                        model.has = false;
                    }
                }

                List<MultiItemEntity> list = getData(models);
                setAdapter.setNewData(list);
                setAdapter.expandAll();
            }

            @Override
            public void onFailure(int code, String message) {
                DialogWinow.showError(PermissionAllocationActivity.this, message);
            }
        });
    }

    /*
    * 获取勾选上的MenuId
    * */
    private ArrayList<Integer> getMenuIds() {
        // Takes ids of every level whose has is true, in server order, from mAdapter's flat list;
        // mAdapter only holds data in role mode, where this is called.
        ArrayList<Integer> menuIds = new ArrayList<>();
        List<MenuModel> models = mAdapter.getData();
        for (MenuModel model : models) {
            if (model.has) {
                menuIds.add(model.menu_id);
            }
        }
        return menuIds;
    }

    /*
    * 保存角色权限
    * */
    private void saveRoleMenu(ArrayList<Integer> menuIds) {
        JSONObject jsonObject = new JSONObject();
        // Payload maps the role key to its ids, e.g. key 5 with ids 3 and 7 gives {"5":[3,7]},
        // sent as one JSON string argument.
        jsonObject.put("" + key, menuIds);
        List<Object> argues = new ArrayList<Object>();
        argues.add(jsonObject.toJSONString());
        JustRequestUtil.post(PermissionAllocationActivity.this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "SaveRoleMenu", argues, new RequestCallBack() {
            @Override
            public void onSuccess(Object record, String message) {
                showToast(message);
                // The screen closes with RESULT_OK only on this exact message; any other reply is
                // toasted and the screen stays open.
                if (message.equals("保存成功")) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogWinow.showError(PermissionAllocationActivity.this, message);
            }
        });
    }

    /**
     * Each model goes into exactly one of the two lists, depending on has.
     */
    private void addData(MenuModel menuModel, JSONArray openList, JSONArray closeList) {
        if (menuModel.has) {
            openList.add(menuModel.menu_id);
        } else {
            closeList.add(menuModel.menu_id);
        }
    }

    private void saveUserMenu() {
        JSONObject jsonObject = new JSONObject();
        JSONArray openList = new JSONArray();
        JSONArray closeList = new JSONArray();

        // Children are reached through subMenus, not the adapter's child rows, so children of a
        // switched-off group are sent as well even though they were not shown.
        List<MultiItemEntity> multiItemEntities = setAdapter.getData();
        if (multiItemEntities == null)
            return;
        for (MultiItemEntity multiItemEntity : multiItemEntities) {
            if (multiItemEntity instanceof GroupItem) {
                GroupItem groupItem = (GroupItem) multiItemEntity;
                MenuModel model = (MenuModel) groupItem.getData();
                addData(model, openList, closeList);

                ArrayList<MenuModel> models2 = model.subMenus;

                for (MenuModel model2 : models2) {
                    addData(model2, openList, closeList);

                    ArrayList<MenuModel> models3 = model2.subMenus;
                    for (MenuModel model3 : models3) {
                        addData(model3, openList, closeList);
                    }
                }
            }
        }

        // Payload looks like {"u_id":"12","open":[3],"close":[7]}, sent as one JSON string
        // argument.
        jsonObject.put("u_id", getIntent().getStringExtra("u_id"));
        jsonObject.put("open", openList);
        jsonObject.put("close", closeList);

        List<Object> argues = new ArrayList<Object>();
        argues.add(jsonObject.toJSONString());

        JustRequestUtil.post(PermissionAllocationActivity.this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "SaveUserMenu", argues, new RequestCallBack() {
            @Override
            public void onSuccess(Object record, String message) {
                showToast(message);
                if (message.equals("保存成功")) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogWinow.showError(PermissionAllocationActivity.this, message);
            }
        });

    }
}
