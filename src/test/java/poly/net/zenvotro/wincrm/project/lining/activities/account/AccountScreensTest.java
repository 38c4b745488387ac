/*
 * Exercises login, registration, password reset, profile editing and password change through the
 * real screens, against a BackendServer on port 18080 with AccountHandlers registered.
 * AccountHandlers also lets the test read the SMS text sent to a number and the orders bound to a
 * user. setUp resets UserPersist's static context, the stored user and the orders, starts the
 * server, then performs the anonymous login. Helpers type into fields, click and idle the main
 * looper, and await conditions, because server replies arrive on other threads. login returns
 * whether LoginActivity finished with RESULT_OK, so each test can chain screens and then prove the
 * result by logging in again.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static poly.net.zenvotro.wincrm.project.lining.activities.account.LoginActivity.UserAccountMatcher.isPassword;
import static poly.net.zenvotro.wincrm.project.lining.activities.account.LoginActivity.UserAccountMatcher.isPhoneNum;
import static poly.net.zenvotro.wincrm.project.lining.activities.account.LoginActivity.UserAccountMatcher.isVerifyCode;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountHandlers;
import backend.BackendServer;
import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.more.MoreTestSupport;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;

/**
 * The account screens against the backend stand-in (stubs/server backend.AccountHandlers, user
 * 13800000001 / abc123 from account.json).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * This account already exists in the server data; registration therefore uses a different
     * number, and this one is used to check the already-registered refusal.
     */
    private static final String MOBILE = "13800000001";

    private Application mApp;
    private BackendServer mServer;
    private AccountHandlers mAccount;

    @Before
    public void setUp() throws Exception {
        // the device's clock tells today (the birthday check), not Robolectric's 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        mApp = MoreTestSupport.initWinBase();
        // UserPersist keeps the context of the first test's Application
        ReflectionHelpers.setStaticField(UserPersist.class, "mContext", mApp);
        // Clears any user stored by an earlier test; the assertions that getUser is null depend on
        // this.
        UserPersist.storeUserInfoDirect("");
        OrderPersist.clear();
        // Because the port is fixed, only one server can be bound at a time, so tearDown must stop
        // it before the next test starts another.
        mServer = new BackendServer(18080, BackendServer.DATA);
        mAccount = AccountHandlers.register(mServer);
        mServer.startServer();
        // the anonymous login of the start brings the navi (key and addresses)
        MoreTestSupport.login();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }


    /** Lets the main looper run until the condition holds (replies arrive on other threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // idleUntil sets how long the wait may last; a false return fails the test with the
        // message "timed out".
        assertTrue("timed out", MoreTestSupport.idleUntil(condition));
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Matches only the latest toast's text, so a toast left over from an earlier step with the
        // same text would satisfy it too.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle runs the work the click posted on the main thread, but not server replies; those
        // need await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through LoginActivity and tells whether it ended with RESULT_OK. */
    private static boolean login(String phone, String pwd) throws InterruptedException {
        // The reset makes the await below wait for this attempt's toast instead of a toast from a
        // previous login.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameeditext, phone);
        type(login, R.id.passwordeditext, pwd);
        click(login, R.id.login_btv_login);
        // The wait ends either when the screen finishes or when any toast appears. The result is
        // true only if the screen finished with RESULT_OK, so a validation or server failure gives
        // false.
        await(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login.isFinishing() && shadowOf(login).getResultCode() == Activity.RESULT_OK;
    }

    /** Asks for the SMS code on a register or reset screen and reads it from the number's SMS. */
    private String requestCode(Activity a, int phoneId, int buttonId, String phone) throws InterruptedException {
        type(a, phoneId, phone);
        click(a, buttonId);
        awaitToast("获取短信验证码成功，请查看短信");
        // The code is the first run of six digits in the SMS that the server recorded for this
        // number; the test fails if there is none.
        Matcher m = Pattern.compile("\\d{6}").matcher(mAccount.sms(phone));
        assertTrue(m.find());
        return m.group();
    }

    /** Picks the birthday through the profile screen's date dialog. */
    private static void pickBirthday(Activity profile, int year, int month0, int day) {
        click(profile, R.id.birthday_display);
        // The click opens a DatePickerDialog. month0 is zero-based as in DatePicker, so 4 means
        // May, as the 1988-05-20 assertion below shows.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginStoresTheUserAndBindsTheLocalOrders() throws Exception {
        // This order is saved locally before any user logs in, so that the test can check login
        // attaches it to account 1 on the server.
        FilmOrderInfo order = new FilmOrderInfo();
        order.orderno603 = "20240101001";
        OrderPersist.saveOrder(order);

        assertTrue(login(MOBILE, "abc123"));
        UserInfo user = UserPersist.getUser();
        assertEquals("1", user.getId());
        assertEquals("影迷", user.getNickName());
        // The stored password is the hash of the typed password, not the plain text.
        assertEquals(UserPersist.hashPwd("abc123"), user.getPassword());
        assertEquals(MOBILE, OrderPersist.getPhoneNumber());
        assertTrue(mAccount.orders("1").contains("20240101001"));
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        // An empty name, an empty password and a wrong password each leave LoginActivity open with
        // a different toast, and no user is stored.
        assertFalse(login("", "abc123"));
        assertEquals("用户名/手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login(MOBILE, ""));
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login(MOBILE, "abc1234"));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(UserPersist.getUser());
    }

    @Test
    public void registerWithTheSmsCodeThenTheProfile() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.pwd_edv_phone, MOBILE);
        click(register, R.id.pwd_btn_get_vcode);
        // The already-registered number is refused before any SMS is sent, which the null result
        // of sms confirms.
        awaitToast("该手机号码已经注册过。请返回登陆页点击忘记密码找回。");
        assertNull(mAccount.sms(MOBILE));

        String phone = "13900000002";
        type(register, R.id.pwd_edv_vcode, requestCode(register, R.id.pwd_edv_phone, R.id.pwd_btn_get_vcode, phone));
        type(register, R.id.pwd_edv_pwd, "pwd222");
        type(register, R.id.pwd_edv_pwd_again, "pwd222");
        click(register, R.id.register_btn_confirm);
        // Instead of finishing, registration starts the profile screen for a result; by this point
        // the new number is already stored as the user.
        await(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(UpadteUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, UserPersist.getUser().getMobileNum());

        UpadteUserInfoActivity profile = Robolectric.buildActivity(UpadteUserInfoActivity.class, next).setup().get();
        type(profile, R.id.name_input, "新会员");
        click(profile, R.id.radioFemale);
        click(profile, R.id.update_userinfo);
        // The profile is not sent until a birthday has been chosen.
        assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());
        // Month 0 is January, so this picks 31 January 2000.
        pickBirthday(profile, 2000, 0, 31);
        click(profile, R.id.update_userinfo);
        await(profile::isFinishing);
        assertEquals("新会员", UserPersist.getUser().getNickName());
        assertEquals(UserInfo.Gender_MRS, UserPersist.getUser().getGender());

        // Passing the profile's RESULT_OK back to RegisterActivity makes it finish with RESULT_OK
        // too.
        shadowOf(register).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(login(phone, "pwd222"));
    }

    @Test
    public void forgottenPasswordResetThenLoginWithTheNewOne() throws Exception {
        ForgetPwdResetActivity reset = Robolectric.buildActivity(ForgetPwdResetActivity.class).setup().get();
        type(reset, R.id.forget_pwd_edv_vcode, requestCode(reset, R.id.forget_pwd_edv_phone,
                R.id.forget_pwd_btn_get_vcode, MOBILE));
        type(reset, R.id.forget_pwd_edv_pwd, "xyz789");
        type(reset, R.id.forget_pwd_edv_pwd_again, "xyz789");
        click(reset, R.id.forget_pwd_btn_confirm);
        await(reset::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

        // After the reset the old password fails and only the new one logs in.
        assertFalse(login(MOBILE, "abc123"));
        assertTrue(login(MOBILE, "xyz789"));
    }

    @Test
    public void profileUpdateShowsOnTheUserInfoScreen() throws Exception {
        assertTrue(login(MOBILE, "abc123"));
        UpadteUserInfoActivity profile = Robolectric.buildActivity(UpadteUserInfoActivity.class).setup().get();
        // With nothing changed the screen refuses to send, and the toast says so.
        click(profile, R.id.update_userinfo);
        assertEquals("信息没有修改", ShadowToast.getTextOfLatestToast());

        type(profile, R.id.name_input, "老影迷");
        pickBirthday(profile, 1988, 4, 20);
        click(profile, R.id.update_userinfo);
        await(profile::isFinishing);

        DisplayUserInfoActivity display = Robolectric.buildActivity(DisplayUserInfoActivity.class).setup().get();
        ListView rows = (ListView) display.findViewById(R.id.listView);
        String[] shown = new String[3];
        // Builds rows 0 to 2 straight from the adapter; they hold the nickname, gender and
        // birthday in that order. Gender keeps its loaded value because only the name and birthday
        // were changed.
        for (int i = 0; i < 3; i++) {
            shown[i] = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_des)).getText().toString();
        }
        assertEquals("老影迷", shown[0]);
        assertEquals("男", shown[1]);
        assertEquals("1988-05-20", shown[2]);
        // the server kept it: a new login brings the same profile
        UserPersist.storeUserInfoDirect("");
        assertTrue(login(MOBILE, "abc123"));
        assertEquals("1988-05-20", UserPersist.getUser().getBirthay());
    }

    @Test
    public void changePasswordChecksTheOldOneLocally() throws Exception {
        assertTrue(login(MOBILE, "abc123"));
        // Runs two rounds, and the second round's old password is the one set by the first, so the
        // local check must follow the change.
        for (String[] step : new String[][] {{"abc123", "new456"}, {"new456", "new789"}}) {
            ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
            // A wrong old password is rejected with a toast and the screen stays open; the same
            // screen then retries with the correct old password while the new-password fields keep
            // their text.
            type(modify, R.id.modify_pwd_edv_old_pwd, "wrong12");
            type(modify, R.id.modify_pwd_edv_pwd1, step[1]);
            type(modify, R.id.modify_pwd_edv_pwd2, step[1]);
            click(modify, R.id.modify_pwd_btv_modify);
            assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
            assertFalse(modify.isFinishing());

            type(modify, R.id.modify_pwd_edv_old_pwd, step[0]);
            click(modify, R.id.modify_pwd_btv_modify);
            await(modify::isFinishing);
            assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(login(MOBILE, "new456"));
        assertTrue(login(MOBILE, "new789"));
    }

    @Test
    public void inputRules() throws Exception {
        // An 11-digit mobile number and a landline with an area code are accepted; 10 digits, or
        // digits followed by a letter, are rejected.
        assertTrue(isPhoneNum(MOBILE) && isPhoneNum("010-12345678"));
        assertFalse(isPhoneNum("1380000000") || isPhoneNum("2380000000x"));
        // A code must be exactly six digits, and a leading zero is allowed.
        assertTrue(isVerifyCode("012345"));
        assertFalse(isVerifyCode("12345") || isVerifyCode("12345a"));
        // A five-digit password is refused.
        assertFalse(isPassword("12345"));

        // the nickname keeps at most 12 GB2312 bytes and never half a Chinese character
        UpadteUserInfoActivity profile = Robolectric.buildActivity(UpadteUserInfoActivity.class).setup().get();
        EditText name = (EditText) profile.findViewById(R.id.name_input);
        // Each pair is the typed text and the text kept. A Chinese character takes 2 bytes, so six
        // of them fit in 12. Fourteen letters are cut to 12. "a" plus five characters is 11 bytes,
        // and a sixth character would make 13, so that character is dropped whole.
        for (String[] c : new String[][] {{"一二三四五六七", "一二三四五六"}, {"abcdefghijklmn", "abcdefghijkl"},
                {"a一二三四五六", "a一二三四五"}}) {
            name.setText(c[0]);
            assertEquals(c[1], name.getText().toString());
        }
        // a birthday after today is refused
        TextView birthday = (TextView) profile.findViewById(R.id.birthday_display);
        String today = birthday.getText().toString();
        // The year 2999 is after today, so a WinCrmDialog appears and the shown date stays at
        // today; this relies on the clock that setUp set to real time.
        pickBirthday(profile, 2999, 0, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WinCrmDialog);
        assertEquals(today, birthday.getText().toString());

        // a confirmation unlike the password clears only the confirmation, and nothing is sent
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.pwd_edv_phone, "13900000003");
        type(register, R.id.pwd_edv_vcode, "123456");
        type(register, R.id.pwd_edv_pwd, "pwd333");
        type(register, R.id.pwd_edv_pwd_again, "pwd334");
        // The confirmation differs from the password by one character, so nothing is sent and no
        // user is stored.
        click(register, R.id.register_btn_confirm);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("pwd333", ((EditText) register.findViewById(R.id.pwd_edv_pwd)).getText().toString());
        assertEquals("", ((EditText) register.findViewById(R.id.pwd_edv_pwd_again)).getText().toString());
        assertNull(UserPersist.getUser());
    }
}
