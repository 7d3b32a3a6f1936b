/*
 * Runs the first step of changing a user's bound phone inside GalvaFenMainActivity. It shows the
 * current number read-only, lets the user request an SMS code for the account, and posts that code
 * to the unbind endpoint. initViews finds the views that bindListeners and initData then use, so
 * it has to run first. onClick sends each tap to requestSmsCaptcha or unbindPhone. A
 * CodeCountDownTimer and the smsSendable flag throttle the send button, and a successful unbind
 * hands over to the set-new step through showFragmentForJob.
 */
package com.galvafen.sdk.p.view.fragment.changephone;

import android.os.Bundle;
import android.text.InputType;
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
import com.galvafen.sdk.ui.model.FragmentArguments;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.p.view.fragment.BaseCompatFragment;
import com.galvafen.sdk.ui.view.widget.CodeCountDownTimer;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

/**
 * First step of changing the bound phone. It verifies the current number with an SMS code, asks
 * the server to unbind it, and then moves on to ChangePhoneSetNewFragment.
 */
public class ChangePhoneCaptchaFragment extends BaseCompatFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private Button nextButton;
    private Button sendSmsButton;
    private EditText captchaInput;
    private EditText currentPhoneInput;

    /**
     * Drives the send button's countdown label; it is built in initData and cancelled in onDetach.
     */
    private CodeCountDownTimer smsTimer;
    /**
     * Gate for requestSmsCaptcha: it is cleared once a code request goes out and set back to true
     * by the timer callbacks, so taps in between do nothing.
     */
    private boolean smsSendable = true;
    /**
     * Host activity used for resources, dialogs and navigation; it is package-private so
     * newInstance can set it directly.
     */
    GalvaFenMainActivity activity;
    /**
     * The activity goes into a plain field, not the arguments. A fragment the system rebuilds
     * through the empty constructor takes it from getActivity() in initViews.
     */
    public static ChangePhoneCaptchaFragment newInstance(GalvaFenMainActivity context) {
        ChangePhoneCaptchaFragment fragment = new ChangePhoneCaptchaFragment();
        fragment.activity = context;
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // GalvaFenMainActivity.
        if (activity == null) activity = (GalvaFenMainActivity) getActivity();
        // Layout, ids, strings and styles are looked up by name at runtime through
        // GalvaFenResourceUtils, so renaming a resource breaks these lookups without any compile
        // error.
        inflateLayout(activity, GalvaFenResourceUtils.getLayout(activity, "xyw_fm_change_phone_number"));
        setCallback(new NavigationCallback() {
            @Override
            public void onBackClick(View v) {
                activity.onBackPressed();
            }

            // Close does nothing on this screen; only back navigates, through the activity's own
            // back handling.
            @Override
            public void onCloseClick(View v) {
            }

            @Override
            public void setupTitle(TextView tvTitle, ImageButton btnBack, ImageButton btnClose) {
                tvTitle.setText(GalvaFenResourceUtils.getString(activity, "xy_change_phone_number"));
            }
        });

        // findViewById returns null if the layout lacks one of these ids, which would only surface
        // as a NullPointerException in bindListeners or initData.
        nextButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_change_phone_number_next"));
        sendSmsButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_change_phone_number_send_sms"));
        captchaInput = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_change_phone_number_captcha"));
        currentPhoneInput = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_change_phone_number_current"));

    }

    @Override
    protected void bindListeners() {
        // Both buttons share one listener, and onClick tells them apart by reference.
        nextButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
    }

    /**
     * Both are filled in initData from the fragment arguments; phone is used only to fill the
     * read-only field.
     */
    private Bundle args;
    private String phone;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The caller has to supply the current number under Fragment:param:phone, because
        // newInstance sets no arguments. Without them getArguments() is null and this line throws.
        args = getArguments();
        phone = args.getString("Fragment:param:phone");
        // the currently bound number is shown read-only
        currentPhoneInput.setText(phone);
        // Raw input type TYPE_NULL together with setFocusable(false) leaves the number visible but
        // not editable.
        currentPhoneInput.setRawInputType(InputType.TYPE_NULL);
        currentPhoneInput.setFocusable(false);

        // The three callbacks only restyle the send button and reset smsSendable; the start and
        // finish handlers leave the button in the same ready state.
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
                // For example, 45 seconds left shows "45 s" in the disabled style.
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
            unbindPhone();
        } else if (v == sendSmsButton) {
            requestSmsCaptcha();
        }
    }

    private void unbindPhone() {
        // Trimming means input of only spaces counts as empty and is rejected before any request
        // is made.
        final String smsCaptcha = captchaInput.getText().toString().trim();
        if ("".equals(smsCaptcha)) {
            GalvaFenToast.showToastLong(activity, "请输入验证码");
            return;
        }

        // The dialog is dismissed in both callbacks, so each reply closes it.
        activity.showProgressDialog(false);
        BLRequestParam params = new BLRequestParam<>();
        // Only the SDK user id and the code are sent; the phone shown on screen is not part of
        // this request.
        params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
        params.put("code", smsCaptcha);
        HttpUtil.getInstance().httpPost(Constant.SDK.URL.ChangePhone.UNBIND_PHONE, params, new SDKCallback() {

            @Override
            public void onSuccess(Object object) {
                handleSuccess((String) object);
            }

            public void handleSuccess(String result) {
                activity.dismissProgressDialog();
                Bundle args = new Bundle();
                // The set-new step receives an empty account value, not the old number.
                args.putString("Fragment:param:account", "");
                // Any successful reply leads to the set-new step. The result string is not inspected.
                activity.showFragmentForJob(new FragmentArguments(GalvaFenMainActivity.JOB_CHANGE_PHONE_SET_NEW, args));

            }

            @Override
            public void onFail(int code, String message) {
                activity.dismissProgressDialog();
                // The server's message is shown unchanged and the user stays on this screen to
                // retry.
                GalvaFenToast.showToastShort(getActivity(), message);
            }
        });

    }

    private void requestSmsCaptcha() {
        // While the flag is false, taps are ignored until the timer's finish callback sets it back
        // to true.
        if (smsSendable) {
            smsTimer.restart();

            activity.showProgressDialog(false);
            BLRequestParam params = new BLRequestParam<>();
            params.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
            HttpUtil.getInstance().httpPost(Constant.SDK.URL.ChangePhone.SEND_SMS_TO_BIND_PHONE, params, new SDKCallback() {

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

            // The flag is cleared and the countdown started right after the post is queued,
            // without waiting for the reply, so the throttle counts from the tap, not from the
            // response.
            smsSendable = false;
            smsTimer.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // smsTimer is still null if the fragment detaches before initData ran. Cancelling stops
        // tick callbacks from updating the button after detach.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
    }

    /**
     * Present for the interface only; nothing in this class registers it on a view.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

}
