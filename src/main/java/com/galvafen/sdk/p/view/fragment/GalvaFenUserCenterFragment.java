/*
 * Shows the signed-in user's account screen, built from the JSON that TokenStore holds, and routes
 * taps to phone binding, identity verification, account binding or logout. The host activity calls
 * initViews, then bindListeners, then initData. initData fills the labels through refreshUserInfo,
 * which also sets the bound and verified flags. The click handlers read those flags to choose
 * which job to hand to GalvaFenMainActivity.showFragmentForJob. refreshUserInfo runs again
 * whenever the attachFragment callback fires, so the labels pick up changes made on those screens.
 */
package com.galvafen.sdk.p.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.ui.model.FragmentArguments;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.identity.IdentityAuthFragment;
import com.galvafen.sdk.pay.view.callback.FragmentCallback;
import com.galvafen.sdk.ui.view.widget.TokenStore;

import org.json.JSONObject;

/**
 * Description :用户中心
 */
public class GalvaFenUserCenterFragment extends BaseCompatFragment implements View.OnClickListener, FragmentCallback {

    private static final String TAG = "GalvaFenUserCenterFragment";

    private Button logoutButton;
    private TextView usernameText;
    private TextView accountStatusText;
    private TextView typeNameText;
    private TextView phoneValueText;
    private TextView phoneStatusText;
    private TextView idValueText;
    private TextView idStatusText;

    /**
     * Set only by newInstance rather than through arguments, so it must be non-null before
     * initViews runs; it supplies resource lookups and navigation.
     */
    GalvaFenMainActivity mainActivity;

    /**
     * Last snapshot read by refreshUserInfo; openPhoneAuth reads the phone and username from it,
     * so it must not be null when the phone branch for a bound phone runs.
     */
    private JSONObject userInfo;

    /**
     * A "type" of 1 means unregistered; any other value, including a missing key (optInt gives 0),
     * counts as registered.
     */
    private boolean isRegistered = false;
    /**
     * This flag and idCardBound are set only to true by refreshUserInfo; once set, a later refresh
     * with an empty value does not clear them.
     */
    private boolean phoneBound = false;
    private boolean idCardBound = false;
    /**
     * True only when the stored "fcm" field equals the string "2"; openIdAuth stays open until
     * this and idCardBound are both true.
     */
    private boolean fcmVerified = false;

