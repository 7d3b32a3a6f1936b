/*
 * Login screen for username and password login, with buttons for a forgotten password, guest
 * login, registration and cancel, all handled in onClick. onCreateView inflates the layout on
 * every call, prefills the stored username, caps both fields at 20 characters, and shows the guest
 * button and its separator only when the global SDK setting allows guests. A valid login stores
 * the password hash, shows a progress dialog and posts the username and hash. requestLogin's
 * callback then saves credentials and the response through TokenStore and reports a result code to
 * GalvaFenGameSDK. Every outcome of the request finishes the activity, and so does the close
 * button.
 */
package com.galvafen.sdk.p.view.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.model.bean.SDKSetting;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.ui.model.FragmentArguments;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;
import com.galvafen.sdk.widget.SDKSettingMgr;

public class GalvaFenAccountLoginFragment extends GalvaFenBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText phoneInput;
    private EditText pwdInput;
    private Button loginButton;
    private TextView forgetPwdView;
    private TextView splitView;
    private Button guestButton, signButton;
    private ImageButton closeButton;
    private CheckBox pwdShowCheckBox;
    /**
     * Set by newInstance, or from getActivity() in onCreateView when it is null.
     */
    private GalvaFenMainActivity activity;

    public static GalvaFenAccountLoginFragment newInstance(GalvaFenMainActivity activity) {
        GalvaFenAccountLoginFragment accountLoginFragment = new GalvaFenAccountLoginFragment();
        accountLoginFragment.activity = activity;
        return accountLoginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fallback for an instance not created through newInstance. The cast requires the host to
        // be a GalvaFenMainActivity.
        if (activity == null) activity = (GalvaFenMainActivity) getActivity();
        int layout = GalvaFenResourceUtils.getLayout(activity, "xy_fragment_account_login2");
        View contentView = inflater.inflate(layout, container, false);
        phoneInput = contentView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_login_phone"));
        pwdInput = contentView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_login_pwd"));
        // Prefilled from shared preferences. A missing key leaves the field empty.
        String username = GalvaFenSharedPUtils.getString(GalvaFenGameSDK.getInstance().getContext(), "galvafen_key_username", "");
        phoneInput.setText(username);
        loginButton = contentView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_account_login_login"));
        forgetPwdView = contentView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_account_login_forgetpwd"));
        splitView = contentView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_account_login_btn_split"));
        guestButton = contentView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_account_login_guest"));
        signButton = contentView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_account_login_sign"));
        closeButton = contentView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_btn_close"));

        pwdShowCheckBox = contentView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_login_pwd_show_checkbox"));
        pwdShowCheckBox.setOnCheckedChangeListener(this);

        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        phoneInput.setHint("请输入用户名");
        pwdInput.setHint("密码长度6到16位");
        // Input is capped at 20 characters, while isPasswordValid rejects a trimmed length above
        // 16, so a password of 17 to 20 characters can be typed but is refused on login.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // When no global setting is loaded, the guest button and separator keep the visibility set
        // in the layout.
        SDKSetting globalSDKSetting = SDKSettingMgr.getInstance().getGlobalSDKSetting();
        if (globalSDKSetting != null) {
            guestButton.setVisibility(globalSDKSetting.getGuest() == SDKSetting.SDK_SET_GUEST_OPEN ? View.VISIBLE : View.GONE);
            splitView.setVisibility(globalSDKSetting.getGuest() == SDKSetting.SDK_SET_GUEST_OPEN ? View.VISIBLE : View.GONE);
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            final String phone = phoneInput.getText().toString();
            final String pwd = pwdInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入用户名");
                return;
            }
            // This fails for an empty password or for a trimmed length outside 6 to 16.
            if (!isPasswordValid(pwd)) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入密码");
                return;
            }
            activity.showProgressDialog(false);
            // The hash is stored before the request is sent, so it stays stored even if the login
            // fails.
            GalvaFenSharedPUtils.putString(GalvaFenGameSDK.getInstance().getContext(), "galvafen_key_password", MD5.md5(pwd));
            requestLogin(phone, MD5.md5(pwd));
        } else if (v == forgetPwdView) {
            // The forgotten-password button asks the activity to show another screen for that job
            // instead of finishing.
            activity.showFragmentForJob(new FragmentArguments(GalvaFenMainActivity.JOB_PASSWORD_FIND_ACCOUNTS));
        } else if (v == guestButton) {
            activity.showProgressDialog(false);
            // Guest login is handed to the activity after the dialog is shown.
            activity.guestLogin();
        } else if (v == signButton) {
            activity.showRegister();
        } else if (v == closeButton) {
            // Cancelling reports result 100005 with "login cancel!" before the activity finishes.
            GalvaFenGameSDK.getInstance().onResult(100005, "login cancel!");
            activity.finish();
        }
    }

    /**
     * The password arrives already hashed. For non-guest accounts the same hash is stored on
     * success.
     */
    private void requestLogin(String username, final String password) {
        BLRequestParam params = new BLRequestParam();
        params.put("username", username);
        params.put("password", password);
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.ACCOUNT_LOGIN, params, new SDKCallback() {
            @Override
            public void onSuccess(Object json) {
                handleLoginResult((JSONObject) json);
            }

            @Override
            public void onFail(int code, String errorMsg) {
                // On failure the saved token is cleared and 100004 is reported with the server
                // message. The toast is skipped only for code 104, and the activity closes either
                // way.
                TokenStore.saveToken("");
                GalvaFenGameSDK.getInstance().onResult(100004, errorMsg);
                if (code != 104) {
                    GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), errorMsg);
                }
                activity.dismissProgressDialog();
                activity.finish();
            }

            public void handleLoginResult(JSONObject responseJSONObject) {
                // A null body is reported as 100004 and closes the screen like a failure, but the
                // saved token is left unchanged.
                if (null == responseJSONObject) {
                    GalvaFenGameSDK.getInstance().onResult(100004, "data is null!");
                    activity.dismissProgressDialog();
                    activity.finish();
                    return;
                }
                String returnedUsername = responseJSONObject.containsKey("username") ? responseJSONObject.getString("username") : "";

                // A type of "1" marks a guest account: the registration time is recorded, the
                // stored username is removed, a hint is toasted and no credentials are saved. Any
                // other value, including a missing key, stores the hash and the returned username.
                String type = responseJSONObject.containsKey("type") ? responseJSONObject.getString("type") : "";

                //游客账号登陆,则清除用户名，并且弹出提示
                if ("1".equals(type)) {
                    activity.recordRegisterTime();
                    TokenStore.remove("galvafen_key_username");
                    GalvaFenToast.showToastLong(GalvaFenGameSDK.getInstance().getContext(), GalvaFenResourceUtils.getString(activity, "xy_hint_guest"));
                } else {
                    TokenStore.putString("galvafen_key_password", password);
                    TokenStore.putString("galvafen_key_username", returnedUsername);
                }
                String loginJsonStr = responseJSONObject.toString();
                // The token is saved in both branches, before the success result is sent.
                TokenStore.saveToken(loginJsonStr);

                // Tag 2050 is set before the 100003 success result, which carries the full
                // response JSON.
                GameDataProxy.getInstance().addTag(2050, true);
                //登录成功回调
                GalvaFenGameSDK.getInstance().onResult(100003, loginJsonStr);
                activity.dismissProgressDialog();
                activity.finish();
            }

        });
    }

    /**
     * 判断密码的合法性（长度6到16位）
     *
     * @param password 输入的密码
     * @return true - 合法
     */
    public boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入密码");
            return false;
        }
        if (password.trim().length() < 6 || password.trim().length() > 16) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码长度6到16位");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed() limits the toggle to user taps, so a programmatic setChecked does not change
        // the input type. The cursor is put back at the end after the input type changes.
        if (buttonView.isPressed() && buttonView.getId() == pwdShowCheckBox.getId()) {
            int index = pwdInput.getText().length();
            pwdInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdInput.setSelection(index);
        }
    }


}
