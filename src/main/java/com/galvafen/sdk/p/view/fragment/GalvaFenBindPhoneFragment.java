/*
 * Binds a phone number in two steps. A code request posts the uid and phone to SEND_PHONE_CODE; on
 * success it starts a 60-second countdown that disables the code button. A bind request then posts
 * the phone, SDK user id and code to BIND_PHONE. On success the masked phone is stored under
 * "auth_phone" and callback.onShow() tells the parent. initViews must find the views before
 * initListeners attaches the click handlers and builds the loading dialog.
 */
package com.galvafen.sdk.p.view.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;
import com.galvafen.sdk.p.view.GalvaFenProgressDialog;
import com.galvafen.sdk.pay.view.callback.PayViewListener;
import com.galvafen.sdk.ui.view.widget.PhoneUtils;
import com.galvafen.sdk.ui.view.widget.TokenStore;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class GalvaFenBindPhoneFragment extends GalvaFenBaseFragment implements View.OnClickListener{

    private View rootView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button bindButton;
    /**
     * At most one countdown runs at a time: startCountDown cancels the previous one, and onDestroy
     * cancels the last.
     */
    private CountDownTimer countDownTimer;
    // 绑定回调，绑定成功调用onShow()
    private PayViewListener callback;
    private GalvaFenProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(
                GalvaFenResourceUtils.getLayout(getActivity(), "xyw_fm_bind_phone"), container, false);
        initViews();
        initListeners();
        return rootView;
    }

    public void initViews() {
        phoneEdit = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_phone_number_et"));
        codeEdit = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_phone_code_et"));
        getCodeButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_phone_getcode_bt"));
        bindButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xyw_fm_phone_bind_bt"));
    }

    public void initListeners() {
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        loadingDialog = GalvaFenProgressDialog.createProgressDialog(getActivity());
        // Not cancellable, so the user cannot dismiss the dialog while a request is pending.
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getCodeButton.getId()) {
            requestCode();
        } else if (id == bindButton.getId()) {
            bindPhone();
        }
    }

    public void requestCode() {
        // The code request takes its uid from the host activity's intent extra, while bindPhone
        // takes it from GalvaFenGameSDK.
        String userId = getActivity().getIntent().getStringExtra("galvafen_key_user_id");
        final String phone = phoneEdit.getText().toString().trim();
        // Empty input is checked first, then length. Only the length is tested: "12345678901" (11
        // characters) passes, and a 10-character entry is rejected. Surrounding spaces are already
        // trimmed.
        if (StringUtils.isEmpty(phone)) {
            GalvaFenToast.showToastShort(getActivity(), "请输入手机号码");
        } else {
            if (phone.length() != 11) {
                GalvaFenToast.showToastShort(getActivity(), "手机号有误");
            } else {
                BLRequestParam param = new BLRequestParam();
                param.put("uid", userId);
                param.put("phone", phone);
                // Both callbacks hide the dialog, whether the request succeeds or fails.
                showLoading();
                HttpUtil.getInstance().httpPost(Constant.SDK.URL.SEND_PHONE_CODE, param, new SDKCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The response is cast to String and passed on, but handleCodeSent does
                        // not read it.
                        handleCodeSent((String)data);
                    }

                    public void handleCodeSent(String json) {
                        hideLoading();
                        // The countdown starts only after the server confirms the send, so a
                        // failed send leaves the button enabled for a retry.
                        startCountDown();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        hideLoading();
                        GalvaFenToast.showToastShort(getActivity(), msg);
                    }
                });
            }
        }
    }

    public void showLoading() {
        // The isShowing check runs on the calling thread, and show itself is posted to the main
        // thread, so this can be called from a network callback.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.show();
                }
            });
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Unlike showLoading, dismiss runs directly on the calling thread.
            loadingDialog.dismiss();
        }
    }

    public void bindPhone() {
        final String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            GalvaFenToast.showToastShort(getActivity(), "请输入手机号码");
        } else {
            if (phone.length() != 11) {
                GalvaFenToast.showToastShort(getActivity(), "手机号有误");
            } else {
                // Same phone checks as requestCode, then the code must be non-empty; the code's
                // format is not checked here.
                if (StringUtils.isEmpty(code)) {
                    GalvaFenToast.showToastShort(getActivity(), "请输入验证码");
                } else {
                    BLRequestParam param = new BLRequestParam();
                    param.put("phone", phone);
                    param.put("uid", GalvaFenGameSDK.getInstance().getSdkUserId());
                    param.put("code", code);
                    HttpUtil.getInstance().httpPost(Constant.SDK.URL.BIND_PHONE, param, new SDKCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // Only the masked form from PhoneUtils is stored, never the raw input.
                            TokenStore.putJsonString("auth_phone", PhoneUtils.maskPhoneNumber(phone));
                            loadingDialog.dismiss();
                            // Throws NullPointerException if newInstance did not set the callback.
                            // In GalvaFenAccountRealNameFragment, this leads to the pay page and
                            // order handling.
                            callback.onShow();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            GalvaFenToast.showToastShort(getActivity(), msg);
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    public void startCountDown() {
        if (countDownTimer != null) {
            // Cancelling first stops two timers from writing the button text at the same time.
            countDownTimer.cancel();
        }
        getCodeButton.setEnabled(false);
        // The timer runs 60000 ms and ticks every 1000 ms. Integer division drops the fraction, so
        // 59400 ms left shows as "59s".
        countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                // runOnUiThread keeps the view updates on the main thread; it runs them at once if
                // already there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCodeButton.setText(millisUntilFinished / 1000 + "s");
                        getCodeButton.setTextAppearance(getActivity(),
                                GalvaFenResourceUtils.getStyle(getActivity(), "xy.button.border.disable"));
                    }
                });
            }

            @Override
            public void onFinish() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enables the button and restores its label and normal border style,
                        // undoing the disabled look set on each tick.
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText("获取验证码");
                        getCodeButton.setTextAppearance(getActivity(),
                                GalvaFenResourceUtils.getStyle(getActivity(), "xy.button.border"));
                    }
                });
            }

        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            // Cancelling stops later ticks from touching the views and getActivity() after the
            // fragment is destroyed.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    public static GalvaFenBindPhoneFragment newInstance(@NonNull PayViewListener listener) {
        GalvaFenBindPhoneFragment pageFragment = new GalvaFenBindPhoneFragment();
        pageFragment.callback = listener;
        return pageFragment;
    }
}
