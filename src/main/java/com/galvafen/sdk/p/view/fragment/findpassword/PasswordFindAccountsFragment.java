/*
 * First step of password recovery: reads a trimmed username, posts it to the account-status
 * endpoint, and chooses the next screen based on whether the response holds a non-empty "mobile"
 * value. initViews inflates the layout and finds the views, and bindListeners attaches the click
 * handler to the views it found. onClick validates the input and opens a progress dialog, and each
 * callback path closes that dialog. The host activity comes only from newInstance, and all
 * resource lookups and navigation go through it.
 */
package com.galvafen.sdk.p.view.fragment.findpassword;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.ui.model.FragmentArguments;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class PasswordFindAccountsFragment extends BaseCompatFragment implements View.OnClickListener {
    /**
     * Set only by newInstance. Every resource lookup, dialog and navigation call uses it, so a
     * fragment created another way has it null.
     */
    GalvaFenMainActivity activity;

    private EditText accountInput;
    private Button nextButton;

    public static PasswordFindAccountsFragment newInstance(GalvaFenMainActivity activity) {
        PasswordFindAccountsFragment fragment = new PasswordFindAccountsFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout and each view id are resolved by name at runtime, so these names must match
        // resources in the host package.
        inflateLayout(activity, GalvaFenResourceUtils.getLayout(activity, "xyw_fm_find_pwd_account"));

        setCallback(new BaseCompatFragment.NavigationCallback() {
            @Override
            public void onBackClick(View v) {
                // Back is handed to the activity, so its back stack decides which screen comes
                // back.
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

        // rootView is filled by inflateLayout above, so these lookups must run after it.
        accountInput = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_account"));
        nextButton = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_next_step"));
    }

    @Override
    protected void bindListeners() {
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // Trimming makes input of only spaces count as empty, so it is rejected before any
            // request is sent.
            String account = accountInput.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入用户名");
            } else {
                // The dialog opened here is closed in both onSuccess and onFail.
                activity.showProgressDialog(false);
                queryAccountStatus(account);
            }
        }
    }

    private void queryAccountStatus(final String username) {
        BLRequestParam<String> param = new BLRequestParam<>();
        param.put("username", username);
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.PasswordFind.QUERY_ACCOUNT_STATUS, param, new SDKCallback() {


            @Override
            public void onSuccess(Object data) {
                // The cast assumes the HTTP layer passes the raw response body as a String.
                handleResponse((String) data);

            }

            private void handleResponse(String response) {
                activity.dismissProgressDialog();
                // A response with a non-empty "mobile" goes to the captcha screen with account and
                // phone. A missing key or an empty string goes to the unbind screen with only the
                // account.
                JSONObject jObj = JSON.parseObject(response);

                if (jObj.containsKey("mobile") && !"".equals(jObj.getString("mobile"))) {

                    Bundle bundle = new Bundle();
                    // The account is read again from the input field, not from the username that
                    // was sent, so edits made while the request runs change what is passed on.
                    bundle.putString("Fragment:param:account", accountInput.getText().toString().trim());
                    bundle.putString("Fragment:param:phone", jObj.getString("mobile"));

                    // These two keys are the ones the bind-status and captcha fragments read in
                    // initData.
                    activity.showFragmentForJob(new FragmentArguments(GalvaFenMainActivity.JOB_PASSWORD_FIND_CAPTCHA, bundle));

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("Fragment:param:account", accountInput.getText().toString().trim());
                    activity.showFragmentForJob(new FragmentArguments(GalvaFenMainActivity.JOB_PASSWORD_FIND_UNBIND, bundle));
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                activity.dismissProgressDialog();
                // The error text from the HTTP layer is shown as it is.
                GalvaFenToast.showToastShort(getActivity(), errMsg);
            }


        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
