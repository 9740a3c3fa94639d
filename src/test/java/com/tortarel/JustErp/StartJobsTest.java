/*
 * Drives the app's start, login, registration, password reset, outside-link and advert flows under
 * Robolectric against the in-process ERP server that AppHost holds. Each test checks what shows on
 * the screens, toasts and dialogs, what lands in the app's saved settings, and the calls and table
 * rows on the server. Every test creates its own AppHost in the host field before anything else,
 * and the @After method stops it. The helpers cover shared steps: loginScreen skips the guide so a
 * launch lands on login, smsCode and dialogText wait for values that appear only after a reply,
 * and type fills a form field. Most steps wait with AppHost.waitFor because the app's requests
 * answer asynchronously.
 */
package com.tortarel.JustErp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.Jht.R;
import com.tortarel.JustErp.advert.AdvConfigModel;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.SelfMsgActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn.GoodsInActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ClientJobsTest;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.SupplierListActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.SupplierSaveActivity;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.webinfo.WebJobsTest;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;

import net.wequick.small.Small;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;

import erpserver.ErpServer;

import static com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ClientJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start and account jobs, from the launcher against the stand-in ERP server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Set at the start of each test and stopped after it; the helpers read its server, settings
     * and app.
     */
    private AppHost host;

    /**
     * Runs after every test, whether it passes or fails, so each test's server is shut down.
     */
    @After
    public void stop() {
        host.stop();
    }

    /**
     * Reports whether any received call has this method name, false when nothing was received. It
     * loops over a copy of the list so that calls added while it runs do not disturb the
     * iteration.
     */
    private boolean sent(String method) {
        for (ErpServer.Call c : new ArrayList<>(host.server.received)) {
            if (method.equals(c.method)) return true;
        }
        return false;
    }

    // A first run shows the three-page guide, whose start button goes on to login; a logged-in start loads the
    // role and user menus and opens the main screen.
    @Test
    public void firstRunGuideThenLoginAndLaterRunsGoToMain() throws Exception {
        // Nothing marks the start animation as shown, so this launch is a first run and shows the
        // guide.
        host = new AppHost();
        LaunchActivity launch = host.launch();
        Gallery gallery = (Gallery) launch.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals(View.VISIBLE, launch.findViewById(R.id.layout_points).getVisibility());
        View start = launch.findViewById(R.id.start_to_home);
        // Selecting the last page, index 2 of the 3, is what brings up the start button. The wait
        // covers the visibility change landing after setSelection returns.
        gallery.setSelection(2);
        AppHost.waitFor(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        assertTrue(host.next() instanceof AppLoginActivity);

        host.login("13800000001", "123456");
        AppHost.waitForReplies(); // the main screen's own calls: the next start's same ones would be dropped
        // Clearing the log once the replies have settled means the sent checks below see only the
        // second launch's calls.
        host.server.received.clear();
        // The session saved by the login above makes this launch skip both the guide and the login
        // screen.
        host.launch();
        assertTrue(host.next() instanceof MainActivity);
        assertTrue(sent("LoadScRoleMenu") && sent("LoadUserMenu"));
        // The menus are saved as JSON text, so finding "menu_id" only proves that they were
        // stored, not what they hold.
        assertTrue(host.sp.getJustSetting(JustSP.MENUMODELS).contains("menu_id"));
    }

    /**
     * Replaces a form field's text by view id; the cast fails if the id names a view that is not
     * an EditText.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of the app's message dialog (DialogJst.showError) once it shows. */
    private static String dialogText() {
        // The message dialog appears only after the server replies, so this waits until a dialog
        // exists and already contains its message view.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mesage_txt) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mesage_txt)).getText().toString();
    }

    /**
     * The server keeps each code it sends under the mobile number in its sms_codes object. Waiting
     * for that key, then reading it, lets the test type the very code the app asked for.
     */
    private String smsCode(String mobile) {
        AppHost.waitFor(() -> host.server.data.getJSONObject("sms_codes").containsKey(mobile));
        return host.server.data.getJSONObject("sms_codes").getString(mobile);
    }

    private AppLoginActivity loginScreen() {
        // Marking the start animation as shown sends the launch straight to login. The result of
        // host.next is used as AppLoginActivity without a cast.
        host.sp.addJustSetting("isLoadedStartAnimation", "true");
        host.launch();
        return host.next();
    }

    // Account login keeps the user, company, cookies and menu rights; a wrong password shows the server's
    // message and stays; an empty account is refused before any call.
    @Test
    public void accountLoginKeepsSessionWrongPasswordStays() throws Exception {
        host = new AppHost();
        AppLoginActivity login = loginScreen();
        // An empty account is refused on the form with a toast, and the server's log stays empty.
        type(login, R.id.login_activity_edit_username, "");
        AppHost.click(login, R.id.login_btn);
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.received.isEmpty());

        // With a wrong password the server's error shows in the dialog, no activity starts and the
        // session stays logged out.
        type(login, R.id.login_activity_edit_username, "13800000002");
        type(login, R.id.login_activity_edit_password, "000000");
        AppHost.click(login, R.id.login_btn);
        assertEquals("账号或密码错误", dialogText());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertFalse(host.sp.isLogin());

        host.server.find("users", "u_id", "2").put("pwd_valid", 0); // 小李's password has expired
        // The correct password still logs in while pwd_valid is 0 on the server; the expiry prompt
        // comes after the main screen opens.
        type(login, R.id.login_activity_edit_password, "654321");
        AppHost.click(login, R.id.login_btn);
        assertTrue(host.next() instanceof MainActivity);
        // The session keeps the user id, company id, company name and user name from the login
        // reply.
        assertEquals("2", host.sp.getUserID());
        assertEquals("10001", host.sp.getUserCoID());
        assertEquals("样板档口", host.sp.getUserCoName());
        assertEquals("小李", host.sp.getUserName());
        // The login reply's cookies are saved as CookieDomain rows in the local database; this
        // account yields 7.
        assertEquals(7, DbHelper.getDb().findAll(CookieDomain.class).size());
        // Menu rights come from the login: this user lacks the staff page but has the goods page.
        assertFalse(new JustSP(host.app).isShow("@更多-员工管理"));
        assertTrue(new JustSP(host.app).isShow("@更多-商品管理"));
        // The expiry alert shows only after ReturnValue holds user 2's record, so the wait needs
        // both before the alert's message is read.
        AppHost.waitFor(() -> host.sp.getJustSetting("ReturnValue").contains("\"u_id\":2") && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("您的密码已经过期，需要重新设置新密码来保证您的账号安全！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 去修改
        // The alert's negative button opens the screen with the user's own details.
        SelfMsgActivity self = host.next();
        AppHost.click(self, R.id.iv_update_pwd);
        // The change-password dialog is the latest dialog shown after the tap on the update icon.
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.ed_old)).setText("654321");
        ((EditText) pwd.findViewById(R.id.ed_new)).setText("777777");
        ((EditText) pwd.findViewById(R.id.ed_new_again)).setText("777777");
        pwd.findViewById(R.id.btn_sure).performClick();
        // The change is done once the server's user row holds the new password.
        AppHost.waitFor(() -> "777777".equals(host.server.find("users", "u_id", "2").getString("password")));
        // Saving a new password sets pwd_valid back to 1.
        assertEquals(1, host.server.find("users", "u_id", "2").getIntValue("pwd_valid"));
    }

    // Log in with an SMS code sent to the mobile, then by fingerprint with the saved account.
    @Test
    public void smsCodeLoginAndFingerprintLogin() throws Exception {
        host = new AppHost();
        AppLoginActivity login = loginScreen();
        // Code mode makes the password field take the SMS code instead of a password.
        login.findViewById(R.id.rbtn_code).performClick();
        type(login, R.id.login_activity_edit_username, "13800000001");
        AppHost.click(login, R.id.btn_code);
        String code = smsCode("13800000001");
        AppHost.waitFor(() -> ShadowToast.showedToast("验证码已发送"));
        // After a send, the code button counts down, and its text starts with 剩余.
        assertTrue(((TextView) login.findViewById(R.id.btn_code)).getText().toString().startsWith("剩余"));
        type(login, R.id.login_activity_edit_password, code);
        AppHost.click(login, R.id.login_btn);
        assertTrue(host.next() instanceof MainActivity);
        // Code login saves the mode as "false", keeps the mobile and stores user 1's record in
        // ReturnValue.
        assertEquals("false", host.sp.getJustSetting("isAccountLoginMode"));
        assertEquals("13800000001", host.sp.getJustSetting("login_mobile"));
        assertTrue(host.sp.getJustSetting("ReturnValue").contains("\"u_id\":1"));
        AppHost.waitForReplies();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // 王老板's password is valid: no prompt

        // Saves an account and password with account mode on, then logs out. That is the state
        // fingerprint login reads when the login screen opens.
        host.sp.addJustSetting("login_name_text", "13800000001");
        host.sp.addJustSetting("login_pwd_text", "123456");
        host.sp.addJustSetting("isAccountLoginMode", "true");
        host.sp.loginOut();
        // Robolectric's fingerprint shadow reports hardware with one enrolled print, so the login
        // screen can offer fingerprint login.
        ShadowFingerprintManager fm = Shadow.extract(host.app.getSystemService(Context.FINGERPRINT_SERVICE));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        loginScreen();
        // A successful scan logs in with the saved account and opens the main screen.
        fm.authenticationSucceeds();
        assertTrue(host.next() instanceof MainActivity);
        assertTrue(host.sp.isLogin());
    }

    // Six taps on the logo show the server field (a tap on the form hides it again); host:port typed there is used.
    @Test
    public void sixTapsSwitchToTheTestServer() throws Exception {
        host = new AppHost();
        // Starts on the public server with no saved test address, so the server row begins hidden.
        host.sp.updateIsTest(false);
        host.sp.addJustSetting("test_ip", "");
        AppLoginActivity login = loginScreen();
        View ipRow = login.findViewById(R.id.login_ip_layout);
        assertEquals(View.GONE, ipRow.getVisibility());
        for (int i = 0; i < 6; i++) AppHost.click(login, R.id.login_activity_image_logo);
        assertEquals(View.VISIBLE, ipRow.getVisibility());
        // A tap on the form hides the row again, and test mode is still off afterwards.
        AppHost.click(login, R.id.need_offset);
        assertEquals(View.GONE, ipRow.getVisibility());
        assertFalse(host.sp.getIsTest());
        // Six more taps turn test mode on.
        for (int i = 0; i < 6; i++) AppHost.click(login, R.id.login_activity_image_logo);
        assertTrue(host.sp.getIsTest());
        type(login, R.id.login_ip, host.server.hostPort());
        type(login, R.id.login_activity_edit_username, "13800000001");
        type(login, R.id.login_activity_edit_password, "123456");
        AppHost.click(login, R.id.login_btn);
        assertTrue(host.next() instanceof MainActivity);
        // Logging in saves the typed host:port as test_ip and points MapiConfig.URL_ROOT at it, so
        // the login itself reaches the test server.
        assertEquals(host.server.hostPort(), host.sp.getJustSetting("test_ip"));
        assertEquals("http://" + host.server.hostPort(), MapiConfig.URL_ROOT);
    }

    // Register from the login screen: SMS code, code check, then company, nickname and password; then bind as a supplier.
    @Test
    public void registerAnAccount() throws Exception {
        host = new AppHost();
        AppLoginActivity login = loginScreen();
        AppHost.click(login, R.id.login_activity_textView_register);
        AppRegisterActivity reg = host.next();
        // A seven-digit mobile is refused on the form with an error, and no call reaches the
        // server.
        type(reg, R.id.register_activity_edit_mobile, "1390000");
        AppHost.click(reg, R.id.register_activity_btn_yzm);
        assertEquals("请输入有效手机号码", ((TextView) reg.findViewById(R.id.tv_error_message)).getText().toString());
        assertTrue(host.server.received.isEmpty());

        type(reg, R.id.register_activity_edit_mobile, "13900000009");
        AppHost.click(reg, R.id.register_activity_btn_yzm);
        type(reg, R.id.register_activity_sms, smsCode("13900000009"));
        // The success dialog for the sent code appears after the reply.
        assertEquals("发送成功！", dialogText());
        AppHost.click(reg, R.id.register_activity_btn_next);
        // The second card, for company, nickname and password, shows only once the code has been
        // checked.
        AppHost.waitFor(() -> reg.findViewById(R.id.cv_reg_step_2).getVisibility() == View.VISIBLE);
        type(reg, R.id.register_activity_edit_usercompany, "新档口");
        type(reg, R.id.register_activity_edit_nickname, "阿新");
        AppHost.click(reg, R.id.register_activity_btn_confirm);
        // Confirming without a password shows an error on the second card.
        assertEquals("请输入正确的登录密码", ((TextView) reg.findViewById(R.id.tv_error_message_2)).getText().toString());
        type(reg, R.id.register_activity_edit_password, "888888");
        AppHost.click(reg, R.id.register_activity_btn_confirm);
        // The success alert and the new user row both come from the register reply, so both are
        // awaited.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && host.server.find("users", "login_id", "13900000009") != null);
        assertEquals("888888", host.server.find("users", "login_id", "13900000009").getString("password"));
        assertEquals("新档口", host.server.find("companies", "co_name", "新档口").getString("co_name"));

        // Bound as a supplier: the owner's 绑定供应商 row on 深圳辅料行's form opens the bind page (GetUd), which sets the
        // Banding_Supplier cookie; its register.aspx link leads to the login screen, whose register then binds: the
        // supplier's own new company becomes the supplier's bound company. Then the owner unbinds it.
        host.login("13800000001", "123456");
        // The supplier starts out unbound, and its row offers binding.
        SupplierSaveActivity form = supplierForm();
        assertEquals("未绑定 绑定供应商", text(form, R.id.tv_statu_bind) + " " + text(form, R.id.tv_bind));
        AppHost.click(form, R.id.lin_bind);
        com.tortarel.JustErp.app.webinfo.MainActivity web = host.next();
        // WebJobsTest loads the bind page and follows its register.aspx link.
        WebJobsTest.load(web);
        WebJobsTest.follow(web, "register.aspx");
        AppLoginActivity again = host.next();
        AppHost.click(again, R.id.login_activity_textView_register);
        AppRegisterActivity bind = host.next();
        // The bind cookie prefills the register form with the supplier's mobile and name, so only
        // the code and a password are typed.
        assertEquals("13700000003 深圳辅料行", ((TextView) bind.findViewById(R.id.register_activity_edit_mobile)).getText() + " "
                + ((TextView) bind.findViewById(R.id.register_activity_edit_nickname)).getText());
        AppHost.click(bind, R.id.register_activity_btn_yzm);
        type(bind, R.id.register_activity_sms, smsCode("13700000003"));
        AppHost.click(bind, R.id.register_activity_btn_next);
        AppHost.waitFor(() -> bind.findViewById(R.id.cv_reg_step_2).getVisibility() == View.VISIBLE);
        type(bind, R.id.register_activity_edit_password, "888888");
        AppHost.click(bind, R.id.register_activity_btn_confirm);
        AppHost.waitFor(() -> host.server.find("users", "login_id", "13700000003") != null);
        // The new user's company carries the supplier's name, the companies table grows to 3, and
        // supplier 40003 now points at that company.
        Object coId = host.server.find("users", "login_id", "13700000003").get("co_id");
        assertEquals("深圳辅料行 3 " + coId, host.server.find("companies", "co_id", coId).get("co_name") + " "
                + host.server.table("companies").size() + " " + host.server.find("suppliers", "id", "40003").get("supplier_co_id"));
        // Logs back in as the owner to see the supplier's state from that side.
        host.login("13800000001", "123456");
        SupplierSaveActivity bound = supplierForm();
        assertEquals("已绑定 解除绑定", text(bound, R.id.tv_statu_bind) + " " + text(bound, R.id.tv_bind));
        // On a bound supplier the same row unbinds and closes the form; opening the form again
        // shows it unbound.
        AppHost.click(bound, R.id.lin_bind);
        AppHost.waitFor(bound::isFinishing);
        assertEquals("未绑定", text(supplierForm(), R.id.tv_statu_bind));
    }

    /** The form of 深圳辅料行, by a long-press in goods-in's supplier list, once it shows the supplier. */
    private SupplierSaveActivity supplierForm() {
        // Opens goods-in directly with inOutType IN rather than through the main screen's menus.
        GoodsInActivity in = Robolectric.buildActivity(GoodsInActivity.class,
                new Intent(host.app, GoodsInActivity.class).putExtra("inOutType", InOutEnum.IN)).setup().get();
        AppHost.click(in, R.id.tv_supplier_name);
        SupplierListActivity list = host.next();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Waits for at least 3 rows so that position 2 exists.
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() >= 3);
        // A long press on position 2, the third row, opens that supplier's edit form.
        ClientJobsTest.longPress(rv, 2);
        SupplierSaveActivity form = host.next();
        // The form fills in from a server reply, so this waits until its name field shows the
        // supplier.
        AppHost.waitFor(() -> text(form, R.id.ed_name_supplier).equals("深圳辅料行"));
        return form;
    }

    // Forgot password: the SMS code counts down on its button, then code and new password reset it.
    @Test
    public void resetAForgottenPassword() throws Exception {
        host = new AppHost();
        AppLoginActivity login = loginScreen();
        AppHost.click(login, R.id.login_activity_textView_forgot);
        AppForgotActivity forgot = host.next();
        // Confirming with empty fields is refused with a toast.
        AppHost.click(forgot, R.id.forgot_activity_btn_confirm);
        assertEquals("请填写完整后再提交!", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.forgot_activity_edit_username, "13800000002");
        AppHost.click(forgot, R.id.forgot_activity_btn_yzm);
        TextView codeBtn = (TextView) forgot.findViewById(R.id.forgot_activity_btn_yzm);
        // Waits until the countdown on the code button shows 剩余29; while it counts, the button is
        // not clickable.
        AppHost.waitFor(() -> codeBtn.getText().toString().startsWith("剩余29"));
        assertFalse(codeBtn.isClickable());
        type(forgot, R.id.forgot_activity_send_code, smsCode("13800000002"));
        type(forgot, R.id.forgot_activity_edit_password, "777777");
        AppHost.click(forgot, R.id.forgot_activity_btn_confirm);
        // The reset is done once the server's user row holds the new password.
        AppHost.waitFor(() -> "777777".equals(host.server.find("users", "login_id", "13800000002").getString("password")));
    }

    // An outside link (jht://, which the app's manifest offers to browsers) hands its account to the login screen (which then logs in on the public server).
    @Test
    public void outsideLinkHandsTheAccountToLogin() throws Exception {
        host = new AppHost();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("jht://login?uname=13800000001&upwd=123456")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo link = host.app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY); // as a browser finds it
        // Joins the activity name and its exported flag into one string, so a single assertion
        // checks both.
        assertEquals(WebStartActivity.class.getName() + " exported", link.activityInfo.name + (link.activityInfo.exported ? " exported" : ""));
        // Starts the activity that resolution found, with the same intent.
        WebStartActivity start = Robolectric.buildActivity(WebStartActivity.class, view.setClassName(host.app, link.activityInfo.name)).setup().get();
        // It finishes at once, starts the login screen and saves the link's uname and upwd as
        // UNAME and UPWD.
        assertTrue(start.isFinishing());
        assertEquals(AppLoginActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000001", host.sp.getJustSetting("UNAME"));
        assertEquals("123456", host.sp.getJustSetting("UPWD"));
    }

    // The advert of its config (route main/adv, as LaunchActivity.goToAdv builds it) counts down, then goes on.
    @Test
    public void advertCountsDownThenGoesOn() throws Exception {
        host = new AppHost();
        // The model is turned into JSON, URL-encoded and passed as the AdvConfigModel query value
        // of main/adv, then opened through Small.
        AdvConfigModel adv = new AdvConfigModel();
        adv.needPlay = true;
        adv.imgBase = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
        // A showTime of 3000 ms shows as 3 on the skip button.
        adv.showTime = 3000;
        Small.openUri("main/adv?AdvConfigModel=" + URLEncoder.encode(JSON.toJSONString(adv)), host.app);
        AdvertActivity advert = host.next();
        TextView skip = (TextView) advert.findViewById(R.id.goto_home);
        assertEquals("跳出 3", skip.getText().toString());
        // Advancing the main looper by 2 seconds brings 3 down to 1, and one more second ends the
        // countdown, finishes the advert and opens login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("跳出 1", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(advert.isFinishing());
        assertTrue(host.next() instanceof AppLoginActivity);
    }
}
