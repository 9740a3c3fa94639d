/*
 * Builds the "我的" tab: it wires each row of the fragment_mine layout to an activity, a plugin URI
 * or a dialog, and it lets the user switch between the buyer and supplier role. A role change
 * saves "billType" through JustSP and reports the new Type to the registered OnRoleChangeListener,
 * and then switchLayout re-applies row visibility from the static MainActivity.type. At the end of
 * initView, the saved "ReturnValue" setting is read to decide whether the user has a manager role.
 * That flag controls the user-manager row and, together with the supplier role, the drp-manager
 * row.
 */
package com.tortarel.JustErp.app.stallssync.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.MoneyPopu;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.DrpListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.PrintTemplateListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.SelfMsgActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.UserListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.DefaultSpecSetActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.ErpProductListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn.GoodsInActivity;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import net.wequick.small.Small;

public class MeFragment extends CommonFragment {
    /**
     * Settings store, created at the start of initView; every listener below reads or writes
     * settings through it.
     */
    JustSP mSp;
    /**
     * Set through setOnRoleChangeListener. While it is null, toggling the role still shows the
     * toast and relayouts, but "billType" is not saved and no one is told of the change.
     */
    OnRoleChangeListener onRoleChangeListener;
    /**
     * Stays false until initView finds role code "11" or "12" in the saved settings; switchLayout
     * reads it to decide whether the drp-manager row is shown.
     */
    private boolean isManagerRole;

    /**
     * Receives Type.BUYER when the purchase button is checked and Type.SUPPLIER for any other
     * checked id.
     */
    public interface OnRoleChangeListener {
        void onRoleChange(Type type);
    }

    @Override
    public int getlayout() {
        return R.layout.fragment_mine;
    }

    @Override
    public String getTitle() {
        return "我的";
    }

