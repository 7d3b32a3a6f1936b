/*
 * Captcha step of password recovery: shows the phone from the arguments in a read-only field,
 * requests an SMS code for the account, and posts the entered code with the username for
 * validation. A successful validation moves on to the set-new-password screen with only the
 * account. A countdown timer and the smsSendAllowed flag together gate the send button. The timer
 * is built in initData, started on each send, and cancelled in onDetach.
 */
package com.galvafen.sdk.p.view.fragment.findpassword;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

public class PasswordFindCaptchaFragment extends BaseCompatFragment implements View.OnClickListener {
    GalvaFenMainActivity activity;

    private EditText captchaInput;
    private EditText phoneInput;
    private Button nextButton;
    private Button sendSmsButton;

    private Bundle arguments;
    /**
     * Both come from the arguments in initData. The account is the username sent with both
     * requests.
     */
    private String account;
    private String phone;

    private CodeCountDownTimer countDownTimer;
    /**
     * Cleared right after a send request is issued. The timer's start and finish callbacks set it
     * back to true.
     */
    private boolean smsSendAllowed = true;

    public static PasswordFindCaptchaFragment newInstance(GalvaFenMainActivity activity) {
        PasswordFindCaptchaFragment fragment = new PasswordFindCaptchaFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        inflateLayout(activity, GalvaFenResourceUtils.getLayout(activity, "xyw_fm_find_pwd_captcha"));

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


        nextButton = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_next_step"));
        sendSmsButton = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_send_sms"));
        captchaInput = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_captcha"));
        phoneInput = rootView.findViewById(GalvaFenResourceUtils.getId(activity, "xy_find_pwd_form_phone_or_mail"));

    }

    @Override
    protected void bindListeners() {
        nextButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        arguments = getArguments();
        account = arguments.getString("Fragment:param:account");
        phone = arguments.getString("Fragment:param:phone");

        phoneInput.setText(phone);
        // Raw input type TYPE_NULL, together with the non-focusable flag, shows the phone without
        // letting it be edited.
        phoneInput.setRawInputType(InputType.TYPE_NULL);
        phoneInput.setFocusable(false);

        // The timer callbacks only change the button label, its style and the flag. They make no
        // requests.
        countDownTimer = new CodeCountDownTimer() {

            @Override
            public void onCountdownStart() {
                smsSendAllowed = true;
                // The label is a string resource resolved by name and then loaded through the
                // fragment's getString.
                sendSmsButton.setText(PasswordFindCaptchaFragment.this.getString(GalvaFenResourceUtils.getString(activity, "xy_sms_captcha_request")));

                sendSmsButton.setTextAppearance(activity, GalvaFenResourceUtils.getStyle(activity, "xy.button.border"));
            }

            @Override
            public void onCountdownTick(long millisUntilFinished, int time) {
                // During the countdown the label shows the remaining seconds, for example time 42
                // gives "42 s", in the disabled style.
                sendSmsButton.setText(time + " s");
                sendSmsButton.setTextAppearance(activity, GalvaFenResourceUtils.getStyle(activity, "xy.button.border.disable"));
            }

            @Override
            public void onCountdownFinish() {
                smsSendAllowed = true;
                sendSmsButton.setText(PasswordFindCaptchaFragment.this.getString(GalvaFenResourceUtils.getString(activity, "xy_sms_captcha_request")));

                sendSmsButton.setTextAppearance(activity, GalvaFenResourceUtils.getStyle(activity, "xy.button.border"));
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            submitCaptcha();
        } else if (v == sendSmsButton) {
            sendSmsCode();
        }
    }

    private void submitCaptcha() {
        String captcha = captchaInput.getText().toString().trim();
        // Only input that is empty after trimming is rejected. There is no length or format check
        // here.
        if ("".equals(captcha)) {
            GalvaFenToast.showToastLong(activity, "请输入验证码");
        } else {
            activity.showProgressDialog(false);
            BLRequestParam<String> param = new BLRequestParam<>();
            param.put("username", account);
            param.put("code", captcha);

            HttpUtil.getInstance().httpPost(Constant.SDK.URL.PasswordFind.VALID_BIND_PHONE, param, new SDKCallback() {

                @Override
                public void onSuccess(Object data) {
                    // The response body is not inspected, so any success callback moves on to the
                    // next step.
                    handleResponse((String) data);
                }

                private void handleResponse(String response) {
                    activity.dismissProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("Fragment:param:account", account);
                    // Only the account is passed on. The set-new screen reads this key to build
                    // its reset request.
                    activity.showFragmentForJob(new FragmentArguments(GalvaFenMainActivity.JOB_PASSWORD_FIND_SET_NEW, bundle));

                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    activity.dismissProgressDialog();
                    GalvaFenToast.showToastShort(getActivity(), errMsg);
                }


            });
        }
    }

    private void sendSmsCode() {
        // Taps while the countdown runs are ignored silently.
        if (!smsSendAllowed) return;

        // The account comes from the arguments, and only an empty string is caught here.
        if ("".equals(account)) {
            GalvaFenToast.showToastLong(activity, "帐号不能为空");
        } else {

            // The order is restart timer, open dialog, post, clear the flag, then start timer. The
            // flag is cleared after the post call returns.
            countDownTimer.restart();
            activity.showProgressDialog(false);
            BLRequestParam<String> param = new BLRequestParam<>();
            param.put("username", account);
            HttpUtil.getInstance().httpPost(Constant.SDK.URL.PasswordFind.SEND_SMS_BY_ACCOUNT, param, new SDKCallback() {

                @Override
                public void onSuccess(Object data) {
                    handleResponse((String) data);
                }

                private void handleResponse(String response) {
                    activity.dismissProgressDialog();
                    GalvaFenToast.showToastLong(activity, "验证码发送成功");
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    activity.dismissProgressDialog();
                    // On failure the timer is restarted before the error is shown.
                    countDownTimer.restart();
                    GalvaFenToast.showToastShort(getActivity(), errMsg);
                }


            });

            smsSendAllowed = false;
            // The flag stays false until the timer's finish callback sets it back to true.
            countDownTimer.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops tick callbacks from touching views after detach. The null check covers
        // a detach before initData has built the timer.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