    public static GalvaFenUserCenterFragment newInstance(GalvaFenMainActivity mainActivity) {
        GalvaFenUserCenterFragment f = new GalvaFenUserCenterFragment();
        f.mainActivity = mainActivity;
        return f;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // The layout must be inflated first, because every findViewById below goes through
        // rootView.
        inflateLayout(mainActivity, GalvaFenResourceUtils.getLayout(mainActivity, "xy_fragment_user_center"));

        // The title bar hides back and shows close, and close forwards to the activity's back
        // handling instead of popping this fragment.
        setCallback(new NavigationCallback() {
            @Override
            public void setupTitle(TextView titleText, ImageButton backButton, ImageButton closeButton) {
                titleText.setText(GalvaFenResourceUtils.getString(mainActivity, "xy_user_center_title"));
                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBackClick(View v) {

            }

            @Override
            public void onCloseClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        // Each id is resolved by name at runtime, so renaming a layout id without updating these
        // strings yields a null view and crashes later in bindListeners.
        logoutButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_user_center_logout"));
        usernameText = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_user_center_username"));
        accountStatusText = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_user_center_account_status"));
        typeNameText = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_user_center_flag"));
        phoneValueText = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_user_center_phone_value"));
        phoneStatusText = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_user_center_phone_status"));
        idValueText = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_user_center_id_value"));
        idStatusText = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(mainActivity, "xy_user_center_id_status"));
    }

    @Override
    protected void bindListeners() {
        logoutButton.setOnClickListener(this);
        phoneStatusText.setOnClickListener(this);
        idStatusText.setOnClickListener(this);
        accountStatusText.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Matches the view by identity against the four views registered in bindListeners; any other
     * view is ignored.
     */
    @Override
    public void onClick(View v) {
        if(v == logoutButton) {
            logout();
        } else if(v == accountStatusText) {
            openAccountInfo();
        } else if(v == phoneStatusText) {
            openPhoneAuth();
        } else if(v == idStatusText) {
            openIdAuth();
        }
    }

    /**
     * 用户信息界面
     */
    private void openAccountInfo() {
        // The bundle is empty, so the account-binding screen receives no user data from here.
        FragmentArguments arguments = new FragmentArguments();
        Bundle extras = new Bundle();
        arguments.setMode(GalvaFenMainActivity.JOB_ACCOUNT_BIND);
        arguments.setExtras(extras);
        mainActivity.showFragmentForJob(arguments);
    }

    /**
     * 手机认证界面
     */
    private void openPhoneAuth() {
        FragmentArguments arguments = new FragmentArguments();
        Bundle args = new Bundle();

        // A bound phone leads to the change-phone captcha flow, seeded with the current phone and
        // username; an unbound phone starts the first identity step for the phone type, with back
        // shown and close hidden.
        if(phoneBound) {
            args.putString("Fragment:param:phone", userInfo.optString("auth_phone"));
            args.putString("Fragment:param:account", userInfo.optString("username"));
            arguments.setMode(GalvaFenMainActivity.JOB_CHANGE_PHONE_CAPTCHA);
            arguments.setExtras(args);
        } else {
            args.putInt("Fragment:param:auth:type", IdentityAuthFragment.TYPE_PHONE);
            args.putBoolean("Fragment:param:auth:nav:back", true);
            args.putBoolean("Fragment:param:auth:nav:close", false);
            arguments.setMode(GalvaFenMainActivity.JOB_IDENTITY_AUTH_FIRST);
            arguments.setExtras(args);
        }

        mainActivity.showFragmentForJob(arguments);
    }

    /**
     * 实名认证界面
     */
    private void openIdAuth() {
        // Opens the ID-card step only while verification is incomplete. Once both flags are true,
        // refreshUserInfo has also made the label non-clickable, so nothing happens.
        if(idCardBound == false || fcmVerified == false) {
            FragmentArguments arguments = new FragmentArguments();
            Bundle args = new Bundle();
            args.putInt("Fragment:param:auth:type", IdentityAuthFragment.TYPE_ID_CARD);
            args.putBoolean("Fragment:param:auth:nav:back", true);
            args.putBoolean("Fragment:param:auth:nav:close", false);
            arguments.setMode(GalvaFenMainActivity.JOB_IDENTITY_AUTH_SECOND);
            arguments.setExtras(args);
            mainActivity.showFragmentForJob(arguments);
        }
    }

    /**
     * 注销
     */
    private void logout() {
        // A missing token only produces a debug toast; logout still continues.
        if(TokenStore.hasToken() == false) {
            if(GalvaFenGameSDK.getInstance().isDebug()) {
                GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请先登录！");
            }
        }
        // The activity is finished first, then the token is cleared, then every listener is sent
        // code 1000016.
        mainActivity.finish();
        TokenStore.clearToken();
        GalvaFenGameSDK.getInstance().onResult(1000016, "logout success!");
    }

    /**
     * Refreshes the displayed user info.
     */
    private void refreshUserInfo() {
        // If no JSON is stored, every label and flag keeps its previous value.
        userInfo = TokenStore.loadJson();
        if(userInfo != null) {
            Log.d(TAG, userInfo.toString());

            // Example: {"type":1} gives isRegistered false, so the type name and the
            // account-status link both stay visible for upgrading the account.
            isRegistered = userInfo.optInt("type") != 1;
            usernameText.setText(userInfo.optString("username"));
            typeNameText.setText(userInfo.optString("type_name"));

            typeNameText.setVisibility(isRegistered ? View.GONE : View.VISIBLE);
            accountStatusText.setVisibility(isRegistered ? View.GONE : View.VISIBLE);

            String phone = userInfo.optString("auth_phone");
            // optString returns an empty string for a missing key, so a missing "auth_phone" takes
            // the unbound branch, which hides the value and shows the "no bind" label.
            if(!"".equals(phone) && phone != null) {
                phoneBound = true;
                phoneValueText.setVisibility(View.VISIBLE);
                phoneStatusText.setText(GalvaFenResourceUtils.getString(mainActivity, "xy_user_status_bind_update"));
                phoneValueText.setText(phone);
            } else {
                phoneValueText.setVisibility(View.GONE);
                phoneStatusText.setText(GalvaFenResourceUtils.getString(mainActivity, "xy_user_status_no_bind"));
            }
            String idCard = userInfo.optString("auth_idcard");
            if(!"".equals(idCard) && idCard != null) {
                idCardBound = true;
                idValueText.setVisibility(View.VISIBLE);
                idValueText.setText(idCard);

                // The verification state is checked only when an ID card is present; without one,
                // the status stays "no bind" and the label stays clickable.
                String fcm = userInfo.optString("fcm");
                if("2".equals(fcm)) {
                    fcmVerified = true;
                    idStatusText.setText(GalvaFenResourceUtils.getString(mainActivity, "xy_user_status_bind"));
                    idStatusText.setClickable(false);
                } else {
                    fcmVerified = false;
                    idStatusText.setText(GalvaFenResourceUtils.getString(mainActivity, "xy_user_status_bind_update"));
                    idStatusText.setClickable(true);
                }
            } else {
                idValueText.setVisibility(View.GONE);
                idStatusText.setText(GalvaFenResourceUtils.getString(mainActivity, "xy_user_status_no_bind"));
            }
        }
    }

    @Override
    public void attachFragment(GalvaFenBaseFragment fragment) {
        // Re-reads the stored JSON so the labels reflect whatever the child screen changed.
        refreshUserInfo();
    }

    @Override
    public void refresh() {
    }
}
