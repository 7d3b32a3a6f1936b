/*
 * Hosts the account flows in one activity. The launch intent's action picks the user center, the
 * real-name screen or identity verification; by default it picks an automatic login from a stored
 * token, or the login screen when there is none. Each screen is a fragment that replaces the main
 * view, and fragmentStack records the order so that back puts the previous fragment back. Logins
 * post through HttpUtil to LoginCallback, which stores credentials and the token, reports through
 * GalvaFenGameSDK.onResult and finishes the activity. The activity is an SDK and user listener
 * from onCreate until onDestroy.
 */
package com.galvafen.sdk.p.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.IGalvaFenSDKListener;
import com.galvafen.sdk.IGalvaFenUserListener;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.impl.manager.AuthManager;
import com.galvafen.sdk.p.view.GalvaFenBaseActivity;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.pay.view.callback.ActionListener;
import com.galvafen.sdk.pay.view.callback.FragmentCallback;
import com.galvafen.sdk.p.view.fragment.GalvaFenAccountBindFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenAccountLoginFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenAgreementFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenRealNameFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenRegisterFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenUserCenterFragment;
import com.galvafen.sdk.p.view.fragment.GalvaFenWelcomeFragment;
import com.galvafen.sdk.p.view.fragment.changephone.ChangePhoneCaptchaFragment;
import com.galvafen.sdk.p.view.fragment.changephone.ChangePhoneSetNewFragment;
import com.galvafen.sdk.p.view.fragment.findpassword.PasswordFindAccountsFragment;
import com.galvafen.sdk.p.view.fragment.findpassword.PasswordFindBindStatusFragment;
import com.galvafen.sdk.p.view.fragment.findpassword.PasswordFindCaptchaFragment;
import com.galvafen.sdk.p.view.fragment.findpassword.PasswordFindSetNewFragment;
import com.galvafen.sdk.p.view.fragment.findpassword.PasswordFindUnbindFragment;
import com.galvafen.sdk.p.view.fragment.identity.IdentityAuthFragment;
import com.galvafen.sdk.ui.model.FragmentArguments;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalvaFenMainActivity extends GalvaFenBaseActivity implements
        IGalvaFenSDKListener, IGalvaFenUserListener, FragmentCallback {

    /**
     * Job codes read from FragmentArguments.getMode in showFragmentForJob; each picks one
     * fragment, and the three identity codes all build the same IdentityAuthFragment.
     */
    public static final int JOB_PASSWORD_FIND_ACCOUNTS = 2;
    public static final int JOB_PASSWORD_FIND_BIND_STATUS = 4;
    public static final int JOB_PASSWORD_FIND_CAPTCHA = 6;
    public static final int JOB_PASSWORD_FIND_SET_NEW = 8;
    public static final int JOB_PASSWORD_FIND_UNBIND = 10;
    public static final int JOB_CHANGE_PHONE_CAPTCHA = 12;
    public static final int JOB_CHANGE_PHONE_SET_NEW = 14;
    public static final int JOB_ACCOUNT_BIND = 16;
    public static final int JOB_IDENTITY_AUTH_FIRST = 18;
    public static final int JOB_IDENTITY_AUTH_SECOND = 20;
    public static final int JOB_IDENTITY_AUTH_THIRD = 22;

    /**
     * Intent extra holding one of the ACTION_ codes below; a missing extra reads as 0 and, like
     * any unknown value, takes the default path in onCreate.
     */
    public static final String EXTRA_ACTION = "action";
    public static final int ACTION_USER_CENTER = 1;
    public static final int ACTION_REAL_NAME = 3;
    public static final int ACTION_USER_CENTER_RESUME = 4;
    public static final int ACTION_IDENTITY_AUTH = 5;

    /**
     * Container that every fragment replaces into, and whose background setMainBackground changes.
     */
    private View mainView;

    /**
     * Read from the launch intent and carried across recreation by onSaveInstanceState and
     * onRestoreInstanceState; returned by getSdkUserId.
     */
    private String userId;
    /**
     * Set in onCreate only when a stored token starts an automatic login; onLoginResult then shows
     * the login screen for any status other than 100003. It is never reset to false after that.
     */
    public boolean autoLoginPending = false;

    /**
     * Records shown fragments in order, with the last one on screen; the fragment manager's own
     * back stack is not used, since every transaction is a replace without addToBackStack.
     */
    private List<GalvaFenBaseFragment> fragmentStack = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any login below starts, and removed again in onDestroy.
        GalvaFenGameSDK.getInstance().addUserListener(this);
        GalvaFenGameSDK.getInstance().addSDKListener(this);

        setContentView(GalvaFenResourceUtils.getLayout(this, "xy_activity_main_layout"));
        // Pan mode shifts the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        mainView = findViewById(GalvaFenResourceUtils.getId(this, "xy_main_view"));

        autoLoginPending = false;

        userId = getIntent().getStringExtra("galvafen_key_user_id");
        int action = getIntent().getIntExtra(EXTRA_ACTION, 0);
        switch (action) {
            case ACTION_USER_CENTER:
                // The user center opens only with a stored token; without one no fragment is added
                // and the container stays empty.
                if (TokenStore.hasToken()) {
                    showUserCenter();
                }
                break;
            case ACTION_REAL_NAME:
                showRealName();
                break;
            case ACTION_USER_CENTER_RESUME:
                if (TokenStore.hasToken()) {
                    showUserCenter();
                }
                break;
            case ACTION_IDENTITY_AUTH:
                FragmentArguments arguments = new FragmentArguments();
                Bundle bundle = new Bundle();
                // The auth type is taken from the intent, defaulting to
                // IdentityAuthFragment.TYPE_ALL. Back is passed as false and close as true: this
                // fragment is the only stack entry, so a back press would end the activity.
                bundle.putInt("Fragment:param:auth:type", getIntent().getIntExtra("Fragment:param:auth:type", IdentityAuthFragment.TYPE_ALL));
                bundle.putBoolean("Fragment:param:auth:nav:back", false);
                bundle.putBoolean("Fragment:param:auth:nav:close", true);
                arguments.setMode(JOB_IDENTITY_AUTH_THIRD);
                arguments.setExtras(bundle);
                showFragmentForJob(arguments);
                break;
            // Default path: with a stored token, log in behind a transparent background and a
            // non-cancelable progress dialog, as a guest or with the saved username and password.
            // With no token, show the login screen.
            default:
                if (TokenStore.hasToken()) {
                    autoLoginPending = true;
                    setMainBackground(GalvaFenResourceUtils.getColor(this, "xy_color_transparent"));

                    showProgressDialog(false);

                    if (TokenStore.isGuest()) {
                        guestLogin();
                    } else {
                        accountLogin(TokenStore.getString("galvafen_key_username"),
                                TokenStore.getString("galvafen_key_password"));
                    }
                } else {
                    showAccountLogin();
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("galvafen_key_user_id", userId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        userId = savedInstanceState.getString("galvafen_key_user_id");
    }


    @Override
    protected void onDestroy() {
        GalvaFenGameSDK.getInstance().removeListener(IGalvaFenUserListener.class, this);
        GalvaFenGameSDK.getInstance().removeListener(IGalvaFenSDKListener.class, this);
        super.onDestroy();
    }

    // User Interface

    public void showAccountLogin() {
        // The stack restarts with login as its only entry, and onBackPressed ignores back while
        // login is on top.
        fragmentStack.clear();
        setMainBackground(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
        GalvaFenAccountLoginFragment loginFragment = GalvaFenAccountLoginFragment.newInstance(this);
        // commitAllowingStateLoss lets the switch run even after state was saved, for example from
        // a callback while the activity is paused; a change made then may be lost if the activity
        // is recreated.
        getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), loginFragment).commitAllowingStateLoss();
        fragmentStack.add(loginFragment);
    }

    /**
     * Unlike showAccountLogin, this and the next show methods push onto the existing stack without
     * clearing it.
     */
    public void showRegister() {
        setMainBackground(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
        GalvaFenRegisterFragment registerFragment = GalvaFenRegisterFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), registerFragment).commitAllowingStateLoss();
        fragmentStack.add(registerFragment);
    }

    public void showAgreement() {
        setMainBackground(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
        GalvaFenAgreementFragment fragment = GalvaFenAgreementFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), fragment).commitAllowingStateLoss();
        fragmentStack.add(fragment);
    }

    public void showRealName() {
        setMainBackground(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
        GalvaFenRealNameFragment realNameFragment = GalvaFenRealNameFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), realNameFragment).commitAllowingStateLoss();
        fragmentStack.add(realNameFragment);
    }

    public void showUserCenter() {
        setMainBackground(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
        GalvaFenUserCenterFragment userCenterFragment = GalvaFenUserCenterFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), userCenterFragment).commitAllowingStateLoss();
        fragmentStack.add(userCenterFragment);
    }


    /**
     * Builds the fragment for arguments.getMode(), shows it, attaches any extras and pushes it; a
     * mode outside the JOB_ codes throws NullPointerException. Example: mode 12 puts a
     * ChangePhoneCaptchaFragment over the current screen, and back returns to that screen.
     */
    public void showFragmentForJob(FragmentArguments arguments) {
        GalvaFenBaseFragment fragment;
        switch (arguments.getMode()) {
            case JOB_PASSWORD_FIND_ACCOUNTS:
                fragment = PasswordFindAccountsFragment.newInstance(this);
                break;
            case JOB_PASSWORD_FIND_BIND_STATUS:
                fragment = PasswordFindBindStatusFragment.newInstance(this);
                break;
            case JOB_PASSWORD_FIND_CAPTCHA:
                fragment = PasswordFindCaptchaFragment.newInstance(this);
                break;
            case JOB_PASSWORD_FIND_SET_NEW:
                fragment = PasswordFindSetNewFragment.newInstance(this);
                break;
            case JOB_PASSWORD_FIND_UNBIND:
                fragment = PasswordFindUnbindFragment.newInstance(this);
                break;
            case JOB_CHANGE_PHONE_CAPTCHA:
                fragment = ChangePhoneCaptchaFragment.newInstance(this);
                break;
            case JOB_CHANGE_PHONE_SET_NEW:
                fragment = ChangePhoneSetNewFragment.newInstance(this);
                break;
            case JOB_ACCOUNT_BIND:
                fragment = GalvaFenAccountBindFragment.newInstance(this);
                break;
            case JOB_IDENTITY_AUTH_FIRST:
                fragment = createIdentityAuthFragment();
                break;
            case JOB_IDENTITY_AUTH_SECOND:
                fragment = createIdentityAuthFragment();
                break;
            case JOB_IDENTITY_AUTH_THIRD:
                fragment = createIdentityAuthFragment();
                break;
            default:
                throw new NullPointerException("Unknown job code!");
        }

        setMainBackground(GalvaFenResourceUtils.getColor(this, "xy_color_cc000000"));
        getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), fragment).commitAllowingStateLoss();
        // Extras are optional; with none the fragment gets no arguments bundle.
        if (arguments.getExtras() != null)
            fragment.setArguments(arguments.getExtras());
        fragmentStack.add(fragment);
    }


    /**
     * Shared by all three identity job codes. The fragment reports to this activity as listener
     * and routes its own back action to onBackPressed, so it pops fragmentStack just like the
     * system back key.
     */
    private IdentityAuthFragment createIdentityAuthFragment() {
        IdentityAuthFragment fragment = IdentityAuthFragment.newInstance(this);
        fragment.setListener(this);
        fragment.registerForBackPress(new ActionListener() {
            @Override
            public void onAction() {
                onBackPressed();
            }
        });

        return fragment;
    }


    @Override
    public void finish() {
        super.finish();
        // Clearing after super.finish makes any back press during the close do nothing, since
        // onBackPressed needs a non-empty stack.
        fragmentStack.clear();
        overridePendingTransition(-1, -1);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing with an empty stack or while the login or welcome fragment is on top,
        // so the user cannot leave those screens with back.
        if (!fragmentStack.isEmpty()) {
            Fragment currentFragment = fragmentStack.get(fragmentStack.size() - 1);
            if (!(currentFragment instanceof GalvaFenAccountLoginFragment)
                    && !(currentFragment instanceof GalvaFenWelcomeFragment)) {
                if (getCurrentFocus() != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // With one screen left, the default back handling runs and normally finishes the
                // activity. Example: for [UserCenter, ChangePhoneCaptcha] the size is 2, so the
                // UserCenter instance is shown again, the background turns transparent, and the
                // stack becomes [UserCenter].
                if (1 == fragmentStack.size()) {
                    super.onBackPressed();
                } else {
                    // The stored instance below is reused rather than rebuilt, so it keeps its
                    // fields.
                    Fragment fragment = fragmentStack.get(fragmentStack.size() - 2);
                    if (fragment instanceof GalvaFenUserCenterFragment) {
                        setMainBackground(GalvaFenResourceUtils.getColor(this, "xy_color_transparent"));
                    }
                    getSupportFragmentManager().beginTransaction().replace(GalvaFenResourceUtils.getId(this, "xy_main_view"), fragment).commitAllowingStateLoss();
                    fragmentStack.remove(fragmentStack.size() - 1);
                }
            }
        }
    }

    /**
     * Posts to the UI thread so that it can be called from any thread. color is a resource id,
     * resolved here through getResources().getColor.
     */
    private void setMainBackground(final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainView.setBackgroundColor(getResources().getColor(color));
            }
        });
    }


    // Event Handle

    @Override
    public void onLoginResult(String result) {
        try {
            // Dismissed before parsing, so the dialog closes even when the result is not valid
            // JSON.
            dismissProgressDialog();

            JSONObject data = JSON.parseObject(result);
            // Status 100003 closes the activity. Any other status leaves it open and, during an
            // automatic login, swaps the waiting screen for the login screen.
            if (data.getIntValue("status") == 100003) {
                finish();
            } else if (autoLoginPending) {
                showAccountLogin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLogoutResult(String result) {
    }

    @Override
    public void onExit(String result) {
    }

    @Override
    public void onResult(int resultCode, String result) {
        switch (resultCode) {
            // 100003 is the code LoginCallback reports along with the token string, and that
            // string is saved; other codes are ignored.
            case 100003:
                TokenStore.saveToken(result);
                break;
            default:
                break;
        }

    }

    // Http&Logic

    private class LoginCallback extends SDKCallback {

        /**
         * Password sent in the request, stored only when a non-"1" response succeeds; guest login
         * passes an empty string.
         */
        private String password;

        public LoginCallback(String password) {
            this.password = password;
        }

        @Override
        public void onSuccess(Object object) {
            handleResponse((JSONObject) object);
        }

        public void handleResponse(JSONObject data) {
            // A null payload is treated as failure: code 100004 is reported and the activity
            // closes.
            if (data == null) {
                GalvaFenGameSDK.getInstance().onResult(100004, "data is null!");
                dismissProgressDialog();
                finish();
                return;
            }

            try {
                String username = data.containsKey("username") ? data.getString("username") : "";
                String type = data.containsKey("type") ? data.getString("type") : "";
                // Type "1" records the first registration time, drops any stored username and
                // shows the xy_hint_guest toast. Other types store the password and the returned
                // username, which the default path in onCreate reads for the next automatic login.
                if ("1".equals(type)) {
                    recordRegisterTime();
                    TokenStore.remove("galvafen_key_username");
                    GalvaFenToast.showToastLong(GalvaFenGameSDK.getInstance().getContext(), GalvaFenResourceUtils.getString(GalvaFenMainActivity.this, "xy_hint_guest"));
                } else {
                    TokenStore.putString("galvafen_key_password", password);
                    TokenStore.putString("galvafen_key_username", username);
                }

                // The whole response JSON becomes the token. It is saved and then reported with
                // code 100003, after tag 2050 is added on GameDataProxy.
                final String token = data.toString();
                TokenStore.saveToken(token);
                GameDataProxy.getInstance().addTag(2050, true);
                GalvaFenGameSDK.getInstance().onResult(100003, token);
            } catch (JSONException e) {
                LogUtils.e("", e);
                GalvaFenGameSDK.getInstance().onResult(100004, "login fail!");
            } finally {
                dismissProgressDialog();
                finish();
            }
        }


        @Override
        public void onFail(int errorCode, String errorMsg) {
            TokenStore.saveToken("");
            GalvaFenGameSDK.getInstance().onResult(100004, errorMsg);
            // Error code 104 is reported but not toasted. Each failure also empties the stored
            // token and closes the activity.
            if (errorCode != 104) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), errorMsg);
            }
            dismissProgressDialog();
            finish();
        }
    }

    /**
     * The result arrives in LoginCallback, which closes the activity whether the login succeeds or
     * fails.
     */
    public void accountLogin(String username, String password) {
        BLRequestParam params = new BLRequestParam<>();
        params.put("username", username);
        params.put("password", password);

        HttpUtil.getInstance().httpPost(Constant.SDK.URL.ACCOUNT_LOGIN, params, new LoginCallback(password));
    }

    /**
     * Guest login sends the device id from DeviceUtils.getUniqueID instead of credentials, and
     * gives LoginCallback an empty password.
     */
    public void guestLogin() {
        BLRequestParam params = new BLRequestParam<>();
        params.put("ssid", DeviceUtils.getUniqueID(this));
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.ACCOUNT_GUEST_LOGIN, params, new LoginCallback(""));
    }


    /**
     * Posts params to any url and handles success as LoginCallback does. On a parse error the
     * activity stays open with its dialog up; on failure the dialog is dismissed and the message
     * toasted, but the activity stays open and the token is kept. For a non-"1" type, params needs
     * a password entry, because its toString is stored.
     */
    public void submitRequest(final Map<String, Object> params, String url) {

        HttpUtil.getInstance().httpPost(url, params, new SDKCallback() {
            @Override
            public void onSuccess(Object object) {
                handleResponse((JSONObject) object);
            }

            public void handleResponse(JSONObject data) {
                try {
                    String username = data.containsKey("username") ? data.getString("username") : "";
                    String type = data.containsKey("type") ? data.getString("type") : "";
                    if ("1".equals(type)) {
                        recordRegisterTime();
                        TokenStore.remove("galvafen_key_username");
                        GalvaFenToast.showToastLong(GalvaFenGameSDK.getInstance().getContext(), GalvaFenResourceUtils.getString(GalvaFenMainActivity.this, "xy_hint_guest"));
                    } else {
                        TokenStore.putString("galvafen_key_username", username);
                        TokenStore.putString("galvafen_key_password", params.get("password").toString());
                    }

                    final String token = data.toString();
                    TokenStore.saveToken(token);
                    GameDataProxy.getInstance().addTag(2050, true);
                    GalvaFenGameSDK.getInstance().onResult(100003, token);
                    dismissProgressDialog();
                    finish();
                } catch (JSONException e) {
                    GalvaFenGameSDK.getInstance().onResult(100004, "login fail!");
                    LogUtils.e("", e);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                dismissProgressDialog();
                if (errorCode != 104) {
                    GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), errorMsg);
                }
            }
        });
    }


    public void recordRegisterTime() {
        String registerTime = GalvaFenSharedPUtils.getString(GalvaFenGameSDK.getInstance().getContext(), "galvafen_key_regist_time", "");
        if (StringUtils.isEmpty(registerTime)) {
            // Seconds since the epoch as text; for example, 1234567890 ms gives "1234567". A value
            // is written only when none is stored, so the first one recorded is kept.
            registerTime = "" + System.currentTimeMillis() / 1000;
            GalvaFenSharedPUtils.putString(GalvaFenGameSDK.getInstance().getContext(), "galvafen_key_regist_time", registerTime);
        }
    }


    public String getSdkUserId() {
        return userId;
    }


    @Override
    public void attachFragment(GalvaFenBaseFragment child) {
        if (AuthManager.getInstance().getBindListener() != null) {
            AuthManager.getInstance().notifyBindResult(2097155);
        } else {
            GalvaFenToast.showToastLong(this, "绑定成功!");
        }
        finish();
    }

    @Override
    public void refresh() {
        if (AuthManager.getInstance().getBindListener() != null) {
            AuthManager.getInstance().notifyBindResult(2097156);
        } else {
            GalvaFenToast.showToastLong(this, "绑定失败!");
        }
        finish();
    }

}
