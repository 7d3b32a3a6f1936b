/*
 * Runs the last step of changing the bound phone. The user enters a new number, requests an SMS
 * code sent to it, and submits the number and the code to the bind endpoint. initViews finds the
 * views, bindListeners routes both buttons to onClick, and initData builds the CodeCountDownTimer
 * that, together with the smsSendable flag, throttles the send button. On a successful bind the
 * masked number is saved in TokenStore and the host activity is finished, which ends the flow.
 */
package com.galvafen.sdk.p.view.fragment.changephone;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.ui.view.widget.CodeCountDownTimer;
import com.galvafen.sdk.ui.view.widget.PhoneUtils;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class ChangePhoneSetNewFragment extends BaseCompatFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private Button nextButton;
    private Button sendSmsButton;
    private EditText captchaInput;
    private EditText newPhoneInput;

    /**
     * Drives the send button's countdown; it is created in initData and cancelled in onDetach.
     */
    private CodeCountDownTimer smsTimer;
    /**
     * Cleared when a code request is sent and set back to true by the timer callbacks;
     * requestSmsCaptcha does nothing while it is false.
     */
    private boolean smsSendable = true;
    /**
     * Set only by newInstance; every view, dialog and navigation call below goes through it.
     */
    GalvaFenMainActivity activity;

    public static ChangePhoneSetNewFragment newInstance(GalvaFenMainActivity activity) {
        ChangePhoneSetNewFragment changePhoneSetNewFragment = new ChangePhoneSetNewFragment();
        changePhoneSetNewFragment.activity = activity;
        return changePhoneSetNewFragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // activity is used here without a null check, so the fragment must be created through
        // newInstance before this runs.
        inflateLayout(activity, GalvaFenResourceUtils.getLayout(activity, "xyw_fm_change_phone_number_set_new"));

        setCallback(new NavigationCallback() {
            @Override
            public void onBackClick(View v) {
                activity.onBackPressed();
            }

            @Override
            public void onCloseClick(View v) {

            }

            @Override
            public void setupTitle(TextView tvTitle, ImageButton btnBack, ImageButton btnClose) {
                tvTitle.setText(GalvaFenResourceUtils.getString(activity, "xy_change_phone_number"));
            }
        });
        // The confirm button has its own id, while the send and captcha ids use the same names as
        // in the first step's layout.
        nextButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_change_phone_number_confirm"));
        sendSmsButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_change_phone_number_send_sms"));
        captchaInput = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_change_phone_number_captcha"));
        newPhoneInput = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_change_phone_number_new"));

    }

    @Override
    protected void bindListeners() {
        nextButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The callbacks only relabel and restyle the send button and reset smsSendable; start and
        // finish put it in the same ready state.
        smsTimer = new CodeCountDownTimer() {

            @Override
            public void onCountdownStart() {
                smsSendable = true;
                sendSmsButton.setText(getString(GalvaFenResourceUtils.getString(activity,
                        "xy_sms_captcha_request")));
                sendSmsButton.setTextAppearance(activity,
                        GalvaFenResourceUtils.getStyle(activity, "xy.button.border"));
            }

            @Override
            public void onCountdownTick(long millisUntilFinished, int secondsUntilFinished) {
                // With 9 seconds left the label reads "9 s" in the disabled style.
                sendSmsButton.setText(secondsUntilFinished + " s");
                sendSmsButton.setTextAppearance(activity,
                        GalvaFenResourceUtils.getStyle(activity, "xy.button.border.disable"));
            }

            @Override
            public void onCountdownFinish() {
                smsSendable = true;
                sendSmsButton.setText(getString(GalvaFenResourceUtils.getString(activity,
                        "xy_sms_captcha_request")));
                sendSmsButton.setTextAppearance(activity,
                        GalvaFenResourceUtils.getStyle(activity, "xy.button.border"));
            }

        };
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            bindNewPhone();
        } else if (v == sendSmsButton) {
            requestSmsCaptcha();
        }
    }

    /**
     * Checks the input locally before showing the dialog, so rejected input never starts a
     * request.
     */
    public void bindNewPhone() {
        final String smsCaptcha = captchaInput.getText().toString().trim();
        final String phoneNumber = newPhoneInput.getText().toString().trim();
        // The number is checked before the code, so when both are bad only the phone message
        // appears.
        if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
            // Toasts here use the SDK's context rather than the activity.
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "手机号必须为11位数字");
            return;
        }
        if ("".equals(smsCaptcha)) {
            GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入验证码");
            return;
        }
        activity.showProgressDialog(false);
        BLRequestParam params = new BLRequestParam<>();
        // The new number, the account id and the code go together in one post.
        params.put("phone", phoneNumber);
        params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
        params.put("code", smsCaptcha);
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.BIND_PHONE, params, new SDKCallback() {

            @Override
            public void onSuccess(Object object) {
                // Stores the masked form of the new number under auth_phone. The field is read
                // again here, so the value is whatever the input holds when the reply arrives.
                TokenStore.putJsonString("auth_phone", PhoneUtils
                        .maskPhoneNumber(newPhoneInput.getText().toString().trim()));
                GalvaFenToast.showToastShort(getActivity(), "修改绑定手机号成功");
                activity.dismissProgressDialog();
                // Finishing the activity closes the whole change-phone flow instead of returning
                // to the first step.
                activity.finish();
            }

            @Override
            public void onFail(int code, String message) {
                // On failure the screen stays open, so the user can correct the input and retry.
                GalvaFenToast.showToastShort(getActivity(), message);
                activity.dismissProgressDialog();
            }
        });
    }

    private void requestSmsCaptcha() {
        if (smsSendable) {
            // An invalid number returns silently, with no toast and without touching the timer or
            // the flag.
            String phoneNumber = newPhoneInput.getText().toString().trim();
            if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
                return;
            }
            smsTimer.restart();
            activity.showProgressDialog(false);
            BLRequestParam params = new BLRequestParam<>();
            params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
            // The code is requested for the new number, which is sent along with the uid.
            params.put("phone", phoneNumber);
            HttpUtil.getInstance().httpPost(Constant.SDK.URL.SEND_PHONE_CODE, params, new SDKCallback() {

                                        @Override
                                        public void onSuccess(Object object) {
                                            handleSuccess((String) object);
                                        }

                                        public void handleSuccess(String result) {
                                            activity.dismissProgressDialog();
                                            GalvaFenToast.showToastLong(activity, "验证码发送成功");
                                        }

                                        @Override
                                        public void onFail(int code, String message) {
                                            activity.dismissProgressDialog();
                                            smsTimer.restart();
                                            GalvaFenToast.showToastShort(getActivity(), message);
                                        }

                                    }
            );

            // The flag is cleared and the countdown started as soon as the post is queued, before
            // any reply arrives.
            smsSendable = false;
            smsTimer.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Guards against detaching before initData created the timer; cancelling keeps tick
        // callbacks off the button after detach.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
    }

    /**
     * Present only to satisfy the interface; no view in this class registers it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

}
