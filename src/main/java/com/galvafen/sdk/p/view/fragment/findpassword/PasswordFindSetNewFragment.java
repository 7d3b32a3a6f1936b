/*
 * Final recovery step: reads a new password and its confirmation, checks them locally, and hashes
 * both with MD5. It then posts them with the account from the arguments to the reset endpoint. On
 * success it clears the stored token and the saved username and password, and opens account login.
 * Two checkboxes switch each field between masked and plain text. bindListeners needs the views
 * that initViews found.
 */
package com.galvafen.sdk.p.view.fragment.findpassword;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class PasswordFindSetNewFragment extends BaseCompatFragment implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
    GalvaFenMainActivity activity;

    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private CheckBox showNewPasswordBox;
    private CheckBox showConfirmPasswordBox;
    private Button submitButton;

    public static PasswordFindSetNewFragment newInstance(GalvaFenMainActivity activity) {
        PasswordFindSetNewFragment fragment = new PasswordFindSetNewFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        inflateLayout(activity, GalvaFenResourceUtils.getLayout(activity, "xyw_fm_find_pwd_set_new"));

        setCallback(new BaseCompatFragment.NavigationCallback() {
            @Override
            public void onBackClick(View v) {
                activity.onBackPressed();
            }

            @Override
            public void onCloseClick(View v) {

            }

            @Override
            public void setupTitle(TextView title, ImageButton backBtn, ImageButton closeBtn) {
                title.setText(GalvaFenResourceUtils.getString(activity, "xy_find_pwd"));
            }
        });

        newPasswordInput = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_new_pwd"));
        confirmPasswordInput = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_confirm_pwd"));
        showNewPasswordBox = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_new_show_checkbox"));
        showConfirmPasswordBox = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_confirm_show_checkbox"));
        submitButton = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_reset_submit"));
    }


    @Override
    protected void bindListeners() {
        submitButton.setOnClickListener(this);
        showNewPasswordBox.setOnCheckedChangeListener(this);
        showConfirmPasswordBox.setOnCheckedChangeListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submitNewPassword();
        }
    }

    private void submitNewPassword() {
        // The passwords are not trimmed. They are hashed and sent exactly as typed, although the
        // length check trims them.
        String password = newPasswordInput.getText().toString();
        String rePassword = confirmPasswordInput.getText().toString();
        if (validatePasswords(password, rePassword)) {
            // Without the account key, the method only logs. No dialog opens and no message is
            // shown.
            if (getArguments() != null && getArguments().containsKey("Fragment:param:account")) {
                activity.showProgressDialog(false);
                BLRequestParam<String> param = new BLRequestParam<>();
                param.put("username", getArguments().getString("Fragment:param:account"));

                // Only MD5 digests of both values reach the request parameters.
                param.put("password", MD5.md5(password));
                param.put("rePassword", MD5.md5(rePassword));

                HttpUtil.getInstance().httpPost(Constant.SDK.URL.PasswordFind.RESET_PASSWORD, param, new SDKCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((String) data);
                    }

                    private void handleResponse(String response) {
                        activity.dismissProgressDialog();
                        GalvaFenToast.showToastLong(activity, "密码重置成功，请重新登录");
                        // clear cached user
                        TokenStore.clearToken();
                        // Also removes the saved username and password entries from TokenStore
                        // before switching to account login.
                        TokenStore.remove("galvafen_key_username");
                        TokenStore.remove("galvafen_key_password");
                        activity.showAccountLogin();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        GalvaFenToast.showToastShort(getActivity(), errMsg);
                    }
                });
            } else {
                LogUtils.d("The account is null");
            }
        }
    }

    /**
     * Checks run in order, and the first failure shows one toast and returns false. For example "
     * abc  " entered in both fields matches, but its trimmed length is 3, so it fails the 6 to 16
     * range.
     */
    private boolean validatePasswords(String oldPassword, String rePassword) {
        boolean flag = false;
        if ("".equals(oldPassword) || oldPassword == null) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入密码");
        } else if ("".equals(rePassword) || rePassword == null) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入确认密码");
        } else if (TextUtils.isEmpty(rePassword) || !oldPassword.equals(rePassword)) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码不一致");
        } else if (oldPassword.trim().length() < 6 || oldPassword.trim().length() > 16) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码长度6到16位");
        } else {
            flag = true;
        }

        return flag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Matching is by id, so the two checkboxes need different ids in the layout.
        if (buttonView.getId() == showNewPasswordBox.getId()) {
            setPasswordVisible(newPasswordInput, isChecked);
        }else if (buttonView.getId() == showConfirmPasswordBox.getId()) {
            setPasswordVisible(confirmPasswordInput, isChecked);
        }
    }

    private void setPasswordVisible(EditText input, boolean isVisible) {
        // The length is read before the input type changes and is then used to put the caret back
        // at the end of the text.
        int length = input.getText().length();
        // VISIBLE_PASSWORD shows the characters, and VARIATION_PASSWORD masks them again.
        input.setInputType(isVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setSelection(length);
    }
}
