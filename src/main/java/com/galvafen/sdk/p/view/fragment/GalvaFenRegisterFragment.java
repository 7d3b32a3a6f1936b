/*
 * Runs a sign-up form with two modes, a phone number with an SMS captcha or a username with a
 * confirmed password, toggled by a text link. initViews inflates the layout, sets the title bar
 * callbacks and finds the widgets; bindListeners wires the clicks and the password-visibility
 * checkboxes; initData builds the countdown timer that gates captcha requests. The sign button
 * validates the active mode's fields, hashes the password with MD5 and hands the parameters and
 * that mode's register URL to submitRequest on the host activity. isUsernameMode is the shared
 * state that the mode toggle, the input checks and the request building all read.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.activity.GalvaFenMainActivity;
import com.galvafen.sdk.ui.view.widget.CodeCountDownTimer;
import com.galvafen.sdk.ui.view.widget.PhoneUtils;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

public class GalvaFenRegisterFragment extends BaseCompatFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static GalvaFenRegisterFragment newInstance(GalvaFenMainActivity mainActivity) {
		GalvaFenRegisterFragment fragment = new GalvaFenRegisterFragment();
		fragment.mainActivity = mainActivity;
		return fragment;
	}

	/**
	 * Package-private and set only through newInstance in this code; the methods here use it
	 * without null checks, so the fragment has to be created through the factory.
	 */
	GalvaFenMainActivity mainActivity;

	private CodeCountDownTimer countDownTimer;

	private LinearLayout phoneNumberLayout, usernameLayout;

	private EditText phoneInput, captchaInput, phonePwdInput, usernameInput, usernamePwdInput, usernamePwdConfirmInput;

	private CheckBox phonePwdSwitch, usernamePwdSwitch, confirmPwdSwitch;

	private Button sendSmsButton, signButton;

	private CheckBox agreementCheckBox;

	private TextView agreementText, switchSignUpText;

	/**
	 * isUsernameMode starts false, so the phone form is the first mode shown; canSendSms blocks
	 * repeated captcha requests while the countdown runs.
	 */
	private boolean isUsernameMode = false, canSendSms = true;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		inflateLayout(mainActivity, GalvaFenResourceUtils.getLayout(mainActivity, "xy_fragment_sign_layout2"));
		setCallback(new NavigationCallback() {
			@Override
			public void onBackClick(View view) {
				mainActivity.onBackPressed();
			}

			@Override
			public void setupTitle(TextView titleView, ImageButton backButton, ImageButton closeButton) {
				titleView.setText(GalvaFenResourceUtils.getString(mainActivity, "xy_sign_title"));
			}

			// Close clicks are ignored on this screen.
			@Override
			public void onCloseClick(View view) {

			}
		});
		phoneNumberLayout = (LinearLayout) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_number_layout"));
		phoneInput = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_number"));
		captchaInput = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_captcha"));
		phonePwdInput = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_pwd"));
		sendSmsButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_send_sms"));
		phonePwdSwitch = (CheckBox) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_phone_pwd_switch"));

		usernameLayout = (LinearLayout) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username_layout"));
		usernameInput = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username"));
		usernamePwdInput = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username_pwd"));
		usernamePwdConfirmInput = (EditText) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username_pwd2"));
		usernamePwdSwitch = (CheckBox) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username_pwd_switch"));
		confirmPwdSwitch = (CheckBox) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_up_username_pwd_confirm_switch"));

		signButton = (Button) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_sign"));
		agreementCheckBox = (CheckBox) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_agreement_check_box"));
		agreementText = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_agreement_text"));
		switchSignUpText = (TextView) rootView.findViewById(GalvaFenResourceUtils.getId(getActivity(), "xy_sign_switch_sign_up"));

		// The send-SMS button starts with the enabled border style; the timer callbacks switch it
		// between this style and the disabled one.
		sendSmsButton.setTextAppearance(mainActivity, GalvaFenResourceUtils.getStyle(mainActivity, "xy.button.border"));
	}

	@Override
	protected void bindListeners() {
		signButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		switchSignUpText.setOnClickListener(this);
		sendSmsButton.setOnClickListener(this);

		phonePwdSwitch.setOnCheckedChangeListener(this);
		usernamePwdSwitch.setOnCheckedChangeListener(this);
		confirmPwdSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The callbacks keep the button in step with canSendSms: each tick shows the remaining
		// seconds, such as "42 s", in the disabled style, while start and finish restore the
		// request label and set canSendSms back to true.
		countDownTimer = new CodeCountDownTimer() {
			@Override
			public void onCountdownStart() {
				canSendSms = true;
				sendSmsButton.setText(GalvaFenRegisterFragment.this.getString(GalvaFenResourceUtils.getString(mainActivity, "xy_sms_captcha_request")));
				sendSmsButton.setTextAppearance(mainActivity, GalvaFenResourceUtils.getStyle(mainActivity, "xy.button.border"));
			}

			@Override
			public void onCountdownTick(long millisUntilFinished, int second) {
				sendSmsButton.setText(second + " s");
				sendSmsButton.setTextAppearance(mainActivity, GalvaFenResourceUtils.getStyle(mainActivity, "xy.button.border.disable"));
			}

			@Override
			public void onCountdownFinish() {
				canSendSms = true;
				sendSmsButton.setText(GalvaFenRegisterFragment.this.getString(GalvaFenResourceUtils.getString(mainActivity, "xy_sms_captcha_request")));
				sendSmsButton.setTextAppearance(mainActivity, GalvaFenResourceUtils.getStyle(mainActivity, "xy.button.border"));
			}
		};
	}

	@Override
	public void onClick(View view) {
		if (view == signButton) {
			register();
		} else if (view == agreementText) {
			mainActivity.showAgreement();
		} else if (view == switchSignUpText) {
			// Visibility is computed from the old flag before it is flipped. Starting in phone
			// mode (false), the phone layout becomes GONE, the username layout becomes VISIBLE,
			// the link shows the phone label, and the flag becomes true.
			phoneNumberLayout.setVisibility(isUsernameMode ? View.VISIBLE : View.GONE);
			usernameLayout.setVisibility(isUsernameMode ? View.GONE : View.VISIBLE);
			switchSignUpText.setText(GalvaFenResourceUtils.getString(mainActivity, isUsernameMode ? "xy_sign_up_user_name" : "xy_sign_up_phone_number"));
			isUsernameMode = !isUsernameMode;
		} else if (view == sendSmsButton) {
			sendCaptcha();
		}
	}

	private void sendCaptcha() {
		// While canSendSms is false, the click does nothing and shows no message.
		if (canSendSms) {
			String phone = phoneInput.getText().toString().trim();
			// Needs exactly 11 digits after trimming; any other input shows a prompt and sends
			// nothing.
			if (phone.length() == 11 && phone.matches("^\\d{11}$")) {
				// The timer is restarted and the request posted, then canSendSms is cleared and
				// the timer started, so further clicks are ignored from the moment the request
				// goes out.
				countDownTimer.restart();
				mainActivity.showProgressDialog(false);
				BLRequestParam param = new BLRequestParam<>();
				param.put("mobile", phone);
				HttpUtil.getInstance().httpPost(Constant.SDK.URL.Universal.GET_CAPTCHA, param, new SDKCallback() {
					@Override
					public void onSuccess(Object data) {
						handleCaptchaResult((String) data);
					}

					public void handleCaptchaResult(String result) {
						// A successful response only closes the progress dialog; the user types
						// the captcha, and register sends it later.
						mainActivity.dismissProgressDialog();
					}

					@Override
					public void onFail(int code, String desc) {
						mainActivity.dismissProgressDialog();
						// On failure the countdown is restarted and the server's description is
						// shown.
						countDownTimer.restart();
						GalvaFenToast.showToastShort(GalvaFenRegisterFragment.this.getActivity(), desc);
					}
				});
				canSendSms = false;
				countDownTimer.start();
			} else {
				GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请输入11位数字手机号");
			}
		}
	}

	private void register() {
		// checkInput shows its own message whenever it returns false, so nothing more happens here
		// in that case.
		if (checkInput()) {
			mainActivity.showProgressDialog(false);
			BLRequestParam param = new BLRequestParam<>();
			if (isUsernameMode) {
				String username = usernameInput.getText().toString().trim();
				String password = usernamePwdInput.getText().toString();
				param.put("username", username);
				// Only the MD5 hash of the password is sent; the confirmation field is never sent.
				param.put("password", MD5.md5(password));
				// Sending the request and handling its response are left to submitRequest on the
				// host activity.
				mainActivity.submitRequest(param, Constant.SDK.URL.Register.REGISTER_BY_USERNAME);
			} else {
				String phone = phoneInput.getText().toString().trim();
				String captcha = captchaInput.getText().toString();
				String password = phonePwdInput.getText().toString();
				param.put("mobile", phone);
				// Phone mode sends the trimmed number, the MD5 hash of the password and the
				// captcha as typed.
				param.put("password", MD5.md5(password));
				param.put("code", captcha);
				mainActivity.submitRequest(param, Constant.SDK.URL.Register.REGISTER_BY_PHONE);
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each with a toast: network, empty fields,
	 * password length, then the mode's own rules, and last the agreement checkbox.
	 */
	private boolean checkInput() {
		boolean canSubmit = false;

		if (!DeviceUtils.isNetworkAvailable(mainActivity)) {
			GalvaFenToast.showToastShort(mainActivity, GalvaFenResourceUtils.getString(mainActivity, "xy_code_network_err"));
		} else {
			if (!isUsernameMode) { // 注册验证
				String phone = phoneInput.getText().toString().trim();
				String captcha = captchaInput.getText().toString();
				String password = phonePwdInput.getText().toString();

				// The tags hold the prompt that checkNotEmpty shows for an empty field, so they
				// have to be set before that call.
				phoneInput.setTag("请输入手机号");
				captchaInput.setTag("请输入验证码");
				phonePwdInput.setTag("请输入密码");

				if (!checkNotEmpty(new EditText[] { phoneInput, captchaInput, phonePwdInput }) || !checkPasswordLength(password)) {
					return canSubmit;
				}

				if (!PhoneUtils.isPhoneNumber(phone)) {
					GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "手机号必须为11位数字");
					return canSubmit;
				}
				// The required captcha length comes from an integer resource; if it were 6, a
				// 4-digit captcha would be rejected with a message naming 6.
				int length = getResources().getInteger(GalvaFenResourceUtils.getInteger(mainActivity, "xy_input_captcha_max_length"));
				if (captcha.length() != length) {
					String msg = String.format("请输入" + length + "位验证码");
					GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), msg);
					return canSubmit;
				}
			} else { // 账号注册验证
				String password = usernamePwdInput.getText().toString();
				String pwdAgain = usernamePwdConfirmInput.getText().toString();
				usernameInput.setTag("请输入用户名");
				usernamePwdInput.setTag("请输入密码");
				usernamePwdConfirmInput.setTag("请输入确认密码");
				if (!checkNotEmpty(new EditText[] { usernameInput, usernamePwdInput, usernamePwdConfirmInput }) || !checkPasswordLength(password)) {
					return canSubmit;
				}

				// The comparison is exact and untrimmed, so "abc123" and "abc123 " differ even
				// though the length check trims.
				if (TextUtils.isEmpty(pwdAgain) || !password.equals(pwdAgain)) {
					GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码不一致");
					return canSubmit;
				}
			}
			// The agreement is checked last, so its prompt appears only after every other field
			// has passed.
			if (agreementCheckBox.isChecked()) {
				canSubmit = true;
			} else {
				GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "请阅读《用户服务协议》");
			}
		}

		return canSubmit;
	}

	/**
	 * Walks the fields in array order and reports only the first one that is empty after trimming,
	 * using its tag as the message; a field of only spaces counts as empty.
	 */
	private boolean checkNotEmpty(EditText[] inputs) {
		for (EditText input : inputs) {
			if (TextUtils.isEmpty(input.getText().toString().trim())) {
				GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), String.valueOf(input.getTag()));
				return false;
			}
		}
		return true;
	}

	private boolean checkPasswordLength(String password) {
		boolean canSubmit = false;
		// Length is measured after trimming, with both ends included: 6 and 16 pass, 5 and 17
		// fail.
		if (password.trim().length() >= 6 && password.trim().length() <= 16) {
			canSubmit = true;
		} else {
			GalvaFenToast.showToastShort(GalvaFenGameSDK.getInstance().getContext(), "密码长度6到16位");
		}
		return canSubmit;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Switches are matched by id, so each of the three checkboxes needs its own id in the
		// layout.
		if (compoundButton.getId() == phonePwdSwitch.getId()) {
			setPasswordVisible(phonePwdInput, isChecked);
		} else if (compoundButton.getId() == usernamePwdSwitch.getId()) {
			setPasswordVisible(usernamePwdInput, isChecked);
		} else if (compoundButton.getId() == confirmPwdSwitch.getId()) {
			setPasswordVisible(usernamePwdConfirmInput, isChecked);
		}
	}

	private void setPasswordVisible(EditText input, boolean visible) {
		// The text length is saved before setInputType, and the cursor is put back at the end
		// afterwards.
		int position = input.getText().length();
		input.setInputType(visible ? (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT) : (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
		input.setSelection(position);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancelling stops later ticks from updating sendSmsButton after the fragment is detached;
		// the null check covers a detach before initData has run.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
