/*
 * Robolectric tests that open the SDK's account screens (login form, registration, password reset,
 * user center, binding, real-name check) and drive them through their views, while a backend stub
 * holds the accounts and records requests. Screen helpers, the shared stub, the game activity and
 * the open screen come from SdkScreenTest; this class adds builders for unique phones, names and
 * ID card numbers, and accounts registered directly on the stub. Each test waits on login or
 * anti-addiction events, or on the screen finishing, and then checks both the UI and the stub's
 * account state.
 */
package com.galvafen.sdk.p;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.AuthUser;
import com.galvafen.sdk.common.Constant.SDK.URL;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.stub.AccountApi;
import com.galvafen.stub.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static com.galvafen.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens, opened as the game opens them (login, userAuth, ball, anti-addiction). */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends SdkScreenTest {
    /**
     * Counter seeded from nanoTime modulo 10^8, so names and phones differ between tests and
     * between runs against the same stub.
     */
    private static final AtomicLong serial = new AtomicLong(System.nanoTime() % 100000000L);

    @Before
    public void start() {
        startGame(true);
    }

    /**
     * Gives at most 8 digits, for example "42" after the seed wraps.
     */
    private static String uniq() {
        return String.valueOf(serial.incrementAndGet() % 100000000L);
    }

    /**
     * Pads uniq() to 8 digits after "139", giving an 11-digit phone; 42 becomes "13900000042".
     */
    private static String newPhone() {
        return String.format("139%08d", Long.parseLong(uniq()));
    }

    /** A user registered by another device: by phone (name = phone) or by name. */
    private static String registered(boolean byPhone) {
        // A username account is registered with the MD5 of the shared password, as the client
        // would send it.
        if (!byPhone) {
            String name = "u" + uniq();
            post(URL.Register.REGISTER_BY_USERNAME, "username", name, "password", md5(PWD));
            return name;
        }
        // A phone registration needs a captcha first, whose code is then read from AccountApi.
        String phone = newPhone();
        post(URL.Universal.GET_CAPTCHA, "mobile", phone);
        post(URL.Register.REGISTER_BY_PHONE, "mobile", phone, "password", md5(PWD), "code", AccountApi.code(phone));
        return phone;
    }

    /** An 18-digit ID card number with a valid check digit, born on this date. */
    private static String idCard(String birth) {
        // Area code, 8-digit birth date and sequence "123" make the 17-digit body.
        String body = "110105" + birth + "123";
        // The check character is chosen from "10X98765432" by the weighted digit sum modulo 11.
        // For "19900101" the sum is 142, 142 % 11 = 10, giving '2'; for "19850612" the sum is 211,
        // 211 % 11 = 2, giving 'X'.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /**
     * Collects every bind result that userAuth reports, so a test can count calls and compare
     * codes.
     */
    private static class AuthUserEvents implements AuthUser.IAuthBindListener {
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        @Override
        public void onBind(int result) {
            codes.add(result);
        }
    }

    @Test
    public void job1_loginForm() {
        // The account is registered directly on the stub, so this device has no stored token and
        // login opens the form.
        String name = registered(false);
        GalvaFenGameSDK.getInstance().login();
        openMain(0);
        assertEquals(0xCC000000, ((ColorDrawable) view("xy_main_view").getBackground()).getColor());
        // The login request count before any attempt; the indexes sent and sent + 1 below are
        // based on it.
        int sent = stub.receivedOn(URL.ACCOUNT_LOGIN).size();
        type("xy_login_phone", name);
        click("xy_account_login_login");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // An empty password is refused locally with a toast, and no request is sent.
        assertEquals(sent, stub.receivedOn(URL.ACCOUNT_LOGIN).size());

        int before = count("login:");
        type("xy_login_pwd", "wrong-pwd");
        click("xy_account_login_login");
        // A wrong password fails with code 0, shows a toast and closes the screen.
        waitLogin(before);
        assertTrue(lastLogin().startsWith("login:0:"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        before = count("login:");
        GalvaFenGameSDK.getInstance().login();
        openMain(0);
        // Closing the form reports a failed login whose message contains "cancel", and it sends no
        // request.
        click("xy_btn_close");
        waitLogin(before);
        assertTrue(lastLogin(), lastLogin().startsWith("login:0:") && lastLogin().contains("cancel"));

        loginWithForm(name, PWD);
        assertTrue(lastLogin(), lastLogin().startsWith("login:1:"));
        // Index sent was the wrong-password attempt and sent + 1 is this one; the password goes
        // out as its MD5.
        assertEquals(md5(PWD), stub.receivedOn(URL.ACCOUNT_LOGIN).get(sent + 1).form.get("password"));
        assertEquals(Accounts.byName(name).uid, GalvaFenGameSDK.getInstance().getSdkUserId());
    }

    @Test
    public void job2_storedTokenLogsInWithoutForm() {
        String name = registered(false);
        loginWithForm(name, PWD);
        int before = count("login:");
        int sent = stub.receivedOn(URL.ACCOUNT_LOGIN).size();
        GalvaFenGameSDK.getInstance().login();
        openMain(0);
        // With a stored token the form never appears and login runs by itself.
        assertNull(view("xy_login_phone"));
        waitLogin(before);
        assertTrue(lastLogin().startsWith("login:1:"));
        // The automatic login sends the stored username.
        assertEquals(name, stub.receivedOn(URL.ACCOUNT_LOGIN).get(sent).form.get("username"));
    }

    @Test
    public void job3_registerByPhoneAndByName() {
        String phone = newPhone();
        GalvaFenGameSDK.getInstance().login();
        openMain(0);
        click("xy_account_login_sign");
        type("xy_sign_up_phone_number", phone);
        click("xy_sign_up_phone_send_sms");
        typeCode("xy_sign_up_phone_captcha", phone);
        type("xy_sign_up_phone_pwd", PWD);
        int sent = stub.receivedOn(URL.Register.REGISTER_BY_PHONE).size();
        click("xy_sign_sign");
        // Registration is refused until the agreement box is checked, and no request is sent.
        assertEquals("请阅读《用户服务协议》", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, stub.receivedOn(URL.Register.REGISTER_BY_PHONE).size());

        // Opening the agreement loads its page in a WebView; back returns to the sign-up form.
        click("xy_sign_agreement_text");
        WebView agreement = view("xy_agreement_body");
        assertEquals("http://uc.vendor.example/register/mobile_agreement.html", shadowOf(agreement).getLastLoadedUrl());
        click("xy_agreement_back");
        ((CheckBox) view("xy_sign_agreement_check_box")).setChecked(true);
        int before = count("login:");
        click("xy_sign_sign");
        waitLogin(before);
        assertTrue(lastLogin().startsWith("login:1:"));
        // After registering by phone the stored token's username is the phone number.
        assertEquals(phone, TokenStore.loadJson().optString("username"));

        GalvaFenGameSDK.getInstance().logout();
        // Logout removes the stored token; without this wait the next login could reuse it.
        waitFor(() -> !TokenStore.hasToken());
        String name = "n" + uniq();
        GalvaFenGameSDK.getInstance().login();
        openMain(0);
        click("xy_account_login_sign");
        // Switches sign-up to the username form, which has a second password field.
        click("xy_sign_switch_sign_up");
        assertEquals(View.VISIBLE, view("xy_sign_up_username_layout").getVisibility());
        type("xy_sign_up_username", name);
        type("xy_sign_up_username_pwd", PWD);
        type("xy_sign_up_username_pwd2", PWD);
        ((CheckBox) view("xy_sign_agreement_check_box")).setChecked(true);
        before = count("login:");
        click("xy_sign_sign");
        waitLogin(before);
        assertTrue(lastLogin().startsWith("login:1:"));
        assertEquals(md5(PWD), Accounts.byName(name).password);
    }

    @Test
    public void job4_findPasswordThenLoginWithTheNewOne() {
        // Registered by phone, so the phone serves both as login name and as the number the reset
        // code is sent to.
        String phone = registered(true);
        GalvaFenGameSDK.getInstance().login();
        openMain(0);
        click("xy_account_login_forgetpwd");
        type("xy_find_pwd_account", phone);
        click("xy_find_pwd_next_step");
        // Each step of the reset flow opens a new view, so the test waits for it to exist before
        // clicking.
        waitFor(() -> view("xy_find_pwd_send_sms") != null);
        click("xy_find_pwd_send_sms");
        typeCode("xy_find_pwd_captcha", phone);
        click("xy_find_pwd_next_step");
        waitFor(() -> view("xy_find_pwd_reset_submit") != null);
        type("xy_find_pwd_new_pwd", "newpass9");
        type("xy_find_pwd_confirm_pwd", "newpass9");
        click("xy_find_pwd_reset_submit");
        waitFor(() -> view("xy_login_phone") != null);
        // The stub stores the MD5 of the new password, and the following form login uses it.
        assertEquals(md5("newpass9"), Accounts.byName(phone).password);

        int before = count("login:");
        type("xy_login_phone", phone);
        type("xy_login_pwd", "newpass9");
        click("xy_account_login_login");
        waitLogin(before);
        assertTrue(lastLogin().startsWith("login:1:"));
    }

    @Test
    public void job5_userCenterAndAccountBindUpgradeAGuest() {
        // A new device id makes silent login create a new guest instead of reusing one from an
        // earlier test.
        GalvaFenSharedPUtils.putString(game, "galvafen_unique_id", "device-" + uniq()); // a device of its own
        int before = count("login:");
        GalvaFenGameSDK.getInstance().silenceLogin();
        waitLogin(before);
        Accounts.Account guest = Accounts.byUid(GalvaFenGameSDK.getInstance().getSdkUserId());
        assertEquals(Accounts.TYPE_GUEST, guest.type);
        // Opens the user center, view 4, through the ball entry.
        openFromBall(4);
        assertEquals("游客", text("xy_user_center_flag"));
        click("xy_user_center_account_status");
        String name = "g" + uniq();
        type("xy_account_bind_username", name);
        type("xy_account_bind_pwd", PWD);
        type("xy_account_bind_pwd_2", PWD);
        click("xy_account_bind_bind");
        // A successful bind closes the screen, and the same guest account on the stub becomes a
        // named account.
        waitFor(() -> main.isFinishing());
        assertEquals(Accounts.TYPE_ACCOUNT, guest.type);
        assertEquals(name, guest.username);

        openFromBall(4);
        assertEquals(name, text("xy_user_center_username"));
        assertEquals(View.GONE, view("xy_user_center_account_status").getVisibility());
    }

    @Test
    public void job5_changePhoneRebinds() {
        String phone = registered(true);
        loginWithForm(phone, PWD);
        openFromBall(4);
        assertEquals(Accounts.mask(phone), text("xy_user_center_phone_value"));
        click("xy_user_center_phone_status");
        // The first code goes to the current phone to prove ownership; the second, below, goes to
        // the new number.
        click("xy_change_phone_number_send_sms");
        typeCode("xy_change_phone_number_captcha", phone);
        click("xy_change_phone_number_next");
        waitFor(() -> view("xy_change_phone_number_confirm") != null);
        String fresh = newPhone();
        type("xy_change_phone_number_new", fresh);
        click("xy_change_phone_number_send_sms");
        typeCode("xy_change_phone_number_captcha", fresh);
        click("xy_change_phone_number_confirm");
        // The phone is changed on the stub account when the screen closes.
        waitFor(() -> main.isFinishing());
        assertEquals(fresh, Accounts.byName(phone).phone);

        openFromBall(4);
        assertEquals(Accounts.mask(fresh), text("xy_user_center_phone_value"));
    }

    @Test
    public void job5_userAuthBindsPhoneThenIdCard() {
        String name = registered(false);
        loginWithForm(name, PWD);
        AuthUserEvents auth = new AuthUserEvents();

        // Type 1 binds a phone on screen 5; each bind adds one code to auth.
        GalvaFenGameSDK.getInstance().userAuth(1, auth);
        openMain(5);
        String phone = newPhone();
        type("xyw_fm_phone_number_et", phone);
        click("xyw_fm_phone_getcode_bt");
        typeCode("xyw_fm_phone_code_et", phone);
        click("xyw_fm_phone_bind_bt");
        waitFor(() -> auth.codes.size() == 1);
        assertEquals(phone, Accounts.byName(name).phone);

        GalvaFenGameSDK.getInstance().userAuth(2, auth);
        openMain(5);
        // Type 2 shows only the ID card form, without the phone fields.
        assertNull(view("xyw_fm_phone_number_et"));
        type("xyw_fm_usercard_name_et", "张三");
        type("xyw_fm_usercard_namecard_et", "110105199001011233"); // its check digit should be 2
        click("xyw_fm_usercard_bind_bt");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // A body with a correct check digit passes the local check and binds.
        type("xyw_fm_usercard_namecard_et", idCard("19900101"));
        click("xyw_fm_usercard_bind_bt");
        waitFor(() -> auth.codes.size() == 2);
        assertEquals(2, Accounts.byName(name).fcm);

        // Type 3 reports a result without any screen being opened or filled in.
        GalvaFenGameSDK.getInstance().userAuth(3, auth);
        waitFor(() -> auth.codes.size() == 3);
        // All three userAuth calls report the same code.
        assertEquals("[2097155, 2097155, 2097155]", auth.codes.toString());
    }

    @Test
    public void job6_realNameFromTheAntiAddictionCheck() {
        String name = registered(false);
        loginWithForm(name, PWD);
        openMain(3);
        type("xy_realname_name", "李四");
        type("xy_realname_idcard", "110105198506121231"); // its check digit should be X
        click("xy_realname_auth");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // The invalid ID sends no anti-addiction event.
        assertEquals(0, count("anti:"));
        type("xy_realname_idcard", idCard("19850612"));
        click("xy_realname_auth");
        // One valid real-name submit gives exactly one "anti:" event, with code 1000021.
        waitFor(() -> count("anti:") == 1);
        assertTrue(events.contains("anti:1000021"));
        assertEquals(View.VISIBLE, view("xy_realname_layout_2").getVisibility());
        JSONObject sent = new JSONObject();
        // The last ADDICTION request's form must carry the logged-in account's uid.
        sent.putAll(stub.receivedOn(URL.ADDICTION).get(stub.receivedOn(URL.ADDICTION).size() - 1).form);
        assertEquals(Accounts.byName(name).uid, sent.getString("uid"));
    }
}
