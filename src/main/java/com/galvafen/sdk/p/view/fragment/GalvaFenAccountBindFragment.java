/*
 * Screen that binds a username and password to the current SDK user id. initViews inflates the
 * layout through the base class, installs a navigation callback in which close finishes the
 * activity and back calls onBackPressed, and looks up the form views. bindListeners then registers
 * this fragment as the click and checked-change listener. Pressing bind validates the inputs,
 * shows a progress dialog and posts the uid, the username and the MD5 of the password. On success
 * the returned username, the password hash and the whole response are stored through TokenStore
 * and the activity finishes. On failure the dialog is dismissed and the server message may be
 * toasted.
 */
package com.galvafen.sdk.p.view.fragment;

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

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class GalvaFenAccountBindFragment extends BaseCompatFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set by newInstance. When the system recreates the fragment, this stays null until initViews
     * falls back to getActivity().
     */
    GalvaFenMainActivity activity;

    private EditText usernameInput;
    private EditText pwdInput;
    private EditText pwdConfirmInput;
    private CheckBox pwdSwitch;
    private CheckBox pwdConfirmSwitch;
    private Button bindButton;


    /**
     * The activity is handed over directly rather than through fragment arguments.
     */
    public static GalvaFenAccountBindFragment newInstance(GalvaFenMainActivity activity) {
        GalvaFenAccountBindFragment fragment = new GalvaFenAccountBindFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Fallback for an instance not created through newInstance. The cast requires the host to
        // be a GalvaFenMainActivity.
        if (activity == null) activity = (GalvaFenMainActivity) getActivity();
        //填充布局
        int layoutId = GalvaFenResourceUtils.getLayout(activity, "xy_fragment_account_bind_layout");
        // Must run before setCallback and the lookups below, because both read views that are
        // created here.
        inflateLayout(activity, layoutId);
        setCallback(new NavigationCallback() {
            @Override
            public void onCloseClick(View view) {
                activity.finish();
            }

            @Override
            public void onBackClick(View view) {
                activity.onBackPressed();
            }

            @Override
            public void setupTitle(TextView label, ImageButton backBtn, ImageButton closeBtn) {
                label.setText(GalvaFenResourceUtils.getString(activity,"xy_account_bind_title"));
            }
        });

        // The form fields are looked up in the rootView that inflateLayout has just set.
        usernameInput = rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_username"));
        pwdInput = rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_pwd"));
        pwdConfirmInput = rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_pwd_2"));
        pwdSwitch = rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_pwd_switch"));
        pwdConfirmSwitch = rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_pwd_2_switch"));
        bindButton = rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_account_bind_bind"));
    }

    @Override
    protected void bindListeners() {
        bindButton.setOnClickListener(this);
        pwdSwitch.setOnCheckedChangeListener(this);
        pwdConfirmSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Only the bind button is registered with this listener, so no other view reaches the
        // body.
        if (v == bindButton) {
            final String username = usernameInput.getText().toString();
            final String pwd = pwdInput.getText().toString();
            String pwdConfirm = pwdConfirmInput.getText().toString();
            // The checks run in order and stop at the first failure, each with its own toast: an
            // empty username, then the password length through isPasswordValid, then a missing or
            // different confirmation. For example, the password abc123 with the confirmation
            // abc124 passes the length check and fails on the mismatch.
            if (TextUtils.isEmpty(username)) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入用户名");
                return;
            }
            if (!isPasswordValid(pwd)) {
                return;
            } else if (TextUtils.isEmpty(pwdConfirm) || !pwd.equals(pwdConfirm)) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码不一致");
                return;
            }
            // This dialog is dismissed in both onSuccess and onFail.
            activity.showProgressDialog(false);
            BLRequestParam params = new BLRequestParam();
            params.put("uid", activity.getSdkUserId());
            params.put("username", username);
            // Only the MD5 of the password is sent, and the same hash is stored on success.
            params.put("password", MD5.md5(pwd));
            HttpUtil.getInstance().httpPost(Constant.SDK.URL.ACCOUNT_BIND, params, new SDKCallback() {
                @Override
                public void onSuccess(Object json) {
                    // The callback result must be a fastjson JSONObject, or this cast throws.
                    handleBindResult((JSONObject) json);
                }

                public void handleBindResult(JSONObject responseJSONObject) {
                    try {
                        activity.dismissProgressDialog();
                        // If the username key is missing, an empty string is stored rather than
                        // the write being skipped.
                        String returnedUsername = responseJSONObject.containsKey("username") ? responseJSONObject.getString("username") : "";
                        TokenStore.putString("galvafen_key_username", returnedUsername);
                        TokenStore.putString("galvafen_key_password", MD5.md5(pwd));
                        // The full response is saved as the token string after the two credential
                        // entries.
                        TokenStore.saveToken(responseJSONObject.toString());
                        GalvaFenToast.showToastLong(activity, "绑定成功!");
                        activity.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    activity.dismissProgressDialog();
                    LogUtils.e("register fail!code=" + code + ",message=" + errorMsg);
                    // Code 104 fails without a toast. Every other code shows the server message.
                    if (code != 104) {
                        GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two switches are told apart by id, and each one toggles the visibility of its own
        // field.
        if (buttonView.getId() == pwdSwitch.getId()) {
            setPasswordVisible(pwdInput, isChecked);
        } else if (buttonView.getId() == pwdConfirmSwitch.getId()) {
            setPasswordVisible(pwdConfirmInput, isChecked);
        }
    }

    private void setPasswordVisible(EditText editText, boolean isChecked) {
        // Changing the input type can move the cursor, so the length is read first and the cursor
        // is put back at the end. For example, with 8 characters the selection is set to index 8.
        int index = editText.getText().length();
        editText.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setSelection(index);
    }

    /**
     * 判断密码的合法性
     *
     * @param password 输入的密码
     * @return true - 合法
     */
    public boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入密码");
            return false;
        }
        // The length is measured after trimming, while the untrimmed text is what gets hashed. For
        // example, "  abc12  " trims to 5 characters and is rejected, while abc123 has 6 and
        // passes. The upper bound of 16 is inclusive.
        if (password.trim().length() < 6 || password.trim().length() > 16) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码长度6到16位");
            return false;
        }
        return true;
    }
}