    @Override
    public void initView() {
        mSp = new JustSP(getContext());

        final RadioButton purBtn = ((RadioButton) rootView.findViewById(R.id.btn_purchase));
        final RadioButton supplierBtn = ((RadioButton) rootView.findViewById(R.id.btn_supplier));
        // Both role buttons get the same left-side image treatment with the value 18.
        ViewUtil.setLeftBtnImg(purBtn, 18);
        ViewUtil.setLeftBtnImg(supplierBtn, 18);
        // Runs before the manager role is parsed at the end of initView, so isManagerRole is still
        // false here; the role check there repeats the drp-manager visibility rule once the flag
        // is set.
        switchLayout();
        RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.group_role);
        // Checking the initial button before the listener is attached keeps this setup from saving
        // "billType", notifying the listener or showing the toast.
        rg.check(MainActivity.type == Type.BUYER ? R.id.btn_purchase : R.id.btn_supplier);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (onRoleChangeListener != null) {
                    // The saved value is the string "buyer" or "supplier", not the enum, and it is
                    // written before the listener runs.
                    mSp.addJustSetting("billType", checkedId == R.id.btn_purchase ? "buyer" : "supplier");
                    onRoleChangeListener.onRoleChange(checkedId == R.id.btn_purchase ? Type.BUYER : Type.SUPPLIER);
                }
                DialogJst.showToast(getActivity(), "角色切换成功", -2);
                // switchLayout reads MainActivity.type, not checkedId, so the rows only change if
                // that field already holds the new role when this line runs.
                switchLayout();
            }
        });

        rootView.findViewById(R.id.layout_self).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelfMsgActivity.class);
                // The result comes back to this fragment under request code 100.
                startActivityForResult(intent, 100);
            }
        });

        rootView.findViewById(R.id.layout_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "about/update?";
                // Opened as a Small plugin URI instead of an Intent, so the target screen is found
                // by URI.
                Small.openUri(uri, getActivity());
            }
        });

        rootView.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        SlideSwitch slideSwitch = (SlideSwitch) rootView.findViewById(R.id.switch_huotong);
        // The initial position comes from the saved huotong mode. Sliding the switch saves the
        // strings "true" or "false" under "isHuotong".
        slideSwitch.setState(mSp.isHuotongMode(), true);
        slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                mSp.addJustSetting("isHuotong", "true");
            }

            @Override
            public void close() {
                mSp.addJustSetting("isHuotong", "false");
            }
        });

        rootView.findViewById(R.id.layout_user_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserListActivity.class);
                startActivity(intent);
                // Each navigation row plays the same slide-in-from-right transition after starting
                // its activity.
                getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        rootView.findViewById(R.id.layout_drp_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DrpListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        rootView.findViewById(R.id.layout_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MoneyPopu editGoodsPopu = new MoneyPopu((BaseActivity) getActivity());
                editGoodsPopu.show(1234.54, new MoneyPopu.OnMoneyEditCommitListener() {
                    @Override
                    public void onCommit(double value) {

                    }
                });
            }
        });

        rootView.findViewById(R.id.layout_goods_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodsInActivity.class);
                // The goods-in and goods-out rows open the same GoodsInActivity. Only this
                // "inOutType" extra (IN here, OUT below) tells the two modes apart.
                intent.putExtra("inOutType", InOutEnum.IN);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        rootView.findViewById(R.id.layout_goods_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodsInActivity.class);
                intent.putExtra("inOutType", InOutEnum.OUT);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        rootView.findViewById(R.id.layout_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ErpProductListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        rootView.findViewById(R.id.layout_spec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DefaultSpecSetActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        rootView.findViewById(R.id.layout_printtemplate_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrintTemplateListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        //加载配置
        String justSetting = mSp.getJustSetting("ReturnValue");
        // The saved "ReturnValue" setting is parsed as a JSON object; its "u_r" field holds the
        // user's role codes separated by commas.
        JSONObject reO = JSONObject.parseObject(justSetting);
        if (reO.containsKey("u_r")) {
            String urole = reO.getString("u_r");
            if (!StringUtil.isEmpty(urole)) {
                // For example, "3,12" splits into ["3","12"], and the second entry matches, which
                // marks the user as a manager.
                String[] split = urole.split(",");
                for (String str : split) {
                    if (str.equals("11") || str.equals("12")) {
                        isManagerRole = true;
                        rootView.findViewById(R.id.layout_user_manager).setVisibility(View.VISIBLE);
                        // Repeats switchLayout's drp-manager rule, because switchLayout ran before
                        // isManagerRole became true.
                        rootView.findViewById(R.id.layout_drp_manager).setVisibility(MainActivity.type == Type.SUPPLIER && isManagerRole ? View.VISIBLE : View.GONE);
                        // Stops at the first matching code. This block is the last step of
                        // initView, so returning ends setup with nothing skipped.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Called at setup and after every role toggle. Buyers never see the goods in/out rows, and the
     * drp-manager row needs both the supplier role and isManagerRole.
     */
    private void switchLayout() {
        rootView.findViewById(R.id.layout_goods_in).setVisibility(MainActivity.type == Type.BUYER ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.layout_goods_out).setVisibility(MainActivity.type == Type.BUYER ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.layout_drp_manager).setVisibility(MainActivity.type == Type.SUPPLIER && isManagerRole ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示退出对话框
     */
    public void showExitDialog() {
        // All the steps below run only when the user confirms the dialog.
        DialogWinow.showConfirm(getActivity(), "是否退出当前账号？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).logout();
                // Calling finish() only marks the activity to close, so getActivity() still
                // returns it for the login URI and the transition that follow.
                getActivity().finish();
                // The login screen is opened through a Small URI with a bottom-to-top transition.
                Small.openUri("main/login", getActivity());
                getActivity().overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
                // Finishes the activities tracked by ActivityManagerTool after the login screen
                // has been requested.
                ActivityManagerTool.getActivityManager().finishAllActivity();
            }
        });
    }


    /**
     * 设置角色切换回调
     *
     * @param onRoleChangeListener 角色切换回调
     */
    public void setOnRoleChangeListener(OnRoleChangeListener onRoleChangeListener) {
        // Only one listener is held; a second call replaces the first.
        this.onRoleChangeListener = onRoleChangeListener;
    }


}
