/*
 * Edits one employee record received as the "userModel" intent extra, or creates a new one when
 * that extra is absent, and saves it to the server. initView wires the form and both save buttons,
 * and initData fills the form and keeps userModel.roleArray in step with the role radio group.
 * bindData copies and checks the form before updateUser posts the model as JSON. For an existing
 * user the screen also loads the cost-price visibility flag and offers deletion. Successful saves
 * and deletes finish with RESULT_OK, and changes for the logged-in user (mSp.getUserID()) are also
 * written to the shared BillingDataManager.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.model.UserModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class UserDetialActivity extends MainBaseActivity {
    private EditText nameText;
    private EditText mobileText;
    private RadioGroup rg_role;
    private SlideSwitch switch_enble;
    private SlideSwitch switch_enble_cost_price;
    private EditText edPwd;
    /**
     * The record being edited. initData replaces a null extra with a fresh model, so every later
     * handler can dereference it.
     */
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detial);
        isShowInputBtn = false;
        // initData branches on whether this is null, so it must be read before initView and
        // initData run.
        userModel = (UserModel) getIntent().getSerializableExtra("userModel");
        initView();
        // initData calls check and setText on views that initView looks up, so the order of these
        // two calls matters.
        initData();
    }


    private void initView() {
        nameText = (EditText) findViewById(R.id.tv_user_name);
        mobileText = (EditText) findViewById(R.id.tv_phone);
        rg_role = (RadioGroup) findViewById(R.id.rg_role);
        switch_enble = (SlideSwitch) findViewById(R.id.switch_enble);
        switch_enble_cost_price = (SlideSwitch) findViewById(R.id.switch_enble_cost_price);
        edPwd = findViewById(R.id.ed_pwd);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               updateUser();
            }
        });
        findViewById(R.id.ll_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserDetialActivity.this,PermissionAllocationActivity.class);
                intent.putExtra("u_id",userModel.u_id);
                // The title joins the name, or a fallback label when the name is null, with a role
                // label that depends only on whether roleArray contains "11". For example, name
                // "Li" with roles ["11","20"] gives "Li-" followed by the admin label.
                intent.putExtra("title",(userModel.name==null?"新增":userModel.name)+"-"+(userModel.roleArray==null?"开单员":userModel.roleArray.contains("11")?"管理员":"开单员"));
                startActivityForResult(intent,1000);
            }
        });

        // Toggling writes straight into the model, and bindData later sends that value with the
        // rest of the model.
        switch_enble.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch slideView) {
                userModel.enabled=true;
            }

            @Override
            public void close(SlideSwitch slideView) {
                userModel.enabled=false;
            }
        });

        TextView saveBtn=(TextView)findViewById(R.id.right_title_text_view);
        saveBtn.setText("保存");
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUser();
            }
        });
    }


    private void initData() {
        // New employee: the model starts with role "13", enabled and the normal radio checked, and
        // the account-permission row is hidden.
        if (userModel==null){
            initTitleLayout("新建员工");
            userModel = new UserModel();
            userModel.roleArray=new ArrayList<>();
            userModel.roleArray.add("13");
            userModel.enabled=true;
            rg_role.check(R.id.rb_normal);
            findViewById(R.id.ll_account).setVisibility(View.GONE);
        }else {
            // Existing employee: the enable row is hidden and the password field is left empty
            // with a mask hint. bindData still copies whatever is typed there, including an empty
            // string.
            findViewById(R.id.ll_enable).setVisibility(View.GONE);
            edPwd.setHint("******");
            nameText.setText(userModel.name);
            mobileText.setText(userModel.mobile);
            if (userModel.roleArray!=null&&userModel.roleArray.contains("11")){
                rg_role.check(R.id.rb_admin);
            }else {
                rg_role.check(R.id.rb_normal);
            }

            switch_enble.setState(userModel.enabled);

            initTitleLayout(userModel.name);
            // The cost-price switch is set later, when this request returns.
            getAllowViewCostPrice(userModel.u_id);
            findViewById(R.id.iv_account_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the second listener, the confirm action, deletes the account.
                    DialogWinow.showConfirm(UserDetialActivity.this, "删除后不可恢复，确认删除账号？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeUser();
                        }
                    });
                }
            });
        }



        // This listener is registered after the initial check calls above, so filling the form
        // does not reorder roleArray.
        rg_role.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (userModel.roleArray == null) {
                    userModel.roleArray = new ArrayList<>();
                }
                // The chosen primary role is moved to the front and the other primary code is
                // removed; any other codes keep their order. For example, ["13","20"] becomes
                // ["11","20"] when admin is chosen. List.remove(Object) drops only the first
                // match.
                if (checkedId == R.id.rb_admin) {
                    userModel.roleArray.remove("13");
                    ArrayList<String> cacheRole=new ArrayList<>();
                    cacheRole.add("11");
                    cacheRole.addAll(userModel.roleArray);
                    userModel.roleArray.clear();
                    userModel.roleArray.addAll(cacheRole);
                } else if (checkedId == R.id.rb_normal) {
                    userModel.roleArray.remove("11");
                    ArrayList<String> cacheRole=new ArrayList<>();
                    cacheRole.add("13");
                    cacheRole.addAll(userModel.roleArray);
                    userModel.roleArray.clear();
                    userModel.roleArray.addAll(cacheRole);
                }
            }
        });
    }


    private boolean bindData() {
        userModel.name = nameText.getText().toString();
        userModel.mobile = mobileText.getText().toString();
        // A u_id of "0" is treated as a new user here and in updateUser, and for a new user the
        // login id is the mobile number.
        if (userModel.u_id.equalsIgnoreCase("0")){
            userModel.login_id=mobileText.getText().toString();
        }
        // Checks run in order and stop at the first failure, showing a toast and returning false
        // so that nothing is posted.
        if (StringUtil.isEmpty(userModel.name)) {
            showToast("请输入用户名称");
        } else if (!StringUtil.isMobile(userModel.mobile)) {
            showToast("请输入正确的手机号");
        } else {
            if (userModel.roleArray == null || userModel.roleArray.isEmpty()) {
                userModel.roleArray = new ArrayList<>();
            }
            userModel.roles = "";
            // srcroles holds the list's toString form, e.g. "[11, 20]", while the loop below
            // builds roles as "11,20".
            userModel.srcroles=userModel.roleArray.toString();
            userModel.password= edPwd.getText().toString();
            for (String role : userModel.roleArray) {
                userModel.roles += role + ",";
            }
            // The trailing comma is stripped. An empty roleArray leaves roles as "".
            if (userModel.roles.endsWith(",")) {
                userModel.roles = userModel.roles.substring(0, userModel.roles.length() - 1);
            }
            // Sent as the string "true" or "false".
            userModel.isAllow=(switch_enble_cost_price.getState())+"";

            return true;
        }
        return false;
    }


    private void updateUser() {
        if (bindData()) {
            List<Object> list = new ArrayList<>();
            list.add(userModel.u_id);
            // The server call takes two arguments: the user id, then the whole model serialized as
            // JSON.
            list.add(JSONObject.toJSONString(userModel));
            JustRequestUtil.post(this,"/app/storefront/user/user.aspx","SaveUser", list,new RequestCallBack() {
                @Override
                public void onSuccess(Object data, String msg) {
                    if (userModel.u_id.equals("0")) {
                        showToast("新建成功");
                    } else {
                        showToast("修改成功");
                    }
                    // When the user edited their own account, the shared flag is updated so
                    // billing screens use the new setting.
                    if (userModel.u_id.equalsIgnoreCase(mSp.getUserID())){
                        BillingDataManager.getInstance().showCostPrice=switch_enble_cost_price.getState();
                    }
                    // UserListActivity checks RESULT_OK before reloading.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogWinow.showError(UserDetialActivity.this,msg);
                }
            });
        }
    }

    private void removeUser() {
        List<Object> list = new ArrayList<>();
        list.add(userModel.u_id);
        // Only the user id is sent. A success closes the screen with RESULT_OK so the list
        // reloads.
        JustRequestUtil.post(this,"/app/storefront/user/user.aspx#isAllowReturnValue=true","RemoveScUser", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                showToast("删除成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(UserDetialActivity.this,msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void getAllowViewCostPrice(String id) {
        List<Object> list = new ArrayList<>();
        list.add(id);
        JustRequestUtil.post(this,"/app/scm/SC/StoreSc.aspx","GetAllowViewCostPrice", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                // A null response counts as allowed. Any other value is cast to String, and only a
                // case-insensitive "true" enables the switch.
                if (data!=null) {
                    if (((String)data).equalsIgnoreCase("true")){
                        switch_enble_cost_price.setState(true,false);
                    }else {
                        switch_enble_cost_price.setState(false,false);
                    }
                }else {
                    switch_enble_cost_price.setState(true,false);
                }
                if (id.equalsIgnoreCase(mSp.getUserID())){
                    BillingDataManager.getInstance().showCostPrice=switch_enble_cost_price.getState();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(UserDetialActivity.this,msg);
                // On failure, an error is shown and the switch falls back to allowed, the same as
                // a null response.
                switch_enble_cost_price.setState(true,false);
            }
        });
    }

    /**
     * Sends a single argument: a JSON string carrying the id and the isAllow flag.
     */
    private void setAllowViewCostPrice(String id,boolean isAllow) {
        List<Object> list = new ArrayList<>();
        JSONObject object=new JSONObject();
        object.put("id",id);
        object.put("isAllow",isAllow);
        list.add(object.toJSONString());
        JustRequestUtil.post(this,"/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true","SetAllowViewCostPrice", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                showToast("设置成功");
                if (id.equalsIgnoreCase(mSp.getUserID())){
                    BillingDataManager.getInstance().showCostPrice=switch_enble_cost_price.getState();
                    // When the current billing order type is PURCHASE_IN_ORDER, clearSearchData is
                    // also set.
                    if (BillingDataManager.getInstance().orderTypeEnum==OrderTypeEnum.PURCHASE_IN_ORDER){
                        BillingDataManager.getInstance().clearSearchData=true;
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogWinow.showError(UserDetialActivity.this,msg);
                // The switch is flipped back, on the assumption that it was toggled before this
                // call was made.
                switch_enble_cost_price.setState(!switch_enble_cost_price.getState(),false);
            }
        });
    }

}
