/*
 * Gates a caller's action behind a price-change password that is fetched from the server and typed
 * in by the user, and keeps the result in a shared singleton. checkPwd branches on checkPwdEnum.
 * On first use loadPriceRule fetches the rule, and a password dialog is shown only when the rule
 * has a non-empty password and enabled is true. Otherwise the state becomes hasChecked and the
 * listener runs at once. A correct entry also sets hasChecked, so later checkPwd calls skip both
 * request and dialog until clear resets the state.
 */
package com.tortarel.JustErp.app.stallssync.huotong;

import android.view.ViewGroup;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PricePwdCheckHelper {

    private static PricePwdCheckHelper pricePwdCheckHelper;
    private CheckPwdEnum checkPwdEnum = CheckPwdEnum.noCheckedPwd;//0:未检查密码 1：需要检查密码 2：已完成密码检查
    /**
     * Holds the password from the last LoadPriceRule reply. It is compared with the typed text by
     * exact, case-sensitive equality.
     */
    private String password;

    public static PricePwdCheckHelper getInstance() {
        if (pricePwdCheckHelper == null) {
            pricePwdCheckHelper = new PricePwdCheckHelper();
        }
        return pricePwdCheckHelper;
    }

    /**
     * Resets the check but keeps the instance; destory instead drops the instance, and the next
     * one also starts in noCheckedPwd.
     */
    public void clear() {
        checkPwdEnum = CheckPwdEnum.noCheckedPwd;
        password = "";
    }

    public void destory() {
        pricePwdCheckHelper = null;
    }

    private PricePwdCheckHelper() {

    }

    public interface OnCheckPwdSuccessListener {
        void onCheckPwdSuccess();
    }

    public void checkPwd(final BaseActivity context, ViewGroup dimView, final OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        switch (checkPwdEnum) {
            case needCheckPwd:
                check(context, dimView, onCheckPwdSuccessListener);
                break;
            case noCheckedPwd:
                loadPriceRule(context, dimView, onCheckPwdSuccessListener);
                break;
            case hasChecked:
                // Once checked, the listener runs synchronously with no request and no dialog.
                onCheckPwdSuccessListener.onCheckPwdSuccess();
                break;
        }
    }

    /**
     * 获取验证个修改重置密码
     *
     * @param context
     * @param dimView
     * @param onCheckPwdSuccessListener
     */
    private void loadPriceRule(final BaseActivity context, final ViewGroup dimView, final OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        List<Object> parameters = new ArrayList<Object>();
        JustRequestUtil.post(context, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "LoadPriceRule", parameters, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s, String encrypt) {
                if (!StringUtil.isEmpty(s)) {
                    // The reply is parsed, turned back into text and parsed again as an object. A
                    // missing password reads as "" and a missing enabled flag reads as false.
                    com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.parse(s).toString());
                    password = StringUtil.getString(result, "password", "");
                    boolean enabled = StringUtil.getBooleanValue(result, "enabled", false);
                    // For example, {"password":"123","enabled":false} or an empty reply skips the
                    // prompt: the state becomes hasChecked and the listener runs.
                    if (!StringUtil.isEmpty(password) && enabled) {
                        check(context, dimView, onCheckPwdSuccessListener);
                        return;
                    }
                }
                checkPwdEnum = CheckPwdEnum.hasChecked;
                onCheckPwdSuccessListener.onCheckPwdSuccess();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure only the error is shown. The state stays noCheckedPwd and the
                // listener is not called, so the next checkPwd fetches the rule again.
                DialogJst.showError(context, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });

    }

    /**
     * 验证改价密码
     *
     * @param context
     * @param dimView
     * @param onCheckPwdSuccessListener
     */
    private void check(final BaseActivity context, ViewGroup dimView, final OnCheckPwdSuccessListener onCheckPwdSuccessListener) {
        DialogWinow.showInput(context, dimView, DialogWinow.INPUT_TYPE.TEXT, "验证改价密码", "请输入改价密码", new DialogWinow.OnInputCommitListener() {
            @Override
            public void onInputCommit(String s) {
                // Empty input is ignored: the state does not change, no toast is shown and the
                // listener is not called.
                if (!StringUtil.isEmpty(s)) {
                    if (password.equals(s)) {
                        checkPwdEnum = CheckPwdEnum.hasChecked;
                        onCheckPwdSuccessListener.onCheckPwdSuccess();
                    } else {
                        // After a wrong entry the state is needCheckPwd, so the next checkPwd
                        // reopens the dialog without fetching the rule again.
                        checkPwdEnum = CheckPwdEnum.needCheckPwd;
                        context.showToast("密码错误");
                    }
                }
            }
        });
    }


    enum CheckPwdEnum {
        noCheckedPwd, needCheckPwd, hasChecked
    }

}
